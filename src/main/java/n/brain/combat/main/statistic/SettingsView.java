/*
 * Holds a settings panel with two toggles, MUSIC and SOUND, and a save button, drawn over a
 * transparent background. onDraw places each element relative to a third of the view height and
 * stores the checkbox and button positions. onTouchEvent uses those positions to flip a flag or,
 * for save, to send SAVE_SETTINGS to the host Handler. Taps before the first draw compare against
 * zeroed positions, and the Handler must be set before save is tapped.
 */
package n.brain.combat.main.statistic;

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
import n.brain.combat.main.Main2Activity;

import util.Util1;

public class SettingsView extends View {

    /**
     * Music starts off and sound starts on until setMusic or setSound change them.
     */
    private boolean music=false;
    private boolean sound=true;
    Bitmap checkboxOn, checkboxOff,saveBtn;
    Paint textPaint;
    /**
     * Positions set in onDraw; both checkboxes share musicX as their left edge.
     */
    float musicY,musicX,soundY,saveY,saveX;

    private Handler handler;

    public SettingsView(Context context) {
        super(context);
        init();

    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {

        Typeface font=Typeface.createFromAsset(getContext().getAssets(), "fonts/f3.ttf");
        textPaint=new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTypeface(font);

        checkboxOn = BitmapFactory.decodeResource(getResources(), R.mipmap.checkboxon);
        checkboxOff = BitmapFactory.decodeResource(getResources(), R.mipmap.checkboxoff);
        saveBtn = BitmapFactory.decodeResource(getResources(), R.mipmap.savebtn);

        // Checkboxes are scaled by Util1.scaleDown with half their decoded height, and the save
        // button with half its decoded width.
        checkboxOn = Util1.scaleDown(checkboxOn, checkboxOn.getHeight()/2, true);
        checkboxOff = Util1.scaleDown(checkboxOff, checkboxOff.getHeight()/2, true);
        saveBtn = Util1.scaleDown(saveBtn,saveBtn.getWidth()/2, true);
        // Label size is fitted so "SOUND" is as wide as one checkbox; "MUSIC" uses the same paint.
        Util1.setTextSizeForWidth(textPaint, checkboxOn.getWidth(), "SOUND");

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR mode wipes earlier pixels to transparent, so whatever lies behind the view shows
        // through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.drawText("MUSIC", getWidth() / 4, getHeight() / 3, textPaint);
        canvas.drawText("SOUND", getWidth() / 4, getHeight() / 3 + 20 + checkboxOn.getHeight()+checkboxOn.getHeight()/2, textPaint);


        musicX = getWidth() / 2;
        // The music checkbox is centred on the MUSIC baseline. For a height of 900 and a checkbox
        // 60 px high, musicY = 300-30 = 270, soundY = 300+20+60 = 380 and saveY = 300+20+180 =
        // 500.
        musicY = getHeight() / 3-checkboxOn.getHeight()/2;

        soundY = getHeight() / 3 + 20 + checkboxOn.getHeight();
        saveX = getWidth() / 2-saveBtn.getWidth()/2;
        saveY = getHeight() / 3 + 20 + checkboxOn.getHeight()*3;

        if(music){
            canvas.drawBitmap(checkboxOn, musicX, musicY, null);
        }
        else
            canvas.drawBitmap(checkboxOff, musicX, musicY, null);

        if(sound){
            canvas.drawBitmap(checkboxOn, musicX, soundY, null);
        }
        else
            canvas.drawBitmap(checkboxOff, musicX, soundY, null);

        canvas.drawBitmap(saveBtn, getWidth() / 2-saveBtn.getWidth()/2, getHeight() / 3 + 20 + checkboxOn.getHeight()*3, null);

    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Music and sound share one column, so the x test covers both and the y test chooses
            // between them; music is checked first.
            if(event.getX() >= (musicX) && event.getX() <= (musicX + checkboxOn.getWidth())) {
                if(event.getY() >= (musicY) && event.getY() <= (musicY + checkboxOn.getHeight())){
                    if(music){
                        music=false;
                    }
                    else
                        music=true;
                }
                else
                if(event.getY() >= (soundY) && event.getY() <= (soundY + checkboxOn.getHeight())){
                    if(sound){
                        sound=false;
                    }
                    else
                        sound=true;

                }
                // Redraws after any tap inside the checkbox column, even when it falls between the
                // two boxes, so a flipped flag shows at once.
                invalidate();
            }
            // Tested separately from the checkbox column, since the save button is centred and can
            // overlap it horizontally.
            if(event.getX() >= (saveX) && event.getX() <= (saveX + saveBtn.getWidth())) {
                if(event.getY() >= (saveY) && event.getY() <= (saveY + saveBtn.getHeight())) {
                    handler.obtainMessage(Main2Activity.SAVE_SETTINGS).sendToTarget();
                    invalidate();
                }
            }

        }

        return true;
    }

    public boolean isMusic() {
        return music;
    }

    /**
     * Does not redraw; the new value shows on the next draw.
     */
    public void setMusic(boolean music) {
        this.music = music;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
