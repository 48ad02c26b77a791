/*
 * Robolectric tests for a fullscreen movie ad. Each test builds the ad and its config, shows it
 * through AdController and starts AdActivity from the intent this produces. They then check the
 * layouter's buttons, sound, pause and resume, rotation and custom layout. Tracking events go to a
 * local TrackingServer, and await polls both the looper and that server.
 */
package com.elvovia.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.elvovia.ad.internal.*;
import com.elvovia.ad.internal.ad.*;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad.fullscreen.*;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.handler.HandlerManager;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.movcache.MovieCache;
import com.elvovia.ad.internal.movie.CachedMoviePlayer;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCreator;
import com.elvovia.ad.internal.view.MovieAdView;
import com.elvovia.ad.internal.view.MovieProgressView;
import com.elvovia.stub.TrackingServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
    private final TrackingServer server = new TrackingServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private AdController c;
    private ActivityController<AdActivity> activity;
    private AdActivity a;

    public FullscreenAdTest() throws Exception {
        // Events are sent to the local server, set before any ad is built.
        AdEventTracker.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ButtonContent text(String s) {
        return new ButtonContent("text", new TextButtonConfig(s, "white", "black"), null);
    }

    /**
     * Writes a 4×4 PNG as the fullscreen button's image, then builds a movie ad whose format
     * config sits under key 7. It creates the controller for slot 7 and registers the movie's
     * length with ShadowMediaPlayer. It declares AdActivity, then shows the ad and starts the
     * activity.
     */
    private void show(boolean soundEnabled) throws Exception {
        File dir = app.getCacheDir(), png = new File(dir, "f.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // assertButtons expects these layouts as width shares of the root: close 0.1 in portrait
        // and 0.05 in landscape with height equal to width, fullscreen 0.2 and 0.1 with height
        // half the width.
        FullscreenConfig config = new FullscreenConfig(soundEnabled,
                new CloseButtonConfig(text("X"), new ButtonLayout(0.1, 1, 0.05, 1), 3),
                new FullscreenButtonConfig(new ButtonContent("image", null, new ImageConfig(png.getPath())),
                        new ButtonLayout(0.2, 0.5, 0.1, 0.5), 4),
                new SoundButtonConfig(text("ON"), text("OFF"), new ButtonLayout(0.1, 1, 0.1, 1), 5),
                new CustomLayoutConfig(16, 9, "promo"), null, null, null);
        // The format config is keyed by 7, the same number SlotConfig is given below; 60000
        // matches the duration registered for the player.
        Ad ad = new Ad(CreativeType.MOVIE, "cc1", new Ad.Movie("http://cdn/m.mp4"), new Ad.MovieLayout(16, 9), null,
                60000, 0.5f, null, List.of(), Map.of(7, new FormatConfig(null, config)));
        c = new AdController(app, new AdContext(ad, new AdResourceManager(dir), new AdContext.ViewSettings(0),
                AdContext.PlayerType.CACHED), new AdController.SlotConfig(7, null, new AdEventTracker.EventConfig(false)),
                new AuxCache(new Handler(Looper.getMainLooper()), dir), new HandlerManager(), new MovieCache(),
                new ExoPlayerCreator.Factory());
        // Gives the cached movie file a 60,000 ms duration so the shadow MediaPlayer can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player().content.file.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityInfo info = new ActivityInfo();
        info.name = AdActivity.class.getName();
        info.packageName = app.getPackageName();
        info.configChanges = 0x480; // orientation|screenSize, as the manifest declares
        // Declared config changes make configurationChange deliver onConfigurationChanged to the
        // same activity instead of recreating it, so a stays valid after rotate.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        c.show(app);
        activity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        a = activity.get();
    }

    private CachedMoviePlayer player() {
        return (CachedMoviePlayer) ((MovieAdView) c.adView).moviePlayer;
    }

    private View button(int i) {
        // Buttons follow the first two root children: 0 is close, 1 is fullscreen and 2 is sound,
        // for the five children assertButtons counts.
        return a.layouter.rootLayout.getChildAt(2 + i);
    }

    /**
     * Runs up to 200 rounds of 50 ms looper time plus a 10 ms sleep, then asserts the condition,
     * so a test fails instead of hanging.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void rotate() {
        // "+land" switches the qualifiers to landscape, and the one-second idle lets the relayout
        // and posted work run.
        RuntimeEnvironment.setQualifiers("+land");
        activity.configurationChange(app.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void assertButtons(double closeRatio, double fullscreenRatio) {
        assertEquals(5, a.layouter.rootLayout.getChildCount());
        // With a root 1000 wide in portrait, close is 100×100 at top-right and fullscreen is
        // 200×100 at bottom-left.
        int w = a.layouter.rootLayout.getWidth(), x = (int) (w * closeRatio), f = (int) (w * fullscreenRatio);
        for (Object[] e : new Object[][] {{0, Gravity.TOP | Gravity.RIGHT, x, x}, {1, Gravity.BOTTOM | Gravity.LEFT, f, f / 2}}) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) button((int) e[0]).getLayoutParams();
            // The index leads each array, so a failure shows which button differs.
            assertArrayEquals(e, new Object[] {e[0], p.gravity, p.width, p.height});
        }
    }

    @Test
    public void buttonsStandByOrientationAndRebuildDoesNotDuplicate() throws Exception {
        show(false);
        assertButtons(0.1, 0.2);
        rotate();
        // Still five children after rotating, so rebuilding the buttons replaces them rather than
        // adding more.
        assertButtons(0.05, 0.1);
    }

    @Test
    public void textAndImageButtons() throws Exception {
        show(false);
        assertEquals("X", ((TextView) button(0)).getText().toString());
        assertNotNull(((ImageView) button(1)).getDrawable());
    }

    @Test
    public void closeClosesOnce() throws Exception {
        show(false);
        AdHost host = c.host;
        button(0).performClick();
        // Closing marks the host closed, finishes the activity, drops the controller's host,
        // detaches the ad view and releases the media player.
        assertTrue(host.closed.get() && a.isFinishing() && c.host == null);
        assertTrue(c.adView.getParent() == null && player().mediaPlayer == null);
        // A second click after closing must not throw; the test checks nothing else here.
        button(0).performClick();
    }

    @Test
    public void fullscreenEntersAndTurnsSoundOn() throws Exception {
        show(true);
        assertFalse(player().muted);
        // Sound starts on, the sound button mutes it, and the fullscreen click must turn it back
        // on, with two fullscreen events for cc1 reaching the server.
        button(2).performClick();
        assertTrue(player().muted);
        button(1).performClick();
        await(() -> !player().muted && server.events.stream().filter(e -> e.startsWith("/fullscreen?ccid=cc1")).count() == 2);
    }

    @Test
    public void soundTogglesAndItsButtonFollows() throws Exception {
        show(false);
        FrameLayout sound = (FrameLayout) button(2);
        // Sound disabled at show means muted, with "OFF" shown; each click flips both, so the
        // label goes OFF, ON, OFF with one child each time.
        for (String shown : new String[] {"OFF", "ON", "OFF"}) {
            assertEquals(1, sound.getChildCount());
            assertEquals(shown, ((TextView) sound.getChildAt(0)).getText().toString());
            assertEquals(shown.equals("OFF"), player().muted);
            sound.performClick();
        }
    }

    @Test
    public void pauseAndResumeReachPlayerAndTracker() throws Exception {
        show(false);
        MovieAdView v = (MovieAdView) c.adView;
        // The activity's pause must change the view state and player at once, while the pause
        // event arrives later and is awaited.
        await(() -> v.state == MovieAdView.PlaybackState.PLAYING);
        activity.pause();
        assertEquals(MovieAdView.PlaybackState.PAUSED, v.state);
        assertFalse(player().mediaPlayer.isPlaying());
        await(() -> server.events.stream().anyMatch(e -> e.startsWith("/pause?ccid=cc1")));
        activity.resume();
        await(() -> v.state == MovieAdView.PlaybackState.PLAYING
                && server.events.stream().anyMatch(e -> e.startsWith("/resume?ccid=cc1")));
    }

    @Test
    public void customLayoutKeepsRatioAndSendsEvent() throws Exception {
        show(false);
        View custom = a.layouter.customLayoutView;
        // 16:9 config: a custom layout 1080 wide must be 1080 × 9 / 16 = 607 high with integer
        // division, and after rotating its width is derived from its height.
        assertEquals(custom.getWidth() * 9 / 16, custom.getHeight());
        rotate();
        assertEquals(custom.getHeight() * 16 / 9, custom.getWidth());
        custom.performClick();
        // The event's type value comes from the "promo" name in CustomLayoutConfig.
        await(() -> server.events.contains("/custom?ccid=cc1&type=promo"));
    }

    @Test
    public void layoutFollowsPlayTime() throws Exception {
        show(false);
        View custom = a.layouter.customLayoutView;
        // The progress element comes from the ad's layout view; the test waits until it has filled
        // past 0 and is sized to the custom layout's width.
        MovieProgressView bar = (MovieProgressView) c.layoutView.layouter.elements.get("progress");
        await(() -> bar.fraction > 0 && bar.getLayoutParams().width == custom.getWidth());
    }
}
