package com.telvator.bfglib.bfgutils;

import android.util.Log;

/**
 * Log of the game library: each level writes straight to android.util.Log under the caller's tag.
 * A null message is written as the text "null" rather than making Log throw.
 */
public class bfgLog
{
    public static void v(String tag, String msg)
    {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg)
    {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's stack trace is written after the message.
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * For conditions that should never happen.
     */
    public static void wtf(String tag, String msg)
    {
        Log.wtf(tag, String.valueOf(msg));
    }
}
