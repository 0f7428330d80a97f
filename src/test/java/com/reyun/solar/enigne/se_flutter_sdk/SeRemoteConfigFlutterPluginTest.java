/*
 * Drives the remote config plugin's channel through DartSide. Defaults set as a JSON array of
 * name/value pairs are read back one at a time or all at once, either synchronously or as calls
 * back to the Dart side.
 */
package com.reyun.solar.enigne.se_flutter_sdk;

import android.content.Intent;
import android.os.Looper;

import com.fendalia.tik.DartSide;
import com.fendalia.tik.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeRemoteConfigFlutterPluginTest {
    @Test
    public void answersFromTheConfigThatWasSet() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        DartSide config = new DartSide(activity, "com.solar.engine.remote.config.sdk/api");

        assertTrue(config.call("setRemoteDefaultConfig", "[{\"name\":\"theme\",\"value\":\"dark\"},{\"name\":\"limit\",\"value\":3}]").answered);
        // Malformed JSON is still answered, and the defaults set before it survive.
        assertTrue(config.call("setRemoteDefaultConfig", "[{\"name\":").answered);
        assertEquals("dark", config.call("fastFetchRemoteConfig", "theme").value);
        // Single values come back as strings, while the all-values JSON keeps 3 as a number.
        assertEquals("3", config.call("fastFetchRemoteConfig", "limit").value);
        JSONObject all = new JSONObject((String) config.call("fastFetchRemoteConfigAll", null).value);
        assertEquals("dark", all.getString("theme"));
        assertEquals(3, all.getInt("limit"));

        config.call("asyncFetchRemoteConfig", "theme");
        assertTrue(config.call("asyncFetchRemoteConfigAll", null).answered);
        // The async fetches answer as calls to the Dart side, delivered in request order once the
        // main looper runs, with the value under "result".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("se-on-remote-config-received-data", config.calls.get(0).method);
        assertEquals("dark", ((Map<?, ?>) config.calls.get(0).arguments).get("result"));
        assertEquals("se-on-remote-config-received-all-data", config.calls.get(1).method);
        assertEquals(3, new JSONObject((String) ((Map<?, ?>) config.calls.get(1).arguments).get("result")).getInt("limit"));

        // An unknown method is answered as not implemented.
        assertTrue(config.call("fetchEverything", null).notImplemented);
    }
}
