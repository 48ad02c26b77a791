/*
 * Assembles a media3 ExoPlayer for one ad movie and hands it to an ExoPlayerWrapper. The
 * constructor fixes the context, source factory, texture view, movie view, media item and optional
 * ad info. setCallback must then supply the listener before build runs. build sets the buffer
 * limits from the ad's BufferConfig, binds the player to the main looper, loads the media item
 * paused onto the texture view, and passes the ad's timeoutMs on as the wrapper's deadline delay.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;
import android.os.Looper;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import com.elvovia.ad.internal.ad.BufferConfig;
import com.elvovia.ad.internal.ad.MovieAdInfo;
import com.elvovia.ad.internal.view.MovieView;

public final class ExoPlayerBuilder implements PlayerBuilder {
    @NonNull public final Context context;
    @NonNull public final MediaSource.Factory mediaSourceFactory;
    @NonNull public final TextureView textureView;
    @NonNull public final MovieView view;
    @NonNull public final MediaItem mediaItem;
    @Nullable public final MovieAdInfo adInfo;

    @Nullable public PlayerEventListener callback;

    public ExoPlayerBuilder(
            @NonNull Context context,
            @NonNull DefaultMediaSourceFactory factory,
            @NonNull TextureView textureView,
            @NonNull MovieView view,
            @NonNull MediaItem mediaItem,
            @Nullable MovieAdInfo adInfo) {
        this.context = context;
        this.mediaSourceFactory = factory;
        this.textureView = textureView;
        this.view = view;
        this.mediaItem = mediaItem;
        this.adInfo = adInfo;
        // Left null here so that build can detect a builder whose setCallback was never called.
        this.callback = null;
    }

    @Override
    public void setCallback(@NonNull PlayerEventListener callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ExoPlayerWrapper build() {
        // build refuses to run without a listener, because the wrapper needs a non-null one; each
        // successful build creates a fresh player.
        if (this.callback == null) {
            throw new IllegalStateException(
                    "ExoPlayerBuilder.setCallback must be called.");
        }

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this.context);

        builder.setMediaSourceFactory(mediaSourceFactory);

        // Falls back to a default BufferConfig when there is no ad info, or when the ad info
        // carries no buffer settings.
        BufferConfig bufferConfig =
                this.adInfo != null && this.adInfo.bufferConfig != null
                        ? this.adInfo.bufferConfig
                        : new BufferConfig();
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        loadControlBuilder.setBufferDurationsMs(
                bufferConfig.minBufferMs,
                bufferConfig.maxBufferMs,
                bufferConfig.bufferForPlaybackMs,
                bufferConfig.bufferForPlaybackAfterRebufferMs);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        builder.setLoadControl(loadControl);

        // Player events then arrive on the main thread, the same looper that the wrapper's
        // deadline handler uses.
        builder.setLooper(Looper.getMainLooper());
        ExoPlayer player = builder.build();

        player.setMediaItem(this.mediaItem);
        // The item is loaded but not started; playback waits for the wrapper's play or
        // playWithDelay.
        player.setPlayWhenReady(false);
        player.setVideoTextureView(this.textureView);

        // Null when there is no ad info, in which case the wrapper never arms a playback deadline.
        final Long delayMs = (this.adInfo != null) ? this.adInfo.timeoutMs : null;

        return new ExoPlayerWrapper(
                player,
                this.view,
                delayMs,
                this.callback);
    }
}
