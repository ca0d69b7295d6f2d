/*
 * Draws a two-player game picker: a header strip with both players' pictures and their picks, with
 * a three-column grid of game tiles below it. onDraw builds the header, the tiles from the games
 * list and a ten-second countdown the first time they are needed, then starts the countdown
 * whenever it is this player's turn and fewer than two picks are made. A pick comes from
 * confirming the dialog that a tap opens, or from a random unselected tile when time runs out.
 * Either way the pick joins the header, the turn passes, and the game id goes out through the
 * handler given to setHandler. setOpponentGame records the other side's pick and gives the turn
 * back. Games, pictures and handler must be set before the first draw.
 */
package n.brain.combat.bluetooth.btView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import n.brain.combat.R;
import n.brain.combat.main.EarnCoinsDialog;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.model.Game;

public class GamesGridView extends View {

    private Handler handler;
    private ArrayList<Game> games;

    private Bitmap profilePic;
    private Bitmap opponentPicture;

    /**
     * Whether it is this player's turn. Each draw reads it to label the header and to gate the
     * countdown, and taps check it too. It is cleared after each own pick and set again by
     * setOpponentGame.
     */
    private boolean ICanChoose;
    private boolean opponentCanChoose;

    /**
     * Header view, created on the first draw. Its two pick lists are what the turn-limit and
     * all-picked checks count.
     */
    ImageAndPickedGamesVIew imageAndPickedGamesVIew;

    /**
     * Width copied when a tile is tapped, so the dialog callbacks can size the picked thumbnail to
     * width / 6.
     */
    int width;

    /**
     * timer is the round length in seconds. chooseGameTimer counts down on each tick and is reset
     * to timer after a pick, so the two are equal only between rounds.
     */
    int timer = 10;
    int chooseGameTimer = 10;

    /**
     * Picks allowed per player. Taps stop once this player holds this many, and the GAMES_PICKED
     * checks compare both lists against it.
     */
    int maxNumOfGames = 2;

    int padding = 10;

    CountDownTimer countDownTimer;

    /**
     * Keeps onDraw from restarting the countdown on every redraw while a round is running.
     */
    boolean isTimerStarted = false;

    ArrayList<GameView> gamesView = new ArrayList<>();
    /**
     * Collects only the opponent's picks, added in setOpponentGame.
     */
    ArrayList<GameView> selectedGames = new ArrayList<>();

    AlertDialog earnCoinsAlertDialog;
    EarnCoinsDialog earnCoinsDialog;
    /**
     * Tile tapped most recently, read later by the dialog's yes button and by earnCoinsHandler.
     */
    GameView pickedGame;

    public GamesGridView(Context context) {
        super(context);
        init();
    }

    public GamesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GamesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#1e273a"));
        // Built here rather than in a constructor so that getWidth() already returns the laid-out
        // width.
        if(imageAndPickedGamesVIew == null){
            setImageAndPickedGamesVIew();
        }

        if(isICanChoose()){
            imageAndPickedGamesVIew.setWhoCanChoose("me");
        }
        else{
            imageAndPickedGamesVIew.setWhoCanChoose("opponent");
        }
        imageAndPickedGamesVIew.draw(canvas);
        // Tiles are built once, on the first draw, which needs both the laid-out width and a
        // non-null games list.
        if(gamesView.size() == 0){
            fillGamesView();
        }

        // The countdown is created only once and captures the width at that moment for its
        // invalidate area and thumbnail size.
        if(countDownTimer == null) {
            pickOrGetRandom(getWidth());
        }

        // Starts a new round. After a pick, chooseGameTimer is back at 10 and isTimerStarted is
        // false, so the next draw on this player's turn starts the countdown again. Mid-round,
        // onTick has lowered chooseGameTimer, so the countdown is never restarted.
        if(isICanChoose() && chooseGameTimer == timer && !isTimerStarted && imageAndPickedGamesVIew.getMineGames().size() < 2) {
            countDownTimer.start();
            isTimerStarted = true;
            Log.d("###########", "countdownTimer started");
        }
        for(int i = 0 ; i < gamesView.size(); i++){
            gamesView.get(i).draw(canvas);
        }
    }

    private void setImageAndPickedGamesVIew() {
        imageAndPickedGamesVIew = new ImageAndPickedGamesVIew(getContext());
        imageAndPickedGamesVIew.setFieldHeight(250);
        imageAndPickedGamesVIew.setFieldWidth(getWidth());
        imageAndPickedGamesVIew.setMinePic(getProfilePic());
        imageAndPickedGamesVIew.setOpponentPic(getOpponentPicture());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is six tile heights of one third of the inner width the measure spec offers. With
        // a 1000-pixel width, (1000 - 40) / 3 = 320, times 6 = 1920.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (width - padding * 4) / 3 * 6;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // On ACTION_UP, a tile under the finger opens the confirm dialog only if this player has
        // fewer than maxNumOfGames picks, it is their turn, and the tile is not selected.
        for(int i = 0 ; i < gamesView.size(); i++) {
            if (action == MotionEvent.ACTION_UP && gamesView.get(i).containTile((int) event.getX(), (int) event.getY())){
                if(imageAndPickedGamesVIew.getMineGames().size() < maxNumOfGames){
                    if(isICanChoose() && !gamesView.get(i).isSelected()){
                        width = getWidth();
                        pickedGame = gamesView.get(i);
                        getEarnCoinsDialog(getResources().getString(R.string.choose_game_earn_coin), "yesno");
                    }
                }
            }
        }
        // Returning true also consumes ACTION_DOWN, which Android needs in order to deliver the
        // later ACTION_UP to this view.
        return true;
    }

    private void fillGamesView(){
        // Three tiles and four gaps span the width: at 1000 px each tile fits a 320-px square.
        int bitmapWidth = (getWidth() - padding * 4) / 3;
        int i;
        for(i = 0 ; i < games.size() ; i++){
            GameView gameView = new GameView(getContext());
            Bitmap b = getBitmapFromAsset(getContext(), "games/" + games.get(i).getImgName() + ".png");
            Bitmap resizedBitmap = scaleDown(b, bitmapWidth, true);

            gameView.setId(games.get(i).getId());
            // Each position uses this tile's own scaled size, so tiles whose images have a
            // different aspect ratio shift their row or column offsets.
            int left = getX(i,resizedBitmap);
            int top =  getY(i, resizedBitmap);
            gameView.setL(left);
            gameView.setR(resizedBitmap.getWidth() + left);
            gameView.setT(top);
            gameView.setB(resizedBitmap.getHeight() + top);
            gameView.setGameBitmap(resizedBitmap);

            gameView.setSelected(false);
            gamesView.add(gameView);
        }
    }

    /**
     * Linear scan that keeps the last match and returns null when no tile has the id. Its callers
     * use the result directly.
     */
    private GameView getGameViewById(int id){
        GameView gameView = null;
        for(int i = 0 ; i < gamesView.size() ; i++){
            if(gamesView.get(i).getId() == id){
                gameView = gamesView.get(i);
            }
        }
        return gameView;
    }

    /**
     * Adds the opponent's pick as a width/6 thumbnail and returns the turn to this player. It does
     * not mark the tile selected; opponentChooseGame does that. When both lists are full it sends
     * GAMES_PICKED instead of redrawing.
     */
    public void setOpponentGame(int gameId){
        GameView gameView = getGameViewById(gameId);
        imageAndPickedGamesVIew.getOpponentGames().add(scaleDown(gameView.getGameBitmap(),getWidth() / 6, true));
        selectedGames.add(gameView);
        setICanChoose(true);
        if(imageAndPickedGamesVIew.getOpponentGames().size() == maxNumOfGames && imageAndPickedGamesVIew.getMineGames().size() == maxNumOfGames){
            handler.obtainMessage(Main2Activity.GAMES_PICKED).sendToTarget();
        }else {
            invalidate();
        }
    }

    /**
     * Column from the index for indices 0 to 15, with the rest at 0. With 320-px tiles, index 4
     * gives 320 + 20 = 340 and index 2 gives 640 + 30 = 670.
     */
    private int getX(int index, Bitmap field){
        int x = 0;
        int padding = 10;
        if(index == 0 || index == 3 || index == 6 ||index == 9 || index == 12 || index == 15){
            x = padding;
        }else if(index == 1 || index == 4 || index == 7 ||index == 10 || index == 13){
            x = field.getWidth() + padding * 2;
        }else if(index == 2 || index == 5 || index == 8 || index == 11 || index == 14){
            x = field.getWidth() * 2 + padding * 3;
        }
        return x;
    }

    /**
     * Rows of three start at 260, just under the 250-px header. Every index from 12 up lands on
     * the fifth row. With 320-px tiles, index 7 gives 260 + 640 + 20 = 920.
     */
    private int getY(int index, Bitmap field){
        int y;
        int padding = 10;
        int start = 260;
        if(index < 3) {
            y = start + 0;
        }else if(index > 2 && index < 6) {
            y = start + field.getHeight() + padding;
        }
        else if(index > 5 && index < 9) {
            y = start + field.getHeight() * 2 + padding * 2;
        }
        else if(index > 8 && index < 12) {
            y = start + field.getHeight() * 3 + padding * 3;
        }
        else {
            y = start + field.getHeight() * 4 + padding * 4;
        }
        return y;
    }

    public Bitmap getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(Bitmap profilePic) {
        this.profilePic = profilePic;
    }

    public Bitmap getOpponentPicture() {
        return opponentPicture;
    }

    public void setOpponentPicture(Bitmap opponentPicture) {
        this.opponentPicture = opponentPicture;
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public void setGames(ArrayList<Game> games) {
        this.games = games;
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is swallowed.
     * BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }
    /**
     * Fits the image inside a maxImageSize square, keeping its aspect ratio, and scales small
     * images up as well. For 640x480 with 320: ratio = min(0.5, 0.667) = 0.5, giving 320x240.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    public boolean isICanChoose() {
        return ICanChoose;
    }

    public void setICanChoose(boolean ICanChoose) {
        this.ICanChoose = ICanChoose;
    }

    public boolean isOpponentCanChoose() {
        return opponentCanChoose;
    }

    public void setOpponentCanChoose(boolean opponentCanChoose) {
        this.opponentCanChoose = opponentCanChoose;
    }

    /**
     * Marks the opponent's tile selected so it can no longer be tapped or chosen at random, then
     * redraws.
     */
    public void opponentChooseGame(int id){
        GameView gameView = getGameViewById(id);
        gameView.setSelected(true);
        invalidate();
    }

    /**
     * Creates, but does not start, the ten-second countdown that auto-picks when time runs out.
     */
    private void pickOrGetRandom(final int width){
        Log.d("##########", "pickOrGetRandom");
        countDownTimer = new CountDownTimer(timer * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The int cast applies before the division, so 7400 ms becomes 7.
                chooseGameTimer = (int) millisUntilFinished / 1000;
                imageAndPickedGamesVIew.setTimer(chooseGameTimer);

                // Redraws only a 60-px-wide strip at the header's centre, where the seconds are
                // shown.
                invalidate(width / 2 - 30, 0, width / 2 + 30, imageAndPickedGamesVIew.getFieldHeight());
            }

            public void onFinish() {
                Log.d("##########", "chose game onFinish");
                // An open confirm dialog is closed so it cannot add a second pick after the
                // automatic one.
                if(earnCoinsAlertDialog != null && earnCoinsAlertDialog.isShowing()){
                    earnCoinsAlertDialog.dismiss();
                }
                chooseGameTimer = timer;
                isTimerStarted = false;

                // Auto-pick follows the same steps as a confirmed tap, except that no
                // CHOOSE_GAME_EARN is sent.
                GameView randomGamePicked = pickRandomGame();

                int selectedGameSize = width / 6;
                Bitmap selectedGame = randomGamePicked.getGameBitmap();

                imageAndPickedGamesVIew.getMineGames().add(scaleDown(selectedGame, selectedGameSize, true));
                setICanChoose(false);

                setOpponentCanChoose(true);
                randomGamePicked.setSelected(true);

                handler.obtainMessage(Main2Activity.CHOOSE_GAME, randomGamePicked.getId() + "").sendToTarget();

                if(imageAndPickedGamesVIew.getOpponentGames().size() == maxNumOfGames && imageAndPickedGamesVIew.getMineGames().size() == maxNumOfGames){
                    handler.obtainMessage(Main2Activity.GAMES_PICKED).sendToTarget();
                }
                invalidate();
            }
        };
    }

    /**
     * Shuffles the unselected tiles and takes the first. It throws IndexOutOfBoundsException when
     * every tile is selected.
     */
    private GameView pickRandomGame(){
        ArrayList<GameView> randomGamesToPick = new ArrayList<GameView>();
        for(int i =0 ; i < gamesView.size(); i++){
            if(!gamesView.get(i).isSelected()){
                randomGamesToPick.add(gamesView.get(i));
            }
        }
        Collections.shuffle(randomGamesToPick);

        return randomGamesToPick.get(0);
    }

    /**
     * Yes makes the pick: it adds the thumbnail, cancels the countdown, passes the turn, and sends
     * CHOOSE_GAME with the id as a string, then CHOOSE_GAME_EARN. No leaves the countdown running.
     */
    private void getEarnCoinsDialog(String message, String type) {
        earnCoinsAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.earn_coins_title))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedGameSize = width / 6;
                        Bitmap selectedGame = pickedGame.getGameBitmap();

                        imageAndPickedGamesVIew.getMineGames().add(scaleDown(selectedGame, selectedGameSize, true));
                        countDownTimer.cancel();
                        isTimerStarted = false;
                        setICanChoose(false);
                        setOpponentCanChoose(true);
                        pickedGame.setSelected(true);

                        chooseGameTimer = timer;

                        handler.obtainMessage(Main2Activity.CHOOSE_GAME, pickedGame.getId() + "").sendToTarget();
                        handler.obtainMessage(Main2Activity.CHOOSE_GAME_EARN).sendToTarget();
                        if(imageAndPickedGamesVIew.getOpponentGames().size() == maxNumOfGames && imageAndPickedGamesVIew.getMineGames().size() == maxNumOfGames){
                            handler.obtainMessage(Main2Activity.GAMES_PICKED).sendToTarget();
                        }
                        invalidate();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Runs the same pick steps as the dialog's yes button, driven by EARN_COINS_YES, and dismisses
     * the dialog on either answer.
     */
    private final Handler earnCoinsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Main2Activity.EARN_COINS_YES: {
                    int selectedGameSize = width / 6;
                    earnCoinsAlertDialog.dismiss();
                    Bitmap selectedGame = pickedGame.getGameBitmap();

                    imageAndPickedGamesVIew.getMineGames().add(scaleDown(selectedGame, selectedGameSize, true));
                    countDownTimer.cancel();
                    isTimerStarted = false;
                    setICanChoose(false);
                    setOpponentCanChoose(true);
                    pickedGame.setSelected(true);

                    chooseGameTimer = timer;

                    handler.obtainMessage(Main2Activity.CHOOSE_GAME, pickedGame.getId() + "").sendToTarget();
                    handler.obtainMessage(Main2Activity.CHOOSE_GAME_EARN).sendToTarget();
                    if(imageAndPickedGamesVIew.getOpponentGames().size() == maxNumOfGames && imageAndPickedGamesVIew.getMineGames().size() == maxNumOfGames){
                        handler.obtainMessage(Main2Activity.GAMES_PICKED).sendToTarget();
                    }
                    invalidate();
                    break;
                }

                case Main2Activity.EARN_COINS_NO: {
                    earnCoinsAlertDialog.dismiss();
                    break;
                }
            }
        }
    };

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
