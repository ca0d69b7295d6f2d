/*
 * Robolectric tests for four number games. Each test opens a game through GameTaps.open, plays a
 * short scripted round by reading the numbers on screen and tapping right or wrong views, and
 * checks the counts and score with GameTaps.ends. The last test builds HigherOrLower directly with
 * multiplayer extras, records the local MY_SCORE broadcasts and checks the result the game
 * returns. setUp runs before every test so the games are in the provider that open reads.
 */
package n.brain.combat.games;

import static n.brain.combat.games.GameTaps.ends;
import static n.brain.combat.games.GameTaps.open;
import static n.brain.combat.games.GameTaps.text;
import static n.brain.combat.main.MainTaps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import n.brain.combat.AppHost;
import n.brain.combat.R;
import n.brain.combat.games.game10.SumActivity;
import n.brain.combat.games.game2.LowerNumber;
import n.brain.combat.games.game5.MemoryNumber;
import n.brain.combat.games.game6.HigherOrLower;
import n.brain.combat.main.MainTaps;

@RunWith(RobolectricTestRunner.class)
public class NumberGamesTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        // open looks up the game's title among these rows, so they must be inserted before any
        // test runs.
        MainTaps.insertAllGames();
    }

    /**
     * Collects only the VISIBLE children of the group, in layout order, so the size is the number
     * of tiles still in play; a child that is not a TextView throws ClassCastException.
     */
    private ArrayList<TextView> children(Activity game, int id) {
        ViewGroup group = (ViewGroup) game.findViewById(id);
        ArrayList<TextView> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getVisibility() == View.VISIBLE)
                views.add((TextView) group.getChildAt(i));
        return views;
    }

    /**
     * Returns the view with the lowest number when lowest is true and the highest when it is
     * false. A view replaces the pick whenever its comparison with the pick equals lowest, so with
     * false, ties go to the later view. For example, with 3, 7 and 5 and lowest false, 7 replaces
     * 3 and 5 does not replace 7. An empty list throws from get(0).
     */
    private TextView byNumber(ArrayList<TextView> views, boolean lowest) {
        TextView pick = views.get(0);
        for (TextView v : views)
            if ((Integer.parseInt(v.getText().toString()) < Integer.parseInt(pick.getText().toString())) == lowest)
                pick = v;
        return pick;
    }

    @Test
    public void movingUpwardClearsTheBoardFromTheLowestAndDealsANewOne() {
        Activity game = open("Moving upward", LowerNumber.class);
        MediaPlayer sound = ReflectionHelpers.getField(game, "correct");
        shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);   // as on a device
        // Tapping the highest number first is the one wrong answer, and nine tiles are left
        // showing.
        byNumber(children(game, R.id.lowerGrid), false).performClick();
        assertEquals(9, children(game, R.id.lowerGrid).size());
        // Nine right taps, each on the lowest tile left, take the count from 9 down to 1; the last
        // tap empties the board, and a new one is dealt, as the check after the loop shows.
        for (int i = 9; i > 0; i--) {
            assertEquals(i, children(game, R.id.lowerGrid).size());
            byNumber(children(game, R.id.lowerGrid), true).performClick();
        }
        // quick right answers restart the right answer's sound
        assertTrue(sound.isPlaying());
        assertEquals(9, children(game, R.id.lowerGrid).size());
        // Nine right answers and one wrong answer in the 60-second round give 44.
        ends(game, "Moving upward", 60, 9, 1, 44);
    }

    @Test
    public void howFarCanYouGoHidesTheNumberAndGrowsOrShrinksIt() {
        Activity game = open("How far can you go?", MemoryNumber.class);
        String shown = text(game, R.id.memoryNumber);
        // The first number has three digits.
        assertEquals(3, shown.length());
        // Two seconds pass before the check that the number is hidden.
        idle(2);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.memoryNumber).getVisibility());
        // Typing the number back correctly makes the next number one digit longer.
        type(game, shown);
        shown = text(game, R.id.memoryNumber);
        assertEquals(4, shown.length());
        // Adding a 1 to the shown digits makes the answer wrong, and the next number drops back to
        // three digits.
        type(game, shown + "1");
        assertEquals(3, text(game, R.id.memoryNumber).length());
        // One right and one wrong answer in a 40-second round give 4.
        ends(game, "How far can you go?", 40, 1, 1, 4);
    }

    /**
     * For each digit, taps every visible key whose text is that digit. It then checks that
     * memoryTyped shows the whole string and taps the eleventh visible key to enter the answer.
     */
    private void type(Activity game, String digits) {
        ArrayList<TextView> keys = children(game, R.id.memoryKeypad);
        for (char c : digits.toCharArray())
            for (TextView key : keys)
                if (key.getText().toString().equals("" + c))
                    key.performClick();
        // Checking the typed text before entering it catches a tap that did not register.
        assertEquals(digits, text(game, R.id.memoryTyped));
        keys.get(10).performClick();
    }

    @Test
    public void pickSmallerCountsTheSmallerNumberRight() {
        Activity game = open("Pick smaller", HigherOrLower.class);
        // The same two views are kept for the whole round; byNumber reads their texts again on
        // every call, so each tap sees the current pair.
        ArrayList<TextView> pair = new ArrayList<>();
        pair.add((TextView) game.findViewById(R.id.higherLeft));
        pair.add((TextView) game.findViewById(R.id.higherRight));
        // One tap on the smaller number is right, and the next two taps on the larger number are
        // wrong, giving 1 right and 2 wrong.
        byNumber(pair, true).performClick();
        byNumber(pair, false).performClick();
        byNumber(pair, false).performClick();
        ends(game, "Pick smaller", 40, 1, 2, 3);
    }

    @Test
    public void quickSumCountsTheRightSum() {
        Activity game = open("Quick sum", SumActivity.class);
        for (int round = 0; round < 2; round++) {
            // The task reads "a + b"; the pattern escapes the plus sign and takes the spaces
            // around it, so task holds the two operands.
            String[] task = text(game, R.id.sumTask).split(" \\+ ");
            int sum = Integer.parseInt(task[0]) + Integer.parseInt(task[1]);
            for (TextView answer : children(game, R.id.sumAnswers))
                if ((Integer.parseInt(answer.getText().toString()) == sum) == (round == 0)) {
                    answer.performClick();
                    break;
                }
        }
        ends(game, "Quick sum", 40, 1, 1, 4);
    }

    @Test
    public void inMultiplayerTheGameBroadcastsItsScoreAndReturnsIt() {
        // The opponent_picture extra is given as the PNG bytes of a 20x20 bitmap.
        Bitmap opponent = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        opponent.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HigherOrLower.class);
        intent.putExtra("multiplayer", true);
        intent.putExtra("opponent_picture", png.toByteArray());
        intent.putExtra("img_uri", "android.resource://n.brain.combat/" + R.mipmap.brainbig);
        final ArrayList<String> sent = new ArrayList<>();
        // Records the score extra of every MY_SCORE broadcast, as a String, in the order the
        // broadcasts arrive.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                sent.add(i.getStringExtra("score"));
            }
        }, new IntentFilter("MY_SCORE"));

        Activity game = Robolectric.buildActivity(HigherOrLower.class, intent).setup().get();
        // In multiplayer the game hides linearLayout3 and shows match2GameScore.
        assertEquals(View.GONE, game.findViewById(R.id.linearLayout3).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.match2GameScore).getVisibility());
        // the intro counts down from 5 a second at a time from its first draw and then closes itself
        Dialog intro = ShadowDialog.getLatestDialog();
        View gameDialog = ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        // Six steps of one second, each with a draw, cover the countdown from 5; the intro must
        // still be showing at the start of every step.
        for (int i = 0; i < 6; i++) {
            assertTrue(intro.isShowing());
            gameDialog.draw(new Canvas(Bitmap.createBitmap(gameDialog.getWidth(), gameDialog.getHeight(), Bitmap.Config.ARGB_8888)));
            idle(1);
        }
        assertTrue(!intro.isShowing());
        ArrayList<TextView> pair = new ArrayList<>();
        pair.add((TextView) game.findViewById(R.id.higherLeft));
        pair.add((TextView) game.findViewById(R.id.higherRight));
        // One right pick makes the game broadcast its score of 5; idle(0) lets that broadcast be
        // delivered before the check.
        byNumber(pair, true).performClick();
        idle(0);
        // "[5]" means exactly one broadcast was received.
        assertEquals("[5]", sent.toString());

        // The wait is the 40-second round plus seven more seconds.
        idle(40 + 7);
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertEquals(5, shadowOf(game).getResultIntent().getIntExtra("score", -1));
        // The test never sends an opponent score, and the game returns "0" for it as a string.
        assertEquals("0", shadowOf(game).getResultIntent().getStringExtra("opponent_score"));
        assertTrue(game.isFinishing());
    }
}
