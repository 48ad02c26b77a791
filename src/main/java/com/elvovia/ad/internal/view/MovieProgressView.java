/*
 * Draws a white bar across the view whose filled width follows the movie's played share.
 * updateTime stores that share in fraction and calls invalidate, so onDraw repaints the bar from
 * the left edge.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.MovieTimeUpdatable;

/* A layout element: a bar that fills as the movie plays. */
public final class MovieProgressView extends View implements MovieTimeUpdatable {
    @NonNull private final Paint paint = new Paint();
    public float fraction;

    public MovieProgressView(@NonNull Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void updateTime(int positionMs, int durationMs) {
        // Dividing as floats gives, for example, 15000 of 60000 ms as 0.25, which fills a quarter
        // of the width; min caps a position past the duration at a full bar.
        fraction = Math.min(1f, (float) positionMs / durationMs);
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
