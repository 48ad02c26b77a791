package com.elvovia.ad.internal.cache;

import androidx.annotation.NonNull;

import java.io.File;

/* A movie's cache file; it exists only once complete. */
public final class CachedContent {
    /**
     * Check exists() before reading: an absent file means the download has not finished.
     */
    @NonNull public final File file;

    public CachedContent(@NonNull File file) {
        this.file = file;
    }
}
