/*
 * Shows a movie's TextureView inside a frame that adds itself to the ad container as soon as it is
 * built. On measure, the texture is scaled to the movie's aspect ratio within the frame's space
 * and centred, with the background color around it. A tap asks the listener to toggle the user's
 * pause. The play and pause callbacks hold the screen on only while the movie plays.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.movie.MoviePlayer;

/* Shows the movie on its TextureView, fitted to the movie's frame inside the ad's container. */
public final class MovieView extends FrameLayout {
    @NonNull public final TextureView textureView;
    @NonNull public final Ad.MovieLayout layout;

    public interface Listener {
        void toggleUserPause();
    }

    public MovieView(@NonNull Context context, @NonNull Listener listener,
                     @NonNull MoviePlayer.Listener playerListener, @NonNull AdContainer container,
                     @NonNull AdContext.ViewSettings viewSettings, @NonNull Ad.MovieLayout layout,
                     @NonNull TextureView textureView) {
        super(context);
        this.textureView = textureView;
        this.layout = layout;
        setBackgroundColor(viewSettings.backgroundColor);
        // Match-parent is only the starting size: onMeasure re-measures the texture to its fitted
        // size, and Gravity.CENTER centres that size in the frame.
        addView(textureView, new LayoutParams(-1, -1, Gravity.CENTER));
        // A tap pauses or resumes the movie.
        setOnClickListener(v -> listener.toggleUserPause());
        // Building the view already attaches it to the container, so callers must not add it
        // again; a view that already has a parent can't be added twice.
        container.addView(this, container.childLayoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller scale makes the whole movie fit. For a 16:9 movie in a 1080×1920 frame, this
        // gives min(67.5, 213.3) = 67.5, so the texture is measured at 1080×607.
        float scale = Math.min(getMeasuredWidth() / (float) layout.width, getMeasuredHeight() / (float) layout.height);
        textureView.measure(MeasureSpec.makeMeasureSpec((int) (layout.width * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (layout.height * scale), MeasureSpec.EXACTLY));
    }

    /* The screen stays on while the movie plays. */
    public void onPlay() {
        setKeepScreenOn(true);
    }

    public void onPause() {
        setKeepScreenOn(false);
    }

    /* A seek keeps the surface as it is. */
    public void onSeek() {
    }
}
