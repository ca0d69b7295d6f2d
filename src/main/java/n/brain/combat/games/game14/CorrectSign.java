/*
 * Runs a "correct sign" round: shows an equation a ? b = c and scores a tap on one of four sign
 * buttons. Equations are redrawn until exactly one sign fits, and any tap scores and deals the
 * next round.
 */
package n.brain.combat.games.game14;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * "Correct sign": an equation with its sign missing, such as 6 ? 3 = 18; the player taps the sign
 * (+, -, x, :) that makes it true. Each equation has exactly one true sign.
 */
public class CorrectSign extends GameActivity {

    Random random = new Random();
    TextView equation;
    /**
     * Indexes the right sign: 0 +, 1 -, 2 x, 3 :. This order matches the ids array.
     */
    int sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Correct sign", R.layout.activity_correct_sign, R.string.correct_sign_intro);

        equation = (TextView) findViewById(R.id.signEquation);
        int[] ids = {R.id.signPlus, R.id.signMinus, R.id.signTimes, R.id.signDivide};
        for (int i = 0; i < ids.length; i++) {
            final int tapped = i;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean right = tapped == sign;
                    answer(right);
                    startRound();
                }
            });
        }
    }

    @Override
    protected void startRound() {
        int a, b, c, trueSigns;
        do {
            a = 1 + random.nextInt(12);
            b = 1 + random.nextInt(12);
            sign = random.nextInt(4);
            if (sign == 3)
                a = a * b;
            c = result(a, b, sign);
            trueSigns = 0;
            for (int s = 0; s < 4; s++)
                if (result(a, b, s) == c)
                    trueSigns++;
        } while (trueSigns != 1);
        equation.setText(a + " ? " + b + " = " + c);
    }

    static int result(int a, int b, int sign) {
        switch (sign) {
            case 0:
                return a + b;
            case 1:
                return a - b;
            case 2:
                return a * b;
            default:
                // A division that isn't whole gives Integer.MIN_VALUE, which no c in these ranges
                // equals, so that sign never counts as true.
                return a % b == 0 ? a / b : Integer.MIN_VALUE;
        }
    }
}
