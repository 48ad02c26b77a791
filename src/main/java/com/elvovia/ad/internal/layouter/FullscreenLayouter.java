/*
 * Places a fullscreen ad's overlay buttons (close, fullscreen, sound) on a root FrameLayout and
 * passes layout and player callbacks on to the ad controller reached through the host. buildLayout
 * detaches the views it added last time, builds each configured button with createContentView,
 * wires its click handler and positions it with addViewWithLayout, sized as a fraction of the
 * given width. The sound button is a container whose single child updateContainer swaps to match
 * soundState. Every click and listener method casts host to AdHost, so the host passed in must be
 * one. createCustomLayoutParams fits the custom layout's aspect ratio inside the container.
 */
package com.elvovia.ad.internal.layouter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.AdActivity;
import com.elvovia.ad.AdController;
import com.elvovia.ad.AdHost;
import com.elvovia.ad.EnableSoundRunnable;
import com.elvovia.ad.SdkLogger;
import com.elvovia.ad.ThrowableLogger;
import com.elvovia.ad.internal.AdSession;
import com.elvovia.ad.internal.ContentTypeUtil;
import com.elvovia.ad.internal.PlaybackErrorEvent;
import com.elvovia.ad.internal.PlaybackTracker;
import com.elvovia.ad.internal.ad.ImageConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.BasicFullscreenConfig;
import com.elvovia.ad.internal.ad.fullscreen.ButtonContent;
import com.elvovia.ad.internal.ad.fullscreen.ButtonLayout;
import com.elvovia.ad.internal.ad.fullscreen.CloseButtonConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenButtonConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenConfig;
import com.elvovia.ad.internal.ad.fullscreen.SoundButtonConfig;
import com.elvovia.ad.internal.ad.fullscreen.TextButtonConfig;
import com.elvovia.ad.internal.cache.AssetCache;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.soundstate.SoundStateHolder;
import com.elvovia.ad.internal.view.AdView;
import com.elvovia.ad.internal.view.AdViewContainer;
import com.elvovia.ad.internal.view.CustomLayoutView;
import com.elvovia.ad.internal.view.ViewUtil;
import com.elvovia.ad.internal.viewability.ViewabilityMonitor;

import java.util.HashSet;

public final class FullscreenLayouter implements LayouterContract.LayouterListener {

    // ------ fields ------ //
    @NonNull public final FrameLayout rootLayout;
    /**
     * Its context supplies the screen orientation that picks portrait or landscape button ratios.
     */
    @NonNull public final AdSession adSession;
    public final @NonNull AdViewContainer viewContainer;
    /**
     * Built with the secondary layout; createCustomLayoutParams reads its config to size the
     * custom content.
     */
    public final CustomLayoutView customLayoutView;
    public final @NonNull LayoutConfig config;
    @NonNull public final SoundStateHolder soundState;
    /**
     * Cast to AdHost wherever it is used; another Host implementation throws ClassCastException,
     * which the click handlers catch and log but the listener methods let propagate.
     */
    @NonNull public final Host host;

    @NonNull public final Activity activity;

    public final AssetCache assetCache;
    public final @NonNull SdkLogger logger;

    public ImageView imageView;

    // views added to the root layout by buildLayout(), removed again on the next call.
    public final HashSet<View> addedViews = new HashSet<>();

    // container view that is the click region holding either the sound-on or the sound-off view.
    @Nullable public FrameLayout container = null;

    // sound-on/sound-off views, either of which could be hidden depending on the value returned from soundState.
    @Nullable public View soundOnView;
    @Nullable public View soundOffView;
    /**
     * One shared params object is used for whichever sound view is placed in the container, so
     * either view fills the whole click region.
     */
    public final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Brings both config kinds to one shape: a missing secondary layout or secondary fallback
     * falls back to the primary one, so the secondary values are only null when the primary ones
     * are.
     */
    public static final class LayoutConfig {

        @NonNull public final Boolean soundEnabled;
        @Nullable public final CloseButtonConfig closeButton;
        @Nullable public final FullscreenButtonConfig fullscreenButton;
        @Nullable public final SoundButtonConfig soundButton;
        @NonNull public final CustomLayoutConfig primaryLayout;
        @NonNull public final CustomLayoutConfig secondaryLayout;
        @Nullable public final ImageConfig primaryFallback;
        @Nullable public final ImageConfig secondaryFallback;

        public LayoutConfig(final FullscreenConfig adConfig) {
            this.soundEnabled = adConfig.soundEnabled;
            this.closeButton = adConfig.closeButton;
            this.fullscreenButton = adConfig.fullscreenButton;
            this.soundButton = adConfig.soundButton;
            this.primaryLayout = adConfig.primaryLayout;
            this.secondaryLayout = adConfig.secondaryLayout == null ? this.primaryLayout : adConfig.secondaryLayout;
            this.primaryFallback = adConfig.primaryFallback;
            this.secondaryFallback = adConfig.secondaryFallback == null ? this.primaryFallback : adConfig.secondaryFallback;
        }

        /**
         * Basic configs carry no sound button, so soundButton stays null and buildLayout never
         * creates the sound container for them.
         */
        public LayoutConfig(final BasicFullscreenConfig adConfig) {
            this.soundEnabled = adConfig.soundEnabled;
            this.closeButton = adConfig.closeButton;
            this.fullscreenButton = adConfig.fullscreenButton;
            this.soundButton = null;
            this.primaryLayout = adConfig.primaryLayout;
            this.secondaryLayout = adConfig.secondaryLayout == null ? this.primaryLayout : adConfig.secondaryLayout;
            this.primaryFallback = adConfig.primaryFallback;
            this.secondaryFallback = adConfig.secondaryFallback == null ? this.primaryFallback : adConfig.secondaryFallback;
        }

    }

    /**
     * Declares no members; the code here needs the concrete AdHost to reach the controller and
     * closed flag.
     */
    public interface Host {

    }

    public FullscreenLayouter(
            @NonNull final FrameLayout rootLayout,
            @NonNull final AdActivity adActivity,
            @NonNull final AdSession adSession,
            @NonNull final SdkLogger logger,
            @NonNull final AdView adView,
            @NonNull final AdContext adContext,
            @NonNull final LayoutConfig layoutConfig,
            @NonNull final AdViewContainer viewContainer,
            @NonNull final Host host,
            @NonNull final SoundStateHolder soundState,
            @NonNull final ViewabilityMonitor viewability) {

        this.rootLayout = rootLayout;
        this.activity = adActivity;
        this.config = layoutConfig;
        this.adSession = adSession;
        this.viewContainer = viewContainer;
        this.host = host;
        this.soundState = soundState;

        // This layouter is passed in as the listener, so the custom layout's callbacks arrive at
        // the LayouterListener methods below.
        this.customLayoutView = new CustomLayoutView(adActivity, logger, adView, this, adContext,
                viewability, layoutConfig.secondaryLayout);

        this.imageView = new ImageView(adActivity);

        this.assetCache = adContext.assetCache;
        this.logger = logger;
    }

    public final void addViewWithLayout(
            @NonNull View view, @NonNull ButtonLayout buttonLayout, int position, int containerWidth) {
        // Any orientation other than portrait, including undefined, uses the landscape ratios.
        final int orientation = adSession.context.getResources().getConfiguration().orientation;
        final int buttonWidth;
        final int buttonHeight;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            buttonWidth = (int)(containerWidth * buttonLayout.portraitWidthRatio);
            // Height follows width, not the container height, so the aspect ratio holds. Example:
            // containerWidth 1080, width ratio 0.1, aspect ratio 1.5 gives 108 by 162; the int
            // casts truncate fractions.
            buttonHeight = (int)(buttonWidth * buttonLayout.portraitAspectRatio);
        } else {
            buttonWidth = (int)(containerWidth * buttonLayout.landscapeWidthRatio);
            buttonHeight = (int)(buttonWidth * buttonLayout.landscapeAspectRatio);
        }
        final FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
        // positions are 1-based; position 1 keeps the default gravity.
        switch (position) {
            case 2:
                lparams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                lparams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                lparams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 5:
                lparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 6:
                lparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 7:
                lparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 8:
                lparams.gravity = Gravity.CENTER;
                break;
            case 9:
                lparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 10:
                lparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            // Position 1 and any value outside 2 to 10 leave the default FrameLayout gravity in
            // place.
            default:
                // nop
        }
        // Recorded before adding so the next buildLayout can detach it; otherwise rebuilding would
        // stack duplicate buttons.
        this.addedViews.add(view);
        view.setLayoutParams(lparams);
        rootLayout.addView(view);
    }

    @Nullable
    public static View createContentView(
            @NonNull Activity activity,
            @NonNull AssetCache assetCache,
            @NonNull ButtonContent buttonContent) {
        // content type index: 0 is a text button, 1 is an image.
        final int contentType = ContentTypeUtil.toIndex(buttonContent.contentType);
        // Returns null when the index is neither 0 nor 1, or when the matching text or image
        // config is missing; callers skip null views.
        switch (contentType) {
            case 0:
                if (buttonContent.textConfig == null) {
                    return null;
                } else {
                    final TextButtonConfig textConfig = buttonContent.textConfig;
                    final TextView view = new TextView(activity);
                    view.setText(textConfig.text);
                    view.setTextColor(ViewUtil.toColor(textConfig.textColor));
                    final GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(ViewUtil.toColor(textConfig.backgroundColor));
                    // Radius and stroke width are in pixels; the outline reuses the text color so
                    // the border matches the label.
                    drawable.setCornerRadius(5.0f);
                    drawable.setStroke(1, ViewUtil.toColor(textConfig.textColor));
                    ViewUtil.setBackground(view, drawable);
                    view.setGravity(Gravity.CENTER);
                    return view;
                }
            case 1:
                if (buttonContent.image == null) {
                    return null;
                } else {
                    final ImageConfig imageConfig = buttonContent.image;
                    // The image view is built by the asset cache from the cached image asset.
                    return assetCache.createImageView(activity, imageConfig);
                }
            default:
                return null;
        }
    }

    /**
     * Each call starts from a clean slate by detaching and forgetting the previous buttons. Views
     * are added in order close, fullscreen, sound, and a FrameLayout draws later children on top,
     * so where buttons overlap the sound button is drawn topmost. The height argument is not used
     * for button sizing.
     */
    public final void buildLayout(int width, int height) {
        for (final View view : addedViews) {
            ViewUtil.removeFromParent(view);
        }
        addedViews.clear();

        if (config.closeButton != null) {
            final View view =
                    FullscreenLayouter.createContentView(activity,
                            assetCache, config.closeButton.content);
            // A button whose content cannot be built gets no listener and is not added at all.
            if (view != null) {
                view.setOnClickListener(this::onCloseClick);
                addViewWithLayout(view, config.closeButton.layout, config.closeButton.position, width);
            }
        }

        if (config.fullscreenButton != null) {
            final View fullscreenView =
                    FullscreenLayouter.createContentView(activity,
                            assetCache, config.fullscreenButton.content);
            if (fullscreenView != null) {
                fullscreenView.setOnClickListener(this::onFullscreenClick);
                addViewWithLayout(fullscreenView, config.fullscreenButton.layout, config.fullscreenButton.position, width);
            }
        }

        if (config.soundButton != null) {

            // Both views are rebuilt on each call; the old ones leave with the old container,
            // which was tracked in addedViews and has just been detached.
            soundOnView = createContentView(activity, assetCache, config.soundButton.soundOnContent);
            soundOffView = createContentView(activity, assetCache, config.soundButton.soundOffContent);

            // The container must exist before updateContainer, which returns early while it is
            // null.
            container = new FrameLayout(activity);
            updateContainer();

            container.setOnClickListener(this::onSoundClick);
            // The container is added even when both sound views are null, leaving an empty but
            // clickable region.
            addViewWithLayout(container, config.soundButton.layout, config.soundButton.position, width);
        }
    }

    /**
     * Throwables are logged rather than rethrown so a controller failure does not escape the click
     * dispatch.
     */
    private void onCloseClick(View v) {
        try {
            ((AdHost) this.host).controller.closeAd();
        } catch (Throwable e) {
            ThrowableLogger.log(e);
        }
    }

    private void onFullscreenClick(View v) {
        try {
            final boolean soundEnabled = config.soundEnabled;
            final AdHost adHost = (AdHost) this.host;
            // Does nothing once the ad is closed or the controller has no active host; otherwise
            // follows the same path as onStart.
            if (!adHost.closed.get()) {
                final AdController controller = adHost.controller;
                if (controller.host != null) {
                    controller.enterFullscreen();
                    if (soundEnabled) {
                        // Enabling sound is posted to the controller's handler, so it runs after
                        // enterFullscreen returns rather than inside this click.
                        controller.handler.post(new EnableSoundRunnable(controller));
                    }
                }
            }
        } catch (Throwable e) {
            ThrowableLogger.log(e);
        }
    }

    private void onSoundClick(View view) {
        try {
            ((AdHost) this.host).controller.toggleSound();
        } catch (Throwable e) {
            ThrowableLogger.log(e);
        }
    }

    /**
     * Safe to call repeatedly and before buildLayout: it is a no-op without a container or sound
     * button config. The view for the other state is detached first, then the matching view is
     * added.
     */
    public final void updateContainer() {

        if (container == null) {
            return;
        }

        if (config.soundButton == null) {
            return;
        }

        if (this.soundState.getState().isSoundOn()) {
            ViewUtil.removeFromParent(soundOffView);
            // The parent check stops a second addView on an attached view, which Android rejects
            // with IllegalStateException; a null view simply leaves the container empty.
            if (this.soundOnView == null || soundOnView.getParent() != null) {
                return;
            }
            container.addView(soundOnView, matchParentParams);
        } else {
            ViewUtil.removeFromParent(soundOnView);
            if (this.soundOffView == null || soundOffView.getParent() != null) {
                return;
            }
            container.addView(soundOffView, matchParentParams);
        }
    }

    // ------ LayouterListener methods
    @Override
    public final void onStart() {
        // Enters fullscreen only while the ad is open and the controller still has a host, then
        // schedules sound on when the config enables it.
        final boolean soundEnabled = this.config.soundEnabled;
        final AdHost adHost = (AdHost) this.host;
        if (!adHost.closed.get()) {
            final AdController controller = adHost.controller;
            if (controller.host != null) {
                controller.enterFullscreen();
                if (soundEnabled) {
                    controller.handler.post(new EnableSoundRunnable(controller));
                }
            }
        }
    }

    @Override
    public final void onPlayInFullscreen() {
        final boolean soundEnabled = this.config.soundEnabled;
        final AdHost adHost = (AdHost) this.host;
        // Logs that the feature is unsupported, then falls back to the same fullscreen entry as
        // onStart.
        SdkLogger.log("PLAY_IN_FULLSCREEN feature is currently not supported (ResizableFullScreen).");
        if (!adHost.closed.get()) {
            final AdController controller = adHost.controller;
            if (controller.host != null) {
                controller.enterFullscreen();
                if (soundEnabled) {
                    controller.handler.post(new EnableSoundRunnable(controller));
                }
            }
        }
    }

    @Override
    public final void onPlaybackError(@NonNull PlaybackErrorEvent errorEvent) {
        final AdController controller = ((AdHost) this.host).controller;
        // The current playback position is read at error time and sent along with the event.
        controller.onPlaybackError(controller.getPlaybackPosition(), errorEvent);
    }

    @Override
    public final void onCloseAd() {
        ((AdHost) this.host).controller.closeAd();
    }

    @Override
    public final void onSoundToggle() {
        ((AdHost) this.host).controller.toggleSound();
    }

    @Override
    public final void onResume() {
        // Unlike onPause, there is no closed or host check; only a missing ad view skips the
        // resume.
        final AdView adView = ((AdHost) this.host).controller.adView;
        if (adView != null) {
            adView.resumePlayback();
        }
    }

    @Override
    public final void onPause() {
        final AdHost adHost = (AdHost) this.host;
        // Pausing happens only for an open ad with an active host; the host is paused before the
        // player.
        if (!adHost.closed.get()) {
            final AdController controller = adHost.controller;
            final AdHost activeHost = controller.host;
            if (activeHost != null) {
                activeHost.pause();
                // The position is read before the view is paused, so the tracked pause reports
                // where playback stopped.
                final int position = controller.getPlaybackPosition();
                final AdView adView = controller.adView;
                if (adView != null) {
                    adView.pausePlayback();
                }
                final PlaybackTracker tracker = controller.playbackTracker;
                if (tracker != null) {
                    // Tracking is skipped when the controller has no playback tracker.
                    tracker.trackPause(true, position, controller.trackingState);
                }
            }
        }
    }

    @Override
    public final void sendEvent(@NonNull String eventType) {
        ((AdHost) this.host).controller.onPlayerEvent(eventType);
    }

    @NonNull
    public final FrameLayout.LayoutParams createCustomLayoutParams(
            int containerWidth, int containerHeight) {
        // Returns a centered rectangle with the custom layout's aspect ratio, as large as fits in
        // the container. A missing layout config gives a 0 by 0 size.
        final CustomLayoutConfig customLayout = this.customLayoutView.getCustomLayoutConfig();
        if (customLayout == null) {
            return new FrameLayout.LayoutParams(0, 0);
        } else if (customLayout.height * containerWidth
                < customLayout.width * containerHeight) {
            return
                    new FrameLayout.LayoutParams(
                            containerWidth,
                            customLayout.height * containerWidth / customLayout.width,
                            Gravity.CENTER);
        } else {
            // Otherwise the layout is relatively taller and fills the height; for 9 by 16 in 1920
            // by 1080 the result is 607 by 1080.
            return
                    new FrameLayout.LayoutParams(
                            customLayout.width * containerHeight / customLayout.height,
                            containerHeight,
                            Gravity.CENTER);
        }
    }

}
