package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.BeaconDefinition;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;

import java.util.List;
import java.util.Map;

/* A loaded ad. Movie fields are null for an image ad, imageUrl for a movie ad. */
public final class Ad {
    @NonNull public final CreativeType creativeType;
    /**
     * Private, and read through getCcid.
     */
    @NonNull private final String ccid;
    @Nullable public final Movie movie;
    @Nullable public final MovieLayout movieLayout;
    @Nullable public final String imageUrl;
    public final Integer durationMs;
    /* Share of the view (0 to 1) that must be on screen for the movie to play. */
    public final float viewabilityCondition;
    @Nullable public final MovieAdInfo exoPlayerConfig;
    @NonNull public final List<BeaconDefinition> beacons;
    /* Format configs by format type. */
    @NonNull public final Map<Integer, FormatConfig> formatConfigs;

    public Ad(@NonNull CreativeType creativeType, @NonNull String ccid, @Nullable Movie movie,
              @Nullable MovieLayout movieLayout, @Nullable String imageUrl, Integer durationMs,
              float viewabilityCondition, @Nullable MovieAdInfo exoPlayerConfig,
              @NonNull List<BeaconDefinition> beacons, @NonNull Map<Integer, FormatConfig> formatConfigs) {
        this.creativeType = creativeType;
        this.ccid = ccid;
        this.movie = movie;
        this.movieLayout = movieLayout;
        this.imageUrl = imageUrl;
        this.durationMs = durationMs;
        this.viewabilityCondition = viewabilityCondition;
        this.exoPlayerConfig = exoPlayerConfig;
        this.beacons = beacons;
        this.formatConfigs = formatConfigs;
    }

    /* The creative's id. */
    @NonNull
    public String getCcid() {
        return ccid;
    }

    public static final class Movie {
        @NonNull public final String url;

        public Movie(@NonNull String url) {
            this.url = url;
        }
    }

    /* The movie's frame size; the view fits it to its own size. */
    public static final class MovieLayout {
        public final int width;
        public final int height;

        public MovieLayout(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
