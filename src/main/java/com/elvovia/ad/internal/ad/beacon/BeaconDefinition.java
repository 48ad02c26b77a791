package com.elvovia.ad.internal.ad.beacon;

/*
 * A beacon of the ad. eventType 1 is a movie beacon; measureType 3 measures the playback position,
 * any other the time played.
 */
public final class BeaconDefinition {
    public final int eventType;
    public final int measureType;
    /**
     * In ms of whichever measure measureType picks.
     */
    public final long thresholdMs;

    public BeaconDefinition(int eventType, int measureType, long thresholdMs) {
        this.eventType = eventType;
        this.measureType = measureType;
        this.thresholdMs = thresholdMs;
    }
}
