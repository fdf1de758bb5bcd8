package fi.welvalin.sanastot;

import android.app.Application;
import android.content.Context;

import timber.log.Timber;

/**
 * The application: keeps its context for code that has none at hand (PiwikInstance) and plants
 * the logging tree of a release build.
 */
public class App extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        if (!BuildConfig.DEBUG) {
            Timber.plant(new CrashReportingTree());
        }
    }
}
