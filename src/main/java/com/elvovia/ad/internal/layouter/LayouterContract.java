package com.elvovia.ad.internal.layouter;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.PlaybackErrorEvent;

public interface LayouterContract {
    /* Events of the fullscreen ad: the activity's lifecycle, the custom layout's actions, the player's error. */
    interface LayouterListener {
        void onStart();

        void onPlayInFullscreen();

        void onPlaybackError(@NonNull PlaybackErrorEvent errorEvent);

        void onCloseAd();

        void onSoundToggle();

        void onResume();

        void onPause();

        /**
         * Carries a custom layout action name other than close, sound or fullscreen (see
         * CustomLayoutView).
         */
        void sendEvent(@NonNull String eventType);
    }
}
