package fi.welvalin.sanastot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.VocabulariesServer;

import fi.welvalin.sanastot.local.VocabulariesLocal;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.network.VocabulariesApi;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: run the stand-in API server, start the app as its launcher does, wait for
 * background work, read the screen.
 */
public final class Screens {

    private static VocabulariesServer sServer;
    private static int sPort;

    private Screens() {
    }

    /** Starts the stand-in API server, once for all tests on one port, and points the app at it. */
    public static VocabulariesServer startServer() throws IOException {
        if (sServer == null) {
            sServer = new VocabulariesServer(Paths.get("stubs/api-server"));
            System.setProperty(VocabulariesApi.ENDPOINT_SETTING, sServer.start(sPort));
            sPort = URI.create(sServer.url()).getPort();
        }
        return sServer;
    }

    public static void stopServer() {
        sServer.stop();
        sServer = null;
    }

    /** Runs the work on the app's local database. */
    public static <T> T withLocal(Function<VocabulariesLocal, T> work) {
        VocabulariesLocal local = new VocabulariesLocal(RuntimeEnvironment.getApplication());
        try {
            local.open();
            return work.apply(local);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            local.close();
        }
    }

    /** Stores the material of the stand-in server, as a download does. */
    public static Material store(String materialId) throws IOException {
        startServer();
        Material material = VocabulariesApi.getInstance().getMaterial(materialId).toBlocking().first();
        withLocal(local -> {
            local.insertMaterial(material);
            return null;
        });
        return material;
    }

    /** Starts the stand-in API server, then the activity that the launcher intent of the app names. */
    @SuppressWarnings("unchecked")
    public static AppCompatActivity launch() throws IOException, ClassNotFoundException {
        return launchController().get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends AppCompatActivity> launchController() throws IOException, ClassNotFoundException {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends AppCompatActivity> launcher =
                (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper until the condition holds, while Rx's background threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the child of the list (a row) that shows the text. */
    public static View rowWithText(ViewGroup list, String text) {
        View[] row = new View[1];
        waitFor("a row that shows " + text, () -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                if (shownTexts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Waits for the activity's list to show texts, and returns them. */
    public static List<String> shownList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor("the list", () -> list.isShown() && !shownTexts(list).isEmpty());
        return shownTexts(list);
    }

    /** Whether the tracking stand-in logged the event for the tracker that the build configures. */
    public static boolean tracked(String event) {
        String tracker = " for " + BuildConfig.PIWIK_URL + " site " + BuildConfig.PIWIK_SITE_ID;
        return ShadowLog.getLogsForTag("Piwik").stream()
                .anyMatch(log -> log.msg.contains(event) && log.msg.endsWith(tracker));
    }

    /** The texts of the text views that are shown, in the order of the view tree. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
