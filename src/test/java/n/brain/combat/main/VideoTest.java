/*
 * One Robolectric test of watching a video for a life. mainPref is seeded so the screen opens with
 * current timer 2. The countdown service runs for five seconds and the time shown is read back. A
 * video tap must raise the timer to 3, restart the countdown with that exact time left, save it
 * with a fresh time_now, and schedule an alarm for when it runs out. A second video raises it to 4
 * and saves a later time_now.
 */
package n.brain.combat.main;

import static n.brain.combat.main.MainTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import n.brain.combat.AppHost;
import n.brain.combat.BroadcastService;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void aWatchedVideoAddsOneLifeAndTheCountdownGoesOn() throws Exception {
        AppHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        SharedPreferences saved = app.getSharedPreferences("mainPref", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // One ONE_CURRENT_MILISEC plus 600000 ms (ten minutes) left, which the test expects to
        // give current timer 2.
        saved.edit().putLong("time_now", now).putLong("time_left", Main2Activity.ONE_CURRENT_MILISEC + 600000).commit();
        Main2Activity main = start();
        assertEquals(2, main.mainView.getCurrentTimer());

        // the countdown runs in its service for a few seconds, shown on the main screen
        Intent countdown = shadowApp.getNextStartedService();
        // Skips other service starts, such as the music, until the first BroadcastService start.
        while (!countdown.getComponent().getClassName().equals(BroadcastService.class.getName()))
            countdown = shadowApp.getNextStartedService();
        Robolectric.buildService(BroadcastService.class, countdown).create().startCommand(0, 1);
        idle(5);
        String[] shown = main.mainView.getTimer().split(" : ");
        // Converts the shown "mm : ss" back to milliseconds, e.g. "09 : 55" gives (9 * 60 + 55) *
        // 1000 = 595000, which lies inside the expected window below ten minutes.
        long left = (Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1])) * 1000L;
        assertTrue(left > 500000 && left < 600000);

        tapTile(main, "playVideo", null);

        assertEquals(3, main.mainView.getCurrentTimer());
        Intent more = shadowApp.getNextStartedService();
        assertEquals(3, more.getIntExtra("currentTimer", -1));
        // The restarted countdown and the saved time_left must both carry exactly the time that
        // was shown.
        assertEquals(left, more.getLongExtra("secLeft", -1));
        assertEquals(left, saved.getLong("time_left", -1));
        assertTrue(saved.getLong("time_now", 0) >= now);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long alarm = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        // The alarm must fall within 10 s of now plus the remaining time.
        assertTrue(Math.abs(alarm - System.currentTimeMillis() - left) < 10000);

        // a second video a little later saves its own time by the device clock (no time server answers here)
        long first = saved.getLong("time_now", 0);
        // 100 ms pass so the second save's device-clock time_now must be at least that much later.
        Thread.sleep(100);
        tapTile(main, "playVideo", null);
        assertEquals(4, main.mainView.getCurrentTimer());
        assertTrue(saved.getLong("time_now", 0) >= first + 100);
    }
}
