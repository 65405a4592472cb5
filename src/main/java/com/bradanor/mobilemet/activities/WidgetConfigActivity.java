/*
 * Configuration screen for a weather home-screen widget, used both when the host adds a new widget
 * and when the app updates an existing one, as told by the "isUpdate" extra. onCreate first sets a
 * cancelled result, reads the location and widget id from the launching intent's extras, and wires
 * the three buttons to WidgetConfigClickListener with indices 0 to 2. A place picked in
 * PlacesChooserActivity comes back through onActivityResult and replaces chosenLocation and its
 * label. getCurrentLocation is a static helper that reads the last known fix.
 */
package com.bradanor.mobilemet.activities;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.modules.application.BaronWeatherApplication;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.baronweather.forecastsdk.utils.Logger;

import widget.WidgetConfigClickListener;

public class WidgetConfigActivity extends Activity {
	/**
	 * Preference file and colour key, also used by ColorPickerActivity when it stores the picked
	 * colour.
	 */
	public static final String WIDGET_CONFIG_PREF = "widgetConfig";
	public static final String WIDGET_CONFIG_PREF_BG_COLOR = "widgetBackgroundColor";
	/**
	 * Set in onCreate: from "widgetID" (-1 if absent) on update, or from the host's widget-id
	 * extra (INVALID_APPWIDGET_ID if absent) on add.
	 */
	public int widgetId;

	public Button selectColorButton;
	public TextView locationTextView;
	/**
	 * Null until a place is picked or an update prefills it from the extras.
	 */
	public PlacesChooserActivity.PlacesChooserResult chosenLocation = null;

	public Intent getWidgetIntent() {
		return new Intent(getApplicationContext(), WeatherWidget.class);
	}

	public String placeId = "";
	public boolean isUpdate = false;

	public int getAddTextResource() {
		return R.string.addWidget;
	}

	public int getUpdateTextResource() {
		return R.string.updateWidget;
	}

	public String locationName = "";
	public double latitude = 0.0, longitude = 0.0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 is handled; a cancelled result or missing extra leaves
		// chosenLocation unchanged.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK && data != null) {
				Parcelable parcelable = data.getParcelableExtra("selectedLocation");
				// Any extra that is not a PlacesChooserResult is ignored.
				if (parcelable != null && parcelable instanceof PlacesChooserActivity.PlacesChooserResult) {
					setChosenLocation((PlacesChooserActivity.PlacesChooserResult)parcelable);
				}
			}
		}
	}

	/**
	 * Needs locationTextView, which onCreate assigns, so call it only after onCreate. A
	 * device-location result shows the "current location" label instead of a place name.
	 */
	public void setChosenLocation(PlacesChooserActivity.PlacesChooserResult chosenLocation) {
		this.chosenLocation = chosenLocation;
		if (this.chosenLocation.isDeviceLocation()) {
			locationTextView.setText(getApplicationContext().getString(R.string.currentLocation));
		} else {
			locationTextView.setText(this.chosenLocation.name);
		}

	}

	/**
	 * Tries the GPS provider's last fix first, then the network provider's. It returns null when
	 * fine-location permission is not granted or neither provider has a fix.
	 */
	public static Location getCurrentLocation(Context context) {
		Location myLocation = null;

		LocationManager mgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			myLocation = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null == myLocation) {
				myLocation = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		return myLocation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A widget host treats a cancelled result as "do not add", so backing out of this screen
		// before confirming drops the new widget.
		setResult(RESULT_CANCELED);

		BaronWeatherApplication.isWidgetConfig = true;

		setContentView(R.layout.widget_config_activity);

		Button chooseLocationButton = findViewById(R.id.choose_location_button);
		// The integer tells the shared listener which button was pressed: 0 for location, 1 for
		// colour, 2 for add or update.
		chooseLocationButton.setOnClickListener(new WidgetConfigClickListener(this, 0));

		selectColorButton = findViewById(R.id.select_color_button);
		selectColorButton.setOnClickListener(new WidgetConfigClickListener(this, 1));

		locationTextView = findViewById(R.id.location_text_view);

		Button addWidgetButton = findViewById(R.id.add_widget_button);
		addWidgetButton.setOnClickListener(new WidgetConfigClickListener(this, 2));

		Bundle extras = getIntent().getExtras();
		// Missing extras fall back to false, "", and 0.0 for the coordinates.
		isUpdate = extras.getBoolean("isUpdate", false);
		placeId = extras.getString("updatePlaceID", "");
		locationName = extras.getString("name", "");
		latitude = extras.getDouble("widgetLocationLatitude", 0.0);
		longitude = extras.getDouble("widgetLocationLongitude", 0.0);
		String country = extras.getString("country", "");

		if (isUpdate) {
			// Failures building the prefilled result are only logged; the screen still opens
			// without a preselected location.
			try {
				chosenLocation = new PlacesChooserActivity.PlacesChooserResult(placeId, locationName, latitude, longitude, country);
				if (chosenLocation.isDeviceLocation()) {
					locationTextView.setText(getApplicationContext().getString(R.string.currentLocation));
				} else {
					locationTextView.setText(chosenLocation.name);
				}

				// On update the colour button reads "update colour" instead of its layout text.
				if (selectColorButton != null) {
					selectColorButton.setText(getApplicationContext().getString(R.string.updateColor));
				}
			} catch (Exception e) {
				Logger.iLog("Unable to assign update Widget", getApplicationContext());
			}
		}

		if (isUpdate) {
			addWidgetButton.setText(getString(getUpdateTextResource()));
			widgetId = extras.getInt("widgetID", -1);
			Log.e("BaronWx:Widget", "Updating location for widget: " + widgetId);
		} else {
			// Adding a new widget labels the button with getAddTextResource.
			addWidgetButton.setText(getString(getAddTextResource()));
			// A new widget's id comes in the widget host's configure intent.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
	}

}
