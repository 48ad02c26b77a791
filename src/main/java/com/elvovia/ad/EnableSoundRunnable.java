package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.AdView;

/* Turns the ad's sound on, through the controller's toggle so the sound button follows. */
public final class EnableSoundRunnable implements Runnable {
    @NonNull public final AdController controller;

    public EnableSoundRunnable(@NonNull AdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        AdView adView = controller.adView;
        // Only toggles when muted, so running it on an unmuted ad leaves the sound on.
        if (adView != null && adView.isMuted()) {
            controller.toggleSound();
        }
    }
}
