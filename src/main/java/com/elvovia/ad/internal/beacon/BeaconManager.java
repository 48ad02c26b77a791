package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.BeaconDefinition;

import java.util.ArrayList;
import java.util.List;

/* The beacons of a shown ad; each sends "beacon" to the tracking server when it fires. */
public final class BeaconManager {
    @NonNull public final List<MovieBeacon> beacons = new ArrayList<>();

    public BeaconManager(@NonNull Ad ad) {
        // One MovieBeacon per definition, in the ad's order. Each report carries its own measure
        // and threshold along with the value it fired at.
        for (BeaconDefinition definition : ad.beacons) {
            beacons.add(new MovieBeacon(definition, (valueMs, d) -> AdEventTracker.send("beacon",
                    "ccid", ad.getCcid(), "measure", d.measureType, "threshold", d.thresholdMs, "value", valueMs), ad));
        }
    }
}
