package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradanor.mobilemet.activities.ColorPickerActivity;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF, Context.MODE_PRIVATE);
    }

    @Test
    public void colourChangeIsStoredAndAcceptKeepsIt() {
        ColorPickerActivity activity = Robolectric.setupActivity(ColorPickerActivity.class);

        activity.colorPicker.setColor(0xFF00FF00);
        assertEquals(0xFF00FF00, prefs().getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));

        activity.findViewById(R.id.acceptColorButton).performClick();
        assertEquals(0xFF00FF00, prefs().getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptWithAnUnmovedPickerStoresTheCurrentColour() {
        ColorPickerActivity activity = Robolectric.setupActivity(ColorPickerActivity.class);
        assertTrue(prefs().getAll().isEmpty());

        activity.findViewById(R.id.acceptColorButton).performClick();

        assertEquals(activity.colorPicker.getColor(), prefs().getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));
        assertTrue(activity.isFinishing());
    }
}
