/*
 * Switches the activity that holds a LivestreamPlayerView between landscape full screen and its
 * normal state, using the activity's requested orientation as the only record of which state it is
 * in.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

/**
 * The livestream's fullscreen button: turns the view's activity to landscape full screen, and back.
 */
public class LivestreamFullscreenClickListener implements View.OnClickListener {
	
	public final LivestreamPlayerView livestreamPlayerView;
	
	
	public LivestreamFullscreenClickListener(LivestreamPlayerView livestreamPlayerView) {
		this.livestreamPlayerView = livestreamPlayerView;
	}
	
	
	@Override
	public void onClick(View v) {
		// The view must sit in an Activity; any other context makes this cast throw.
		Activity activity = (Activity) livestreamPlayerView.getContext();
		
		// Only this exact requested orientation counts as full screen; any other, including one
		// set elsewhere, leads to entering full screen.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
