/*
 * Immutable text face of a button: its label plus the text and background colors as strings, all
 * required and set once in the constructor.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

/* Colors are color strings such as "#ffffff". */
public final class TextButtonConfig {
    @NonNull public final String text;
    @NonNull public final String textColor;
    @NonNull public final String backgroundColor;

    public TextButtonConfig(@NonNull String text, @NonNull String textColor, @NonNull String backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }
}
