/*
 * Draws every placed weather widget from the widgetConfig preferences that
 * WidgetConfigClickListener writes, each value stored under a key followed by the widget's id.
 * Each widget shows its place name, or the current-location string when its place id is empty, on
 * its stored background colour. A tap opens WidgetConfigActivity with the stored place already
 * filled in, so the user can change it.
 */
package com.bradanor.mobilemet.views.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;

/**
 * Shows each widget's place on its background colour, both stored in the widgetConfig preferences
 * under keys that end in the widget's id. A tap opens WidgetConfigActivity to update it.
 */
public class WeatherWidget extends AppWidgetProvider {

    /**
     * Keys get the widget id appended, for example PREF_NAME and widget 7 give "name7".
     */
    public static final String PREF_PLACE_ID = "placeId";
    public static final String PREF_NAME = "name";
    public static final String PREF_LATITUDE = "latitude";
    public static final String PREF_LONGITUDE = "longitude";
    public static final String PREF_COUNTRY = "country";
    public static final int DEFAULT_BACKGROUND_COLOR = 0x99000000;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF, Context.MODE_PRIVATE);

        for (int id : appWidgetIds) {
            // A widget with nothing stored yet reads an empty id and so shows as the current
            // location.
            String placeId = prefs.getString(PREF_PLACE_ID + id, "");
            String name = prefs.getString(PREF_NAME + id, "");

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            // An empty place id is the device's location.
            views.setTextViewText(R.id.widget_location, placeId.isEmpty() ? context.getString(R.string.currentLocation) : name);
            views.setInt(R.id.widget_root, "setBackgroundColor",
                    prefs.getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR + id, DEFAULT_BACKGROUND_COLOR));

            Intent intent = new Intent(context, WidgetConfigActivity.class)
                    .putExtra("isUpdate", true)
                    .putExtra("updatePlaceID", placeId)
                    .putExtra("name", name)
                    .putExtra("widgetLocationLatitude", (double) prefs.getFloat(PREF_LATITUDE + id, 0f))
                    .putExtra("widgetLocationLongitude", (double) prefs.getFloat(PREF_LONGITUDE + id, 0f))
                    .putExtra("country", prefs.getString(PREF_COUNTRY + id, ""))
                    .putExtra("widgetID", id);
            // The widget id is the request code, so each widget gets its own PendingIntent and its
            // own extras; FLAG_UPDATE_CURRENT replaces extras left from an earlier update.
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // Updates this one widget at a time, once per id in appWidgetIds.
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
