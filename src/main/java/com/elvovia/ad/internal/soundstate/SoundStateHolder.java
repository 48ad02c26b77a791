package com.elvovia.ad.internal.soundstate;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.view.AdView;

/* The sound state the sound button shows; it follows the ad view's mute flag. */
public final class SoundStateHolder {
    public enum State {
        ON, OFF;

        public boolean isSoundOn() {
            return this == ON;
        }
    }

    @NonNull public final AdView adView;

    public SoundStateHolder(@NonNull AdView adView) {
        this.adView = adView;
    }

    @NonNull
    public State getState() {
        // Read from the view on each call, so it always matches the mute flag; an ImageAdView
        // always gives OFF.
        return adView.isMuted() ? State.OFF : State.ON;
    }
}
