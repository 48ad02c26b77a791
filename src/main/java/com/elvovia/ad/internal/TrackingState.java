package com.elvovia.ad.internal;

/* Counts of one shown ad, sent with its tracking events. */
public final class TrackingState {
    /**
     * Both counts start at 0. AdEventTracker raises them, and each controller has its own state.
     */
    public int viewThroughs;
    public int replays;
}
