package n.brain.combat.main;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import n.brain.combat.database.MyContentProvider;

/** Test driver: starts the main screen as the splash does, lets it lay itself out, taps its tiles. */
public class MainTaps {

    public static Main2Activity start() {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues profile = new ContentValues();
        profile.put("username", "alice");
        profile.put("password", "secret");
        profile.put("points", 0);
        profile.put("title", "1");
        app.getContentResolver().insert(MyContentProvider.CONTENT_URI1, profile);
        Intent i = new Intent(app, Main2Activity.class).putExtra("timer", System.currentTimeMillis());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, i).setup().get();
        idle(1);
        draw(main.getWindow().getDecorView());
        return main;
    }

    public static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Draws a view a few times, as the screen would, so custom views finish their layout. */
    public static void draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        for (int n = 0; n < 3; n++)
            v.draw(canvas);
    }

    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** Taps the centre of the drawn image of the main screen tile of this type (and text, if given). */
    public static void tapTile(Main2Activity main, String type, String text) {
        for (MainTile tile : main.mainView.mainTileList)
            if (tile.getTypeOfTile().equals(type) && (text == null || text.equals(tile.getText()))) {
                tap(main.mainView, tile.getL() + tile.getBitmap().getWidth() / 2, tile.getT() + tile.getBitmap().getHeight() / 2);
                return;
            }
        throw new AssertionError("no tile " + type);
    }
}
