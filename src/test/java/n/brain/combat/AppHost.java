package n.brain.combat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import n.brain.combat.main.MusicService;

/**
 * Does what Android itself does for the app and Robolectric leaves to the test: binds MusicService
 * when an activity asks, and lets the raw sounds, music and video play. Each test is a new process
 * to the app, so the support library's LocalBroadcastManager starts anew, as Robolectric does with
 * the framework's own singletons.
 */
public class AppHost {

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the cached instance makes the next getInstance build one for this test's
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Each raw resource reports 1000 ms of length and no preparation delay, so prepare
        // completes at once.
        int[] raws = {R.raw.music, R.raw.corrects, R.raw.incorrects, R.raw.video_1};
        for (int raw : raws) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // bindService then hands out this real MusicService's binder to any activity that binds
        // it.
        MusicService music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
    }
}
