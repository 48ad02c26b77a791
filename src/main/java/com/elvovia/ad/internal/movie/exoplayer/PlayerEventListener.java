package com.elvovia.ad.internal.movie.exoplayer;

/* What a PlayerBuilder hands its players' events to; the wrapper needs an ExoPlayerController. */
public interface PlayerEventListener {
}
