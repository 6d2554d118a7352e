package co.midalor.util.logger;

import android.util.Log;

/**
 * Log of the SDK and its scene engine: writes to android.util.Log what the level lets through.
 * The level is set by name ("verbose", "debug", "info", "warn", "error", "none"), as the LogLevel setting gives it.
 */
public class RaveLog
{
    public enum LogLevel
    {
        VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
    }

    protected static LogLevel level = LogLevel.WARN;

    public static void setLogLevel(String name)
    {
        if (name == null) {
            return;
        }
        try {
            level = LogLevel.valueOf(name.trim().toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            Log.w("RaveLog", "Unknown log level " + name);
        }
    }

    private static boolean allows(LogLevel wanted)
    {
        return wanted.ordinal() >= level.ordinal();
    }

    public static void v(String tag, String msg)
    {
        if (allows(LogLevel.VERBOSE)) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg)
    {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t)
    {
        if (allows(LogLevel.DEBUG)) Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg)
    {
        if (allows(LogLevel.INFO)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg)
    {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t)
    {
        if (allows(LogLevel.WARN)) Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg)
    {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t)
    {
        if (allows(LogLevel.ERROR)) Log.e(tag, String.valueOf(msg), t);
    }
}
