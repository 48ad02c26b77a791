/*
 * Robolectric tests that build an AdController for one ad, attach its view to an activity's
 * content view, and check the view and player it picked, their playback state and the tracking
 * requests it sends. Before each test the static AdEventTracker.baseUrl is pointed at a fresh
 * TrackingServer, so assertions read server.events, the recorded paths and queries. Media comes
 * from files the tests write: wav() builds real audio, and ShadowMediaPlayer is told each file's
 * duration, prepare delay or failure by path. Playback only advances while await() idles the main
 * looper, so each expected event is waited for rather than read at once.
 */
package com.elvovia.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.AdResourceManager;
import com.elvovia.ad.internal.PlaybackError;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.MovieAdInfo;
import com.elvovia.ad.internal.ad.beacon.BeaconDefinition;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.format_config.ViewThroughConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdContext.PlayerType;
import com.elvovia.ad.internal.exception.AdErrorException;
import com.elvovia.ad.internal.handler.HandlerManager;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.layouter.Layouter;
import com.elvovia.ad.internal.movie.CachedMoviePlayer;
import com.elvovia.ad.internal.movie.PartialCacheMoviePlayer;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCreator;
import com.elvovia.ad.internal.movie.exoplayer.PlayerEventHandler;
import com.elvovia.ad.internal.view.ImageAdView;
import com.elvovia.ad.internal.view.LayoutView;
import com.elvovia.ad.internal.view.MovieAdView;
import com.elvovia.ad.internal.view.MovieAdView.PlaybackState;
import com.elvovia.ad.internal.view.MovieProgressView;
import com.elvovia.stub.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MovieAdTest {
    private final TrackingServer server = new TrackingServer();
    private Activity activity;

    /**
     * Declares Exception because the TrackingServer field initializer can throw IOException, and
     * Java makes the constructor carry it.
     */
    public MovieAdTest() throws Exception {
    }

    @Before
    public void setUp() {
        // The field is static, so each test must repoint it at its own server before any
        // controller sends events.
        AdEventTracker.baseUrl = server.baseUrl();
        // setup() takes the activity through create, start and resume, giving the cache dir the
        // files go to and the content view ads attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /* An 8 kHz 16-bit mono WAV of the given length, a 440 Hz tone. */
    private String wav(int ms) throws Exception {
        File f = new File(activity.getCacheDir(), "movie" + ms + ".wav");
        // The WAV holds 8 samples per millisecond at 8000 Hz, so 1000 ms gives 8000 samples, 16000
        // data bytes and a 16044-byte file with the 44-byte header.
        int n = ms * 8;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header gives a RIFF size of 36 plus the data bytes, then a 16-byte fmt
        // chunk: PCM (1), one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2 and 16
        // bits, then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.write(b.array());
        }
        return f.toURI().toString();
    }

    private AdController controller(CreativeType creative, PlayerType type, String url, Long prepareTimeoutMs,
                                    Long exoTimeoutMs, int viewThrough, BeaconDefinition... beacons) throws AdErrorException {
        // The ccid cc1 is what the viewthrough and replay queries report, and the format config
        // key 7 is the same 7 given to SlotConfig below; the image URL is set only for IMAGE
        // creatives.
        Ad ad = new Ad(creative, "cc1", new Ad.Movie(url), new Ad.MovieLayout(16, 9),
                creative == CreativeType.IMAGE ? url : null, 1000, 0.5f,
                new MovieAdInfo(null, exoTimeoutMs), List.of(beacons),
                Map.of(7, new FormatConfig(new ViewThroughConfig(viewThrough), null)));
        File dir = activity.getCacheDir();
        HandlerManager handlerManager = new HandlerManager();
        return new AdController(activity, new AdContext(ad, new AdResourceManager(dir), new AdContext.ViewSettings(0), type),
                new AdController.SlotConfig(7, prepareTimeoutMs, new AdEventTracker.EventConfig(true)),
                new AuxCache(new Handler(handlerManager.getLooper()), dir), handlerManager, new MovieCache(),
                new ExoPlayerCreator.Factory());
    }

    private MovieAdView show(AdController c) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(c.adView);
        return c.adView instanceof MovieAdView ? (MovieAdView) c.adView : null;
    }

    /* Runs the main looper (and the real time ExoPlayer's thread needs) until done, at most 10 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Each round moves the looper clock 50 ms and sleeps 20 ms of real time, so 500 rounds
            // cover 25 s of looper time.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more after the last round, so one that is never met fails
        // the test here.
        assertTrue(done.getAsBoolean());
    }

    private void awaitEvent(String part) throws InterruptedException {
        // This is a substring match over each recorded path and query, so a prefix without the
        // value part is enough.
        await(() -> server.events.stream().anyMatch(e -> e.contains(part)));
    }

    @Test
    public void createsViewByCreativeAndPlayerType() throws Exception {
        // An IMAGE creative gives ImageAdView even with a movie player type; file:/x is never
        // read, since no view is attached.
        assertTrue(controller(CreativeType.IMAGE, PlayerType.CACHED, "file:/x", null, null, 1).adView instanceof ImageAdView);
        assertEquals(CachedMoviePlayer.class, ((MovieAdView) controller(CreativeType.MOVIE, PlayerType.CACHED, "file:/x", null, null, 1).adView).moviePlayer.getClass());
        assertTrue(((MovieAdView) controller(CreativeType.MOVIE, PlayerType.PARTIAL_CACHE, "file:/x", null, null, 1).adView).moviePlayer instanceof PartialCacheMoviePlayer);
        assertTrue(((MovieAdView) controller(CreativeType.MOVIE, PlayerType.EXO_PLAYER, "file:/x", null, null, 1).adView).moviePlayer instanceof PlayerEventHandler);
        for (PlayerType t : new PlayerType[] {PlayerType.SKIPPED, PlayerType.EXO_PLAYER_NOT_COMPATIBLE}) {
            try {
                controller(CreativeType.MOVIE, t, "file:/x", null, null, 1);
                // fail() throws AssertionError, which the catch below does not take, so a
                // constructor that returns ends the test.
                fail();
            } catch (AdErrorException e) {
                assertEquals(t == PlayerType.SKIPPED ? PlaybackError.MOVIE_PLAYER_ERROR_CREATE_FAILED_SKIPPED
                        : PlaybackError.MOVIE_PLAYER_ERROR_CREATE_FAILED_EXO_PLAYER_NOT_COMPATIBLE, e.error);
            }
        }
    }

    @Test
    public void attachPreparesDetachReleasesAndPassedDeadlineTimesOut() throws Exception {
        AdController c = controller(CreativeType.MOVIE, PlayerType.CACHED, "file:/movie", 1000L, null, 1);
        CachedMoviePlayer player = (CachedMoviePlayer) ((MovieAdView) c.adView).moviePlayer;
        // The media is 1000 ms long with a 60000 ms prepare delay, far beyond the 1000 ms prepare
        // timeout, so the timeout fires first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.content.file.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 60000));
        show(c);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player.mediaPlayer).getState());
        awaitEvent("error?code=AD_CONTROLLER_PREPARE_TIMEOUT");
        ((ViewGroup) c.adView.getParent()).removeView(c.adView);
        assertNull(player.mediaPlayer);
        assertEquals(Long.MAX_VALUE, c.deadlineUptimeMs);

        // A movie that fails inside prepare is reported once, not also timed out.
        AdController failed = controller(CreativeType.MOVIE, PlayerType.CACHED, "file:/gone", 300L, null, 1);
        // setDataSource on this path now throws FileNotFoundException, so prepare fails before the
        // 300 ms timeout could run.
        ShadowMediaPlayer.addException(DataSource.toDataSource(
                ((CachedMoviePlayer) ((MovieAdView) failed.adView).moviePlayer).content.file.getPath()), new FileNotFoundException());
        show(failed);
        // One second of looper time, well past 300 ms, means a still-armed timeout would have
        // fired here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // This is a marker event; the counts below are read once it has arrived.
        ErrorReporter.report("end");
        awaitEvent("warning?message=end");
        assertTrue(server.events.toString().contains("error?code=MEDIA_PLAYER_DATA_SOURCE_FAILED"));
        // The one timeout is from the first controller, since events are not cleared within a
        // test; the failed controller added none.
        assertEquals(1, server.events.stream().filter(e -> e.contains("AD_CONTROLLER_PREPARE_TIMEOUT")).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageAdShowsItsCachedImageAfterAttach() throws Exception {
        File png = new File(activity.getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Native graphics mode is needed for a real PNG encode and decode; the bitmap is 8
            // wide and 6 high.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdController c = controller(CreativeType.IMAGE, PlayerType.CACHED, png.toURI().toString(), null, null, 1);
        show(c);
        ImageAdView v = (ImageAdView) c.adView;
        await(() -> v.imageView.getDrawable() != null);
        assertEquals(6, v.imageView.getDrawable().getIntrinsicHeight());
        // The image URL is kept as a file in the AuxCache after loading.
        assertTrue(c.auxCache.file(png.toURI().toString()).exists());
    }

    /* Playback goes on from where it was once the player is prepared again after a release. */
    private void playsOnAfterRelease(MovieAdView v, Runnable releaseAndPrepare) throws InterruptedException {
        int at = v.getCurrentPositionMs();
        releaseAndPrepare.run();
        await(() -> {
            // The assertion throws out of await, failing the test, if playback ever restarted
            // behind the saved position.
            assertTrue(v.getCurrentPositionMs() >= at);
            // The wait is done after 300 ms of further progress, for example past 650 when at is
            // 350.
            return v.getCurrentPositionMs() > at + 300;
        });
    }

    @Test
    public void playingAdPlaysOnAfterReattachAndWindowFocusRegain() throws Exception {
        MovieAdView v = show(cached(60000, 1));
        await(() -> v.state == PlaybackState.PLAYING && v.getCurrentPositionMs() > 300);
        ViewGroup parent = (ViewGroup) v.getParent();
        playsOnAfterRelease(v, () -> {
            // Removing and adding the view is one detach and attach cycle, which releases and
            // prepares the player again.
            parent.removeView(v);
            parent.addView(v);
        });
        playsOnAfterRelease(v, () -> {
            v.onWindowFocusChanged(false);
            v.onWindowFocusChanged(true);
        });
    }

    /* A cached-file ad whose WAV the stand-in MediaPlayer plays in the looper's time. */
    private AdController cached(int durationMs, int viewThrough, BeaconDefinition... beacons) throws Exception {
        AdController c = controller(CreativeType.MOVIE, PlayerType.CACHED, "http://cdn/m.wav", null, null, viewThrough, beacons);
        File file = ((CachedMoviePlayer) ((MovieAdView) c.adView).moviePlayer).content.file;
        // Moves the written WAV to the path the cached player reads for this URL.
        new File(URI.create(wav(durationMs))).renameTo(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return c;
    }

    @Test
    public void playsWhenVisibleAndNotUserPausedPausesWhenHidden() throws Exception {
        MovieAdView v = show(cached(60000, 1));
        await(() -> v.state == PlaybackState.PLAYING);
        v.setVisibility(View.INVISIBLE);
        await(() -> v.state == PlaybackState.PAUSED);
        v.pausePlayback();
        v.setVisibility(View.VISIBLE);
        // A full second of looper time gives playback a chance to resume; it must not, because the
        // user paused it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PlaybackState.PAUSED, v.state);
        v.resumePlayback();
        await(() -> v.state == PlaybackState.PLAYING);
    }

    @Test
    public void beaconsFireAndCompletionTracksViewThroughAndReplays() throws Exception {
        // A 1000 ms movie with view-through config 2 and three beacons: measure 3 at 300 ms,
        // measure 2 at 400 ms, and measure 3 at 5000 ms, past the end.
        AdController c = cached(1000, 2,
                new BeaconDefinition(1, 3, 300), new BeaconDefinition(1, 2, 400), new BeaconDefinition(1, 3, 5000));
        // The two layouts have separate roots; only the first holds the progress bar, under the
        // key progress.
        Layouter first = new Layouter(c.adView, new FrameLayout(activity)), second = new Layouter(c.adView, new FrameLayout(activity));
        MovieProgressView bar = new MovieProgressView(activity);
        first.elements.put("progress", bar);
        c.extraViewController = new ExtraViewController(new ExtraView(new ExtraView.Content(new LayoutView(first))),
                new ExtraView(new ExtraView.Content(new LayoutView(second))));
        MovieAdView v = show(c);
        awaitEvent("measure=3&threshold=300&value=");
        awaitEvent("measure=2&threshold=400&value=");
        assertFalse(server.events.toString().contains("threshold=5000"));
        awaitEvent("viewthrough?ccid=cc1&pos=1000&count=1");
        // Completion hides the first extra view and shows the second, and the bar has moved.
        assertTrue(bar.fraction > 0 && first.rootView.getVisibility() == View.GONE
                && second.rootView.getVisibility() == View.VISIBLE);
        // A threshold past the end fires at completion with value 1000, the movie's length, and is
        // reported with an eventThresholdMs warning.
        awaitEvent("measure=3&threshold=5000&value=1000");
        awaitEvent("warning?message=eventThresholdMs");
        // With config 2 the movie replays, and its next completion counts as view-through 2.
        awaitEvent("replay?ccid=cc1&pos=1000&count=1");
        awaitEvent("viewthrough?ccid=cc1&pos=1000&count=2");
    }

    @Test
    public void exoPlayerPlaysToEndMapsErrorsAndPlayWithDelayTimesOut() throws Exception {
        // ExoPlayer reads the WAV through its file: URI, with a 5000 ms timeout in MovieAdInfo.
        MovieAdView played = show(controller(CreativeType.MOVIE, PlayerType.EXO_PLAYER, wav(1000), null, 5000L, 1));
        awaitEvent("viewthrough?ccid=cc1&pos=1000&count=1");
        assertEquals(PlaybackState.PLAYBACK_COMPLETED, played.state); // view-through action 1: no replay
        AdController c = controller(CreativeType.MOVIE, PlayerType.EXO_PLAYER, "file:/missing.mp4", null, null, 1);
        // This is the content cache's file for this URL; creating it empty puts an entry in the
        // cache that the error must remove.
        File cached = ((MovieAdView) c.adView).adInfo.contentCache.get(new Ad.Movie("file:/missing.mp4")).file;
        assertTrue(cached.createNewFile());
        show(c);
        awaitEvent("error?code=EXO_PLAYER_IO_FILE_NOT_FOUND");
        assertFalse(cached.exists());

        // The view is never attached; playWithDelay is called directly, and with a 1000 ms
        // ExoPlayer timeout the playback timeout error is expected.
        MovieAdView v = (MovieAdView) controller(CreativeType.MOVIE, PlayerType.EXO_PLAYER, wav(1000), null, 1000L, 1).adView;
        ((PlayerEventHandler) v.moviePlayer).wrapper.playWithDelay();
        awaitEvent("error?code=EXO_PLAYER_PLAYBACK_TIMEOUT");
    }
}
