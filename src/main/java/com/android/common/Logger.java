/*
 * Writes error-level Android log lines under the shared GameLog tag.
 */
package com.android.common;

import android.util.Log;

public class Logger {
    public static final String TAG = "GameLog";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
