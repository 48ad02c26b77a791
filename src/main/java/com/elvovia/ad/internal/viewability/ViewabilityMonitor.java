/*
 * Reports the on-screen share of a view as the area of its visible rectangle over its full area,
 * reusing one Rect across calls.
 */
package com.elvovia.ad.internal.viewability;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

/* Measures the share of a view's area that is on screen. */
public final class ViewabilityMonitor {
    private final Rect rect = new Rect();

    @NonNull
    public ViewabilityInfo measure(@NonNull View view) {
        float area = (float) view.getWidth() * view.getHeight();
        // The area check comes first, so a zero-size or hidden view reads 0 and the division never
        // runs on a zero area.
        boolean visible = area > 0 && view.isShown() && view.getGlobalVisibleRect(rect);
        return new ViewabilityInfo(visible ? rect.width() * (float) rect.height() / area : 0f);
    }
}
