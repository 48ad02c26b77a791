/*
 * Provides the base view for an ad: a FrameLayout that holds one AdContainer filling it, built by
 * create as an image or movie subclass according to the ad's creative type. Window attach and
 * detach are tied to the shared AttachState. Going from detached to attached while the state is
 * ready prepares the controller's current ad view, posts the auxiliary cache load at most once and
 * arms the preparation deadline. Detaching after such an attach clears the deadline and releases
 * that view. Subclasses supply playback, mute and viewability handling, and onMeasure resizes the
 * container's children whenever the measure specs change.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.elvovia.ad.AdController;
import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.ExceptionReporter;
import com.elvovia.ad.internal.AdControllerBase;
import com.elvovia.ad.internal.AdResourceManager;
import com.elvovia.ad.internal.AttachState;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.exception.AdErrorException;
import com.elvovia.ad.internal.handler.HandlerManager;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCreator;
import com.elvovia.ad.internal.viewability.ViewabilityInfo;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

/* Base view holding an image or movie ad. */
public abstract class AdView extends FrameLayout {

    /**
     * Fills this view, as the constructor adds it with MATCH_PARENT params; its children get the
     * size from the latest measure specs in onMeasure.
     */
    @NonNull
    public final AdContainer container;
    @NonNull
    public final ErrorReporter errorReporter;
    @NonNull
    public final Context context;
    @NonNull
    public final AdContext adInfo;
    @NonNull
    public final AdControllerBase controller;
    @NonNull
    public final AttachState attachState;
    /**
     * Measure specs seen by the last onMeasure. Both start at 0, so a first call whose specs are
     * both 0 does no resize.
     */
    public int lastWidthSpec;
    public int lastHeightSpec;

    /**
     * Returns an ImageAdView for IMAGE and a MovieAdView for MOVIE; any other creative type falls
     * past the switch and throws RuntimeException. Only the movie view takes the resource manager,
     * handler manager, movie cache and player factory, and its constructor throws AdErrorException
     * when no player can be made for the ad.
     */
    public static AdView create(
            @NonNull Context context,
            @NonNull AdContext adInfo,
            @NonNull AttachState attachState,
            AdController controller,
            @NonNull ErrorReporter errorReporter,
            @NonNull AdResourceManager resourceManager,
            @NonNull HandlerManager handlerManager,
            @NonNull MovieCache movieCache,
            @NonNull ExoPlayerCreator.Factory playerFactory)
            throws AdErrorException {
        CreativeType creativeType = adInfo.ad.creativeType;
        switch (creativeType) {
            case IMAGE:
                return new ImageAdView(context, adInfo, attachState, controller, errorReporter);
            case MOVIE:
                return new MovieAdView(
                        context,
                        adInfo,
                        attachState,
                        controller,
                        errorReporter,
                        resourceManager,
                        handlerManager,
                        movieCache,
                        playerFactory);
        }
        throw new RuntimeException("Unknown CreativeType: " + creativeType.value);
    }

    public abstract void setMuted(boolean muted);

    /**
     * Invoked from onAttachedToWindow on the controller's current view and undone by release on
     * detach.
     */
    @UiThread
    public abstract void prepare();

    public abstract void release();

    public abstract int getCurrentPositionMs();

    public abstract int getDurationMsFromMetaData();

    public abstract void replay();

    public abstract void restart();

    /* Pause and resume by the user-pause flag; the next viewability update acts on it. */
    public abstract void pausePlayback();

    public abstract void resumePlayback();

    public abstract void toggleUserPause();

    public abstract boolean isPlaybackCompleted();

    public abstract boolean isPlaying();

    /**
     * Passes each touch to DetectTouchUtils before the normal dispatch; the return value comes
     * from the superclass alone.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, event);
        return super.dispatchTouchEvent(event);
    }

    public abstract boolean isMuted();

    /**
     * Acts only on the change from detached to attached, so a repeated attach callback does
     * nothing. The listener must be an AdController or the cast throws, and the view prepared is
     * the one the controller holds, not necessarily this one.
     */
    @Override
    @UiThread
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attachState.attached) {
            attachState.attached = true;
            if (attachState.ready) {
                AdController adController = (AdController) attachState.listener;
                AdView adView = adController.adView;
                if (adView != null) {
                    adView.prepare();
                }
                // The cache load and deadline matter only until the movie is prepared.
                // auxCacheLoadStarted keeps the load task from being posted twice across attaches,
                // and the load is skipped while no loaded context exists.
                if (!adController.moviePrepared) {
                    AdContext loadedAdContext = adController.loadedAdContext.get();
                    if (!adController.auxCacheLoadStarted && loadedAdContext != null) {
                        AuxCache auxCache = adController.auxCache;
                        auxCache.handler.post(new AuxCacheLoadTask(auxCache, loadedAdContext));
                        adController.auxCacheLoadStarted = true;
                    }
                    // A null timeoutMs leaves the deadline as it was. Example: timeoutMs 5000 at
                    // uptime 100000 gives a deadline of 105000.
                    if (adController.timeoutMs != null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        adController.deadlineUptimeMs = adController.timeoutMs + uptimeMillis;
                    }
                }
            }
        }
    }

    /**
     * forPrepare is read before attached is cleared, so the deadline reset and release happen only
     * when the matching attach did its prepare work. Long.MAX_VALUE puts the deadline beyond any
     * reachable uptime.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        boolean forPrepare = attachState.attached && attachState.ready;
        if (attachState.attached) {
            attachState.attached = false;
            if (forPrepare) {
                AdController adController = (AdController) attachState.listener;
                adController.deadlineUptimeMs = Long.MAX_VALUE;
                AdView adView = adController.adView;
                if (adView != null) {
                    adView.release();
                }
            }
        }
    }

    /**
     * MovieAdView uses each call to start or pause playback and to advance its time-based work.
     */
    @UiThread
    public abstract void onViewabilityChanged(@NonNull ViewabilityInfo viewabilityInfo);

    /**
     * The container is built with 0x0 params, but addView replaces them with the MATCH_PARENT
     * params given there.
     */
    public AdView(
            @NonNull Context context,
            @NonNull AdContext adInfo,
            @NonNull AttachState attachState,
            @NonNull AdController controller,
            @NonNull ErrorReporter errorReporter) {
        super(context);
        this.context = context;
        this.adInfo = adInfo;
        this.controller = controller;
        this.attachState = attachState;
        this.errorReporter = errorReporter;
        this.container = new AdContainer(context, new LayoutParams(0, 0));
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);
    }

    /**
     * Stores both specs before resizing, and gives every child of the container one shared
     * LayoutParams built from the spec sizes, also kept on the container as childLayoutParams;
     * specs of exactly 1080 and 608 px give each child 1080x608. A throwable in this step is
     * reported and swallowed, so super.onMeasure still runs.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // When the measure specs change, resize the container's children to the new size.
            if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec) {
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                int currentWidth = MeasureSpec.getSize(widthMeasureSpec);
                int currentHeight = MeasureSpec.getSize(heightMeasureSpec);
                FrameLayout.LayoutParams childLayoutParams =
                        container.childLayoutParams = new FrameLayout.LayoutParams(currentWidth, currentHeight);
                for (int i = 0; i < container.getChildCount(); i++) {
                    container.getChildAt(i).setLayoutParams(childLayoutParams);
                }
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
