/*
 * Represents one grid tile, held as data and painted by the grid. The grid sets its id, touch
 * rectangle, outer edges and two bitmaps, then calls draw with the grid's canvas. draw puts the
 * blue bitmap at (lleft, ttop) when isTrue is set and the black one otherwise, so both bitmaps
 * must be set before the first draw. containsTouch hit-tests against the touch rectangle, and
 * containTile against the outer edges.
 */
package n.brain.combat.games.game3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Rectangle extends View {

    /**
     * Chooses the blue bitmap. The grid rewrites it after each rebuild.
     */
    private boolean isTrue;
    private Rect tile;
    private Paint black = new Paint();
    private Paint blue = new Paint();
    private int id;
    private int lleft;
    private int rright;
    private int ttop;
    private int bbottom;
    private Bitmap blackTile, blueTile;
    Canvas canvas;

    public Rectangle(Context context) {
        super(context);
    }

    public Rectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.canvas = canvas;
        getBlack().setColor(Color.GRAY);
        getBlack().setStyle(Paint.Style.FILL);
        getBlue().setColor(Color.BLUE);
        getBlue().setStyle(Paint.Style.FILL);
        // With a null paint, drawBitmap draws the bitmap at its own size. The tile's drawn size
        // therefore comes from the scaled bitmap, not from the stored edges.
        if (isTrue()) {
            canvas.drawBitmap(blueTile, this.getLleft(), this.getTtop(), null);
        } else {
            canvas.drawBitmap(blackTile, this.getLleft(), this.getTtop(), null);
        }
    }

    /**
     * Inclusive on all four edges. With left 400 and right 600, x = 600 counts here, while the
     * Rect.contains test in containsTouch excludes the right and bottom edges.
     */
    public boolean containTile(int x, int y) {
        boolean c1 = false;
        boolean c2 = false;
        boolean ret = false;
        if (lleft <= x && x <= getRright()) {
            c1 = true;
        }
        if (ttop <= y && y <= getBbottom()) {
            c2 = true;
        }

        if (c1 && c2) {
            ret = true;
        }
        return ret;
    }

    /**
     * Needs setTile first, since it reads the stored rectangle directly.
     */
    public boolean containsTouch(int x, int y) {
        return getTile().contains(x, y);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setIsTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public Rect getTile() {
        return tile;
    }

    public void setTile(Rect tile) {
        this.tile = tile;
    }

    public Paint getBlack() {
        return black;
    }

    public void setBlack(Paint black) {
        this.black = black;
    }

    public Paint getBlue() {
        return blue;
    }

    public void setBlue(Paint blue) {
        this.blue = blue;
    }

    public Bitmap getBlackTile() {
        return blackTile;
    }

    public void setBlackTile(Bitmap blackTile) {
        this.blackTile = blackTile;
    }

    public Bitmap getBlueTile() {
        return blueTile;
    }

    public void setBlueTile(Bitmap blueTile) {
        this.blueTile = blueTile;
    }

    public int getLleft() {
        return lleft;
    }

    public void setLleft(int lleft) {
        this.lleft = lleft;
    }

    public int getRright() {
        return rright;
    }

    public void setRright(int rright) {
        this.rright = rright;
    }

    public int getBbottom() {
        return bbottom;
    }

    public void setBbottom(int bbottom) {
        this.bbottom = bbottom;
    }

    public int getTtop() {
        return ttop;
    }

    public void setTtop(int ttop) {
        this.ttop = ttop;
    }
}
