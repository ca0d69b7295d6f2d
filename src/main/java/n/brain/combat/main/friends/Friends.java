/*
 * Shows a dark panel with two stacked, centred buttons, "invite friends" and "see invites", and
 * turns a finished tap on either into a message for the host's Handler. onMeasure scales the
 * button bitmap from the available width and sizes the view to fit both buttons. onDraw paints
 * them and records their top-left corners. onTouchEvent hit-tests against those corners, so taps
 * only land once a draw has happened, and setHandler must be called before the first tap.
 */
package n.brain.combat.main.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import n.brain.combat.R;
import n.brain.combat.main.Main2Activity;

import util.Util1;

public class Friends extends View{

    /**
     * Receives the INVITE_FRIENDS and SEE_INVITES messages; it stays null until setHandler is
     * called.
     */
    private Handler handler;
    Bitmap button;
    Paint textPaint;
    /**
     * Gap in pixels above, between and below the two buttons.
     */
    int padding=20;
    /**
     * Top-left corners of the two buttons, written on every draw and read by onTouchEvent; they
     * are zero before the first draw.
     */
    int inviteX, inviteY, seeInvitesX, seeInvitesY;

    public Friends(Context context) {

        super(context);
        init();

    }

    public Friends(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public Friends(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        scaleAll(width);
        // Three gaps plus two button heights: for a button 150 px high, 20*3+150*2 = 360.
        int height =padding*3+button.getHeight()*2;

        setMeasuredDimension(width-100, height);
    }

    /**
     * Reloads the source bitmap and scales it with Util1.scaleDown toward two thirds of the given
     * width; for a 900 px width the target is 600.
     */
    private void scaleAll(int width) {
        button=BitmapFactory.decodeResource(getResources(), R.mipmap.pravougaonik);
        button=Util1.scaleDown(button,width*2/3,true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#1e273a"));
        canvas.drawBitmap(button,getWidth()/2-button.getWidth()/2,padding,null);
        canvas.drawBitmap(button,getWidth()/2-button.getWidth()/2,padding*2+button.getHeight(),null);
        inviteX=getWidth()/2-button.getWidth()/2;
        inviteY=padding;
        seeInvitesX=getWidth()/2-button.getWidth()/2;
        seeInvitesY=padding*2+button.getHeight();
        // The text size is fitted so "invite friends" spans two thirds of the button width, and
        // the same size is used for "see invites".
        Util1.setTextSizeForWidth(textPaint,button.getWidth()*2/3,"invite friends");
        // The paint is centre-aligned, so x is the button's middle; y is the text baseline at half
        // the button height.
        canvas.drawText("invite friends",inviteX+button.getWidth()/2,inviteY+button.getHeight()/2,textPaint);
        canvas.drawText("see invites",seeInvitesX+button.getWidth()/2,seeInvitesY+button.getHeight()/2,textPaint);


    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action= event.getAction();
        Log.d("##########","event.x"+(int)event.getX()+" event.Y"+(int)event.getY());
        Log.d("##########","x od:"+seeInvitesX+" do: "+(seeInvitesX+button.getWidth())+" y od:"+seeInvitesY+" do: "+(seeInvitesY+button.getHeight()));

        if (action==MotionEvent.ACTION_UP){
            // The bounds are inclusive, and the buttons are a padding apart, so one tap matches at
            // most one button and sends at most one message.
            if (event.getX()>=inviteX && event.getX()<=(inviteX+button.getWidth())){
                if (event.getY()>=inviteY && event.getY()<=(inviteY+button.getHeight())){
                    handler.obtainMessage(Main2Activity.INVITE_FRIENDS).sendToTarget();
                }
            }
            if (event.getX()>=seeInvitesX && event.getX()<=(seeInvitesX+button.getWidth())){
                if (event.getY()>=seeInvitesY && event.getY()<=(seeInvitesY+button.getHeight())){
                    Log.d("##########","see invites onTouch");
                    handler.obtainMessage(Main2Activity.SEE_INVITES).sendToTarget();
                }
            }
        }

        // Returning true consumes every event, including ACTION_DOWN, so the ACTION_UP that
        // follows is still delivered here.
        return true;

    }
    private void init(){


        Typeface font=Typeface.createFromAsset(getContext().getAssets(), "fonts/f1.ttf");

        textPaint=new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTypeface(font);

    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
