package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.format_config.FormatConfig;

public final class FormatConfigSelector {

    /* The ad's config for the slot's format type, or null. */
    @Nullable
    public static FormatConfig select(@NonNull Ad ad, int formatType) {
        // Null when the ad has no config for that format type.
        return ad.formatConfigs.get(formatType);
    }
}
