/*
 * Draws a pie of wins, losses and draws in a square centred in the view. The setters store slice
 * sizes in degrees and invalidate the view. onDraw lays the slices end to end from the top over a
 * gray disc, then covers the middle with a dark circle and writes the win percent on it.
 */
package n.brain.combat.myCanvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of wins (green), losses (red) and draws (blue), each given in degrees, clockwise from the
 * top, over a gray full circle; the win percent is written in its middle.
 */
public class PieChart extends View {

    private int wins;
    private int losses;
    private int draws;
    private float percentWin;

    Paint piePaint;
    Paint textPaint;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        piePaint = new Paint();
        piePaint.setAntiAlias(true);
        piePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/f1.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square's side is the shorter view side: a 300 by 200 view gives size 200, with left
        // 50 and top 0.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);

        piePaint.setColor(Color.GRAY);
        canvas.drawOval(oval, piePaint);

        // -90 degrees is the top, and each arc starts where the last one ended: wins 180, losses
        // 90 and draws 90 fill the right half green, then one quarter red, then one blue. Sums
        // under 360 leave gray showing.
        float start = -90;
        piePaint.setColor(Color.GREEN);
        canvas.drawArc(oval, start, wins, true, piePaint);
        start += wins;
        piePaint.setColor(Color.RED);
        canvas.drawArc(oval, start, losses, true, piePaint);
        start += losses;
        piePaint.setColor(Color.parseColor("#16b1fe"));
        canvas.drawArc(oval, start, draws, true, piePaint);

        // dark middle so the yellow percent stays readable over any colour
        piePaint.setColor(Color.parseColor("#1e273a"));
        // A radius of size/4 is half the pie's radius.
        canvas.drawCircle(oval.centerX(), oval.centerY(), size / 4, piePaint);

        textPaint.setTextSize(size / 8);
        // The cast drops the fraction, so 66.7 shows as 66%; moving the baseline down by a third
        // of the text size roughly centres the text vertically.
        canvas.drawText((int) percentWin + "%", oval.centerX(),
                oval.centerY() + textPaint.getTextSize() / 3, textPaint);
    }

    public void setWins(int wins) {
        this.wins = wins;
        invalidate();
    }

    public void setLosses(int losses) {
        this.losses = losses;
        invalidate();
    }

    public void setDraws(int draws) {
        this.draws = draws;
        invalidate();
    }

    public void setPercentWin(float percentWin) {
        this.percentWin = percentWin;
        invalidate();
    }
}
