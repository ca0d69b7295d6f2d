/*
 * Runs a quick-sum round: one addition and four buttons holding evenly spaced candidate sums, one
 * of them right. Any tap scores through answer and at once deals the next round.
 */
package n.brain.combat.games.game10;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/** Quick sum: an addition and four answers; the right sum is the right tap. */
public class SumActivity extends GameActivity {

    TextView task;
    Button[] answers = new Button[4];
    int sum;
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Quick sum", R.layout.activity_sum, R.string.sum_game);

        task = (TextView) findViewById(R.id.sumTask);
        GridLayout grid = (GridLayout) findViewById(R.id.sumAnswers);
        for (int i = 0; i < answers.length; i++) {
            answers[i] = new Button(this);
            answers[i].setTextColor(0xFFFFEB3B);
            answers[i].setTextSize(22);
            answers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tapped button's label back as a number, so the label must stay a
                    // plain integer.
                    boolean right = Integer.parseInt(((Button) v).getText().toString()) == sum;
                    answer(right);
                    startRound();
                }
            });
            grid.addView(answers[i]);
        }
    }

    @Override
    protected void startRound() {
        // a and b each fall in 10–59, so the sum is 20–118.
        int a = 10 + random.nextInt(50), b = 10 + random.nextInt(50);
        sum = a + b;
        task.setText(a + " + " + b);
        // the wrong answers lie one step apart around the right one
        int place = random.nextInt(answers.length), step = 1 + random.nextInt(3);
        for (int i = 0; i < answers.length; i++)
            answers[i].setText("" + (sum + (i - place) * step));
    }
}
