/*
 * Runs one 90-second round of the spin-block game, showing the seconds left and the score, and
 * hands the final score back through setResult when the countdown ends. SpinBlockView reports
 * events through the Handler created here, which must be given to the view in onCreate before any
 * touch completes a round. Message code TRUE adds 10 points, FALSE vibrates and takes 10 away
 * without going below zero, and ROTATE plays the rotate animation on the view. The timer is
 * cancelled in onDestroy.
 */
package n.brain.combat.games.game11;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import n.brain.combat.R;

public class SpinBlockActivity extends AppCompatActivity {

    SpinBlockView spinBlockView;
    TextView timer, score;
    int scoreInt;
    Animation rotate;
    CountDownTimer countDownTimer;

    public static final int TRUE = 1;
    public static final int FALSE = 2;
    public static final int ROTATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin_block);

        spinBlockView = (SpinBlockView)findViewById(R.id.spinBlockView);
        spinBlockView.setHandler(handler);
        timer = (TextView)findViewById(R.id.spinTime);
        score = (TextView)findViewById(R.id.spinScore);
        score.setText("0");
        game();

        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
    }

    private void game() {
        // Counts down 90000 ms in 1000 ms steps; onTick gets the milliseconds left, so 45500 shows
        // as "45" after integer division.
        countDownTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long l) {
                timer.setText(""+l/1000);
            }

            @Override
            public void onFinish() {
                // The score goes back under the extra key "score", for a caller that started this
                // activity for a result.
                setResult(RESULT_OK, new Intent().putExtra("score", scoreInt));
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onFinish cannot call setResult and finish on an activity that is
        // already destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Handler of incoming messages from activity's view.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRUE:
                    scoreInt += 10;
                    score.setText(""+scoreInt);
                    break;
                case FALSE:
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    // Keeps the score from going negative: a score of 5 becomes 0 instead of -5.
                    if (scoreInt < 10)
                        scoreInt = 0;
                    else
                    scoreInt -= 10;
                    score.setText(""+scoreInt);
                    break;
                case ROTATE:
                    // The animation is only started on HONEYCOMB or later; on older versions
                    // ROTATE does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        spinBlockView.startAnimation(rotate);
                        Log.d("##################", "Rotate!!!!");
                    }
                    break;
            }
        }
    };
}
