package com.fendalia.tik;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/** Plays the Dart side of one channel through the Flutter stand-in: records the app's calls and answers them. */
public final class DartSide {
    public final List<MethodCall> calls = new ArrayList<>();
    public BiConsumer<MethodCall, MethodChannel.Result> answer = (call, result) -> result.success(null);
    private final MethodChannel channel;

    public DartSide(FlutterActivity activity, String name) {
        channel = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().getPeer(), name);
        channel.setMethodCallHandler((call, result) -> {
            calls.add(call);
            answer.accept(call, result);
        });
    }

    /** Calls the app's handler of this channel; the reply fills in when the app answers. */
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        channel.invokeMethod(method, arguments, reply);
        return reply;
    }

    public MethodCall last() {
        return calls.get(calls.size() - 1);
    }

    /** Runs what the main looper has queued until the reply came or about five seconds went by. */
    public static void await(Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile Thread thread;

        @Override
        public void success(Object result) {
            value = result;
            thread = Thread.currentThread();
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}
