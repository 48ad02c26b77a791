package com.elvovia.ad.internal.layouter;

import android.view.View;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.AdView;

import java.util.HashMap;
import java.util.Map;

/* Lays out the elements of an ad's layout over rootView; a layout format implements update. */
public abstract class Layouter {
    @NonNull public final AdView adView;
    @NonNull public final View rootView;
    /* Elements by id; those that are MovieTimeUpdatable follow the play time. */
    @NonNull public final Map<String, Object> elements = new HashMap<>();

    protected Layouter(@NonNull AdView adView, @NonNull View rootView) {
        this.adView = adView;
        this.rootView = rootView;
    }

    public abstract void update(int positionMs, int width, int height);
}
