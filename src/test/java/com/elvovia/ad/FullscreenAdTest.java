package com.elvovia.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovia.ad.internal.AdEventTracker;
import com.elvovia.ad.internal.AdResourceManager;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.ImageConfig;
import com.elvovia.ad.internal.ad.MovieAdInfo;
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
import com.elvovia.stub.TrackingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
    private final TrackingServer server = new TrackingServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private AdController controller;
    private ActivityController<AdActivity> activity;

    public FullscreenAdTest() throws Exception {
        AdEventTracker.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ButtonContent text(String s) {
        return new ButtonContent("text", new TextButtonConfig(s, "#ffffff", "#000000"), null);
    }

    /* Shows an ad with close (text, top right), fullscreen (image, bottom left) and sound buttons. */
    private AdActivity show(boolean soundEnabled, String action) throws Exception {
        File png = new File(app.getCacheDir(), "f.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FullscreenConfig config = new FullscreenConfig(soundEnabled,
                new CloseButtonConfig(text("X"), new ButtonLayout(0.1, 1, 0.05, 1), 3),
                new FullscreenButtonConfig(new ButtonContent("image", null, new ImageConfig(png.getPath())),
                        new ButtonLayout(0.2, 0.5, 0.1, 0.5), 4),
                new SoundButtonConfig(text("ON"), text("OFF"), new ButtonLayout(0.1, 1, 0.1, 1), 5),
                new CustomLayoutConfig(16, 9, action), null, null, null);
        Ad ad = new Ad(CreativeType.MOVIE, "cc1", new Ad.Movie("http://cdn/m.mp4"), new Ad.MovieLayout(16, 9), null,
                60000, 0.5f, new MovieAdInfo(null, null), List.of(), Map.of(7, new FormatConfig(null, config)));
        File dir = app.getCacheDir();
        controller = new AdController(app, new AdContext(ad, new AdResourceManager(dir), new AdContext.ViewSettings(0),
                AdContext.PlayerType.CACHED), new AdController.SlotConfig(7, null, new AdEventTracker.EventConfig(false)),
                new AuxCache(new Handler(Looper.getMainLooper()), dir), new HandlerManager(), new MovieCache(),
                new ExoPlayerCreator.Factory());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player().content.file.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // As the library manifest declares it: size changes reach the running activity.
        ActivityInfo info = new ActivityInfo();
        info.name = AdActivity.class.getName();
        info.packageName = app.getPackageName();
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        controller.show(app);
        activity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.get();
    }

    private CachedMoviePlayer player() {
        return (CachedMoviePlayer) ((MovieAdView) controller.adView).moviePlayer;
    }

    private View button(AdActivity a, int i) {
        return a.layouter.rootLayout.getChildAt(2 + i);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertButton(View v, int gravity, int width, int height) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
        assertEquals(gravity, p.gravity);
        assertEquals(width, p.width);
        assertEquals(height, p.height);
    }

    @Test
    public void buttonsStandByOrientationAndRebuildDoesNotDuplicate() throws Exception {
        RuntimeEnvironment.setQualifiers("+port");
        AdActivity a = show(false, null);
        FrameLayout root = a.layouter.rootLayout;
        int w = root.getWidth();
        assertEquals(5, root.getChildCount());
        assertButton(button(a, 0), Gravity.TOP | Gravity.RIGHT, (int) (w * 0.1), (int) (w * 0.1));
        assertButton(button(a, 1), Gravity.BOTTOM | Gravity.LEFT, (int) (w * 0.2), (int) (w * 0.2) / 2);
        rotate();
        w = root.getWidth();
        assertEquals(5, root.getChildCount());
        assertButton(button(a, 0), Gravity.TOP | Gravity.RIGHT, (int) (w * 0.05), (int) (w * 0.05));
        assertButton(button(a, 1), Gravity.BOTTOM | Gravity.LEFT, (int) (w * 0.1), (int) (w * 0.1) / 2);
    }

    @Test
    public void textAndImageButtons() throws Exception {
        AdActivity a = show(false, null);
        assertEquals("X", ((TextView) button(a, 0)).getText().toString());
        assertEquals(0xffffffff, ((TextView) button(a, 0)).getCurrentTextColor());
        assertNotNull(((ImageView) button(a, 1)).getDrawable());
    }

    @Test
    public void closeClosesOnce() throws Exception {
        AdActivity a = show(false, null);
        AdHost host = controller.host;
        button(a, 0).performClick();
        assertTrue(host.closed.get());
        assertNull(controller.host);
        assertTrue(a.isFinishing());
        assertNull(controller.adView.getParent());
        assertNull(player().mediaPlayer);
        activity.pause().stop().destroy();
        a.layouter.onCloseAd();
        assertFalse(AdActivity.controllers.containsValue(controller));
    }

    @Test
    public void fullscreenEntersAndTurnsSoundOn() throws Exception {
        AdActivity a = show(true, null);
        assertFalse(controller.adView.isMuted());
        button(a, 2).performClick();
        assertTrue(controller.adView.isMuted());
        button(a, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.adView.isMuted());
        await(() -> server.events.stream().filter(e -> e.startsWith("/fullscreen?ccid=cc1")).count() == 2);
    }

    @Test
    public void soundTogglesAndItsButtonFollows() throws Exception {
        AdActivity a = show(false, null);
        FrameLayout sound = (FrameLayout) button(a, 2);
        assertEquals("OFF", ((TextView) sound.getChildAt(0)).getText().toString());
        sound.performClick();
        assertFalse(player().muted);
        assertEquals(1, sound.getChildCount());
        assertEquals("ON", ((TextView) sound.getChildAt(0)).getText().toString());
        sound.performClick();
        assertTrue(player().muted);
        assertEquals("OFF", ((TextView) sound.getChildAt(0)).getText().toString());
    }

    @Test
    public void pauseAndResumeReachPlayerAndTracker() throws Exception {
        show(false, null);
        MovieAdView v = (MovieAdView) controller.adView;
        await(() -> v.state == MovieAdView.PlaybackState.PLAYING);
        activity.pause();
        assertEquals(MovieAdView.PlaybackState.PAUSED, v.state);
        assertFalse(player().mediaPlayer.isPlaying());
        await(() -> server.events.stream().anyMatch(e -> e.startsWith("/pause?ccid=cc1")));
        activity.resume();
        await(() -> v.state == MovieAdView.PlaybackState.PLAYING);
    }

    @Test
    public void customLayoutKeepsAspectRatioAndSendsItsEvent() throws Exception {
        RuntimeEnvironment.setQualifiers("+port");
        AdActivity a = show(false, "promo");
        View custom = a.layouter.customLayoutView;
        assertEquals(custom.getWidth() * 9 / 16, custom.getHeight());
        rotate();
        assertEquals(custom.getHeight() * 16 / 9, custom.getWidth());
        custom.performClick();
        await(() -> server.events.contains("/custom?ccid=cc1&type=promo"));
    }

    private void rotate() {
        RuntimeEnvironment.setQualifiers("+land");
        activity.configurationChange(app.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
