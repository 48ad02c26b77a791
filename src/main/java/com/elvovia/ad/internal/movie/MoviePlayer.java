package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.PlaybackErrorEvent;

/* The player of a movie ad view; its events go to the Listener on the main thread. */
public interface MoviePlayer {
    void prepare();

    /**
     * Both implementations keep the position and the play state across release, and prepare builds
     * the player again.
     */
    void release();

    void start();

    void pause();

    /* Back to the start; the listener gets onMoviePlayerPrepare again when it can play. */
    void replay();

    void setMuted(boolean muted);

    /**
     * Still answers after release, with the position saved then.
     */
    int getCurrentPositionMs();

    interface Listener {
        void onMoviePlayerPrepare();

        void onMoviePlayerComplete(int positionMs);

        void onMoviePlayerError(@NonNull PlaybackErrorEvent event);
    }
}
