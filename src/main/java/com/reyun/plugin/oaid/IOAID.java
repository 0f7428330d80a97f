package com.reyun.plugin.oaid;

/** One source of the device's OAID. */
public interface IOAID {
    void doGet(IGetter getter);

    boolean supported();
}
