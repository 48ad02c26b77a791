package com.elvovia.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdControllerBase;
import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.AttachState;
import com.elvovia.ad.internal.PlaybackError;
import com.elvovia.ad.internal.PlaybackErrorEvent;
import com.elvovia.ad.internal.PlaybackTracker;
import com.elvovia.ad.internal.TrackingState;
import com.elvovia.ad.internal.beacon.BeaconManager;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.exception.AdErrorException;
import com.elvovia.ad.internal.handler.HandlerManager;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCreator;
import com.elvovia.ad.internal.view.AdView;
import com.elvovia.ad.internal.view.ViewUtil;
import com.elvovia.ad.internal.view.LayoutView;
import com.elvovia.ad.internal.viewability.ViewabilityMonitor;

import java.util.concurrent.atomic.AtomicReference;

/*
 * Shows one loaded ad: builds its view (put adView on screen), and while the view is attached
 * checks the prepare deadline and passes the view's viewability to it every TICK_MS.
 */
public final class AdController extends AdControllerBase implements View.OnAttachStateChangeListener {
    /**
     * 200 ms gives five deadline and viewability checks a second.
     */
    public static final long TICK_MS = 200;

    @NonNull public final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull public final AtomicReference<AdContext> loadedAdContext;
    @NonNull public final SlotConfig slotConfig;
    @NonNull public final AuxCache auxCache;
    @NonNull public final ErrorReporter errorReporter = new ErrorReporter();
    @NonNull public final ViewabilityMonitor viewabilityMonitor = new ViewabilityMonitor();
    @NonNull public final TrackingState trackingState = new TrackingState();
    public final AdEventTracker eventTracker;
    @NonNull public final PlaybackTracker playbackTracker;
    @NonNull public final BeaconManager beaconManager;
    /* Time a movie has to prepare once attached; null for none. */
    @Nullable public final Long timeoutMs;
    @Nullable public AdView adView;
    @Nullable public LayoutView layoutView;
    @Nullable public ExtraViewController extraViewController;
    /* The fullscreen activity showing the ad, while it is open. */
    @Nullable public AdHost host;
    public boolean moviePrepared;
    public boolean auxCacheLoadStarted;
    /* Uptime by which the movie must be prepared; Long.MAX_VALUE for none. */
    public long deadlineUptimeMs = Long.MAX_VALUE;
    /* A movie error was handled: no deadline applies any more, also one armed after the error. */
    public boolean movieFailed;

    /* The ad slot's settings. */
    public static final class SlotConfig {
        public final int formatType;
        @Nullable public final Long prepareTimeoutMs;
        @NonNull public final AdEventTracker.EventConfig eventConfig;

        public SlotConfig(int formatType, @Nullable Long prepareTimeoutMs, @NonNull AdEventTracker.EventConfig eventConfig) {
            this.formatType = formatType;
            this.prepareTimeoutMs = prepareTimeoutMs;
            this.eventConfig = eventConfig;
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AdView view = adView;
            // Example: a deadline of 13000 fires on the first tick after uptime 13000, not at
            // 13000 exactly.
            if (!movieFailed && SystemClock.uptimeMillis() > deadlineUptimeMs) {
                // Cleared before handling, so the timeout fires once.
                deadlineUptimeMs = Long.MAX_VALUE;
                handleMovieError(view.getCurrentPositionMs(),
                        new PlaybackErrorEvent(PlaybackError.AD_CONTROLLER_PREPARE_TIMEOUT));
            }
            view.onViewabilityChanged(viewabilityMonitor.measure(view));
            // Reschedules itself until a detach removes it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AdController(@NonNull Context context, @NonNull AdContext adContext, @NonNull SlotConfig slotConfig,
                        @NonNull AuxCache auxCache, @NonNull HandlerManager handlerManager,
                        @NonNull MovieCache movieCache, @NonNull ExoPlayerCreator.Factory playerFactory)
            throws AdErrorException {
        this.loadedAdContext = new AtomicReference<>(adContext);
        this.slotConfig = slotConfig;
        this.auxCache = auxCache;
        this.eventTracker = new AdEventTracker(adContext.ad, slotConfig);
        this.playbackTracker = new PlaybackTracker(adContext.ad);
        this.beaconManager = new BeaconManager(adContext.ad);
        // Only a movie has to prepare.
        this.timeoutMs = adContext.ad.creativeType == CreativeType.MOVIE ? slotConfig.prepareTimeoutMs : null;
        AttachState attachState = new AttachState();
        attachState.listener = this;
        adView = AdView.create(context, adContext, attachState, this, errorReporter, adContext.contentCache,
                handlerManager, movieCache, playerFactory);
        adView.addOnAttachStateChangeListener(this);
        // ready is set last, once adView exists and this controller listens to its attach changes.
        attachState.ready = true;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull View v) {
        // The first tick runs on a later main-loop turn, then every TICK_MS.
        handler.post(tick);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
        // While detached no deadline check runs, so a deadline that passed meanwhile fires on the
        // first tick after reattach.
        handler.removeCallbacks(tick);
    }

    /*
     * An error ends the prepare deadline, as a prepare does. In fullscreen the player's error goes
     * through the layouter, which calls onPlaybackError.
     */
    public void handleMovieError(int positionMs, @NonNull PlaybackErrorEvent event) {
        // Set first, so no later tick raises the timeout for this ad.
        movieFailed = true;
        AdHost h = host;
        if (h != null) {
            h.layouter.onPlaybackError(event);
        } else {
            // Outside fullscreen the error is reported here directly.
            onPlaybackError(positionMs, event);
        }
    }

    public void onPlaybackError(int positionMs, @NonNull PlaybackErrorEvent event) {
        errorReporter.report(positionMs, event);
    }

    public int getPlaybackPosition() {
        AdView view = adView;
        // 0 when there is no view.
        return view == null ? 0 : view.getCurrentPositionMs();
    }

    /* Shows the ad in AdActivity, which finds this controller by the id its intent carries. */
    public void show(@NonNull Context context) {
        // The same controller always gets the same id, so showing it twice replaces its entry.
        int id = System.identityHashCode(this);
        AdActivity.controllers.put(id, this);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, AdActivity.class).putExtra(AdActivity.EXTRA_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void enterFullscreen() {
        AdEventTracker.send("fullscreen", "ccid", eventTracker.ad.getCcid(), "pos", getPlaybackPosition());
    }

    /* A custom event of the ad's layout. */
    public void onPlayerEvent(@NonNull String eventType) {
        AdEventTracker.send("custom", "ccid", eventTracker.ad.getCcid(), "type", eventType);
    }

    public void toggleSound() {
        AdView view = adView;
        if (view != null) {
            view.setMuted(!view.isMuted());
        }
        AdHost h = host;
        if (h != null) {
            // Lets the fullscreen container update its sound button.
            h.layouter.updateContainer();
        }
    }

    /* Once only: closes the host, finishes its activity and detaches the view, which releases its player. */
    public void closeAd() {
        AdHost h = host;
        // Without a host nothing is open. getAndSet lets only the first caller pass.
        if (h == null || h.closed.getAndSet(true)) {
            return;
        }
        // Cleared before finishing, so later errors take the direct report path.
        host = null;
        // Drops the activity's reference, so the map no longer keeps the controller.
        AdActivity.controllers.remove(System.identityHashCode(this));
        h.activity.finish();
        ViewUtil.removeFromParent(adView);
    }
}
