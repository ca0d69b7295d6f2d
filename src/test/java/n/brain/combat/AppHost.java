package n.brain.combat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import n.brain.combat.main.MusicService;

/**
 * Does what Android itself does for the app and Robolectric leaves to the test: binds MusicService
 * when an activity asks, and lets the raw sounds, music and video play.
 */
public class AppHost {

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        int[] raws = {R.raw.music, R.raw.corrects, R.raw.incorrects, R.raw.video_1};
        for (int raw : raws) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        MusicService music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
    }
}
