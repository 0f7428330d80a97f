// Replacement for the SolarEngine SDK's RemoteConfigManager, whose config server can't be had here. It answers
// from the default config items it was given (an object each, with "name" and "value"), and keeps the event
// and user properties that a server would match configs against.
package com.reyun.solar.engine.remoteconfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();
    private final JSONObject config = new JSONObject();
    private JSONObject eventProperties = new JSONObject();
    private JSONObject userProperties = new JSONObject();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setRemoteDefaultConfig(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            config.put(item.getString("name"), item.opt("value"));
        }
    }

    public synchronized void setRemoteConfigEventProperties(JSONObject properties) {
        eventProperties = properties;
    }

    public synchronized void setRemoteConfigUserProperties(JSONObject properties) {
        userProperties = properties;
    }

    public synchronized Object fastFetchRemoteConfig(String key) {
        return config.opt(key);
    }

    public synchronized JSONObject fastFetchRemoteConfig() {
        try {
            return new JSONObject(config.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void asyncFetchRemoteConfig(String key, OnRemoteConfigReceivedData callback) {
        callback.onResult(fastFetchRemoteConfig(key));
    }

    public void asyncFetchRemoteConfig(OnRemoteConfigReceivedGenericsData<JSONObject> callback) {
        callback.onResult(fastFetchRemoteConfig());
    }
}
