package n.brain.combat.main;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.model.Game;

/** Test driver: starts the main screen as the splash does, lets it lay itself out, taps its tiles. */
public class MainTaps {

    /**
     * Player alice with 0 points, opened at the device's current time.
     */
    public static Main2Activity start() {
        insertProfile(0);
        return open(System.currentTimeMillis()).get();
    }

    /** The player alice of title 1 with the default picture, as the profile screen stores her. */
    public static void insertProfile(int points) {
        ContentValues profile = new ContentValues();
        profile.put("username", "alice");
        profile.put("password", "secret");
        profile.put("img_uri", "android.resource://n.brain.combat/" + R.mipmap.brainbig);
        profile.put("points", points);
        profile.put("title", "1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.CONTENT_URI1, profile);
    }

    /** The main screen as the splash opens it, with the splash's network time, laid out. */
    public static ActivityController<Main2Activity> open(long timer) {
        // "timer" carries the network time the splash obtained.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class).putExtra("timer", timer);
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, i).setup();
        // Runs the work posted during setup before the first draw.
        idle(1);
        draw(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** The games table as SplashScreen.insertAllGames fills it on the first start. */
    public static void insertAllGames() {
        for (Game game : DbUtility.getAllGames()) {
            ContentValues cv = new ContentValues();
            cv.put("name", game.getName());
            cv.put("img_name", game.getImgName());
            cv.put("path", game.getPath());
            cv.put("time", game.getTime());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.CONTENT_URI2, cv);
        }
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
        // Down and up at one spot, 50 ms apart. The idle then runs whatever the tap posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    /** The main screen tile of this type (and text, if given). */
    public static MainTile tile(Main2Activity main, String type, String text) {
        for (MainTile tile : main.mainView.mainTileList)
            if (tile.getTypeOfTile().equals(type) && (text == null || text.equals(tile.getText())))
                return tile;
        // Fails the test and names the missing type.
        throw new AssertionError("no tile " + type);
    }

    /** Taps the centre of the tile's drawn image. */
    public static void tapTile(Main2Activity main, String type, String text) {
        MainTile tile = tile(main, type, text);
        // For a 100x80 bitmap at (10, 20), the tap lands at (60, 60).
        tap(main.mainView, tile.getL() + tile.getBitmap().getWidth() / 2, tile.getT() + tile.getBitmap().getHeight() / 2);
    }
}
