package fi.welvalin.sanastot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fi.welvalin.sanastot.fragment.BooksFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherShowsTheShelf() throws Exception {
        AppCompatActivity activity = Screens.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BooksFragment);
        View empty = activity.findViewById(R.id.text_empty);
        Screens.waitFor("the empty shelf", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(Screens.shownTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.books_empty)));
    }

    @Test
    public void releaseBuildPlantsCrashReportingTree() {
        assertFalse(BuildConfig.DEBUG);
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof CrashReportingTree));
    }
}
