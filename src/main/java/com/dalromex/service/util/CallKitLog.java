/*
 * Sends error and info messages to android.util.Log under one fixed tag, prefixing each message
 * with the given method name and a colon.
 */
package com.dalromex.service.util;

import android.util.Log;

public class CallKitLog {

    public static final String TAG = "CallKit_SDK";

    public static void e(String method, String text) {
        Log.e(TAG, method + ": " + text);
    }

    public static void i(String method, String text) {
        Log.i(TAG, method + ": " + text);
    }
}
