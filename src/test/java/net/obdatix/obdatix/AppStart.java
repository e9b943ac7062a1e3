package net.obdatix.obdatix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.obdatix.obdatix.ui.launch.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import bulb.BulbStandIn;

/**
 * The app's start (README): Robolectric plays the phone, the launcher intent opens MainActivity,
 * the bulb and cloud stand-ins run on 127.0.0.1 and the phone's Wi-Fi and DHCP information point
 * at them. Prints what the home screen lists and saves a picture of it as target/home.png.
 * Run through JUnit only because Robolectric needs its runner; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness().startCloud();
        try {
            new BulbStandIn("LED", "127.0.0.2").name("Colour bulb").start();
            new BulbStandIn("LED2", "127.0.0.3").name("White bulb").start();
            new BulbStandIn("RECPTC", "127.0.0.4").name("Socket").start();
            new BulbStandIn("WIND", "127.0.0.5").name("Fan").start();
            MainActivity activity = AppHarness.launchOnWifi().get();
            // Discovery, then one state poll (every 3 s) for the rows' state text.
            AppHarness.await(() -> AppHarness.homeRows(activity).size() == 4, 15000);
            AppHarness.await(() -> AppHarness.homeRows(activity).stream().allMatch(r -> r.contains(" | ")), 8000);
            System.out.println("Home screen lists:");
            for (String row : AppHarness.homeRows(activity)) System.out.println("  " + row);
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/home.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + file.getAbsolutePath());
        } finally {
            harness.stop();
        }
    }
}
