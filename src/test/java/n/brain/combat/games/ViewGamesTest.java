/*
 * Robolectric tests for the games drawn on custom views. Each test draws the view, reads private
 * fields with field to learn the hidden answer, and taps or drags at tile centres worked out from
 * those fields. Most tests open a game through GameTaps.open and finish with ends. The MatchGame,
 * SpinBlockActivity and sound tests build the activity directly and check its result or state
 * themselves.
 */
package n.brain.combat.games;

import static n.brain.combat.games.GameTaps.ends;
import static n.brain.combat.games.GameTaps.open;
import static n.brain.combat.main.MainTaps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import n.brain.combat.AppHost;
import n.brain.combat.R;
import n.brain.combat.games.game1.MatchGame;
import n.brain.combat.games.game11.SpinBlockActivity;
import n.brain.combat.games.game11.SpinTile;
import n.brain.combat.games.game13.SignCombination;
import n.brain.combat.games.game13.SignCombinationView;
import n.brain.combat.games.game13.combinationTile;
import n.brain.combat.games.game3.MemoryGame;
import n.brain.combat.games.game3.RectGrid;
import n.brain.combat.games.game3.Rectangle;
import n.brain.combat.games.game4.FindPath;
import n.brain.combat.games.game4.PathGrid;
import n.brain.combat.games.game9.EatAllActivity;
import n.brain.combat.games.game9.EatView;
import n.brain.combat.main.MainTaps;
import n.brain.combat.myCanvas.Star;

/** The games played on a custom view: each opens, takes taps on its view and ends its round. */
@RunWith(RobolectricTestRunner.class)
public class ViewGamesTest {

    @Before
    public void setUp() {
        AppHost.setUp();
        MainTaps.insertAllGames();
    }

    private static void draw(View view) {
        // Draws the view into an offscreen bitmap of its own size so its onDraw runs before tiles
        // are read or tapped. createBitmap throws if the view has zero width or height, so the
        // view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times and the meta state are 0; only the action and the point vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down followed by an up at the same point makes a tap.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A view's own state where it keeps no getter: its tiles and what it hides from the player. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object view, String name) throws Exception {
        // getDeclaredField looks only at the view's own class and not its superclasses. The cast
        // to T is unchecked, so a wrong type shows up only where the caller uses the value.
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(view);
    }

    private static void tap(View view, Rectangle tile) {
        // Taps the centre of the tile's rectangle.
        tap(view, tile.getTile().centerX(), tile.getTile().centerY());
    }

    private static void tap(View view, combinationTile tile) {
        // The centre is the mean of the tile's left and right edges and of its top and bottom
        // edges.
        tap(view, (tile.getLleft() + tile.getRright()) / 2, (tile.getTtop() + tile.getBbottom()) / 2);
    }

    /** RectGrid and PathGrid number their tiles row by row. */
    private static Rectangle tile(View grid, int cols, int id) throws Exception {
        // For example, id 5 on a 3-column grid is row 1, column 2.
        return ViewGamesTest.<Rectangle[][]>field(grid, "rects")[id / cols][id % cols];
    }

    @Test
    public void memorizeScoresAFoundPatternAndLosesTheTilesLeftOnAMiss() throws Exception {
        MemoryGame game = open("Memorize", MemoryGame.class);
        RectGrid grid = (RectGrid) game.findViewById(R.id.rectGrid);
        draw(grid);
        // memIds holds the ids of the lit tiles, and a grid has 3 columns at level 1.
        List<Integer> pattern = field(grid, "memIds");
        assertEquals(4, pattern.size());
        draw(grid); // a redraw during the show keeps the pattern lit
        for (int id : pattern)
            assertTrue(tile(grid, 3, id).isTrue());
        idle(2);
        // The taps loop over a copy, so the loop does not depend on any change the taps make to
        // memIds.
        for (int id : pattern.toArray(new Integer[0]))
            tap(grid, tile(grid, 3, id));
        idle(1); // 8 points, and level 2 shows 5 tiles
        draw(grid);
        idle(2);
        // wrong is the lowest tile id that is not in the new pattern, so tapping it is a miss.
        int wrong = 0;
        while (ViewGamesTest.<List<Integer>>field(grid, "memIds").contains(wrong))
            wrong++;
        tap(grid, tile(grid, 3, wrong));
        idle(1);
        // 8 points for the found pattern minus 5 for the miss leave 3.
        ends(game, "Memorize", 60, 1, 1, 8 - 5);
    }

    @Test
    public void brainConnectionScoresAJoinedPathAndLosesOnABomb() throws Exception {
        FindPath game = open("Brain connection", FindPath.class);
        PathGrid grid = (PathGrid) game.findViewById(R.id.pathGrid);
        draw(grid);
        idle(4); // the bombs hide
        // startEnd holds the start and end tile ids. The path is joined by pressing on the start
        // centre and moving to and releasing on the end centre, with a draw after each step.
        List<Integer> ends = field(grid, "startEnd");
        Rectangle start = tile(grid, 3, ends.get(0)), end = tile(grid, 3, ends.get(1));
        touch(grid, MotionEvent.ACTION_DOWN, start.getTile().centerX(), start.getTile().centerY());
        draw(grid);
        touch(grid, MotionEvent.ACTION_MOVE, end.getTile().centerX(), end.getTile().centerY());
        draw(grid);
        touch(grid, MotionEvent.ACTION_UP, end.getTile().centerX(), end.getTile().centerY());
        idle(0); // 10 points, and level 2 is a 4x4 board
        draw(grid);
        ends = field(grid, "startEnd");
        // bombs holds the bomb tile ids on the new 4x4 board, and the first one is used.
        List<Integer> bombs = field(grid, "bombs");
        start = tile(grid, 4, ends.get(0));
        Rectangle bomb = tile(grid, 4, bombs.get(0));
        for (int preview = 1; preview >= 0; preview--) { // the bomb preview takes no touch
            touch(grid, MotionEvent.ACTION_DOWN, start.getTile().centerX(), start.getTile().centerY());
            draw(grid);
            touch(grid, MotionEvent.ACTION_MOVE, bomb.getTile().centerX(), bomb.getTile().centerY());
            draw(grid);
            // The first pass is followed by four seconds and the second pass by none, so only the
            // second drag onto the bomb counts.
            idle(preview * 4);
            draw(grid);
        }
        idle(0);
        // 10 points for the joined path minus 5 for the bomb leave 5.
        ends(game, "Brain connection", 60, 1, 1, 10 - 5);
    }

    @Test
    public void brainConnectionReleasesItsSoundsWithTheScreen() throws Exception {
        // The game is built without open, so there is no intro to close; destroy runs the
        // activity's teardown.
        ActivityController<FindPath> screen = Robolectric.buildActivity(FindPath.class).setup();
        PathGrid grid = (PathGrid) screen.get().findViewById(R.id.pathGrid);
        screen.destroy();
        for (String sound : new String[]{"correct", "incorrect"})
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(ViewGamesTest.<MediaPlayer>field(grid, sound)).getState());
    }

    @Test
    public void takeOnlyGoodOnesScoresTheSideOfTheLowestItem() throws Exception {
        EatAllActivity game = open("Take only good ones", EatAllActivity.class);
        EatView view = (EatView) game.findViewById(R.id.eatView);
        for (boolean right : new boolean[]{true, true, false}) {
            draw(view);
            // The qualified name keeps game9's Bitmap apart from android.graphics.Bitmap, which is
            // imported above.
            List<n.brain.combat.games.game9.Bitmap> items = field(view, "bitmapsForGame");
            // The last item in bitmapsForGame is the one treated as lowest.
            n.brain.combat.games.game9.Bitmap lowest = items.get(items.size() - 1);
            // a good item is taken on its own side, a bad one refused on the other
            boolean left = lowest.getPosition().equals("left") == (lowest.isEatable() == right);
            // A quarter and three quarters of the width hit the middle of the left and right
            // halves.
            tap(view, left ? view.getWidth() / 4 : view.getWidth() * 3 / 4, view.getHeight() / 2);
            idle(0);
        }
        // Two right answers and one wrong answer give 5.
        ends(game, "Take only good ones", 60, 2, 1, 5);
    }

    @Test
    public void guessCombinationScoresACodeGuessedInTheFirstRow() throws Exception {
        SignCombination game = open("Guess combination", SignCombination.class);
        SignCombinationView view = (SignCombinationView) game.findViewById(R.id.signCombinationView);
        draw(view);
        // The code is stored as indexes into signList, so tapping signList at each index enters
        // the code.
        List<Integer> code = field(view, "randomSignNumbers");
        List<combinationTile> signs = field(view, "signList");
        for (int sign : code.toArray(new Integer[0]))
            tap(view, signs.get(sign));
        draw(view); // the arrow
        // correctionTile is read after the draw so that its position is current.
        tap(view, ViewGamesTest.<combinationTile>field(view, "correctionTile"));
        idle(0);
        // A code guessed in the first row scores 30 with no wrong answers.
        ends(game, "Guess combination", 60, 1, 0, 30);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the six rows clear the signs, as on a phone
    public void guessCombinationCountsEachSignOnceAndStartsAnewAfterSixRows() throws Exception {
        SignCombination game = open("Guess combination", SignCombination.class);
        SignCombinationView view = (SignCombinationView) game.findViewById(R.id.signCombinationView);
        draw(view);
        List<Integer> code = field(view, "randomSignNumbers");
        // The code is overwritten in place with 0, 0, 1, 2. A first row of 1, 2, 0, 0 then holds
        // every sign of the code, the duplicate 0 included, with none in its place, which the view
        // records as "FFFF".
        code.clear();
        code.addAll(Arrays.asList(0, 0, 1, 2));
        List<combinationTile> signs = field(view, "signList"), tiles = field(view, "tileList");
        List<String> checked = field(view, "checkedList");
        // Six rows of four signs fill tiles 0 to 23; after the first row, every row uses sign 3,
        // which is not in the code.
        for (int row = 0; row < 6; row++) {
            for (int sign : row == 0 ? new int[]{1, 2, 0, 0} : new int[]{3, 3, 3, 3})
                tap(view, signs.get(sign));
            if (row == 5) { // undo on a full board clears the last tile only
                tap(view, tiles.get(22));
                tap(view, tiles.get(23));
                assertTrue(tiles.get(22).getPicInTile() != null && tiles.get(23).getPicInTile() == null);
                // Entering the sign again fills tile 23 before the row is checked.
                tap(view, signs.get(3));
            }
            draw(view);
            tap(view, ViewGamesTest.<combinationTile>field(view, "correctionTile"));
            if (row == 0)
                assertEquals("FFFF", checked.get(0));
        }
        // checkedList is read again after the sixth row. The new list is empty, tile 23 is clear,
        // and the next sign lands in tile 0, so the board has started over.
        checked = field(view, "checkedList");
        assertEquals(0, checked.size());
        assertTrue(tiles.get(23).getPicInTile() == null);
        tap(view, signs.get(3));
        assertTrue(tiles.get(0).getPicInTile() != null);
    }

    @Test
    public void matchGameReturnsItsScore() {
        ActivityController<MatchGame> controller = Robolectric.buildActivity(MatchGame.class).setup();
        MatchGame game = controller.get();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The colour of the intro's star is kept to compare with the game's first star. Tapping
        // Yes when the colours match and No otherwise is the one right answer.
        int before = ((Star) intro.findViewById(R.id.matchDialogView)).getMyShape().getPaint().getColor();
        intro.findViewById(R.id.matchDialogOk).performClick();
        idle(1);
        int now = ((Star) game.findViewById(R.id.myview2)).getMyShape().getPaint().getColor();
        game.findViewById(before == now ? R.id.matchYesBtn : R.id.matchNoBtn).performClick();
        controller.pause().stop();   // the player is away when the time runs out
        idle(30);
        controller.restart().resume();
        // After the resume, the end dialog is showing, and its positive button closes the game
        // with its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // One right answer scores 1.
        assertEquals(1, shadowOf(game).getResultIntent().getIntExtra("score", -1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void matchGameStartsWhenItsIntroIsClosedWithBackAndEndsAfterABreak() {
        ActivityController<MatchGame> controller = Robolectric.buildActivity(MatchGame.class).setup();
        // Closing the intro with Back must start the round just as its OK button does.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(1);
        controller.pause().stop();
        controller.restart().resume();
        idle(30);
        // The round still runs out after a pause and resume, and the end dialog shows.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void spinBlockReturnsItsScore() throws Exception {
        SpinBlockActivity game = Robolectric.buildActivity(SpinBlockActivity.class).setup().get();
        View view = game.findViewById(R.id.spinBlockView);
        draw(view);
        // The copy, taken right after the first draw, is compared with the field after a redraw.
        List<Integer> blue = new ArrayList<>(ViewGamesTest.<List<Integer>>field(view, "trueTiles"));
        idle(2);
        draw(view); // a redraw during the reveal keeps the same blue tiles and their time
        assertEquals(blue, field(view, "trueTiles"));
        List<SpinTile> tiles = field(view, "tileList");
        for (int id : blue)
            assertTrue(tiles.get(id).isTrue());
        idle(1); // the blue tiles hide and the grid turns a quarter
        // Seven draws 100 ms apart let the quarter turn play out.
        for (int n = 0; n < 7; n++) {
            draw(view);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Matrix turn = new Matrix();
        // The taps must land where the tiles are drawn after the turn, so each tile centre is
        // rotated -90 degrees about the view's centre.
        turn.setRotate(-90, view.getWidth() / 2, view.getHeight() / 2);
        for (int id : blue) { // each tapped where it shows
            float[] at = {(tiles.get(id).getLleft() + tiles.get(id).getRright()) / 2, (tiles.get(id).getTtop() + tiles.get(id).getBbottom()) / 2};
            turn.mapPoints(at);
            tap(view, at[0], at[1]);
        }
        // Ninety seconds let the round end.
        idle(90);
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // Finding every blue tile scores 10.
        assertEquals(10, shadowOf(game).getResultIntent().getIntExtra("score", -1));
        assertTrue(game.isFinishing());
    }
}
