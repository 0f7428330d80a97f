// Stand-in for the Flutter engine's MethodChannel: a named channel on one end of a BinaryMessenger pair.
// invokeMethod reaches the handler of the same-named channel on the other end, which answers through the
// Result; with no handler there the answer is notImplemented. Calls are delivered on the caller's thread.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        Result result = callback != null ? callback : new Result() {
            @Override
            public void success(Object value) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
        MethodCallHandler handler = messenger.getPeer().handlers.get(name);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
