/*
 * Lets MobileMetActivity return the player to its row after a dismissing slide.
 */
package com.bradanor.mobilemet.views.rss;

public interface FullScreenPlayerListener {
	/**
	 * Called when a slide of the full-screen player ends, with whether it is now dismissed.
	 */
	public void onSlideEnd(boolean dismissed);
}
