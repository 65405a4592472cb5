/*
 * Checks through Robolectric that ColorPickerActivity writes the widget background colour into the
 * widget-config preferences. An untouched picker writes nothing until accept, which stores the
 * picker's current colour and finishes. A moved picker writes each new colour at once, and accept
 * keeps it.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void colourIsStoredOnEachChangeAndOnAcceptWhenItNeverMoved() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WidgetConfigActivity.WIDGET_CONFIG_PREF, 0);
        ColorPickerActivity unmoved = Robolectric.setupActivity(ColorPickerActivity.class);
        // Opening the picker must store nothing, or the check after accept could pass on a value
        // written during setup.
        assertTrue(prefs.getAll().isEmpty());
        unmoved.findViewById(R.id.acceptColorButton).performClick();
        assertEquals(unmoved.colorPicker.getColor(), prefs.getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));
        assertTrue(unmoved.isFinishing());

        // Both activities share one preference file in this test, so until setColor runs this one
        // sees the colour the first activity stored.
        ColorPickerActivity moved = Robolectric.setupActivity(ColorPickerActivity.class);
        moved.colorPicker.setColor(0xFF00FF00);
        // The value is already stored before accept is tapped, so the picker saves on each change
        // and not only on accept.
        assertEquals(0xFF00FF00, prefs.getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));
        moved.findViewById(R.id.acceptColorButton).performClick();
        assertEquals(0xFF00FF00, prefs.getInt(WidgetConfigActivity.WIDGET_CONFIG_PREF_BG_COLOR, 0));
        assertTrue(moved.isFinishing());
    }
}
