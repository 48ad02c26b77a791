/*
 * Bundles one loaded ad with its resource manager, its view settings and the kind of movie player
 * to build; all of these are fixed at construction, and the asset cache is created alongside them.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdResourceManager;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.AssetCache;

/* A loaded ad with what showing it needs. */
public final class AdContext {
    @NonNull public final Ad ad;
    @NonNull public final AdResourceManager contentCache;
    @NonNull public final ViewSettings viewSettings;
    @NonNull public final PlayerType playerType;
    /**
     * Made fresh for each AdContext rather than passed in, so decoded images are kept per loaded
     * ad and are not shared with other contexts.
     */
    @NonNull public final AssetCache assetCache = new AssetCache();

    /* The movie player to build. */
    public enum PlayerType {
        NONE,
        CACHED,
        PARTIAL_CACHE,
        EXO_PLAYER,
        SKIPPED,
        EXO_PLAYER_NOT_COMPATIBLE
    }

    public static final class ViewSettings {
        /**
         * Held as an int, unlike the string colors of TextButtonConfig.
         */
        public final int backgroundColor;

        public ViewSettings(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
    }

    public AdContext(@NonNull Ad ad, @NonNull AdResourceManager contentCache,
                     @NonNull ViewSettings viewSettings, @NonNull PlayerType playerType) {
        this.ad = ad;
        this.contentCache = contentCache;
        this.viewSettings = viewSettings;
        this.playerType = playerType;
    }
}
