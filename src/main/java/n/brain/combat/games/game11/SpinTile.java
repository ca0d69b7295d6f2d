/*
 * Holds one grid cell: its id, position, a white and a blue bitmap, and a flag that chooses which
 * bitmap draw paints. The right and bottom bounds are worked out from the white bitmap's size when
 * left or top is set, so setBitmap must be called before setLleft and setTtop. The tile is drawn
 * by calling draw directly with the parent's canvas, and containTile hit-tests a point against the
 * stored bounds.
 */
package n.brain.combat.games.game11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SpinTile extends View{

    private int lleft, ttop, rright, bbottom, id;
    private Bitmap bitmap, blueBitmap;
    private boolean isTrue;

    public SpinTile(Context context) {
        super(context);
    }

    public SpinTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);

        if (isTrue())
            c.drawBitmap(getBlueBitmap(), getLleft(), getTtop(), null);
        else
            c.drawBitmap(getBitmap(), getLleft(), getTtop(), null);
    }

    public boolean containTile(int x, int y) {
        boolean containX = false, containY = false, contains = false;

        // Both edges count, so a tile at left 150 and 100 px wide takes x from 150 to 250.
        if (lleft <= x && x <= getRright())
            containX = true;

        if (ttop <= y && y <= getBbottom())
            containY = true;

        if (containX && containY)
            contains = true;

        return contains;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setIsTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLleft() {
        return lleft;
    }

    public void setLleft(int lleft) {
        this.lleft = lleft;
        // The right edge is left plus the bitmap width; for left 150 and width 100 it is 250.
        setRright(bitmap.getWidth() + lleft);
    }

    public int getTtop() {
        return ttop;
    }

    public void setTtop(int ttop) {
        this.ttop = ttop;
        // The bottom edge is top plus the bitmap height.
        setBbottom(getTtop() + bitmap.getHeight());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    public Bitmap getBlueBitmap() {
        return blueBitmap;
    }

    public void setBlueBitmap(Bitmap blueBitmap) {
        this.blueBitmap = blueBitmap;
    }
}
