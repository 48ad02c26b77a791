/*
 * Immutable settings of the sound button, which has two faces, one for sound on and one for sound
 * off, sharing one set of size ratios and one screen position.
 */
package com.elvovia.ad.internal.ad.fullscreen;

import androidx.annotation.NonNull;

public final class SoundButtonConfig {
    @NonNull public final ButtonContent soundOnContent;
    @NonNull public final ButtonContent soundOffContent;
    @NonNull public final ButtonLayout layout;
    public final int position;

    public SoundButtonConfig(@NonNull ButtonContent soundOnContent,
            @NonNull ButtonContent soundOffContent, @NonNull ButtonLayout layout, int position) {
        this.soundOnContent = soundOnContent;
        this.soundOffContent = soundOffContent;
        this.layout = layout;
        this.position = position;
    }
}
