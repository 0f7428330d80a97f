package app.context;

import T7.Result;
import T7.Unit;

import Y7.IntrinsicsKt;

import g8.Function2;

import h8.Intrinsics;

public abstract class CoroutinesKt {
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.f(block, "<this>");
        Intrinsics.f(completion, "completion");
        // Create, intercept, then resume once with Unit. Nothing is returned, so the outcome
        // reaches only completion.
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Result.b(Unit.INSTANCE));
    }
}
