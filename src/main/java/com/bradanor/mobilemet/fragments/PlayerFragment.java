/*
 * Hosts a PlayerView that shows the player of the activity's current PlayerController; the
 * activity must implement PlayerControllerInstance, or onCreateView throws. onCreateView inflates
 * the layout, wires the click listeners, applies the arguments bundle (player type, expand button,
 * play-when-ready), and binds the view through setPlayerView; onDestroyView unbinds it through
 * removePlayerView. The static lastPlayWhenReady and requestedSTOP fields are shared by every
 * instance: onPause saves the play state and pauses unless requestedSTOP was set, which it then
 * clears, and onResume restores the saved state. PlayerView pause and resume run in
 * onPause/onResume up to API 23 and in onStart/onStop above it.
 */
package com.bradanor.mobilemet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.ui.PlayerView;

import com.bradanor.mobilemet.Controllers.PlayerController;
import com.bradanor.mobilemet.Controllers.PlayerControllerInstance;
import com.bradanor.mobilemet.R;

public class PlayerFragment extends Fragment {

    /**
     * Bundle keys read in onCreateView.
     */
    public static class Arguments {
        public static final String LAST_PLAY_WHEN_READY = "lastPlayWhenReady";
        public static final String TYPE = "type";
        public static final String EXPAND_BTN_CHECKED = "expandBtnChecked";
        public static final String SHOW_EXPAND_BTN = "showExpandBtn";
    }

    /**
     * Values for the TYPE argument; any other string matches none of the branches in onCreateView
     * and leaves the layout's defaults.
     */
    public static class Type {
        public static final String WITH_MUTE = "WITH_MUTE";
        public static final String WITHOUT_MUTE = "WITHOUT_MUTE";
        public static final String WITHOUT_CONTROLLER = "WITHOUT_CONTROLLER";
    }

    /**
     * Shared across instances and defaulting to true, so the first fragment starts playing and
     * later fragments inherit the last saved state.
     */
    public static boolean lastPlayWhenReady = true;
    /**
     * One-shot flag: when set, the next onPause leaves playback running and clears the flag.
     */
    public static boolean requestedSTOP = false;

    public static class FragmentResult {
        public static final String REQUEST_FROM_PLAYER_FRAGMENT = "requestFromPlayerFragment";
        public static final String EXPAND_BTN_CLICK = "expandBtnClick";
    }

    public PlayerControllerInstance controllerInstance;
    public View rootView = null;
    public PlayerView playerView = null;
    public View darkenView = null;
    public View muteSpace = null;
    public ImageView playButton = null;
    public ImageView pauseButton =null;
    public View adsPlayButton = null;
    public CheckBox expandButton = null;
    /**
     * Used when no arguments or no TYPE key is given.
     */
    public String playerType = Type.WITH_MUTE;
    public boolean showExpandButton = false;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.tablet_categories_exo_player, container, false);
        playerView = rootView.findViewById(R.id.mPlayerView);
        playButton = playerView.findViewById(R.id.exo_play);
        pauseButton = playerView.findViewById(R.id.exo_pause);
        darkenView = playerView.findViewById(R.id.darkenView);
        muteSpace = playerView.findViewById(R.id.mute_space);
        adsPlayButton = rootView.findViewById(R.id.adsPlayBtn);
        expandButton = rootView.findViewById(R.id.expandButton);
        expandButton.setOnClickListener(new PlayerFragmentClickListener(this, 0));
        // Uses the field's value from before the arguments are read below; the button appears only
        // if the controller is fully visible at this moment.
        if (showExpandButton) {
            showExpandButton = true;
            if (playerView.isControllerFullyVisible()) {
                expandButton.setVisibility(View.VISIBLE);
                expandButton.bringToFront();
            } else {
                expandButton.setVisibility(View.GONE);
            }
        } else {
            showExpandButton = false;
            expandButton.setVisibility(View.GONE);
        }
        // Each view gets the same listener class with its own index, 0 to 5, so one class handles
        // all six actions.
        darkenView.setOnClickListener(new PlayerFragmentClickListener(this, 1));
        playerView.setOnClickListener(new PlayerFragmentClickListener(this, 2));
        playButton.setOnClickListener(new PlayerFragmentClickListener(this, 3));
        pauseButton.setOnClickListener(new PlayerFragmentClickListener(this, 4));
        // The controller hides 1500 ms after showing; touches do not hide it, and the last frame
        // stays on screen when the player resets.
        playerView.setControllerShowTimeoutMs(1500);
        playerView.setControllerHideOnTouch(false);
        playerView.setKeepContentOnPlayerReset(true);

        // The ads play button starts hidden in every player type.
        adsPlayButton.setVisibility(View.GONE);

        playerView.setControllerVisibilityListener(new ControllerVisibilityListener(this));
        adsPlayButton.setOnClickListener(new PlayerFragmentClickListener(this, 5));

        Bundle args = getArguments();
        if (args != null) {

            showExpandButton = args.getBoolean(Arguments.SHOW_EXPAND_BTN, false);
            // The default is the current static value, so a bundle without this key keeps whatever
            // state was saved last.
            lastPlayWhenReady = args.getBoolean(Arguments.LAST_PLAY_WHEN_READY,lastPlayWhenReady);
            playerType = args.getString(Arguments.TYPE, Type.WITH_MUTE);
            boolean expandButtonChecked = args.getBoolean(Arguments.EXPAND_BTN_CHECKED, false);
            expandButton.setChecked(expandButtonChecked);
        }


        // WITHOUT_CONTROLLER hides the controls and the dim overlay and shows the buffering
        // spinner only while playing; the other two types show the controls and never the spinner,
        // and differ only in the mute space.
        if (playerType.equals(Type.WITHOUT_CONTROLLER)) {
            playerView.hideController();
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
            darkenView.setVisibility(View.GONE);
        } else if (playerType.equals(Type.WITHOUT_MUTE)) {
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
            darkenView.setVisibility(View.VISIBLE);
            muteSpace.setVisibility(View.GONE);
            playerView.showController();
        } else if (playerType.equals(Type.WITH_MUTE)) {
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
            darkenView.setVisibility(View.VISIBLE);
            muteSpace.setVisibility(View.VISIBLE);
            playerView.showController();
        }


        // requireActivity throws if the fragment is detached; the cast then needs the activity to
        // implement PlayerControllerInstance.
        FragmentActivity activity = requireActivity();
        if (activity instanceof PlayerControllerInstance) {
            controllerInstance = ((PlayerControllerInstance) activity);
        }
        else {
            throw new RuntimeException("This fragment should be created on PlayerControllerInstance");
        }

        PlayerController pc = controllerInstance.getCurrentPC();
        // With no current controller the view stays empty until something else binds a player to
        // it.
        if (pc != null) {
            pc.setPlayerView(playerView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PlayerController pc = controllerInstance.getCurrentPC();
        if (pc != null) {
            // Ignored if the controller has already moved to another fragment's view.
            pc.removePlayerView(playerView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can stay visible while paused in multi-window, so the view is
        // paused in onStop there and in onPause only on older versions.
        if (Util.SDK_INT <= 23) {
            playerView.onPause();
        }

        if (!requestedSTOP) {
            Player player = controllerInstance.getPlayer();
            if (player != null) {
                // Saving before pausing lets onResume restore the user's choice rather than the
                // forced pause.
                lastPlayWhenReady = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }
        } else {
            requestedSTOP = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            playerView.onResume();
        }
        Player player = controllerInstance.getPlayer();
        if (player != null) {
            // Restores the state saved in onPause, or the state passed in the arguments.
            player.setPlayWhenReady(lastPlayWhenReady);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            playerView.onPause();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so playerType already reflects the arguments. For controlled
        // types it shows pause while playing and play while paused, and hides the controller only
        // while playing.
        if (playerType.equals(Type.WITHOUT_CONTROLLER)) {
            darkenView.setVisibility(View.GONE);
        }
        else {
            if (lastPlayWhenReady) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                playerView.hideController();
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }

    }
}
