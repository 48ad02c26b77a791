package com.elvovia.ad.internal.ad.custom_layout;

/* Size of the custom layout; only its aspect ratio counts on screen. */
public final class CustomLayoutConfig {
    public final int width;
    public final int height;

    public CustomLayoutConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
