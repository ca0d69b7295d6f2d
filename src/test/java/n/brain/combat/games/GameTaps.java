/*
 * Helpers shared by the game tests. open drives the app from the OnePlayer grid to a running
 * training game and taps its intro away, text reads what a TextView shows, and ends checks the
 * header score, waits out the round and checks the extras the game passed to
 * TrainingScoreActivity. A test calls open first and ends last, because ends reads the next
 * activity the game started and expects the game to be finishing.
 */
package n.brain.combat.games;

import static n.brain.combat.main.MainTaps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import n.brain.combat.OnePlayer;
import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.games.gamesDialog.TrainingScoreActivity;

/** Test driver: opens a training game from OnePlayer, taps its intro away and checks how its round ends. */
public class GameTaps {

    /** Taps the game's item in OnePlayer (sorted by name, as the provider gives them), starts what it opens and taps the intro away. */
    public static <T extends Activity> T open(String title, Class<T> type) {
        OnePlayer onePlayer = Robolectric.buildActivity(OnePlayer.class).setup().get();
        GridView grid = (GridView) onePlayer.findViewById(R.id.one_player_grid);
        // The position is the index of the title in the list DbUtility builds from every row of
        // the games table, so the grid must list the games in that same order; a title not in the
        // list gives -1.
        int position = new DbUtility().getAllGamesTitles(DbUtility.getAllGames(onePlayer.getContentResolver()
                .query(MyContentProvider.CONTENT_URI2, DbUtility.games_projection, null, null, null))).indexOf(title);
        // performItemClick needs a child view, so the adapter's own view for that position is
        // passed, with the position also used as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent started = shadowOf(onePlayer).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The game is built from the exact intent that OnePlayer started, so it gets the same
        // extras a real launch would.
        T game = Robolectric.buildActivity(type, started).setup().get();

        Dialog intro = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content frame is the view that takes the touch.
        View gameDialog = ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, (10, 10), make a single tap inside the
        // dialog view.
        gameDialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gameDialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // idle(0) is called before the check so that any work the tap posted can run first.
        idle(0);
        assertTrue(!intro.isShowing());
        return game;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if no such view exists.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the score in the header, lets the round's time run out and checks what TrainingScoreActivity is given. */
    public static Intent ends(Activity game, String title, int seconds, int correct, int incorrect, int score) {
        // The score is compared as text, so a score of 44 must show as "44".
        assertEquals("" + score, text(game, R.id.match2Score));
        // The wait is one second longer than the round, so the round's end falls inside it.
        idle(seconds + 1);
        Intent end = shadowOf(game).getNextStartedActivity();
        assertEquals(TrainingScoreActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(title, end.getStringExtra("gameName"));
        // The default of -1 makes a missing extra fail against any count from zero up.
        assertEquals(correct, end.getIntExtra("correct", -1));
        assertEquals(incorrect, end.getIntExtra("incorrect", -1));
        assertEquals(score, end.getIntExtra("score", -1));
        assertTrue(game.isFinishing());
        return end;
    }
}
