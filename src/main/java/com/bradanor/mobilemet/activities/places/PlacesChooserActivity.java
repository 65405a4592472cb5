/*
 * Lets the user pick a place for a weather widget, either from geocoder matches for a typed name
 * or as the device's own location. A search fills two parallel lists, the Address objects in
 * matches and their feature names in matchesAdapter, so a tapped row's position picks its Address.
 * Choosing either way builds a PlacesChooserResult and finishes with RESULT_OK. The result crosses
 * back as a Parcelable, and an empty placeId is how the caller and WeatherWidget tell the device's
 * location apart.
 */
package com.bradanor.mobilemet.activities.places;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds a place by name through the platform's geocoder, or takes the device's location. The
 * choice is returned as a PlacesChooserResult under "selectedLocation".
 */
public class PlacesChooserActivity extends Activity {

    /**
     * Parcelable so it can travel as an Intent extra; WidgetConfigClickListener stores its fields
     * per widget id.
     */
    public static class PlacesChooserResult implements Parcelable {
        public final String placeId;
        public final String name;
        public final double latitude;
        public final double longitude;
        public final String country;

        public PlacesChooserResult(String placeId, String name, double latitude, double longitude, String country) {
            this.placeId = placeId;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.country = country;
        }

        /**
         * The device's location is the one choice without a place id.
         */
        public boolean isDeviceLocation() {
            // Geocoded places always get a "lat,lng" id, which is never empty, so only
            // chooseCurrentLocation yields true here.
            return placeId.isEmpty();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (string, string, double, double, string) must match the read order
            // in createFromParcel exactly, or fields come back shifted.
            dest.writeString(placeId);
            dest.writeString(name);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(country);
        }

        public static final Creator<PlacesChooserResult> CREATOR = new Creator<PlacesChooserResult>() {
            @Override
            public PlacesChooserResult createFromParcel(Parcel in) {
                return new PlacesChooserResult(in.readString(), in.readString(), in.readDouble(), in.readDouble(), in.readString());
            }

            @Override
            public PlacesChooserResult[] newArray(int size) {
                return new PlacesChooserResult[size];
            }
        };
    }

    public Geocoder geocoder;
    /**
     * Holds the same order as matchesAdapter's rows; showMatches refills both together so a row's
     * position is always a valid index here.
     */
    public final List<Address> matches = new ArrayList<>();
    public ArrayAdapter<String> matchesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.places_chooser_activity);
        geocoder = new Geocoder(this);

        EditText placeName = findViewById(R.id.place_name);
        findViewById(R.id.search_button).setOnClickListener(v -> search(placeName.getText().toString()));
        findViewById(R.id.current_location_button).setOnClickListener(v -> chooseCurrentLocation());

        matchesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView placesList = findViewById(R.id.places_list);
        placesList.setAdapter(matchesAdapter);
        // Relies on matches and the adapter being the same length, which showMatches keeps.
        placesList.setOnItemClickListener((parent, view, position, id) -> choose(matches.get(position)));
    }

    /**
     * From API 33 the geocoder answers on another thread; below it, the answer comes at once.
     */
    public void search(String name) {
        if (Build.VERSION.SDK_INT >= 33) {
            // The callback runs off the main thread, so the adapter is only touched after
            // runOnUiThread hands the list back; at most 5 matches are asked for.
            geocoder.getFromLocationName(name, 5, found -> runOnUiThread(() -> showMatches(found)));
        } else {
            try {
                showMatches(geocoder.getFromLocationName(name, 5));
            } catch (IOException e) {
                // A failed lookup clears the list rather than leaving old matches showing.
                showMatches(Collections.emptyList());
            }
        }
    }

    /**
     * Clears before adding so a new search replaces, not appends to, the previous matches; an
     * empty list leaves both the list and the rows empty.
     */
    public void showMatches(List<Address> found) {
        matches.clear();
        matches.addAll(found);
        matchesAdapter.clear();
        for (Address address : found) {
            matchesAdapter.add(address.getFeatureName());
        }
    }

    public void choose(Address address) {
        // The id is the coordinates joined by a comma, for example 51.5 and -0.12 give
        // "51.5,-0.12".
        String placeId = address.getLatitude() + "," + address.getLongitude();
        finishWith(new PlacesChooserResult(placeId, address.getFeatureName(), address.getLatitude(), address.getLongitude(), address.getCountryName()));
    }

    /**
     * Without a last known fix the device's location is still chosen, at 0, 0.
     */
    public void chooseCurrentLocation() {
        Location location = WidgetConfigActivity.getCurrentLocation(this);
        double latitude = location == null ? 0.0 : location.getLatitude();
        double longitude = location == null ? 0.0 : location.getLongitude();
        // The empty placeId and empty country mark this as the device's location for
        // isDeviceLocation and for WeatherWidget.
        finishWith(new PlacesChooserResult("", getString(R.string.currentLocation), latitude, longitude, ""));
    }

    public void finishWith(PlacesChooserResult result) {
        // The caller reads the result back under the "selectedLocation" key.
        setResult(RESULT_OK, new Intent().putExtra("selectedLocation", result));
        finish();
    }
}
