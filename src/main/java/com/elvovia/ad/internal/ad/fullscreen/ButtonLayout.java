package com.elvovia.ad.internal.ad.fullscreen;

/* Width as a share of the container width, height as a share of that width, per orientation. */
public final class ButtonLayout {
    /**
     * Example: a width ratio of 0.2 in a 1000 px wide container gives 200 px, and an aspect ratio
     * of 0.5 then makes it 100 px high.
     */
    public final double portraitWidthRatio;
    public final double portraitAspectRatio;
    public final double landscapeWidthRatio;
    public final double landscapeAspectRatio;

    public ButtonLayout(double portraitWidthRatio, double portraitAspectRatio,
            double landscapeWidthRatio, double landscapeAspectRatio) {
        this.portraitWidthRatio = portraitWidthRatio;
        this.portraitAspectRatio = portraitAspectRatio;
        this.landscapeWidthRatio = landscapeWidthRatio;
        this.landscapeAspectRatio = landscapeAspectRatio;
    }
}
