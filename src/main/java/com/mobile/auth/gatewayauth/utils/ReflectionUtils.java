/*
 * Finds a foreground Activity by reading the framework's internal activity records through
 * reflection, and declares a native accessor for the Application. getActivity returns the first
 * record whose paused flag is false. Failing that, it returns the first whose stopped flag is
 * false, and otherwise null. Any failure is reported and also yields null.
 */
package com.mobile.auth.gatewayauth.utils;

import android.app.Activity;
import android.app.Application;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.gatewayauth.annotations.SafeProtector;

import java.lang.reflect.Field;
import java.util.Map;

import loader.LibraryLoader;

@SafeProtector
public class ReflectionUtils {
    private static volatile Application sApplication = null;

    static {
        // Runs when the class is initialized, before getApplication can be called, because a
        // native method can only be linked once its library is loaded.
        LibraryLoader.loadLibrary("pns-2.14.19-LogOnlineStandardCuumRelease_alijtca_plus");
    }

    public static native Application getApplication();

    public static Activity getActivity() {
        try {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                // currentActivityThread is static, so it is invoked with a null receiver. Only the
                // values of mActivities, the per-activity records, are read below.
                Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                Field field = activityThreadClass.getDeclaredField("mActivities");
                field.setAccessible(true);
                Map<Object, Object> activities = (Map<Object, Object>) field.get(activityThread);
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
                // Reached only when every record is paused. It takes the first record that is not
                // stopped.
                for (Object activityRecord : activities.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);
                    if (!stoppedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (Exception e) {
                // A null map, a missing field or a failed cast lands here, and the method then
                // falls through to return null.
                ErrorReporter.report(e);
            }
            return null;
        } catch (Throwable t) {
            try {
                ExceptionProcessor.processException(t);
            } catch (Throwable t3) {
                ExceptionProcessor.processException(t3);
            }
        }
        return null;
    }
}
