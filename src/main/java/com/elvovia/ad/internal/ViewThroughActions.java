package com.elvovia.ad.internal;

/* What follows a view-through: ordinal 1 replays and reports it, ordinal 2 loops silently. */
public enum ViewThroughActions {
    NONE(1),
    REPLAY(2),
    LOOP(3);

    public final int value;

    ViewThroughActions(int value) {
        this.value = value;
    }

    /**
     * Maps a config value to an ordinal. For example, 2 gives 1 (REPLAY), and an unknown 7 gives
     * NONE's 0.
     */
    public static int ordinalOf(int value) {
        for (ViewThroughActions a : values()) {
            if (a.value == value) {
                return a.ordinal();
            }
        }
        return NONE.ordinal();
    }
}
