/*
 * Logging helper whose methods take a tag and a message and discard both, so a call costs only the
 * work of building its arguments.
 */
package com.teltedor.measure.util;

public class LogUtil2
{

    public LogUtil2()
    {
    }

    // Logging is a no-op in this build.
    public static void logDebug(String tag, String msg)
    {
    }

    public static void logInfo(String tag, String msg)
    {
    }

    public static void logWarn(String tag, String msg)
    {
    }

    public static void log(String tag, String msg)
    {
    }

    public static void err(String tag, String msg)
    {
    }

}
