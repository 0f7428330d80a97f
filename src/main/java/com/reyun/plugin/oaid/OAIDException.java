/*
 * Checked exception carrying only a message, for OAID lookups that fail.
 */
package com.reyun.plugin.oaid;

public class OAIDException extends Exception {
    public OAIDException(String message) {
        super(message);
    }
}
