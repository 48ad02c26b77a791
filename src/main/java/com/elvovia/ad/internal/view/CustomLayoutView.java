package com.elvovia.ad.internal.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elvovia.ad.SdkLogger;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.layouter.Layouter;
import com.elvovia.ad.internal.layouter.LayouterContract;
import com.elvovia.ad.internal.viewability.ViewabilityMonitor;

/*
 * The ad's custom layout, a box of its config's aspect ratio over the movie. A tap runs the
 * config's action: "close", "sound", "fullscreen", or any other name as a custom event. Its layout
 * holds a progress bar that follows the movie's play time.
 */
public final class CustomLayoutView extends FrameLayout {
    @NonNull public final CustomLayoutConfig config;
    @NonNull public final LayoutView layoutView;

    public CustomLayoutView(@NonNull Context context, @NonNull SdkLogger logger, @NonNull AdView adView,
            @NonNull LayouterContract.LayouterListener listener, @NonNull AdContext adContext,
            @NonNull ViewabilityMonitor viewability, @NonNull CustomLayoutConfig config) {
        super(context);
        this.config = config;
        Layouter layouter = new Layouter(adView, this);
        // The progress bar is both the "progress" element and a child view, so Layouter sets its
        // size and, if it follows play time, updates it.
        MovieProgressView progress = new MovieProgressView(context);
        layouter.elements.put("progress", progress);
        addView(progress);
        // Created before the action check, so a layout without an action still has a layoutView.
        this.layoutView = new LayoutView(layouter);
        final String action = config.action;
        // Without an action no click listener is set, and taps are not consumed by this view.
        if (action == null) {
            return;
        }
        setOnClickListener(v -> {
            switch (action) {
                case "close":
                    listener.onCloseAd();
                    break;
                case "sound":
                    listener.onSoundToggle();
                    break;
                case "fullscreen":
                    listener.onPlayInFullscreen();
                    break;
                // Names are matched exactly and case-sensitively, so "Close" is sent as a custom
                // event.
                default:
                    listener.sendEvent(action);
            }
        });
    }

    @NonNull
    public CustomLayoutConfig getCustomLayoutConfig() {
        return config;
    }
}
