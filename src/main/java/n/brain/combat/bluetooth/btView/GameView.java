/*
 * Draws a game tile at (l, t) from its bitmap. The owner sets the bounds, bitmap, text and paint.
 * On top of the bitmap go an optional centred label and, while selected, a translucent dark veil
 * with a yellow frame. Hit testing uses the separately stored l, t, r, b, not the bitmap size.
 */
package n.brain.combat.bluetooth.btView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A game tile drawn at the rectangle (l, t, r, b) set by its owner: the game bitmap, an optional
 * text centred on it in the text paint, and, when selected, a dark veil with a yellow frame.
 */
public class GameView extends View {

    private Bitmap gameBitmap;
    private String text;
    private Paint textPaint;

    /**
     * The hit box is used only by containTile. Drawing takes its size from the bitmap, so the
     * owner keeps the two in step.
     */
    private int l;
    private int t;
    private int r;
    private int b;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Needs a bitmap set before the first draw. A null text skips the label.
        canvas.drawBitmap(getGameBitmap(), getL(), getT(), null);
        if (getText() != null) {
            Rect bounds = new Rect();
            getTextPaint().getTextBounds(getText(), 0, getText().length(), bounds);
            // x is the bitmap's horizontal centre, so the label is centred only if the text paint
            // uses Paint.Align.CENTER. The baseline sits half the text height below the middle.
            // For example, a 200-pixel bitmap at t = 100 with 40-pixel text gives a baseline at
            // 220.
            canvas.drawText(getText(), getL() + getGameBitmap().getWidth() / 2,
                    getT() + getGameBitmap().getHeight() / 2 + bounds.height() / 2, getTextPaint());
        }
        if (isSelected()) {
            Paint veil = new Paint();
            veil.setColor(Color.BLACK);
            // Alpha 150 of 255 leaves the tile visible but darkened.
            veil.setAlpha(150);
            canvas.drawRect(getL(), getT(), getL() + getGameBitmap().getWidth(),
                    getT() + getGameBitmap().getHeight(), veil);
            Paint frame = new Paint();
            frame.setColor(Color.YELLOW);
            frame.setStyle(Paint.Style.STROKE);
            // The stroke straddles the rectangle's edge, so half of the 5 pixels fall outside the
            // bitmap.
            frame.setStrokeWidth(5f);
            canvas.drawRect(getL(), getT(), getL() + getGameBitmap().getWidth(),
                    getT() + getGameBitmap().getHeight(), frame);
        }
    }

    /**
     * Hit test against the stored bounds, both edges inclusive.
     */
    public boolean containTile(int x, int y) {
        // With l = 0 and r = 100, x = 100 still hits, so tiles that share an edge both match along
        // it.
        return getL() <= x && x <= getR() && getT() <= y && y <= getB();
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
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

    public Bitmap getGameBitmap() {
        return gameBitmap;
    }

    public void setGameBitmap(Bitmap gameBitmap) {
        this.gameBitmap = gameBitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }
}
