/*
 * An AdView for image ads: one ImageView inside the container, filled from the aux cache file of
 * the ad's image URL. prepare hops to the aux cache's handler to load the image, then to the
 * controller's handler to show it. The playback members answer as a muted ad of zero length that
 * never plays.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AttachState;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask;
import com.elvovia.ad.internal.viewability.ViewabilityInfo;

import java.io.File;

/* Shows the ad's image from the aux cache once loaded there. */
public final class ImageAdView extends AdView {
    @NonNull public final ImageView imageView;

    public ImageAdView(@NonNull Context context, @NonNull AdContext adInfo, @NonNull AttachState attachState,
                       @NonNull AdController controller, @NonNull ErrorReporter errorReporter) {
        super(context, adInfo, attachState, controller, errorReporter);
        imageView = new ImageView(context);
        container.addView(imageView, container.childLayoutParams);
    }

    /* Loads the image into the aux cache on its handler (once), then shows the file on the main thread. */
    @Override
    public void prepare() {
        // Casts the controller to reach its aux cache and handler; a controller of any other type
        // throws ClassCastException here.
        AdController adController = (AdController) controller;
        AuxCache auxCache = adController.auxCache;
        // Worked out up front from the URL, so the show step names the same file that the load
        // task fills.
        File file = auxCache.file(adInfo.ad.imageUrl);
        auxCache.handler.post(() -> {
            new AuxCacheLoadTask(auxCache, adInfo).run();
            // Posted only after the load returns, so the file is either complete or was never
            // created.
            adController.handler.post(() -> imageView.setImageURI(Uri.fromFile(file)));
        });
    }

    @Override
    public void release() {
        // Drops the shown image; a later prepare shows it again from the cached file without a new
        // download.
        imageView.setImageDrawable(null);
    }

    // An image has no playback: the playback members below do nothing.
    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public boolean isMuted() {
        // Reported as muted, so the sound state for an image reads OFF.
        return true;
    }

    @Override
    public int getCurrentPositionMs() {
        return 0;
    }

    @Override
    public int getDurationMsFromMetaData() {
        return 0;
    }

    @Override
    public void replay() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void toggleUserPause() {
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void resumePlayback() {
    }

    @Override
    public boolean isPlaybackCompleted() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void onViewabilityChanged(@NonNull ViewabilityInfo viewabilityInfo) {
    }
}
