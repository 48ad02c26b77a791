package com.elvovia.ad.internal.view;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AttachState;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.viewability.ViewabilityInfo;

import java.io.File;

/* Shows the ad's image: from the aux cache once loaded there, else from its URL. */
public final class ImageAdView extends AdView {
    @NonNull public final ImageView imageView;

    public ImageAdView(@NonNull Context context, @NonNull AdContext adInfo, @NonNull AttachState attachState,
                       @NonNull AdController controller, @NonNull ErrorReporter errorReporter) {
        super(context, adInfo, attachState, controller, errorReporter);
        imageView = new ImageView(context);
        container.addView(imageView, container.childLayoutParams);
    }

    @Override
    public void prepare() {
        String url = adInfo.ad.imageUrl;
        File file = ((AdController) controller).auxCache.file(url);
        imageView.setImageURI(file.exists() ? Uri.fromFile(file) : Uri.parse(url));
    }

    @Override
    public void release() {
        imageView.setImageDrawable(null);
    }

    // An image has no playback: the playback members below do nothing.
    @Override
    public void setMuted(boolean muted) {
    }

    @Override
    public boolean isMuted() {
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
