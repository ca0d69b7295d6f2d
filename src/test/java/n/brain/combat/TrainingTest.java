/*
 * End-to-end Robolectric tests of the Harmony training game, MatchGame2. The first test goes from
 * the main screen through the game list and one game to the score screen, and checks what is kept
 * in the game's SharedPreferences. The second checks that no sound plays when sound is off and
 * that quitting starts no score screen. The third checks the intro dialog's countdown in a
 * multiplayer match. The tests tap through MainTaps helpers and read private fields by name with
 * ReflectionHelpers, so renaming fields such as correct, prevSign, timer, gameDialog or
 * alertDialog breaks them.
 */
package n.brain.combat;

import static n.brain.combat.main.MainTaps.idle;
import static n.brain.combat.main.MainTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import n.brain.combat.games.game1.MatchGame2;
import n.brain.combat.games.gamesDialog.GameDialog;
import n.brain.combat.games.gamesDialog.TrainingScoreActivity;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.main.MainTaps;
import n.brain.combat.main.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless from's next started activity is to, then builds to from that very intent so its
     * extras reach the new screen.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    @Test
    public void harmonyIsPlayedFromTheTrainingListAndItsScoresAreKept() {
        AppHost.setUp();
        Robolectric.buildActivity(SplashScreen.class).setup();
        idle(10);
        Main2Activity main = MainTaps.start();
        // The tile named icon0 leads to the training list, OnePlayer.
        MainTaps.tapTile(main, "icon0", null);

        OnePlayer list = follow(main, OnePlayer.class);
        GridView grid = (GridView) list.findViewById(R.id.one_player_grid);
        assertEquals(13, grid.getAdapter().getCount());
        // Each of the 13 games needs a picture in its grid cell.
        for (int i = 0; i < 13; i++)
            assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.one_player_img)).getDrawable());
        // Looks Harmony up by title, so the test does not depend on the grid's order.
        int harmony = list.titles.indexOf("Harmony");
        grid.performItemClick(grid.getAdapter().getView(harmony, null, grid), harmony, 0);

        MatchGame2 game = follow(list, MatchGame2.class);
        Dialog intro = ShadowDialog.getLatestDialog();
        View introView = intro.getWindow().getDecorView();
        // A tap in the middle of the intro dialog, followed by idle time, is what gets the game
        // going before the answers.
        tap(introView, introView.getWidth() / 2, introView.getHeight() / 2);
        idle(4);
        MediaPlayer sound = ReflectionHelpers.getField(game, "correct");
        // EMULATE makes the shadow player follow MediaPlayer's state rules, so restarting a sound
        // that is still playing is checked as on a device.
        shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as on a device
        for (int i = 0; i < 2; i++) {   // two quick right answers: the second restarts the sound
            // Right answer: Yes when the current sign equals the previous one, otherwise No.
            boolean same = ReflectionHelpers.getField(game, "prevSign").equals(ReflectionHelpers.getField(game, "currentSign"));
            game.findViewById(same ? R.id.matchYes : R.id.matchNo).performClick();
        }
        assertTrue(sound.isPlaying());
        // Three more answers given blindly, one Yes and two No, so five answers in all, with an
        // unknown number right.
        for (int i = 0; i < 3; i++)
            game.findViewById(i < 1 ? R.id.matchYes : R.id.matchNo).performClick();
        idle(30);

        TrainingScoreActivity score = follow(game, TrainingScoreActivity.class);
        int correct = Integer.parseInt(text(score, R.id.correctFinal));
        int incorrect = Integer.parseInt(text(score, R.id.incorrectFinal));
        int points = Integer.parseInt(text(score, R.id.currentFinal));
        assertEquals(5, correct + incorrect);
        // Five points per right answer minus one per wrong: 3 right and 2 wrong give 15 - 2 = 13.
        assertEquals(5 * correct - incorrect, points);
        assertEquals("Harmony", text(score, R.id.gameNameFinal));

        score.findViewById(R.id.backBtn).performClick();
        follow(score, OnePlayer.class);
        // Scores are kept in SharedPreferences named after the game.
        SharedPreferences kept = score.getSharedPreferences("Harmony", Context.MODE_PRIVATE);
        // After one game, best is the score but never below 0, while average is the plain score
        // even when it is negative.
        assertEquals(Math.max(points, 0), kept.getInt("best", 0));
        assertEquals(points, kept.getFloat("average", -99), 0.01);

        // A score screen rebuilt from the same intent reads the kept best back.
        TrainingScoreActivity again = Robolectric.buildActivity(TrainingScoreActivity.class, score.getIntent()).setup().get();
        assertEquals("" + Math.max(points, 0), text(again, R.id.bestFinal));
        again.findViewById(R.id.refreshBtn).performClick();
        follow(again, MatchGame2.class);
        // Refresh starts a new round and counts it, so two games are on record.
        assertEquals(2, kept.getInt("numOfGames", 0));
    }

    @Test
    public void harmonyPlaysNoSoundWhenSoundIsOffAndEndsNothingAfterAQuit() {
        AppHost.setUp();
        // Sound is switched off in myPref before the game is built, so the game reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
        MatchGame2 game = Robolectric.buildActivity(MatchGame2.class).setup().get();
        View introView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(introView, introView.getWidth() / 2, introView.getHeight() / 2);
        idle(4);
        game.findViewById(R.id.matchYes).performClick();
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(game, "correct")).isPlaying());
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(game, "incorrect")).isPlaying());

        game.onBackPressed();
        // Back asks for confirmation, and the positive button confirms the quit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(30);
        assertNull(shadowOf(game).getNextStartedActivity());   // no score screen after the quit
    }

    @Test
    public void harmonyMatchIntroCountsASecondATimeAndEndsOnce() {
        AppHost.setUp();
        ByteArrayOutputStream pic = new ByteArrayOutputStream();
        // An 8x8 PNG stands for the opponent's picture sent in a match.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, pic);
        Intent match = new Intent(RuntimeEnvironment.getApplication(), MatchGame2.class).putExtra("multiplayer", true)
                .putExtra("opponent_picture", pic.toByteArray()).putExtra("img_uri", "android.resource://n.brain.combat/" + R.mipmap.brainbig);
        MatchGame2 game = Robolectric.buildActivity(MatchGame2.class, match).setup().get();
        final int[] ends = {0};
        GameDialog intro = ReflectionHelpers.getField(game, "gameDialog");
        intro.setHandler(new Handler() {   // counts the intro's end messages, and the intro stays up
            @Override
            public void handleMessage(Message msg) {
                ends[0]++;
            }
        });
        // s runs from 5 down to -4, ten rounds: after each the timer is max(s - 1, 0), that is 4,
        // 3, 2, 1, then 0 six times. The countdown stops at zero, and the handler gets exactly one
        // end message.
        for (int s = 5; s > -5; s--) {
            MainTaps.draw(intro);   // three redraws a second
            idle(1);
            assertEquals(Math.max(s - 1, 0), (int) ReflectionHelpers.getField(intro, "timer"));
        }
        assertEquals(1, ends[0]);

        // Closes the intro as the game's own handler would, so the round runs and the ending
        // dialog appears.
        ReflectionHelpers.<Handler>getField(game, "handler").sendEmptyMessage(MatchGame2.DISMISS_DIALOG);
        idle(31);
        Dialog end = ReflectionHelpers.getField(game, "alertDialog");
        assertTrue(end.isShowing());
        tap(ReflectionHelpers.<View>getField(game, "gameDialog2"), 10, 10);   // a tap on the closing panel starts no new round
        idle(40);
        assertTrue(game.isFinishing());
        // The game is finishing and still holds the first ending dialog, so the tap made no second
        // one.
        assertSame(end, ReflectionHelpers.getField(game, "alertDialog"));
        new GameDialog(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));   // nor does one on a panel without a handler
    }
}
