/*
 * Checks PlayerOrientationEventListener.getAngle, which maps a raw orientation reading to the
 * quarter turn it lies within 18 degrees of, or to -1. The anonymous subclass only gives an empty
 * callback.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;

import com.bradanor.mobilemet.listeners.PlayerOrientationEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerOrientationEventListenerTest {

    @Test
    public void getAngleSnapsWithinEighteenDegreesOfAQuarterTurn() {
        PlayerOrientationEventListener listener = new PlayerOrientationEventListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        // Each pair is a reading and its expected angle, taken at both edges of each band: 72 and
        // 108 give 90, while 71 and 109 give -1. Upright gives 360, never 0, and both -1 (unknown)
        // and 45 give -1.
        int[][] readings = {
                {71, -1}, {72, 90}, {108, 90}, {109, -1},
                {161, -1}, {162, 180}, {198, 180}, {199, -1},
                {251, -1}, {252, 270}, {288, 270}, {289, -1},
                {341, -1}, {342, 360}, {359, 360}, {0, 360}, {18, 360}, {19, -1},
                {-1, -1}, {45, -1},
        };
        for (int[] reading : readings) {
            assertEquals("reading " + reading[0], reading[1], listener.getAngle(reading[0]));
        }
    }
}
