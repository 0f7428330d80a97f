// Replacement for the SolarEngine SDK's remote config callback: all config values.
package com.reyun.solar.engine.remoteconfig;

public interface OnRemoteConfigReceivedGenericsData<T> {
    void onResult(T data);
}
