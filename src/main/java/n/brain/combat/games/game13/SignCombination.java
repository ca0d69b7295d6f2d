/*
 * Runs the "guess combination" game. SignCombinationView does the play and reports each guessed
 * code by message; this activity turns that into points and a sound.
 */
package n.brain.combat.games.game13;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * Guess combination: SignCombinationView reports each code guessed with its points (1).
 */
public class SignCombination extends GameActivity {

    SignCombinationView signCombinationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Guess combination", R.layout.activity_sign_combination, R.string.sign_combination_game);
        signCombinationView = (SignCombinationView) findViewById(R.id.signCombinationView);
        signCombinationView.setMultiplayer(multiplayer);
    }

    @Override
    protected void startRound() {
        // The handler is attached each round, so reports reach it only once a round is under way.
        signCombinationView.setHandler(handler);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // what 1 marks a guessed code, and obj carries its points as an Integer.
                answer(true, (Integer) msg.obj);
                playSound(true);
            }
        }
    };
}
