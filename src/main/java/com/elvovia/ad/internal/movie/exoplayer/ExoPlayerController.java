/*
 * Playback state events of an ExoPlayer wrapper, with errors arriving as a PlaybackErrorEvent.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.PlaybackErrorEvent;

public interface ExoPlayerController extends PlayerEventListener {
    void onBuffering();

    void onReady();

    void onEnded();

    void onError(@NonNull PlaybackErrorEvent event);
}
