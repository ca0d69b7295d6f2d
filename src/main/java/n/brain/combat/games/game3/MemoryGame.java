package n.brain.combat.games.game3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * Memorize: RectGrid shows a pattern, the player taps it back. A found pattern scores its points
 * and brings the next level; a wrong tile costs the tiles left and repeats the level.
 */
public class MemoryGame extends GameActivity {

    RectGrid rectGrid;
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Memorize", R.layout.activity_memory_game, R.string.memory_game);
        rectGrid = (RectGrid) findViewById(R.id.rectGrid);
        rectGrid.setSoundon(soundOn);
    }

    @Override
    protected void startRound() {
        rectGrid.setHandler(handler);
        rectGrid.setLevel(level);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what counts as a miss, which repeats the level; level has no upper bound.
            if (msg.what == 1)
                level++;
            // obj must be an Integer with the points won or lost.
            answer(msg.what == 1, (Integer) msg.obj);
            // Called after answer(), so the grid shows the next or the repeated level.
            rectGrid.setLevel(level);
        }
    };
}
