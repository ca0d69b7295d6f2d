/*
 * Custom view for one tile: a bitmap, an optional caption and an optional invitation badge, with
 * bounds held in four fields that both drawing and hit-testing use. draw paints at (l, t) rather
 * than at the view origin. Callers must therefore set the bounds and the bitmap, and whenever text
 * is set, also the paint and the tile type.
 */
package n.brain.combat.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MainTile extends View{

    private Bitmap bitmap;
    private Bitmap invitationBitmap;
    private Paint paint;
    /**
     * Overrides View's getId and setId with this field.
     */
    private int id;

    /**
     * Tile bounds in canvas pixels; draw uses l and t, and b for some captions, while containTile
     * uses all four.
     */
    private int l;
    private int t;
    private int r;
    private int b;

    private String text;
    private String typeOfTile;

    private boolean invitation;

    public MainTile(Context context) {
        super(context);
    }

    public MainTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        c.drawBitmap(this.getBitmap(), this.getL(), this.getT(),null);
        if(isInvitation()) {
            // The invitation badge is drawn 10 px right of the tile's left edge, on top of the
            // tile image.
            c.drawBitmap(getInvitationBitmap(), this.getL()+10, this.getT(), null);
        }
        if(this.getText() != null)
            if(this.getTypeOfTile().equals("playVideo") || this.getTypeOfTile().equals("coin")){
                // playVideo and coin captions are centred horizontally and placed relative to the
                // bottom bound; for example, b 300 and bitmap height 100 put the baseline at 360.
                c.drawText(this.getText(),this.getL()+this.getBitmap().getWidth()/2,this.getB()+this.getBitmap().getHeight()/2 + 10,this.getPaint());
        }else {
                c.drawText(this.getText(), this.getL() + this.getBitmap().getWidth() / 2, this.getT()+this.getBitmap().getHeight()/2, this.getPaint());
                if(this.getTypeOfTile().equals("bigPic"))
                    c.drawText("fight", this.getL() + this.getBitmap().getWidth() / 2, this.getT()+this.getBitmap().getHeight()/2 + 30, this.getPaint());
        }
    }

    /**
     * Inclusive on all four edges, so a point exactly on r or b counts as inside.
     */
    public boolean containTile(int x, int y) {
        boolean containX = false;
        boolean containY = false;
        boolean contains = false;

        if(this.getL() <= x && x <= this.getR())
            containX = true;

        if(this.getT() <= y && y <= this.getB())
            containY = true;

        if(containX && containY)
            contains = true;
        return contains;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTypeOfTile() {
        return typeOfTile;
    }

    public void setTypeOfTile(String typeOfTile) {
        this.typeOfTile = typeOfTile;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public boolean isInvitation() {
        return invitation;
    }

    public void setInvitation(boolean invitation) {
        this.invitation = invitation;
    }

    public Bitmap getInvitationBitmap() {
        return invitationBitmap;
    }

    public void setInvitationBitmap(Bitmap invitationBitmap) {
        this.invitationBitmap = invitationBitmap;
    }
}
