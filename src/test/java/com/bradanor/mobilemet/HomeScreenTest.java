/*
 * Drives the whole home screen under Robolectric against a local HTTP server that serves one RSS
 * feed, answers every other path with 404 and records each requested path. Setup points the app
 * config at that server for the news feed, the livestream and the DAI stream base URL, then builds
 * MobileMetActivity. Each test reads the rendered news rows, taps them to move the one shared
 * player fragment, and checks player URIs, ads configuration, controls, full screen and
 * orientation handling. Fetches run on real threads, so the helpers poll the request log and then
 * run the paused main looper for the work that was posted.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import com.bradanor.mobilemet.Controllers.PlayerController;
import com.bradanor.mobilemet.fragments.PlayerFragment;
import com.bradanor.mobilemet.models.Livestream;
import com.bradanor.mobilemet.modules.application.BaronWeatherApplication;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.home.views.LivestreamPlayerView;
import com.bradanor.mobilemet.views.rss.FullScreenPlayer;
import com.bradanor.mobilemet.views.rss.NewsHolder;
import com.bradanor.mobilemet.views.rss.TabletCategoriesView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeScreenTest {

    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler threads and read by the test thread, hence a copy-on-write
     * list; it only grows during a test.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ActivityController<MobileMetActivity> controller;
    private MobileMetActivity activity;

    /**
     * Builds one RSS item whose thumbnail is base/<title>.png and, for a non-null video, adds an
     * mp4 enclosure at base plus video, so video must start with a slash; item("Storm", d,
     * "/storm.mp4") gives an enclosure URL of base + "/storm.mp4". It reads base, so it must run
     * after the server has its port.
     */
    private String item(String title, String pubDate, String video) {
        return "<item><title>" + title + "</title><description>About " + title + "</description><pubDate>" + pubDate
                + "</pubDate><media:thumbnail url=\"" + base + "/" + title + ".png\"/>" + (video == null ? "" : "<enclosure url=\"" + base + video + "\" type=\"video/mp4\"/>") + "</item>";
    }

    @Before
    public void startHome() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back to form base; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Feed dates use this UTC pattern. Storm and Text only are dated five minutes back, so
        // their rows can show "5 minutes ago", while Sun's "yesterday" does not fit the pattern at
        // all.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fiveMinutesAgo = format.format(new Date(System.currentTimeMillis() - 5 * 60000));
        byte[] feed = ("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>" + item("Storm", fiveMinutesAgo, "/storm.mp4") + item("Sun", "yesterday", "/sun.mp4")
                + item("Text only", fiveMinutesAgo, null) + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
        // Every request is logged before it is answered. Only /news.rss gets 200 with the feed;
        // any other path gets 404 with no body (length -1), which is how thumbnails, the DAI
        // stream and /gone.rss fail.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            boolean isFeed = exchange.getRequestURI().getPath().equals("/news.rss");
            exchange.sendResponseHeaders(isFeed ? 200 : 404, isFeed ? feed.length : -1);
            if (isFeed) { exchange.getResponseBody().write(feed); }
            exchange.close();
        });
        server.start();

        // These are static fields, so they outlive an activity; without this reset, one test's
        // used ad URLs and play choice would carry into the next.
        PlayerController.usedAdsUrls.clear();
        PlayerFragment.lastPlayWhenReady = true;
        BaronWeatherApplication.Config config = BaronWeatherApplication.getInstance().config;
        config.newsFeedUrl = base + "/news.rss";
        config.livestream = new Livestream.LivestreamItem("Live radar", "radar-key");
        // The property must be set before the activity is built on the next line, so the
        // livestream resolves its stream against this server.
        System.setProperty(ImaServerSideAdInsertionMediaSource.BASE_URL_PROPERTY, base + "/dai/");
        // setup() runs create, start, post-create, resume and visible, so the activity is fully on
        // screen when each test begins.
        controller = Robolectric.buildActivity(MobileMetActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopHome() {
        // Runs the rest of the lifecycle that setup() began, then stops the server with no grace
        // delay.
        controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * Advances the paused main looper's clock by ms, running everything scheduled within that
     * time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls the log up to 100 times at 20 ms (about two seconds) for path, then waits another 100
     * ms for the client to handle the reply and runs 50 ms of looper time for its callbacks. It
     * never fails on timeout; the assertion that follows does.
     */
    private void await(String path) throws InterruptedException {
        for (int i = 0; i < 100 && !requests.contains(path); i++) { Thread.sleep(20); }
        Thread.sleep(100);
        idle(50);
    }

    /**
     * Throws NullPointerException when the player has no current media item.
     */
    private static String uri(Player player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Polls until the news adapter has items (up to 100 rounds of a 20 ms sleep plus 50 ms of
     * looper time), then lets layout run before reading the holder. The holder is null if that row
     * is not laid out; the class's h1000dp qualifier sets a tall screen for the rows.
     */
    private NewsHolder row(int position) throws InterruptedException {
        TabletCategoriesView newsView = activity.findViewById(R.id.newsView);
        for (int i = 0; i < 100 && newsView.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle(50);
        }
        idle(50);
        return (NewsHolder) newsView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Taps the row and returns whatever fragment now sits in R.id.player_fragment; the tests
     * expect it to be the same PlayerFragment each time.
     */
    private PlayerFragment play(NewsHolder holder) {
        holder.itemView.performClick();
        idle(50);
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_fragment);
    }

    @Test
    public void homeScreenShowsTheFeedAndTheLivestream() throws Exception {
        NewsHolder storm = row(0);
        assertEquals("Storm", storm.titleView.getText().toString());
        assertEquals("About Storm", storm.descriptionView.getText().toString());
        // Only the prefix is checked, since the text goes on after the comma.
        assertTrue(storm.timestampView.getText().toString().startsWith("5 minutes ago, "));
        // A date that does not parse leaves the row's timestamp text as it was.
        assertEquals("", row(1).timestampView.getText().toString());
        // A feed that cannot be fetched leaves the list as it was.
        ((TabletCategoriesView) activity.findViewById(R.id.newsView)).load(base + "/gone.rss");
        // Waiting for the 404 lets the failed load finish before the list is read again, and row 2
        // still holds the third item.
        await("/gone.rss");
        assertEquals("Text only", row(2).titleView.getText().toString());

        assertEquals("Live radar", ((TextView) activity.findViewById(R.id.streamTitle)).getText().toString());
        // The livestream is prepared but does not start on its own.
        assertFalse(activity.livestreamPlayerView.player.getPlayWhenReady());
        // Its item is the DAI base URL set in setup plus the asset key from config, and the
        // request that follows shows that the player really fetched it.
        assertEquals(base + "/dai/radar-key", uri(activity.livestreamPlayerView.player));
        await("/dai/radar-key");
        assertTrue(requests.contains("/dai/radar-key"));
        // Thumbnails are fetched from the same server, at the URL that item() built.
        await("/Storm.png");
        assertTrue(requests.contains("/Storm.png"));
    }

    @Test
    public void tapOnAVideoRowPlaysItThereAndTheRowBeforeShowsItsImage() throws Exception {
        NewsHolder storm = row(0), sun = row(1);
        PlayerFragment fragment = play(storm);
        // A tapped video row switches to viewMode 2, and the shared player container is moved into
        // that row's media container.
        assertEquals(2, storm.viewMode);
        assertSame(storm.getMediaContainer(), activity.playerFragmentContainer.getParent());
        assertSame(activity.getPlayer(), fragment.playerView.getPlayer());
        assertEquals(base + "/storm.mp4", uri(activity.getPlayer()));
        assertTrue(activity.getPlayer().getPlayWhenReady());

        // Playing the next row takes the container away from Storm, which must show its thumbnail
        // again.
        play(sun);
        assertEquals(View.VISIBLE, storm.imageView.getVisibility());
        assertSame(sun.getMediaContainer(), activity.playerFragmentContainer.getParent());
        assertEquals(base + "/sun.mp4", uri(activity.getPlayer()));
        // Row 2 has no enclosure, so tapping it leaves the Sun video loaded.
        play(row(2));
        assertEquals(base + "/sun.mp4", uri(activity.getPlayer()));
    }

    @Test
    public void preRollIsAttachedUntilItsAdStarted() throws Exception {
        play(row(0));
        // The first video carries the controller's ad tag as its ads configuration.
        assertEquals(activity.playerController.getAdTagUri(), activity.getPlayer().getCurrentMediaItem().localConfiguration.adsConfiguration.adTagUri);
        // Feeds a STARTED event straight to the controller's listener, as IMA would when the ad
        // begins. getAd and getAdData return null, so the listener must handle STARTED without
        // them.
        new player.PlayerAdEventListener(activity.playerController).onAdEvent(new AdEvent() {
            public AdEventType getType() { return AdEventType.STARTED; }
            public Ad getAd() { return null; }
            public Map<String, String> getAdData() { return null; }
        });
        play(row(1));
        // Once an ad has started, the next video gets no ads configuration at all.
        assertNull(activity.getPlayer().getCurrentMediaItem().localConfiguration.adsConfiguration);
    }

    @Test
    public void controlsPlayPauseShowHideAndMute() throws Exception {
        NewsHolder storm = row(0);
        PlayerFragment fragment = play(storm);
        Player player = activity.getPlayer();
        // Pause swaps the buttons: play is shown and pause is gone.
        fragment.pauseButton.performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, fragment.playButton.getVisibility());
        assertEquals(View.GONE, fragment.pauseButton.getVisibility());
        // A pause of the activity keeps the play state that the user chose.
        controller.pause().resume();
        assertFalse(player.getPlayWhenReady());
        fragment.playButton.performClick();
        assertEquals(View.GONE, fragment.playButton.getVisibility());
        // After the user taps play, a pause of the activity stops playback and a resume restarts
        // it; only a pause the user chose survives a resume.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());

        // A tap on the darkening overlay hides the controller, and a tap on the player view shows
        // it again along with the expand button. Each idle lets what the click scheduled run
        // before the check.
        fragment.darkenView.performClick();
        idle(50);
        assertFalse(fragment.playerView.isControllerFullyVisible());
        fragment.playerView.performClick();
        idle(50);
        assertTrue(fragment.playerView.isControllerFullyVisible());
        assertEquals(View.VISIBLE, fragment.expandButton.getVisibility());

        // Even when the player was paused directly, the ads play button resumes it.
        player.pause();
        fragment.adsPlayButton.performClick();
        assertTrue(player.getPlayWhenReady());

        // The row's mute button toggles the volume between 0 and 1; the zero delta asks for exact
        // values.
        storm.muteButton.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        storm.muteButton.performClick();
        assertEquals(1f, player.getVolume(), 0f);
    }

    @Test
    public void expandShowsThePlayerFullScreenAndBack() throws Exception {
        NewsHolder storm = row(0);
        PlayerFragment fragment = play(storm);
        FullScreenPlayer fullScreen = activity.fullScreenPlayer;
        // Muting first lets the check below show that full screen takes over the current mute
        // state.
        activity.ToggleMute();

        // A second of looper time lets the expand finish. Full screen then hides the action bar
        // and moves the container into the full-screen media container.
        fragment.expandButton.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, fullScreen.fullScreenView.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertSame(fullScreen.getMediaContainer(), activity.playerFragmentContainer.getParent());
        assertTrue(fullScreen.muteCheckBox.isChecked());
        // Unchecking the full-screen box unmutes the shared player.
        fullScreen.muteCheckBox.performClick();
        assertEquals(1f, activity.getPlayer().getVolume(), 0f);

        // The same button collapses back, hiding the full-screen view, showing the action bar and
        // returning the container to Storm's row.
        fragment.expandButton.performClick();
        idle(1000);
        assertEquals(View.GONE, fullScreen.fullScreenView.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertSame(storm.getMediaContainer(), activity.playerFragmentContainer.getParent());
    }

    @Test
    public void slidesDropCallsAndTurningTheDeviceShowsThePlayer() throws Exception {
        play(row(0));
        FullScreenPlayer fullScreen = activity.fullScreenPlayer;
        MobileMetActivity.OrientationListener orientation = activity.orientationListener;
        // Before each change that should count, the test sleeps in real time; a change that comes
        // right after a slide ends is ignored as too soon.
        Thread.sleep(100);
        // 95 is within 18 degrees of 90, so full screen opens in landscape and the rotate layout
        // turns to 90.
        orientation.onOrientationChanged(95);
        assertTrue(fullScreen.IsLandscape());
        assertEquals(90, fullScreen.rotateLayout.getAngle());
        // A dismiss while the slide transition runs is dropped. Ending the transition by hand lets
        // the next dismiss go through.
        fullScreen.dismiss(false);
        assertFalse("dropped during the slide", fullScreen.IsDismissed());
        fullScreen.transitionListener.onTransitionEnd(fullScreen.slide);
        fullScreen.dismiss(false);
        assertTrue(fullScreen.IsDismissed());

        Thread.sleep(100);
        // 100 snaps to 90 again, the angle already handled, so full screen stays dismissed.
        orientation.onOrientationChanged(100);
        assertTrue("a repeated angle", fullScreen.IsDismissed());
        // 265 snaps to 270, so full screen reopens turned the other way.
        orientation.onOrientationChanged(265);
        assertEquals(270, fullScreen.rotateLayout.getAngle());
        fullScreen.transitionListener.onTransitionEnd(fullScreen.slide);
        // This 0 comes with no pause after the slide ended and is ignored.
        orientation.onOrientationChanged(0);
        assertFalse("too soon", fullScreen.IsDismissed());
        Thread.sleep(100);
        // -1 (no reading) changes nothing. The 0 that follows the sleep snaps to 360 and dismisses
        // full screen.
        orientation.onOrientationChanged(-1);
        assertFalse(fullScreen.IsDismissed());
        orientation.onOrientationChanged(0);
        assertTrue(fullScreen.IsDismissed());
    }

    @Test
    public void livestreamKeepsItsAdsLoaderStateAndGoesFullScreen() {
        LivestreamPlayerView live = activity.livestreamPlayerView;
        // The livestream's own full-screen button locks the activity to sensor landscape, and a
        // second tap clears the lock.
        View fullscreenButton = live.playerView.findViewById(R.id.exo_fullscreen_btn);
        fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        fullscreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // Stopping the activity releases the livestream player. The saved bundle carries the ads
        // loader state, which a new view reads back through restore().
        controller.pause().stop();
        assertNull(live.player);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        LivestreamPlayerView restored = new LivestreamPlayerView(activity);
        restored.restore(saved);
        assertNotNull(restored.adsLoaderState);
        controller.start().resume();
        // Starting again builds a new player on the same DAI stream.
        assertEquals(base + "/dai/radar-key", uri(live.player));

        // After fullStop, onStart and onResume alone do not rebuild the player; only init does.
        live.fullStop();
        live.onStart();
        live.onResume();
        assertNull(live.player);
        // A host that calls onStart() after init() keeps the one player.
        live.init(BaronWeatherApplication.getInstance().config.livestream, "", true);
        Player started = live.player;
        live.onStart();
        assertSame(started, live.player);
    }
}
