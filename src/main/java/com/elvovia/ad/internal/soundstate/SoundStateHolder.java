package com.elvovia.ad.internal.soundstate;

import androidx.annotation.NonNull;

/* Sound state shown by the fullscreen sound button; the controller sets it when it mutes. */
public final class SoundStateHolder {
    public enum State {
        ON, OFF;

        public boolean isSoundOn() {
            return this == ON;
        }
    }

    @NonNull public State state;

    public SoundStateHolder(@NonNull State state) {
        this.state = state;
    }

    @NonNull
    public State getState() {
        return state;
    }
}
