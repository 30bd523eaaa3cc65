/*
 * Stand-in for Baidu's speech synthesis SDK logger: a process-wide switch for the SDK's own
 * debug lines.
 */
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LoggerProxy {
    private static volatile boolean printable = false;

    public static void printable(boolean value) {
        printable = value;
    }

    public static void d(String tag, String message) {
        if (printable) Log.d(tag, message);
    }
}
