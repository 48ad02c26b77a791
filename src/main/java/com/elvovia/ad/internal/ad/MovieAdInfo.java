package com.elvovia.ad.internal.ad;

import androidx.annotation.Nullable;

/* ExoPlayer settings of a movie ad; timeoutMs bounds the wait for playback once started. */
public final class MovieAdInfo {
    @Nullable public final BufferConfig bufferConfig;
    /**
     * Separate from the prepare timeout, which comes from SlotConfig.prepareTimeoutMs.
     */
    @Nullable public final Long timeoutMs;

    public MovieAdInfo(@Nullable BufferConfig bufferConfig, @Nullable Long timeoutMs) {
        this.bufferConfig = bufferConfig;
        this.timeoutMs = timeoutMs;
    }
}
