/*
 * Score bar for a two-player match: each player's picture fills one half, a full-width overlay
 * image is drawn on top, and each score is written in its own half. The overlay bitmap is set in
 * onMeasure and also decides the view height, so the view must be measured before it draws.
 */
package n.brain.combat.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;

import n.brain.combat.R;

import util.Util1;

public class MultiplayerScoreView extends View {

    Bitmap twoPlayerScore;

    Paint myScorePaint;
    Paint opponentScorePaint;
    private int myScore;
    private int opponentScore;
    private Bitmap myPic;
    private Bitmap opponentPic;

    public MultiplayerScoreView(Context context) {
        super(context);
        init();
    }

    public MultiplayerScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiplayerScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        this.setMyScore(0);
        this.setOpponentScore(0);
        myScorePaint = new Paint();
        myScorePaint.setColor(Color.RED);
        myScorePaint.setTextSize(25);
        myScorePaint.setTextAlign(Paint.Align.CENTER);

        // Copies the red paint's text size and centre alignment, changing only the colour.
        opponentScorePaint = new Paint(myScorePaint);
        opponentScorePaint.setColor(Color.GREEN);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Width comes from the spec and height from the overlay after Util1.scaleDown, so the
        // height spec is ignored.
        twoPlayerScore = Util1.scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.twoplayerscore),
                width, true);

        int height = twoPlayerScore.getHeight();

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(myPic != null)
            canvas.drawBitmap(ThumbnailUtils.extractThumbnail(myPic,this.getWidth()/2-10,this.getHeight()-10),0,0,null);
        if(opponentPic != null)
            canvas.drawBitmap(ThumbnailUtils.extractThumbnail(opponentPic,this.getWidth()/2-10,this.getHeight()-10),this.getWidth()/2,0,null);

        canvas.drawBitmap(twoPlayerScore,0,0,null);
        // Scores are centred at a quarter and three quarters of the width, a sixth of the overlay
        // height above its bottom; for example, width 480 and height 120 give x 120 and 360 at y
        // 100.
        canvas.drawText("" + myScore,this.getWidth()/4,twoPlayerScore.getHeight()-twoPlayerScore.getHeight()/6, myScorePaint);
        canvas.drawText(""+opponentScore,this.getWidth()-this.getWidth()/4,twoPlayerScore.getHeight()-twoPlayerScore.getHeight()/6, opponentScorePaint);
    }


    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
        // Only this setter requests a redraw; a new opponent score or new pictures show up at the
        // next redraw.
        this.invalidate();
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public void setOpponentScore(int opponentScore) {
        this.opponentScore = opponentScore;
    }

    public Bitmap getMyPic() {
        return myPic;
    }

    public void setMyPic(Bitmap myPic) {
        this.myPic = myPic;
    }

    public Bitmap getOpponentPic() {
        return opponentPic;
    }

    public void setOpponentPic(Bitmap opponentPic) {
        this.opponentPic = opponentPic;
    }
}
