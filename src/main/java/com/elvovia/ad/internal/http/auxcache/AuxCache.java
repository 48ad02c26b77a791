package com.elvovia.ad.internal.http.auxcache;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.File;

/* Cache of an ad's auxiliary files (its image); loads run on handler. */
public final class AuxCache {
    @NonNull public final Handler handler;
    @NonNull public final File dir;

    public AuxCache(@NonNull Handler handler, @NonNull File dir) {
        this.handler = handler;
        this.dir = dir;
    }

    @NonNull
    public File file(@NonNull String url) {
        // The name is the URL's hash in hex, e.g. "abc" gives 17862. Two URLs with the same hash
        // share one file.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
