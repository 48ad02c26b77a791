package com.elvovia.ad.internal.viewability;

/* How much of a view is on screen. */
public final class ViewabilityInfo {
    public final float visibleRatio;

    public ViewabilityInfo(float visibleRatio) {
        this.visibleRatio = visibleRatio;
    }

    /* True when the visible share reaches the ad's condition (0 to 1). */
    public boolean isSatisfied(float condition) {
        // A ratio of 0 never counts, even when the condition is 0.
        return visibleRatio > 0 && visibleRatio >= condition;
    }
}
