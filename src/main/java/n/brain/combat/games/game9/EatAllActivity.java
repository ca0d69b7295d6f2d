/*
 * Scores the taps that EatView reports: startRound gives EatView this activity's handler, and each
 * message with what 1 counts as right, any other as wrong.
 */
package n.brain.combat.games.game9;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * Take only good ones: EatView reports each tap as the right side (1) or the wrong side (2).
 */
public class EatAllActivity extends GameActivity {

    EatView eatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Take only good ones", R.layout.activity_eat_all, R.string.eat_all_game);
        eatView = (EatView) findViewById(R.id.eatView);
    }

    @Override
    protected void startRound() {
        eatView.setHandler(handler);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both sides use 5 points, so a tap scores +5 or -5; this answer overload plays no
            // sound, hence the separate playSound.
            answer(msg.what == 1, 5);
            playSound(msg.what == 1);
        }
    };
}
