/*
 * Lets the user pick a colour on a HOLO ColorPicker tied to opacity, saturation and value bars,
 * and saves every change at once to the widget-config shared preferences under the
 * background-colour key. The accept button saves the current colour if nothing was picked and then
 * closes the screen.
 */
package com.bradanor.mobilemet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.mobilemet.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerActivity extends AppCompatActivity implements ColorPicker.OnColorChangedListener {

    public ColorPicker colorPicker;
    /**
     * Set by the first change callback; the accept button uses it to avoid saving the same colour
     * twice.
     */
    public boolean colorChanged;

    public static final int resultCode = 0;

    public void acceptButtonClicked() {
        // Saves the starting colour even if the user never touched the picker, so accepting always
        // leaves a stored value.
        if (!colorChanged) {
            onColorChanged(colorPicker.getColor());
        }
        finish();
    }

    @Override
    public void onColorChanged(int color) {
        colorChanged = true;

        // Uses the preference file and key named by WidgetConfigActivity; apply() writes
        // asynchronously, so the activity may finish before the write lands.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF , Context.MODE_PRIVATE).edit();
        editor.putInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, color);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_picker);

        colorPicker = findViewById(R.id.picker);
        final OpacityBar opacityBar = findViewById(R.id.opacitybar);
        final SaturationBar saturationBar = findViewById(R.id.saturationbar);
        final ValueBar valueBar = findViewById(R.id.valuebar);

        final Button button = findViewById(R.id.acceptColorButton);
        button.setOnClickListener(v -> acceptButtonClicked());

        // The bars are attached before the listener is set, so a colour change from any bar
        // reaches onColorChanged.
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);

        colorPicker.getColor();
        /* To set the old selected color u can do it like this */
        colorPicker.setOldCenterColor(colorPicker.getColor());
        colorPicker.setOnColorChangedListener(this);

        // To set whether the old color that you came with will show or not :
        colorPicker.setShowOldCenterColor(false);
    }
}
