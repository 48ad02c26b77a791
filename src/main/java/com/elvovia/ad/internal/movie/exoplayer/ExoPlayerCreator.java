package com.elvovia.ad.internal.movie.exoplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public final class ExoPlayerCreator {

    /* Supplies the media source factory of the players it builds. */
    public static final class Factory {
        @NonNull
        public DefaultMediaSourceFactory mediaSourceFactory(@NonNull Context context) {
            // A new factory on each call; players built from separate calls share none.
            return new DefaultMediaSourceFactory(context);
        }
    }
}
