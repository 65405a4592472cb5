/*
 * Handles every clickable view of a PlayerFragment, with the action number choosing what a click
 * does. It reaches into the fragment's views and through controllerInstance to the shared Player,
 * so play and pause act on the host activity's one player.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.View;

/**
 * One listener for the fragment's views, told apart by the number given in onCreateView.
 */
public class PlayerFragmentClickListener implements View.OnClickListener {

    public final PlayerFragment fragment;
    public final int action;

    public PlayerFragmentClickListener(PlayerFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                Bundle result = new Bundle();
                // The checked state is what the listener in MobileMetActivity reads: true shows
                // the full-screen player, false dismisses it.
                result.putBoolean(PlayerFragment.FragmentResult.EXPAND_BTN_CLICK, fragment.expandButton.isChecked());
                fragment.getParentFragmentManager().setFragmentResult(PlayerFragment.FragmentResult.REQUEST_FROM_PLAYER_FRAGMENT, result);
                break;
            case 1:
                fragment.playerView.hideController();
                break;
            case 2:
                fragment.playerView.showController();
                break;
            case 3:
                fragment.controllerInstance.getPlayer().play();
                // Play and pause swap visibility so only one of the two buttons shows at a time.
                fragment.playButton.setVisibility(View.GONE);
                fragment.pauseButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                fragment.controllerInstance.getPlayer().pause();
                fragment.pauseButton.setVisibility(View.GONE);
                fragment.playButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                fragment.controllerInstance.getPlayer().play();
                // Once pressed, the ads play button is hidden and not shown again here.
                fragment.adsPlayButton.setVisibility(View.GONE);
                break;
        }
    }
}
