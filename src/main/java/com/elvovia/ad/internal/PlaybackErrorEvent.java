/*
 * A playback error code with an optional cause; the one-argument constructor leaves cause null.
 * ErrorReporter sends only the code's name.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PlaybackErrorEvent {
    @NonNull public final PlaybackError error;
    @Nullable public final Throwable cause;

    public PlaybackErrorEvent(@NonNull PlaybackError error) {
        this(error, null);
    }

    public PlaybackErrorEvent(@NonNull PlaybackError error, @Nullable Throwable cause) {
        this.error = error;
        this.cause = cause;
    }
}
