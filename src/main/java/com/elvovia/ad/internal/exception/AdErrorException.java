/*
 * Checked exception carrying a PlaybackError; its message is the error's string form, a space,
 * then the given detail text.
 */
package com.elvovia.ad.internal.exception;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.PlaybackError;

public final class AdErrorException extends Exception {
    @NonNull public final PlaybackError error;

    public AdErrorException(@NonNull PlaybackError error, @NonNull String message) {
        super(error + " " + message);
        this.error = error;
    }
}
