/*
 * Runs a memory drill on a number whose length follows the player's answers. startRound builds a
 * random number of the current length, shows it and posts a hide after two seconds. The digit keys
 * append to the typed text, and the last key, OK, calls check. check scores the typed text against
 * the shown number, moves the length up or down and starts the next round at once.
 */
package n.brain.combat.games.game5;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * How far can you go?: a number is shown for a moment, then typed back on the keypad. A right
 * answer makes the next number a digit longer, a wrong one a digit shorter.
 */
public class MemoryNumber extends GameActivity {

    TextView number, typed;
    String shown;
    /**
     * Length of the next number; it starts at 3, and check never lets it fall below 1.
     */
    int digits = 3;
    Random random = new Random();
    Handler handler = new Handler();

    Runnable hide = new Runnable() {
        @Override
        public void run() {
            number.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("How far can you go?", R.layout.activity_memory_number, R.string.memory_number_game);

        number = (TextView) findViewById(R.id.memoryNumber);
        typed = (TextView) findViewById(R.id.memoryTyped);
        GridLayout keypad = (GridLayout) findViewById(R.id.memoryKeypad);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", getResources().getString(R.string.ok)};
        for (int i = 0; i < keys.length; i++) {
            // Only the last key, labelled OK, checks the answer; the ten digit keys before it each
            // append their own text.
            final boolean ok = i == keys.length - 1;
            final String key = keys[i];
            Button button = new Button(this);
            button.setText(key);
            button.setTextColor(0xFFFFEB3B);
            button.setTextSize(22);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ok)
                        check();
                    else
                        typed.append(key);
                }
            });
            keypad.addView(button);
        }
    }

    @Override
    protected void startRound() {
        // The first digit is 1 to 9, so the number never starts with 0; with digits 3 the loop
        // then adds two digits, for example 4, 7, 2 giving 472.
        shown = "" + (1 + random.nextInt(9));
        while (shown.length() < digits)
            shown += random.nextInt(10);
        number.setText(shown);
        number.setVisibility(View.VISIBLE);
        typed.setText("");
        // Drops a hide still pending from the last round so it can't hide the new number before
        // its own two seconds pass.
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, 2000);
    }

    private void check() {
        boolean right = typed.getText().toString().equals(shown);
        answer(right);
        digits = right ? digits + 1 : Math.max(1, digits - 1);
        startRound();
    }
}
