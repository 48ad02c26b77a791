/*
 * Static view helpers: parse a color string with Color.parseColor, set a background drawable, and
 * detach a view from its parent.
 */
package com.elvovia.ad.internal.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ViewUtil {
    public static int toColor(@NonNull String color) {
        return Color.parseColor(color);
    }

    public static void setBackground(@NonNull View view, @NonNull Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void removeFromParent(@Nullable View view) {
        // A null view, or one without a ViewGroup parent, is left as it is, so a repeated call
        // does nothing.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
