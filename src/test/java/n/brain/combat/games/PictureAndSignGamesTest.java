/*
 * Robolectric tests for four picture and sign games. Each game is played for one right and one
 * wrong answer, and its TrainingScoreActivity is then checked. watch and tapPicture drive the two
 * follow games: watch records the pictures shown one per second, and tapPicture taps the choice
 * whose drawable came from a given resource. The calculation and sign games are solved by parsing
 * the text on screen.
 */
package n.brain.combat.games;

import static n.brain.combat.games.GameTaps.ends;
import static n.brain.combat.games.GameTaps.open;
import static n.brain.combat.games.GameTaps.text;
import static n.brain.combat.main.MainTaps.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import n.brain.combat.AppHost;
import n.brain.combat.R;
import n.brain.combat.games.game12.CalculateActivity;
import n.brain.combat.games.game14.CorrectSign;
import n.brain.combat.games.game7.FollowActivity;
import n.brain.combat.games.game8.UnfollowActivity;
import n.brain.combat.games.gamesDialog.TrainingScoreActivity;
import n.brain.combat.main.MainTaps;

@RunWith(RobolectricTestRunner.class)
public class PictureAndSignGamesTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        MainTaps.insertAllGames();
    }

    /** One right and one wrong answer: the header shows 4; when the time is up the score screen shows the counts. */
    private void endsWithOneRightOneWrong(Activity game, String title) {
        // The score screen is built from the intent that ends returns, so it shows the extras the
        // game actually sent.
        Activity score = Robolectric.buildActivity(TrainingScoreActivity.class, ends(game, title, 60, 1, 1, 4)).setup().get();
        assertEquals(title, text(score, R.id.gameNameFinal));
        assertEquals("1", text(score, R.id.correctFinal));
        assertEquals("1", text(score, R.id.incorrectFinal));
    }

    /** The pictures as the player sees them come, one a second, until the pictures to tap come up. */
    private List<Integer> watch(Activity game) {
        List<Integer> shown = new ArrayList<>();
        ImageView show = (ImageView) game.findViewById(R.id.followShow);
        idle(0);
        while (game.findViewById(R.id.followPictures).getVisibility() != View.VISIBLE) {
            // Records the resource id that the show view's current drawable was created from, then
            // lets a second pass.
            shown.add(shadowOf(show.getDrawable()).getCreatedFromResId());
            idle(1);
        }
        return shown;
    }

    private void tapPicture(Activity game, int picture) {
        for (int id : new int[]{R.id.follow0, R.id.follow1, R.id.follow2, R.id.follow3}) {
            ImageView view = (ImageView) game.findViewById(id);
            // A choice is matched by the resource id its drawable was made from, and every one of
            // the four choices that matches is tapped.
            if (shadowOf(view.getDrawable()).getCreatedFromResId() == picture)
                view.performClick();
        }
    }

    /** Taps a sequence back in the given order (right), then the next one the other way (wrong). */
    private void playsBack(String title, Class<? extends Activity> type, boolean reverse) {
        Activity game = open(title, type);
        List<Integer> shown = watch(game);
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++)
            tapPicture(game, shown.get(reverse ? 2 - i : i));
        // Three right taps in the first round bring the header to 5.
        assertEquals("5", text(game, R.id.match2Score));

        shown = watch(game);
        // The first tap of the second sequence goes to the picture that belongs last: index 2 in
        // forward order and index 0 in reverse. This is the one wrong answer.
        tapPicture(game, shown.get(reverse ? 0 : 2));
        endsWithOneRightOneWrong(game, title);
    }

    @Test
    public void firstInFirstOutTakesThePicturesBackInTheOrderTheyCame() {
        playsBack("First in, first out", FollowActivity.class, false);
    }

    @Test
    public void lastInFirstOutTakesThePicturesBackInReverseOrder() {
        playsBack("Last in, first out", UnfollowActivity.class, true);
    }

    /**
     * Evaluates "a op b" split on single spaces. + and - are checked by symbol, and any other
     * operator is taken as multiplication; for example, "7 - 3" gives 4.
     */
    private int value(String calculation) {
        String[] p = calculation.split(" ");
        int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[2]);
        return p[1].equals("+") ? a + b : p[1].equals("-") ? a - b : a * b;
    }

    @Test
    public void closerIsBetterWantsTheCalculationNearerTheTarget() {
        Activity game = open("Closer is better", CalculateActivity.class);
        for (boolean right : new boolean[]{true, false}) {
            int target = Integer.parseInt(text(game, R.id.calculateTarget));
            // The comparison is strict, so when both distances are equal, calculate1 is treated as
            // closer.
            boolean firstCloser = Math.abs(value(text(game, R.id.calculate0)) - target)
                    < Math.abs(value(text(game, R.id.calculate1)) - target);
            // When right is true this taps the closer calculation, and when it is false the
            // farther one.
            game.findViewById(firstCloser == right ? R.id.calculate0 : R.id.calculate1).performClick();
        }
        endsWithOneRightOneWrong(game, "Closer is better");
    }

    @Test
    public void correctSignWantsTheOneSignThatMakesTheEquationTrue() {
        Activity game = open("Correct sign", CorrectSign.class);
        int[] signs = {R.id.signPlus, R.id.signMinus, R.id.signTimes, R.id.signDivide};
        for (boolean right : new boolean[]{true, false}) {
            // The equation reads "a ? b = c" with single spaces, so the operands are at indexes 0,
            // 2 and 4.
            String[] e = text(game, R.id.signEquation).split(" ");
            int a = Integer.parseInt(e[0]), b = Integer.parseInt(e[2]), c = Integer.parseInt(e[4]);
            // Gives the index of the first sign that holds, checked in the order plus, minus,
            // times; otherwise division is assumed. For example, 6 ? 2 = 3 fails 8, 4 and 12, so
            // it gives 3.
            int sign = a + b == c ? 0 : a - b == c ? 1 : a * b == c ? 2 : 3;
            // (sign + 1) % 4 picks the next sign around, so division wraps to plus for the wrong
            // tap.
            game.findViewById(signs[right ? sign : (sign + 1) % 4]).performClick();
        }
        endsWithOneRightOneWrong(game, "Correct sign");
    }
}
