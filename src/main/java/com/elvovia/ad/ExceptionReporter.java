/*
 * Logs an unexpected throwable at error level under the tag "elvovia".
 */
package com.elvovia.ad;

import android.util.Log;

import androidx.annotation.NonNull;

public final class ExceptionReporter {

    public static void report(@NonNull Throwable e) {
        Log.e("elvovia", "unexpected exception", e);
    }
}
