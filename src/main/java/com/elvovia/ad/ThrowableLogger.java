/*
 * Logs a caught throwable with its stack trace at error level.
 */
package com.elvovia.ad;

import android.util.Log;

import androidx.annotation.NonNull;

public final class ThrowableLogger {
    public static void log(@NonNull Throwable e) {
        Log.e("AdSdk", "caught", e);
    }
}
