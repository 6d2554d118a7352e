package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves out the advertising fields of bfgDeviceInfoParams that do not apply to this device. The
 * params constructor fills only one pair, Google's when a Google advertising id is known, else
 * Amazon's when an Amazon one is, else neither; the int flag of an unfilled pair would still be
 * written as 0. The same choice is made here, once, when the strategy is built.
 */
public class bfgDeviceInfoExclusionStrat implements ExclusionStrategy
{
    private final boolean skipGoogleFields;
    private final boolean skipAmazonFields;

    public bfgDeviceInfoExclusionStrat()
    {
        if (bfgUtils.googleAid() != null) {
            skipGoogleFields = false;
            skipAmazonFields = true;
        } else if (bfgUtils.amazonAid() != null) {
            skipGoogleFields = true;
            skipAmazonFields = false;
        } else {
            skipGoogleFields = true;
            skipAmazonFields = true;
        }
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f)
    {
        if (f.getDeclaringClass() != bfgDeviceInfoParams.class) {
            return false;
        }

        String name = f.getName();
        if (name.equals("googleAdvertisingId") || name.equals("googleAdvertisingEnabled")) {
            return skipGoogleFields;
        }
        if (name.equals("amazonAdvertisingId") || name.equals("amazonAdvertisingEnabled")) {
            return skipAmazonFields;
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz)
    {
        return false;
    }
}
