/*
 * Holds a livestream's title and daiAssetKey; BaronWeatherApplication.Config supplies the home
 * screen's one, which MobileMetActivity passes to LivestreamPlayerView.init.
 */
package com.bradanor.mobilemet.models;

public class Livestream {

    public static class LivestreamItem {
        public final String title;
        public final String daiAssetKey;

        public LivestreamItem(String title, String daiAssetKey) {
            this.title = title;
            this.daiAssetKey = daiAssetKey;
        }

        public String getTitle() {
            return title;
        }

        public String getDaiAssetKey() {
            return daiAssetKey;
        }
    }
}
