/*
 * Prefixes each message with its kind, or with the caller's runtime simple class name for
 * lifecycle events, and sends every one through log to the Crashlytics custom log.
 */
package hu.obratix.android.hirkereso.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogHelper {
    public static void logLifecycle(Object obj, String text) {
        log(obj.getClass().getSimpleName() + ": " + text);
    }

    public static void logClickAction(String text) {
        log("Click event: " + text);
    }

    public static void logTabSelectAction(String text) {
        log("Tab selected: " + text);
    }

    public static void error(String text) {
        log("Handler error: " + text);
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
