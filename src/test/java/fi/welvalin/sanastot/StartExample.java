package fi.welvalin.sanastot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here, Robolectric: opens the launcher activity, prints the texts
 * that the screen shows and saves it as target/screen.png. Not part of the test run; the README
 * names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        AppCompatActivity activity = Screens.launch();
        View empty = activity.findViewById(R.id.text_empty);
        View list = activity.findViewById(R.id.recycler_view);
        Screens.waitFor("the shelf", () -> empty.isShown() || list.isShown());

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen shows: " + Screens.shownTexts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
