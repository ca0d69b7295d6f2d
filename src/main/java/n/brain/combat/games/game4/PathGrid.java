/*
 * Runs a memory path puzzle on a tile grid. Each draw rebuilds the tiles from the view width,
 * reapplies the current selection, and picks two endpoint tiles and level + 1 bomb tiles whenever
 * their lists are empty. While show is true the bombs are drawn; delayedShow later hides them,
 * draws brain icons on the endpoints and enables touch. The player presses an endpoint and drags
 * across tiles. Lifting with both endpoints selected sends message 1 with 10 to the handler, and
 * dragging onto a bomb sends message 2 with 5 from the next draw. Nothing is drawn until
 * setHandler supplies a handler, and setLevel resizes the grid and starts a new round.
 */
package n.brain.combat.games.game4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.game3.Rectangle;

public class PathGrid extends View {
    Bitmap bitmap;
    /**
     * Indexed [row][col]; 6 by 6 holds the largest layout setLevel chooses, which is 6 rows by 5
     * columns at level 5.
     */
    Rectangle rects[][];
    Bitmap blackTile;
    Bitmap blueTile;
    Bitmap bombImage;
    Bitmap brain;
    Rectangle rectangle;
    /**
     * Tiles the player has passed over, in touch order; a drag can add the same tile more than
     * once, which setIsTrue absorbs because it only matches by id.
     */
    ArrayList<Rectangle> selectedTiles;
    private Handler handler;
    MediaPlayer correct;
    MediaPlayer incorrect;
    private int cols;
    private int rows;
    private int level;
    boolean show;
    boolean canTouch;
    /**
     * Holds the start id at index 0, taken from the lower half of the ids, and the end id at index
     * 1, taken from the upper half; empty means onDraw must pick new ones.
     */
    ArrayList<Integer> startEnd;
    ArrayList<Integer> bombs;
    /**
     * Id of the bomb just hit, set in onTouchEvent and cleared by onDraw after it draws that bomb
     * and reports the loss.
     */
    private Integer bomb;
    private boolean soundOn;

    public PathGrid(Context context) {
        super(context);
        // All three constructors set the same level 1 defaults: 4 rows by 3 columns, preview on,
        // touch off, empty lists.
        cols = 3;
        rows = 4;
        level = 1;
        show = true;
        canTouch = false;
        rects = new Rectangle[6][6];
        selectedTiles = new ArrayList<>();
        startEnd = new ArrayList<>();
        bombs = new ArrayList();
        bomb = null;
        init();
    }

    public PathGrid(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        cols = 3;
        rows = 4;
        level = 1;
        show = true;
        canTouch = false;
        rects = new Rectangle[6][6];
        selectedTiles = new ArrayList<>();
        startEnd = new ArrayList<>();
        bombs = new ArrayList();
        bomb = null;
        init();
    }

    public PathGrid(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        cols = 3;
        rows = 4;
        level = 1;
        show = true;
        canTouch = false;
        rects = new Rectangle[6][6];
        selectedTiles = new ArrayList<>();
        startEnd = new ArrayList<>();
        bombs = new ArrayList();
        bomb = null;
        init();
    }

    /**
     * Loads both sounds and the tile images once; bombImage is a 60 by 60 crop of the bone image
     * and also sets the centring offsets of the brain icon.
     */
    private void init() {
        correct = MediaPlayer.create(getContext(), R.raw.corrects);
        correct.setLooping(false);
        correct.setVolume(100, 100);
        incorrect = MediaPlayer.create(getContext(), R.raw.incorrects);
        incorrect.setLooping(false);
        incorrect.setVolume(100, 100);
        blackTile = BitmapFactory.decodeResource(getResources(), R.mipmap.kvadratnone);
        blueTile = BitmapFactory.decodeResource(getResources(), R.mipmap.kvadratred);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.kostur);
        bombImage = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
        brain = BitmapFactory.decodeResource(getResources(), R.mipmap.brain);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits for a handler because bomb hits report through it; setHandler invalidates,
        // so the first grid appears as soon as a handler is given.
        if (this.handler != null) {
            Paint paint = new Paint();
            paint.setColor(-1);
            paint.setStyle(Paint.Style.FILL);
            Log.d("#!", "handler nije null!");
            // Rebuilding leaves every tile unselected, so setIsTrue must run right after to mark
            // the tiles in selectedTiles again.
            fillRectList();
            setIsTrue();
            // Endpoints are chosen before bombs because shuffleBombs reads startEnd to keep bombs
            // off both endpoints.
            if (startEnd.size() == 0) {
                setStartEnd();
            }
            if (bombs.size() == 0) {
                shuffleBombs();
            }
            for (int i = 0; i < getRows(); i++) {
                for (int j = 0; j < getCols(); j++) {
                    this.rectangle = rects[i][j];
                    this.rectangle.draw(canvas);
                    // During the preview only bombs are shown; the delayed request below is queued
                    // once for each tile drawn, and every run of delayedShow sets the same state.
                    if (show) {
                        for (int k = 0; k < bombs.size(); k++) {
                            if (rectangle.getId() == bombs.get(k)) {
                                int top = this.rectangle.getTile().top + this.rectangle.getBlackTile().getHeight() / 2 - bombImage.getHeight() / 2;
                                int left = this.rectangle.getTile().left + this.rectangle.getBlackTile().getWidth() / 2 - bombImage.getWidth() / 2;
                                canvas.drawBitmap(bombImage, left, top, null);
                            }
                        }
                        postDelayed(delayedShow, 4000);
                    } else {
                        // The brain offset uses bombImage size, so the icon is placed as if it
                        // were 60 by 60; for example, a tile rect at left 545 with a 270-wide
                        // black tile gives 545 + 135 - 30 = 650.
                        if (rectangle.getId() == startEnd.get(0) || rectangle.getId() == startEnd.get(1)) {
                            int left = this.rectangle.getTile().left + this.rectangle.getBlackTile().getWidth() / 2 - bombImage.getWidth() / 2;
                            int top = this.rectangle.getTile().top + this.rectangle.getBlackTile().getHeight() / 2 - bombImage.getHeight() / 2;
                            canvas.drawBitmap(brain, left, top, null);
                        }
                        // Clearing bomb right after drawing it means later redraws show that tile
                        // without the bomb and send no second message.
                        if (getBomb() != null && rectangle.getId() == getBomb()) {
                            int top = this.rectangle.getTtop() + this.rectangle.getBlackTile().getHeight() / 2 - bombImage.getHeight() / 2;
                            int left = this.rectangle.getLleft() + this.rectangle.getBlackTile().getWidth() / 2 - bombImage.getWidth() / 2;
                            canvas.drawBitmap(bombImage, left, top, null);
                            setBomb(null);
                            if (soundOn) {
                                incorrect.start();
                            }
                            // Message what 2 with obj 5 reports the loss to whoever owns the
                            // handler.
                            handler.obtainMessage(2, 5).sendToTarget();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Touches count only after delayedShow sets canTouch. A bomb hit sets it back to
                // false, which blocks further input until the next reset.
                if (canTouch && rects[i][j].containsTouch((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    // Dragging adds tiles only once an endpoint is marked, and isStarted reads the
                    // marks left by the last onDraw, so the tile pressed on ACTION_DOWN counts
                    // only after its redraw.
                    if (action == MotionEvent.ACTION_MOVE && isStarted()) {
                        selectedTiles.add(rects[i][j]);
                        for (int k = 0; k < bombs.size(); k++) {
                            if (rects[i][j].getId() == bombs.get(k)) {
                                setBomb(bombs.get(k));
                                canTouch = false;
                            }
                        }
                        invalidate();
                    }
                    // A press is accepted only on the start or the end tile, so the path may be
                    // traced from either end.
                    if (action == MotionEvent.ACTION_DOWN && (rects[i][j].getId() == startEnd.get(0) || rects[i][j].getId() == startEnd.get(1))) {
                        selectedTiles.add(rects[i][j]);
                        invalidate();
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        // isFinished also reads the marks from the last draw; success needs both
                        // endpoints marked, whatever tiles lie between them.
                        if (isFinished()) {
                            handler.obtainMessage(1, 10).sendToTarget();
                            if (soundOn) {
                                correct.start();
                            }
                        } else {
                            // Any other lift clears the path, and the redraw shows all tiles
                            // unselected.
                            selectedTiles = new ArrayList<>();
                            invalidate();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tile side is width / rows on both axes, so tiles stay square; for example, width 1080 with 4
     * rows gives 270, so row 1, col 2 spans left 540 and top 270, and the drawn rect is inset 5 px
     * on top and left.
     */
    private void fillRectList() {
        int viewWidth = getWidth();
        int i = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int top = row * (viewWidth / getRows());
                int bottom = top + (viewWidth / getRows());
                int left = col * (viewWidth / getRows());
                int rightt = left + (viewWidth / getRows());
                Rect rect = new Rect(left + 5, top + 5, rightt, bottom);
                // Rescales the shared tile bitmaps to fit the tile side, and each later tile
                // reuses the result.
                blackTile = scaleDown(blackTile, bottom - top, true);
                blueTile = scaleDown(blueTile, bottom - top, true);
                Rectangle rectangle = new Rectangle(getContext());
                rectangle.setId(i);
                rectangle.setIsTrue(false);
                rectangle.setTile(rect);
                rectangle.setLleft(left);
                rectangle.setRright(rightt);
                rectangle.setTtop(top);
                rectangle.setBbottom(bottom);
                rectangle.setBlackTile(blackTile);
                rectangle.setBlueTile(blueTile);
                rects[row][col] = rectangle;
                i++;
            }
        }
    }

    /**
     * Copies the selection onto the fresh tiles by matching ids, which fillRectList numbers as row
     * * cols + col.
     */
    private void setIsTrue() {
        for (int k = 0; k < selectedTiles.size(); k++) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    if (rects[i][j].getId() == selectedTiles.get(k).getId()) {
                        rects[i][j].setIsTrue(true);
                    }
                }
            }
        }
    }

    /**
     * The bomb count is level + 1, taken from a shuffled list of all ids minus both endpoints; for
     * example, level 1 has 12 tiles, 10 candidates and 2 bombs.
     */
    private void shuffleBombs() {
        int numOfTiles = cols * rows;
        int numOfBombs = this.level + 1;

        ArrayList<Integer> list = new ArrayList<>();
        for (int k = 0; k < numOfTiles; k++) {
            list.add(new Integer(k));
        }
        Collections.shuffle(list);
        Log.d("startEnd", String.valueOf(startEnd.get(0)) + "," + String.valueOf(startEnd.get(1)));

        for (int o = 0; o < list.size(); o++) {
            Log.d("@@@@@@@@ list of bombs", "" + String.valueOf(list.get(o)));
            if (list.get(o).equals(startEnd.get(0)) || list.get(o).equals(startEnd.get(1))) {
                Log.d("remove i", String.valueOf(list.get(o)) + "start i end: " + String.valueOf(startEnd.get(0)) + "," + String.valueOf(startEnd.get(1)));
                // Stepping o back keeps the element that slid into the removed slot from being
                // skipped.
                list.remove(o);
                o--;
            }
        }
        for (int l = 0; l < numOfBombs; l++) {
            bombs.add(list.get(l));
        }
    }

    /**
     * The two ranges never overlap, so start and end differ; with 12 tiles start is 0 to 5 and end
     * is 6 to 11, and with 25 tiles start is 0 to 11 and end is 12 to 24.
     */
    private void setStartEnd() {
        int start = randomNumber(0, (rows * cols) / 2);
        int end = randomNumber((rows * cols) / 2, rows * cols);

        startEnd.add(start);
        startEnd.add(end);
    }

    /**
     * Returns a value from min inclusive to max exclusive; max must exceed min, or nextInt throws.
     */
    private int randomNumber(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * True once either endpoint was marked in the last draw.
     */
    private boolean isStarted() {
        boolean started = false;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if ((rects[i][j].getId() == startEnd.get(0) || rects[i][j].getId() == startEnd.get(1)) && rects[i][j].isTrue()) started = true;
            }
        }
        return started;
    }
    /**
     * True only when both the start tile and the end tile were marked in the last draw.
     */
    private boolean isFinished() {
        boolean start = false;
        boolean finish = false;
        boolean finished = false;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (rects[i][j].getId() == startEnd.get(0)) {
                    if (rects[i][j].isTrue()) start = true;
                }
                else if (rects[i][j].getId() == startEnd.get(1) && rects[i][j].isTrue()) finish = true;
            }
        }
        if (start && finish) finished = true;
        return finished;
    }

    /**
     * Fits the image inside a square of maxImageSize while keeping its aspect ratio; for example,
     * 200 by 100 with a size of 270 gives ratio 1.35 and a result of 270 by 135.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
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

    public int getLevel() {
        return level;
    }

    /**
     * Levels 1 to 5 set the grid size; any other value keeps the current size but still stores the
     * level, which changes the bomb count, and starts a new round.
     */
    public void setLevel(int level) {
        this.level = level;
        if (level == 1) {
            setCols(3);
            setRows(4);
        } else if (level == 2) {
            setCols(4);
            setRows(4);
        } else if (level == 3) {
            setCols(4);
            setRows(5);
        } else if (level == 4) {
            setCols(5);
            setRows(5);
        } else if (level == 5) {
            setCols(5);
            setRows(6);
        }
        reset();
    }

    /**
     * New lists force onDraw to pick new endpoints and bombs, and show is turned back on for
     * another 4 s preview, which takes no touch.
     */
    private void reset() {
        bombs = new ArrayList();
        selectedTiles = new ArrayList<>();
        show = true;
        canTouch = false;
        startEnd = new ArrayList<>();
        postDelayed(delayedShow, 4000);
        invalidate();
    }

    /**
     * Ends the preview: bombs are hidden, endpoints are shown and touch is enabled.
     */
    Runnable delayedShow = new Runnable() {

        @Override
        public void run() {
            show = false;
            canTouch = true;
            invalidate();
        }
    };
    /**
     * Sends the same success message as a finished path, what 1 with obj 10.
     */
    Runnable scoredDeley = new Runnable() {

        @Override
        public void run() {
            handler.obtainMessage(1, 10).sendToTarget();
        }
    };
    /**
     * Sends the same loss message as a bomb hit, what 2 with obj 5.
     */
    Runnable wrongdDeley = new Runnable() {

        @Override
        public void run() {
            handler.obtainMessage(2, 5).sendToTarget();
        }
    };

    /**
     * Releases both sound players when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        correct.release();
        incorrect.release();
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        invalidate();
    }

    public Integer getBomb() {
        return bomb;
    }

    public void setBomb(Integer bomb) {
        this.bomb = bomb;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }
}
