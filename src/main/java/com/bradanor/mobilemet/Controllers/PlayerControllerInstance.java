/*
 * Lets fragments and adapters reach the host activity's PlayerController and Player and toggle
 * mute; MobileMetActivity implements it.
 */
package com.bradanor.mobilemet.Controllers;

import androidx.media3.common.Player;

/**
 * Implemented by an activity that hosts a PlayerFragment.
 */
public interface PlayerControllerInstance {

    PlayerController getCurrentPC();

    Player getPlayer();

    /**
     * Turns the player's volume between 0 and 1.
     */
    void ToggleMute();
}
