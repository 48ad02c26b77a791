/*
 * Changes only where the movie is read from. source is asked again on each prepare, so a prepare
 * made after the cache file is complete reads the file, while earlier ones stream the URL and
 * queue a fill of the file.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.cache.CachedContent;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.view.MovieView;

/*
 * Plays the cache file once complete; until then plays from the movie URL while MovieCache fills
 * the file on the looper's thread.
 */
public final class PartialCacheMoviePlayer extends CachedMoviePlayer {
    @NonNull public final AdContext adInfo;
    @NonNull public final Handler handler;

    public PartialCacheMoviePlayer(@NonNull Listener listener, @NonNull CachedContent content,
                                   @NonNull AdContext adInfo, @NonNull MovieCache movieCache,
                                   @NonNull MovieView movieView, @NonNull TextureView textureView,
                                   @NonNull Looper looper, @NonNull ErrorReporter errorReporter) {
        super(listener, content, movieView, textureView, errorReporter);
        this.adInfo = adInfo;
        // The handler runs on the given looper's thread, where the blocking download of
        // MovieCache.fill belongs.
        this.handler = new Handler(looper);
    }

    @NonNull
    @Override
    protected String source() {
        if (content.file.exists()) {
            return super.source();
        }
        String url = adInfo.ad.movie.url;
        // fill returns at once when the file exists, so a fill queued behind one that has finished
        // downloads nothing.
        handler.post(() -> MovieCache.fill(url, content.file));
        return url;
    }
}
