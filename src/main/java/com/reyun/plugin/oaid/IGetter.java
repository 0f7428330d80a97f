package com.reyun.plugin.oaid;

/** Receives the outcome of one OAID request. */
public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
