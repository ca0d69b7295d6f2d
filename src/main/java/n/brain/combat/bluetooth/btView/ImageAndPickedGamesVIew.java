/*
 * Paints the game-picking panel: a frame, two circles with the players' round-clipped pictures,
 * each player's picked game bitmaps in a column on their side, and a countdown. whoCanChoose picks
 * whose picture is drawn at full strength, and "me" also shows the timer. setFieldWidth must come
 * before the picture setters and before drawing, since thumbnails, circle and frame are sized from
 * it. whoCanChoose and both pictures must be set before the first draw.
 */
package n.brain.combat.bluetooth.btView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import n.brain.combat.R;

public class ImageAndPickedGamesVIew extends View  {

    /**
     * Replaced on each draw by its scaled copy, so later draws scale an already scaled bitmap.
     */
    Bitmap circle;
    /**
     * Alpha 100 of 255 fades the picture of the player who is not choosing.
     */
    Paint alphaPaint;
    Paint timerPaint;
    private Bitmap minePic;
    private Bitmap opponentPic;
    private int timer;
    private ArrayList<Bitmap> mineGames;
    private ArrayList<Bitmap> opponentGames=new ArrayList<>();
    private int fieldWidth;
    private int fieldHeight;
    private String whoCanChoose;

    Bitmap chooseGameFrame;
    int padding=5;


    public ImageAndPickedGamesVIew(Context context) {
        super(context);
        init();
    }

    public ImageAndPickedGamesVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageAndPickedGamesVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Decodes the circle and frame resources; both are scaled in draw, once the field width is
     * known.
     */
    private void init(){
        circle= BitmapFactory.decodeResource(getResources(), R.mipmap.bc2);
        if(mineGames==null){
            mineGames=new ArrayList<>();
        }
        alphaPaint=new Paint();
        alphaPaint.setAlpha(100);

        timerPaint=new Paint();
        timerPaint.setTextSize(30);
        timerPaint.setTextAlign(Paint.Align.CENTER);
        timerPaint.setColor(Color.YELLOW);


        chooseGameFrame=BitmapFactory.decodeResource(getResources(), R.mipmap.choosegamedijalog2);

    }



    /**
     * Overrides draw rather than onDraw, so this painting lies above everything View.draw
     * produced, background included.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);


        // The circle is sized to a fifth of the field width and the frame to the whole width.
        circle=scaleDown(circle, getFieldWidth()/5, true);
        chooseGameFrame=scaleDown(chooseGameFrame, getFieldWidth(), true);

        canvas.drawBitmap(chooseGameFrame,0,0,null);
        canvas.drawBitmap(circle,10,10,null);

        // Compared with "me" on each draw; any other value fades my picture instead of the
        // opponent's.
        if(whoCanChoose.equals("me")){
            canvas.drawBitmap(getclip(minePic),15,20,null);
            canvas.drawBitmap(getclip(opponentPic),getFieldWidth()- circle.getWidth() ,20,alphaPaint);
        }
        else {
            canvas.drawBitmap(getclip(minePic),15,20,alphaPaint);
            canvas.drawBitmap(getclip(opponentPic),getFieldWidth()- circle.getWidth() ,20,null);
        }


        // This right circle is drawn after the pictures, so it lies above the opponent's picture.
        canvas.drawBitmap(circle,getFieldWidth()- circle.getWidth()-padding,10,null);

        Log.d("$$$$$$$$",mineGames.size()+"");

        for(int i=0;i<mineGames.size();i++){
            // My games stack down from y=15 by each bitmap's own height, a quarter of the frame
            // width in from the left.
            canvas.drawBitmap(mineGames.get(i),chooseGameFrame.getWidth()/4,mineGames.get(i).getHeight()*i+15,null);
        }

        for(int i=0;i<opponentGames.size();i++){
            // Opponent games sit right-aligned, 10 px left of where the right circle begins.
            canvas.drawBitmap(opponentGames.get(i),chooseGameFrame.getWidth()- circle.getWidth()-opponentGames.get(i).getWidth()-10,opponentGames.get(i).getHeight()*i+15,null);
        }

        if(whoCanChoose.equals("me"))
            canvas.drawText(timer+"",getFieldWidth()/2,(chooseGameFrame.getHeight()/2)+8,timerPaint);

    }

    /**
     * Returns a copy masked to a circle: an anti-aliased disc of radius width/2 is drawn at the
     * centre, then SRC_IN keeps bitmap pixels only where the disc is. The radius uses the width,
     * so on a 100x80 bitmap the disc is cut flat by the top and bottom edges.
     */
    public static Bitmap getclip(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);


        // The output starts fully transparent, so corners outside the disc stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public Bitmap getMinePic() {
        return minePic;
    }

    /**
     * Center-cropped thumbnail 10 px narrower and 15 px shorter than a fifth of the field width;
     * fieldWidth 500 gives 90x85.
     */
    public void setMinePic(Bitmap minePic) {
        int picWidth=getFieldWidth()/5;
        this.minePic = ThumbnailUtils.extractThumbnail(minePic, picWidth-10,picWidth-15);
    }

    public Bitmap getOpponentPic() {
        return opponentPic;
    }

    public void setOpponentPic(Bitmap opponentPic) {
        int picWidth=getFieldWidth()/5;
        this.opponentPic = ThumbnailUtils.extractThumbnail(opponentPic, picWidth-10,picWidth-15);
    }

    public ArrayList<Bitmap> getMineGames() {
        return mineGames;
    }

    public void setMineGames(ArrayList<Bitmap> mineGames) {
        this.mineGames = mineGames;
    }

    public ArrayList<Bitmap> getOpponentGames() {
        return opponentGames;
    }

    public void setOpponentGames(ArrayList<Bitmap> opponentGames) {
        this.opponentGames = opponentGames;
    }

    public int getFieldHeight() {
        return fieldHeight;
    }

    public void setFieldHeight(int fieldHeight) {
        this.fieldHeight = fieldHeight;
    }

    /**
     * Scales by the smaller of the two ratios so the result fits a square of maxImageSize with its
     * aspect kept: 400x200 with 100 gives 100x50. The ratio can exceed 1, so 50x50 becomes
     * 100x100.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
        float ratio = Math.min( maxImageSize / realImage.getWidth(), maxImageSize/ realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    public int getFieldWidth() {
        return fieldWidth;
    }

    public void setFieldWidth(int fieldWidth) {
        this.fieldWidth = fieldWidth;
    }

    public int getTimer() {
        return timer;
    }

    /**
     * Does not invalidate; the new value shows on the next redraw the caller triggers.
     */
    public void setTimer(int timer) {
        this.timer = timer;
    }

    public String getWhoCanChoose() {
        return whoCanChoose;
    }

    public void setWhoCanChoose(String whoCanChoose) {
        this.whoCanChoose = whoCanChoose;
    }
}
