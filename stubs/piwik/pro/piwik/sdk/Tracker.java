/*
 * Stand-in for the Piwik SDK (see Piwik.java): a tracker names the server and site it would send to.
 */
package pro.piwik.sdk;

public class Tracker {

    private final TrackerConfig mConfig;

    Tracker(TrackerConfig config) {
        mConfig = config;
    }

    @Override
    public String toString() {
        return mConfig.mApiUrl + " site " + mConfig.mSiteId;
    }
}
