/*
 * Runs a 30-second shape-matching round: an opening dialog shows one random shape, then the main
 * view shows another, and for each shape the player answers whether it matches the one shown just
 * before it. imgHolder holds the earlier shape and imgRes the one on screen; each Yes or No answer
 * scores the pair, draws a new random shape and shifts both fields along by one. The timer starts
 * only once the opening dialog is closed, and when it ends a result dialog's Ok returns the score
 * to the caller. Lifecycle callbacks keep that result dialog from appearing while the activity is
 * stopped.
 */
package n.brain.combat.games.game1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.myCanvas.Star;

public class MatchGame extends AppCompatActivity {


    TextView timer, score;
    Button matchYesBtn, matchNoBtn, dialogOkBtn;
    Star dialogView;
    /**
     * isActiviyActive is true from onCreate or onRestart until onStop; resultPending is true when
     * the timer ended while the activity was stopped, so the result dialog is still owed.
     */
    boolean isActiviyActive, resultPending;
    CountDownTimer gameTimer;
    ImageView bonus1, bonus2, bonus3, bonus4, bonus5;
    /**
     * bonus counts right answers in a row, from 0 to 5, and picks which bonus image is lit;
     * scoreInt is the running score and can go below zero, since each wrong answer takes one off.
     */
    int bonus, scoreInt;
    /**
     * One fade-in shared by every draw on the main view.
     */
    Animation in;


    private Star star;

    /**
     * getDrawing and dialogDraw both recognise these four names, and every nextInt(4) in the class
     * indexes this array, so its length must stay four.
     */
    String[] images = {"star", "triangle", "hexagon", "rectangle"};
    /**
     * imgRes is the shape now on the main view; imgHolder is the shape before it, which answers
     * are compared against.
     */
    String imgRes, imgHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_game);

        isActiviyActive = true;

        bonus1 = (ImageView) findViewById(R.id.btn1);
        bonus2 = (ImageView) findViewById(R.id.btn2);
        bonus3 = (ImageView) findViewById(R.id.btn3);
        bonus4 = (ImageView) findViewById(R.id.btn4);
        bonus5 = (ImageView) findViewById(R.id.btn5);

        matchYesBtn = (Button) findViewById(R.id.matchYesBtn);
        matchNoBtn = (Button) findViewById(R.id.matchNoBtn);
        timer = (TextView) findViewById(R.id.matchTime);
        score = (TextView) findViewById(R.id.matchScore);
        star = (Star) findViewById(R.id.myview2);
        bonus = 0;
        scoreInt = 0;
        in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        in.setDuration(1000);
        // The fill settings keep the view at the end of the fade instead of snapping back after
        // 1000 ms.
        in.setFillAfter(true);
        in.setFillEnabled(true);
        Random rng = new Random();
        imgRes = images[rng.nextInt(4)];
        // the shape on screen must be the one stored in imgRes
        getDrawing(imgRes);

        // The opening dialog shows the first shape to remember; dialogDraw can only run after
        // dialogView is looked up here.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.match_dialog);
        dialogView = (Star) dialog.findViewById(R.id.matchDialogView);
        dialogOkBtn = (Button) dialog.findViewById(R.id.matchDialogOk);
        Random random = new Random();
        Integer randomInt = random.nextInt(4);
        imgHolder = images[randomInt];
        dialogDraw(images[randomInt]);
        dialog.show();

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startGame();

            }
        });
        // Back or a tap outside closes the dialog too, and starts the game as Ok does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                startGame();
            }
        });
    }

    public void startGame() {

        // 30000 ms in 1000 ms steps gives about 30 ticks; CountDownTimer calls onTick as soon as
        // it starts, so the answer buttons get their listeners when the round begins and not
        // before.
        gameTimer = new CountDownTimer(30000, 1000) {
            @Override

            public void onTick(long l) {
                // Whole seconds left, e.g. 29400 ms shows 00:29.
                timer.setText("00:" + l / 1000);

                // The listeners are set again on every tick; each new one replaces the last, so
                // the buttons behave the same throughout the round.
                matchYesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes is right when the shape on screen equals the one shown before it.
                        if (imgHolder.equals(imgRes)) {
                            scoreInt++;
                            // Each right answer lights one more bonus image, up to five; a sixth
                            // right answer in a row instead adds the 5 bonus points on top of the
                            // usual 1 and starts the chain over, e.g. a score of 10 becomes 16.
                            if (bonus < 5) {
                                bonus += 1;
                                setBonusImg(bonus);
                            } else {
                                scoreInt += bonus;
                                bonus = 0;
                                resetBonusImg();
                            }
                        } else {
                            // A wrong answer costs a point and breaks the chain, so bonus goes
                            // back to 0 and all five images turn off.
                            scoreInt--;
                            bonus = 0;
                            resetBonusImg();
                        }

                        score.setText("Score: " + scoreInt);

                        // The new shape is drawn first, then the fields shift: imgHolder takes the
                        // shape just answered and imgRes the new one; doing the two assignments in
                        // the other order would lose the shape just answered.
                        Random rand = new Random();
                        Integer randomInt = rand.nextInt(4);
                        getDrawing(images[randomInt]);
                        imgHolder = imgRes;
                        imgRes = images[randomInt];


                    }


                });
                matchNoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // No mirrors Yes with the test inverted: it is right when the two shapes
                        // differ, with the same scoring and the same shift.
                        if (!imgHolder.equals(imgRes)) {
                            scoreInt++;
                            if (bonus < 5) {
                                bonus += 1;
                                setBonusImg(bonus);
                            } else {
                                scoreInt += bonus;
                                bonus = 0;
                                resetBonusImg();
                            }
                        } else {

                            scoreInt--;
                            bonus = 0;
                            resetBonusImg();

                        }


                        score.setText("Score: " + scoreInt);

                        Random rand = new Random();
                        Integer randomInt = rand.nextInt(4);
                        getDrawing(images[randomInt]);
                        imgHolder = imgRes;
                        imgRes = images[randomInt];


                    }
                });
            }



            @Override
            public void onFinish() {
                // onStop clears this flag, so no dialog is built for an activity that is no longer
                // visible. In that case onRestart calls onFinish again when the player comes back.
                resultPending = !isActiviyActive;
                if (isActiviyActive) {
                    AlertDialog dialog = new AlertDialog.Builder(MatchGame.this)
                            .setTitle("Done!")
                            .setMessage("Your score: " + scoreInt)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The score goes back to the caller in the result Intent under
                                    // the key score, with RESULT_OK.
                                    Intent i = new Intent();
                                    i.putExtra("score", scoreInt);
                                    setResult(Activity.RESULT_OK, i);
                                    finish();


                                }


                            }).show();

                    // With cancelling turned off, Ok is the only way out, and it sets the result
                    // before finishing.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);


                }
            }
        }.start();
    }

    /**
     * Each draw method restarts the shared fade and then sets every shape parameter, because the
     * one Star view keeps whatever the previous shape left; the polygons set the inner radius
     * ratio to 0, the star to 0.2.
     */
    private void drawStar() {

        star.setAnimation(in);
        star.startAnimation(in);
        if (Build.VERSION.SDK_INT >= 14) {
            star.animate().start();
        }
        star.getMyShape().getPaint().setColor(Color.YELLOW);
        star.setShapeRadiusRatio(0.4f);
        star.setShapeInnerRadiusRatio(0.2f);
        star.setNumberOfPoint(5);
        star.invalidate();

    }

    private void drawTriangle() {
        star.setAnimation(in);
        star.startAnimation(in);
        if (Build.VERSION.SDK_INT >= 14) {
            star.animate().start();
        }
        star.setShapeInnerRadiusRatio(0f);
        star.getMyShape().getPaint().setColor(Color.RED);
        star.setShapeRadiusRatio(0.3f);
        star.setNumberOfPoint(3);
        star.invalidate();

    }

    private void drawHexagon() {
        star.setAnimation(in);
        star.startAnimation(in);
        if (Build.VERSION.SDK_INT >= 14) {
            star.animate().start();
        }
        star.setShapeInnerRadiusRatio(0f);
        star.getMyShape().getPaint().setColor(Color.BLUE);
        star.setShapeRadiusRatio(0.3f);
        star.setNumberOfPoint(6);
        star.invalidate();

    }

    private void drawRectangle() {
        star.setAnimation(in);
        star.startAnimation(in);
        if (Build.VERSION.SDK_INT >= 14) {
            star.animate().start();
        }
        star.setShapeInnerRadiusRatio(0f);
        star.getMyShape().getPaint().setColor(Color.GREEN);
        star.setShapeRadiusRatio(0.3f);
        star.setNumberOfPoint(4);
        star.invalidate();

    }

    /**
     * Sets up the dialog's Star view like the draw methods but without the fade; its star uses
     * equal radius and inner ratios of 0.3, unlike the main view's 0.4 and 0.2. An unknown name
     * leaves the view as it was.
     */
    private void dialogDraw(String shape) {
        if (shape.equals("triangle")) {
            dialogView.setShapeInnerRadiusRatio(0f);
            dialogView.getMyShape().getPaint().setColor(Color.RED);
            dialogView.setShapeRadiusRatio(0.3f);
            dialogView.setNumberOfPoint(3);
            dialogView.invalidate();

        } else if (shape.equals("rectangle")) {
            dialogView.setShapeInnerRadiusRatio(0f);
            dialogView.getMyShape().getPaint().setColor(Color.GREEN);
            dialogView.setShapeRadiusRatio(0.3f);
            dialogView.setNumberOfPoint(4);
            dialogView.invalidate();

        } else if (shape.equals("hexagon")) {
            dialogView.setShapeInnerRadiusRatio(0f);
            dialogView.getMyShape().getPaint().setColor(Color.BLUE);
            dialogView.setShapeRadiusRatio(0.3f);
            dialogView.setNumberOfPoint(6);
            dialogView.invalidate();

        } else if (shape.equals("star")) {

            dialogView.getMyShape().getPaint().setColor(Color.YELLOW);
            dialogView.setShapeRadiusRatio(0.3f);
            dialogView.setShapeInnerRadiusRatio(0.3f);
            dialogView.setNumberOfPoint(5);
            dialogView.invalidate();

        }

    }

    /**
     * Maps a name from images to its draw method; any other string draws nothing and leaves the
     * previous shape on screen.
     */
    private void getDrawing(String shape) {
        if (shape.equals("triangle")) {
            drawTriangle();
        } else if (shape.equals("rectangle")) {
            drawRectangle();
        } else if (shape.equals("hexagon")) {
            drawHexagon();
        } else if (shape.equals("star")) {

            drawStar();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // While this is false, onFinish holds back its dialog and leaves resultPending set for
        // onRestart.
        isActiviyActive = false;
    }

    /** Back in view: the end-of-game dialog may show again, and shows now if time ran out meanwhile. */
    @Override
    protected void onRestart() {
        super.onRestart();
        isActiviyActive = true;
        // resultPending only becomes true inside onFinish, so gameTimer is already set whenever
        // this runs; calling onFinish directly shows the dialog without running the timer again.
        if (resultPending)
            gameTimer.onFinish();
    }

    /** The timer ends with the activity, e.g. when the player leaves with Back. */
    @Override
    protected void onDestroy() {
        if (gameTimer != null)
            gameTimer.cancel();
        super.onDestroy();
    }

    /**
     * Lights only the image for the given count; lower images stay lit from earlier calls, so
     * after a reset the calls must come in order from 1 to 5. Values outside 1 to 5 change
     * nothing.
     */
    private void setBonusImg(int bonusInt) {

        if (bonusInt == 1) {
            bonus1.setImageResource(R.mipmap.on);
        } else if (bonusInt == 2) {
            bonus2.setImageResource(R.mipmap.on);
        } else if (bonusInt == 3) {
            bonus3.setImageResource(R.mipmap.on);
        } else if (bonusInt == 4) {

            bonus4.setImageResource(R.mipmap.on);
        } else if (bonusInt == 5) {
            bonus5.setImageResource(R.mipmap.on);
        }
    }

    /**
     * Turns all five bonus images off, done whenever bonus goes back to 0.
     */
    private void resetBonusImg() {

        bonus1.setImageResource(R.mipmap.off);
        bonus2.setImageResource(R.mipmap.off);
        bonus3.setImageResource(R.mipmap.off);
        bonus4.setImageResource(R.mipmap.off);
        bonus5.setImageResource(R.mipmap.off);
    }

}
