/*
 * Tests the store. It checks the list of materials from the local API server, a hidden material
 * that appears once purchased, the failure toast when the server is gone, and the download path
 * from the detail screen into the database and back to the shelf. startServer in Screens returns
 * at once when a server is running, so all tests share one server and one port. Most activities
 * are built from the intents that earlier clicks recorded, following the app's own navigation. The
 * two failure tests build the detail intent directly.
 */
package fi.welvalin.sanastot;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fi.welvalin.sanastot.activity.RequestCode;
import fi.welvalin.sanastot.activity.StoreActivity;
import fi.welvalin.sanastot.activity.StoreDetailActivity;
import fi.welvalin.sanastot.fragment.StoreFragment;
import fi.welvalin.sanastot.local.VocabulariesDatabaseHelper;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.network.VocabulariesApi;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StoreTest {

    @Before
    public void startServer() throws Exception {
        Screens.startServer();
    }

    /**
     * Robolectric only records an activity started by a click. The store is therefore built here
     * from the recorded intent and taken through setup.
     */
    private static StoreActivity openStore(Activity shelf) {
        shelf.findViewById(R.id.floating_action_button_add).performClick();
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    @Test
    public void storeListsMaterialsPerLanguageWithoutTheHiddenOneUntilPurchased() throws Exception {
        StoreActivity store = openStore(Screens.launch());

        assertEquals(asList("English", "English Basics", "French", "Frans Voor Beginners",
                "Dutch", "Biologie Begrippen"), Screens.shownList(store));

        StoreFragment fragment = (StoreFragment) store.getSupportFragmentManager()
                .findFragmentByTag(StoreFragment.FRAGMENT_TAG);
        // A purchase set holding "fr_extra" reveals the hidden French material. The list grows
        // from six texts to seven, and the new title sorts between the two French titles.
        fragment.updatePurchaseUi(Collections.singleton("fr_extra"));
        Screens.waitFor("the purchased material", () -> Screens.shownList(store).size() == 7);
        assertEquals(asList("English", "English Basics", "French", "Frans Extra Oefeningen",
                "Frans Voor Beginners", "Dutch", "Biologie Begrippen"), Screens.shownList(store));
    }

    @Test
    public void storeWithoutServerShowsTheFailureToast() throws Exception {
        AppCompatActivity shelf = Screens.launch();
        // Stops the server before the store asks it for materials, so the request fails. The
        // finally block restarts it even if the wait times out. The restart reuses the port saved
        // in Screens, so the endpoint the app already points at still matches.
        Screens.stopServer();
        try {
            StoreActivity store = openStore(shelf);
            Screens.waitFor("the failure toast", () -> store.getString(R.string.network_failed_to_load)
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Screens.startServer();
        }
    }

    @Test
    public void downloadStoresTheMaterialAndTheShelfShowsIt() throws Exception {
        ActivityController<? extends AppCompatActivity> shelfController = Screens.launchController();
        AppCompatActivity shelf = shelfController.get();
        StoreActivity store = openStore(shelf);
        // The shelf is paused and stopped while the store is on top. The later restart and resume
        // must then bring the new book into its list.
        shelfController.pause().stop();
        Screens.rowWithText(store.findViewById(R.id.recycler_view), "Frans Voor Beginners").performClick();
        // The row click starts the detail screen for a result, and the request code shows which
        // request the result answers.
        ShadowActivity.IntentForResult forResult = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(RequestCode.DOWNLOAD_MATERIAL, forResult.requestCode);

        StoreDetailActivity detail = download(forResult.intent, R.string.store_download);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(Screens.tracked("download_material"));
        assertStoredRows();

        // Delivering RESULT_OK to the store makes it finish, which hands control back to the
        // shelf.
        shadowOf(store).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(store.isFinishing());
        shelfController.restart().start().resume();
        assertEquals(asList("Frans Voor Beginners", "French"), Screens.shownList(shelf));

        // stored once: download again replaces its children
        download(forResult.intent, R.string.store_download_again);
        assertStoredRows();
    }

    /**
     * Builds the detail screen from the intent and waits for its button to become enabled before
     * reading the label. The label tells a first download from a repeat. The method then clicks
     * and polls until the activity finishes, which is how a successful download ends.
     */
    private static StoreDetailActivity download(Intent intent, int label) {
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        Button load = detail.findViewById(R.id.button_load);
        Screens.waitFor("the download button", load::isEnabled);
        assertEquals(detail.getString(label), load.getText().toString());
        load.performClick();
        Screens.waitFor("the download", detail::isFinishing);
        return detail;
    }

    private static void assertStoredRows() {
        // Opens the database through the helper and counts the rows in each table. The counts
        // belong to the single French material, and any duplicate insert would raise them.
        SQLiteDatabase db = new VocabulariesDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "materials"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "units"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "sections"));
        assertEquals(15, DatabaseUtils.queryNumEntries(db, "entries"));
        assertEquals(18, DatabaseUtils.queryNumEntries(db, "targets"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "phonetics"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "examples"));
        db.close();
    }

    @Test
    public void failedDownloadShowsTheToastAndLetsTheUserTryAgain() {
        // A material with the id "missing". The server answers 404 when materials/ holds no file
        // of that name, and the test relies on that to make the download fail. Afterwards the
        // detail screen must stay open, with its button visible and its first label, so the user
        // can try again.
        Material missing = new Material();
        missing.setMaterialId("missing");
        missing.setMaterialTitle("Missing");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                StoreDetailActivity.getIntent(RuntimeEnvironment.getApplication(), missing)).setup().get();
        Button load = detail.findViewById(R.id.button_load);
        Screens.waitFor("the download button", load::isEnabled);
        load.performClick();

        Screens.waitFor("the failure toast", () -> detail.getString(R.string.network_failed_to_load)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertEquals(View.VISIBLE, load.getVisibility());
        assertEquals(detail.getString(R.string.store_download), load.getText().toString());
    }

    @Test
    public void downloadThatCannotBeStoredShowsTheToastAndLetsTheUserTryAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fetched once before the loop, so both passes build the detail intent from the same
        // material.
        Material french = VocabulariesApi.getInstance().getMaterial("fr-1").toBlocking().first();
        // a new material is inserted, a stored one updated
        for (int label : new int[] {R.string.store_download, R.string.store_download_again}) {
            // On the second pass the material is stored first. The button then reads "download
            // again", and the failure hits the update of a stored material rather than an insert.
            if (label == R.string.store_download_again) {
                Screens.store("fr-1");
            }
            StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                    StoreDetailActivity.getIntent(context, french)).setup().get();
            Button load = detail.findViewById(R.id.button_load);
            Screens.waitFor("the download button", load::isEnabled);
            // a folder in place of the database file: the database can't be opened
            File database = context.getDatabasePath("vocabularies.db");
            context.deleteDatabase("vocabularies.db");
            assertTrue(database.mkdir());
            ShadowToast.reset();
            load.performClick();

            Screens.waitFor("the failure toast", () -> detail.getString(R.string.network_failed_to_load)
                    .equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(detail.isFinishing());
            assertEquals(View.VISIBLE, load.getVisibility());
            assertEquals(detail.getString(label), load.getText().toString());
            // Removes the directory so that the next pass, and any later test, can create the
            // database again.
            assertTrue(database.delete());
        }
    }
}
