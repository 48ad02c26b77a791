package com.elvovia.ad.internal;

/* A layout element that follows the movie's play time. */
public interface MovieTimeUpdatable {
    /**
     * Both values are in milliseconds, with the position measured from the start of the movie.
     */
    void updateTime(int positionMs, int durationMs);
}
