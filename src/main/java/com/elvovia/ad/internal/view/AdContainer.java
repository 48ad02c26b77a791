package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/* Holds the ad's content views; childLayoutParams is the size AdView gives every child. */
public final class AdContainer extends FrameLayout {
    /**
     * Not final: a new value affects only children added afterwards, and existing children keep
     * their old params.
     */
    @NonNull public FrameLayout.LayoutParams childLayoutParams;

    public AdContainer(@NonNull Context context, @NonNull FrameLayout.LayoutParams childLayoutParams) {
        super(context);
        this.childLayoutParams = childLayoutParams;
    }
}
