/*
 * One Robolectric test of leaving the app. It records each MediaPlayer created, so it can check
 * that the music service's player starts. It then visits the profile screen and returns, and
 * checks that a countdown broadcast still updates the main screen's timer text. Finally it answers
 * yes to the quit question after Back and expects the activity to finish and the music to stop.
 */
package n.brain.combat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import n.brain.combat.AppHost;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    @Test
    public void yesOnTheQuitQuestionClosesTheAppAndStopsTheMusicAfterAVisitToTheProfile() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer created from here on, because the music service's player
        // cannot be reached otherwise.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        AppHost.setUp();
        MainTaps.insertProfile(0);
        ActivityController<Main2Activity> controller = MainTaps.open(System.currentTimeMillis());
        Main2Activity main = controller.get();
        // Android hands the start the main screen asked for to the bound music service
        main.mServ.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
        // The first player created after the listener was set, which this test takes to be the
        // music.
        MediaPlayer music = players.get(0);
        assertTrue(music.isPlaying());

        // to the profile screen and back with Back: the countdown reaches the main screen again
        MainTaps.tapTile(main, "profile", null);
        // Tapping the profile tile leaves the screen; this cycle stands for coming back with Back.
        controller.pause().stop().restart().start().resume();
        // 65 seconds in the countdown extra must show as "01 : 05", minutes then seconds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("n.brain.combat.countdown_br").putExtra("countdown", 65L));
        MainTaps.idle(1);
        assertEquals("01 : 05", main.mainView.getTimer());

        main.onBackPressed();
        // The positive button is the yes answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainTaps.idle(1);

        assertTrue(main.isFinishing());
        // isReallyPlaying reads the shadow's own play state.
        assertFalse(shadowOf(music).isReallyPlaying());
    }
}
