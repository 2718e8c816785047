package com.dalvelor.tvlistings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start command (README): runs the stand-in server, launches MainActivity with a saved lineup,
 * lets it load, and writes what it shows to screens/main.png in the build folder (target/). Not part
 * of the test run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("http.proxyPort"));
        try {
            Context context = ApplicationProvider.getApplicationContext();
            SavedLineup.save(context);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View loadingPanel = activity.findViewById(R.id.loading_panel);
            SavedLineup.waitFor(() -> loadingPanel.getVisibility() == View.GONE);
            // let the channel logos arrive and fade in (a frame drawn every 50 ms)
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                root.draw(new Canvas(bitmap));
                Thread.sleep(50);
            }

            // the build folder: target, or the one given with -Dout=...
            File dir = new File(System.getProperty("out", "target"), "screens");
            dir.mkdirs();
            File out = new File(dir, "main.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("SCREENSHOT: " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            assertTrue(out.length() > 1000);
        } finally {
            server.stop();
        }
    }
}
