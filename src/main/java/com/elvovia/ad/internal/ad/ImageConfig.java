package com.elvovia.ad.internal.ad;

import androidx.annotation.NonNull;

/* An image asset, read from the file at path. */
public final class ImageConfig {
    @NonNull public final String path;

    public ImageConfig(@NonNull String path) {
        this.path = path;
    }
}
