package com.telvator.bfglib;

import java.util.Date;

/**
 * Provides the current device date
 * @hide
 */
public class bfgDeviceTimeProvider {

    private static bfgDeviceTimeProvider z_sharedInstance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized bfgDeviceTimeProvider sharedInstance() {
        if(null==z_sharedInstance) {
            z_sharedInstance = new bfgDeviceTimeProvider();
        }

        return z_sharedInstance;
    }

    private bfgDeviceTimeProvider() {
    }

    /**
     * Returns the device date
     * @hide
     * @return device date
     */
    public Date getDeviceDate() {
        return new Date();
    }
}
