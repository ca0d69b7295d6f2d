/*
 * Draws two player columns on a dark background while waiting for a match. The setters only store
 * values and don't invalidate, so a change shows on the next redraw. onDraw picks the opponent's
 * picture and calls drawPlayer once for each column with the shared text paint. drawPlayer stacks
 * the picture, the name and the rank image downward from a quarter of the height, skipping any
 * part that is null.
 */
package n.brain.combat.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.view.View;

import util.Util1;

/**
 * Shown while the online room fills: my picture, username and rank on the left, the opponent's
 * on the right. Until the opponent's own picture arrives (setOpponentPic2) the stand-in picture
 * given to setOpponentPic is shown.
 */
public class WaitScreen extends View {

    private Bitmap myPic;
    private Bitmap opponentPic;
    private Bitmap opponentPic2;
    private String myUsername;
    private String opponentUsername;
    private String myTitleStr;
    private String opponentTitleStr;

    Paint textPaint;

    public WaitScreen(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/f1.ttf");
        textPaint = new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#1e273a"));
        // Once set, opponentPic2 always takes the place of opponentPic.
        Bitmap opponent = opponentPic2 != null ? opponentPic2 : opponentPic;
        // The columns are centred at a quarter and at three quarters of the width.
        drawPlayer(canvas, getWidth() / 4, myPic, myUsername, myTitleStr);
        drawPlayer(canvas, getWidth() * 3 / 4, opponent, opponentUsername, opponentTitleStr);
    }

    /**
     * One player's column centred on x: round picture, username under it, rank picture under that.
     */
    private void drawPlayer(Canvas canvas, int x, Bitmap pic, String username, String title) {
        // Each picture is a third of the width: a width of 900 gives 300 px pictures drawn from x
        // 75 and 525, around centres 225 and 675.
        int picSize = getWidth() / 3;
        int y = getHeight() / 4;
        if (pic != null) {
            Bitmap round = Util1.getclip(ThumbnailUtils.extractThumbnail(pic, picSize, picSize));
            canvas.drawBitmap(round, x - picSize / 2, y, null);
        }
        // y moves down even when the picture is skipped, so a missing picture leaves empty space
        // instead of shifting the name up.
        y += picSize + 20;
        if (username != null) {
            // The size is reset to 40 on every call because the paint is shared, and the first
            // column's name may have shrunk it to fit picSize.
            textPaint.setTextSize(40);
            if (textPaint.measureText(username) > picSize)
                Util1.setTextSizeForWidth(textPaint, picSize, username);
            // y becomes the text baseline, one text height below the gap.
            y += Util1.getTextHeight(username, textPaint);
            canvas.drawText(username, x, y, textPaint);
        }
        y += 20;
        if (title != null) {
            // The rank image is read from the assets as ranks/<title>.png and, when found, scaled
            // by Util1.scaleDown to half the picture size and centred on x.
            Bitmap rank = Util1.getBitmapFromAsset(getContext(), "ranks/" + title + ".png");
            if (rank != null) {
                rank = Util1.scaleDown(rank, picSize / 2, true);
                canvas.drawBitmap(rank, x - rank.getWidth() / 2, y, null);
            }
        }
    }

    public void setMyPic(Bitmap myPic) {
        this.myPic = myPic;
    }

    public void setOpponentPic(Bitmap opponentPic) {
        this.opponentPic = opponentPic;
    }

    public void setOpponentPic2(Bitmap opponentPic2) {
        this.opponentPic2 = opponentPic2;
    }

    public void setMyUsername(String myUsername) {
        this.myUsername = myUsername;
    }

    public void setOpponentUsername(String opponentUsername) {
        this.opponentUsername = opponentUsername;
    }

    public void setMyTitleStr(String myTitleStr) {
        this.myTitleStr = myTitleStr;
    }

    public void setOpponentTitleStr(String opponentTitleStr) {
        this.opponentTitleStr = opponentTitleStr;
    }
}
