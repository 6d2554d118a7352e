/*
 * Holds the application's custom permission name as a string constant.
 */
package com.telvator.lolsm;

public final class Manifest {
  public static final class permission {
    /**
     * Permission Definitions
     */
    public static final String C2D_MESSAGE = "com.telvator.lltggoogfree.permission.C2D_MESSAGE";
  }
}
