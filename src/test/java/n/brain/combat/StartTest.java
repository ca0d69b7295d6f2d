/*
 * Robolectric tests of the first launch. They check that the splash screen opens the profile
 * screen or the main screen depending on whether a profile row exists, and that the games table is
 * seeded only once. splashOpens builds the splash screen, advances the main looper ten seconds so
 * its delayed start can fire, and returns the class the splash screen started. games counts the
 * rows read back through DbUtility.
 */
package n.brain.combat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.main.SplashScreen;
import n.brain.combat.profile.MainProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    ContentResolver resolver;

    @Before
    public void setUp() {
        // AppHost.setUp has to run before any activity is built, so MusicService binding and the
        // media files work.
        AppHost.setUp();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private String splashOpens() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private int games() {
        return DbUtility.getAllGames(resolver.query(MyContentProvider.CONTENT_URI2, DbUtility.games_projection, null, null, null)).size();
    }

    @Test
    public void firstStartSeedsTheGamesOnceAndOpensTheProfileScreen() {
        assertEquals(MainProfileActivity.class.getName(), splashOpens());
        // A second splash start must not seed again, so the count stays at 13.
        assertEquals(13, games());

        splashOpens();
        assertEquals(13, games());
    }

    @Test
    public void startWithAStoredProfileOpensTheMainScreen() {
        // The same columns MainProfileActivity writes for a new player, without names and picture.
        ContentValues profile = new ContentValues();
        profile.put("username", "alice");
        profile.put("password", "secret");
        profile.put("points", 0);
        profile.put("title", "1");
        resolver.insert(MyContentProvider.CONTENT_URI1, profile);

        assertEquals(Main2Activity.class.getName(), splashOpens());
    }
}
