/*
 * Runs a code-guessing game on one custom view: a hidden code of four sign ids is drawn from six
 * signs, and the player fills rows of four tiles from a palette of six signs along the bottom
 * edge. The tile grid and the palette are built lazily in onDraw, once the view has a size.
 * onTouchEvent moves activeTile forward through the grid and records each pick in
 * oneRowBitmapNumbers. When a row is full, an arrow tile appears; tapping it runs check(), which
 * appends a T/F/N result string to checkedList, and onDraw shows that string as four circles. A
 * win reports points through the handler, and both a win and a sixth failed row call reset().
 */
package n.brain.combat.games.game13;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import n.brain.combat.R;

import util.Util1;

public class SignCombinationView extends View {

    /**
     * Circle images for result letters: green for T, red for F, none for any other letter.
     */
    Bitmap none;
    Bitmap green;
    Bitmap red;
    Bitmap tile;
    Bitmap twoPlayerScore;

    Bitmap correct;

    Bitmap herc; // signs
    Bitmap pik;
    Bitmap karo;
    Bitmap tref;
    Bitmap zvezda;
    Bitmap smile;

    /**
     * Rebuilt on every onDraw while isCorrectionOn is set, so taps are hit-tested against the
     * arrow as it was last drawn.
     */
    combinationTile correctionTile;


    /**
     * Number of guess rows. It sets the grid height (numOfTry rows of 4 tiles, ids 0 to 23) and
     * the loss condition in check().
     */
    int numOfTry = 6;
    int padding = 5;
    /**
     * Grid tile size, stored by fillTileList so that drawCorrectSign can size the arrow to match.
     */
    int correctSize = 0;

    /**
     * True while a full row waits for the player to confirm it with the arrow; sign taps are
     * ignored in that state.
     */
    boolean isCorrectionOn = false;


    /**
     * Guess grid in row-major order, so tile id / 4 is the row and id % 4 is the column.
     */
    ArrayList<combinationTile> tileList = new ArrayList<combinationTile>();
    /**
     * Palette tiles whose ids 0 to 5 equal their index in allSigns, and therefore the value
     * compared against the code.
     */
    ArrayList<combinationTile> signList = new ArrayList<combinationTile>();
    ArrayList<Bitmap> allSigns = new ArrayList<Bitmap>();
    ArrayList<Bitmap> randomSigns = new ArrayList<Bitmap>();
    ArrayList<Bitmap> oneRowBitmaps = new ArrayList<Bitmap>();
    /**
     * The hidden code: four sign ids from 0 to 5, with repeats allowed.
     */
    ArrayList<Integer> randomSignNumbers = new ArrayList<Integer>();
    /**
     * Sign ids picked for the current row, in order. Undo pops from the end, and check() rewrites
     * then clears this list.
     */
    ArrayList<Integer> oneRowBitmapNumbers = new ArrayList<Integer>();

    /**
     * One result string per scored row; index i lines up with grid row i when the circles are
     * drawn.
     */
    ArrayList<String> checkedList = new ArrayList<String>();

    /**
     * Tile that will receive the next picked sign.
     */
    combinationTile activeTile;
    private Handler handler;
    private boolean multiplayer;
    Paint myScorePaint, opponentScorePaint;

    public SignCombinationView(Context context) {
        super(context);
        init();
    }

    public SignCombinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignCombinationView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Decodes every bitmap once and fixes the order of allSigns, which defines what each sign id
     * means. Only the size-dependent layout waits for onDraw.
     */
    private void init() {
        twoPlayerScore = BitmapFactory.decodeResource(getResources(), R.mipmap.twoplayerscore);
        tile = BitmapFactory.decodeResource(
                getResources(), R.mipmap.bt1);
        red = BitmapFactory.decodeResource(
                getResources(), R.mipmap.btnc);
        green = BitmapFactory.decodeResource(
                getResources(), R.mipmap.btnz);
        none = BitmapFactory.decodeResource(
                getResources(), R.mipmap.btn);
        correct = BitmapFactory.decodeResource(
                getResources(), R.mipmap.arrow);

        herc = BitmapFactory.decodeResource(
                getResources(), R.mipmap.cvet);
        pik = BitmapFactory.decodeResource(
                getResources(), R.mipmap.dnk);
        karo = BitmapFactory.decodeResource(
                getResources(), R.mipmap.vetrenjaca);
        tref = BitmapFactory.decodeResource(
                getResources(), R.mipmap.png);
        zvezda = BitmapFactory.decodeResource(
                getResources(), R.mipmap.poslednja);
        smile = BitmapFactory.decodeResource(
                getResources(), R.mipmap.planeta);

        allSigns.add(herc);
        allSigns.add(pik);
        allSigns.add(karo);
        allSigns.add(tref);
        allSigns.add(zvezda);
        allSigns.add(smile);

        fillRandomSignList();

        myScorePaint = new Paint();
        myScorePaint.setColor(Color.GREEN);
        myScorePaint.setTextSize(25);
        myScorePaint.setTextAlign(Paint.Align.CENTER);

        opponentScorePaint = new Paint(myScorePaint);
        opponentScorePaint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, whatever the spec mode is, so the view fills its
        // slot.
        int measuredWidth = measure(widthMeasureSpec);
        int measuredHeight = measure(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measure(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth() and getHeight() are zero before layout, so the lists are built on the first
        // draw, when sizes are known. Because tileList is empty at that point, fillTileList also
        // sets activeTile before any touch can arrive.
        if (signList.size() == 0) {
            fillSignList();
        }
        if (tileList.size() == 0) {
            fillTileList();
        }
        if (randomSignNumbers.size() == 0) {
            fillRandomIds();
        }

        for (int i = 0; i < tileList.size(); i++) {
            tileList.get(i).draw(canvas);
        }
        for (int i = 0; i < signList.size(); i++) {
            signList.get(i).draw(canvas);
        }

        // The arrow is positioned from activeTile, so it has to be rebuilt after activeTile
        // changes.
        if (isCorrectionOn == true) {
            correctionTile = drawCorrectSign();
            correctionTile.draw(canvas);
        }

        if (checkedList.size() != 0) {
            drawCheckCircles(canvas, getWidth());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();


        // Touch is handled only on release. Three checks run in order on the same point: sign
        // pick, undo and confirm.
        if (action == MotionEvent.ACTION_UP) {

            for (int i = 0; i < signList.size(); i++) {
                // Example: with activeTile at id 2, tapping the sign with id 4 puts its picture in
                // tile 2, appends 4 to the row and moves activeTile to 3.
                if (signList.get(i).containTile((int) event.getX(), (int) event.getY()) && isCorrectionOn == false) {
                    activeTile.setPicInTile(signList.get(i).getPicInTile());
                    oneRowBitmapNumbers.add(signList.get(i).getId());

                    // These ids are the last column of each row, so filling one of them raises the
                    // arrow.
                    if (activeTile.getId() == 3 || activeTile.getId() == 7 || activeTile.getId() == 11 || activeTile.getId() == 15 || activeTile.getId() == 19 || activeTile.getId() == 23) {
                        isCorrectionOn = true;
                    } else {
                        isCorrectionOn = false;
                    }
                    // At id 23 the grid has no next tile, so activeTile stays put. The undo code
                    // below accounts for this by treating the full board as id 24.
                    if (activeTile.getId() < 23) {
                        activeTile = getTileById(activeTile.getId() + 1);
                    }
                    invalidate();
                }
            }


            // Only the tile just before activeTile can be cleared. The size check stops undo from
            // reaching into a row that check() has already scored, because check() empties
            // oneRowBitmapNumbers. A full board counts as active id 24, as activeTile stays at 23.
            int nextId = activeTile.getId() == 23 && isCorrectionOn ? 24 : activeTile.getId();
            for (int i = 0; i < tileList.size(); i++) {
                if (tileList.get(i).containTile((int) event.getX(), (int) event.getY())
                        && tileList.get(i).getId() == nextId - 1 && oneRowBitmapNumbers.size() > 0) {

                    // When the cleared tile closes a row, the row is no longer full, so the arrow
                    // is hidden again.
                    if (nextId == 4 || nextId == 8 || nextId == 12 || nextId == 16 || nextId == 20 || nextId == 24) {
                        isCorrectionOn = false;
                    }
                    tileList.get(i).setPicInTile(null);
                    activeTile = getTileById(nextId - 1);
                    oneRowBitmapNumbers.remove(oneRowBitmapNumbers.size() - 1);
                    invalidate();
                }
            }

            // This runs after undo, so a tap that just reopened a row cannot also confirm it.
            if (correctionTile != null && isCorrectionOn == true
                    && correctionTile.containTile((int) event.getX(), (int) event.getY())) {
                isCorrectionOn = false;
                check();
                invalidate();
            }
        }

        return true;
    }

    /**
     * Linear scan that returns null when no tile has the id.
     */
    private combinationTile getTileById(int id) {
        combinationTile result = null;
        for (int i = 0; i < tileList.size(); i++) {
            if (tileList.get(i).getId() == id) {
                result = tileList.get(i);
            }
        }

        return result;
    }

    private void fillTileList() {
        combinationTile newTile;
        int id = 0;
        tileList = new ArrayList<combinationTile>();
        // Five tile widths with four gaps make room for the arrow and circles right of the 4
        // columns: width 500 gives (500 - 20) / 5 = 96.
        int tileSize = (this.getWidth() - padding * 4) / 5;
        if (isMultiplayer()) {
            // In multiplayer the size comes from the height instead: seven tile heights, one of
            // them left for the palette. For example, height 700 gives (700 - 30) / 7 = 95.
            tileSize = (this.getHeight() - padding * 6) / (numOfTry + 1);
        }
        this.correctSize = tileSize;
        for (int r = 0; r < numOfTry; r++) {
            for (int c = 0; c < 4; c++) {
                newTile = new combinationTile(this.getContext());
                newTile.setId(id);
                newTile.setTileBitmap(Util1.scaleDown(tile, tileSize, true));
                newTile.setLleft(getX(c, tileSize));
                newTile.setTtop(getY(r, tileSize));
                tileList.add(newTile);
                id++;
            }
        }
        activeTile = tileList.get(0);
    }

    private void fillSignList() {
        int id = 0;
        // Six palette tiles with five gaps across the full width, placed flush with the bottom
        // edge.
        int tileSize = (this.getWidth() - padding * 5) / 6;
        signList = new ArrayList<combinationTile>();
        for (int i = 0; i < 6; i++) {
            combinationTile newTile = new combinationTile(this.getContext());
            newTile.setId(id);
            newTile.setTileBitmap(ThumbnailUtils.extractThumbnail(tile,
                    tileSize, tileSize));
            newTile.setLleft(getX(i, tileSize));
            newTile.setTtop(this.getHeight() - tileSize);

            Bitmap bitmap = allSigns.get(i);
            // Each sign picture is 10 px smaller than its tile, so it shows inset when centered.
            newTile.setPicInTile(ThumbnailUtils
                    .extractThumbnail(bitmap, tileSize - 10,
                            tileSize - 10));
            signList.add(newTile);
            id++;
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private int getX(int col, int tileWith) {
        return padding * col + (tileWith * col);
    }

    private int getY(int row, int tileHeith) {
        return 0 + padding * row + (tileHeith * row);
    }

    private combinationTile drawCorrectSign() {
        // The arrow sits right of the fourth column, three gaps out.
        int x = tileList.get(3).getRright() + padding * 3;
        Bitmap extractedBitmap = ThumbnailUtils.extractThumbnail(correct, correctSize - 10, correctSize - 15);
        int y = 0;

        // After the last tile of a row is filled, activeTile is the first tile of the next row (or
        // stays 23 on the last row). The y value centers the arrow on the row just filled; for any
        // other id, y stays 0.
        if (activeTile.getId() == 4) {
            int oneRowTop = tileList.get(3).getTtop();
            y = (oneRowTop + tileList.get(3).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        } else if (activeTile.getId() == 8) {
            int oneRowTop = tileList.get(7).getTtop();
            y = (oneRowTop + tileList.get(7).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        } else if (activeTile.getId() == 12) {
            int oneRowTop = tileList.get(11).getTtop();
            y = (oneRowTop + tileList.get(11).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        } else if (activeTile.getId() == 16) {
            int oneRowTop = tileList.get(15).getTtop();
            y = (oneRowTop + tileList.get(15).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        } else if (activeTile.getId() == 20) {
            int oneRowTop = tileList.get(19).getTtop();
            y = (oneRowTop + tileList.get(19).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        } else if (activeTile.getId() == 23) {
            int oneRowTop = tileList.get(22).getTtop();
            y = (oneRowTop + tileList.get(22).getTileBitmap().getHeight() / 2) - (extractedBitmap.getHeight() / 2);
        }

        combinationTile newSign = new combinationTile(this.getContext());
        newSign.setTileBitmap(extractedBitmap);
        newSign.setTtop(y);
        newSign.setLleft(x);

        return newSign;


    }

    /**
     * Top of each row's first tile, indexed by row.
     */
    private ArrayList<Integer> getYs() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // row one
        result.add(tileList.get(0).getTtop());
        // row two
        result.add(tileList.get(4).getTtop());
        // row three
        result.add(tileList.get(8).getTtop());
        // row forth
        result.add(tileList.get(12).getTtop());
        // row five
        result.add(tileList.get(16).getTtop());
        // row six
        result.add(tileList.get(20).getTtop());

        return result;
    }

    private void drawCheckCircles(Canvas canvas, int width) {
        ArrayList<Integer> ys = getYs();

        // Single player: two circles plus gaps fit across the space right of the grid.
        // Multiplayer: half the tile height, so a 2 by 2 block fits in one row.
        int left = tileList.get(3).getRright() + padding;
        int size;
        if (this.isMultiplayer()) {
            size = tileList.get(3).getTileBitmap().getHeight() / 2;
        } else {
            size = (width - left - padding * 2) / 2;
        }
        Bitmap circle;
        // Letters come in the order check() builds them (all T, then F, then N), so a circle's
        // slot does not tell which guess position it belongs to.
        for (int i = 0; i < checkedList.size(); i++) {
            String[] chars = (" " + checkedList.get(i)).split("");
            // chars[0] is a blank, so the letters are 1 to 4. Each letter maps to a slot. Indices 2
            // and 4 shift one circle to the right, and indices 3 and 4 shift one circle down.
            for (int y = 1; y < chars.length; y++) {

                if (chars[y].equals("T")) {
                    circle = green;
                } else if (chars[y].equals("F")) {
                    circle = red;
                } else {
                    circle = none;
                }
                Bitmap result = ThumbnailUtils.extractThumbnail(circle, size,
                        size);

                int top = ys.get(i);

                if (y == 2 || y == 4) {
                    left = tileList.get(3).getRright() + padding + padding + size;
                } else {
                    left = tileList.get(3).getRright() + padding;
                }

                if (y == 3 || y == 4) {
                    top = ys.get(i) + padding + size;
                }
                canvas.drawBitmap(result, left, top, null);
            }

        }

    }

    /**
     * Four independent picks, so the same sign can appear more than once.
     */
    private void fillRandomSignList() {
        Random ran1 = new Random();
        randomSigns.add(allSigns.get(ran1.nextInt(allSigns.size())));

        Random ran2 = new Random();
        randomSigns.add(allSigns.get(ran2.nextInt(allSigns.size())));

        Random ran3 = new Random();
        randomSigns.add(allSigns.get(ran3.nextInt(allSigns.size())));

        Random ran4 = new Random();
        randomSigns.add(allSigns.get(ran4.nextInt(allSigns.size())));
    }


    /**
     * Each id is an independent value from 0 to 5, so the code may repeat a sign. check() handles
     * repeats by marking each matched entry.
     */
    private void fillRandomIds() {
        Random ran1 = new Random();
        randomSignNumbers.add(ran1.nextInt(allSigns.size()));

        Random ran2 = new Random();
        randomSignNumbers.add(ran2.nextInt(allSigns.size()));

        Random ran3 = new Random();
        randomSignNumbers.add(ran3.nextInt(allSigns.size()));

        Random ran4 = new Random();
        randomSignNumbers.add(ran4.nextInt(allSigns.size()));
    }

    /**
     * Needs four guess ids in oneRowBitmapNumbers. Example: code [1,2,3,4], guess [1,3,2,5]. Pass
     * one: T at index 0, giving guess [20,3,2,5] and code [10,2,3,4]. Pass two: 2 is found, giving
     * F; 3 is found, giving F. The result "TF F" padded with N becomes "TFFN".
     */
    private void check() {
        String result = "";
        ArrayList<Integer> tempRandom = (ArrayList<Integer>) randomSignNumbers.clone();
        for (int i = 0; i < tempRandom.size(); i++) {
            // An exact match overwrites the guess entry with 20 and the code entry with 10.
            // Neither value is a sign id (0 to 5), so neither is matched again.
            if (tempRandom.get(i) == oneRowBitmapNumbers.get(i)) {
                result += "T";
                oneRowBitmapNumbers.add(i, 20);
                tempRandom.add(i, 10);
                int temper = oneRowBitmapNumbers.get(i);
                int temper2 = oneRowBitmapNumbers.get(i + 1);

                Log.d("provera i", temper + "," + temper2);

                oneRowBitmapNumbers.remove(i + 1);
                tempRandom.remove(i + 1);
            }
        }

        // The second pass writes F for each remaining code value that appears anywhere in the
        // guess. The code entry becomes 11, and containInt marks the first matching guess entry
        // with 21.
        for (int i = 0; i < tempRandom.size(); i++) {
            if (containInt(tempRandom.get(i), oneRowBitmapNumbers)) {
                result += "F";
                tempRandom.add(i, 11);
                tempRandom.remove(i + 1);
            }
        }

        if (result.length() < 4) {
            int numOfNone = 4 - result.length();
            for (int i = 0; i < numOfNone; i++) {
                result += "N";
            }
        }

        checkedList.add(result);
        // checkedList already holds this row, so setScore sees the row count including the winning
        // row.
        if (result.equals("TTTT")) {
            setScore();
            reset();
        } else if (checkedList.size() == numOfTry) {
            // All rows are used without a win: the round is lost and a new code begins.
            reset();
        }
        // The next row always starts with an empty guess; this is also what keeps undo from
        // reaching into a scored row.
        oneRowBitmapNumbers = new ArrayList<Integer>();
    }

    /**
     * Leaves randomSignNumbers empty, so onDraw draws a new code through fillRandomIds on the next
     * frame.
     */
    private void reset() {
        randomSignNumbers = new ArrayList<Integer>();
        fillRandomSignList();
        checkedList = new ArrayList<String>();
        for (int i = 0; i < tileList.size(); i++) {
            tileList.get(i).setPicInTile(null);
        }
        activeTile = getTileById(0);

    }

    /**
     * Points by the row of the win: rows 1 to 3 give 30, row 4 gives 20, row 5 gives 15 and row 6
     * gives 10, sent as what 1 with the points as obj. setHandler must have been called before a
     * win.
     */
    private void setScore() {
        if (checkedList.size() < 4) {
            handler.obtainMessage(1, 30).sendToTarget();
        } else if (checkedList.size() == 4) {
            handler.obtainMessage(1, 20).sendToTarget();
        } else if (checkedList.size() == 5) {
            handler.obtainMessage(1, 15).sendToTarget();
        } else if (checkedList.size() == 6) {
            handler.obtainMessage(1, 10).sendToTarget();
        }
    }


    /**
     * Returns a BitmapDrawable's own bitmap directly. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size report -1, so a positive size has to be checked for.
        if (drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
            // color
            // bitmap
            // will
            // be
            // created
            // of
            // 1x1
            // pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        return bitmap;
    }

    /**
     * Besides testing membership, this overwrites the first matching entry of oneRowBitmapNumbers
     * with 21, whatever list is passed in, so each guess entry counts for one code entry only.
     */
    private boolean containInt(int num, ArrayList<Integer> list) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(new Integer(num))) {
                result = true;
                oneRowBitmapNumbers.add(i, 21);
                oneRowBitmapNumbers.remove(i + 1);
                break;
            }
        }

        return result;
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    /**
     * fillTileList reads this once, so it must be set before the first draw to affect the layout.
     */
    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }
}
