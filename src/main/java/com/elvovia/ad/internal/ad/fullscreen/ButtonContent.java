/*
 * Immutable holder of a button face, set once in the constructor; only contentType is required,
 * while the text part and the image part are both nullable.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.ImageConfig;

/* A button's face: "text" uses textConfig, "image" uses image (see ContentTypeUtil). */
public final class ButtonContent {
    @NonNull public final String contentType;
    @Nullable public final TextButtonConfig textConfig;
    @Nullable public final ImageConfig image;

    public ButtonContent(@NonNull String contentType, @Nullable TextButtonConfig textConfig,
            @Nullable ImageConfig image) {
        this.contentType = contentType;
        this.textConfig = textConfig;
        this.image = image;
    }
}
