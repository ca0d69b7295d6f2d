/*
 * Confirmation view that draws the exit_game string on a framed background with a correct icon and
 * an incorrect icon. A tap on either icon becomes DIALOG_OK or DIALOG_CANCEL for the Handler given
 * to setHandler. onMeasure builds all three bitmaps, and onDraw and onTouchEvent derive the icon
 * rectangles from them with the same formulas, so the view must be measured before it draws or is
 * touched.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import n.brain.combat.R;

import util.Util1;

public class YesNoDialog extends View
{
    Bitmap frame;
    Bitmap corect;
    Bitmap incorect;
    Paint textPaint;

    private Handler handler;

    private String question;
    private String currentScreen;

    private void init(){
        textPaint = new Paint();
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/f1.ttf");
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(25);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(typeface);
    }

    public YesNoDialog(Context context) {
        super(context);
        init();
    }

    public YesNoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YesNoDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame, passed through Util1.scaleDown with the spec width, fixes both view
        // dimensions.
        frame = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.yesnodialog),
                MeasureSpec.getSize(widthMeasureSpec), true);
        corect = BitmapFactory.decodeResource(getResources(),R.mipmap.correct);
        incorect = BitmapFactory.decodeResource(getResources(),R.mipmap.incorrect);
        // The correct icon is halved first, and the incorrect icon then uses that new width; this
        // order gives both icons the same target width.
        corect = Util1.scaleDown(corect,corect.getWidth()/2,true);
        incorect = Util1.scaleDown(incorect,corect.getWidth(),true);
        int width = frame.getWidth();
        int height = frame.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame,0,0,null);
        // The title is centred horizontally with its baseline 60 px from the top.
        canvas.drawText(this.getResources().getString(R.string.exit_game),frame.getWidth()/2, 60,textPaint);
        // Icons sit 10 px above the bottom; correct ends 20 px left of centre, while incorrect
        // starts 20 px plus one icon width right of centre.
        canvas.drawBitmap(corect,frame.getWidth()/2 - 20 - corect.getWidth() ,frame.getHeight() - 10 - corect.getHeight(),null);
        canvas.drawBitmap(incorect,frame.getWidth()/2 + 20 + incorect.getWidth() ,frame.getHeight() - 10 - incorect.getHeight(),null);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Same rectangles as onDraw; for example, frame width 600 and icon width 100 give correct
        // at x 180 to 280 and incorrect at x 420 to 520, edges inclusive.
        int cX = frame.getWidth()/2 - 20 - corect.getWidth();
        int cY = frame.getHeight() - 10 - corect.getHeight();

        int iX = frame.getWidth()/2 + 20 + incorect.getWidth();
        int iY = frame.getHeight() -10 - incorect.getHeight();

        if(action == MotionEvent.ACTION_UP) {
            // A tap inside the correct icon's columns but outside its rows sends nothing, because
            // the else-if branch is then skipped.
            if((int)event.getX() <= cX+corect.getWidth() && (int)event.getX() >= cX){
                if((int)event.getY() <= cY+corect.getHeight() && (int)event.getY() >= cY)
                    handler.obtainMessage(Main2Activity.DIALOG_OK).sendToTarget();
            }else if((int)event.getX() <= iX+incorect.getWidth() && (int)event.getX() >= iX){
                if((int)event.getY() <= iY+incorect.getHeight() && (int)event.getY() >= iY)
                    handler.obtainMessage(Main2Activity.DIALOG_CANCEL).sendToTarget();
            }
        }
        // Returning true consumes ACTION_DOWN, so that ACTION_UP reaches this view.
        return true;
    }


    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
