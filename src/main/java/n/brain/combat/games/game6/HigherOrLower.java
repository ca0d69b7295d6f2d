/*
 * Runs rounds of two random numbers, one on each button, where tapping the button with the smaller
 * number is the right answer. Each click scores through answer and at once deals a new pair.
 */
package n.brain.combat.games.game6;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/** Pick smaller: two numbers, the smaller one is the right tap. */
public class HigherOrLower extends GameActivity {

    Button left, right;
    int leftNumber, rightNumber;
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Pick smaller", R.layout.activity_higher_or_lower, R.string.higher_or_lower_game);

        left = (Button) findViewById(R.id.higherLeft);
        right = (Button) findViewById(R.id.higherRight);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left is right only when its number is the smaller one; since the pair always
                // differs, exactly one of the two buttons is right.
                pick(leftNumber < rightNumber);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(rightNumber < leftNumber);
            }
        });
    }

    @Override
    protected void startRound() {
        leftNumber = 1 + random.nextInt(99);
        // Redraws until the two numbers differ, both in 1 to 99, so a tie can never make both taps
        // wrong.
        do {
            rightNumber = 1 + random.nextInt(99);
        } while (rightNumber == leftNumber);
        left.setText("" + leftNumber);
        right.setText("" + rightNumber);
    }

    private void pick(boolean smaller) {
        answer(smaller);
        startRound();
    }
}
