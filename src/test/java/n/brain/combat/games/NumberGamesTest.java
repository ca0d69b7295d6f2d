package n.brain.combat.games;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import n.brain.combat.AppHost;
import n.brain.combat.OnePlayer;
import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.games.gamesDialog.TrainingScoreActivity;
import n.brain.combat.model.Game;

@RunWith(RobolectricTestRunner.class)
public class NumberGamesTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        // the games table as the splash screen fills it on the first start
        for (Game game : DbUtility.getAllGames()) {
            ContentValues cv = new ContentValues();
            cv.put("name", game.getName());
            cv.put("img_name", game.getImgName());
            cv.put("path", game.getPath());
            cv.put("time", game.getTime());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MyContentProvider.CONTENT_URI2, cv);
        }
    }

    /** Taps the game's tile in OnePlayer and opens the activity it starts; the intro is still up. */
    private Activity open(String title) {
        OnePlayer onePlayer = Robolectric.buildActivity(OnePlayer.class).setup().get();
        GridView grid = (GridView) onePlayer.findViewById(R.id.one_player_grid);
        int position = new DbUtility().getAllGamesTitles(DbUtility.getAllGames(onePlayer.getContentResolver()
                .query(MyContentProvider.CONTENT_URI2, DbUtility.games_projection, null, null, null))).indexOf(title);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return start(shadowOf(onePlayer).getNextStartedActivity());
    }

    private Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the intro away; the round starts. */
    private void tapIntro() {
        Dialog intro = ShadowDialog.getLatestDialog();
        View gameDialog = ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        gameDialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gameDialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
        assertTrue(!intro.isShowing());
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private ArrayList<TextView> children(Activity game, int id) {
        ViewGroup group = (ViewGroup) game.findViewById(id);
        ArrayList<TextView> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).getVisibility() == View.VISIBLE)
                views.add((TextView) group.getChildAt(i));
        return views;
    }

    /** Lets the round's time run out and checks the score screen the game opens. */
    private void assertEnd(Activity game, String title, int seconds, int correct, int incorrect, int score) {
        assertEquals("" + score, text(game, R.id.match2Score));
        idle(seconds + 1);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(TrainingScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("gameName"));
        assertEquals(correct, next.getIntExtra("correct", -1));
        assertEquals(incorrect, next.getIntExtra("incorrect", -1));
        assertEquals(score, next.getIntExtra("score", -1));
        assertTrue(game.isFinishing());
    }

    private TextView byNumber(ArrayList<TextView> views, boolean lowest) {
        TextView pick = views.get(0);
        for (TextView v : views)
            if ((Integer.parseInt(v.getText().toString()) < Integer.parseInt(pick.getText().toString())) == lowest)
                pick = v;
        return pick;
    }

    @Test
    public void movingUpwardClearsTheBoardFromTheLowestAndDealsANewOne() {
        Activity game = open("Moving upward");
        tapIntro();
        byNumber(children(game, R.id.lowerGrid), false).performClick();
        assertEquals(9, children(game, R.id.lowerGrid).size());
        for (int i = 9; i > 0; i--) {
            assertEquals(i, children(game, R.id.lowerGrid).size());
            byNumber(children(game, R.id.lowerGrid), true).performClick();
        }
        assertEquals(9, children(game, R.id.lowerGrid).size());
        assertEnd(game, "Moving upward", 60, 9, 1, 44);
    }

    @Test
    public void howFarCanYouGoHidesTheNumberAndGrowsOrShrinksIt() {
        Activity game = open("How far can you go?");
        tapIntro();
        String shown = text(game, R.id.memoryNumber);
        assertEquals(3, shown.length());
        idle(2);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.memoryNumber).getVisibility());
        type(game, shown);
        shown = text(game, R.id.memoryNumber);
        assertEquals(4, shown.length());
        type(game, shown + "1");
        assertEquals(3, text(game, R.id.memoryNumber).length());
        assertEnd(game, "How far can you go?", 40, 1, 1, 4);
    }

    private void type(Activity game, String digits) {
        ArrayList<TextView> keys = children(game, R.id.memoryKeypad);
        for (char c : digits.toCharArray())
            for (TextView key : keys)
                if (key.getText().toString().equals("" + c))
                    key.performClick();
        assertEquals(digits, text(game, R.id.memoryTyped));
        keys.get(10).performClick();
    }

    @Test
    public void pickSmallerCountsTheSmallerNumberRight() {
        Activity game = open("Pick smaller");
        tapIntro();
        ArrayList<TextView> pair = new ArrayList<>();
        pair.add((TextView) game.findViewById(R.id.higherLeft));
        pair.add((TextView) game.findViewById(R.id.higherRight));
        byNumber(pair, true).performClick();
        byNumber(pair, false).performClick();
        byNumber(pair, false).performClick();
        assertEnd(game, "Pick smaller", 40, 1, 2, 3);
    }

    @Test
    public void quickSumCountsTheRightSum() {
        Activity game = open("Quick sum");
        tapIntro();
        for (int round = 0; round < 2; round++) {
            String[] task = text(game, R.id.sumTask).split(" \\+ ");
            int sum = Integer.parseInt(task[0]) + Integer.parseInt(task[1]);
            for (TextView answer : children(game, R.id.sumAnswers))
                if ((Integer.parseInt(answer.getText().toString()) == sum) == (round == 0)) {
                    answer.performClick();
                    break;
                }
        }
        assertEnd(game, "Quick sum", 40, 1, 1, 4);
    }

    @Test
    public void inMultiplayerTheGameBroadcastsItsScoreAndReturnsIt() {
        Bitmap opponent = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        opponent.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), n.brain.combat.games.game6.HigherOrLower.class);
        intent.putExtra("multiplayer", true);
        intent.putExtra("opponent_picture", png.toByteArray());
        intent.putExtra("img_uri", "android.resource://n.brain.combat/" + R.mipmap.brainbig);
        final ArrayList<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                sent.add(i.getStringExtra("score"));
            }
        }, new IntentFilter("MY_SCORE"));

        Activity game = start(intent);
        assertEquals(View.GONE, game.findViewById(R.id.linearLayout3).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.match2GameScore).getVisibility());
        // the intro counts down from 5 on each redraw and then closes itself
        Dialog intro = ShadowDialog.getLatestDialog();
        View gameDialog = ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 6; i++) {
            assertTrue(intro.isShowing());
            gameDialog.draw(new Canvas(Bitmap.createBitmap(gameDialog.getWidth(), gameDialog.getHeight(), Bitmap.Config.ARGB_8888)));
            idle(1);
        }
        assertTrue(!intro.isShowing());
        ArrayList<TextView> pair = new ArrayList<>();
        pair.add((TextView) game.findViewById(R.id.higherLeft));
        pair.add((TextView) game.findViewById(R.id.higherRight));
        byNumber(pair, true).performClick();
        idle(0);
        assertEquals("[5]", sent.toString());

        idle(40 + 7);
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertEquals(5, shadowOf(game).getResultIntent().getIntExtra("score", -1));
        assertEquals("0", shadowOf(game).getResultIntent().getStringExtra("opponent_score"));
        assertTrue(game.isFinishing());
    }
}
