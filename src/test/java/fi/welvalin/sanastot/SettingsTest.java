/*
 * Checks that the settings screen, reached from the launcher activity, shows the version and that
 * each of its rows opens a link. The helper openedLink clicks one row and takes the intent
 * Robolectric recorded for it, so the rows are checked one click at a time. The last case
 * registers a browser for the web address and turns on activity checking, so the rating row has to
 * fall back from the market link to that web page.
 */
package fi.welvalin.sanastot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * getNextStartedActivity removes the intent from Robolectric's record of started activities,
     * so each call reads only the start caused by this click. If the click started nothing, the
     * intent is null and getAction throws a NullPointerException.
     */
    private static String openedLink(AppCompatActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void settingsShowTheVersionAndOpenTheirLinks() throws Exception {
        AppCompatActivity activity = Screens.launch();
        // Clicks the menu item whose id is Menu.NONE (0). The test relies on this click opening
        // the settings, and the wait below confirms it by polling until the version text view
        // exists.
        shadowOf(activity).clickMenuItem(Menu.NONE);
        Screens.waitFor("the settings", () -> activity.findViewById(R.id.text_version) != null);

        assertEquals("Version 2.5.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        assertEquals("https://www.publisher.example/nl/contact", openedLink(activity, R.id.text_contact));
        assertEquals("https://www.publisher.example/nl/privacy", openedLink(activity, R.id.text_legal));
        assertEquals("https://www.publisher.example/privacybeleid-met-betrekking-tot-de-verwerking-van-persoonsgegevens-in-digitale-onderwijsmiddelen/",
                openedLink(activity, R.id.text_terms_of_use));
        assertEquals("market://details?id=fi.welvalin.sanastot", openedLink(activity, R.id.text_rating));

        // without a store app, the rating opens the store's web page in the browser
        String web = "http://play.google.com/store/apps/details?id=fi.welvalin.sanastot";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, Robolectric throws on starting an intent that no registered
        // activity resolves instead of recording it. The market intent therefore can't be opened,
        // and only the web intent registered above can.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, openedLink(activity, R.id.text_rating));
    }
}
