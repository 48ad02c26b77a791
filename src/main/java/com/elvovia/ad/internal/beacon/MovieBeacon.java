package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.BeaconDefinition;

/* One beacon of a shown ad and its progress: fired once, after playedMs or the position passes the threshold. */
public final class MovieBeacon {
    @NonNull public final BeaconDefinition definition;
    @NonNull public final Listener listener;
    @NonNull public final Ad adIdentity;
    /**
     * Marks that it has fired; a beacon fires at most once.
     */
    public boolean fired;
    /**
     * lastPositionMs counts only when this is set, so a first position of 0 is not taken as a
     * previous one.
     */
    public boolean hasLastPosition;
    public long lastPositionMs;
    /**
     * Play time added up across position updates; it is checked against the threshold alongside
     * the position.
     */
    public long playedMs;

    public interface Listener {
        void onFire(long valueMs, @NonNull BeaconDefinition definition);
    }

    public MovieBeacon(@NonNull BeaconDefinition definition, @NonNull Listener listener, @NonNull Ad adIdentity) {
        this.definition = definition;
        this.listener = listener;
        this.adIdentity = adIdentity;
    }
}
