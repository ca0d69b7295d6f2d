/*
 * Draws a dialog panel: a black box with centred yellow text and an image that overlaps the box's
 * lower edge. A tap, or in multiplayer a five-second countdown, becomes a
 * GameActivity.DISMISS_DIALOG message on the Handler from setHandler. onMeasure scales the image,
 * onDraw sizes the box from it, and setGameText must be called before the first draw.
 */
package n.brain.combat.games.gamesDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import n.brain.combat.R;

import util.Util1;

public class GameDialog extends View {


    Paint p;
    TextPaint textPaint;
    Rect rect;

    private String gameText;
    Bitmap yoda;

    private Handler handler;

    private boolean multiplayer;
    TextPaint timerPaint;

    /**
     * Seconds left on the multiplayer countdown; ticking keeps the draw from starting more than
     * one chain of timer posts.
     */
    int timer = 5;
    boolean ticking;

    public GameDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GameDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameDialog(Context context) {
        super(context);
        init();
    }

    private void init() {

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/f3.ttf");
         p = new Paint();

        p.setColor(Color.BLACK);

        textPaint = new TextPaint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(25);
        // timerPaint copies textPaint's yellow colour and changes only the size.
        timerPaint = new TextPaint(textPaint);
        timerPaint.setTextSize(40);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The image is fitted into a square half the view's width, and the height follows from it:
        // at 800 px wide a square image becomes 400 x 400 and the view is 400 * 3 / 2 + 50 = 650
        // px tall. The image is decoded again on every measure pass.
        yoda = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.yoda), MeasureSpec.getSize(widthMeasureSpec) / 2, true);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = yoda.getHeight() * 3 / 2 + 50;
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing to transparent first lets whatever is behind the view show below the black box.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // In the 650 px example the box is 650 - 200 = 450 px tall, while the image spans 240 to
        // 640, so it hangs below the box.
        rect = new Rect(0, 0, getWidth(), getHeight() - (yoda.getHeight() / 2));
        canvas.drawRect(rect, p);

        if (isMultiplayer()) {
            Log.d("#!", "jeste multiplayer");
            canvas.drawText(timer+"", getWidth()/2, getHeight()/2, timerPaint);
            // The first multiplayer draw posts the first tick; each tick posts the next one. The
            // count goes from 5 to 0, and the tick after that sends message 22 once.
            if (!ticking) {
                ticking = true;
                postDelayed(timerRunnable, 1000);
            }
        }



        // The layout wraps the text to the full width and centres each line; a null gameText
        // throws here.
        StaticLayout sl = new StaticLayout(getGameText(), textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        float textHeight = getTextHeight(getGameText(), textPaint);
        int numberOfTextLines = sl.getLineCount();

        float textYCoordinate = 20;
        float textXCoordinate = 0;
        // Shifts the canvas 20 px down for the text. The image is drawn after this, so its y
        // takes the 20 px back to keep it 10 px above the bottom edge.
        canvas.translate(textXCoordinate, textYCoordinate);

        sl.draw(canvas);

        canvas.drawBitmap(yoda, getWidth() - yoda.getWidth() - 10, (int) (getHeight() - yoda.getHeight() - 10 - textYCoordinate), null);



    }

    /**
     * Each run counts down and reposts itself a second later, or at zero sends the dismiss message
     * without reposting; invalidate redraws the new number. The zero case needs the handler set.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if(timer>0) {
                timer--;
                postDelayed(this, 1000);
            } else {
                handler.obtainMessage(GameActivity.DISMISS_DIALOG).sendToTarget();
            }

            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();


        // Only single-player taps send message 22; in multiplayer the timer does it. A panel
        // given no handler (a match's closing panel) sends nothing.
        if (action == MotionEvent.ACTION_UP){
            if(!isMultiplayer() && handler != null)
            handler.obtainMessage(GameActivity.DISMISS_DIALOG).sendToTarget();
        }

        return true;    // TUREBA STAVITI NA TRUE AKO ZELIS DA SE DETEKTUJU DODIRI


    }

    /**
     * Measures the glyph bounds of the text as a single line, so the result is ink height and not
     * the wrapped height.
     */
    private float getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }


    public String getGameText() {
        return gameText;
    }

    public void setGameText(String gameText) {
        this.gameText = gameText;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }
}
