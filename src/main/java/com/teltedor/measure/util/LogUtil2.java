package com.teltedor.measure.util;

/**
 * Static logging facade whose methods discard every argument they receive.
 */
public class LogUtil2
{

    public LogUtil2()
    {
    }

    // Logging is a no-op in this build.
    public static void logDebug(String s, String s1)
    {
    }

    public static void logInfo(String s, String s1)
    {
    }

    public static void logWarn(String s, String s1)
    {
    }

    public static void log(String s, String s1)
    {
    }

    public static void err(String s, String s1)
    {
    }

}
