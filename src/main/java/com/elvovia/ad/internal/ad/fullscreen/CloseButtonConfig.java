/*
 * Immutable settings of the close button: its required face, its size ratios and its int screen
 * position, all set once in the constructor.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class CloseButtonConfig {
    @NonNull public final ButtonContent content;
    @NonNull public final ButtonLayout layout;
    // 1-based screen position, see FullscreenLayouter.addViewWithLayout.
    public final int position;

    public CloseButtonConfig(@NonNull ButtonContent content, @NonNull ButtonLayout layout, int position) {
        this.content = content;
        this.layout = layout;
        this.position = position;
    }
}
