package com.elvovia.ad.internal.movie;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.PlaybackError;
import com.elvovia.ad.internal.PlaybackErrorEvent;
import com.elvovia.ad.internal.cache.CachedContent;
import com.elvovia.ad.internal.view.MovieView;

import java.io.IOException;

/* Plays the movie's cache file with MediaPlayer, built on prepare and dropped on release. */
public class CachedMoviePlayer implements MoviePlayer {
    @NonNull public final Listener listener;
    @NonNull public final CachedContent content;
    @NonNull public final MovieView movieView;
    @NonNull public final TextureView textureView;
    @Nullable public MediaPlayer mediaPlayer;
    public boolean muted;

    public CachedMoviePlayer(@NonNull Listener listener, @NonNull CachedContent content,
                             @NonNull MovieView movieView, @NonNull TextureView textureView,
                             @NonNull ErrorReporter errorReporter) {
        this.listener = listener;
        this.content = content;
        this.movieView = movieView;
        this.textureView = textureView;
    }

    /* Where the player reads the movie. */
    @NonNull
    protected String source() {
        return content.file.getPath();
    }

    @Override
    public void prepare() {
        if (mediaPlayer != null) {
            return;
        }
        MediaPlayer mp = mediaPlayer = new MediaPlayer();
        setMuted(muted);
        mp.setOnPreparedListener(p -> {
            if (textureView.isAvailable()) {
                p.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            listener.onMoviePlayerPrepare();
        });
        // After replay's seek the movie can play again.
        mp.setOnSeekCompleteListener(p -> listener.onMoviePlayerPrepare());
        mp.setOnCompletionListener(p -> listener.onMoviePlayerComplete(p.getCurrentPosition()));
        mp.setOnErrorListener((p, what, extra) -> {
            listener.onMoviePlayerError(new PlaybackErrorEvent(PlaybackError.MEDIA_PLAYER_ERROR,
                    new IllegalStateException("what " + what + ", extra " + extra)));
            return true;
        });
        try {
            mp.setDataSource(source());
            mp.prepareAsync();
        } catch (IOException e) {
            listener.onMoviePlayerError(new PlaybackErrorEvent(PlaybackError.MEDIA_PLAYER_DATA_SOURCE_FAILED, e));
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            movieView.onPlay();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            movieView.onPause();
        }
    }

    @Override
    public void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    @Override
    public int getCurrentPositionMs() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }
}
