/*
 * Drives a full-screen player overlay: a prebuilt view holding a RotateLayout, a mute checkbox and
 * a media container, shown over a container or hidden again. show() and dismiss() flip the
 * dismissed flag, toggle visibility and the action bar, and can animate through one shared Slide
 * transition. An animated change sets transitioning, after which later show and dismiss calls
 * return without effect. This class never clears that flag itself.
 */
package com.bradanor.mobilemet.views.rss;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.common.Player;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.bradanor.mobilemet.Controllers.PlayerControllerInstance;
import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.github.rongi.rotate_layout.layout.RotateLayout;

public class FullScreenPlayer {
	
	public final PlayerControllerInstance playerController;
	public final ViewGroup container;
	public final View fullScreenView;
	public final AppCompatActivity activity;
	public final ActionBar actionBar;
	
	public final RotateLayout rotateLayout;
	public final CheckBox muteCheckBox;
	public final FrameLayout mediaContainer;
	
	public final int defaultAngle;
	
	public final Slide slide;
	public final SlideTransitionListener transitionListener;
	
	public boolean dismissed = false;
	public boolean landscape = false;
	public boolean transitioning = false;
	
	
	public FullScreenPlayer(@NonNull PlayerControllerInstance playerController,
	                        ViewGroup container,
	                        View fullScreenView,
	                        AppCompatActivity activity,
	                        FullScreenPlayerListener callback) {
		
		this.playerController = playerController;
		this.container = container;
		this.fullScreenView = fullScreenView;
		this.activity = activity;
		actionBar = activity.getSupportActionBar();
		
		rotateLayout = fullScreenView.findViewById(R.id.playerRotateLayout);
		ConstraintLayout clRoot = rotateLayout.findViewById(R.id.mainViewFullScreen);
		muteCheckBox = clRoot.findViewById(R.id.muteButton);
		mediaContainer = clRoot.findViewById(R.id.media_container);
		
		// Mute is handed to the controller. The box's checked state is synced from the player
		// volume in show().
		muteCheckBox.setOnClickListener(v -> playerController.ToggleMute());
		
		// Captured before any rotation, so dismiss() can put the layout back.
		defaultAngle = rotateLayout.getAngle();
		
		slide = new Slide();
		slide.setDuration(290L);
		slide.addTarget(R.id.root);
		
		transitionListener = new SlideTransitionListener(this, callback);
		
		slide.addListener(transitionListener);
		
		// dismissed starts false, so this runs the full branch: the overlay is hidden and the
		// action bar shown at construction.
		dismiss(false);
	}
	
	
	public void onDestroy() {
		slide.removeListener(transitionListener);
	}
	
	
	public void setAngle(int angle) {
		rotateLayout.setAngle(angle);
	}
	
	
	public void dismiss(boolean animate) {
		// Calls made during an animated transition are dropped, not queued.
		if (transitioning) { return; }
		
		if (!dismissed) {
			dismissed = true;
			
			rotateLayout.setAngle(defaultAngle);
			
			if (actionBar != null) { actionBar.show(); }
			
			if (animate) {
				transitioning = true;
				// Must come before the visibility change, because that change is what the Slide
				// animates.
				TransitionManager.beginDelayedTransition(container, slide);
				fullScreenView.setVisibility(View.GONE);
			} else {
				fullScreenView.setVisibility(View.GONE);
			}
		}
	}
	
	
	public void show(boolean landscape, boolean animate) {
		
		if (transitioning) { return; }
		
		if (dismissed) {
			dismissed = false;
			
			if (animate) {
				transitioning = true;
				TransitionManager.beginDelayedTransition(container, slide);
				fullScreenView.setVisibility(View.VISIBLE);
				// Raised above its siblings in the container so it draws on top.
				fullScreenView.bringToFront();
			} else {
				fullScreenView.setVisibility(View.VISIBLE);
			}
			
			if (actionBar != null) { actionBar.hide(); }
			
			this.landscape = landscape;
			
			Player player = playerController.getPlayer();
			
			if (player != null) {
				// Only a volume of exactly 0 counts as muted.
				boolean muted = player.getVolume() == 0;
				muteCheckBox.setChecked(muted);
			}
			
			if (activity instanceof MobileMetActivity) { ((MobileMetActivity) activity).hideMenu(); }
		}
	}
	
	
	/**
	 * If the overlay is already shown, show() changes nothing, but the angle is still set. So this
	 * call also rotates a visible player, for example to 90 after a turn.
	 */
	public void show(boolean landscape, int angle, boolean animate) {
		if (transitioning) { return; }
		
		show(landscape, animate);
		setAngle(angle);
	}
	
	
	public boolean IsDismissed() {
		return dismissed;
	}
	
	
	public boolean IsLandscape() {
		return landscape;
	}
	
	
	public FrameLayout getMediaContainer() {
		return mediaContainer;
	}
}
