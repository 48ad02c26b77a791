/*
 * Immutable settings of a fullscreen ad that has no sound button: whether sound is enabled,
 * optional close and fullscreen buttons, a required primary custom layout with an optional
 * secondary one, and optional primary and secondary fallback images, all set once in the
 * constructor.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.ImageConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

/* Fullscreen config without a sound button. */
public class BasicFullscreenConfig {
    public final boolean soundEnabled;
    @Nullable public final CloseButtonConfig closeButton;
    @Nullable public final FullscreenButtonConfig fullscreenButton;
    public final CustomLayoutConfig primaryLayout;
    @Nullable public final CustomLayoutConfig secondaryLayout;
    @Nullable public final ImageConfig primaryFallback;
    @Nullable public final ImageConfig secondaryFallback;

    public BasicFullscreenConfig(boolean soundEnabled, @Nullable CloseButtonConfig closeButton,
            @Nullable FullscreenButtonConfig fullscreenButton, CustomLayoutConfig primaryLayout,
            @Nullable CustomLayoutConfig secondaryLayout, @Nullable ImageConfig primaryFallback,
            @Nullable ImageConfig secondaryFallback) {
        this.soundEnabled = soundEnabled;
        this.closeButton = closeButton;
        this.fullscreenButton = fullscreenButton;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
        this.primaryFallback = primaryFallback;
        this.secondaryFallback = secondaryFallback;
    }
}
