// The start (not a test; the normal test run skips it): runs the app in Robolectric against the
// stand-in server and saves a picture of its screen to target/start-screen.png.
// mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.solberix.sixztc.stubserver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.solberix.sixztc.ui.home.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    /**
     * Launches the manifest's launcher activity, follows the screens it opens for 5 s and draws the
     * top one. (Android types stay inside the method: JUnit scans method signatures outside the sandbox.)
     */
    @Test
    public void start() throws Exception {
        HostSupport.mainLooperCallbacks();
        StubServer server = StubServer.start();
        try {
            Activity top = Robolectric.buildActivity(Welcome.class).setup().get();
            for (int step = 0; step < 25; step++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    top = Robolectric.buildActivity(screen, next).setup().get();
                }
            }
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            View decor = top.getWindow().getDecorView();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                DisplayMetrics dm = top.getResources().getDisplayMetrics();
                decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start screen (" + top.getClass().getSimpleName() + "): " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
