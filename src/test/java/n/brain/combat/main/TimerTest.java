/*
 * Robolectric tests of the life timer on the main screen, against a fixed clock NOW passed as the
 * splash's network time. setUp stores a countdown saved 10 minutes before NOW with 30 min 10 s to
 * run, which ends at NOW + 20 min 10 s. The first test checks which timer picture the "timer1"
 * tile shows at NOW, after the countdown service runs, and 30 minutes later. The second checks
 * that the alarm scheduled after a video posts the timer-full notification.
 */
package n.brain.combat.main;

import static n.brain.combat.main.MainScreenTest.app;
import static n.brain.combat.main.MainTaps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import n.brain.combat.AlarmManagerBroadcastReceiver;
import n.brain.combat.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest {

    static final long MIN = 60 * 1000;
    /**
     * Fixed epoch milliseconds, so the saved time and every start time give the same remaining
     * time on each run.
     */
    static final long NOW = 1700000000000L;

    @Before
    public void setUp() throws Exception {
        MainScreenTest.profile();
        // saved 10 minutes before this start, with 30 minutes 10 seconds to fill the timer
        app.getSharedPreferences("mainPref", 0).edit().putLong("time_now", NOW - 10 * MIN).putLong("time_left", 30 * MIN + 10000).commit();
    }

    /**
     * Scales the timer image resource to the big circle's width less 20, the way
     * MainView.scaleDown is called here, and compares it pixel for pixel with the tile's bitmap.
     */
    static boolean bars(Main2Activity main, int timer) {
        return MainTaps.tile(main, "timer1", null).getBitmap().sameAs(MainView.scaleDown(
                BitmapFactory.decodeResource(app.getResources(), timer), main.mainView.bigCircleSclaled.getWidth() - 20, true));
    }

    @Test
    public void livesComeFromTheSavedTimeAndTheCountdownMovesTheTimer() {
        // At NOW the saved countdown has 20 min 10 s left and the tile must show the timer24
        // picture.
        Main2Activity main = MainScreenTest.start(NOW);
        assertTrue(bars(main, R.mipmap.timer24));

        MainScreenTest.runServices(main);
        idle(1);
        assertTrue(MainScreenTest.screen(main.mainView).keySet().toString().contains("00 : 0"));
        // After ten more seconds the countdown must have moved the tile on to timer34.
        idle(10);
        assertTrue(bars(main, R.mipmap.timer34));

        // At NOW + 30 min the saved end passed 9 min 50 s earlier, and a fresh start must show
        // timer44.
        Main2Activity later = MainScreenTest.start(NOW + 30 * MIN);
        assertTrue(bars(later, R.mipmap.timer44));
    }

    @Test
    public void theAlarmPostsTheTimerFullNotification() {
        Main2Activity main = MainScreenTest.start(NOW);
        MainScreenTest.runServices(main);
        MainTaps.tapTile(main, "playVideo", null);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        new AlarmManagerBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.timer_full), shadowOf(posted).getContentText());
        assertEquals(SplashScreen.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
