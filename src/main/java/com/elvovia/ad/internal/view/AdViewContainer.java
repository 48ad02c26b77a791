package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/* Holds the ad view in the fullscreen activity. */
public final class AdViewContainer extends FrameLayout {
    /**
     * Adds nothing to FrameLayout apart from its own type.
     */
    public AdViewContainer(@NonNull Context context) {
        super(context);
    }
}
