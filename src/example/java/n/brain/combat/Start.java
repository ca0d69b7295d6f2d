package n.brain.combat;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.SplashScreen;

/**
 * The program's start: opens the launcher (SplashScreen) under Robolectric, lets the splash run
 * its time, follows each activity it starts and saves the screen it lands on as target/start.png.
 * With -Dusername=... -Dpassword=... a profile is stored first, so the start lands on the main
 * screen; without, on an empty database, it lands on the profile screen. It runs on a phone-sized
 * screen (360x640 dp at xhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Runs the test class through JUnit from a plain main, printing each failure's trace and
     * exiting with 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.setUp();
        // A profile is inserted only when the username property is set; a missing password is
        // stored as "", points start at 0 and title at "1".
        if (System.getProperty("username") != null) {
            ContentValues profile = new ContentValues();
            profile.put("username", System.getProperty("username"));
            profile.put("password", System.getProperty("password", ""));
            profile.put("points", 0);
            profile.put("title", "1");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.CONTENT_URI1, profile);
        }

        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The main looper is paused under Robolectric, so the splash's delayed work runs only
        // while idling. Ten seconds must cover the splash's delay, or no next activity is started.
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        Intent next;
        // Follows the chain of started activities until none is pending. The activity built last
        // is the one that gets saved.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            // Each screen is idled for one second so that any activity it starts in that time is
            // queued for the next pass.
            shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has its size from setup(), so the bitmap matches the laid-out screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Custom views such as MainView scale and lay out their bitmaps over their first draws.
        for (int i = 0; i < 3; i++)
            root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Landed on " + activity.getClass().getName() + "; screen saved as target/start.png");
    }
}
