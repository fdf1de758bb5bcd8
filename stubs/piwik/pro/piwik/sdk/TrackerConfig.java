/*
 * Stand-in for the Piwik SDK (see Piwik.java): the server url and site id of a tracker.
 */
package pro.piwik.sdk;

public class TrackerConfig {

    final String mApiUrl;
    final String mSiteId;

    private TrackerConfig(String apiUrl, String siteId) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
    }

    public static TrackerConfig createDefault(String apiUrl, String siteId) {
        return new TrackerConfig(apiUrl, siteId);
    }
}
