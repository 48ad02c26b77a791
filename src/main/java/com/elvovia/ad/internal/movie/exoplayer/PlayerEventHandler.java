package com.elvovia.ad.internal.movie.exoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

import com.elvovia.ad.internal.PlaybackErrorEvent;

/*
 * The movie player of a movie ad view on ExoPlayer: drives the wrapper it builds and turns the
 * wrapper's events into MoviePlayer.Listener calls. A released player is built again on prepare,
 * and goes on from the position and the playing it had.
 */
public final class PlayerEventHandler implements com.elvovia.ad.internal.movie.MoviePlayer, ExoPlayerController {
    @NonNull public final PlayerBuilder builder;
    @NonNull public final Listener listener;
    @Nullable public ExoPlayerWrapper wrapper;
    /* The listener has had onMoviePlayerPrepare for the current preparation. */
    public boolean prepared;
    public boolean playing;
    public boolean muted;
    /* Where the movie stood when last released. */
    public int positionMs;

    public PlayerEventHandler(@NonNull PlayerBuilder builder, @NonNull Listener listener) {
        this.builder = builder;
        this.listener = listener;
        // Set before the first build, so the first wrapper reports to this handler.
        builder.setCallback(this);
        // Built in the constructor; prepare builds a new one only after release.
        wrapper = builder.build();
    }

    @Override
    public void prepare() {
        if (wrapper == null) {
            wrapper = builder.build();
            // Gives the new wrapper the mute state and position of the released one.
            wrapper.setAudioEnabled(!muted);
            wrapper.seekTo(positionMs);
        }
        // Also runs when the wrapper was kept.
        wrapper.prepare();
    }

    @Override
    public void release() {
        if (wrapper != null) {
            // Read before release; getCurrentPositionMs returns it while no wrapper exists.
            positionMs = wrapper.getPositionMs();
            wrapper.release();
            wrapper = null;
        }
        // Cleared even when no wrapper exists, so the next ready state informs the listener again.
        prepared = false;
    }

    // start and pause can come while released (window focus lost); they count for the next prepare.
    @Override
    public void start() {
        playing = true;
        if (wrapper == null) {
            return;
        }
        // A ready player sends no more state events, so only a waiting one gets a deadline.
        if (wrapper.player.getPlaybackState() == Player.STATE_READY) {
            wrapper.play();
        } else {
            wrapper.playWithDelay();
        }
    }

    @Override
    public void pause() {
        playing = false;
        if (wrapper != null) {
            wrapper.pause();
        }
    }

    @Override
    public void replay() {
        // Cleared so the listener hears onMoviePlayerPrepare again once the seek reaches ready, as
        // MoviePlayer.replay requires.
        prepared = false;
        // Also clears playing, so the movie waits at 0 until start.
        pause();
        wrapper.seekTo(0);
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (wrapper != null) {
            wrapper.setAudioEnabled(!muted);
        }
    }

    @Override
    public int getCurrentPositionMs() {
        return wrapper == null ? positionMs : wrapper.getPositionMs();
    }

    @Override
    public void onBuffering() {
        // A stall while playing must end before the timeout.
        if (playing) {
            wrapper.playWithDelay();
        }
    }

    @Override
    public void onReady() {
        // Both cancel a running deadline.
        if (playing) {
            wrapper.play();
        } else {
            wrapper.pause();
        }
        // Only the first ready state after construction, release or replay reaches the listener;
        // ready states after buffering do not.
        if (!prepared) {
            prepared = true;
            listener.onMoviePlayerPrepare();
        }
    }

    @Override
    public void onEnded() {
        // Cleared so that a later ready state does not start playback on its own.
        playing = false;
        listener.onMoviePlayerComplete(wrapper.getPositionMs());
    }

    @Override
    public void onError(@NonNull PlaybackErrorEvent event) {
        // Clears playing so that a later ready state does not resume playback.
        pause();
        listener.onMoviePlayerError(event);
    }
}
