/*
 * Tests the profile screen under Robolectric against the app's content provider. On a first start
 * the splash leads to MainProfileActivity, where saving a filled form stores one player row and
 * opens the main screen, and saving without a username stores nothing. On the main screen, a tap
 * on the profile tile opens the stored row for editing. Rows are read through rows() and col(),
 * and screens are followed through next(), which builds the activity another one started.
 */
package n.brain.combat.profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import n.brain.combat.AppHost;
import n.brain.combat.R;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.main.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    ContentResolver resolver;

    @Before
    public void setUp() {
        AppHost.setUp();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Takes the next started activity of from, fails unless it targets type, and builds that
     * activity from the same intent so its extras carry over. It then runs what the setup posted;
     * with nothing started, the intent is null and the call throws.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private MainProfileActivity profileScreenOnFirstStart() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Ten seconds of looper time lets the splash start its next screen; with no player row,
        // that screen is expected to be the profile screen.
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        return next(splash, MainProfileActivity.class);
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads every column of the player table and moves to the first row for col; on an empty table
     * moveToFirst just returns false, and callers check getCount first.
     */
    private Cursor rows() {
        Cursor c = resolver.query(MyContentProvider.CONTENT_URI1, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    private String col(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** Draws the main screen until MainView has laid out its tiles (it needs three draws). */
    private View drawMainView(Main2Activity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++)
            decor.draw(canvas);
        return main.findViewById(R.id.main);
    }

    private void tap(View v, float x, float y) {
        // Uses the real uptime as the down time and puts the up 50 ms later, then runs the posted
        // work.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void firstSaveStoresANewPlayerAndOpensTheMainScreen() {
        MainProfileActivity profile = profileScreenOnFirstStart();
        type(profile, R.id.firstName, "Ana");
        type(profile, R.id.lastName, "Ilic");
        type(profile, R.id.username, "ana");
        type(profile, R.id.password, "pw");
        profile.findViewById(R.id.saveProfileBtn).performClick();

        Cursor c = rows();
        assertEquals(1, c.getCount());
        assertEquals("ana", col(c, "username"));
        assertEquals("Ana", col(c, "first_name"));
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("points")));
        assertEquals("1", col(c, "title"));
        // A new player gets points 0, title "1" and the default picture, stored as an
        // android.resource URI built from the brainbig mipmap's id.
        assertEquals("android.resource://n.brain.combat/" + R.mipmap.brainbig, col(c, "img_uri"));
        assertTrue(profile.isFinishing());

        // The main screen reads the new row: its rank picture ranks/1.png and the default picture.
        drawMainView(next(profile, Main2Activity.class));
    }

    @Test
    public void saveWithAnEmptyUsernameStoresNothing() {
        MainProfileActivity profile = profileScreenOnFirstStart();
        type(profile, R.id.password, "pw");
        profile.findViewById(R.id.saveProfileBtn).performClick();

        assertEquals(0, rows().getCount());
        assertEquals(profile.getString(R.string.profile_required), ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void profileTapOnTheMainScreenEditsTheStoredPlayer() {
        ContentValues cv = new ContentValues();
        cv.put("username", "ana");
        cv.put("password", "pw");
        cv.put("points", 300);
        cv.put("title", "2");
        resolver.insert(MyContentProvider.CONTENT_URI1, cv);
        // Built directly, without the splash, since a player row already exists.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        View mainView = drawMainView(main);
        tap(mainView, 69, 69); // centre of the profile picture tile (20..118 on the 320 px screen)
        MainProfileActivity profile = next(main, MainProfileActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("ana", ((EditText) profile.findViewById(R.id.username)).getText().toString());

        // The picture tap starts an ACTION_GET_CONTENT pick; the URI fed back as its result is
        // what the save then stores in place of the default.
        profile.findViewById(R.id.profileImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Only the username changes: the points 300 and title "2" inserted above must survive, and
        // the count staying 1 shows the save updated the row rather than inserting one.
        type(profile, R.id.username, "anna");
        profile.findViewById(R.id.saveProfileBtn).performClick();

        Cursor c = rows();
        assertEquals(1, c.getCount());
        assertEquals("anna", col(c, "username"));
        assertEquals(picture.toString(), col(c, "img_uri"));
        assertEquals("2", col(c, "title"));
        assertEquals(300, c.getInt(c.getColumnIndexOrThrow("points")));

        // The main screen beneath was left on "profile": the return must bring it back afresh.
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit, so other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
