/*
 * Draws a coin-purchase panel and reports which row was tapped. A frame image is sized from the
 * measured width, and seven rows are drawn on it, each with a coin icon, an "X count" label and a
 * price centered on a button image. Lifting a finger inside a row's vertical band sends a message
 * with what 14 and a pack name as obj to the handler given by setHandler. Bitmaps are decoded and
 * scaled in onMeasure, so onDraw and onTouchEvent rely on a measure pass having run first.
 * fillFrame and onTouchEvent compute the row positions with the same formula, so the two must
 * change together.
 */
package n.brain.combat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import n.brain.combat.R;

import util.Util1;

public class BillingDialog extends View {

    Bitmap frame;
    Bitmap button;
    Bitmap coin;
    Paint textPaint;
    Paint pricePaint;
    /**
     * Coin count for each row. Index i lines up with prices[i] and with the pack name sent in
     * onTouchEvent, and the array's length sets how many rows are drawn and hit-tested.
     */
    int[] numOfCoins = {10,20,50,100,250,500,1000};
    /**
     * Price drawn in each row, built by string concatenation of a double, so 8 shows as "8.0"
     * while 13.99 shows as "13.99".
     */
    double[] prices = {1.69, 3.39, 8,13.99, 35.99, 64.99, 129.99};
    private Handler handler;


    public BillingDialog(Context context) {
        super(context);
        init();
    }

    public BillingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BillingDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this. It loads the asset font into a left-aligned paint for the
     * counts and copies that paint into a centered one, so price text is centered on the x passed
     * to drawText.
     */
    private void init(){

        textPaint = new Paint();
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/f1.ttf");
        textPaint.setTextSize(35);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(typeface);
        pricePaint = new Paint(textPaint);
        pricePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes chain from the width spec: the frame is passed to Util1.scaleDown with the spec
        // width, the button with a third of the frame's width, and the coin with a third of the
        // button's width. The view then takes the frame's own size and ignores the height spec.
        frame = BitmapFactory.decodeResource(getResources(), R.mipmap.billingframe);
        frame = Util1.scaleDown(frame, MeasureSpec.getSize(widthMeasureSpec),true);
        button = BitmapFactory.decodeResource(getResources(), R.mipmap.elipsa);
        button = Util1.scaleDown(button, frame.getWidth()/3,true);
        coin = BitmapFactory.decodeResource(getResources(), R.mipmap.coin);
        coin = Util1.scaleDown(coin, button.getWidth()/3,true);
        int minw =  frame.getWidth();
        int minh = frame.getHeight();

        setMeasuredDimension(minw, minh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //to transparent
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame, 0, 0, null);
        fillFrame(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_action = event.getAction();

        switch(event_action) {
            case MotionEvent.ACTION_DOWN:
                // finger touches the screen
                break;

            case MotionEvent.ACTION_MOVE:
                // finger moves on the screen
                break;

            case MotionEvent.ACTION_UP:
                // finger leaves the screen
                for (int i = 0; i < numOfCoins.length; i++) {
                    int top = 20;
                    int margin = 10;
                    // Same row formula as fillFrame: row i starts at 20 + i*(10 + coin height).
                    // With a 40-pixel coin, row 2 spans y 120 to 160. Only y is tested, so a
                    // release anywhere across that band selects the row.
                    int y = top + i * margin + coin.getHeight() * i;
                    if (event.getY() >= y && event.getY() <= y + coin.getHeight()) {
                        if (i == 0) {
                            // Sends what 14 with the pack name as obj; what is done with it is
                            // left to the handler set through setHandler, which must be set before
                            // a tap lands in a row.
                            handler.obtainMessage(14, "10coins").sendToTarget();
                        }else if (i == 1) {
                            handler.obtainMessage(14, "20coins").sendToTarget();
                        }else if (i == 2) {
                            handler.obtainMessage(14, "50coins").sendToTarget();
                        }else if (i == 3) {
                            handler.obtainMessage(14, "100coins").sendToTarget();
                        }else if (i == 4) {
                            handler.obtainMessage(14, "250coins").sendToTarget();
                        }else if (i == 5) {
                            handler.obtainMessage(14, "500coins").sendToTarget();
                        }else if (i == 6) {
                            handler.obtainMessage(14, "1000coins").sendToTarget();
                        }

                    }
                }
                break;

            default:
                // other actions
                break;
        }

        // Returning true, including for ACTION_DOWN, keeps the gesture's later events coming to
        // this view, so ACTION_UP arrives here.
        return true;
    }

    /**
     * Each row puts the coin at x 20 and the count at x 40 plus the coin width. The button's left
     * edge sits at two thirds of the width minus a third of the button width, and the price is
     * centered on the button's middle. Both texts share the baseline y + 15 + half the coin
     * height.
     */
    private void fillFrame(Canvas canvas){
        int top = 20;

        int margin = 10;
        for (int i=0; i<numOfCoins.length; i++){
            int y = top + i*margin + coin.getHeight()*i;
            canvas.drawBitmap(coin, 20, y,null);
            //draw number of coins near coin
            canvas.drawText("X "+numOfCoins[i], 30 + margin + coin.getWidth(), y+15+coin.getHeight()/2, textPaint);

            canvas.drawBitmap(button,2*getWidth()/3-button.getWidth()/3, y, null);
            //draw price
            canvas.drawText(prices[i]+"\u20ac",2*getWidth()/3-button.getWidth()/3+button.getWidth()/2,y+15+coin.getHeight()/2, pricePaint);

        }

    }

    /**
     * Overrides View.getHandler, so it returns the handler given to setHandler (null until then)
     * rather than the handler of the thread the view is attached to.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
