/*
 * Builds tracking-event GET URLs and fires them on one background thread. An instance holds an ad
 * and its slot settings and sends that ad's events tagged with its creative id. It also updates
 * the shared TrackingState counts for view-throughs and replays. The static send is called
 * directly by other classes as well. Only the response code is read, which completes the request;
 * failures are logged and not retried.
 */
package com.elvovia.ad.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.ad.Ad;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Sends an ad's tracking events to the tracking server. */
public final class AdEventTracker {
    /* Base URL of the tracking server, set by the app. */
    @Nullable public static volatile String baseUrl;
    /**
     * One worker thread, so requests go out one at a time in the order they were queued.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    @NonNull public final Ad ad;
    @NonNull public final AdController.SlotConfig settings;
    public boolean prepared;

    public static final class EventConfig {
        public final boolean reportsPrepare;

        public EventConfig(boolean reportsPrepare) {
            this.reportsPrepare = reportsPrepare;
        }
    }

    public AdEventTracker(@NonNull Ad ad, @NonNull AdController.SlotConfig settings) {
        this.ad = ad;
        this.settings = settings;
    }

    public void sendEvent(int type, long positionMs, double value) {
        send("event", "ccid", ad.getCcid(), "type", type, "pos", positionMs, "value", value);
    }

    public void onViewThrough(long positionMs, @NonNull TrackingState state) {
        // Incremented before sending, so the first view-through is sent with count 1.
        state.viewThroughs++;
        send("viewthrough", "ccid", ad.getCcid(), "pos", positionMs, "count", state.viewThroughs);
    }

    /* Counts every replay; only a reported one is sent. */
    public void onReplay(boolean reported, long positionMs, @NonNull TrackingState state) {
        state.replays++;
        if (reported) {
            send("replay", "ccid", ad.getCcid(), "pos", positionMs, "count", state.replays);
        }
    }

    /* GET baseUrl/event?name=value&... on a background thread; a failed send is logged and dropped. */
    public static void send(@NonNull String event, @NonNull Object... params) {
        StringBuilder url = new StringBuilder(baseUrl + "/" + event);
        // params alternate name and value, and an odd count throws on the last name. Names are
        // appended as they are, while values are URL-encoded as UTF-8. For example, send("pause",
        // "ccid", "c1", "pos", 1200) gives baseUrl/pause?ccid=c1&pos=1200.
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
        }
        SENDER.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                // Reading the response code is what performs the request; the body is never read.
                c.getResponseCode();
                c.disconnect();
            } catch (IOException e) {
                Log.w("elvovia", "tracking failed: " + url, e);
            }
        });
    }
}
