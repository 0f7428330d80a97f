package com.fendalia.tik;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * The start example (run by name, see the README): launches MainActivity from the launcher intent with
 * "action" and "path" extras, then asks AppBridge for the pending launch data as the Dart side would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fendalia.tik")
                .putExtra("action", System.getProperty("action", "openScript"))
                .putExtra("path", System.getProperty("path", "/script/1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Map<?, ?> data = (Map<?, ?>) new DartSide(activity, "app_bridge").call("getPendingData", null).value;
        System.out.println("Launch data: " + new TreeMap<>(data));
    }
}
