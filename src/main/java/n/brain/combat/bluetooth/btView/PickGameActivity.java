/*
 * Runs a two-device match over Bluetooth: picking games, then playing them and comparing totals.
 * onCreate loads the profile and game list through the content provider, shows a GamesGridView in
 * a ScrollView, takes the shared BluetoothService from the application object and registers
 * mHandler there. mHandler sends this player's picks, applies the opponent's picks and scores, and
 * on GAMES_PICKED swaps in a GamesTable of the selected games. A tap on a table row starts that
 * game for a result; onActivityResult records the score and sends it as "name:score", and gameOver
 * ends the match once every score is in.
 */
package n.brain.combat.bluetooth.btView;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import n.brain.combat.R;
import n.brain.combat.bluetooth.BluetoothActivity;
import n.brain.combat.bluetooth.BluetoothService;
import n.brain.combat.bluetooth.bluetoothHolder;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.model.Game;
import n.brain.combat.model.Profile;
import util.Util1;

public class PickGameActivity extends AppCompatActivity {
    GamesGridView gamesGridView;
    Profile profile;
    DbUtility dbUtility;
    Cursor cursor,gamesCursor;
    Bitmap opponentPic,minePic;
    ArrayList<Game> games;
    bluetoothHolder bth;
    /**
     * Message codes from the pick grid, apart from the MESSAGE_* codes 1 to 5 below, though all
     * share the one switch in mHandler.
     */
    public static final int CHOOSE_GAME=6;
    public static final int CHOOSE_GAME_EARN=17;
    public static final int GAMES_PICKED=66;
    /**
     * Null until showGamesTable runs.
     */
    GamesTable gamesTable;
    /**
     * Games selected in the grid, in the order of games; their count n sets the tile id offsets
     * used with gamesTable.
     */
    ArrayList<Game> pickedGames;
    String opponentName;


    /**
     * request codes
     */
    private static final int MATCH_GAME_SCORE_REQUEST=6;
    private static final int LOWER_NUMBER_SCORE_REQUEST=7;
    BluetoothActivity btA=new BluetoothActivity();
    BluetoothService bluetoothService=null;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;

    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Cleared after each write; nothing here appends to it.
     */
    private StringBuffer mOutStringBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("################3","usao u aktivnost");
        dbUtility =new DbUtility();
        String[] projection ={"_id", "first_name", "last_name", "username", "password", "img_uri", "points", "title"};
        String[] projection2 ={"_id", "name", "img_name", "path", "time"};
        // The order of these rows sets both the grid index and the table row order.
        gamesCursor=getContentResolver().query(MyContentProvider.CONTENT_URI2, projection2, null, null, null);

        cursor=getContentResolver().query(MyContentProvider.CONTENT_URI1, projection, null, null, null);
        profile= dbUtility.getProfile(cursor);

        // The local picture is loaded from the stored URI, falling back to the bundled image if
        // opening or decoding throws, and when there is no URI or no picture was decoded.
        if(profile.getImgUri()!=null){
            try {
                Uri imgUri=Uri.parse(profile.getImgUri());
                InputStream imageStream = getContentResolver().openInputStream(imgUri);
                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                minePic= selectedImage;
            } catch (Exception e) {
                minePic= BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig);
                e.printStackTrace();
            }
        }
        if(minePic==null)
            minePic= BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig);

        games= DbUtility.getAllGames(gamesCursor);


        // The opponent's picture is the bundled image; none arrives over the link.
        opponentPic= BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig);

        if(minePic!=null&&opponentPic!=null)
            createGameGridVIew(minePic,opponentPic);

        // The application object holds the connected BluetoothService shared between screens.
        bth=(bluetoothHolder) this.getApplication();
        mOutStringBuffer = new StringBuffer("");
        if(bluetoothService==null)
            bluetoothService= bth.bluetoothService;
        // mHandler is handed to the application object so this screen gets the link's messages
        // while it lives.
        bth.setInnerHandler(mHandler);
        // Opponent device name, passed to each game as the info extra.
        opponentName = getIntent().getStringExtra(BluetoothActivity.DEVICE_NAME);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen takes no more messages; the application keeps no handler of it.
        bth.setInnerHandler(null);
    }

    /**
     * @param mine mine profile picture
     * @param secondPlayer second player profile picture
     */

    private void createGameGridVIew(Bitmap mine, Bitmap secondPlayer) {
        ScrollView scrollView =new ScrollView(this);
        Log.d("################3","usao u aktivnost");
        gamesGridView =new  GamesGridView(this);
        gamesGridView.setOpponentPicture(secondPlayer);
        gamesGridView.setProfilePic(mine);
        gamesGridView.setGames(games);
        gamesGridView.setHandler(mHandler);
        // The player who challenged (connected as client) picks first.
        gamesGridView.setICanChoose(getIntent().getBooleanExtra("challenger", false));
        scrollView.addView(gamesGridView);
        setContentView(scrollView);

    }


    /**
     * Built with the no-argument constructor during construction, so it runs on the main thread
     * that creates the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_STATE_CHANGE:
                    break;

                case CHOOSE_GAME:

                    // msg.obj is the picked game's id as text; on the other device it arrives as a
                    // number with no ':'.
                    String gameId=msg.obj.toString();
                    byte[] send = gameId.getBytes();
                    bluetoothService.write(send);
                        mOutStringBuffer.setLength(0);

                    break;
                case CHOOSE_GAME_EARN:
                    SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);
                    // Costs one coin per earned pick; a player with no stored value starts at 20,
                    // so the first call stores 19, written synchronously by commit.
                    sp.edit().putInt("coins", sp.getInt("coins", 20) - 1).commit();
                    break;
                case GAMES_PICKED:
                    showGamesTable();
                    break;
                case MESSAGE_READ:
                    // "3" means the opponent took game 3; "Quiz:120" gives game name Quiz and
                    // score 120.
                    String messageReaf=msg.obj.toString();
                    // A plain number is the opponent's pick, which hands the turn back to this
                    // player; "name:score" is the opponent's score for a game.
                    if(!messageReaf.contains(":")) {
                    gamesGridView.setICanChoose(true);
                    gamesGridView.setOpponentGame(Integer.parseInt(messageReaf));
                    gamesGridView.opponentChooseGame(Integer.parseInt(messageReaf));
                    break;
                    }
                    String gameName=messageReaf.split(":")[0];
                    String score=messageReaf.split(":")[1];
                    gamesTable.setScoreByName(gameName, score);
                    // The opponent's total grows by each reported score, then gameOver checks
                    // whether the table is complete.
                    gamesTable.setOpponentScore(gamesTable.getOpponentScore() + Integer.parseInt(score));
                    gameOver();
                    break;
                case MESSAGE_DEVICE_NAME:
                    break;
                case MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                        break;

            }
        }
    };

    /**
     * Rows of the table are the four picked games, in the grid's order on both devices.
     */
    private void showGamesTable() {
        // Grid tile i stands for games[i], so one index selects both.
        pickedGames = new ArrayList<>();
        for(int i=0;i<games.size();i++)
            if(gamesGridView.gamesView.get(i).isSelected())
                pickedGames.add(games.get(i));
        gamesTable = new GamesTable(this);
        gamesTable.setGames(pickedGames);
        gamesTable.setMyPic(minePic);
        gamesTable.setOpponentPic(opponentPic);
        // Taps on name tiles go to gamesTableHandler, not mHandler.
        gamesTable.setHandler(gamesTableHandler);
        setContentView(gamesTable);
    }

    /**
     * A tapped name (message 4, "tileId:path") plays that game in multiplayer mode, with the
     * name tile's id as request code; a game whose score is in my column was played already.
     */
    private final Handler gamesTableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // tile[0] is the name tile id, tile[1] the game's class path; with 4 picked games,
            // tapping tile 6 checks tile 2, my score for that row.
            String[] tile = msg.obj.toString().split(":");
            int tileId = Integer.parseInt(tile[0]);
            if(!gamesTable.getGameNameByReqCode(tileId - pickedGames.size()).equals(""))
                return;
            Intent i = new Intent();
            i.putExtra("multiplayer", true);
            i.putExtra("opponent_picture", Util1.bitmapToByteArray(opponentPic));
            i.putExtra("img_uri", profile.getImgUri());
            i.putExtra("info", opponentName);
            try {
                // The path gives the class name with '$' for '.', so "a$b$Game" loads a.b.Game; an
                // unknown class is only logged.
                i.setClass(PickGameActivity.this, Class.forName(tile[1].replace('$', '.')));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The tile id is the request code so onActivityResult can find the row; these small
            // ids fit the 16 bits AppCompatActivity accepts.
            startActivityForResult(i, tileId);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled game, or a result before the table exists, changes nothing.
        if(resultCode != RESULT_OK || gamesTable == null)
            return;
        int score = data.getIntExtra("score", 0);
        // The request code is the name tile id, and minus n it gives my score tile on the left;
        // with 4 games, request 5 writes into tile 1.
        gamesTable.setScore(requestCode - pickedGames.size(), score);
        gamesTable.setMyScore(gamesTable.getMyScore() + score);
        // The name tile's text is the game name, which the opponent's setScoreByName uses to fill
        // its right column.
        sendMessage(gamesTable.getGameNameByReqCode(requestCode) + ":" + score);
        gameOver();
    }

    /**
     * Once every game has both scores, the totals decide; the result is stored as a wins row and
     * the player returns to BluetoothActivity.
     */
    private void gameOver() {
        // Returns at once until every tile holds text, so only the call that fills the last score
        // ends the match.
        if(!gamesTable.gameFinished())
            return;
        // Equal totals keep these draw values.
        String gameOver = "draw";
        int text = R.string.bt_draw;
        if(gamesTable.getMyScore() > gamesTable.getOpponentScore()) {
            gameOver = "win";
            text = R.string.bt_win;
        } else if(gamesTable.getMyScore() < gamesTable.getOpponentScore()) {
            gameOver = "lose";
            text = R.string.bt_lose;
        }
        ContentValues values = new ContentValues();
        values.put("bt_game_over", gameOver);
        values.put("mode", "bluetooth");
        // The current date is stored in the draws column.
        values.put("draws", Util1.getCurrentDate());
        getContentResolver().insert(MyContentProvider.CONTENT_URI3, values);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        // finish closes the screen, and onDestroy then removes mHandler from the application.
        finish();
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, "Not connected", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            byte[] send = message.getBytes();
            // Score messages carry ':' so the other device can tell them from picks.
            bluetoothService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }
}
