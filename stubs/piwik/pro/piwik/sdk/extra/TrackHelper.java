/*
 * Stand-in for the Piwik SDK (see ../Piwik.java): collects visit variables and an event, and
 * writes them to the Android log instead of sending them.
 */
package pro.piwik.sdk.extra;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import pro.piwik.sdk.Tracker;

public class TrackHelper {

    private final Map<Integer, String> mVisitVariables = new TreeMap<>();
    private String mCategory;
    private String mAction;

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public TrackHelper visitVariables(int index, String name, String value) {
        mVisitVariables.put(index, name + "=" + value);
        return this;
    }

    public TrackHelper event(String category, String action) {
        mCategory = category;
        mAction = action;
        return this;
    }

    public void with(Tracker tracker) {
        Log.i("Piwik", "event " + mCategory + "/" + mAction + " " + mVisitVariables + " for " + tracker);
    }
}
