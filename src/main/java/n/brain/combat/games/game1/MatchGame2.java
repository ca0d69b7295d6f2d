/*
 * Runs a 30-second round that shows one of four pictures at a time and asks whether the new
 * picture is the same as the one before it. Each answer adds 5 points if right or takes 1 if
 * wrong, and then a new picture is drawn. onCreate sizes the buttons, loads sounds, settings and
 * an ad. In multiplayer mode it also links the score bar to local broadcasts that carry both
 * players' scores. An intro GameDialog has to be closed through the handler, or in solo mode by
 * the back key, before game() starts the round timer, whose ticks draw the first two pictures.
 * When the timer ends, a multiplayer round shows a result panel and returns the scores after six
 * seconds, while a solo round opens the training score screen.
 */
package n.brain.combat.games.game1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameDialog;
import n.brain.combat.games.gamesDialog.TrainingScoreActivity;
import n.brain.combat.main.MultiplayerScoreView;
import n.brain.combat.main.YesNoDialog;

import util.Util1;

/**
 * The score, the counters and the picture indices are shared by the button listeners, the timer
 * callbacks and the broadcast receiver, which all run on the main thread.
 */
public class MatchGame2 extends AppCompatActivity {

    /**
     * These are message codes for cancelGameDialog: DIALOG_OK ends the activity with
     * RESULT_CANCELED, and DIALOG_CANCEL closes gameCancelDialog.
     */
    static final int DIALOG_CANCEL = 12346;
    static final int DIALOG_OK = 12345;
    public static final int OPPONENT_SCORE = 444;
    /**
     * This message code tells handler to close the intro dialog and start the round timer.
     */
    public static final int DISMISS_DIALOG = 22;
    private boolean multiplayer;
    /**
     * onCreate sets this to true, and both quit paths (confirming on back and DIALOG_OK) set it to
     * false before calling finish(). The round timer's onFinish checks it, so a quit activity
     * neither shows results nor opens another screen.
     */
    boolean isActiviyActive;
    ImageView image;
    Button yes, no;
    TextView timer, score;
    AlertDialog gameCancelDialog;
    YesNoDialog yesNoDialog;
    GameDialog gameDialog, gameDialog2;
    Dialog dialog;
    AlertDialog alertDialog;
    MediaPlayer correct, incorrect;
    /**
     * The score starts at 0, gains 5 for each right answer and loses 1 for each wrong one, so it
     * can go below zero. For example, one wrong answer and then three right ones give −1 + 15 =
     * 14.
     */
    int scoreInt;
    boolean soundOn;
    MultiplayerScoreView multiplayerScoreView;
    private Handler sendMyScoreHandler;
    BroadcastReceiver connectionUpdates;
    /**
     * Holds the opponent's score as the received text. It stays "0" until the first broadcast
     * arrives, and it goes unparsed into the result panel and the RESULT_OK intent.
     */
    String opponentScoreStr = "0";
    /**
     * currentSign is the index (0–3) of the picture now on screen and prevSign the index before
     * it. buttonWidth holds the width of the decoded button bitmap.
     */
    int currentSign, prevSign, buttonWidth;
    String language;

    private AdView mAdView;
    AdRequest adRequest;
    boolean testAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of −1 means no picture has been drawn yet, and both click listeners ignore taps
        // while it holds.
        prevSign = -1;

        setMultiplayer(getIntent().getBooleanExtra("multiplayer", false));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        setContentView(R.layout.activity_match_game2);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.kvadratnone);
        buttonWidth = b.getWidth();

        image = findViewById(R.id.match2img);
        yes = findViewById(R.id.matchYes);
        no = findViewById(R.id.matchNo);
        yes.setBackgroundResource(R.mipmap.kvadratnone);
        no.setBackgroundResource(R.mipmap.kvadratnone);

        ViewGroup.LayoutParams paramsYes = yes.getLayoutParams();
        ViewGroup.LayoutParams paramsNo = no.getLayoutParams();
        // Each button is a third of the screen width wide and a quarter of it tall. On a screen
        // 1080 pixels wide that gives 360 × 270 pixels.
        paramsYes.width = width / 3;
        paramsNo.width = width / 3;

        paramsYes.height = width / 4;
        paramsNo.height = width / 4;

        yes.setLayoutParams(paramsYes);
        no.setLayoutParams(paramsNo);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prevSign != -1) {
                    // Yes is right when the two pictures match. With pictures 2 then 2, yes gains
                    // 5 points; with 2 then 3, yes loses 1.
                    if (prevSign == currentSign) {
                        scoreInt = scoreInt + 5;
                        // A clip still playing is rewound before start so that fast repeated answers
                        // restart the sound instead of being dropped while it still plays. With
                        // sound off in the settings, no clip plays.
                        if (correct.isPlaying()) {
                            correct.seekTo(0);
                        }
                        if (soundOn)
                            correct.start();
                        correctInt = correctInt + 1;
                    } else {
                        scoreInt--;
                        if (incorrect.isPlaying()) {
                            incorrect.seekTo(0);
                        }
                        if (soundOn)
                            incorrect.start();
                        incorrectInt = incorrectInt + 1;

                    }

                    // The shown total and, in multiplayer mode, the score bar and broadcast are
                    // updated before the next draw, so each tap answers exactly one pair.
                    score.setText("" + scoreInt);
                    sendMyScore();
                    getRandomSign();
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prevSign != -1) {
                    // This mirrors yes: no is right only when the two pictures differ.
                    if (prevSign != currentSign) {
                        scoreInt = scoreInt + 5;
                        if (correct.isPlaying()) {
                            correct.seekTo(0);
                        }
                        if (soundOn)
                            correct.start();
                        correctInt = correctInt + 1;
                    } else {
                        scoreInt--;
                        if (incorrect.isPlaying()) {
                            incorrect.seekTo(0);
                        }
                        if (soundOn)
                            incorrect.start();
                        incorrectInt = incorrectInt + 1;

                    }

                    score.setText("" + scoreInt);
                    sendMyScore();
                    getRandomSign();
                }

            }
        });


        // The buttons stay hidden until the round timer first calls getRandomSign, so no answer
        // can be given while the intro dialog is up.
        yes.setVisibility(View.GONE);
        no.setVisibility(View.GONE);

        // Both clips are created once here and released in onDestroy; the listeners only rewind
        // and restart them.
        correct = MediaPlayer.create(this, R.raw.corrects);
        correct.setLooping(false);
        correct.setVolume(100, 100);

        incorrect = MediaPlayer.create(this, R.raw.incorrects);
        incorrect.setLooping(false);
        incorrect.setVolume(100, 100);

        // The sound switch and language are read before any dialog text is fetched from resources,
        // so that text follows the chosen locale.
        loadSettingsData();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The ad view is looked up on a worker thread, but loadAd is posted back to the UI thread,
        // where view calls have to run.
        Thread t = new Thread(new Runnable() {
            public void run() {
                mAdView = (AdView) findViewById(R.id.ad_view);

                if (!testAd) {
                    adRequest = new AdRequest.Builder().build();
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdView.loadAd(adRequest);
                    }
                });
            }
        });
        t.start();

        isActiviyActive = true;

        // The custom font is applied to the timer and the score only in solo mode.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/f1.ttf");

        multiplayerScoreView = (MultiplayerScoreView) findViewById(R.id.match2GameScore);

        // The timer and score views are used by the game in both modes
        timer = (TextView) findViewById(R.id.match2Time);
        score = (TextView) findViewById(R.id.match2Score);

        if (isMultiplayer()) {

            // Multiplayer setup needs an "opponent_picture" byte array extra, because its length
            // is read directly, and an "img_uri" extra pointing at the player's own picture.
            byte[] opponentPicByte = getIntent().getByteArrayExtra("opponent_picture");
            Bitmap bmp = BitmapFactory.decodeByteArray(opponentPicByte, 0, opponentPicByte.length);
            multiplayerScoreView.setOpponentPic(bmp);

            // My picture
            Uri imgUri = Uri.parse(getIntent().getStringExtra("img_uri"));

            try {
                InputStream imageStream = getContentResolver().openInputStream(imgUri);

                Bitmap selectedImage = Util1.decodeFile(imageStream);

                // The player's picture is cropped and scaled to 400 × 200. If the stream cannot be
                // opened, the exception is only printed and the picture stays unset while the game
                // goes on.
                multiplayerScoreView.setMyPic(ThumbnailUtils.extractThumbnail(selectedImage, 400, 200));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Multiplayer mode hides linearLayout3; solo mode keeps it and hides the score bar
            // instead.
            findViewById(R.id.linearLayout3).setVisibility(View.GONE);

            connectionUpdates = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent intent) {
                    Log.d("##########", "SCORE_RECIVED");

                    // The text is kept as received for the final result, while the bar gets it as
                    // a number. Integer.parseInt throws if the extra is missing or is not a whole
                    // number.
                    opponentScoreStr = intent.getStringExtra("opponent_score");

                    multiplayerScoreView.setOpponentScore(Integer.parseInt(opponentScoreStr));
                    multiplayerScoreView.invalidate();

                }
            };

            // The receiver is registered only in multiplayer mode, which is why onDestroy
            // unregisters it only when it is non-null.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(connectionUpdates, new IntentFilter("OPPONENT_SCORE"));
        } else {
            multiplayerScoreView.setVisibility(View.GONE);

            timer.setTypeface(font);
            score.setTypeface(font);

            score.setText("0");
        }

        // The intro dialog sends its messages to handler, and the game text is fetched after
        // changeLanguage has run.
        gameDialog = new GameDialog(this);
        gameDialog.setHandler(handler);
        gameDialog.setGameText(getResources().getString(R.string.match_game));
        gameDialog.setMultiplayer(isMultiplayer());

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither outside taps nor back cancel the intro. It ends only through a DISMISS_DIALOG
        // message or, in solo mode, the key listener below.
        dialog.setCancelable(false);
        if (!isMultiplayer()) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Only the key-up of back counts, so one press, which delivers both a down and
                    // an up event, starts a single round.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                        dialog.dismiss();
                        game();

                    }
                    return false;
                }

            });
        }
        dialog.setContentView(gameDialog);
        dialog.show();
    }


    /**
     * In multiplayer mode the own score goes on the score bar and, as a "MY_SCORE" local
     * broadcast, to the opponent.
     */
    private void sendMyScore() {
        if (isMultiplayer()) {
            multiplayerScoreView.setMyScore(scoreInt);
            Intent bi = new Intent("MY_SCORE");
            bi.putExtra("score", "" + scoreInt);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bi);
        }
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }

    public Handler getSendMyScoreHandler() {
        return sendMyScoreHandler;
    }

    public void setSendMyScoreHandler(Handler sendMyScoreHandler) {
        this.sendMyScoreHandler = sendMyScoreHandler;
    }

    @Override
    public void onBackPressed() {
        // The player must confirm before leaving. No just closes the prompt, and the round timer
        // keeps running.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.quit_game_title))
                .setMessage(getResources().getString(R.string.exit_game))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with DIALOG_OK: the round timer must not report after the quit.
                        isActiviyActive = false;
                        finish();
                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The receiver exists only in multiplayer mode.
        if (connectionUpdates != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionUpdates);
        }
        // The players are released here only after the ad and the receiver are torn down, and
        // nothing plays them once the activity is gone.
        correct.release();
        incorrect.release();
        super.onDestroy();
    }

    void loadSettingsData() {
        // Missing keys default to sound on and the language name "en".
        SharedPreferences sp = getSharedPreferences("myPref", Context.MODE_PRIVATE);

        //Sound
        soundOn = sp.getBoolean("sound", true);
        //language
        language = sp.getString("language", "en");

        changeLanguage();
    }

    private void changeLanguage() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // Stored language names are matched ignoring case: "Russian" or "russian" gives "ru",
        // while "en" or any unlisted name falls back to "en".
        String l = "en";
        if (language.equalsIgnoreCase("German")) {
            l = "de";
        } else if (language.equalsIgnoreCase("French")) {
            l = "fr";
        } else if (language.equalsIgnoreCase("Serbian")) {
            l = "sr";
        } else if (language.equalsIgnoreCase("Russian")) {
            l = "ru";
        } else if (language.equalsIgnoreCase("Hungarian")) {
            l = "hu";
        }

        conf.locale = new Locale(l);
        // getString calls made after this, such as the dialog and result texts, use the new
        // locale. The layout inflated earlier in onCreate is not reloaded.
        res.updateConfiguration(conf, dm);
    }

    private final Handler cancelGameDialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DIALOG_OK:
                    isActiviyActive = false;
                    Intent i = new Intent();
                    setResult(RESULT_CANCELED, i);
                    finish();
                    break;

                case DIALOG_CANCEL:
                    if (gameCancelDialog != null)
                        gameCancelDialog.dismiss();
                    break;

            }
        }
    };
    /**
     * These are the solo-mode tallies of right and wrong answers, sent with the score to the
     * training score screen.
     */
    int correctInt = 0, incorrectInt = 0;
    private void game() {
        // The round lasts 30 seconds with a tick each second. Ticks run on the main thread, so
        // they may update views directly.
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                timer.setText("" + millisUntilFinished / 1000);
                // The draw at 29 shows the first picture and the buttons. The second draw at 27
                // moves that first picture into prevSign, so a pair exists to compare even if the
                // player has not tapped yet.
                if (millisUntilFinished / 1000 == 29) {
                    getRandomSign();
                }
                if (millisUntilFinished / 1000 == 27) {
                    getRandomSign();
                }
            }

            public void onFinish() {
                // This is skipped once a quit path has cleared the flag.
                if (isActiviyActive) {
                    if (isMultiplayer()) {

                        gameDialog2 = new GameDialog(MatchGame2.this);
                        gameDialog2.setHandler(handler);
                        if (isMultiplayer()) {
                            gameDialog2.setGameText(getResources().getString(R.string.done) + " " + scoreInt +
                                    ", " + getResources().getString(R.string.opponent_score) + " " + opponentScoreStr);
                        } else {
                            gameDialog2.setGameText(getResources().getString(R.string.done) + " " + scoreInt);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MatchGame2.this);
                        // The result panel has no padding and cannot be cancelled, so it stays up
                        // until the six-second timer below closes it.
                        builder.setView(gameDialog2, 0, 0, 0, 0);

                        alertDialog = builder.create();
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        // start countdown
                        new CountDownTimer(6000, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {

                                Intent i = new Intent();
                                i.putExtra("score", scoreInt);
                                i.putExtra("opponent_score", opponentScoreStr);
                                setResult(RESULT_OK, i);
                                if (alertDialog!=null)
                                    alertDialog.dismiss();
                                finish();

                            }
                        }.start();

                    } else {
                        // A solo round passes the score and the tallies to TrainingScoreActivity
                        // under the game name "Harmony". It then closes this screen, so back does
                        // not return to a finished round.
                        Intent i = new Intent(MatchGame2.this, TrainingScoreActivity.class);
                        i.putExtra("gameName", "Harmony");
                        i.putExtra("correct", correctInt);
                        i.putExtra("incorrect", incorrectInt);
                        i.putExtra("score", scoreInt);
                        startActivity(i);
                        finish();

                    }

                }
            }
        }.start();
    }


    /**
     * Receives DISMISS_DIALOG from GameDialog: it closes the intro dialog and starts the round
     * timer. A tap on the closing panel sends it too, and starts nothing once the intro is gone.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case DISMISS_DIALOG:
                    if (!dialog.isShowing())
                        break;
                    dialog.dismiss();
                    game();
                    break;
            }
        }
    };

    private void getRandomSign() {
        // A new Random is used for each draw, and the four pictures are equally likely. The same
        // picture can come up twice in a row, which is the only way yes can be right.
        int randomSign = new Random().nextInt(4);

        if (randomSign == 0) {
            ImageViewAnimatedChange(this, image, R.mipmap.cvetbig);
        } else if (randomSign == 1) {
            ImageViewAnimatedChange(this, image, R.mipmap.dnkbig);
        } else if (randomSign == 2) {
            ImageViewAnimatedChange(this, image, R.mipmap.globusbig);
        } else {
            ImageViewAnimatedChange(this, image, R.mipmap.kosturbig);
        }

        // The indices shift at once, even though the image changes only after the fade-out. A tap
        // during the fade is therefore judged against the new picture.
        prevSign = currentSign;
        currentSign = randomSign;

        yes.setVisibility(View.VISIBLE);
        no.setVisibility(android.view.View.VISIBLE);


    }

    /**
     * The view fades out, takes the new image when the fade-out ends, and then fades back in. Only
     * the fade-out's end callback changes the image.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final int imgRes) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                v.setImageResource(imgRes);
                anim_in.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                    }
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
}
