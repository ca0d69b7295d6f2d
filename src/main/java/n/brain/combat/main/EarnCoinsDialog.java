/*
 * Custom view that draws a framed message with either Yes and No buttons, in "yesno" mode, or a
 * single OK button for any other mode, and turns taps on those buttons into Handler messages.
 * setMode must be called before the view is measured, and setTextForDialog before it is drawn,
 * because onMeasure and onDraw read both without null checks. onMeasure fixes the frame and button
 * bitmaps. onDraw and onTouchEvent then compute the same button rectangles from the view size and
 * the button size, which keeps the drawn buttons and the touch areas aligned.
 */
package n.brain.combat.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import n.brain.combat.R;

import util.Util1;

public class EarnCoinsDialog extends View {

    Bitmap frame;
    Bitmap button;
    TextPaint textPaint;

    private Handler handler;

    private String mode;

    private String textForDialog;

    public EarnCoinsDialog(Context context) {
        super(context);
        init();
    }

    public EarnCoinsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EarnCoinsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the single paint shared by the body text and the button labels, using the font asset;
     * onDraw resets its size and alignment on every pass.
     */
    private void init(){
        textPaint = new TextPaint();
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/f1.ttf");
        textPaint.setTextSize(35);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame, passed through Util1.scaleDown with the spec width, decides the whole view
        // size; the height spec is ignored.
        frame = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.billingframe),
                MeasureSpec.getSize(widthMeasureSpec), true);
        // Two buttons share the row in yesno mode, so each gets a third of the frame width; the
        // single button gets half.
        if(mode.equals("yesno")) {
            button = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.pravougaonik),
                    frame.getWidth() / 3, true);
        }else{
            button = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.pravougaonik),
                    frame.getWidth() / 2, true);
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame,0,0,null);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(35);
        StaticLayout sl = new StaticLayout(getTextForDialog(), textPaint,
                getWidth()-50, Layout.Alignment.ALIGN_CENTER, (float)1.0, (float)1.0, true);
        float textYCoordinate = 30;
        float textXCoordinate = 15;
        // Shifting the canvas puts the wrapped text at (15, 30), and translating back restores
        // view coordinates for the buttons below.
        canvas.translate(textXCoordinate, textYCoordinate);
        sl.draw(canvas);
        canvas.translate(-textXCoordinate, -textYCoordinate);

        // The button labels are centred at size 40; the body text above sets its own alignment and size.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        if(mode.equals("yesno")) {
            // Yes sits left of centre and No right of it, each 10 px from the middle and 50 px
            // above the bottom; for example, width 600 and button width 200 give Yes at x 90 to
            // 290 and No at x 310 to 510.
            canvas.drawBitmap(button, getWidth() / 2 - 10 - button.getWidth(), getHeight() - 50 - button.getHeight(), null);
            canvas.drawText("Yes", getWidth() / 2 - 10 - button.getWidth() / 2, getHeight() - 50 - button.getHeight()/3, textPaint);

            canvas.drawBitmap(button, getWidth() / 2 + 10, getHeight() - 50 - button.getHeight(), null);
            canvas.drawText("No", getWidth() / 2 + 10 + button.getWidth() / 2, getHeight() - 50 - button.getHeight() + 35, textPaint);
        }else{
            canvas.drawBitmap(button,getWidth()/2 - button.getWidth()/2, getHeight() - 50 - button.getHeight(), null);
            canvas.drawText("OK", getWidth()/2,  getHeight() - 50 - button.getHeight()/3, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event also consumes ACTION_DOWN, which is what lets this view
        // receive ACTION_UP.
        int action = event.getAction();

        if(action == MotionEvent.ACTION_UP){
            // Top edge of the button row, matching onDraw; for example, height 400 and button
            // height 80 give a hit band from y 270 to 350, edges inclusive.
            int buttonY = getHeight() - 50 - button.getHeight();
            if(mode.equals("yesno")) {
                if (event.getY() >= buttonY && event.getY() <= buttonY + button.getHeight()) {
                    // Uses the same horizontal spans as drawn, so a tap in the 20 px gap between
                    // the buttons sends nothing.
                    if (event.getX() >= getWidth() / 2 - 10 - button.getWidth() && event.getX() <= getWidth() / 2 - 10) {   //YES
                        getHandler().obtainMessage(Main2Activity.EARN_COINS_YES).sendToTarget();
                    } else if (event.getX() >= getWidth() / 2 + 10 && event.getX() <= getWidth() / 2 + 10 + button.getWidth()) {  //NO
                        getHandler().obtainMessage(Main2Activity.EARN_COINS_NO).sendToTarget();
                    }
                }
            }else {
                if (event.getY() >= buttonY && event.getY() <= buttonY + button.getHeight()) { // TOUCH OK BUTTON
                    if (event.getX() >= getWidth() / 2 - button.getWidth()/2 && event.getX() <= getWidth() / 2 + button.getWidth()/2) {
                        // The OK button reports EARN_COINS_NO, the same message as the No button.
                        getHandler().obtainMessage(Main2Activity.EARN_COINS_NO).sendToTarget();
                    }
                }
            }
        }
        return true;
    }

    public String getTextForDialog() {
        return textForDialog;
    }

    public void setTextForDialog(String textForDialog) {
        this.textForDialog = textForDialog;
    }

    /**
     * Overrides View.getHandler, so onTouchEvent posts to the handler given to setHandler; one
     * must be set before any tap lands on a button.
     */
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
