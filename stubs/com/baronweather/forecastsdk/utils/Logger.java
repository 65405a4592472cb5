// Stand-in for the forecast SDK's Logger, which no registry serves: logs through android.util.Log.
package com.baronweather.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void iLog(String message, Context context) {
        Log.i("ForecastSDK", message);
    }
}
