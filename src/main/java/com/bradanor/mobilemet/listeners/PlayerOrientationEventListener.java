/*
 * Turns the raw degree readings of Android's OrientationEventListener into one of four fixed
 * player angles, or -1 between them. Subclasses implement onOrientationChanged and can keep the
 * last angle and time in the fields below.
 */
package com.bradanor.mobilemet.listeners;

import android.content.Context;
import android.view.OrientationEventListener;

abstract public class PlayerOrientationEventListener extends OrientationEventListener {
	
	final protected long ORIENTATION_DELAY_MS = 80;
	
	protected long lastOrientationTime = System.currentTimeMillis();
	protected int lastAngle = 0;
	
	
	public PlayerOrientationEventListener(Context context) {
		super(context);
	}
	
	public PlayerOrientationEventListener(Context context, int rate) {
		super(context, rate);
	}
	
	
	/**
	 * Each band reaches up to 18 degrees either side of an edge, and both bounds are excluded. For
	 * example, 100 lies in 72..108 and gives 90. Both 350 and 5 give 360 rather than 0. A reading
	 * of 30 falls in a gap and gives -1.
	 */
	public int getAngle(int orientation) {
		if (fromLeftToTop(orientation)) { return 90; }
		else if (fromRightToTop(orientation)) { return 270; }
		else if (fromPortraitToFlippedTop(orientation)) { return 360; }
		else if (fromFlippedTopToPortrait(orientation)) { return 180; }
		else { return -1; }
	}
	
	
	static private boolean fromLeftToTop(int orientation) {
		return (orientation > 71 && orientation < 109);
	}
	
	
	static private boolean fromRightToTop(int orientation) {
		return (orientation > 251 && orientation < 289);
	}
	
	
	// Negative values (unknown orientation) are not treated as portrait.
	static private boolean fromPortraitToFlippedTop(int orientation) {
		return (orientation > 341 || (orientation > ORIENTATION_UNKNOWN && orientation < 19));
	}
	
	
	static private boolean fromFlippedTopToPortrait(int orientation) {
		return (orientation > 161 && orientation < 199);
	}
}
