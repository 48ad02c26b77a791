/*
 * Plays a movie ad inside the AdView container through a MoviePlayer picked from the ad's player
 * type, and keeps a PlaybackState that player callbacks and viewability updates drive. A new view
 * is PREPARING; onMoviePlayerPrepare moves it to PAUSED, onViewabilityChanged switches between
 * PAUSED and PLAYING by viewability and the user-pause flag, and onMoviePlayerComplete moves it to
 * PLAYBACK_COMPLETED and may replay. While playing, each viewability update also fires the
 * controller's playback beacons and pushes the clamped position to the layouters of the layout
 * view and extra views. A player error moves the state to ERROR.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.media3.common.MediaItem;

import com.elvovia.ad.AdController;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.ExceptionReporter;
import com.elvovia.ad.ExtraView;
import com.elvovia.ad.ExtraViewController;
import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.AdResourceManager;
import com.elvovia.ad.internal.AttachState;
import com.elvovia.ad.internal.MovieTimeUpdatable;
import com.elvovia.ad.internal.PlaybackError;
import com.elvovia.ad.internal.PlaybackErrorEvent;
import com.elvovia.ad.internal.ViewThroughActions;
import com.elvovia.ad.internal.ad.FormatConfigSelector;
import com.elvovia.ad.internal.ad.beacon.BeaconDefinition;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.format_config.ViewThroughConfig;
import com.elvovia.ad.internal.beacon.MovieBeacon;
import com.elvovia.ad.internal.cache.CachedContent;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.exception.AdErrorException;
import com.elvovia.ad.internal.handler.HandlerManager;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.layouter.Layouter;
import com.elvovia.ad.internal.movie.CachedMoviePlayer;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerBuilder;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCreator;
import com.elvovia.ad.internal.movie.exoplayer.PlayerEventHandler;
import com.elvovia.ad.internal.viewability.ViewabilityInfo;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.Map;

public final class MovieAdView extends AdView implements MovieView.Listener, MoviePlayer.Listener {

    /**
     * No method in this class moves the state out of ERROR: replay, restart, prepare, viewability
     * and completion handling all leave it as it is.
     */
    public enum PlaybackState {
        ERROR,
        PREPARING,
        PLAYING,
        PAUSED,
        PLAYBACK_COMPLETED
    }

    @NonNull
    public final MoviePlayer moviePlayer;

    /**
     * Held only while toggleUserPause flips userPaused; the other reads and writes of the flag run
     * without it.
     */
    @NonNull
    public final Object lock = new Object();
    @NonNull
    public PlaybackState state;
    /**
     * Starts true. setMuted skips the player when the value is unchanged, and onMoviePlayerPrepare
     * reapplies the stored value to the player.
     */
    public boolean muted = true;
    @NonNull
    public final AdResourceManager resourceManager;
    /**
     * While set, onViewabilityChanged pauses a playing movie and keeps a paused one paused even
     * when the ad is viewable.
     */
    public boolean userPaused;

    /**
     * If createMoviePlayer throws AdErrorException the constructor throws with it; a view that is
     * built always starts PREPARING.
     */
    public MovieAdView(@NonNull Context context,
                @NonNull AdContext adInfo,
                @NonNull AttachState attachState,
                @NonNull AdController controller,
                @NonNull ErrorReporter errorReporter,
                @NonNull AdResourceManager resourceManager,
                @NonNull HandlerManager handlerManager,
                @NonNull MovieCache movieCache,
                @NonNull ExoPlayerCreator.Factory playerFactory) throws AdErrorException {
        super(context, adInfo, attachState, controller, errorReporter);

        this.resourceManager = resourceManager;
        this.userPaused = false;

        moviePlayer =
                createMoviePlayer(
                        context, adInfo, container, errorReporter, handlerManager, movieCache, playerFactory);
        state = PlaybackState.PREPARING;
    }

    /**
     * Builds one TextureView and a MovieView that reports to this view as both of its listeners,
     * then wraps them in the player for adInfo.playerType. CACHED and PARTIAL_CACHE play from the
     * cached content for the ad's movie; EXO_PLAYER builds a media item from the movie URL with
     * the factory's media source and reports player events to this view.
     */
    @NonNull
    public final MoviePlayer createMoviePlayer(
            @NonNull Context context,
            @NonNull AdContext adInfo,
            @NonNull AdContainer container,
            @NonNull ErrorReporter errorReporter,
            @NonNull HandlerManager handlerManager,
            @NonNull MovieCache movieCache,
            @NonNull ExoPlayerCreator.Factory playerFactory)
            throws AdErrorException {
        CachedContent cachedContent = adInfo.contentCache.get(adInfo.ad.movie);
        TextureView textureView = new TextureView(context);
        MovieView movieView =
                new MovieView(context, this, this, container, adInfo.viewSettings,
                        adInfo.ad.movieLayout, textureView);

        // Pick the player implementation from the ad's player type.
        switch (adInfo.playerType) {
            case CACHED:
                return new CachedMoviePlayer(this, cachedContent, movieView, textureView, errorReporter);
            case PARTIAL_CACHE:
                // PARTIAL_CACHE needs a looper from the handler manager; with none, creation fails
                // with an AdErrorException carrying an empty message.
                Looper looper = handlerManager.getLooper();
                if (looper != null) {
                    return new PartialCacheMoviePlayer(
                            this,
                            cachedContent,
                            adInfo,
                            movieCache,
                            movieView,
                            textureView,
                            looper,
                            errorReporter);
                }
                throw new AdErrorException(
                        PlaybackError.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_CREATE_FAILED_LOOPER_UNAVAILABLE,
                        "");
            case EXO_PLAYER:
                return new PlayerEventHandler(
                        new ExoPlayerBuilder(
                                context,
                                playerFactory.mediaSourceFactory(context),
                                textureView,
                                movieView,
                                MediaItem.fromUri(adInfo.ad.movie.url),
                                adInfo.ad.exoPlayerConfig),
                        this);
            // SKIPPED and EXO_PLAYER_NOT_COMPATIBLE get no player; each throws AdErrorException
            // with its own PlaybackError.
            case SKIPPED:
                throw new AdErrorException(PlaybackError.MOVIE_PLAYER_ERROR_CREATE_FAILED_SKIPPED, "");
            case EXO_PLAYER_NOT_COMPATIBLE:
                throw new AdErrorException(PlaybackError.MOVIE_PLAYER_ERROR_CREATE_FAILED_EXO_PLAYER_NOT_COMPATIBLE, "");
        }
        // Reached for NONE.
        throw new RuntimeException("Unreachable only for compiler.");
    }

    @Override
    public final void setMuted(boolean muted) {
        if (this.muted == muted) {
            return;
        }
        this.muted = muted;
        moviePlayer.setMuted(muted);
    }

    @Override
    @UiThread
    public final void prepare() {
        moviePlayer.prepare();
    }

    @Override
    public final void release() {
        moviePlayer.release();
    }

    @Override
    public final int getCurrentPositionMs() {
        return moviePlayer.getCurrentPositionMs();
    }

    @Override
    public final int getDurationMsFromMetaData() {
        return adInfo.ad.durationMs;
    }

    /**
     * Skipped while ERROR or PREPARING, so a second replay before the player reports prepared does
     * nothing. Going back to PREPARING and clearing the user pause lets onMoviePlayerPrepare move
     * to PAUSED and the next viewability update start playback.
     */
    @Override
    public final void replay() {
        if (state != PlaybackState.ERROR && state != PlaybackState.PREPARING) {
            state = PlaybackState.PREPARING;
            userPaused = false;
            moviePlayer.replay();
        }
    }

    /**
     * Only marks the state PREPARING, except from ERROR or PLAYBACK_COMPLETED; no player call is
     * made here.
     */
    @Override
    public final void restart() {
        if (state != PlaybackState.ERROR && state != PlaybackState.PLAYBACK_COMPLETED) {
            state = PlaybackState.PREPARING;
        }
    }

    /**
     * Flips the flag under lock, so two toggles that run at once still net out to no change.
     */
    @Override
    public final void toggleUserPause() {
        synchronized (lock) {
            userPaused = !userPaused;
        }
    }

    /**
     * Sets the flag and tracks nothing; the state stays PLAYING until a viewability update pauses
     * the player.
     */
    @Override
    public final void pausePlayback() {
        userPaused = true;
    }

    /**
     * Example: after pausePlayback, this clears the flag and calls trackPause with false and the
     * current position; a second call with the flag already clear reports nothing.
     */
    @Override
    public final void resumePlayback() {
        // Only a resume after a pause is tracked, as FullscreenLayouter tracks the pause.
        if (userPaused) {
            userPaused = false;
            AdController adController = (AdController) controller;
            adController.playbackTracker.trackPause(false, getCurrentPositionMs(), adController.trackingState);
        }
    }

    @Override
    public final boolean isPlaybackCompleted() {
        return state == PlaybackState.PLAYBACK_COMPLETED;
    }

    @Override
    public final boolean isPlaying() {
        return state == PlaybackState.PLAYING;
    }

    @Override
    public final boolean isMuted() {
        return muted;
    }

    /**
     * When the error's kind invalidates the cache, the ad's movie is dropped from the resource
     * manager first. ERROR is set before handleMovieError, so anything that call triggers sees the
     * view already failed. Any throwable is reported and not rethrown.
     */
    @Override
    @UiThread
    public final void onMoviePlayerError(PlaybackErrorEvent event) {
        try {
            if (event.error.invalidatesCache) {
                resourceManager.invalidate(adInfo.ad.movie);
            }
            state = PlaybackState.ERROR;
            ((AdController) controller).handleMovieError(moviePlayer.getCurrentPositionMs(), event);
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }
    }

    /**
     * Acts only in PREPARING, so a repeated or late prepare callback after play, error or
     * completion does nothing. The view ends PAUSED, and playback waits for the next viewability
     * update. moviePrepared stops AdView from arming the deadline on later attaches, while
     * Long.MAX_VALUE clears the current one. The tracker's prepared flag sends event 16 at most
     * once per tracker, and only when its config reports prepare.
     */
    @Override
    @UiThread
    public final void onMoviePlayerPrepare() {
        if (state == PlaybackState.PREPARING) {
            state = PlaybackState.PAUSED;
            AdController adController = (AdController) controller;
            adController.moviePrepared = true;
            adController.deadlineUptimeMs = Long.MAX_VALUE;
            AdEventTracker eventTracker = adController.eventTracker;
            if (eventTracker != null && !eventTracker.prepared) {
                eventTracker.prepared = true;
                if (eventTracker.settings.eventConfig.reportsPrepare) {
                    eventTracker.sendEvent(16, 0L, 0.0);
                }
            }
            moviePlayer.setMuted(muted);
            return;
        }
    }

    /**
     * Reports the touch to DetectTouchUtils, then dispatches through AdView.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * On API level 24 and above, losing window focus releases the player and regaining it prepares
     * it again; on older levels focus changes leave the player alone. The playback state is not
     * changed here.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!hasWindowFocus) {
                this.moviePlayer.release();
            } else {
                this.moviePlayer.prepare();
            }
        }
    }

    /**
     * Only PLAYING and PAUSED switch here; PREPARING, ERROR and PLAYBACK_COMPLETED stay whatever
     * the viewability. Example: viewable, not user-paused and PAUSED starts the player and gives
     * PLAYING; user-paused while PLAYING pauses it and gives PAUSED.
     */
    @Override
    @UiThread
    public final void onViewabilityChanged(@NonNull ViewabilityInfo viewabilityInfo) {
        // start/stop video according to its visibility
        // note that an autoplay movie should stay paused if the user paused the movie
        boolean shouldBePlaying =
                viewabilityInfo.isSatisfied(adInfo.ad.viewabilityCondition) && !userPaused;
        if (!shouldBePlaying && state == PlaybackState.PLAYING) {
            moviePlayer.pause();
            state = PlaybackState.PAUSED;
        } else if (shouldBePlaying && state == PlaybackState.PAUSED) {
            moviePlayer.start();
            state = PlaybackState.PLAYING;
        }

        // update adController about timer update
        if (state == PlaybackState.PLAYING) {
            int currentMs = moviePlayer.getCurrentPositionMs();
            AdController adController = (AdController) controller;
            AdContext loadedAdContext = adController.loadedAdContext.get();
            // With no loaded context the update is reported as a movie error, and no beacon or
            // layout work happens for this call.
            if (loadedAdContext == null) {
                adController.handleMovieError(currentMs,
                        new PlaybackErrorEvent(PlaybackError.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_MOVIE_TIME_UPDATE));
            } else {
                // Only unfired beacons with event type 1 are checked. Measure type 3 compares the
                // playback position itself with the threshold and reports that position; any other
                // measure type adds up played time and reports the total.
                for (MovieBeacon beacon : adController.beaconManager.beacons) {
                    if (!beacon.fired) {
                        BeaconDefinition definition = beacon.definition;
                        if (definition.eventType != 1) {
                            continue;
                        }
                        if (definition.measureType == 3) {
                            if (currentMs >= definition.thresholdMs) {
                                beacon.fired = true;
                                beacon.listener.onFire(currentMs, definition);
                            }
                            continue;
                        }
                        // Accumulate the time played since the last update.
                        if (beacon.hasLastPosition) {
                            long lastPositionMs = beacon.lastPositionMs;
                            // A position earlier than the last one, as after a replay, adds
                            // nothing, and the first update only records the position. Example:
                            // last 4000, now 4500 and played 1800 gives 2300, which fires a 2000
                            // ms threshold with 2300.
                            if (currentMs >= lastPositionMs) {
                                beacon.playedMs += currentMs - lastPositionMs;
                            } else {
                                beacon.hasLastPosition = true;
                            }
                        } else {
                            beacon.hasLastPosition = true;
                        }
                        long playedMs = beacon.playedMs;
                        if (playedMs >= definition.thresholdMs) {
                            beacon.fired = true;
                            beacon.listener.onFire(playedMs, definition);
                        }
                        // Stored even when nothing was added, so the next update measures its step
                        // from this position.
                        beacon.lastPositionMs = currentMs;
                    }
                }
                // Keeps layouters from getting a time past the end; a position of 15200 against a
                // 15000 duration gives 15000. The duration passed next to it is the ad's own,
                // unclamped.
                int clampedPositionMs = Math.min(currentMs, loadedAdContext.ad.durationMs.intValue());
                LayoutView layoutView = adController.layoutView;
                if (layoutView != null) {
                    int durationMs = loadedAdContext.ad.durationMs;
                    Layouter layouter = layoutView.layouter;
                    // Each element that takes movie time gets the clamped position and duration
                    // before the layouter updates at the root view's current size.
                    for (Map.Entry<?, ?> entry : layouter.elements.entrySet()) {
                        if (entry.getValue() instanceof MovieTimeUpdatable) {
                            ((MovieTimeUpdatable) entry.getValue()).updateTime(clampedPositionMs, durationMs);
                        }
                    }
                    layouter.update(clampedPositionMs, layouter.rootView.getWidth(), layouter.rootView.getHeight());
                }
                // The same time update runs for the first and second extra views; each is skipped
                // on its own when null.
                ExtraViewController extraViewController = adController.extraViewController;
                if (extraViewController != null) {
                    int durationMs = loadedAdContext.ad.durationMs;
                    ExtraView firstView = extraViewController.firstView;
                    if (firstView != null) {
                        Layouter layouter = firstView.content.layoutView.layouter;
                        for (Map.Entry<?, ?> entry : layouter.elements.entrySet()) {
                            if (entry.getValue() instanceof MovieTimeUpdatable) {
                                ((MovieTimeUpdatable) entry.getValue()).updateTime(clampedPositionMs, durationMs);
                            }
                        }
                        layouter.update(clampedPositionMs, layouter.rootView.getWidth(), layouter.rootView.getHeight());
                    }
                    ExtraView secondView = extraViewController.secondView;
                    if (secondView != null) {
                        Layouter layouter = secondView.content.layoutView.layouter;
                        for (Map.Entry<?, ?> entry : layouter.elements.entrySet()) {
                            if (entry.getValue() instanceof MovieTimeUpdatable) {
                                ((MovieTimeUpdatable) entry.getValue()).updateTime(clampedPositionMs, durationMs);
                            }
                        }
                        layouter.update(clampedPositionMs, layouter.rootView.getWidth(), layouter.rootView.getHeight());
                    }
                }
            }
        }
    }

    /**
     * Acts only from PLAYING, so a completion reported while paused, preparing or already
     * completed is ignored. positionMs is used as the estimated movie duration in the warning
     * below.
     */
    @UiThread
    public final void onMoviePlayerComplete(int positionMs) {
        if (state != PlaybackState.PLAYING) {
            return;
        }
        state = PlaybackState.PLAYBACK_COMPLETED;
        AdController adController = (AdController) controller;
        // A missing loaded context turns completion into a movie error; the state is already
        // PLAYBACK_COMPLETED and none of the rest runs.
        if (adController.loadedAdContext.get() == null) {
            adController.handleMovieError(positionMs,
                    new PlaybackErrorEvent(PlaybackError.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEW_THROUGH));
            return;
        }
        // Fire the remaining position beacons, warning when a threshold lies beyond the movie's end.
        for (MovieBeacon beacon : adController.beaconManager.beacons) {
            if (!beacon.fired) {
                BeaconDefinition definition = beacon.definition;
                // Only position beacons, with event type 1 and measure type 3, are forced here;
                // played-time beacons under their threshold stay unfired. Example: threshold 20000
                // with a completion at 15000 logs the warning and still fires with 15000.
                if (definition.eventType != 1 || definition.measureType != 3) {
                    continue;
                }
                if (positionMs < definition.thresholdMs) {
                    String message = String.format(
                            "eventThresholdMs is larger than movie duration. ccid = %s, thresholdMs = %d, (estimated) movie duration = %d",
                            beacon.adIdentity.getCcid(), beacon.definition.thresholdMs, positionMs);
                    ErrorReporter.report(message);
                }
                beacon.fired = true;
                beacon.listener.onFire(positionMs, beacon.definition);
            }
        }
        // The view-through is tracked before the extra views learn of completion and before any
        // replay.
        AdEventTracker eventTracker = adController.eventTracker;
        if (eventTracker != null) {
            eventTracker.onViewThrough(positionMs, adController.trackingState);
        }
        ExtraViewController extraViewController = adController.extraViewController;
        if (extraViewController != null) {
            extraViewController.onMovieComplete();
        }
        // The loaded context is read again; formatConfig stays null when it is gone, and with no
        // view-through config the action falls back to value 1.
        AdContext loadedAdContext = adController.loadedAdContext.get();
        FormatConfig formatConfig;
        if (loadedAdContext == null) {
            formatConfig = null;
        } else {
            formatConfig = FormatConfigSelector.select(loadedAdContext.ad, adController.slotConfig.formatType);
        }
        ViewThroughConfig viewThroughConfig;
        int action;
        if (formatConfig != null && (viewThroughConfig = formatConfig.viewThroughConfig) != null) {
            action = viewThroughConfig.action;
        } else {
            action = 1;
        }
        // REPLAY and LOOP both replay the ad view and differ only in the flag passed to onReplay.
        // NONE leaves the movie completed.
        int actionOrdinal = ViewThroughActions.ordinalOf(action);
        // If the controller's adView is this view, replay finds PLAYBACK_COMPLETED and moves to
        // PREPARING with userPaused cleared; REPLAY passes true to onReplay.
        if (actionOrdinal == ViewThroughActions.REPLAY.ordinal()) {
            AdView adView = adController.adView;
            if (adView != null) {
                adView.replay();
            }
            AdEventTracker tracker = adController.eventTracker;
            if (tracker != null) {
                tracker.onReplay(true, positionMs, adController.trackingState);
            }
        } else if (actionOrdinal == ViewThroughActions.LOOP.ordinal()) {
            AdView adView = adController.adView;
            if (adView != null) {
                adView.replay();
            }
            AdEventTracker tracker = adController.eventTracker;
            if (tracker != null) {
                tracker.onReplay(false, positionMs, adController.trackingState);
            }
        }
        // Runs for every action, after any replay. The layout is updated with layouter.adView's
        // metadata duration, not positionMs, so a 14800 ms completion of a 15000 ms ad lays it out
        // at 15000.
        LayoutView layoutView = adController.layoutView;
        if (layoutView != null) {
            Layouter layouter = layoutView.layouter;
            layouter.update(layouter.adView.getDurationMsFromMetaData(), layouter.rootView.getWidth(),
                    layouter.rootView.getHeight());
        }
    }
}
