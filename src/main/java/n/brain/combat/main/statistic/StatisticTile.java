/*
 * Holds one piece of a statistics screen: an optional bitmap and an optional text label, both
 * anchored at a stored left/top point, plus right and bottom edges used for hit testing. A parent
 * sets the edges, text and paint through the setters; draw paints whichever content is present,
 * and containTile reports whether a touch point falls in an enlarged box around the tile.
 */
package n.brain.combat.main.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StatisticTile extends View {
    /**
     * Edge coordinates in the parent's drawing space, read through getL, getR, getT and getB.
     */
    private int leftEdge;
    private int rightEdge;
    private int bottomEdge;
    private int topEdge;
    private boolean selectedText;
    private Bitmap bitmap;
    private String text;
    private Paint textPaint;


    public StatisticTile(Context context) {
        super(context);
        init();
    }
    public StatisticTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public StatisticTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
    }

    /**
     * Overrides draw rather than onDraw, painting the bitmap and text after the standard View
     * drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(getBitmap() != null) {
            canvas.drawBitmap(getBitmap(), getL(), getT(), null);
        }
        if (getText() != null){
            // The label is drawn with (left, top) as its baseline anchor, so the glyphs rise above
            // topEdge.
            canvas.drawText(getText(),getL(), getT(),getTextPaint());
        }

    }



    /**
     * The box reaches half the text width left of leftEdge and 30 px above topEdge to take in the
     * label drawn there. For example, with L=100, R=200, T=50, B=120 and text 80 px wide, x must
     * lie in 60..200 and y in 20..120. The text paint has to be set before this is called.
     */
    public boolean containTile(int x, int y) {
        boolean contains= false;
        boolean containX = false;
        boolean containY = false;


        if(this.getL()-textPaint.measureText(getText())/2<=x && x<=this.getR()){
            containX = true;
        }
        if((this.getT()-30)<= y && y<=this.getB()){
            containY = true;
        }

        if(containX && containY){
            contains=true;

        }

        return contains;
    }

    public int getL() {
        return leftEdge;
    }

    public void setL(int leftEdge) {
        this.leftEdge = leftEdge;
    }

    public int getR() {
        return rightEdge;
    }

    public void setR(int rightEdge) {
        this.rightEdge = rightEdge;
    }

    public int getT() {
        return topEdge;
    }

    public void setT(int topEdge) {
        this.topEdge = topEdge;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getB() {
        return bottomEdge;
    }

    public void setB(int bottomEdge) {
        this.bottomEdge = bottomEdge;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public boolean isSelectedText() {
        return selectedText;
    }

    public void setSelectedText(boolean selectedText) {
        this.selectedText = selectedText;
    }
}
