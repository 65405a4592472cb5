/*
 * Runs the home screen, where one PlayerController plays news videos inside feed rows or inside a
 * full-screen player. The player fragment's container is moved between those parents by
 * movePlayer, while playingHolder remembers which row owns the video. Full screen is entered from
 * the expand button's fragment result or by turning the device while a video plays, and the
 * SlideTransitionListener's callback, onSlideEnd, returns the player to its row. The livestream
 * view is driven separately through the activity's lifecycle callbacks.
 */
package com.bradanor.mobilemet.modules.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.bradanor.mobilemet.Controllers.PlayerController;
import com.bradanor.mobilemet.Controllers.PlayerControllerInstance;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.PlayerFragment;
import com.bradanor.mobilemet.listeners.PlayerOrientationEventListener;
import com.bradanor.mobilemet.modules.application.BaronWeatherApplication;
import com.bradanor.mobilemet.modules.home.views.LivestreamPlayerView;
import com.bradanor.mobilemet.views.rss.FullScreenPlayer;
import com.bradanor.mobilemet.views.rss.FullScreenPlayerListener;
import com.bradanor.mobilemet.views.rss.NewsAdapter;
import com.bradanor.mobilemet.views.rss.NewsAdapterListener;
import com.bradanor.mobilemet.views.rss.NewsHolder;
import com.bradanor.mobilemet.views.rss.TabletCategoriesView;

/**
 * The home screen: the livestream, and the news feed whose videos play in their rows, or full
 * screen, through one PlayerController.
 */
public class MobileMetActivity extends AppCompatActivity
        implements PlayerControllerInstance, NewsAdapterListener, FullScreenPlayerListener {

    public PlayerController playerController;
    public FrameLayout playerFragmentContainer;
    /**
     * The row whose video is playing, or null before any row is tapped.
     */
    public NewsHolder playingHolder = null;
    public FullScreenPlayer fullScreenPlayer;
    public OrientationListener orientationListener;
    public LivestreamPlayerView livestreamPlayerView;

    /**
     * Turning the device to either side shows the player full screen at that angle, and turning it
     * back upright dismisses it.
     */
    public class OrientationListener extends PlayerOrientationEventListener {

        public OrientationListener() {
            super(MobileMetActivity.this);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // lastAngle, lastOrientationTime and ORIENTATION_DELAY_MS come from
            // PlayerOrientationEventListener and persist between readings.
            int angle = getAngle(orientation);
            long now = System.currentTimeMillis();
            // Unknown angles, repeats and readings that come too soon are passed over.
            if (angle == -1 || angle == lastAngle || now - lastOrientationTime < ORIENTATION_DELAY_MS) {
                return;
            }
            lastAngle = angle;
            lastOrientationTime = now;

            if (angle == 90 || angle == 270) {
                fullScreenPlayer.show(true, angle, true);
                // Showing full screen alone is not enough; the player container must also be moved
                // into it.
                movePlayer(fullScreenPlayer.getMediaContainer());
            } else if (fullScreenPlayer.IsLandscape()) {
                // At other angles only a full-screen player for which IsLandscape holds is
                // dismissed, so one opened with the expand button is left alone.
                fullScreenPlayer.dismiss(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_met_activity);

        playerController = new PlayerController(this, true);
        playerFragmentContainer = findViewById(R.id.player_fragment);
        fullScreenPlayer = new FullScreenPlayer(this, findViewById(R.id.home_container), findViewById(R.id.root), this, this);

        orientationListener = new OrientationListener();
        // Orientation is only watched while something plays, so turning the device with nothing
        // playing never opens full screen.
        playerController.setPlayerListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    orientationListener.enable();
                } else {
                    orientationListener.disable();
                }
            }
        });

        // Tied to this activity's lifecycle, so results are only delivered while it is started.
        getSupportFragmentManager().setFragmentResultListener(
                PlayerFragment.FragmentResult.REQUEST_FROM_PLAYER_FRAGMENT, this, (key, result) -> {
                    if (result.getBoolean(PlayerFragment.FragmentResult.EXPAND_BTN_CLICK)) {
                        fullScreenPlayer.show(false, true);
                        movePlayer(fullScreenPlayer.getMediaContainer());
                    } else {
                        fullScreenPlayer.dismiss(true);
                    }
                });

        BaronWeatherApplication.Config config = BaronWeatherApplication.getInstance().config;
        TabletCategoriesView newsView = findViewById(R.id.newsView);
        // The adapter is set before load, because load's result is cast to a NewsAdapter when it
        // arrives.
        newsView.setAdapter(new NewsAdapter(this));
        newsView.load(config.newsFeedUrl);

        livestreamPlayerView = findViewById(R.id.livestreamView);
        // Saved state is restored before init so init can work from it.
        livestreamPlayerView.restore(savedInstanceState);
        // No advertising id is to be had, so ad tracking is limited.
        livestreamPlayerView.init(config.livestream, "", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        livestreamPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        livestreamPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        livestreamPlayerView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        livestreamPlayerView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        livestreamPlayerView.save(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The orientation listener is stopped first so no late reading reaches the full-screen
        // player or controller as they are torn down.
        orientationListener.disable();
        fullScreenPlayer.onDestroy();
        playerController.onDestroy();
    }

    @Override
    public PlayerController getCurrentPC() {
        return playerController;
    }

    @Override
    public Player getPlayer() {
        return playerController.getPlayer();
    }

    @Override
    public void ToggleMute() {
        Player player = getPlayer();
        // Only an exact volume of 0 turns sound on; any other volume, for example 0.5, goes to 0.
        player.setVolume(player.getVolume() == 0 ? 1f : 0f);
    }

    public void hideMenu() {
        closeOptionsMenu();
    }

    /**
     * The player fragment's container moves between the rows and the full-screen player.
     */
    public void movePlayer(ViewGroup parent) {
        // The container must already have a parent, since its current parent is removed from
        // before the new one adds it.
        ViewGroup oldParent = (ViewGroup) playerFragmentContainer.getParent();
        // Moving to the parent it already has is skipped, which leaves the view untouched.
        if (oldParent != parent) {
            oldParent.removeView(playerFragmentContainer);
            parent.addView(playerFragmentContainer);
        }
    }

    /**
     * A row with a video shows the player in place of its image and plays it; the row that played
     * before shows its image again.
     */
    @Override
    public void onItemClick(NewsHolder holder, boolean fadein) {
        // Rows without a video do nothing, leaving the current row playing.
        if (TextUtils.isEmpty(holder.getUrl())) { return; }

        // With row A playing and row B tapped, A gets its image back before the container moves to
        // B.
        if (playingHolder != null) { playingHolder.showImage(); }
        playingHolder = holder;

        movePlayer(holder.getMediaContainer());
        holder.showPlayer();

        Bundle args = new Bundle();
        args.putBoolean(PlayerFragment.Arguments.SHOW_EXPAND_BTN, true);
        args.putBoolean(PlayerFragment.Arguments.LAST_PLAY_WHEN_READY, true);
        // A fresh fragment is put in with each tap, with the expand button shown.
        playerController.replacePlayerFragment(getSupportFragmentManager(), args);

        playItem(holder.getUrl(), holder.getUrl_mimetype());
    }

    /**
     * A tag's pre-roll is attached until PlayerAdEventListener records that it played.
     */
    public void playItem(String url, String mimeType) {
        MediaItem.Builder item = new MediaItem.Builder().setUri(url).setMimeType(mimeType);
        // For example, the first video played with ads on gets the pre-roll; once its ad starts,
        // the tag is in getUsedAdsUrls and later videos play without one.
        if (playerController.getWithAds() && !PlayerController.getUsedAdsUrls().contains(playerController.adTagUrl)) {
            item.setAdsConfiguration(playerController.getDefaultAdsConfiguration());
        }
        Player player = getPlayer();
        player.setMediaItem(item.build());
        // prepare must come before play for the new item to load.
        player.prepare();
        player.play();
    }

    /**
     * Once dismissed, the player goes back to the row that plays.
     */
    @Override
    public void onSlideEnd(boolean dismissed) {
        // If no row has played yet there is nowhere to return the player, so it stays put.
        if (dismissed && playingHolder != null) {
            movePlayer(playingHolder.getMediaContainer());
        }
    }
}
