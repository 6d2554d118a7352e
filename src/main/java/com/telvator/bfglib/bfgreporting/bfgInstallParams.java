package com.telvator.bfglib.bfgreporting;

/**
 * The Install inherits the Standard params and adds nothing else.
 */
public class bfgInstallParams extends bfgStandardParams {


    /**
     * No extra parameters beyond bfgStandardParams.
     */
    public bfgInstallParams() {
    }

}
