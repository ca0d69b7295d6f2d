/*
 * Runs a tile-memory round: random target tiles are lit, then hidden, and the player must tap each
 * one. setLevel picks the grid size and calls reset, which starts a two-second show phase. onDraw
 * rebuilds every tile from the view width on each pass, picks the targets once while memIds is
 * empty, and lights them while show is true. After hidePattern runs, taps move hit targets from
 * memIds to ids. The first miss or the last hit ends the round, and the result is sent one second
 * later through the Handler given to setHandler. Nothing is drawn until that Handler is set.
 */
package n.brain.combat.games.game3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import n.brain.combat.R;

public class RectGrid extends View {

    private int cols = 3;
    private int rows = 4;
    private int level = 1;
    boolean show;
    boolean canTouch;
    Canvas canvas;
    /**
     * Fixed 6 by 6 storage indexed [row][col]. The largest grid setLevel picks, 6 rows by 5
     * columns, fits.
     */
    Rectangle[][] rects = new Rectangle[6][6];
    /**
     * Ids of targets already tapped. setIsTrue relights these after every rebuild, so found tiles
     * stay blue once the pattern is hidden.
     */
    ArrayList<Integer> ids = new ArrayList<Integer>();
    /**
     * Target ids not yet tapped, in shuffled order. rectShuffle picks a new pattern only while
     * this is empty.
     */
    ArrayList<Integer> memIds = new ArrayList<Integer>();
    Rectangle re;
    private Handler handler;
    Paint paint;
    MediaPlayer correct, incorrect;
    Bitmap blackTile, blueTile;
    /**
     * Ends the show phase. Later redraws light only found tiles, and taps are accepted again.
     */
    Runnable hidePattern = new Runnable() {

        @Override
        public void run() {
            show = false;
            canTouch = true;
            invalidate();
        }
    };
    private boolean soundon;

    Runnable scoredDeley = new Runnable() {
        @Override
        public void run() {
            // Message 1 carries an Integer of twice the found count. For example, 4 targets found
            // on level 1 send 8.
            handler.obtainMessage(1, ids.size() * 2).sendToTarget();
        }
    };

    Runnable wrongdDeley = new Runnable() {
        @Override
        public void run() {
            // Message 2 carries the number of targets still untapped. For example, with 4 targets,
            // one hit followed by a miss sends 3.
            handler.obtainMessage(2, memIds.size()).sendToTarget();
        }
    };

    public RectGrid(Context context) {
        super(context);
        init();
    }

    public RectGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both players stay alive until onDetachedFromWindow releases them. onDraw creates the paint
     * itself when it is still null.
     */
    private void init() {
        correct = MediaPlayer.create(getContext(), R.raw.corrects);
        correct.setLooping(false);
        correct.setVolume(100, 100);
        incorrect = MediaPlayer.create(getContext(), R.raw.incorrects);
        incorrect.setLooping(false);
        incorrect.setVolume(100, 100);
        if (handler != null) {
            paint = new Paint();
            paint.setColor(Color.BLACK);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        Log.i("####", "draw metoda");
        if (handler != null) {

            if (paint == null) {
                paint = new Paint();
                paint.setColor(Color.BLACK);
            }
            // Both bitmaps are decoded and scaled on every draw. Their side is width / rows, the
            // same step fillRectList uses, so each bitmap covers one cell.
            blackTile = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.kvadratnone);
            blackTile = scaleDown(blackTile, getWidth() / rows, true);
            blueTile = BitmapFactory
                    .decodeResource(getResources(), R.mipmap.kvadratred);
            blueTile = scaleDown(blueTile, getWidth() / rows, true);
            // fillRectList replaces every tile with a fresh unlit one, so highlight state lives
            // only in ids and memIds. It must be reapplied here, before drawing.
            fillRectList();
            setIsTrue();
            for (int i = 0; i < getRows(); i++) {
                for (int j = 0; j < getCols(); j++) {
                    re = rects[i][j];

                    if (show) {
                        canTouch = false;
                        // Only the first call in a show phase picks targets. Later calls find
                        // memIds filled and do nothing.
                        rectShuffle();
                        // A redraw during the show lights the same targets on the rebuilt tiles.
                        re.setIsTrue(memIds.contains(re.getId()));
                        re.draw(canvas);
                    } else {
                        re.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Only ACTION_UP is acted on. Returning true consumes the gesture, so the view keeps receiving
     * its events up to the release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // Hits are tested against each tile's inset rectangle, so touches in the
                    // 5-pixel gaps count for no tile.
                    if (rects[i][j].containsTouch((int) event.getX(),
                            (int) event.getY()) && canTouch) {
                        // Tapping a tile that was already found counts as a miss, because its id
                        // is no longer in memIds.
                        if (memIds.contains(new Integer(rects[i][j].getId()))) {
                            for (int x = 0; x < memIds.size(); x++) {
                                if (rects[i][j].getId() == memIds.get(x)) {
                                    this.ids.add(rects[i][j].getId());
                                    memIds.remove(x);
                                    if (memIds.size() == 0) {
                                        // On the last target, touch is locked before the delayed
                                        // result is sent.
                                        canTouch = false;
                                        if (soundon) {
                                            correct.start();
                                        }
                                        postDelayed(scoredDeley, 1000);
                                    }
                                    invalidate();
                                }
                            }
                        } else {
                            if (soundon) {
                                incorrect.start();
                            }
                            // Nothing here turns touch back on. Only a later setLevel, through
                            // reset and hidePattern, does.
                            postDelayed(wrongdDeley, 1000);
                            canTouch = false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * For each shuffled id, scans the grid for the tile with that id, marks it lit and adds the id
     * to memIds.
     */
    private void rectShuffle() {
        if (memIds.size() == 0) {
            ArrayList<Integer> randomNumList = this.shuffle();
            for (int i = 0; i < randomNumList.size(); i++) {
                for (int x = 0; x < rows; x++) {
                    for (int y = 0; y < cols; y++) {
                        if (rects[x][y].getId() == randomNumList.get(i)) {
                            rects[x][y].setIsTrue(true);
                            memIds.add(rects[x][y].getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns level + 3 distinct ids from 0 to cols * rows - 1. Level 1 picks 4 of 12, and level
     * 12 picks 15 of 25.
     */
    private ArrayList<Integer> shuffle() {
        int numOfTiles = cols * rows;
        int isTrueNum = level + 3;
        ArrayList<Integer> list = new ArrayList<Integer>();
        ArrayList<Integer> targets = new ArrayList<Integer>();

        // Every id from 0 can be picked. The list must hold at least isTrueNum entries, or
        // list.get throws.
        for (int i = 0; i < numOfTiles; i++) {
            list.add(new Integer(i));
        }
        Collections.shuffle(list);
        for (int i = 0; i < isTrueNum; i++) {
            targets.add(list.get(i));
        }
        return targets;
    }

    /**
     * Lays tiles out row-major with id = row * cols + col. Both axes use a square side of width /
     * rows. For example, width 800 with 4 rows gives side 200, and on a 3-column grid tile (1, 2)
     * gets id 5, left 400 to 600 and top 200 to 400. At the sizes setLevel picks, rows is never
     * below cols, so all columns fit inside the width.
     */
    private void fillRectList() {
        int width = getWidth();
        int count = 0;

        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) {
                int top = 0 + i * (width / getRows());
                int bottom = top + (width / getRows());
                int left = 0 + j * (width / getRows());
                int right = left + (width / getRows());
                // The touch rectangle is inset 5 pixels on the left and top only. For example, it
                // becomes (405, 205, 600, 400), which leaves a gap between neighbours.
                Rect r = new Rect(left + 5, top + 5, right, bottom);
                Rectangle re = new Rectangle(getContext());
                re.setId(count);
                re.setIsTrue(false);
                re.setTile(r);
                re.setLleft(left);
                re.setRright(right);
                re.setTtop(top);
                re.setBbottom(bottom);
                re.setBlackTile(blackTile);
                re.setBlueTile(blueTile);
                rects[i][j] = re;
                count++;
            }
    }

    /**
     * Relights found tiles on the freshly built grid by matching each tile's id against ids.
     */
    private void setIsTrue() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                for (int x = 0; x < this.ids.size(); x++) {
                    if (rects[i][j].getId() == ids.get(x)) {
                        rects[i][j].setIsTrue(true);
                    }
                }
            }
        }
    }

    /**
     * Scales while keeping the aspect ratio, so the larger side becomes maxImageSize. For example,
     * 400 by 300 with 200 gives ratio 0.5 and a 200 by 150 result. Smaller images are enlarged the
     * same way.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height,
                filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, the players are released and must not be started again.
        correct.release();
        incorrect.release();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Levels 1 to 3 give 3 columns by 4 rows, 4 to 6 give 4 by 4, 7 to 9 give 4 by 5, and 10 to 12
     * give 5 by 5. Any other value, including 0 or a negative, gives 5 columns by 6 rows. reset
     * then starts a new round.
     */
    public void setLevel(int level) {
        this.level = level;
        Log.d("%%%%", "set level");
        switch (level) {
            case 1:
            case 2:
            case 3: {
                setCols(3);
                setRows(4);
                break;
            }
            case 4:
            case 5:
            case 6: {
                setCols(4);
                setRows(4);
                break;
            }
            case 7:
            case 8:
            case 9: {
                setCols(4);
                setRows(5);
                break;
            }
            case 10:
            case 11:
            case 12: {
                setCols(5);
                setRows(5);
                break;
            }
            default: {
                setCols(5);
                setRows(6);
            }
        }
        reset();
    }

    /**
     * Emptying both lists lets the next draw pick a fresh pattern. invalidate triggers that draw
     * while show is true.
     */
    private void reset() {
        show = true;
        // The pattern stays visible for 2000 ms. After that, hidePattern hides it and is the only
        // place that turns touch back on after a reset.
        postDelayed(hidePattern, 2000);
        ids = new ArrayList<Integer>();
        memIds = new ArrayList<Integer>();
        Log.d("&&&&&", "reset");
        invalidate();
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public boolean isSoundon() {
        return soundon;
    }

    public void setSoundon(boolean soundon) {
        this.soundon = soundon;
    }

}
