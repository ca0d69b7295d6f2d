/*
 * Runs the game's home screen and a whole online two-player match in one activity, switching
 * between a main view, a wait screen, a game-picking grid and a final score view. Online play goes
 * through Play Games real-time rooms, with payloads tagged by a first byte: 'P' picture, 'I' name
 * and title, 'G' pick, 'S' score, 'O' game over. Four games are picked in turns and launched one
 * by one, each result appending "name|mine|theirs" to finalScores. A count of available plays (0
 * to 4) refills every 20 minutes, saved in preferences and checked against NTP time. Billing,
 * rewarded videos and settings dialogs report back through Handler messages.
 */
package n.brain.combat.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import n.brain.combat.AlarmManagerBroadcastReceiver;
import n.brain.combat.BroadcastService;
import n.brain.combat.OnePlayer;
import n.brain.combat.R;
import n.brain.combat.bluetooth.BluetoothActivity;
import n.brain.combat.bluetooth.btView.GamesGridView;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.friends.Friends;
import n.brain.combat.main.rank.RankView;
import n.brain.combat.main.statistic.SettingsView;
import n.brain.combat.main.statistic.StatisticActivity;
import n.brain.combat.model.Game;
import n.brain.combat.model.Profile;
import n.brain.combat.model.Wins;
import n.brain.combat.net.BillingDialog;
import n.brain.combat.net.CustomLeaderboard;
import n.brain.combat.net.FinalScoreView;
import n.brain.combat.net.WaitScreen;
import n.brain.combat.net.util.IabHelper;
import n.brain.combat.net.util.IabResult;
import n.brain.combat.net.util.Inventory;
import n.brain.combat.net.util.Purchase;
import n.brain.combat.profile.MainProfileActivity;

import util.SntpClient;
import util.Util1;

/**
 * The activity is itself the connection, room-status, room-update, message and invitation
 * listener, so every RoomConfig built here passes this and all room traffic comes back to the
 * callbacks below.
 */
public class Main2Activity extends AppCompatActivity  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener,
        RealTimeMessageReceivedListener,
        RoomStatusUpdateListener,
        RoomUpdateListener,
        OnInvitationReceivedListener{

    /**
     * In-app billing helper created in onCreate; the billing listeners return early when it is
     * null.
     */
    IabHelper mHelper;
    /**
     * Play Games client, null until connectGoogleApiClient builds it; each call to that method
     * replaces it with a new instance.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Public key handed to IabHelper when billing is set up.
     */
    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk+nRGGJtKb7As5JWftkp65knOezClog5w6eaLZBYrT0S7Tcduyu3PGAQ+BzGzGxN7O8FyP+BfgxN9VxIFQL+JjGlmbOM4cKeJyZdADKGEd1DIkSVF23GbEnMffEDFR6zTQzv5OIOqkZ9o2VofuzEOAQQLLsvBFYLp2P7MTxVcfT7mNcDIQ71ANAyU8eh7YOcfPXnjjuIn6wUfe1NKON/p14sOCICLwSMmyuKq9csDDIPM71QwqJOsg81IbzBluIXSeHjhbojo5NU/LsxAiK+GY2qVtYp0SIF3+DwcHEuiof1wVWQA0xArI/egcv8On48LxEWH1e3SrsOwm69VRBR2QIDAQAB";

    /**
     * Request code for the opponent picker; it and the codes below are matched in
     * onActivityResult, except DIALOG_OK and DIALOG_CANCEL, which are message codes for
     * cancelGameDialog.
     */
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    static final int DIALOG_OK = 12345;
    static final int DIALOG_CANCEL = 12346;
    static final int RC_BILLING_REQUEST = 133131;

    /**
     * Message "what" codes that the custom views send to the handlers of this activity; each
     * handler switches on its own subset.
     */
    public static final int ICON_CLICK = 1;
    public static final int BIGCIRCLE_CLICK = 2;
    public static final int PROFILE_CLICK = 3;
    public static final int TITLE_CLICK = 4;
    public static final int SMALLCIRCLE_CLICK = 5;
    public static final int CHOOSE_GAME = 6;
    public static final int SCORE_RECIVED = 7;
    public static final int GAME_SCORE = 8;
    public static final int FINAL_SCORE_OK = 9;
    public static final int INVITE_FRIENDS = 10;
    public static final int SEE_INVITES = 11;
    public static final int COINS_CLICK = 12;
    public static final int PLAY_VIDEO_CLICK = 13;
    public static final int BILLING_RC = 14;
    public static final int EARN_COINS_YES = 15;
    public static final int EARN_COINS_NO = 16;
    public static final int CHOOSE_GAME_EARN = 17;
    public static final int SAVE_SETTINGS = 18;

    /**
     * Product ids for coin packs; the number in each id matches the coins added in
     * mConsumeFinishedListener, so "50coins" adds 50.
     */
    public static final String COINS10 = "10coins";
    public static final String COINS20 = "20coins";
    public static final String COINS50 = "50coins";
    public static final String COINS100 = "100coins";
    public static final String COINS250 = "250coins";
    public static final String COINS500 = "500coins";
    public static final String COINS1000 = "1000coins";
    /**
     * Sent by the games grid once all picks are made; chooseGameHandler then starts the first game
     * after 3 seconds.
     */
    public static final int GAMES_PICKED = 66;

    WaitScreen waitScreen;
    Uri imgUri;
    Bitmap opponentBitmap;
    byte[]opponentPicByte;
    ProgressBar loading;
    GamesGridView gamesGridView;
    SettingsView settingsView;
    Dialog settingsDialog;

    private static final String MY_PREF_NAME = "mainPref";
    private static final String TAG = "##########";
    private AlarmManagerBroadcastReceiver alarm;

    /**
     * Alphabet for RandomString, filled by the static block below with the digits then the
     * lowercase letters, 36 entries in all.
     */
    private static final char[] symbols = new char[36];

    /**
     * Builds random strings of a fixed length from symbols; billingHandler uses a 36-character one
     * as the purchase payload.
     */
    public class RandomString {

        private final Random random = new Random();

        private final char[] buf;

        /**
         * Rejects lengths below 1; the buffer is allocated once and reused by every nextString
         * call.
         */
        public RandomString(int length) {
            if (length < 1) {
                throw new IllegalArgumentException("length < 1: " + length);
            }
            buf = new char[length];
        }

        /**
         * Overwrites each buffer slot with a uniformly chosen symbol and copies the buffer into a
         * new String, so earlier results are not changed by later calls.
         */
        public String nextString() {
            for (int idx = 0; idx < buf.length; ++idx)
                buf[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buf);
        }

    }

    static {
        // Indexes 0 to 9 get '0' to '9' and 10 to 35 get 'a' to 'z'; for example index 12 becomes
        // 'a' + 2, which is 'c'.
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    /**
     * Milliseconds needed to refill one play slot: 20 * 60 * 1000 = 1,200,000, that is 20 minutes.
     */
    public static final long ONE_CURRENT_MILISEC = 20 * 60 * 1000;

    /**
     * Id of the game this player last picked, kept as the string that is also sent in the 'G'
     * message.
     */
    String pickedGameIdStr = "";
    /**
     * Set once the fourth score is in, so onPeerLeft does not show an "opponent left" result after
     * a finished match; resetOpponent clears it.
     */
    boolean gameFinished = false;

    /**
     * Time passed by the launching intent under "timer", or -1 when absent; setMainView uses it
     * once and then sets it to 0.
     */
    long timerFromSplash;

    /**
     * Cached win percentages for the two modes, shown when the matching small circle is tapped.
     */
    int bluetoothWiningPercent;
    int onlineWiningPercent;
    private Handler sendOpponentScore;

    /**
     * Bound music service, set in Scon when the binding connects and null again when it
     * disconnects.
     */
    public MusicService mServ;
    /**
     * Forwards this player's in-game score to the opponent while a room is active.
     */
    BroadcastReceiver myScoreReceiver;

    /**
     * Shows a loading layout, reads preferences, starts billing, ads and the Play Games
     * connection, and registers the local score receiver; the main view itself is built later in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading layout with a blinking text; it stays until onResume calls setMainView, because
        // currentWindow is "main".
        setContentView(R.layout.loading_view);

        final TextView myText = (TextView) findViewById(R.id.loadingTxt);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        myText.startAnimation(anim);

        // Loads coins, language and music setting first, so the locale change applies before any
        // main-view strings are read.
        loadData();


        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);


        mHelper.enableDebugLogging(false);


        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously; only after it succeeds is the inventory queried, which
        // consumes any coin pack still owned.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                if (mHelper == null) return;

                Log.d(TAG, "Setup successful. Querying inventory.");
                 mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });


        // The rewarded video is cached at the "Default" location, the same one PLAY_VIDEO_CLICK
        // shows.
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);
        Chartboost.setDelegate(myChartboostDelegate);
        Chartboost.cacheRewardedVideo("Default");

        alarm = new AlarmManagerBroadcastReceiver();

        // Connects to Play Games only when some network is active and no connection has been made
        // yet; otherwise the connection is made later when an online action is tapped.
        isNetworkConnected = isNetworkConnected();

        // Tells onResume to build the main view.
        currentWindow = "main";

       if (isNetworkConnected && !isGoogleApiClientConnected){
           connectGoogleApiClient();
       }

        Intent intent = getIntent();
        // -1 when the launching intent carries no "timer"; setTimerToMainView then treats -1 as
        // "no network time" and uses the device clock.
        timerFromSplash = intent.getLongExtra("timer", -1);
        Log.d(TAG, "timerFromSplash " + timerFromSplash);


        // Game activities broadcast their score locally under "MY_SCORE"; the score string is
        // prefixed with 'S' and sent reliably to every joined participant other than this one.
        myScoreReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                Log.d(TAG, "SCORE_RECIVED");

                // The games of a Bluetooth duel report their score too; only a room's game sends it.
                if (mParticipants == null)
                    return;

                // Example: score "120" becomes the four bytes 'S','1','2','0', and the opponent
                // strips the tag and rebroadcasts "120" as OPPONENT_SCORE.
                String scoreStr = intent.getStringExtra("score");

                byte[] scoreToSend = new byte[scoreStr.getBytes().length + 1];
                scoreToSend[0] = (byte) 'S';
                for (int i = 0; i < scoreStr.getBytes().length; i++) {
                    scoreToSend[i + 1] = scoreStr.getBytes()[i];
                }
                for (Participant p : mParticipants) {
                    if (p.getParticipantId().equals(mMyId))
                        continue;

                    if (p.getStatus() != Participant.STATUS_JOINED)
                        continue;


                    Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, scoreToSend,
                            mRoomId, p.getParticipantId());


                }
            }

        };

        // Registered for the whole life of the activity and unregistered in onDestroy, unlike the
        // timer receivers, which follow the main view.
        LocalBroadcastManager.getInstance(this).registerReceiver(myScoreReceiver,
                new IntentFilter("MY_SCORE"));

        // Both percentages come from stored match rows filtered by mode.
        bluetoothWiningPercent = getBluetoothWiningPercent();
        onlineWiningPercent = getNetWiningPercent();

    }

    /**
     * Reloads preferences and, when music is on, starts the music service and binds it so mServ
     * gets set for later pause and stop calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        loadData();

        Log.d(TAG, "onStart");
        if(musicOn) {
            Log.d("music", "music is on");
            Intent music = new Intent();
            music.setClass(this, MusicService.class);
            startService(music);
            doBindService();
        }
    }


    /**
     * Rebuilds the main view only when returning to the main or profile screen; during a match the
     * room screens stay as they are.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
        Chartboost.onResume(this);
        // Refreshed on each resume so a Bluetooth duel that just ended is counted.
        bluetoothWiningPercent = getBluetoothWiningPercent();

        if(currentWindow.equals("main") || currentWindow.equals("profile"))
            setMainView();

        loadData();

    }
    /**
     * Unregisters the timer receivers that setMainView registers; when they are not registered,
     * unregisterReceiver throws and the catch absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);

        Log.d(TAG, "onPause()");

        try {
            unregisterReceiver(countdownReceiver);
            unregisterReceiver(changeCurrentTimer);
            Log.d(TAG, "Unregistered broacast receiver");
        } catch (Exception e) {
            Log.d(TAG, "broacast receiver already Unregistered");
        }

    }

    /**
     * Same unregistering as onPause, done again because onPause may already have removed them, in
     * which case the exception is caught.
     */
    @Override
    public void onStop() {

        Chartboost.onStop(this);


        try {
            unregisterReceiver(countdownReceiver);
            unregisterReceiver(changeCurrentTimer);
        } catch (Exception e) {
            Log.d(TAG, "broacast receiver already Unregistered");
        }
        super.onStop();
    }



    // Save the activity state when it's going to stop.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the binding flag, room, own participant id and any scores so a recreated activity
        // can continue the match.
        Log.d(TAG, "onSaveInstanceState");

        savedInstanceState.putBoolean("boundedMusicService", mIsBound);

        if (mParticipants != null)
            savedInstanceState.putParcelableArrayList("mParticipants", mParticipants);
        if (mRoomId != null)
            savedInstanceState.putString("mRoomId", mRoomId);
        if (mMyId != null)
            savedInstanceState.putString("mMyId", mMyId);

        if (finalScores != null && finalScores.size() != 0) {
            savedInstanceState.putStringArrayList("finalScores", finalScores);
        }

        super.onSaveInstanceState(savedInstanceState);

    }





    /**
     * Restores the values saved above; room fields come back null when they were not saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        mIsBound = savedInstanceState.getBoolean("boundedMusicService");

        mParticipants = savedInstanceState.getParcelableArrayList("mParticipants");
        mRoomId = savedInstanceState.getString("mRoomId");
        mMyId = savedInstanceState.getString("mMyId");

        if (savedInstanceState.getStringArrayList("finalScores") != null) {
            finalScores = savedInstanceState.getStringArrayList("finalScores");
        }
    }




    /**
     * Marks the service bound right away, before the connection callback, so doUnbindService can
     * unbind even if Scon has not fired yet.
     */
    void doBindService(){
        Log.d("$$$","doBindService");

        bindService(new Intent(this, MusicService.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;

    }

    /**
     * Unbinds only when a bind was recorded, so calling it twice or without a bind does nothing.
     */
    void doUnbindService(){
        if(mIsBound) {

            Log.d("$$$","doUnbindService");

            if(Scon != null) {
                unbindService(Scon);
            }
            mIsBound = false;
        }
    }

    public boolean mIsBound = false;




    /**
     * Connection that hands the running MusicService to mServ through its binder.
     */
    public ServiceConnection Scon = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("music", "onServiceConnected");
            mServ = ((MusicService.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
            Log.d("music", "onServiceDisconnected");
        }
    };








    /**
     * Routes each finished child activity by request code: sign-in resolution, a finished or
     * abandoned match game, the opponent picker, the invitation inbox, the waiting room and
     * billing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Any resolution outcome leads to another connect attempt unless one is already in
            // progress.
            case REQUEST_CODE_RESOLUTION:
                retryConnecting();
                break;

            // One game of the match has returned; its score is stored and the next game waits for
            // both players to finish.
            case GAME_SCORE:
                Log.d(TAG, "GAME_SCORE");

                if (resultCode == RESULT_OK) {      // Our child exited OK
                    Log.d(TAG, "RESULT_OK");


                    // Starts a fresh list when none exists or it is empty.
                    if (finalScores == null || finalScores.size() == 0) {
                        finalScores = new ArrayList<>();
                    }

                    Log.d(TAG, "" + finalScores.size());



                    // A match has four games; results arriving after four scores are ignored.
                    if (finalScores.size() >= 4) {
                        return;
                    }

                    // The game returns its own score and, when known, the opponent's; a missing
                    // opponent score counts as "0".
                    int myScore = data.getExtras().getInt("score", 0);
                    String opponentScore = data.getExtras().getString("opponent_score");

                    if (opponentScore == null)
                        opponentScore = "0";


                    // Entry format is "name|mine|theirs", for example "Memory|85|70"; the game is
                    // the head of selectedGameIds, which is removed next so the following game
                    // moves to the head.
                    finalScores.add(getGameById(selectedGameIds.get(0)).getName() + "|" + myScore + "|" + opponentScore);
                    Log.d(TAG, "final str: " + getGameById(selectedGameIds.get(0)).getName() + "|" + myScore + "|" + opponentScore);

                    if(selectedGameIds.size() > 0)
                         selectedGameIds.remove(0);

                    // The fourth score ends the match; otherwise this side tells the opponent with
                    // 'O' and starts the next game only if the opponent's 'O' already arrived,
                    // else the message handler starts it.
                    if (finalScores.size() == 4) {
                        finalScores();
                        gameFinished = true;
                    }
                    else {
                        meOver = true;
                        sendGameOverMessage();

                        if(meOver && opponentOver)
                            startGame();
                    }

                    Log.d(TAG, "selectedGamesLeft: " + selectedGameIds.size() + ", final scores: " + finalScores.size());

                } else if (resultCode == RESULT_CANCELED) {      // User Cancelled !!!
                    Log.d(TAG, "RESULT_CANCELED");
                    setMainView();

                    if (mRoomId != null && mGoogleApiClient != null) {
                        Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
                        mRoomId = null;
                        resetOpponent();
                    }


                    playerLeftGame("me");
                }
                break;

            // Creates a room with the chosen players.
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI -- ready to create the room
                handleSelectPlayersResult(resultCode, data);
                break;

            // Joins the room of the invitation the user picked.
            case RC_INVITATION_INBOX:
                // we got the result from the "select invitation" UI (invitation inbox). We're
                // ready to accept the selected invitation:
                handleInvitationInboxResult(resultCode, data);
                break;

            // Only logs the outcome; nothing in this activity starts the waiting room UI.
            case RC_WAITING_ROOM:
                // ok, handle the return from the waiting room.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Starting game (waiting room returned OK).");
                } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // player indicated that they want to leave the room
                    Log.d(TAG, "RESULT_LEFT_ROOM");
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Dialog was cancelled (user pressed back key, for instance).
                    Log.d(TAG, "RESULT_CANCELED");
                }
                break;

            // Forwards the purchase result to IabHelper, which calls mPurchaseFinishedListener.
            case RC_BILLING_REQUEST:
                // Pass on the activity result to the helper for handling
                if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.d(TAG, "RC_BILLING_REQUEST handleActivityResult");
                }
                break;

        }
    }



    /**
     * Ad callbacks for rewarded videos; most only log, while closing refreshes the timer display
     * and completing grants a play slot.
     */
    ChartboostDelegate myChartboostDelegate = new ChartboostDelegate() {
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.d(TAG, "shouldDisplayRewardedVideo");
            return super.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            Log.d(TAG, "didCacheRewardedVideo");
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            Log.d(TAG, "didFailToLoadRewardedVideo");
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            super.didDismissRewardedVideo(location);
            Log.d(TAG, "didDismissRewardedVideo");
        }

        // Redraws the slot indicator on the main view, which a completed video may have changed.
        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);

            Log.d(TAG, "didCloseRewardedVideo");
            if(currentWindow.equals("main"))
                 mainView.timerChange(currentTimer);


        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            Log.d(TAG, "didClickRewardedVideo");

        }

        // A completed video adds one play slot while fewer than four; BroadcastService restarts
        // with the new count and the current seconds left converted to milliseconds, then saveTime
        // persists the state and schedules the refill alarm.
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);

            Log.d(TAG, "didCompleteRewardedVideo");

            if (currentTimer < 4) {
                if (currentTimer < 4) {
                    currentTimer++;

                    Intent intent = new Intent(getBaseContext(), BroadcastService.class);
                    intent.putExtra("currentTimer", currentTimer);
                    intent.putExtra("secLeft", timerSecLeft * 1000);

                    startService(intent);
                } else {
                    Intent intent = new Intent(getBaseContext(), BroadcastService.class);
                    intent.putExtra("currentTimer", currentTimer);
                    intent.putExtra("secLeft", 1);

                    startService(intent);
                }
                saveTime(true);
            }

        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            Log.d(TAG, "didDisplayRewardedVideo");
        }

        @Override
        public void willDisplayVideo(String location) {
            super.willDisplayVideo(location);
            Log.d(TAG, "willDisplayVideo");
        }

        @Override
        public void didCacheInPlay(String location) {
            super.didCacheInPlay(location);
            Log.d(TAG, "didCacheInPlay");
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInPlay(location, error);
            Log.d(TAG, "didFailToLoadInPlay" + error);
        }

        @Override
        public void didInitialize() {
            super.didInitialize();
            Log.d(TAG, "didInitialize");
        }
    };


    /**
     * Receives countdown ticks from BroadcastService and shows them on the main view as minutes
     * and seconds.
     */
    BroadcastReceiver countdownReceiver = new BroadcastReceiver()

    {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {
                // The "countdown" extra is in seconds, which is why it is multiplied by 1000
                // before the TimeUnit conversions.
                long millisUntilFinished = intent.getLongExtra("countdown",0);

                // Example: 125 seconds gives 125000 ms, 2 whole minutes and 125 - 120 = 5 seconds,
                // shown as "02 : 05".
                String time = String.format("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished*1000),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished*1000) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished*1000)) );


                if (currentWindow.equals("main"))
                    if(mainView !=null)
                          mainView.setTimer(time);

                // Kept in seconds for saveTime and the video reward, which multiply it by 1000.
                timerSecLeft = millisUntilFinished;

            }
            }
    };



    /**
     * Receives a new slot count from BroadcastService; at the full count of 4 the countdown text
     * is cleared, since nothing is refilling.
     */
    BroadcastReceiver changeCurrentTimer = new BroadcastReceiver()

    {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {

                currentTimer = intent.getIntExtra("current_timer", 0);
                if (mainView != null && currentWindow.equals("main")) {
                    mainView.timerChange(currentTimer);
                    if(currentTimer == 4)
                        mainView.setTimer("");
                }


            }
        }
    };



    /**
     * Network time in milliseconds written by GetTimeFromNet; stays 0 until the first successful
     * NTP request, and saveTime then uses the device clock.
     */
    long now = 0;
    /**
     * Handles taps on the main view: icons, profile, rank title, coins, the big mode circles, the
     * small win-percent circles and the video button.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case PLAY_VIDEO_CLICK:
                    Log.d(TAG, "PLAY_VIDEO_CLICK");
                    Chartboost.showRewardedVideo("Default");
                    break;
                // The icon name in msg.obj selects the action: single player, friends dialog,
                // leaderboard, statistics or settings.
                case ICON_CLICK:
                    String what = msg.obj.toString();

                    if(what.equals("icon0")) {
                        Intent launchNewIntent = new Intent(Main2Activity.this,
                                OnePlayer.class);

                        startActivity(launchNewIntent);
                    }

                    if(what.equals("icon1")) {

                        Friends friendView = new Friends(Main2Activity.this);
                        friendView.setHandler(friendsHandler);
                        Dialog friends_dialog = new Dialog(Main2Activity.this);
                        friends_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        friends_dialog.setContentView(friendView);

                        friends_dialog.show();

                    }

                    // Any failure opening the leaderboard, for example when the client was never
                    // connected, is only printed.
                    if (what.equals("icon2")) {
                        try {

                            Intent intent = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, "YOUR_LEADERBOARD_ID");
                            startActivityForResult(intent, 998);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }

                    if(what.equals("icon3")) {
                        Intent launchNewIntent = new Intent(Main2Activity.this,
                                StatisticActivity.class);

                        startActivity(launchNewIntent);
                    }


                    if(what.equals("icon4")) {

                        // Reads music and sound flags so the settings view opens with the stored
                        // values.
                        loadSettingsData();

                        settingsView = new SettingsView(Main2Activity.this);
                        settingsView.setHandler(settingsHandler);
                        settingsView.setMusic(musicOn);
                        settingsView.setSound(soundOn);

                        settingsDialog = new Dialog(Main2Activity.this);
                        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        settingsDialog.setContentView(settingsView);

                        settingsDialog.show();
                    }

                    break;



                // Marks the profile screen so that onResume rebuilds the main view when the
                // profile activity closes.
                case PROFILE_CLICK:
                    currentWindow = "profile";

                    Intent launchNewIntent = new Intent(Main2Activity.this,
                            MainProfileActivity.class);

                    startActivity(launchNewIntent);

                    break;

                // Shows the rank view positioned at the profile's numeric title.
                case TITLE_CLICK:
                    final RankView rankView = new RankView(Main2Activity.this);
                    rankView.setCurrentTitle(Integer.parseInt(profile.getTitle()));
                    Dialog dialog = new Dialog(Main2Activity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(rankView);

                    dialog.show();
                    break;

                case COINS_CLICK:
                    getBillingDialog();
                    break;

                // Starts a Bluetooth duel or an online match depending on which big circle sent
                // the message.
                case BIGCIRCLE_CLICK:
                    String where = msg.obj.toString();

                    if (where.equals("bluetooth")) {

                               Intent intent = new Intent(Main2Activity.this, BluetoothActivity.class);
                               startActivity(intent);

                    }

                    if(where.equals("online")) {

                        isNetworkConnected = isNetworkConnected();
                        // Spinner shown while the online match is being set up; setMainView hides
                        // it again.
                        loading.setVisibility(View.VISIBLE);

                        if (isNetworkConnected) {

                            // Refreshes the play-slot state from network time before deciding.
                            GetTimeFromNet gtn = new GetTimeFromNet();
                            gtn.execute("check");


                            // An online match needs at least one play slot; without one a yes/no
                            // refill offer is shown. When not signed in, the connect is started
                            // and "online" is remembered so onConnected starts the quick game.
                            if (currentTimer > 0) {

                                if (!isGoogleApiClientConnected) {
                                    connectGoogleApiClient();
                                    buttonClicked = "online";
                                } else {
                                    startQuickGame();
                                }
                            } else {
                                getEarnCoinsDialog(getResources().getString(R.string.refill), "yesno");
                            }

                        }
                        else{
                            Toast.makeText(Main2Activity.this,"No internet connection",Toast.LENGTH_LONG).show();
                        }

                    }

                    break;

                // Shows the stored win percentage of the tapped mode.
                case SMALLCIRCLE_CLICK:
                    String mode = msg.obj.toString();
                    if(mode.equals("bluetooth"))
                        mainView.setWinPercent(bluetoothWiningPercent);
                    if(mode.equals("online"))
                        mainView.setWinPercent(onlineWiningPercent);




                    break;

            }
        }
    };

    /**
     * Handles the friends dialog: inviting friends opens the opponent picker, seeing invites opens
     * the invitation inbox.
     */
    private final Handler friendsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case INVITE_FRIENDS:
                    Log.d(TAG, "CHOOSE_GAME");

                    isNetworkConnected = isNetworkConnected();

                    if (isNetworkConnected) {
                        // When not yet connected, the wanted action is stored in buttonClicked and
                        // onConnected opens the picker once sign-in completes; a fresh connect is
                        // not yet connected at the check below.
                        if (!isGoogleApiClientConnected) {
                            connectGoogleApiClient();

                            buttonClicked = "invite";

                        }

                        if (mGoogleApiClient.isConnected()) {
                            // Lets the user choose between 1 and 3 opponents.
                            Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 3);
                            startActivityForResult(intent, RC_SELECT_PLAYERS);
                        }
                    }

                    break;


                case SEE_INVITES:
                    Log.d(TAG, "SEE_INVITES");

                    isNetworkConnected = isNetworkConnected();

                    // Same pattern: connect and remember "accept_invite", or open the inbox right
                    // away when already connected.
                    if(isNetworkConnected){
                        if(!isGoogleApiClientConnected) {
                            connectGoogleApiClient();
                            buttonClicked = "accept_invite";

                        }
                        else{
                            Intent intent = Games.Invitations.getInvitationInboxIntent(mGoogleApiClient);
                            startActivityForResult(intent, RC_INVITATION_INBOX);
                        }
                    }

                    break;

        }
    }
    };


    AlertDialog gameCancelDialog;


    /**
     * Handles the quit confirmation: from the main screen it closes the app, elsewhere it returns
     * to the main screen.
     */
    private final Handler cancelGameDialog = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DIALOG_OK:
                    gameCancelDialog.dismiss();

                    // Quitting from the main screen stops and unbinds the music; on API 16 and
                    // above finishAffinity also closes every activity of the task below this one.
                    if (currentWindow.equals("main")) {

                        Main2Activity.this.finish();


                        if(mServ != null)
                           mServ.stopMusic();

                        if(mIsBound) {

                            doUnbindService();

                        }



                        if (Build.VERSION.SDK_INT >= 16)
                            Main2Activity.this.finishAffinity();
                    } else {


                        // Leaving during game picking also leaves the room and clears the opponent
                        // state.
                        if (currentWindow == "chooseGame") {

                            Games.RealTimeMultiplayer.leave(mGoogleApiClient, Main2Activity.this, mRoomId);
                            mRoomId = null;
                            resetOpponent();
                        }

                        setMainView();

                    }

                    break;

                case DIALOG_CANCEL:
                    if (gameCancelDialog != null)
                        gameCancelDialog.dismiss();

                    break;
            }
        }
    };

    AlertDialog billingAlertDialog;
    BillingDialog billingDialog;


    /**
     * Starts a purchase for the product id in msg.obj, tagged with a fresh random payload; the
     * result returns through onActivityResult and mPurchaseFinishedListener.
     */
    private final Handler billingHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case BILLING_RC:

                    billingAlertDialog.dismiss();

                    RandomString randomString = new RandomString(36);

                    payload = randomString.nextString();


                    Log.d(TAG, "Random generated Payload >>>>>" + payload);



                    String billingCase = msg.obj.toString();

                    mHelper.launchPurchaseFlow(Main2Activity.this, billingCase, RC_BILLING_REQUEST,
                            mPurchaseFinishedListener, payload);


                   break;
            }
        }
    };

    EarnCoinsDialog earnCoinsDialog;
    AlertDialog earnCoinsAlertDialog;
    YesNoDialog yesNoDialog;


    /**
     * Handles the refill offer: yes refills all play slots for coins, no just closes the dialog.
     */
    private final Handler earnCoinsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case EARN_COINS_YES:
                    earnCoinsAlertDialog.dismiss();

                    if (currentWindow.equals("main")) {
                        // A full refill costs 4 coins; with fewer the shop opens instead. Example:
                        // 10 coins become 6, the count becomes 4 and the service is restarted with
                        // 1 remaining.
                        if (mCoins < 4)

                            getBillingDialog();
                        else {
                            mCoins = mCoins - 4;
                            currentTimer = 4;
                            mainView.setNumOfCoins(mCoins);
                            Intent intent = new Intent(getBaseContext(), BroadcastService.class);
                            intent.putExtra("currentTimer", currentTimer);
                            intent.putExtra("secLeft", 1);

                            startService(intent);


                            // Saved without an alarm, since every slot is already full.
                            saveTime(false);
                            saveData();

                        }
                    }

                        else {

                        // On the game-picking screen the same offer costs a single coin.
                        if (currentWindow.equals("chooseGame")) {

                            mCoins = mCoins - 1;
                            saveData();
                        }

                    }

                    break;

                case EARN_COINS_NO:
                    earnCoinsAlertDialog.dismiss();
                    break;

            }
        }
    };





    /**
     * Asks for confirmation before leaving: from the main screen the app closes, from the
     * choose-game screen the room is left, and any other screen returns to the main view.
     */
    @Override
    public void onBackPressed() {


        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.quit_game_title))
                .setMessage(getResources().getString(R.string.exit_game))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //Stop the activity

                        if(currentWindow.equals("main")) {
                            Main2Activity.this.finish();

                            if(mServ != null)
                               mServ.stopMusic();

                            if(mIsBound)
                                 doUnbindService();


                            if (Build.VERSION.SDK_INT >= 16)
                                Main2Activity.this.finishAffinity();
                        }
                        else
                        {

                            if(currentWindow == "chooseGame") {

                                Games.RealTimeMultiplayer.leave(mGoogleApiClient, Main2Activity.this, mRoomId);
                                mRoomId = null;
                                resetOpponent();

                            }

                            setMainView();


                        }
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                }).show();






    }


    /**
     * Releases the ad SDK, the local score receiver and the music binding.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        Chartboost.onDestroy(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myScoreReceiver);
        doUnbindService();


    }

    /**
     * Applies the match result once the player closes the final score view: profile points,
     * leaderboard, history row, then back to the main screen and out of the room.
     */
    private final Handler finalScoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FINAL_SCORE_OK:

                    // The view sends the shown result text; a win adds 150 points, a loss removes
                    // 50 and anything else counts as a draw.
                    String win = msg.obj.toString();
                    String game_over;
                    if (win.equals("YOU WIN!")) {
                        game_over = "win";
                        updateProfile(150);
                        // Submits the point total after the update, which resets when a title is
                        // gained.
                        Games.Leaderboards.submitScore(mGoogleApiClient, "YOUR_LEADERBOARD_ID", profile.getPoints());


                    } else if (win.equals("YOU LOSE!")) {
                        game_over = "lose";
                        updateProfile(-50);
                    } else {
                        game_over = "draw";
                    }


                    // Stores the outcome before the percentage is re-read, so the new row is
                    // counted.
                    saveToDb(game_over);
                    onlineWiningPercent = getNetWiningPercent();
                    setContentView(R.layout.activity_main2);
                    setMainView();
                    resetOpponent();

                    Games.RealTimeMultiplayer.leave(mGoogleApiClient, Main2Activity.this, mRoomId);
                    mRoomId = null;
            }
        }
    };

    /**
     * Saves the settings dialog values, then reloads them and pauses or starts the music to match.
     */
    private final Handler settingsHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SAVE_SETTINGS:
                    saveSettingsData();

                    if (settingsDialog != null)
                        settingsDialog.dismiss();

                    loadSettingsData();

                    if (!musicOn) {
                        if (mServ != null)
                            mServ.pauseMusic();
                    } else {
                        Intent music = new Intent();
                        music.setClass(Main2Activity.this, MusicService.class);
                        startService(music);
                        doBindService();
                    }

                    break;
            }
        }
    };


    /**
     * Adds a history row with mode "net", the same filter getNetWiningPercent queries; the current
     * date goes into the "draws" column.
     */
    private void saveToDb(String what) {

        ContentValues values = new ContentValues();
        values.put("bt_game_over", what);
        values.put("mode", "net");
        String date = Util1.getCurrentDate();
        values.put("draws", date);
        getContentResolver().insert(MyContentProvider.CONTENT_URI3, values);

    }

    /**
     * Shows the coin shop in an alert dialog; its purchase choice comes back to billingHandler.
     */
    private void getBillingDialog() {

        billingDialog = new BillingDialog(this);
        billingDialog.setHandler(billingHandler);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(billingDialog, 0, 0, 0, 0);
        billingAlertDialog = dialogBuilder.create();


        billingAlertDialog.getWindow().getAttributes().windowAnimations = android.R.anim.accelerate_decelerate_interpolator;
        billingAlertDialog.show();

    }



    /**
     * Shows the shared message dialog; mode "yesno" asks a question answered through
     * earnCoinsHandler, "ok" only informs.
     */
    private void getEarnCoinsDialog(String message, String mode) {

        earnCoinsDialog = new EarnCoinsDialog(this);
        earnCoinsDialog.setHandler(earnCoinsHandler);
        earnCoinsDialog.setMode(mode);
        earnCoinsDialog.setTextForDialog(message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(earnCoinsDialog, 0, 0, 0, 0);
        earnCoinsAlertDialog = dialogBuilder.create();


        earnCoinsAlertDialog.getWindow().getAttributes().windowAnimations = android.R.anim.cycle_interpolator;
        earnCoinsAlertDialog.show();

    }



    /**
     * Percent of the way to the next title: the threshold is title * 250 and the result is points
     * * 100 / threshold, in integer math. Example: title 2 and 300 points give 300 * 100 / 500 =
     * 60. The title must be a positive number.
     */
    private int getTitleProgress() {
        String title = profile.getTitle();

        int titleInt = Integer.parseInt(title);

        int scoreToWinNextTitle = titleInt * 250;

        int scoreNow = profile.getPoints();

        return scoreNow * 100 / scoreToWinNextTitle;
    }




    /**
     * Adds the points and, on reaching title * 250, raises the title by one and keeps only the
     * excess. Example: title 2, 420 points, win +150 gives 570 >= 500, so title 3 with 70 points;
     * at most one title is gained per call and a loss never lowers it.
     */
    private void changeTitle(int pointsWon) {

        String title = profile.getTitle();
        int titleInt = Integer.parseInt(title);
        int scoreToWinNextTitle = titleInt * 250;
        int pointsNow, points;


        points = profile.getPoints() + pointsWon;


        if (points >= scoreToWinNextTitle) {
            titleInt++;
            title = "" + titleInt;

            pointsNow = points - scoreToWinNextTitle;

        } else {
            pointsNow = points;
        }

        profile.setPoints(pointsNow);
        profile.setTitle(title);

    }

    /**
     * Applies the points and writes points and title back to the profile row with the profile's
     * id.
     */
    private void updateProfile(int pointsWon) {

        changeTitle(pointsWon);
        ContentValues contentValues = new ContentValues();
        contentValues.put("points", profile.getPoints());
        contentValues.put("title", profile.getTitle());


        getContentResolver().update(MyContentProvider.CONTENT_URI1, contentValues,
                "_id=?",
                new String[]{
                        String.valueOf(profile.getId())
                }
        );

    }



    /**
     * Builds a new Games client with this activity as callbacks and starts connecting; onConnected
     * or onConnectionFailed follows.
     */
    private void connectGoogleApiClient(){


        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mGoogleApiClient.connect();

    }


    /**
     * Registers for invitations, marks the client connected and then runs the online action
     * recorded in buttonClicked, if any.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected() called. Sign in successful!");

        Log.d(TAG, "Sign-in succeeded.");

        // With the listener registered, incoming invitations light up the main view.
        if(mGoogleApiClient.isConnected())
            Games.Invitations.registerInvitationListener(mGoogleApiClient,this);

        if (connectionHint != null) {
            Log.d(TAG, "onConnected: connection hint provided. Checking for invite.");
            Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);

        }

        isGoogleApiClientConnected = true;

        if(buttonClicked != null && buttonClicked.equals("invite")) {
            Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 3);
            startActivityForResult(intent, RC_SELECT_PLAYERS);
        } else if(buttonClicked != null && buttonClicked.equals("online")) {
            startQuickGame();
        } else if(buttonClicked != null && buttonClicked.equals("accept_invite")) {

            Intent intent = Games.Invitations.getInvitationInboxIntent(mGoogleApiClient);
            startActivityForResult(intent, RC_INVITATION_INBOX);

        }

    }

    /**
     * Reconnects on the same client after a suspension.
     */
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        mGoogleApiClient.connect();
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * Starts the sign-in resolution when one exists, whose result reaches onActivityResult under
     * REQUEST_CODE_RESOLUTION; otherwise shows the Play Services error dialog and retries when it
     * is cancelled.
     */
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called whenever the Google Play Services API is unable to establish a connection

        Log.d(TAG, "onConnectionFailed() called, result: " + connectionResult);

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                // Unable to resolve, message user appropriately
                Log.e(TAG, "Exception while starting resolution activity", e);
                retryConnecting();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    retryConnecting();
                }
            }).show();
        }

    }

    /**
     * Skips the call while a connection attempt is still running.
     */
    private void retryConnecting() {
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }




    /**
     * Both invitation callbacks update the main view's invitation marker.
     */
    @Override
    public void onInvitationReceived(Invitation invitation) {

        Log.d(TAG,"onInvitationReceived ");
        mainView.setInvitation(true);
    }

    @Override
    public void onInvitationRemoved(String s) {
        mainView.setInvitation(false);

    }


    /**
     * Room callbacks keep mParticipants current as the room forms.
     */
    @Override
    public void onRoomConnecting(Room room) {
        updateRoom(room);
        Log.d(TAG, "onRoomConnecting.");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoom(room);
        Log.d(TAG, "onRoomAutoMatching.");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> strings) {

    }

    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        Log.d(TAG, "onPeerDeclined.");
    }

    /**
     * A new peer means new opponent data, so the wait screen is rebuilt.
     */
    @Override
    public void onPeerJoined(Room room, List<String> list) {
        updateRoom(room);
        Log.d(TAG, "onPeerJoined.");

        switchToWaitScreen();
    }

    /**
     * Before the match ends, a leaving opponent ends it with padded scores shown as an opponent
     * exit; after the end it is ignored.
     */
    @Override
    public void onPeerLeft(Room room, List<String> list) {
        Log.d(TAG, "onPeerLeft.");


        if(!gameFinished)
             playerLeftGame("opponent");
        else{
            gameFinished = true;
        }


    }

    /**
     * Records the participant list and this player's participant id, which every send loop uses to
     * skip itself; an id already set by onRoomCreated is kept.
     */
    @Override
    public void onConnectedToRoom(Room room) {
        Log.d(TAG, "onConnectedToRoom.");

        // Save the roomID and create mParticipants.
        mParticipants = room.getParticipants();
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));

        if (mRoomId == null)
            mRoomId = room.getRoomId();

        Log.d(TAG, "Room ID: " + mRoomId);
        Log.d(TAG, "My ID " + mMyId);
        Log.d(TAG, "<< CONNECTED TO ROOM>>");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d(TAG, "onDisconnectedFromRoom");
    }

    @Override
    public void onPeersConnected(Room room, List<String> list) {
        Log.d(TAG, "onPeersConnected");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {
        Log.d(TAG, "onPeersDisconnected");
    }

    @Override
    public void onP2PConnected(String s) {
        Log.d(TAG, "onP2PConnected");
    }

    @Override
    public void onP2PDisconnected(String s) {
        Log.d(TAG, "onP2PDisconnected");
    }

    /**
     * Stores the room id whatever the status code, so later leave calls can name the room.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {

        Log.d(TAG, "onRoomCreated");

        Log.d(TAG, "onRoomCreated:" + room);

        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d(TAG, "OK");
        } else {
            Log.d(TAG, "status code: " + statusCode);

        }

        mRoomId = room.getRoomId();

    }

    @Override
    public void onJoinedRoom(int i, Room room) {

        Log.d(TAG, "onJoinedRoom");
    }

    @Override
    public void onLeftRoom(int i, String s) {

        Log.d(TAG, "onLeftRoom");
    }

    /**
     * Fires once every peer is connected: sends picture and name, starts the countdown service
     * and, after the NTP request, saves the timer and sets the refill alarm.
     */
    @Override
    public void onRoomConnected(int i, Room room) {

        Log.d(TAG, "onRoomConnected");

        sendProfilePicOnConnect();
        sendInfoOnConnect();

        startService(new Intent(getBaseContext(), BroadcastService.class));
        GetTimeFromNet gtn = new GetTimeFromNet();
        gtn.execute("");


    }


    /**
     * Auto-matches exactly one random opponent; the wait screen is shown before the room is
     * requested.
     */
    void startQuickGame() {

        resetOpponent();

        // quick-start a game with 1 randomly selected opponent
        final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        Log.d(TAG, "startQuickGame");
        switchToWaitScreen();
        if (mGoogleApiClient.isConnected())
            Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
        else
            Log.d(TAG, "opet nije konektovan!!!!");
    }




    /**
     * Ignores a cancelled picker; otherwise builds the room from the chosen player ids.
     */
    void handleSelectPlayersResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        // create a room with the players chosen on the select-opponents screen
        resetOpponent();
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS));
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        switchToWaitScreen();
        Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
    }

    /**
     * Ignores a cancelled inbox; otherwise joins using the selected invitation's id.
     */
    void handleInvitationInboxResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        // join the room of the invitation chosen in the inbox
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
        resetOpponent();
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setInvitationIdToAccept(inv.getInvitationId());
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        switchToWaitScreen();
        Games.RealTimeMultiplayer.join(mGoogleApiClient, rtmConfigBuilder.build());
    }


    /**
     * Builds the wait screen from own profile data and whatever opponent data has arrived, using
     * the default brain image for any missing picture.
     */
    private void switchToWaitScreen() {

        Log.d(TAG, "switchToWaitScreen");

        Profile profile = getProfile();

        waitScreen = new WaitScreen(this);

        if (opponentBitmap == null)
            waitScreen.setOpponentPic(BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig));
        else
            waitScreen.setOpponentPic2(opponentBitmap);

        waitScreen.setMyTitleStr(title + "");


        if (opponentTitle != null)
            waitScreen.setOpponentTitleStr(opponentTitle);

        waitScreen.setMyUsername(username);
        if (opponentUserName != null)
            waitScreen.setOpponentUsername(opponentUserName);


        // The own picture is decoded from the profile's image URI and cut to a 200x200 thumbnail;
        // any failure falls back to the default image.
        if (profile.getImgUri() != null) {
            try {

                Uri imgUri = Uri.parse(profile.getImgUri());
                InputStream imageStream = getContentResolver().openInputStream(imgUri);
                Bitmap selectedImage = Util1.decodeFile(imageStream);
                imageStream.close();
                waitScreen.setMyPic(ThumbnailUtils.extractThumbnail(selectedImage, 200, 200));
            } catch (Exception e) {

                waitScreen.setMyPic(BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig));
                e.printStackTrace();

            }
        } else
            waitScreen.setMyPic(BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig));


        currentWindow = "waitRoom";
        setContentView(waitScreen);

    }


    /**
     * Loads all games from the provider and shows them in a scrolling grid; picks start from an
     * empty list on every entry.
     */
    private void switchToChooseGameScreen() {

        selectedGameIds = new ArrayList<>();

        // Read game data from db
        Cursor gameCursor = getContentResolver().query(MyContentProvider.CONTENT_URI2, DbUtility.games_projection,
                null, null, null);
        games = DbUtility.getAllGames(gameCursor);

        ScrollView scrollView = new ScrollView(this);

        Log.d(TAG, "switchToChooseGameScreen");

        gamesGridView = new GamesGridView(this);
        gamesGridView.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        gamesGridView.setOpponentPicture(opponentBitmap);
        gamesGridView.setProfilePic(profileBitmap);
        gamesGridView.setGames(games);
        gamesGridView.setHandler(chooseGameHandler);

        // player1 is set by setPlayers when the opponent's picture arrives; the player it marks as
        // "me" picks first.
        if (player1.equals("me"))
            gamesGridView.setICanChoose(true);
        else
            gamesGridView.setICanChoose(false);


        scrollView.addView(gamesGridView);

        Log.d(TAG, "who can choose: " + player1);


        currentWindow = "chooseGame";
        setContentView(scrollView);


    }




    /**
     * Ends an unfinished match early: missing scores are padded with zeros and the final view
     * shows who left; with four scores or no score list nothing happens.
     */
    private void playerLeftGame(String whoLeft) {

        if (finalScores == null)
            return;

        if (finalScores.size() < 4) {

            addMissingScores();

            FinalScoreView finalScoreView = new FinalScoreView(this);
            finalScoreView.setFinalScores(finalScores);
            finalScoreView.setHandler(finalScoreHandler);

            finalScoreView.setMyPic(profileBitmap);
            if (opponentBitmap == null)
                finalScoreView.setOpponentPic(BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig));
            else
                finalScoreView.setOpponentPic(opponentBitmap);

            currentWindow = "finalScores";

            if(whoLeft.equals("me")){
                finalScoreView.setiLeftRoom(true);
            }else{
                finalScoreView.setOpponentLeft(true);
            }
            setContentView(finalScoreView);

        }

    }



    /**
     * Pads finalScores to four entries of "name|0|0", using the remaining picked games in order
     * and "UNKNOWN" once they run out. Example: one score and picks [5, 7] add entries for games 5
     * and 7 and one "UNKNOWN".
     */
    private void addMissingScores() {
        if (finalScores == null)
            finalScores = new ArrayList<>();


        int scoreToAdd = 4 - finalScores.size();

        if (scoreToAdd > 0) {
            for (int i = 0; i < scoreToAdd; i++) {

                if(selectedGameIds == null || selectedGameIds.size() == 0)
                    finalScores.add("UNKNOWN" + "|" + "0" + "|" + "0");
                else
                    finalScores.add(getGameById(selectedGameIds.get(0)).getName() + "|" + "0" + "|" + "0");

                if(selectedGameIds != null && selectedGameIds.size() > 0)
                    selectedGameIds.remove(0);
            }
        }
    }


    /**
     * Shows all four scores with both pictures; the result comes back through finalScoreHandler.
     */
    private void finalScores() {

        FinalScoreView finalScoreView = new FinalScoreView(this);
        finalScoreView.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        finalScoreView.setFinalScores(finalScores);
        finalScoreView.setHandler(finalScoreHandler);

        finalScoreView.setMyPic(profileBitmap);
        if (opponentBitmap == null)
            finalScoreView.setOpponentPic(BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig));
        else
            finalScoreView.setOpponentPic(opponentBitmap);

        currentWindow = "finalScores";


        setContentView(finalScoreView);


    }

    /**
     * Room participants; null outside a room, which myScoreReceiver uses to ignore scores from
     * Bluetooth duels.
     */
    ArrayList<Participant> mParticipants = null;
    boolean mMultiplayer = false;
    String mRoomId = null;
    boolean isGoogleApiClientConnected = false;
    String mMyId = null;
    /**
     * Buffer reused by the send methods for tagged messages.
     */
    byte[] mMsgBuf = null;
    MainView mainView;
    Profile profile;
    boolean isNetworkConnected;
    /**
     * Which screen is showing: "main", "profile", "waitRoom", "chooseGame" or "finalScores";
     * handlers and callbacks branch on it.
     */
    String currentWindow;
    Bitmap profileBitmap;

    String username = "";
    int title;

    ArrayList<String> finalScores;
    ArrayList<Game> games;

    /**
     * Ids of picked games in play order; both sides append picks in the same order, so the head is
     * always the next game to launch.
     */
    ArrayList<Integer> selectedGameIds;
    /**
     * Play slots available, from 0 to 4; 4 means full and nothing refills.
     */
    int currentTimer = 4;
    /**
     * Seconds left on the slot that is refilling, as last reported by the countdown broadcast.
     */
    long timerSecLeft;
    long alarmTime = -1;

    /**
     * Each player's "finished this game" flag; the next game starts only when both are set.
     */
    boolean meOver = false;
    boolean opponentOver = false;

    boolean musicOn;
    boolean soundOn;

    /**
     * Leaderboard subclass that logs the name, score and rank of the first loaded entry; the list
     * must hold at least one score.
     */
    public class Leaderboard extends CustomLeaderboard {

        public Leaderboard(){
            super();
        }

        public void notifyScoresLoaded(List<LeaderboardScore> scores)
        {

            Log.d(TAG, scores.get(0).getScoreHolderDisplayName());
            Log.d(TAG, scores.get(0).getDisplayScore());
            Log.d(TAG, scores.get(0).getDisplayRank());
        }
    }



    /**
     * Keeps the latest participant list when a room is given.
     */
    void updateRoom(Room room) {
        if (room != null) {
            mParticipants = room.getParticipants();
        }
        if (mParticipants != null) {

        }
    }


    /**
     * Sends the one-byte 'O' to every joined opponent to say this player finished the current
     * game.
     */
    void sendGameOverMessage() {

        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId))
                continue;

            if (p.getStatus() != Participant.STATUS_JOINED)
                continue;

            // game over
            mMsgBuf = new byte[1];
            mMsgBuf[0] = (byte) 'O';

            Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMsgBuf,
                    mRoomId, p.getParticipantId());

        }
    }

    /**
     * Sends the own picture as 'P' followed by its encoded bytes to every joined opponent.
     */
    void sendProfilePicOnConnect() {
        byte[] bitmapArray = Util1.bitmapToByteArray(profileBitmap);

        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId))
                continue;

            if (p.getStatus() != Participant.STATUS_JOINED)
                continue;

            // send profile pic
            mMsgBuf = new byte[bitmapArray.length + 1];

            mMsgBuf[0] = (byte) 'P';

            for (int i = 0; i < bitmapArray.length; i++) {
                mMsgBuf[i + 1] = bitmapArray[i];
            }

            // send the picture
            Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, mMsgBuf,
                    mRoomId, p.getParticipantId());

        }
    }

    /**
     * Splits each message into a one-byte code and the remaining payload, then acts on the code.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        byte[] buf = rtm.getMessageData();
        rtm.getSenderParticipantId();
        Log.d(TAG, "Message received: " + buf.length);


        byte code = buf[0];

        byte[] message = new byte[buf.length - 1];

        for (int i = 0; i < message.length; i++) {
            message[i] = buf[i + 1];
        }

        // The opponent's picture is scaled to 200x200 for the views, while the raw bytes are kept
        // for the game activities; after 5 seconds on the wait screen the game picking starts.
        if (code == (byte) 'P') {
            Bitmap bitmap = BitmapFactory.decodeByteArray(message, 0, message.length);
            Log.d(TAG, "bitmap: " + bitmap);
            opponentBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);

            waitScreen.setOpponentPic2(opponentBitmap);

            opponentPicByte = message;

            waitScreen.invalidate();

            // Decides the picking order now, before the choose-game screen reads player1.
            setPlayers();


            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    switchToChooseGameScreen();
                }
            };

            countDownTimer.start();
        }


        // The opponent picked a game, so it is this player's turn; the id is appended to the
        // shared pick order.
        if (code == (byte) 'G') {
            // nasa igra je na potezu
            gamesGridView.setICanChoose(true);
            gamesGridView.setOpponentGame(Integer.parseInt(new String(message)));
            gamesGridView.opponentChooseGame(Integer.parseInt(new String(message)));
            selectedGameIds.add(Integer.parseInt(new String(message)));
            Log.d(TAG, "who can choose: " + gamesGridView.isICanChoose());
            gamesGridView.invalidate();

        }

        // Rebroadcasts the opponent's live score locally for the running game activity.
        if (code == (byte) 'S') {
            Intent bi = new Intent("OPPONENT_SCORE");
            bi.putExtra("opponent_score", new String(message));
            LocalBroadcastManager.getInstance(this).sendBroadcast(bi);
        }

        // Payload is "username|title"; exactly two tokens are read, so the sender's username must
        // be non-empty and contain no '|'.
        if (code == (byte) 'I') {

            String info = new String(message);

            Log.d(TAG, "msg^^^:" + info);

            StringTokenizer tokens = new StringTokenizer(info, "|");

            opponentUserName = tokens.nextToken();

            opponentTitle = tokens.nextToken();

            Log.d(TAG, "username:" + opponentUserName + " title: " + opponentTitle);

            if (waitScreen != null) {
                waitScreen.setOpponentTitleStr(opponentTitle + "");
                waitScreen.setOpponentUsername(opponentUserName);
                waitScreen.invalidate();
            }

        }


        // Starts the next game when this player has also finished; otherwise onActivityResult
        // starts it later.
        if(code == (byte) 'O') {

            opponentOver = true;

            if(meOver && opponentOver)
                 startGame();

        }

    }

    /**
     * Sorts all participant ids so both devices reach the same order; the lowest id is player1 and
     * picks first. Example: ids "p_2" and "p_1" sort to "p_1" first.
     */
    void setPlayers() {
        ArrayList<String> participantIds = new ArrayList<>();

        for (int i = 0; i < mParticipants.size(); i++) {
            participantIds.add(mParticipants.get(i).getParticipantId());
        }

        Collections.sort(participantIds);

        if (participantIds.get(0).equals(mMyId)) {
            player1 = "me";
            player2 = "him";
        } else {
            player1 = "him";
            player2 = "me";
        }

    }

    /**
     * Linear search that returns the last game with the id, or null when none matches.
     */
    private Game getGameById(int id) {


        Game g = null;

        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).getId() == id)
                g = games.get(i);
        }

        return g;
    }

    String player1;
    String player2;

    /**
     * Handles the game grid: a local pick is stored and sent as 'G', a paid pick costs one coin,
     * and when picking is done the first game starts after 3 seconds.
     */
    private final Handler chooseGameHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHOOSE_GAME:
                    Log.d(TAG, "CHOOSE_GAME");
                    pickedGameIdStr = msg.obj.toString();

                    selectedGameIds.add(Integer.parseInt(pickedGameIdStr));

                    // Example: pick "7" is sent as the bytes 'G','7'.
                    byte[] gameIdByte = pickedGameIdStr.getBytes();

                    byte[] send = new byte[gameIdByte.length + 1];
                    send[0] = (byte) 'G';
                    for (int i = 0; i < gameIdByte.length; i++) {
                        send[i + 1] = gameIdByte[i];
                    }
                    for (Participant p : mParticipants) {
                        if (p.getParticipantId().equals(mMyId))
                            continue;

                        if (p.getStatus() != Participant.STATUS_JOINED)
                            continue;


                        Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, send,
                                mRoomId, p.getParticipantId());


                    }

                    break;

                case CHOOSE_GAME_EARN:
                    mCoins--;
                    saveData();
                    break;
                case GAMES_PICKED:
                    Log.d(TAG, "GAMES_PICKED");

                    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            startGame();
                        }
                    };

                    countDownTimer.start();

                    break;
            }
        }
    };

    /**
     * Clears both finished flags and launches the game at the head of the pick list for a result
     * under GAME_SCORE; a null game starts nothing.
     */
    private void startGame() {

        Log.d(TAG, "startGame()");

        meOver = false;
        opponentOver = false;

        Game game1 = getGameById(selectedGameIds.get(0));

        if (game1 != null) {
            // The stored path has the form "package$Class", so "a.b$C" launches class a.b.C by
            // reflection.
            StringTokenizer tokens = new StringTokenizer(game1.getPath(), "$");
            String packageName = tokens.nextToken();

            String className = tokens.nextToken();

            Intent i = new Intent();

            i.putExtra("multiplayer", true);
            // The game receives the multiplayer flag, the opponent's raw picture bytes, the own
            // picture URI and the opponent's name.
            i.putExtra("opponent_picture", opponentPicByte);
            i.putExtra("img_uri", imgUri.toString());
            i.putExtra("info", opponentUserName);

            Class c = null;
            try {
                c = Class.forName(packageName + "." + className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            i.setClass(this.getBaseContext(), c);
            startActivityForResult(i, GAME_SCORE);
        }

    }

    public Handler getSendOpponentScore() {
        return sendOpponentScore;
    }

    public void setSendOpponentScore(Handler sendOpponentScore) {
        this.sendOpponentScore = sendOpponentScore;
    }

    /**
     * Reads the whole stream into memory, reads only the image size from one copy, then decodes
     * the other with a power-of-two sample size so the longer side lands near 200 pixels; any
     * error returns null.
     */
    public static Bitmap decodeFile(InputStream in) {
        Bitmap bitmap = null;

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();


// Decode as bitmap
            InputStream is1 = new ByteArrayInputStream(baos.toByteArray());

            InputStream is2 = new ByteArrayInputStream(baos.toByteArray());


            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is1, null, o);


            System.out.println("h:" + o.outHeight + " w:" + o.outWidth);

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 200;

            int scale = 1;
            if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
                // Exponent is round(log(200/max) / log(0.5)). Example: 1600x1200 gives 200/1600 =
                // 0.125, exponent 3, scale 8, so 200x150; 1000 pixels gives exponent round(2.32) =
                // 2 and scale 4, so 250.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE
                        / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }


            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(is2, null, o2);


        } catch (Exception e) {

        }
        return bitmap;

    }


    /**
     * Reads the stored Bluetooth match rows and returns their win percentage, or 0 when there are
     * none or the query returns no cursor.
     */
    private int getBluetoothWiningPercent() {

        Cursor cursor2 = getContentResolver().query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection,
                "mode=?",
                new String[]{
                        "bluetooth",
                },
                null);

        DbUtility dbUtility = new DbUtility();

        ArrayList<Wins> w;

        if (cursor2 != null) {

            w = dbUtility.getAllWins(cursor2);

        } else
            w = new ArrayList<>();

        int winingPercent = 0;

        if (w.size() != 0) {
            winingPercent = dbUtility.getWiningPercent(w);
        }

        return winingPercent;

    }


    /**
     * Same calculation for online matches, the rows saveToDb writes with mode "net".
     */
    private int getNetWiningPercent() {

        Cursor cursor2 = getContentResolver().query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection,
                "mode=?",
                new String[]{
                        "net",
                },
                null);

        DbUtility dbUtility = new DbUtility();

        ArrayList<Wins> w;

        if (cursor2 != null) {

            w = dbUtility.getAllWins(cursor2);

        } else
            w = new ArrayList<>();

        int winingPercent = 0;

        if (w.size() != 0) {
            winingPercent = dbUtility.getWiningPercent(w);
        }

        return winingPercent;

    }

    /**
     * Clears everything learned about the opponent and starts an empty score list for a new match.
     */
    void resetOpponent() {
        gameFinished = false;
        opponentBitmap = null;
        opponentUserName = null;
        opponentTitle = null;
        finalScores = new ArrayList<>();
    }

    /**
     * Sends "username|title" tagged with 'I' to every joined opponent, the format the 'I' branch
     * of onRealTimeMessageReceived splits.
     */
    private void sendInfoOnConnect() {

        String infoStr = username + "|" + title;

        byte[] infoBytes = infoStr.getBytes();

        byte[] send = new byte[infoBytes.length + 1];
        send[0] = (byte) 'I';
        for (int i = 0; i < infoBytes.length; i++) {
            send[i + 1] = infoBytes[i];
        }
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId))
                continue;

            if (p.getStatus() != Participant.STATUS_JOINED)
                continue;


            Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, send,
                    mRoomId, p.getParticipantId());


        }
    }

    String buttonClicked;
    String opponentUserName;
    String opponentTitle;


    /**
     * Queries the profile columns and lets DbUtility build the Profile from the cursor.
     */
    private Profile getProfile() {

        DbUtility dbUtility = new DbUtility();

        String[] projection = {"_id", "first_name", "last_name", "username",
                "password", "img_uri", "points", "title"};

        Cursor cursor = getContentResolver().query(MyContentProvider.CONTENT_URI1, projection, null, null, null);


        return dbUtility.getProfile(cursor);
    }


    /**
     * True when any network is active, without checking that it reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Rebuilds the main screen: layout, handler, coins, timer receivers, play-slot state, profile
     * title and picture, then marks the window "main".
     */
    private void setMainView() {
        setContentView(R.layout.activity_main2);
        mainView = (MainView) findViewById(R.id.main);

        mainView.setHandler(handler);
        mainView.setNumOfCoins(mCoins);

        // Registered here and unregistered in onPause and onStop, so countdown updates reach only
        // a live main view.
        registerReceiver(countdownReceiver, new IntentFilter(BroadcastService.COUNTDOWN_BR));
        registerReceiver(changeCurrentTimer, new IntentFilter(BroadcastService.COUNTDOWN_CURRENT_TIMER));

        // The first call uses the launch time from the intent, where -1 and 0 mean the device
        // clock; later calls, with the value set to 0, ask the NTP task instead.
        if (timerFromSplash != 0) {
            setTimerToMainView(timerFromSplash);
        } else {
            GetTimeFromNet gtn = new GetTimeFromNet();
            gtn.execute("check");
        }


        timerFromSplash = 0;


        loading = (ProgressBar) findViewById(R.id.loadingMain);

        int trackColor = 0xFFFFFF00; //your color
        loading.getIndeterminateDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
        loading.setVisibility(View.GONE);

        profile = getProfile();
        if (profile != null) {

            mainView.setTitile(profile.getTitle());
            // The title is stored as text and must parse as an integer.
            title = Integer.parseInt(profile.getTitle());
            username = profile.getUsername();

            // The picture URI is also kept in imgUri, which startGame passes on to the games; any
            // load failure uses the default image.
            if (profile.getImgUri() != null) {
                try {

                    imgUri = Uri.parse(profile.getImgUri());
                    InputStream imageStream = getContentResolver().openInputStream(imgUri);
                    profileBitmap = decodeFile(imageStream);
                    imageStream.close();
                    profileBitmap = ThumbnailUtils.extractThumbnail(profileBitmap, 200, 200);
                    mainView.setProfilePic(profileBitmap);

                } catch (Exception e) {

                    profileBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig);
                    mainView.setProfilePic(profileBitmap);
                    e.printStackTrace();

                }
            } else {
                profileBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.brainbig);
                mainView.setProfilePic(profileBitmap);
            }
        }

        mainView.setTitleProgress(getTitleProgress());

        mainView.setWinPercent(0);

        currentWindow = "main";

    }

    /**
     * Saves when all slots will be full again: seconds left on the current slot plus 20 minutes
     * for each further missing slot. Example: 1 slot and 300 s left give 300,000 + 1,200,000 * 2 =
     * 2,700,000 ms.
     */
    private void saveTime(boolean setAlarm) {

        long timeLeft = timerSecLeft * 1000 + ONE_CURRENT_MILISEC * (3 - currentTimer);


        // Without network time the device clock at this save stands in, as in setTimerToMainView.
        long now = this.now == 0 ? System.currentTimeMillis() : this.now;

        SharedPreferences prefs = getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time_left", timeLeft);
        // The base time is network time when available, so setTimerToMainView can measure elapsed
        // time against it.
        editor.putLong("time_now", now);
        Log.d(TAG, "timeLeft: " + timeLeft);
        Log.d(TAG, "timeNow: " + Util1.getDate(now, "yyyy-MM-dd hh:mm:ss"));
        long timeToFillAll = now + timeLeft;
        // The alarm is counted from the device clock, since AlarmManager works in device time.
        long alarmTime = System.currentTimeMillis() + timeLeft;
        editor.commit();


        if (setAlarm)
            alarm.setOnetimeTimer(this, alarmTime);
    }

    /**
     * Rebuilds the slot count from the saved base time and remaining time; with nothing saved it
     * does nothing.
     */
    private void setTimerToMainView(long result) {


        Log.d(TAG, "setTimerToMainView.....");
        Log.d(TAG, "result:" + Util1.getDate(result,"yyyy-MM-dd hh:mm:ss"));

        String resStr = result + "";
        long time = 0;
        long timeLeft = 0;

        SharedPreferences prefs = getSharedPreferences(MY_PREF_NAME, MODE_PRIVATE);
        time = prefs.getLong("time_now", -1);
        timeLeft = prefs.getLong("time_left", 0);



        if (time != -1) {

            Log.d(TAG, "time!=0");
            long timeToFillAll = time + timeLeft;
            long currentNow = 0;

            // No network time was obtained, so the device clock is used.
            if(resStr.equals("0")||resStr.equals("-1")){
                result=System.currentTimeMillis();
                Log.d(TAG,"vreme nije skinuto sa neta, bice sa telefona");
            }




            // When the saved refill moment has passed, all 4 slots are available.
            if (result >= timeToFillAll) {
                currentNow = 4;
                currentTimer = (int) currentNow;
                Log.d(TAG, "vreme vece od potrebnog = 4");
            } else if (result < timeToFillAll) {

                Date current = new Date(result);

                Log.d(TAG, "timeToFillAll: "+Util1.getDate(timeToFillAll,"yyyy-MM-dd hh:mm:ss"));
                Log.d(TAG, "now: "+current.toString());
                Log.d(TAG, "nowMili: "+result +" timeToFillAll: " + timeToFillAll);

                // ovo je vreme gde se bas napunilo jedno vreme
                alarmTime = timeToFillAll;


                //moze biti vreme 20min a moze biti 40 min itd, tek se napuni vreme za sledece polje na timeru
                currentNow = (timeToFillAll - result) / ONE_CURRENT_MILISEC;

                currentTimer = 3 - (int) currentNow;


                long millisLeft = (timeToFillAll - result) % ONE_CURRENT_MILISEC;
                long secondsLeft = (timeToFillAll - result - ONE_CURRENT_MILISEC * currentNow) / 1000;
                Log.d(TAG, "preostalo sekundi: " + millisLeft);
                Log.d(TAG, "preostalo sekundi2: " + secondsLeft);
                Log.d(TAG, "treba jos vremena da se napuni. currentTimer: " + currentTimer);


                // Restarts the countdown service with the rebuilt count and the milliseconds left
                // on the current slot.
                Intent intent = new Intent(getBaseContext(), BroadcastService.class);
                intent.putExtra("currentTimer", currentTimer);
                intent.putExtra("secLeft", millisLeft);

                startService(intent);
                mainView.setCurrentTimer(currentTimer);
            }

        }
    }


    /**
     * Fetches NTP time off the UI thread and then either refreshes the slot display or saves the
     * timer, depending on the parameter.
     */
    private class GetTimeFromNet extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {


        }

        protected String doInBackground(String... params) {

            SntpClient client = new SntpClient();

            Log.d(TAG, "doInBackground.....");
            // Network time at this moment is the NTP answer plus the time elapsed since it was
            // received; with no answer within 3 seconds, now keeps its previous value.
            if (client.requestTime("0.pool.ntp.org", 3000)) {
                now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
            }
            // The parameter is passed through so onPostExecute knows which action was requested.
            return params[0];
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(String result) {

            Log.d(TAG, "onPostExecute.....");

            Log.d(TAG, "result:" + result);

            // "check" refreshes the display; any other value saves the timer and sets the alarm.
            if (result.equals("check"))
                setTimerToMainView(now);
            else
                saveTime(true);
        }

    }


    /**
     * Copies the purchase's payload into the payload field and accepts every purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        Log.e(TAG, "**** verifyDeveloperPayload");

        payload = p.getDeveloperPayload();

        // You can send /eceive the developer payload string you've submitted
        // when initiating the purchase to your game server for that you can verify it,
        // along with a user identification.
        // The purchase token is a unique identifier for that purchase and can be
        // used in the future the REST API calls to query the purchase status.

        return true;
    }

    /**
     * Logs the error and shows it in the one-button message dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    String payload;

    void alert(String message) {
        getEarnCoinsDialog(message, "ok");
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        // Consumes at most one coin pack still owned, checking from the smallest to the largest;
        // the consume callback then credits its coins.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");





            Purchase coins10_Purchase = inventory.getPurchase(COINS10);
            if (coins10_Purchase != null && verifyDeveloperPayload(coins10_Purchase)) {
                Log.d(TAG, "We have 10 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS10), mConsumeFinishedListener);
                return;
            }

            Purchase coins20_Purchase = inventory.getPurchase(COINS20);
            if (coins20_Purchase != null && verifyDeveloperPayload(coins20_Purchase)) {
                Log.d(TAG, "We have 20 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS20), mConsumeFinishedListener);
                return;
            }

            Purchase coins50_Purchase = inventory.getPurchase(COINS50);
            if (coins50_Purchase != null && verifyDeveloperPayload(coins50_Purchase)) {
                Log.d(TAG, "We have 50 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS50), mConsumeFinishedListener);
                return;
            }

            Purchase coins100_Purchase = inventory.getPurchase(COINS100);
            if (coins100_Purchase != null && verifyDeveloperPayload(coins100_Purchase)) {
                Log.d(TAG, "We have 100 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS100), mConsumeFinishedListener);
                return;
            }

            Purchase coins250_Purchase = inventory.getPurchase(COINS250);
            if (coins250_Purchase != null && verifyDeveloperPayload(coins250_Purchase)) {
                Log.d(TAG, "We have 250 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS250), mConsumeFinishedListener);
                return;
            }

            Purchase coins500_Purchase = inventory.getPurchase(COINS500);
            if (coins500_Purchase != null && verifyDeveloperPayload(coins500_Purchase)) {
                Log.d(TAG, "We have 500 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS500), mConsumeFinishedListener);
                return;
            }

            Purchase coins1000_Purchase = inventory.getPurchase(COINS1000);
            if (coins1000_Purchase != null && verifyDeveloperPayload(coins1000_Purchase)) {
                Log.d(TAG, "We have 1000 coins. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(COINS1000), mConsumeFinishedListener);
                return;
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };


    /**
     * Called when consumption is complete
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // After consumption, adds the pack's coins, saves them and shows the new coin balance; a
        // failed consume shows an error and adds nothing.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (purchase != null) {
                Log.d(TAG, "Order id: " + purchase.getOrderId());
                Log.d(TAG, "sku: " + purchase.getSku());
            }

            if (result.isSuccess()) {
                // successfully consumed, so we add the bought coins

                Log.d(TAG, "Order id: " + purchase.getOrderId());
                Log.d(TAG, "Consumption successful. Provisioning.");



               // The message shows the whole balance after the addition, not only the coins of
               // this pack.
               if(purchase.getSku().equals(COINS10)){
                   mCoins += 10;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                    alert("You have successfully bought " + mCoins + " coins!");
                }
                else if(purchase.getSku().equals(COINS20)) {
                   mCoins += 20;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought " + mCoins + " coins!");
               }
                else if(purchase.getSku().equals(COINS50)){
                   mCoins += 50;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought  " + mCoins + " coins!");
               }
                else if(purchase.getSku().equals(COINS100)) {
                   mCoins += 100;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought " + mCoins + " coins!");
               }
                else if(purchase.getSku().equals(COINS250)) {
                   mCoins += 250;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought " + mCoins + " coins!");
               }
                else if(purchase.getSku().equals(COINS500)) {
                   mCoins += 500;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought " + mCoins + " coins!");
               }
                else if(purchase.getSku().equals(COINS1000)) {
                   mCoins += 1000;
                   mainView.setNumOfCoins(mCoins);
                   saveData();
                   alert("You have successfully bought " + mCoins + " coins!");
               }

            } else {
                complain("Error while consuming: " + result);
            }

            if(currentWindow.equals("main")) {
                mainView.setNumOfCoins(mCoins);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };



    /**
     * Callback for when a purchase is finished
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // After a purchase, consumes any coin pack so it can be bought again and its coins are
        // credited in mConsumeFinishedListener; failures only show an error.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");


            if (purchase.getSku().equals(COINS10) || purchase.getSku().equals(COINS20) || purchase.getSku().equals(COINS50)
                    || purchase.getSku().equals(COINS100) || purchase.getSku().equals(COINS250)
                    || purchase.getSku().equals(COINS500) || purchase.getSku().equals(COINS1000)) {
                // bought coins, so consume them.
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };




    /**
     * Coins live in the "myPref" file, separate from the timer values in "mainPref".
     */
    void saveData() {

        SharedPreferences.Editor spe = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        spe.putInt("coins", mCoins);
        spe.commit();
        Log.d(TAG, "Saved data: tank = " + String.valueOf(mCoins));
    }





    /**
     * Reads coins (20 on first run), language ("en" by default) and music (on by default), pauses
     * a bound player when music is off, then applies the language.
     */
    void loadData() {

        SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);
        mCoins = sp.getInt("coins",20);
        language = sp.getString("language", "en");
        musicOn = sp.getBoolean("music",true);


        if(!musicOn && mServ != null){
            mServ.pauseMusic();
            Log.d(TAG,"mServ nije null");
        }


        Log.d(TAG, "Loaded data: coins = " + String.valueOf(mCoins));
        Log.d(TAG, "Loaded data: music = " + musicOn);

        changeLanguage();

    }


    /**
     * Reads only the settings flags, both on by default.
     */
    void loadSettingsData() {

        SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);

        musicOn = sp.getBoolean("music",true);
        soundOn = sp.getBoolean("sound",true);

    }


    /**
     * Writes the settings view's current music and sound choices.
     */
    void saveSettingsData() {
        SharedPreferences.Editor spe = getSharedPreferences("myPref", MODE_PRIVATE).edit();

        spe.putBoolean("music", settingsView.isMusic());
        spe.putBoolean("sound", settingsView.isSound());
        spe.commit();

    }



    /**
     * Coin balance, loaded from "myPref" and written back by saveData after each change.
     */
    private int mCoins = 0;
    String language;




    /**
     * Maps the stored language name, in any case, to a locale code, with any other name giving
     * "en", and updates the resources so strings loaded afterwards use it.
     */
    private void changeLanguage(){
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String l = "en";

        if(language.equalsIgnoreCase("German"))
            l = "de";
        else if(language.equalsIgnoreCase("French"))
            l = "fr";
        else if(language.equalsIgnoreCase("Serbian"))
            l = "sr";
        else if(language.equalsIgnoreCase("Russian"))
            l = "ru";
        else if(language.equalsIgnoreCase("Hungarian"))
            l = "hu";

        conf.locale = new Locale(l);
        res.updateConfiguration(conf, dm);

    }

}
