/*
 * Sends a "pause" or "resume" tracking event with the ad's creative id, the playback position and
 * the replay count so far from the shared TrackingState.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;

/* Tracks the user's pauses and resumes of an ad's playback. */
public final class PlaybackTracker {
    @NonNull public final Ad ad;

    public PlaybackTracker(@NonNull Ad ad) {
        this.ad = ad;
    }

    public void trackPause(boolean paused, int positionMs, @NonNull TrackingState context) {
        AdEventTracker.send(paused ? "pause" : "resume", "ccid", ad.getCcid(), "pos", positionMs,
                "replays", context.replays);
    }
}
