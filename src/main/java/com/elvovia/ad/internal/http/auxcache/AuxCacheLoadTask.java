/*
 * Runnable that downloads the ad's image URL into the aux cache file named for that URL, and does
 * nothing when the ad has no image URL.
 */
package com.elvovia.ad.internal.http.auxcache;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.movcache.MovieCache;

/* Loads the ad's image into the aux cache. */
public final class AuxCacheLoadTask implements Runnable {
    @NonNull public final AuxCache auxCache;
    @NonNull public final AdContext adContext;

    public AuxCacheLoadTask(@NonNull AuxCache auxCache, @NonNull AdContext adContext) {
        this.auxCache = auxCache;
        this.adContext = adContext;
    }

    @Override
    public void run() {
        String url = adContext.ad.imageUrl;
        if (url != null) {
            // fill returns at once when the file already exists, so running this task again
            // downloads nothing.
            MovieCache.fill(url, auxCache.file(url));
        }
    }
}
