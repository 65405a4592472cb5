/*
 * Exercises the weather widget's setup with Robolectric. WidgetConfigActivity is started for a
 * widget ID, the place chooser's result is fed back by hand, and a colour is put into the
 * preferences where the colour picker would store it. The add button must then finish with
 * RESULT_OK and the ID, after which the shadow AppWidgetManager renders the widget view so its
 * place and background can be checked. Other tests cover reopening a placed widget by tapping it,
 * geocoder search in PlacesChooserActivity, and results the config screen must ignore.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.activities.ColorPickerActivity;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity.PlacesChooserResult;
import com.bradanor.mobilemet.views.weather.WeatherWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * createWidget registers a widget for a provider class and layout, and getViewFor builds a
     * view from what was last sent to that widget.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final PlacesChooserResult oslo = new PlacesChooserResult("59.9,10.7", "Oslo", 59.9, 10.7, "Norway");

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the config screen, taps choose location, checks that PlacesChooserActivity was started
     * for a result, and answers that same recorded request with RESULT_OK and place under
     * "selectedLocation". Because the answer reuses the recorded request, it carries whatever
     * request code the activity chose.
     */
    private static WidgetConfigActivity configure(Intent intent, PlacesChooserResult place) {
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        activity.findViewById(R.id.choose_location_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacesChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("selectedLocation", place));
        return activity;
    }

    private View addWidget(int widgetId) {
        WidgetConfigActivity activity = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), oslo);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Add widget", text(screen, R.id.add_widget_button));
        assertEquals("Oslo", text(screen, R.id.location_text_view));

        // The picker is only checked to have started. The colour it would save goes straight into
        // the shared preferences, and the add step must pick it up from there.
        activity.findViewById(R.id.select_color_button).performClick();
        assertEquals(ColorPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app.getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF, 0).edit()
                .putInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0xFF1565C0).commit();

        activity.findViewById(R.id.add_widget_button).performClick();
        // A configuration activity must return RESULT_OK with EXTRA_APPWIDGET_ID for the host to
        // keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        // Running the main looper lets pending work, such as the widget update, finish before the
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(widgetId);
    }

    @Test
    public void addedWidgetShowsItsPlaceOnItsColour() {
        View widget = addWidget(widgets.createWidget(WeatherWidget.class, R.layout.weather_widget));
        assertEquals("Oslo", text(widget, R.id.widget_location));
        assertEquals(0xFF1565C0, ((ColorDrawable) widget.getBackground()).getColor());
    }

    @Test
    public void tapOnTheWidgetUpdatesIt() {
        int widgetId = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        // Tapping the placed widget starts an activity, and the intent it started reopens the
        // config screen, now labelled for an update.
        addWidget(widgetId).performClick();

        WidgetConfigActivity activity = configure(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                new PlacesChooserResult("", "", 1.0, 2.0, ""));
        View screen = activity.getWindow().getDecorView();
        assertEquals("Update widget", text(screen, R.id.add_widget_button));
        assertEquals("Update color", text(screen, R.id.select_color_button));
        activity.findViewById(R.id.add_widget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Current location", text(widgets.getViewFor(widgetId), R.id.widget_location));
    }

    @Test
    public void placeIsFoundByNameOrIsTheCurrentLocation() {
        PlacesChooserActivity chooser = Robolectric.setupActivity(PlacesChooserActivity.class);
        Address bergen = new Address(Locale.US);
        bergen.setFeatureName("Bergen");
        bergen.setLatitude(60.4);
        bergen.setLongitude(5.3);
        // The shadowed geocoder answers with Bergen, so the search needs no network.
        shadowOf(chooser.geocoder).setFromLocation(Collections.singletonList(bergen));

        ((EditText) chooser.findViewById(R.id.place_name)).setText("Bergen");
        chooser.findViewById(R.id.search_button).performClick();
        // Running the looper lets the search results reach the list before its first item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) chooser.findViewById(R.id.places_list)).performItemClick(0);
        PlacesChooserResult place = shadowOf(chooser).getResultIntent().getParcelableExtra("selectedLocation");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("Bergen", place.name);
        assertEquals(60.4, place.latitude, 0.001);

        PlacesChooserActivity current = Robolectric.setupActivity(PlacesChooserActivity.class);
        // A fresh chooser's current-location button returns a result marked as the device
        // location.
        current.findViewById(R.id.current_location_button).performClick();
        place = shadowOf(current).getResultIntent().getParcelableExtra("selectedLocation");
        assertTrue(place.isDeviceLocation());
    }

    @Test
    public void otherResultsKeepTheChoiceAndAnUnknownNameOffersNoMatch() {
        WidgetConfigActivity activity = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7), oslo);
        Intent other = new Intent().putExtra("selectedLocation", new PlacesChooserResult("1,2", "Elsewhere", 1, 2, ""));
        // A result for another request code, and a cancelled one for 101, must both leave the
        // place chosen earlier.
        activity.onActivityResult(102, Activity.RESULT_OK, other);
        activity.onActivityResult(101, Activity.RESULT_CANCELED, other);
        assertEquals("Oslo", text(activity.getWindow().getDecorView(), R.id.location_text_view));

        PlacesChooserActivity chooser = Robolectric.setupActivity(PlacesChooserActivity.class);
        // An empty geocoder answer must leave the matches adapter empty.
        shadowOf(chooser.geocoder).setFromLocation(Collections.emptyList());
        chooser.search("Nowhere");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chooser.matchesAdapter.getCount());
    }
}
