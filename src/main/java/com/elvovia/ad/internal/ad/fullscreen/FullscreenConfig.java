/*
 * Extends the basic fullscreen settings with an optional sound button and hands every other value
 * to the parent constructor unchanged.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.ImageConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

/* Fullscreen config that adds the sound button. */
public final class FullscreenConfig extends BasicFullscreenConfig {
    @Nullable public final SoundButtonConfig soundButton;

    /**
     * The parameter order differs from the parent's: soundButton sits between fullscreenButton and
     * primaryLayout, so positional calls must follow this order and not the parent's.
     */
    public FullscreenConfig(boolean soundEnabled, @Nullable CloseButtonConfig closeButton,
            @Nullable FullscreenButtonConfig fullscreenButton, @Nullable SoundButtonConfig soundButton,
            CustomLayoutConfig primaryLayout, @Nullable CustomLayoutConfig secondaryLayout,
            @Nullable ImageConfig primaryFallback, @Nullable ImageConfig secondaryFallback) {
        super(soundEnabled, closeButton, fullscreenButton, primaryLayout, secondaryLayout,
                primaryFallback, secondaryFallback);
        this.soundButton = soundButton;
    }
}
