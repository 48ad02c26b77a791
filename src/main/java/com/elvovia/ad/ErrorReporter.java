package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.PlaybackErrorEvent;

/* Sends errors to the tracking server: playback errors as "error", other problems as "warning". */
public final class ErrorReporter {

    public static void report(@NonNull String message) {
        AdEventTracker.send("warning", "message", message);
    }

    public void report(int positionMs, @NonNull PlaybackErrorEvent event) {
        // code is the enum name, such as "AD_CONTROLLER_PREPARE_TIMEOUT". The cause is not sent.
        AdEventTracker.send("error", "code", event.error.name(), "pos", positionMs);
    }
}
