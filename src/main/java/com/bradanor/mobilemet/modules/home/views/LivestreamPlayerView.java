/*
 * Hosts an ExoPlayer for one livestream, an HLS stream with IMA server-side ad insertion, inside
 * an inflated layout with a title. init() stores the item and the ad-identity values, and starts
 * playback if no player exists. On API 23 and below, onResume and onPause build and release the
 * player; above that, onStart and onStop do. Each release keeps the ads loader state for the next
 * loader, and save() and restore() carry that state through a Bundle.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource;
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionUriBuilder;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.models.Livestream;

import java.util.HashMap;

public class LivestreamPlayerView extends FrameLayout {
	
	public final PlayerView playerView;
	public final TextView titleView;
	public ExoPlayer player;
	
	/**
	 * Position in milliseconds, recorded by onPause. A value of 0 means nothing is stored and
	 * onResume skips the seek. On API 23 and below, onPause releases the player first, so the
	 * value is not updated there.
	 */
	public long savedPosition = 0;
	
	public Livestream.LivestreamItem livestreamItem;
	
	/**
	 * Sent as the ppid, rid and device_id ad parameters.
	 */
	public String deviceId = "";
	public boolean limitAdTracking = false;
	
	public ImaServerSideAdInsertionMediaSource.AdsLoader adsLoader;
	/**
	 * Returned by adsLoader.release() and passed to the next loader builder, so ad state carries
	 * over a rebuild.
	 */
	public ImaServerSideAdInsertionMediaSource.AdsLoader.State adsLoaderState;
	
	
	public LivestreamPlayerView(@NonNull Context context) {
		this(context, null);
	}
	
	
	public LivestreamPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	public LivestreamPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// The layout is attached to this view, so the playerView and streamTitle ids must exist in
		// it.
		View rootView = inflate(getContext(), R.layout.view_livestream_player, this);
		playerView = rootView.findViewById(R.id.playerView);
		titleView = rootView.findViewById(R.id.streamTitle);
	}
	
	
	/**
	 * Does nothing until init() supplies an item. It overwrites player and adsLoader without
	 * releasing existing ones; init(), onStart() and onResume() only call it when player is null.
	 */
	public final void startPlayback() {
		
		if (livestreamItem == null) { return; }
		
		MediaItem mediaItem = null;
		
		try {
			final HashMap<String, String> adParams = new HashMap<>();
			
			adParams.put("ppid", deviceId);
			adParams.put("rid", deviceId);
			
			// is_lat is "1" when ad tracking is limited and "0" otherwise.
			adParams.put("is_lat", limitAdTracking ? "1" : "0");
			adParams.put("idtype", "adid");
			
			adParams.put("an", getContext().getString(R.string.app_name));
			
			// Sent as one cust_params value in URL query form, with the app name, device id and
			// asset key joined in as they are.
			final String params =
					"app_platform=FireTV" +
							"&app_bundle=com.example.android.weather" +
							"&app_bundle_id=com.example.android.weather" +
							"&app_name=" + getContext().getString(R.string.app_name) +
							"&app_store_url=https://store.example/dp/B000000000" +
							"&device_id=" + deviceId +
							"&us_privacy=1YNY" +
							"&dai_asset_key=" + livestreamItem.getDaiAssetKey() +
							"&ifa_type=adid";
			
			adParams.put("cust_params", params);
			
			mediaItem = MediaItem.fromUri(new ImaServerSideAdInsertionUriBuilder()
					.setAssetKey(livestreamItem.getDaiAssetKey())
					.setAdTagParameters(adParams)
					.setFormat(C.CONTENT_TYPE_HLS)
					.build());
			
		} catch (IllegalStateException e) {
			// nothing, we need to catch this to check the media item being not null later
		}
		
		// A null item here means the URI build threw. No loader or player is created and player
		// stays null, so the next onResume or onStart tries again.
		if (mediaItem == null) { return; }
		
		ImaServerSideAdInsertionMediaSource.AdsLoader.Builder builder = new ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(getContext(), playerView);
		
		if (adsLoaderState != null) {
			builder.setAdsLoaderState(adsLoaderState);
		}
		
		adsLoader = builder.build();
		
		DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
		dataSourceFactory.setUserAgent(Util.getUserAgent(getContext(), getContext().getString(R.string.app_name)));
		
		DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
		
		// The ad-insertion factory wraps this same factory. The IMA URI is resolved through the
		// ads loader, while the content still loads over the HTTP source above.
		mediaSourceFactory.setServerSideAdInsertionMediaSourceFactory(
				new ImaServerSideAdInsertionMediaSource.Factory(adsLoader, mediaSourceFactory));
		
		player = new ExoPlayer.Builder(getContext())
				.setMediaSourceFactory(mediaSourceFactory)
				.build();
		
		// Bind the player to the view.
		playerView.setPlayer(player);
		
		adsLoader.setPlayer(player);
		
		// Both ids must exist in the controller layout. If one is missing, findViewById returns
		// null and this call throws.
		playerView.findViewById(R.id.exo_controller).findViewById(R.id.exo_fullscreen_btn)
				.setOnClickListener(new LivestreamFullscreenClickListener(this));
		
		player.setMediaItem(mediaItem);
		player.prepare();
		// The player is prepared but not started, so buffering begins while the user still has to
		// press play.
		player.setPlayWhenReady(false);
	}
	
	
	/**
	 * Detaches the view before releasing, then nulls player so the lifecycle methods rebuild it.
	 * The loader's state is kept for that rebuild.
	 */
	public final void releasePlayer() {
		playerView.setPlayer(null);
		
		if (player != null) { player.release(); }
		
		player = null;
		
		if (adsLoader != null) { adsLoaderState = adsLoader.release(); }
	}
	
	
	public void fullStop() {
		// Without an item, any later startPlayback returns at once until init() is called again.
		livestreamItem = null;
		
		if (playerView != null) { playerView.onPause(); }
		
		releasePlayer();
	}
	
	
	public void init(Livestream.LivestreamItem livestreamItem, String deviceId, boolean limitAdTracking) {
		
		this.livestreamItem = livestreamItem;
		this.deviceId = deviceId;
		this.limitAdTracking = limitAdTracking;
		
		titleView.setText(livestreamItem.getTitle());
		
		// If a player already exists, a new item only updates the fields and the title; its stream
		// is not loaded.
		if (player == null) {
			startPlayback();
			
			if (playerView != null) { playerView.onResume(); }
		}
	}
	
	
	public void onPause() {
		if (Util.SDK_INT <= 23) {
			if (playerView != null) { playerView.onPause(); }
			
			releasePlayer();
		}
		
		if (player != null) {
			savedPosition = player.getCurrentPosition();
		}
	}
	
	
	public void onResume() {
		if (player == null) {
			startPlayback();
			
			if (playerView != null) { playerView.onResume(); }
		}
		
		if (savedPosition != 0) {
			if (player != null) { player.seekTo(savedPosition); }
		}
	}
	
	
	public void onStart() {
		if ((Util.SDK_INT > 23) && (player == null)) {
			startPlayback();
			
			if (playerView != null) { playerView.onResume(); }
		}
	}
	
	
	public void onStop() {
		if (Util.SDK_INT > 23) {
			if (playerView != null) { playerView.onPause(); }
			
			releasePlayer();
		}
	}
	
	
	/**
	 * Has effect only if called before startPlayback builds the loader, because the state is read
	 * there.
	 */
	public void restore(@Nullable Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			
			Bundle adsLoaderStateBundle = savedInstanceState.getBundle("ads_loader_state");
			
			if (adsLoaderStateBundle != null) {
				adsLoaderState = ImaServerSideAdInsertionMediaSource.AdsLoader.State.CREATOR.fromBundle(adsLoaderStateBundle);
			}
		}
	}
	
	
	public void save(Bundle outState) {
		if (adsLoaderState != null) {
			outState.putBundle("ads_loader_state", adsLoaderState.toBundle());
		}
	}
}
