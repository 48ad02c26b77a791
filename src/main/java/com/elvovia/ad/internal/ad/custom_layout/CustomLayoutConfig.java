package com.elvovia.ad.internal.ad.custom_layout;

import androidx.annotation.Nullable;

/* The custom layout: its size (only the aspect ratio counts on screen) and the action of a tap. */
public final class CustomLayoutConfig {
    /**
     * 640x360 and 1280x720 look alike on screen, since both are 16:9.
     */
    public final int width;
    public final int height;
    @Nullable public final String action;

    public CustomLayoutConfig(int width, int height, @Nullable String action) {
        this.width = width;
        this.height = height;
        this.action = action;
    }
}
