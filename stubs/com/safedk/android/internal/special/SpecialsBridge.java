/*
 * Stand-in for the bridge of an analytics SDK that instruments apps: that SDK rewrites player calls
 * to pass through here. This stand-in only forwards each call to the player it is given.
 */
package com.safedk.android.internal.special;

import androidx.media3.exoplayer.ExoPlayer;

public final class SpecialsBridge {
    private SpecialsBridge() {}

    public static void ExoPlayerPlay(ExoPlayer player) {
        player.play();
    }

    public static void ExoPlayerPause(ExoPlayer player) {
        player.pause();
    }

    public static void ExoPlayerSeekTo(ExoPlayer player, long positionMs) {
        player.seekTo(positionMs);
    }

    public static void ExoPlayerRelease(ExoPlayer player) {
        player.release();
    }
}
