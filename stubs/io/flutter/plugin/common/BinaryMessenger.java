// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host that no registry here serves).
// One messenger is one end of a pair: the app's end and the Dart side's end. A MethodChannel's calls
// go to the handler that a channel of the same name set on the other end.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final BinaryMessenger peer;

    /** Makes the app's end; its peer is the Dart side's end. */
    public BinaryMessenger() {
        this.peer = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger peer) {
        this.peer = peer;
    }

    /** The other end of the pair: the Dart side's end for the app's messenger, and back. */
    public BinaryMessenger getPeer() {
        return peer;
    }
}
