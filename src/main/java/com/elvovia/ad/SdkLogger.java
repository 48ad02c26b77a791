/*
 * Writes an SDK message to the Android log at info level.
 */
package com.elvovia.ad;

import android.util.Log;

import androidx.annotation.NonNull;

public final class SdkLogger {
    public static void log(@NonNull String message) {
        Log.i("AdSdk", message);
    }
}
