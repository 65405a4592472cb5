/*
 * Routes clicks on WidgetConfigActivity's buttons by action number. Choosing a place starts
 * PlacesChooserActivity for a result, and picking a colour starts ColorPickerActivity. Saving
 * reads activity.chosenLocation and activity.widgetId, writes them to the widgetConfig preferences
 * under the keys WeatherWidget reads, asks WeatherWidget to redraw that widget and finishes with
 * the id.
 */
package widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.bradanor.mobilemet.activities.ColorPickerActivity;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.views.weather.WeatherWidget;

/**
 * The buttons of WidgetConfigActivity: 0 chooses the location, 1 the colour, and 2 adds or updates
 * the widget.
 */
public class WidgetConfigClickListener implements View.OnClickListener {

    public final WidgetConfigActivity activity;
    public final int action;

    public WidgetConfigClickListener(WidgetConfigActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                // The place comes back under "selectedLocation" with request code 101.
                activity.startActivityForResult(new Intent(activity, PlacesChooserActivity.class), 101);
                break;
            case 1:
                // No result is asked for here.
                activity.startActivity(new Intent(activity, ColorPickerActivity.class));
                break;
            case 2:
                saveWidget();
                break;
        }
    }

    /**
     * Stores the chosen place and the picked colour for the widget's id, updates that widget and
     * hands the id back to the widget host. Nothing happens until a place is chosen.
     */
    public void saveWidget() {
        PlacesChooserActivity.PlacesChooserResult place = activity.chosenLocation;
        // Saving with no place chosen is ignored and the screen stays open.
        if (place == null) { return; }

        int id = activity.widgetId;
        // Must be the same preferences file WeatherWidget reads, or the widget would not see these
        // values.
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF, Context.MODE_PRIVATE);
        // Coordinates are narrowed to floats for storage, so WeatherWidget reads them back with
        // float precision.
        prefs.edit()
                .putString(WeatherWidget.PREF_PLACE_ID + id, place.placeId)
                .putString(WeatherWidget.PREF_NAME + id, place.name)
                .putFloat(WeatherWidget.PREF_LATITUDE + id, (float) place.latitude)
                .putFloat(WeatherWidget.PREF_LONGITUDE + id, (float) place.longitude)
                .putString(WeatherWidget.PREF_COUNTRY + id, place.country)
                .putInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR + id,
                        prefs.getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, WeatherWidget.DEFAULT_BACKGROUND_COLOR))
                .apply();

        // The update names only this id, so only this widget is redrawn from the values just
        // stored.
        activity.sendBroadcast(activity.getWidgetIntent()
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));

        // Returning RESULT_OK with the widget id tells the widget host configuration is done.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        activity.finish();
    }
}
