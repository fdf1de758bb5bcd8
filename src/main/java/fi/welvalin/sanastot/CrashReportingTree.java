package fi.welvalin.sanastot;

import android.util.Log;

import timber.log.Timber;

/**
 * Drops verbose and debug messages and any call carrying a throwable; only the remaining
 * priorities reach the body.
 */
class CrashReportingTree extends Timber.Tree {
    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {

        // Skip verbose and debug messages and messages that already carry a throwable
        if (priority == Log.VERBOSE || priority == Log.DEBUG || t != null) {
            return;
        }

        // The exception is created but not reported anywhere
        new Exception(message);

    }
}
