/*
 * Stand-in for the Piwik SDK, which no package registry serves: only the members the app calls.
 * It sends nothing; TrackHelper writes each tracked event to the Android log.
 */
package pro.piwik.sdk;

import android.content.Context;

public class Piwik {

    private static Piwik sInstance;

    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik();
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
