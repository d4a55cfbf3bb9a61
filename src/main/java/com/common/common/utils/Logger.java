/*
 * Sends debug messages to Android's log under the caller's tag.
 */
package com.common.common.utils;

import android.util.Log;

public class Logger {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
