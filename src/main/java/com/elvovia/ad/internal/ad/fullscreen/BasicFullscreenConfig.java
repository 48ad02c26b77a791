package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.ImageConfig;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;

/* Fullscreen config without a sound button. */
public class BasicFullscreenConfig {
    public final boolean soundEnabled;
    @Nullable public final CloseButtonConfig primaryAd;
    @Nullable public final FullscreenButtonConfig secondaryAd;
    public final CustomLayoutConfig primaryLayout;
    @Nullable public final CustomLayoutConfig secondaryLayout;
    @Nullable public final ImageConfig primaryFallback;
    @Nullable public final ImageConfig secondaryFallback;

    public BasicFullscreenConfig(boolean soundEnabled, @Nullable CloseButtonConfig primaryAd,
            @Nullable FullscreenButtonConfig secondaryAd, CustomLayoutConfig primaryLayout,
            @Nullable CustomLayoutConfig secondaryLayout, @Nullable ImageConfig primaryFallback,
            @Nullable ImageConfig secondaryFallback) {
        this.soundEnabled = soundEnabled;
        this.primaryAd = primaryAd;
        this.secondaryAd = secondaryAd;
        this.primaryLayout = primaryLayout;
        this.secondaryLayout = secondaryLayout;
        this.primaryFallback = primaryFallback;
        this.secondaryFallback = secondaryFallback;
    }
}
