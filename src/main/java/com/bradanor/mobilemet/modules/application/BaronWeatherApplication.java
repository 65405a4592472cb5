/*
 * Keeps the running Application in a static field so any code can reach its Config, the settings
 * MobileMetActivity reads for the news feed and the livestream.
 */
package com.bradanor.mobilemet.modules.application;

import android.app.Application;

import com.bradanor.mobilemet.models.Livestream;

public class BaronWeatherApplication extends Application {

    /**
     * Set once a widget configuration screen has opened.
     */
    public static boolean isWidgetConfig = false;

    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static BaronWeatherApplication instance;

    /**
     * The settings that the home screen reads. Each can be pointed at another server before the
     * home screen starts.
     */
    public static class Config {
        public String preRollAdsUrl = "";
        public String newsFeedUrl = "http://localhost:8080/news.rss";
        public Livestream.LivestreamItem livestream = new Livestream.LivestreamItem("Weather Live", "weather-live");
    }

    /**
     * One Config per process, shared by every caller of getInstance.
     */
    public final Config config = new Config();

    public static BaronWeatherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
