/*
 * Runs a timed training round for each game subclass. The subclass calls setUpGame from its
 * onCreate, which shows the layout and an intro dialog that can't be cancelled. Only a
 * DISMISS_DIALOG message on handler closes that dialog and calls round, which calls the subclass's
 * startRound and starts the countdown. During the round the subclass reports each answer through
 * answer, which keeps the score and the counts and, in multiplayer, broadcasts the score. When the
 * countdown ends, endRound either opens TrainingScoreActivity or shows both scores and returns
 * them as the result.
 */
package n.brain.combat.games.gamesDialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.FileNotFoundException;

import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.main.MultiplayerScoreView;

import util.Util1;

/**
 * What the training games share, after MatchGame2: the intro dialog, a round as long as the games
 * table gives, timer and score, the answer sounds, the counts of right and wrong answers, and the
 * round's end: TrainingScoreActivity solo, or in multiplayer mode the score bar, "MY_SCORE"
 * broadcasts and the score as the activity's result. A game's layout includes game_header.
 */
public abstract class GameActivity extends AppCompatActivity {

    /**
     * The message code to which handler responds by closing the intro and starting the round.
     */
    public static final int DISMISS_DIALOG = 22;

    protected boolean multiplayer;
    protected boolean soundOn;
    protected int scoreInt, correctInt, incorrectInt;
    /**
     * The opponent's last score as broadcast text; it stays "0" if none arrives, and it is what
     * the end dialog and the result show.
     */
    String opponentScoreStr = "0";
    String gameName;
    BroadcastReceiver opponentScoreReceiver;
    TextView timer, score;
    MultiplayerScoreView multiplayerScoreView;
    MediaPlayer correct, incorrect;
    Dialog dialog;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before the subclass's setUpGame, which branches on it, so subclasses must
        // call super.onCreate first.
        multiplayer = getIntent().getBooleanExtra("multiplayer", false);
        soundOn = getSharedPreferences("myPref", MODE_PRIVATE).getBoolean("sound", true);
        // MediaPlayer.create returns null when the sound can't be prepared; playSound checks for
        // that.
        correct = MediaPlayer.create(this, R.raw.corrects);
        incorrect = MediaPlayer.create(this, R.raw.incorrects);
    }

    /** Shows the game's layout and its intro; the round starts when the intro closes. */
    protected void setUpGame(String gameName, int layout, int introText) {
        this.gameName = gameName;
        setContentView(layout);

        multiplayerScoreView = (MultiplayerScoreView) findViewById(R.id.match2GameScore);
        timer = (TextView) findViewById(R.id.match2Time);
        score = (TextView) findViewById(R.id.match2Score);

        if (multiplayer) {
            byte[] opponentPicByte = getIntent().getByteArrayExtra("opponent_picture");
            // The opponent's picture comes as encoded image bytes in the "opponent_picture" extra;
            // my own is read from the "img_uri" content URI and cut to a 400 by 200 thumbnail.
            multiplayerScoreView.setOpponentPic(BitmapFactory.decodeByteArray(opponentPicByte, 0, opponentPicByte.length));
            try {
                Bitmap myPic = Util1.decodeFile(getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("img_uri"))));
                multiplayerScoreView.setMyPic(ThumbnailUtils.extractThumbnail(myPic, 400, 200));
            } catch (FileNotFoundException e) {
                // If my picture's URI can't be opened, the stack trace is printed and setMyPic is
                // skipped.
                e.printStackTrace();
            }
            findViewById(R.id.linearLayout3).setVisibility(View.GONE);

            // Each "OPPONENT_SCORE" broadcast carries the score as text; it is kept as text for
            // the end dialog and parsed to an int for the score bar, which then redraws.
            opponentScoreReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    opponentScoreStr = intent.getStringExtra("opponent_score");
                    multiplayerScoreView.setOpponentScore(Integer.parseInt(opponentScoreStr));
                    multiplayerScoreView.invalidate();
                }
            };
            // Registered only in multiplayer; onDestroy unregisters it when it is set.
            LocalBroadcastManager.getInstance(this).registerReceiver(opponentScoreReceiver, new IntentFilter("OPPONENT_SCORE"));
        } else {
            multiplayerScoreView.setVisibility(View.GONE);
        }

        GameDialog gameDialog = new GameDialog(this);
        gameDialog.setHandler(handler);
        gameDialog.setGameText(getResources().getString(introText));
        gameDialog.setMultiplayer(multiplayer);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither an outside touch nor back can close the intro, so the round starts only through
        // the handler's DISMISS_DIALOG.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(gameDialog);
        dialog.show();
    }

    /** Starts the game's board when the round's timer starts. */
    protected abstract void startRound();

    /** A right answer: +5 with the correct sound; a wrong one: -1 with the incorrect sound. */
    protected void answer(boolean right) {
        // Right adds 5 and wrong takes 1: from a score of 5, two wrong answers leave 3.
        answer(right, right ? 5 : 1);
        playSound(right);
    }

    /** A right answer adds the points, a wrong one takes them; the score shows and, in a match, goes out. */
    protected void answer(boolean right, int points) {
        // Points are taken on a wrong answer with no floor, so the score can go below 0: a score
        // of 2 with a wrong answer at 5 points gives -3.
        if (right) {
            correctInt++;
            scoreInt += points;
        } else {
            incorrectInt++;
            scoreInt -= points;
        }
        score.setText("" + scoreInt);
        if (multiplayer) {
            multiplayerScoreView.setMyScore(scoreInt);
            // Each change goes out as a "MY_SCORE" local broadcast carrying the new total as text,
            // not the change.
            Intent bi = new Intent("MY_SCORE");
            bi.putExtra("score", "" + scoreInt);
            LocalBroadcastManager.getInstance(this).sendBroadcast(bi);
        }
    }

    /** The answer's sound, when sound is on in the settings. */
    protected void playSound(boolean right) {
        MediaPlayer player = right ? correct : incorrect;
        if (soundOn && player != null) {
            // Restarting from the beginning lets a quick second answer sound again instead of
            // being lost while the first sound still plays.
            if (player.isPlaying())
                player.seekTo(0);
            player.start();
        }
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The isShowing check lets only the first DISMISS_DIALOG start a round; a repeat finds
            // the intro gone and does nothing.
            if (msg.what == DISMISS_DIALOG && dialog.isShowing()) {
                dialog.dismiss();
                round();
            }
        }
    };

    private void round() {
        score.setText("0");
        startRound();
        // The games table's time is in seconds and is looked up by the name given to setUpGame: a
        // time of 60 gives 60000 ms ticking each second, and a tick at 59400 ms shows 59.
        new CountDownTimer(DbUtility.getGameByTitle(gameName).getTime() * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // If the activity is already finishing, as after a quit from the back dialog, the
                // end screen is not opened.
                if (!isFinishing())
                    endRound();
            }
        }.start();
    }

    private void endRound() {
        if (multiplayer) {
            GameDialog gameDialog2 = new GameDialog(this);
            gameDialog2.setGameText(getResources().getString(R.string.done) + " " + scoreInt + ", "
                    + getResources().getString(R.string.opponent_score) + " " + opponentScoreStr);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(gameDialog2, 0, 0, 0, 0);
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // The end dialog stays for six seconds; then score (an int) and opponent_score (text)
            // go back as the result, and the activity closes.
            new CountDownTimer(6000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Intent i = new Intent();
                    i.putExtra("score", scoreInt);
                    i.putExtra("opponent_score", opponentScoreStr);
                    setResult(RESULT_OK, i);
                    alertDialog.dismiss();
                    finish();
                }
            }.start();
        } else {
            // Solo, the counts and the score go to TrainingScoreActivity and this activity
            // finishes, so back does not return to the spent round.
            Intent i = new Intent(this, TrainingScoreActivity.class);
            i.putExtra("gameName", gameName);
            i.putExtra("correct", correctInt);
            i.putExtra("incorrect", incorrectInt);
            i.putExtra("score", scoreInt);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (opponentScoreReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(opponentScoreReceiver);
        correct.release();
        incorrect.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back asks first: yes finishes the activity, and no closes the dialog while the round
        // keeps running.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.quit_game_title))
                .setMessage(getResources().getString(R.string.exit_game))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
}
