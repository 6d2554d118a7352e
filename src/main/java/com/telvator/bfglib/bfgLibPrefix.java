package com.telvator.bfglib;

public class bfgLibPrefix {
    /**
     * Each part is masked to its low 8 bits, so a part above 255 wraps (256 becomes 0) instead of
     * spilling into its neighbour. Example: 6,0,5,0 gives 6<<24 | 5<<8 = 0x06000500 = 100664576,
     * and 5,6,0,5 gives 0x05060005, so newer versions compare greater as plain ints while the
     * major part stays below 128.
     */
    private static int BFGLIB_VERSION_MAKER(int inMajorVer, int inFunctionalVer, int inMinorVer, int inSegmentedBuild) {
        return (((inMajorVer) & 0xff) << 24) | (((inFunctionalVer) & 0xff) << 16) | (((inMinorVer) & 0xff) << 8) | ((inSegmentedBuild) & 0xff);
    }
    
    public static int BFGLIB_VERSION_6_0_5_0 = BFGLIB_VERSION_MAKER(6, 0, 5, 0);
    public static int BFGLIB_VERSION_6_0_4_0 = BFGLIB_VERSION_MAKER(6, 0, 4, 0);
    public static int BFGLIB_VERSION_6_0_3_0 = BFGLIB_VERSION_MAKER(6, 0, 3, 0);
    public static int BFGLIB_VERSION_6_0_2_0 = BFGLIB_VERSION_MAKER(6, 0, 2, 0);
    public static int BFGLIB_VERSION_6_0_1_0 = BFGLIB_VERSION_MAKER(6, 0, 1, 0);
    public static int BFGLIB_VERSION_6_0_0_0 = BFGLIB_VERSION_MAKER(6, 0, 0, 0);
    public static int BFGLIB_VERSION_5_6_0_5 = BFGLIB_VERSION_MAKER(5, 6, 0, 5);
    public static int BFGLIB_VERSION_5_6_0_4 = BFGLIB_VERSION_MAKER(5, 6, 0, 4);
    public static int BFGLIB_VERSION_5_6_0_3 = BFGLIB_VERSION_MAKER(5, 6, 0, 3);
    public static int BFGLIB_VERSION_5_6_0_2 = BFGLIB_VERSION_MAKER(5, 6, 0, 2);
    public static int BFGLIB_VERSION_5_6_0_1 = BFGLIB_VERSION_MAKER(5, 6, 0, 1);    
    public static int BFGLIB_VERSION_5_6_0_0 = BFGLIB_VERSION_MAKER(5, 6, 0, 0);
    public static int BFGLIB_VERSION_5_5_0_0 = BFGLIB_VERSION_MAKER(5, 5, 0, 0);
    public static int BFGLIB_VERSION_5_4_0_0 = BFGLIB_VERSION_MAKER(5, 4, 0, 0);    
    public static int BFGLIB_VERSION_5_3_0_0 = BFGLIB_VERSION_MAKER(5, 3, 0, 0);
    public static int BFGLIB_VERSION_5_2_1_0 = BFGLIB_VERSION_MAKER(5, 2, 1, 0);
    public static int BFGLIB_VERSION_5_2_0_0 = BFGLIB_VERSION_MAKER(5, 2, 0, 0);
    public static int BFGLIB_VERSION_5_1_0_1 = BFGLIB_VERSION_MAKER(5, 1, 0, 1);
    public static int BFGLIB_VERSION_5_1_0_0 = BFGLIB_VERSION_MAKER(5, 1, 0, 0);
    public static int BFGLIB_VERSION_5_0_0_0 = BFGLIB_VERSION_MAKER(5, 0, 0, 0);
    public static int BFGLIB_VERSION_4_1_0_0 = BFGLIB_VERSION_MAKER(4, 1, 0, 0);
    public static int BFGLIB_VERSION_4_0_0_0 = BFGLIB_VERSION_MAKER(4, 0, 0, 0);
    public static int BFGLIB_VERSION_3_1_0_0 = BFGLIB_VERSION_MAKER(3, 1, 0, 0);
    public static int BFGLIB_VERSION_3_0_0_0 = BFGLIB_VERSION_MAKER(3, 0, 0, 0);
    public static int BFGLIB_VERSION_2_1_0_1 = BFGLIB_VERSION_MAKER(2, 1, 0, 1);
    public static int BFGLIB_VERSION_2_2_1_0 = BFGLIB_VERSION_MAKER(2, 2, 1, 0);
    
    public static int BFGLIB_VERSION_CURRENT = BFGLIB_VERSION_6_0_5_0;
}
