/*
 * Adds the controller's current adTagUrl to PlayerController.getUsedAdsUrls when an ad starts, so
 * MobileMetActivity.playItem leaves out that tag's ads configuration next time.
 */
package player;

import com.bradanor.mobilemet.Controllers.PlayerController;
import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Records the controller's ad tag once its ad starts, so that tag's pre-roll plays only once.
 */
public class PlayerAdEventListener implements AdEvent.AdEventListener {

    public final PlayerController playerController;

    public PlayerAdEventListener(PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Other ad events change nothing.
        if (adEvent.getType() == AdEvent.AdEventType.STARTED) {
            PlayerController.getUsedAdsUrls().add(playerController.adTagUrl);
        }
    }
}
