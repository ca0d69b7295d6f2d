/*
 * Holds one tile's bitmap, its position and an optional centered picture, and draws itself and
 * hit-tests points against its bounds. Its bounds come from the tile bitmap's size when the
 * position is set.
 */
package n.brain.combat.games.game13;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class combinationTile extends View {
    private int id;
    private int lleft;
    private int rright;
    private int ttop;
    private int bbottom;
    private Bitmap tileBitmap;
    private Bitmap picInTile;


    public combinationTile(Context context) {
        super(context);
    }

    public combinationTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public combinationTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws at the stored coordinates rather than through View layout, so the owner must call it
     * directly.
     */
    public void draw(Canvas c) {
        super.draw(c);
        if (picInTile == null) {
            c.drawBitmap(getTileBitmap(), getLleft(), getTtop(), null);
        }else{
            c.drawBitmap(getTileBitmap(), getLleft(), getTtop(), null);
            // Centers the picture on the tile. For example, a 96 px tile with an 86 px picture
            // places it 5 px in from each edge.
            c.drawBitmap(getPicInTile(),
                    this.getLleft() + this.getTileBitmap().getWidth() / 2
                            - getPicInTile().getWidth() / 2,
                    this.getTtop() + this.getTileBitmap().getHeight() / 2
                            - this.getPicInTile().getHeight() / 2,
                    null);
        }
    }

    /**
     * Both edges count as inside.
     */
    public boolean containTile(int x, int y) {
        boolean tempX = false;
        boolean tempY = false;
        boolean result = false;
        if (lleft <= x && x <= this.getRright()) {
            tempX = true;
        }
        if (ttop <= y && y <= this.getBbottom()) {
            tempY = true;
        }

        if (tempX == true && tempY == true) {
            result = true;
        }
        return result;
    }

    /**
     * Replaces View's id accessors with this field, which holds the grid or palette index.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getLleft() {
        return lleft;
    }

    /**
     * Reads the tile bitmap's width, so setTileBitmap must be called first. Replacing the bitmap
     * later leaves rright stale.
     */
    public void setLleft(int lleft) {
        this.lleft = lleft;
        this.setRright(this.tileBitmap.getWidth() + this.lleft);
    }

    public int getTtop() {
        return ttop;
    }

    /**
     * The same rule applies to height: the tile bitmap must be set first, or bbottom is not
     * computed from it.
     */
    public void setTtop(int ttop) {
        this.ttop = ttop;
        this.setBbottom(this.tileBitmap.getHeight() + this.ttop);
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

    public Bitmap getTileBitmap() {
        return tileBitmap;
    }

    public void setTileBitmap(Bitmap tileBitmap) {
        this.tileBitmap = tileBitmap;
    }

    public Bitmap getPicInTile() {
        return picInTile;
    }

    public void setPicInTile(Bitmap picInTile) {
        this.picInTile = picInTile;
    }
}
