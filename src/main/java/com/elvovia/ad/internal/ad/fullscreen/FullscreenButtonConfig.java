/*
 * Immutable settings of the fullscreen button, shaped like the close button's: a required face,
 * its size ratios and an int screen position.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class FullscreenButtonConfig {
    @NonNull public final ButtonContent content;
    @NonNull public final ButtonLayout layout;
    public final int position;

    public FullscreenButtonConfig(@NonNull ButtonContent content, @NonNull ButtonLayout layout, int position) {
        this.content = content;
        this.layout = layout;
        this.position = position;
    }
}
