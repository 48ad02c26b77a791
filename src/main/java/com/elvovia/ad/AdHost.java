package com.elvovia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.layouter.FullscreenLayouter;
import com.elvovia.ad.internal.view.AdView;
import com.elvovia.ad.internal.viewability.ViewabilityInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/* The fullscreen activity showing a controller's ad; it is controller.host while open. */
public final class AdHost implements FullscreenLayouter.Host {
    /**
     * Set once by AdController.closeAd, which stops a second close from running.
     */
    @NonNull public final AtomicBoolean closed = new AtomicBoolean();
    @NonNull public final AdController controller;
    @NonNull public final Activity activity;
    /**
     * Set by AdActivity right after construction.
     */
    public FullscreenLayouter layouter;

    public AdHost(@NonNull Activity activity, @NonNull AdController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /* A paused host shows nothing: the movie stops now instead of at the next viewability tick. */
    public void pause() {
        AdView adView = controller.adView;
        if (adView != null) {
            // A share of 0 is reported, as if nothing were on screen.
            adView.onViewabilityChanged(new ViewabilityInfo(0f));
        }
    }
}
