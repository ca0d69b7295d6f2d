/*
 * Shows an end-of-match score screen and reports when OK is tapped. Callers supply four
 * "name|myScore|hisScore" rows, both players' pictures, flags for who left and a handler. Each
 * measure pass first runs decideOutcome, which parses the rows, fills gameNames, appends a totals
 * row once and sets winStr, then scaleAll rebuilds every bitmap for the new width. The setters
 * must therefore be called before the first measure, and onDraw and onTouchEvent depend on that
 * pass. onDraw shows both pictures inside colored circles, the result headline, one line per game
 * plus the totals and an OK button, and tapping OK sends FINAL_SCORE_OK with winStr.
 */
package n.brain.combat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.StringTokenizer;

import n.brain.combat.R;
import n.brain.combat.main.Main2Activity;

import util.Util1;

public class FinalScoreView extends View {

    /**
     * Filled by decideOutcome from the first four rows; onDraw sizes the game-name text against
     * the longest of them.
     */
    String[] gameNames = new String[4];

    Bitmap greenCircle;
    Bitmap redCircle;
    Bitmap okButton;
    private Bitmap myPic;
    private Bitmap opponentPic;
    // the pictures as given; each measure pass scales and clips these, not its own last result
    private Bitmap myPicGiven, opponentPicGiven;
    Paint scorePaint;
    Paint gameNamePaint;
    Paint winPaint;
    private Handler handler;

    private ArrayList<String> finalScores;
    /**
     * When set, these two flags override the score comparison in decideOutcome.
     */
    private boolean opponentLeft = false;
    private boolean iLeftRoom = false;

    /**
     * decideOutcome overwrites this on every measure in every case. onDraw picks the color by
     * exact match against "YOU LOSE!" and "YOU WIN!", and draws any other text, such as "DRAW!",
     * in blue.
     */
    private String winStr = "!!!!";

    public FinalScoreView(Context context) {
        super(context);
        init();
    }

    public FinalScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FinalScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three paints share the asset font, yellow color and centered alignment. winPaint is then
     * made 80-point green for the headline.
     */
    private void init(){
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/f1.ttf");

        BlurMaskFilter blurFilter = new BlurMaskFilter(3,
                BlurMaskFilter.Blur.OUTER);

        scorePaint = new Paint();
        scorePaint.setColor(Color.YELLOW);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTextSize(40);
        scorePaint.setTypeface(typeface);

        gameNamePaint = new Paint(scorePaint);
        winPaint = new Paint(scorePaint);
        winPaint.setTextSize(80);
        winPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //decideOutcome before scaling
        decideOutcome();
        // Takes the spec sizes as they are, whatever the mode, and scaleAll then decodes every
        // resource again at this width on each pass.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        scaleAll(w,h);

        setMeasuredDimension(w,h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#1e273a"));
        int margin = 40;
        int rightMargin = 30;
        int scoreMyHighX = rightMargin;

        int scoreOppHighX = getWidth() - rightMargin;
        int bgMargin = 20;
        // The headline baseline sits two margins below the circle height, and rows start 20 below
        // the headline's text height. For example, a 300-pixel circle gives winY 380, and a
        // 60-pixel headline height then gives itemY 460.
        int winY = redCircle.getHeight() + margin + margin;
        int itemY = (int) Util1.getTextHeight(winStr,winPaint) + winY + 20;
        int itemMargin = 15;

        // The game-name size is set against half the view width using the longest name that
        // decideOutcome collected.
        Util1.setTextSizeForWidth(gameNamePaint, getWidth()/2, Util1.getLongestStr(gameNames));

        //draw myPic
        canvas.drawBitmap(myPic, greenCircle.getWidth()/2 + bgMargin - myPic.getWidth()/2,
                greenCircle.getHeight()/2 + bgMargin - myPic.getHeight()/2, null);
        //greencircle
        canvas.drawBitmap(greenCircle, bgMargin, bgMargin, null);

        //draw opponentPic
        canvas.drawBitmap(opponentPic, getWidth() - bgMargin - redCircle.getWidth()/2 - opponentPic.getWidth()/2,
                redCircle.getHeight()/2 + bgMargin - opponentPic.getHeight()/2, null);
        //red circle
        canvas.drawBitmap(redCircle, getWidth() - redCircle.getWidth()-bgMargin, bgMargin, null);

        //win or loose

        if (winStr.equals("YOU LOSE!")){
            winPaint.setColor(Color.RED);
            canvas.drawText(winStr, getWidth()/2, winY, winPaint);

        }else if (winStr.equals("YOU WIN!")){
            winPaint.setColor(Color.GREEN);

            // The shrink to 50 is kept on winPaint, so later draws of the headline also use size
            // 50.
            if (opponentLeft) {
                winPaint.setTextSize(50);
                canvas.drawText("Opponent left, you win!", getWidth()/2, winY, winPaint);

            }else{
                canvas.drawText(winStr, getWidth()/2, winY, winPaint);

            }

        }else {
            winPaint.setColor(Color.parseColor("#16b1fe"));
            canvas.drawText(winStr, getWidth()/2, winY, winPaint);

        }

        String gameName;
        String mScore;
        String hScore;

        // each draw starts the rows again at the size init gave
        scorePaint.setTextSize(40);
        // Each row is split on "|" into three tokens. Row i is drawn at itemY + i*(15 + height of
        // "AAA" at the current score size), so with a 30-pixel height row 1 sits at itemY + 45.
        for (int i=0; i< finalScores.size(); i++){
            StringTokenizer tokens = new StringTokenizer(finalScores.get(i),"|");
            gameName = tokens.nextToken();
            mScore = tokens.nextToken();
            hScore = tokens.nextToken();

            // Row 4 is the totals row appended by decideOutcome, drawn larger; the size change persists
            // for the OK label.
            if (i==4){
                scorePaint.setTextSize(50);
            }
            //draw my score,  centered at x=scoreMyHighX
            canvas.drawText(mScore,scoreMyHighX, itemY + i*(itemMargin + Util1.getTextHeight("AAA", scorePaint)), scorePaint);
            //draw game name
            canvas.drawText(gameName,getWidth()/2, itemY+i*(itemMargin+Util1.getTextHeight("AAA", scorePaint)), gameNamePaint);
            //draw his score,  centered at x=scoreOppHighX
            canvas.drawText(hScore,scoreOppHighX, itemY+i*(itemMargin+Util1.getTextHeight("AAA",scorePaint)), scorePaint);
        }
        // The button's bottom is margin (40) above the view's bottom. The OK baseline is then
        // centered vertically using scorePaint, which is at size 50 after the totals row.
        canvas.drawBitmap(okButton,getWidth()/2 - okButton.getWidth()/2, getHeight() - margin - okButton.getHeight(), null);
        canvas.drawText("OK", getWidth()/2, getHeight() - margin - okButton.getHeight()/2 + Util1.getTextHeight("OK", scorePaint)/2, scorePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_action = event.getAction();
        // The hit box mirrors the drawn button: centered horizontally, with its bottom 40 above
        // the view's bottom. That 40 must stay equal to margin in onDraw.
        int lfX = getWidth() / 2 - okButton.getWidth() / 2;
        int rtX = lfX + okButton.getWidth();
        int btY = getHeight() - 40;
        int tpY = btY - okButton.getHeight();

        switch (event_action) {
            case MotionEvent.ACTION_DOWN:
                // finger touches the screen
                break;

            case MotionEvent.ACTION_MOVE:
                // finger moves on the screen
                break;

            case MotionEvent.ACTION_UP:
                // finger leaves the screen
                if ((int) event.getX() <= rtX && (int) event.getX() >= lfX &&
                        (int) event.getY() <= btY && (int) event.getY() >= tpY) {
                    // The receiver gets the headline text as obj, as last set by decideOutcome or
                    // setWinStr.
                    handler.obtainMessage(Main2Activity.FINAL_SCORE_OK, winStr).sendToTarget();

                }

                break;

            default:
                // other actions
                break;
        }
        // Returning true for every action keeps the gesture's ACTION_UP coming to this view.
        return true;
    }

    /**
     * Each circle is passed to scaleDown with target w/2-40 and the button with w/2. For example,
     * w=1080 gives 500 and 540. Each picture is cut to a square thumbnail 5/6 of its circle's
     * width, so a 500-wide circle gives 416 by integer division, and is then passed to getclip.
     * Only my picture is first passed to scaleDown with w/3, and both start from the given
     * bitmaps.
     */
    private void scaleAll(int w, int h){
        greenCircle = BitmapFactory.decodeResource(getResources(), R.mipmap.greencircle);
        greenCircle = Util1.scaleDown(greenCircle, w/2-40,true);
        redCircle = BitmapFactory.decodeResource(getResources(), R.mipmap.redcircle);
        redCircle = Util1.scaleDown(redCircle, w/2-40,true);
        okButton = BitmapFactory.decodeResource(getResources(), R.mipmap.pravougaonik);
        okButton = Util1.scaleDown(okButton, w/2, true);
        myPic = Util1.scaleDown(myPicGiven, w/3, true);
        myPic = Util1.getclip(ThumbnailUtils.extractThumbnail(myPic,
                greenCircle.getWidth()*5/6,greenCircle.getWidth()*5/6));
        opponentPic = Util1.getclip(ThumbnailUtils.extractThumbnail(opponentPicGiven,
                redCircle.getWidth()*5/6,redCircle.getWidth()*5/6));


    }

    /**
     * Sums only indexes 0 to 3, so the totals row appended on an earlier pass is never counted.
     * For example, rows a|3|5, b|7|2, c|4|4 and d|1|0 give me 15 and him 11, the result "YOU WIN!"
     * and a new row "final|15|11". A score token that is not an integer throws
     * NumberFormatException.
     */
    private void decideOutcome() {
        int me = 0;
        int him = 0;

        Log.d("##########", "isWin finalScores size: " + finalScores.size());
        for (int i=0; i< finalScores.size(); i++){
            if (i<4) {
                StringTokenizer tokens = new StringTokenizer(finalScores.get(i), "|");
                gameNames[i] = tokens.nextToken();
                int mScore = Integer.parseInt(tokens.nextToken());
                int hScore = Integer.parseInt(tokens.nextToken());
                //total of my scores
                me += mScore;
                //total of his scores
                him += hScore;
            }


        }
        // onMeasure runs more than once; the totals row is appended on the first pass only.
        if (finalScores.size() == 4)
            finalScores.add("final"+"|"+me+"|"+him);
        // Scores decide the result only when neither player left, and equal totals give "DRAW!".
        if (!opponentLeft && !iLeftRoom) {
            if (me > him) {
                winStr = "YOU WIN!";
            } else if (me < him) {
                winStr = "YOU LOSE!";
            } else {
                winStr = "DRAW!";
            }
        }

        // The leave flags are applied after the comparison. iLeftRoom comes last, so if both flags
        // are set the result is "YOU LOSE!".
        if (opponentLeft) winStr = "YOU WIN!";
        if (iLeftRoom) winStr = "YOU LOSE!";

    }

    public ArrayList<String> getFinalScores() {
        return finalScores;
    }

    public void setFinalScores(ArrayList<String> finalScores) {
        // Keeps the caller's list reference, so the totals row that decideOutcome appends also
        // appears in the caller's list, which then holds five entries.
        this.finalScores = finalScores;
    }

    public Bitmap getMyPic() {
        return myPic;
    }

    /**
     * Both fields get the bitmap. scaleAll later replaces myPic with a scaled, clipped copy but
     * always starts from myPicGiven, so getMyPic returns the processed image after a measure.
     */
    public void setMyPic(Bitmap myPic) {
        this.myPic = myPic;
        myPicGiven = myPic;
    }

    public Bitmap getOpponentPic() {
        return opponentPic;
    }

    public void setOpponentPic(Bitmap opponentPic) {
        this.opponentPic = opponentPic;
        opponentPicGiven = opponentPic;
    }

    public String getWinStr() {
        return winStr;
    }

    /**
     * The value lasts only until the next measure, when decideOutcome overwrites it.
     */
    public void setWinStr(String winStr) {
        this.winStr = winStr;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isOpponentLeft() {
        return opponentLeft;
    }

    public void setOpponentLeft(boolean opponentLeft) {
        this.opponentLeft = opponentLeft;
    }

    public boolean isiLeftRoom() {
        return iLeftRoom;
    }

    public void setiLeftRoom(boolean iLeftRoom) {
        this.iLeftRoom = iLeftRoom;
    }
}
