// Replacement for the SolarEngine SDK's remote config callback: one config value.
package com.reyun.solar.engine.remoteconfig;

public interface OnRemoteConfigReceivedData {
    void onResult(Object object);
}
