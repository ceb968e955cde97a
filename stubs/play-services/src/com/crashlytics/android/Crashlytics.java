// Stand-in for an outside library that no registry serves here (see README): not the real library.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Crash reporting: once started, uncaught exceptions are logged before the default handler runs. */
public class Crashlytics extends Kit {
    @Override
    protected void onStart() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter)
            return;
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), error);
            if (previous != null)
                previous.uncaughtException(thread, error);
        }
    }
}
