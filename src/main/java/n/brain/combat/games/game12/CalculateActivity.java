/*
 * Runs a "closer is better" round: a target number and two random calculations. The button whose
 * result lies nearer the target is right. Rounds are redrawn until the two distances differ, and
 * any tap scores and deals the next round.
 */
package n.brain.combat.games.game12;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * "Closer is better": a target number and two calculations; the player taps the one whose result
 * is closer to the target.
 */
public class CalculateActivity extends GameActivity {

    Random random = new Random();
    TextView target;
    Button[] calculations = new Button[2];
    /**
     * Index (0 or 1) of the right button, set each round.
     */
    int closer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Closer is better", R.layout.activity_calculate, R.string.calculate_intro);

        target = (TextView) findViewById(R.id.calculateTarget);
        calculations[0] = (Button) findViewById(R.id.calculate0);
        calculations[1] = (Button) findViewById(R.id.calculate1);
        for (int i = 0; i < calculations.length; i++) {
            final int calculation = i;
            calculations[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean right = calculation == closer;
                    answer(right);
                    startRound();
                }
            });
        }
    }

    @Override
    protected void startRound() {
        // The target falls between 10 and 99.
        int number = 10 + random.nextInt(90);
        int[] distance = new int[2];
        do {
            for (int i = 0; i < calculations.length; i++) {
                int a = 1 + random.nextInt(20), b = 1 + random.nextInt(20), sign = random.nextInt(3);
                // sign picks the operator from "+-x": 0 is plus, 1 minus, 2 times.
                calculations[i].setText(a + " " + "+-x".charAt(sign) + " " + b);
                // A subtraction can come out negative. The distance is still its absolute gap.
                // Example: target 50, 7 x 8 = 56 gives 6 and 20 + 20 = 40 gives 10, so button 0 is
                // closer.
                distance[i] = Math.abs((sign == 0 ? a + b : sign == 1 ? a - b : a * b) - number);
            }
        } while (distance[0] == distance[1]);
        target.setText("" + number);
        closer = distance[0] < distance[1] ? 0 : 1;
    }
}
