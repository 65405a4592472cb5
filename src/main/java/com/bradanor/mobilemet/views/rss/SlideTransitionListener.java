/*
 * Listens to the full-screen player's slide transitions and clears its transitioning flag whenever
 * one ends or is cancelled. It then reports IsDismissed through the optional
 * FullScreenPlayerListener, which MobileMetActivity uses to move the player back.
 */
package com.bradanor.mobilemet.views.rss;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

/**
 * Ends each slide of the full-screen player, so it takes calls again, and tells the host.
 */
public class SlideTransitionListener implements Transition.TransitionListener {
	
	public final FullScreenPlayer fullScreenPlayer;
	public final FullScreenPlayerListener callback;
	
	
	public SlideTransitionListener(FullScreenPlayer fullScreenPlayer, FullScreenPlayerListener callback) {
		this.fullScreenPlayer = fullScreenPlayer;
		this.callback = callback;
	}
	
	
	@Override
	public void onTransitionEnd(@NonNull Transition transition) {
		// Cleared before the callback runs, so anything the host does there finds the player no
		// longer sliding.
		fullScreenPlayer.transitioning = false;
		
		if (callback != null) { callback.onSlideEnd(fullScreenPlayer.IsDismissed()); }
	}
	
	
	@Override
	public void onTransitionCancel(@NonNull Transition transition) {
		// A cancelled slide is ended the same way; otherwise transitioning would stay set.
		onTransitionEnd(transition);
	}
	
	
	@Override
	public void onTransitionStart(@NonNull Transition transition) { }
	
	
	@Override
	public void onTransitionPause(@NonNull Transition transition) { }
	
	
	@Override
	public void onTransitionResume(@NonNull Transition transition) { }
}
