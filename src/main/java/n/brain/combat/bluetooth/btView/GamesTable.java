/*
 * Draws the match table for a two-player round: a header with both players' pictures and running
 * totals, then one row per game with a score tile, a name tile and a second score tile. The tile
 * list is built once, on the first onDraw after layout, from the games given to setGames, so
 * setGames must come before the view is first drawn. Tile ids encode the column: for n games, ids
 * 0..n-1 are the left score tiles, n..2n-1 the names and 2n..3n-1 the right scores. A released
 * touch on a name tile sends message 4 with "id:path" to the handler from setHandler. setScore,
 * setScoreByName and the total setters fill the table and repaint it.
 */
package n.brain.combat.bluetooth.btView;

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
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

import n.brain.combat.R;
import n.brain.combat.model.Game;

import util.Util1;

public class GamesTable extends View {
    private Handler handler;
    /**
     * Tiles in row order, three per row (left score, name, right score), so row i sits at indexes
     * 3i to 3i+2; null until the first draw builds it.
     */
    private ArrayList<GameView> gameViews;
    private ArrayList<Game> games;
    private Bitmap myPic;
    private Bitmap opponentPic;
    private int myScore = 0;
    private int opponentScore = 0;
    /**
     * Tile backgrounds; onMeasure replaces both with scaled copies, so after measuring they hold
     * the sized versions, not the decoded resources.
     */
    Bitmap scoreBitmap;
    Bitmap gameBitmap;
    /**
     * Shared by every tile; fillGamesList replaces it with one sized to fit the longest game name,
     * and the header copies it to set its own size.
     */
    Paint textPaint;
    /**
     * Drawn in the header for a player whose picture is null.
     */
    Bitmap nullPic;
    private boolean multiplayer;



    public GamesTable(Context context) {
        super(context);
        init();
    }

    public GamesTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GamesTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads the tile backgrounds, the fallback picture and the text style once per view; the font
     * is read from the app's assets.
     */
    private void init() {
        scoreBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.kvadratnone);
        gameBitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.pravougaonik);
        nullPic= ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.mipmap.brainbig),200,200);
        Typeface typeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/f2.ttf");
        // OUTER blurs only outside the glyph shapes and draws nothing inside them, so the text
        // shows as a glow of radius 3.
        BlurMaskFilter blurMaskFilter=new BlurMaskFilter(3, BlurMaskFilter.Blur.OUTER);


        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#64e8ff"));
        textPaint.setTextSize(30);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setMaskFilter(blurMaskFilter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers whatever the spec mode, so under AT_MOST the view fills
        // all the space it is given.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Scaling runs on every measure pass and starts from the already scaled bitmaps.
        scale(desiredWidth, desiredHeight);

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#1e273a"));

        // Tiles are built here rather than in init because their positions use getHeight(), which
        // is 0 before layout.
        if(gameViews==null)
            fillGamesList();

        fillProfile(canvas);

        for(int i=0;i<getGameViews().size();i++)
            getGameViews().get(i).draw(canvas);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, but returning true for every event, ACTION_DOWN included, is what
        // keeps the rest of the gesture, the UP among it, coming to this view.
        int action = event.getAction();

        if(action == MotionEvent.ACTION_UP) {
            for(int i=0;i<gameViews.size();i++){
                if(gameViews.get(i).containTile((int)event.getX(),(int)event.getY())){
                    Log.d("####kliknula na ovo",gameViews.get(i).getId()+"");
                    // Only name tiles, with ids in [n, 2n), react, and id minus n is the game's
                    // index; with 4 games, tile 6 sends "6:" plus the path of games[2].
                    if(games.size()<=gameViews.get(i).getId()&&gameViews.get(i).getId()<(games.size()*2)){
                        handler.obtainMessage(4, gameViews.get(i).getId()+":"+games.get(gameViews.get(i).getId()-games.size()).getPath()).sendToTarget();
                        Log.d("path",games.get(gameViews.get(i).getId()-games.size()).getPath());
                    }

                }
            }
        }




        return true;
    }

    /**
     * gameBitmap is passed half the width minus 10 as its size, then scoreBitmap gets gameBitmap's
     * resulting height, so score tiles take their size from the name tile.
     */
    private void scale( int desiredWidth, int desiredHeight) {
        gameBitmap = Util1.scaleDown(gameBitmap,(desiredWidth/2)-10, true);
        scoreBitmap = Util1.scaleDown(scoreBitmap,gameBitmap.getHeight(), true);
    }

    private void fillProfile(Canvas canvas) {

        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.RED);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5f);
        rectPaint.setAlpha(100);

        Paint mineRect=new Paint(rectPaint);
        mineRect.setColor(Color.GREEN);
        Paint textP=new Paint(textPaint);
        // Text size is a third of the header picture size: for a 1000 px tall view the header is
        // 200, pictures 180 and text 60.
        textP.setTextSize(((getHeight()/5)-20)/3);

        // Header halves: the left, green outline is this player's and the right, red one the
        // opponent's; each stops 3 px short of the centre, leaving a 6 px gap.
        canvas.drawRect(0,0,((getWidth()/2)-3),getHeight()/5,mineRect);
        canvas.drawRect(((getWidth()/2) + 3),0,getWidth(), getHeight()/5, rectPaint);


        // Pictures are scaled and clipped anew on every draw; a present picture is inset 10 px,
        // the fallback drawn at the corner of its half.
        if(myPic!=null)
            canvas.drawBitmap(Util1.getclip(Util1.scaleDown(myPic, (getHeight() / 5) - 20, true)), 10, 10, null);
        else
            canvas.drawBitmap(Util1.getclip(Util1.scaleDown(nullPic,(getHeight() / 5) - 20, true)), 0, 0, null);

        if(opponentPic!=null)
            canvas.drawBitmap(Util1.getclip(Util1.scaleDown(opponentPic, (getHeight()/5) - 20, true)),(getWidth()/2)+13 , 10, null);
        else
            canvas.drawBitmap(Util1.getclip(Util1.scaleDown(nullPic,(getHeight() / 5) - 20, true)),(getWidth()/2)+3 , 0, null);

       // Score x positions are 3/8 and 7/8 of the width; for an 800 px view that is 300 and 700,
       // to the right of each picture.
       canvas.drawText(""+myScore,getWidth()/4+getWidth()/8,(getHeight()/5)-(Util1.getTextHeight(myScore+"",textP)/2f),textP);
       canvas.drawText(""+opponentScore,getWidth()-(getWidth()/4)+getWidth()/8,(getHeight()/5)-(Util1.getTextHeight(myScore+"",textP)/2f),textP);

    }

    /**
     * Needs games, the scaled bitmaps and a laid-out height. Rows start 10 px below the header and
     * step by the name tile height plus 10: with a 1000 px view and a 100 px name tile, row 0
     * starts at 210 and row 1 at 320.
     */
    private void fillGamesList() {
        int razmak=10;
        int rowsTop=getHeight()/5+razmak;
        gameViews=new ArrayList<>();
        // Text size is chosen so the longest game name fits in the name tile minus 30 px.
        textPaint=Util1.setTextSizeForWidth(textPaint,gameBitmap.getWidth()-30,Util1.getLongestStr(games));
        for(int i=0;i<games.size();i++){

            GameView gameView1=new GameView(getContext());
            gameView1.setId(i);
            gameView1.setGameBitmap(scoreBitmap);
            gameView1.setL(razmak);
            gameView1.setR(razmak+scoreBitmap.getWidth());
            gameView1.setT((gameBitmap.getHeight()*i)+rowsTop+i*razmak);
            gameView1.setB(gameView1.getT()+scoreBitmap.getHeight());
            gameView1.setTextPaint(textPaint);

            GameView gameView2=new GameView(getContext());
            // Id n+i marks the name column; onTouchEvent and setScoreByName rely on this offset.
            gameView2.setId(games.size()+i);
            gameView2.setGameBitmap(gameBitmap);
            gameView2.setL(gameView1.getR()+razmak);
            gameView2.setR(gameView2.getL()+gameBitmap.getWidth());
            gameView2.setT((gameBitmap.getHeight()*i)+rowsTop+i*razmak);
            gameView2.setB(gameView2.getT()+gameBitmap.getHeight());
            gameView2.setTextPaint(textPaint);
            gameView2.setText(games.get(i).getName());



            GameView gameView3=new GameView(getContext());
            gameView3.setId((games.size()*2)+i);
            gameView3.setGameBitmap(scoreBitmap);
            gameView3.setL(gameView2.getR()+razmak);
            gameView3.setR(gameView3.getL()+scoreBitmap.getWidth());
            gameView3.setT((gameBitmap.getHeight()*i)+rowsTop+i*razmak);
            gameView3.setB(gameView3.getT()+scoreBitmap.getHeight());
            gameView3.setTextPaint(textPaint);

            // Added left, name, right, which gives the 3i index layout of each row.
            getGameViews().add(gameView1);
            getGameViews().add(gameView2);
            getGameViews().add(gameView3);


        }

    }

    /**
     * Sets the text of every tile with this id and repaints; ids from fillGamesList are unique, so
     * one tile changes.
     */
    public void setScore(int id, int score) {
        for(int i=0;i<gameViews.size();i++)
            if(gameViews.get(i).getId()==id)
                gameViews.get(i).setText(score+"");
        invalidate();
    }

    /**
     * Finds the tile whose text is the game name and writes the score into the tile n ids further
     * on; with 4 games, the name at id 6 puts the score in id 10, the right column.
     * Integer.parseInt throws on a score that isn't a number.
     */
    public  void setScoreByName(String name,String score){
        for(int i=0;i<gameViews.size();i++)
            if(gameViews.get(i).getText()!=null)
                if(gameViews.get(i).getText().equals(name)){
                    Log.d("^^^^^",""+games.size());
                    int id=gameViews.get(i).getId()+games.size();
                    setScore(id, Integer.parseInt(score));
                }
    }

    /**
     * Returns the text of the last tile with this id whose text is set, or "" when none has; a
     * name-tile id yields the game name, a left score id yields my score if recorded.
     */
    public String getGameNameByReqCode(int reqCode){
        String gameName="";
        for(int i=0;i<gameViews.size();i++)
            if(gameViews.get(i).getText()!=null)
                if(gameViews.get(i).getId()==reqCode){
                    gameName=gameViews.get(i).getText();
                }
        return gameName;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    /**
     * Must be set before the first draw: the tiles are built from this list once, while
     * onTouchEvent reads its current size for the id ranges.
     */
    public void setGames(ArrayList<Game> games) {
        this.games = games;
    }



    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ArrayList<GameView> getGameViews() {
        return gameViews;
    }

    /**
     * A list set before the first draw stops onDraw from building the tiles from games.
     */
    public void setGameViews(ArrayList<GameView> gameViews) {
        this.gameViews = gameViews;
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

    public int getMyScore() {
        return myScore;
    }

    /**
     * Changes a header total and schedules a repaint.
     */
    public void setMyScore(int myScore) {
        this.myScore = myScore;
        invalidate();
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public void setOpponentScore(int opponentScore) {
        this.opponentScore = opponentScore;
        invalidate();
    }



    /**
     * True when every tile has text. Name tiles get theirs when built, so this waits on both score
     * columns; an empty table counts as finished.
     */
    public boolean gameFinished(){
        boolean gamefinished=true;
        for(int i=0;i<gameViews.size();i++){
            if(gameViews.get(i).getText()==null)
                gamefinished=false;
        }
        return gamefinished;
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }

}
