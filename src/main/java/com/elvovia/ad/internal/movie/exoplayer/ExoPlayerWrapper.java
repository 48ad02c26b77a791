/*
 * Drives one ExoPlayer for an ad movie and turns its events into calls on the shared listener,
 * while keeping the movie view informed of play, pause and seek. As a Player.Listener it forwards
 * the buffering, ready and ended states, and it maps each PlaybackException code to a
 * PlaybackError. playWithDelay and seekTo arm a deadline that the main-thread handler polls every
 * 500 ms, reporting a playback timeout once the deadline has passed. play, pause and release
 * cancel that deadline, using the Deadline object as the handler token. The listener must be an
 * ExoPlayerController, since every call to it casts to that type.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.PlaybackError;
import com.elvovia.ad.internal.PlaybackErrorEvent;
import com.elvovia.ad.internal.view.MovieView;
import com.safedk.android.internal.special.SpecialsBridge;

/**
 * Serves both as the MoviePlayer the ad code drives and as the listener the ExoPlayer calls back,
 * so commands and events meet in one object.
 */
public final class ExoPlayerWrapper implements MoviePlayer, Player.Listener {
    @NonNull public final ExoPlayer player;
    @NonNull public final Handler handler;
    @NonNull public final MovieView view;
    @NonNull public final PlayerEventListener callback;
    /**
     * Deadline span in ms, taken from the ad's timeoutMs; null disables the timeout check in
     * playWithDelay and seekTo.
     */
    @Nullable public final Long delayMs;
    /**
     * The deadline currently armed, kept so that it can be cancelled; null when none is pending.
     */
    @Nullable public Deadline pendingDeadline;

    /**
     * Holds an absolute SystemClock.uptimeMillis instant. Each instance also serves as the handler
     * token, so removing callbacks for one instance cancels only that deadline's polling chain.
     */
    public static final class Deadline {
        public final long deadlineMillis;

        public Deadline(long deadlineMillis) {
            this.deadlineMillis = deadlineMillis;
        }
    }

    public ExoPlayerWrapper(@NonNull ExoPlayer player,
                            @NonNull MovieView view,
                            @Nullable Long delayMs,
                            @NonNull PlayerEventListener callback) {
        this.player = player;
        // Registers this wrapper so that the onPlaybackStateChanged and onPlayerError overrides
        // below receive the player's events.
        this.player.addListener(this);
        // Bound to the main looper, the same one the builder gives the player, so deadline checks
        // and player callbacks run one at a time on one thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.delayMs = delayMs;
        this.callback = callback;
        this.pendingDeadline = null;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Buffering, ready and ended are forwarded; idle and any other state are dropped.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                ((ExoPlayerController) this.callback).onBuffering();
                break;
            case Player.STATE_READY:
                ((ExoPlayerController) this.callback).onReady();
                break;
            case Player.STATE_ENDED:
                ((ExoPlayerController) this.callback).onEnded();
                break;
            case Player.STATE_IDLE:
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        final PlaybackError playbackError;

        // Each listed media3 error code maps to the PlaybackError of the same name, and any code
        // not listed becomes EXO_PLAYER_UNKNOWN_ERROR_CODE, so every error is still reported
        // together with the original exception.
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_IO_NETWORK_CONNECTION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                playbackError = PlaybackError.EXO_PLAYER_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                playbackError = PlaybackError.EXO_PLAYER_IO_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                playbackError = PlaybackError.EXO_PLAYER_IO_FILE_NOT_FOUND;
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                playbackError = PlaybackError.EXO_PLAYER_IO_NO_PERMISSION;
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                playbackError = PlaybackError.EXO_PLAYER_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                playbackError = PlaybackError.EXO_PLAYER_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                playbackError = PlaybackError.EXO_PLAYER_IO_BAD_HTTP_STATUS;
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                playbackError = PlaybackError.EXO_PLAYER_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                playbackError = PlaybackError.EXO_PLAYER_PARSING_CONTAINER_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                playbackError = PlaybackError.EXO_PLAYER_PARSING_MANIFEST_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                playbackError = PlaybackError.EXO_PLAYER_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                playbackError = PlaybackError.EXO_PLAYER_PARSING_MANIFEST_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_DECODING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_DECODER_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_DECODER_QUERY_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_AUDIO_TRACK_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_AUDIO_TRACK_WRITE_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                playbackError = PlaybackError.EXO_PLAYER_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                playbackError = PlaybackError.EXO_PLAYER_DECODING_FORMAT_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_SCHEME_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_PROVISIONING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                playbackError = PlaybackError.EXO_PLAYER_DRM_CONTENT_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                playbackError = PlaybackError.EXO_PLAYER_DRM_DISALLOWED_OPERATION;
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                playbackError = PlaybackError.EXO_PLAYER_DRM_SYSTEM_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_DEVICE_REVOKED;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                playbackError = PlaybackError.EXO_PLAYER_DRM_LICENSE_EXPIRED;
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                playbackError = PlaybackError.EXO_PLAYER_BEHIND_LIVE_WINDOW;
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                playbackError = PlaybackError.EXO_PLAYER_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                playbackError = PlaybackError.EXO_PLAYER_FAILED_RUNTIME_CHECK;
                break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                playbackError = PlaybackError.EXO_PLAYER_REMOTE_ERROR;
                break;
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                playbackError = PlaybackError.EXO_PLAYER_UNSPECIFIED;
                break;
            default:
                playbackError = PlaybackError.EXO_PLAYER_UNKNOWN_ERROR_CODE;
                break;
        }

        ((ExoPlayerController) this.callback).onError(new PlaybackErrorEvent(playbackError, error));
    }

    /**
     * Runs from the handler and re-enters scheduleDeadline, so each 500 ms tick checks the clock
     * again.
     */
    private void dispatchDeadline(Deadline deadline) {
        this.scheduleDeadline(deadline);
    }

    /**
     * Checks the deadline against uptime, the same clock that Handler.postAtTime uses. Example:
     * delayMs 3000 armed at uptime 10000 gives a deadline of 13000. Checks then run at 10000,
     * 10500 and so on up to 13000, and because the test is strictly greater, the timeout fires at
     * the 13500 check, so a report can come up to 500 ms late. Reporting ends the chain, since no
     * further post is made.
     */
    public void scheduleDeadline(@NonNull Deadline deadline) {
        long currentMillis = SystemClock.uptimeMillis();
        if (currentMillis > deadline.deadlineMillis) {
            // すでにdeadline_millisを過ぎているので、失敗として報告
            ((ExoPlayerController) this.callback).onError(
                    new PlaybackErrorEvent(PlaybackError.EXO_PLAYER_PLAYBACK_TIMEOUT));
        } else {
            // deadline_millisを過ぎていないので、500ms後に再確認する
            this.handler.postAtTime(
                    () -> this.dispatchDeadline(deadline),
                    deadline,
                    currentMillis + 500);
        }
    }

    @Override
    public void prepare() {
        // Starts loading the media item; the builder turned off play-when-ready, so this call
        // alone does not start playback.
        this.player.prepare();
    }

    @Override
    public void pause() {
        // Cancels any armed deadline first, so a paused movie is not reported as timed out.
        if (this.pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(this.pendingDeadline);
            this.pendingDeadline = null;
        }
        SpecialsBridge.ExoPlayerPause(this.player);
        this.view.onPause();
    }

    @Override
    public void play() {
        // A plain play disarms the deadline and arms none, unlike playWithDelay.
        if (this.pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(this.pendingDeadline);
            this.pendingDeadline = null;
        }
        SpecialsBridge.ExoPlayerPlay(this.player);
        this.view.onPlay();
    }

    @Override
    public void playWithDelay() {
        // Playback is started before the deadline is armed. Any earlier deadline is replaced, so
        // only one polling chain is tracked in this field.
        SpecialsBridge.ExoPlayerPlay(this.player);
        if (this.pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(this.pendingDeadline);
            this.pendingDeadline = null;
        }
        if (this.delayMs != null) {
            // The deadline is absolute, the current uptime plus delayMs, so every later check
            // compares against a fixed instant.
            long deadlineMillis = SystemClock.uptimeMillis() + this.delayMs;
            this.pendingDeadline = new Deadline(deadlineMillis);
            this.scheduleDeadline(this.pendingDeadline);
        }
    }

    @Override
    public void seekTo(int positionMs) {
        // A seek re-arms a fresh deadline counted from now, giving the player the full delayMs
        // again after each seek.
        SpecialsBridge.ExoPlayerSeekTo(this.player, positionMs);
        this.view.onSeek();
        if (this.pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(this.pendingDeadline);
            this.pendingDeadline = null;
        }
        if (this.delayMs != null) {
            long deadlineMillis = SystemClock.uptimeMillis() + this.delayMs;
            this.pendingDeadline = new Deadline(deadlineMillis);
            this.scheduleDeadline(this.pendingDeadline);
        }
    }

    @Override
    public int getPositionMs() {
        // Narrows the long position to int; values above Integer.MAX_VALUE ms, about 24.8 days, do
        // not fit and wrap.
        return (int)this.player.getCurrentPosition();
    }

    @Override
    public void release() {
        // Cancels polling before release, so no timeout is reported for a released player.
        if (this.pendingDeadline != null) {
            this.handler.removeCallbacksAndMessages(this.pendingDeadline);
            this.pendingDeadline = null;
        }
        SpecialsBridge.ExoPlayerRelease(this.player);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        // Audio is either at full volume or muted; this method sets no level in between.
        float volume = enabled ? 1f : 0f;
        player.setVolume(volume);
    }

    @Override
    public boolean isAudioEnabled() {
        // Any volume above zero counts as enabled, including a level set outside setAudioEnabled.
        return player.getVolume() > 0;
    }
}
