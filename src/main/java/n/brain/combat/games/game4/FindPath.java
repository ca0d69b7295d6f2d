package n.brain.combat.games.game4;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * Brain connection: PathGrid shows the bombs, the player joins the two brains. A joined path
 * brings the next board (levels 1 to 5), a bomb hit the same level again.
 */
public class FindPath extends GameActivity {

    PathGrid pathGrid;
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Brain connection", R.layout.activity_find_path, R.string.find_path_game);
        pathGrid = (PathGrid) findViewById(R.id.pathGrid);
        pathGrid.setSoundOn(soundOn);
    }

    @Override
    protected void startRound() {
        pathGrid.setHandler(handler);
        pathGrid.setLevel(level);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The level is capped at 5; a success on level 5 replays level 5.
            if (msg.what == 1 && level < 5)
                level++;
            // obj must be an Integer with the points; any what other than 1 counts as a miss.
            answer(msg.what == 1, (Integer) msg.obj);
            // Called after answer(), so the board is dealt for the new or the same level.
            pathGrid.setLevel(level);
        }
    };
}
