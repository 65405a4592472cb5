/*
 * Keeps the player fragment's expand button in step with the player view's controls: when the
 * controls appear or hide, the button takes the same visibility, but only while the fragment's
 * showExpandButton is set.
 */
package com.bradanor.mobilemet.fragments;

import android.view.View;

import androidx.media3.ui.PlayerView;

/**
 * The expand button shows and hides with the controls while the fragment shows it at all.
 */
public class ControllerVisibilityListener implements PlayerView.ControllerVisibilityListener {

    public final PlayerFragment fragment;

    public ControllerVisibilityListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        if (fragment.showExpandButton) {
            fragment.expandButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // Raised above its siblings so the shown controls do not cover it.
                fragment.expandButton.bringToFront();
            }
        }
    }
}
