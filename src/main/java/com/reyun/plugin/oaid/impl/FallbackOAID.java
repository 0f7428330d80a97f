/*
 * Obtains an OAID by asking a primary IOAID source first, then walking an ordered list of fallback
 * sources until one returns a non-empty value. Every source answers through callbacks, so those
 * callbacks drive progress: each error or empty result calls tryFallbacks with the next index. The
 * isCompleted flag is guarded by the instance monitor. It ensures the caller's getter receives at
 * most one outcome per request: either the first non-empty OAID, or a single error once the list
 * is exhausted.
 */
package com.reyun.plugin.oaid.impl;

import com.reyun.plugin.oaid.IGetter;
import com.reyun.plugin.oaid.IOAID;
import com.reyun.plugin.oaid.OAIDException;
import com.reyun.plugin.oaid.OAIDLog;

import java.util.List;

/**
 * 降级OAID实现类
 * 当主实现失败时，自动尝试备用实现
 */
public class FallbackOAID implements IOAID {

    public final IOAID primary;
    public final List<IOAID> fallbacks;
    public final String primaryName;
    /**
     * Set once a result or the final error has been delivered. Any later callback, including a
     * duplicate from the same source, is then dropped.
     */
    public volatile boolean isCompleted = false;

    public FallbackOAID(IOAID primary, List<IOAID> fallbacks) {
        this.primary = primary;
        this.fallbacks = fallbacks;
        this.primaryName = primary != null ? primary.getClass().getSimpleName() : "null";
    }

    @Override
    public void doGet(final IGetter getter) {
        // A null getter ends the request without any callback.
        if (getter == null) {
            return;
        }

        // 重置完成标志
        isCompleted = false;

        // 尝试主实现
        if (primary == null) {
            // 主实现为null，直接尝试fallback
            tryFallbacks(getter, 0);
            return;
        }

        // The primary's supported() is not checked here; only a null primary is skipped.
        primary.doGet(new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // Locks the outer instance, the same monitor tryFallbacks takes. Java monitors are
                // reentrant, so calling tryFallbacks from inside this block does not block.
                synchronized (FallbackOAID.this) {
                    if (isCompleted) {
                        OAIDLog.print("FallbackOAID: Duplicate callback from primary ignored");
                        return;
                    }
                    
                    // 检查结果是否有效（非空字符串）
                    if (oaid != null && !oaid.isEmpty()) {
                        isCompleted = true;
                        OAIDLog.print("FallbackOAID: Primary implementation (" + primaryName + ") succeeded");
                        getter.onOAIDGetComplete(oaid);
                    } else {
                        // 返回空结果，尝试fallback
                        OAIDLog.print("FallbackOAID: Primary implementation (" + primaryName + ") returned empty OAID, trying fallbacks");
                        tryFallbacks(getter, 0);
                    }
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                synchronized (FallbackOAID.this) {
                    if (isCompleted) {
                        OAIDLog.print("FallbackOAID: Duplicate callback from primary ignored");
                        return;
                    }
                    
                    String msg = error != null ? error.getMessage() : "unknown error";
                    OAIDLog.print("FallbackOAID: Primary implementation (" + primaryName + ") failed: " + msg + ", trying fallbacks");
                    tryFallbacks(getter, 0);
                }
            }
        });
    }

    private void tryFallbacks(final IGetter getter, final int index) {
        synchronized (this) {
            if (isCompleted) {
                OAIDLog.print("FallbackOAID: Already completed, ignoring fallback attempt at index " + index);
                return;
            }
        }

        // Example: the primary errors and fallbacks are [A, B] with A unsupported. Index 0 skips A
        // and index 1 runs B. If B returns an empty string, index 2 reaches size 2 and the getter
        // receives a single OAIDException. A null list or a negative index comes straight here.
        if (fallbacks == null || index < 0 || index >= fallbacks.size()) {
            // 所有fallback都尝试完了
            synchronized (this) {
                if (!isCompleted) {
                    isCompleted = true;
                    OAIDLog.print("FallbackOAID: All fallback implementations failed");
                    getter.onOAIDGetError(new OAIDException("All OAID implementations failed, including fallbacks"));
                }
            }
            return;
        }

        final IOAID fallback = fallbacks.get(index);
        final String fallbackName = fallback != null ? fallback.getClass().getSimpleName() : "null";

        // Null or unsupported entries are skipped by recursing synchronously with the next index,
        // without calling their doGet.
        if (fallback == null || !fallback.supported()) {
            OAIDLog.print("FallbackOAID: Fallback implementation " + index + " (" + fallbackName + ") not supported, trying next");
            tryFallbacks(getter, index + 1);
            return;
        }

        OAIDLog.print("FallbackOAID: Trying fallback implementation " + index + " (" + fallbackName + ")");
        // index and fallbackName are captured per attempt, so each callback advances from its own
        // position in the list.
        fallback.doGet(new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                synchronized (FallbackOAID.this) {
                    if (isCompleted) {
                        OAIDLog.print("FallbackOAID: Duplicate callback from fallback " + index + " ignored");
                        return;
                    }
                    
                    if (oaid != null && !oaid.isEmpty()) {
                        isCompleted = true;
                        OAIDLog.print("FallbackOAID: Fallback implementation " + index + " (" + fallbackName + ") succeeded");
                        getter.onOAIDGetComplete(oaid);
                    } else {
                        OAIDLog.print("FallbackOAID: Fallback implementation " + index + " (" + fallbackName + ") returned empty OAID, trying next");
                        tryFallbacks(getter, index + 1);
                    }
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                synchronized (FallbackOAID.this) {
                    if (isCompleted) {
                        OAIDLog.print("FallbackOAID: Duplicate callback from fallback " + index + " ignored");
                        return;
                    }
                    
                    String msg = error != null ? error.getMessage() : "unknown error";
                    OAIDLog.print("FallbackOAID: Fallback implementation " + index + " (" + fallbackName + ") failed: " + msg + ", trying next");
                    tryFallbacks(getter, index + 1);
                }
            }
        });
    }

    @Override
    public boolean supported() {
        // Reflects only the primary. A null or unsupported primary reports false even when a
        // fallback could supply a value.
        return primary != null && primary.supported();
    }
}
