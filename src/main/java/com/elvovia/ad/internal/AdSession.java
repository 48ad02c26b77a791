package com.elvovia.ad.internal;

import android.content.Context;

import androidx.annotation.NonNull;

/* The fullscreen ad's showing: the context its views are made and measured in. */
public final class AdSession {
    /**
     * The fullscreen activity, as AdActivity passes it.
     */
    @NonNull public final Context context;

    public AdSession(@NonNull Context context) {
        this.context = context;
    }
}
