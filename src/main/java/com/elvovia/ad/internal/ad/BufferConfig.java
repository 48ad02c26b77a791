/*
 * Four buffer durations fixed at construction, with a default set.
 */
package com.elvovia.ad.internal.ad;

/* ExoPlayer buffer durations in ms. */
public final class BufferConfig {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;

    /**
     * Defaults: 50000 ms minimum and maximum buffer, 2500 ms before playback starts and 5000 ms
     * after a rebuffer.
     */
    public BufferConfig() {
        this(50000, 50000, 2500, 5000);
    }

    public BufferConfig(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                        int bufferForPlaybackAfterRebufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
