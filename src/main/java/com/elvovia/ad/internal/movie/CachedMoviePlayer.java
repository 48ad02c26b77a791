/*
 * Implements MoviePlayer on an Android MediaPlayer reading the path given by source. prepare
 * builds the player and prepares it asynchronously; the prepared callback attaches the texture
 * view's surface, seeks back to the saved position, restarts play if it was wanted, and then tells
 * the listener. Until then start and pause only record the wish, and release saves the position
 * before dropping the player.
 */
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

/*
 * Plays the movie's cache file with MediaPlayer, built on prepare and dropped on release. The
 * position and whether it plays are kept across a release: the next prepare goes on from there.
 */
public class CachedMoviePlayer implements MoviePlayer {
    @NonNull public final Listener listener;
    @NonNull public final CachedContent content;
    @NonNull public final MovieView movieView;
    @NonNull public final TextureView textureView;
    @Nullable public MediaPlayer mediaPlayer;
    /**
     * Kept so that a player built later gets the same volume; setMuted applies it at once when a
     * player exists.
     */
    public boolean muted;
    /* The current mediaPlayer has been prepared. */
    public boolean prepared;
    /* Whether the movie plays, set by start and pause also while released or preparing. */
    public boolean playing;
    /* Where the movie stood when last released. */
    public int positionMs;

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
        // A second prepare while a player exists, whether prepared or still preparing, does
        // nothing.
        if (mediaPlayer != null) {
            return;
        }
        MediaPlayer mp = mediaPlayer = new MediaPlayer();
        // Applies the saved mute flag to the new player before it can play.
        setMuted(muted);
        mp.setOnPreparedListener(p -> {
            // The surface is attached only if the texture view's surface is already available at
            // this point.
            if (textureView.isAvailable()) {
                p.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            prepared = true;
            // Resumes where release left off; a first prepare has positionMs 0 and skips the seek.
            if (positionMs > 0) {
                p.seekTo(positionMs);
            }
            // Honors a start that came during prepareAsync: that call set playing but could not
            // start the player.
            if (playing) {
                start();
            }
            listener.onMoviePlayerPrepare();
        });
        // After replay's seek the movie can play again.
        mp.setOnSeekCompleteListener(p -> listener.onMoviePlayerPrepare());
        // Clears playing so that a later prepare does not start the finished movie again.
        mp.setOnCompletionListener(p -> {
            playing = false;
            listener.onMoviePlayerComplete(p.getCurrentPosition());
        });
        mp.setOnErrorListener((p, what, extra) -> {
            listener.onMoviePlayerError(new PlaybackErrorEvent(PlaybackError.MEDIA_PLAYER_ERROR,
                    new IllegalStateException("what " + what + ", extra " + extra)));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            mp.setDataSource(source());
            mp.prepareAsync();
        } catch (IOException e) {
            // The unprepared player stays in mediaPlayer, so a further prepare does nothing until
            // release clears it.
            listener.onMoviePlayerError(new PlaybackErrorEvent(PlaybackError.MEDIA_PLAYER_DATA_SOURCE_FAILED, e));
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Read while the player still exists; if it never got prepared, this returns the saved
            // positionMs unchanged.
            positionMs = getCurrentPositionMs();
            mediaPlayer.release();
            mediaPlayer = null;
            // Reset so that start and pause on the next player wait for that player's own prepared
            // callback.
            prepared = false;
        }
    }

    @Override
    public void start() {
        // Recorded first so that the prepared callback starts the movie if this call comes early.
        playing = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            movieView.onPlay();
        }
    }

    @Override
    public void pause() {
        playing = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            movieView.onPause();
        }
    }

    @Override
    public void replay() {
        if (mediaPlayer != null) {
            // The seek-complete listener then sends onMoviePlayerPrepare; with no player nothing
            // happens and no event follows.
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
        // Example: a player released at 12000 ms makes this return 12000 until the next player is
        // prepared, and from then on the player's own position.
        return mediaPlayer == null || !prepared ? positionMs : mediaPlayer.getCurrentPosition();
    }
}
