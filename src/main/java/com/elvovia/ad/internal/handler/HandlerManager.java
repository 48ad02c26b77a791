package com.elvovia.ad.internal.handler;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

/* Owns the SDK's background thread. */
public final class HandlerManager {
    private final HandlerThread thread = new HandlerThread("elvovia-work");

    public HandlerManager() {
        // Started here, so getLooper can be called at once; it blocks until the looper exists.
        thread.start();
    }

    /* Null once the thread has ended. */
    @Nullable
    public Looper getLooper() {
        return thread.getLooper();
    }
}
