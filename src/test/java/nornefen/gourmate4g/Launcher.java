package nornefen.gourmate4g;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as Android does (App, then MainView), lets the main looper run
 * for -Drun.seconds (default 5), then writes the screen to -Dscreen.png (default target/screen.png).
 * Not a test: README "Start" runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Launcher {
    @Test
    public void run() throws Exception {
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        View screen = mainView.getWindow().getDecorView().getRootView();
        Bitmap bitmap = null;
        long end = System.currentTimeMillis() + 1000L * Long.getLong("run.seconds", 5);
        for (int frame = 0; System.currentTimeMillis() < end; frame++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // a frame every 200 ms, as the display would draw them (images load when drawn)
            if (frame % 10 == 0 && screen.getWidth() > 0) {
                bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
            }
        }
        String path = System.getProperty("screen.png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
