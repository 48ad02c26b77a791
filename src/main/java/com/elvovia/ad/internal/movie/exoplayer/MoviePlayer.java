package com.elvovia.ad.internal.movie.exoplayer;

/* The controls of one built ExoPlayer. */
public interface MoviePlayer {
    /**
     * Not the movie package's MoviePlayer: this one controls a single ExoPlayer.
     */
    void prepare();

    void pause();

    void play();

    /* Plays, and reports a timeout unless play, pause or a seek comes in time. */
    void playWithDelay();

    void seekTo(int positionMs);

    int getPositionMs();

    void release();

    void setAudioEnabled(boolean enabled);

    boolean isAudioEnabled();
}
