/*
 * Maps each movie to a cache file in dir, named by the hex hash code of its URL; invalidate
 * deletes that file.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.cache.CachedContent;

import java.io.File;

/* The downloaded movie files, one per movie URL in dir. */
public final class AdResourceManager {
    @NonNull public final File dir;

    public AdResourceManager(@NonNull File dir) {
        this.dir = dir;
    }

    @NonNull
    public CachedContent get(@NonNull Ad.Movie movie) {
        // A hashCode of -1 gives the file name "ffffffff". Two URLs with equal hash codes share
        // one file.
        return new CachedContent(new File(dir, Integer.toHexString(movie.url.hashCode())));
    }

    public void invalidate(@NonNull Ad.Movie movie) {
        get(movie).file.delete();
    }
}
