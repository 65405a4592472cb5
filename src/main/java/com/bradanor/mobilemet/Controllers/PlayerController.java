/*
 * Builds one ExoPlayer whose HTTP requests carry the app's user agent and, when withAds is true,
 * routes playback through an IMA ads loader that draws its ad UI into a private FrameLayout. The
 * player and that container are handed from one PlayerView to the next through setPlayerView,
 * which moves the video surface and re-parents the container. removePlayerView and
 * removePlayerListener act only when given the currently held view or listener, so a late caller
 * cannot undo a newer binding. onDestroy detaches the container and releases the player and the
 * ads loader; the controller is not usable afterwards.
 */
package com.bradanor.mobilemet.Controllers;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import player.PlayerAdEventListener;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.fragments.PlayerFragment;
import com.bradanor.mobilemet.modules.application.BaronWeatherApplication;

import java.util.HashSet;
import java.util.Set;

public class PlayerController {

    /**
     * Static, so every controller in the process shares this one set.
     */
    public static final HashSet<String> usedAdsUrls = new HashSet<>();

    @NonNull
    public final ExoPlayer player;
    public final ImaAdsLoader adsLoader;
    /**
     * Ad overlay container given to the ads loader; it is moved into whichever PlayerView is
     * current, so it has at most one parent at a time.
     */
    public final FrameLayout container;
    /**
     * The only listener this controller tracks; setPlayerListener swaps it.
     */
    public Player.Listener playerListener = null;
    /**
     * The view the player currently renders into, or null when none is attached.
     */
    public PlayerView playerView = null;

	/**
	 * Empty only until the constructor fills it from config or from the string resource.
	 */
	public String adTagUrl = "";

    public final boolean withAds;

    public PlayerController(@NonNull Activity activity, boolean withAds) {
        this.withAds = withAds;

        container = new FrameLayout(activity);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        BaronWeatherApplication application = BaronWeatherApplication.getInstance();
        adTagUrl = application.config.preRollAdsUrl;
        // TextUtils.isEmpty is true for both null and "", so either value in the config falls back
        // to the bundled resource URL.
        if (TextUtils.isEmpty(adTagUrl)) {
            adTagUrl = activity.getString(R.string.preRollAdsUrl);
        }
        // Built even when withAds is false, so onDestroy can release it without checking the flag.
        adsLoader = new ImaAdsLoader.Builder(activity)
                .setAdEventListener(new PlayerAdEventListener(this))
                .build();

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        String userAgent = Util.getUserAgent(activity, activity.getString(R.string.app_name));
        dataSourceFactory.setUserAgent(userAgent);

        // Wrapping the HTTP factory in DefaultDataSource keeps local and content URIs working,
        // while network URIs go through the user-agent HTTP factory.
        DefaultDataSource.Factory mediaDataSourceFactory = new DefaultDataSource.Factory(
                activity.getApplicationContext(),
                dataSourceFactory
        );

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(activity)
                .setDataSourceFactory(mediaDataSourceFactory);
        if (withAds) {
            // The same ads loader serves every ads configuration, and the container is the view
            // the loader draws ad controls into.
            mediaSourceFactory.setLocalAdInsertionComponents(
                    (adsConfiguration) -> adsLoader,
                    () -> container
            );
        }

        player = new ExoPlayer.Builder(activity)
                .setSeekBackIncrementMs(10000)
                .setSeekForwardIncrementMs(10000)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        if (withAds) {
            // The loader must know the player before an item that carries an ads configuration is
            // prepared; without ads it is never attached.
            adsLoader.setPlayer(player);
        }
    }

    /**
     * Removes the container from whatever view holds it, so it can be added elsewhere; it does
     * nothing when the container has no parent.
     */
    public final void detachContainer() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(container);
            if (index >= 0) {
                parent.removeViewAt(index);
            }
        }
    }

    public Uri getAdTagUri() {
        return Uri.parse(adTagUrl);
    }

    public static Set<String> getUsedAdsUrls() {
        return usedAdsUrls;
    }

    @NonNull
    public Player getPlayer() {
        return player;
    }

    public MediaItem.AdsConfiguration getDefaultAdsConfiguration() {
        Uri uri = Uri.parse(adTagUrl);
        // The tag URI doubles as the ads id, so items built from the same tag URL get the same ads
        // id.
        return new MediaItem.AdsConfiguration.Builder(uri).setAdsId(uri).build();
    }

    public boolean getWithAds() { return withAds; }

    /**
     * Order matters: the view is detached and playback stopped before the player and then the
     * loader are released.
     */
    public void onDestroy() {
        detachContainer();
        player.stop();
        player.release();
        adsLoader.release();
    }

    public void removePlayerListener(@NonNull Player.Listener listener) {
        // Identity check: a listener that was already replaced is ignored, so it cannot remove its
        // successor.
        if (playerListener == listener) {
            player.removeListener(listener);
            playerListener = null;
        }
    }

    public void removePlayerView(@NonNull PlayerView view) {
        // A fragment whose view was already replaced by a newer fragment's view passes a stale
        // view here and changes nothing.
        if (playerView == view) {
            playerView.setPlayer(null);
            playerView = null;
            detachContainer();
        }
    }

    /**
     * Swaps a new PlayerFragment with the given arguments into the R.id.player_fragment container.
     */
    public void replacePlayerFragment(FragmentManager fm, Bundle args) {
        fm.beginTransaction()
                .replace(R.id.player_fragment, PlayerFragment.class, args)
                .setReorderingAllowed(true)
                .commit();
    }

    /**
     * Passing null only removes the old listener; a non-null listener replaces it, so at most one
     * is registered.
     */
    public void setPlayerListener(Player.Listener listener) {
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        playerListener = listener;
        if (playerListener != null) {
            player.addListener(playerListener);
        }
    }

    public void setPlayerView(@Nullable PlayerView view) {
        // Moves the player's output from the old view to the new one; either may be null. For
        // example, a fragment moving from view A to view B leaves A with no player and B
        // rendering.
        PlayerView.switchTargetView(player, playerView, view);
        playerView = view;
        detachContainer();
        if (playerView != null) {
            // The container is added after detaching it from the old view, since a view cannot
            // have two parents.
            playerView.addView(container);
        }
    }

}
