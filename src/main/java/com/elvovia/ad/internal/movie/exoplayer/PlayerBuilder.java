/*
 * Builds ExoPlayer wrappers; the callback is set before the first build.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;

public interface PlayerBuilder {
    void setCallback(@NonNull PlayerEventListener callback);

    @NonNull
    ExoPlayerWrapper build();
}
