package com.elvovia.ad.internal.layouter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.MovieTimeUpdatable;
import com.elvovia.ad.internal.view.AdView;

import java.util.HashMap;
import java.util.Map;

/* Lays out the elements of an ad's layout over rootView. */
public final class Layouter {
    @NonNull public final AdView adView;
    @NonNull public final View rootView;
    /* Elements by id; those that are MovieTimeUpdatable follow the play time. */
    @NonNull public final Map<String, Object> elements = new HashMap<>();

    public Layouter(@NonNull AdView adView, @NonNull View rootView) {
        this.adView = adView;
        this.rootView = rootView;
    }

    /* Runs each element view along the bottom of a root of the given size, and brings the elements to positionMs. */
    public void update(int positionMs, int width, int height) {
        // Read once per update and passed to every element.
        int durationMs = adView.getDurationMsFromMetaData();
        for (Object element : elements.values()) {
            // Example: a 1080x1920 root gives each view 1080x48. The max keeps the height at 1 px
            // or more when the height is under 40.
            if (element instanceof View) {
                ((View) element).setLayoutParams(
                        new FrameLayout.LayoutParams(width, Math.max(1, height / 40), Gravity.BOTTOM));
            }
            // Not else-if: one element can be both a View and MovieTimeUpdatable.
            if (element instanceof MovieTimeUpdatable) {
                ((MovieTimeUpdatable) element).updateTime(positionMs, durationMs);
            }
        }
    }
}
