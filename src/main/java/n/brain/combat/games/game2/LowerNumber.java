/*
 * Runs "moving upward" on nine tiles with distinct numbers. A tap is right only when no visible
 * tile holds a smaller number. A right tap hides its tile, and the ninth hidden tile deals a fresh
 * board. A wrong tap scores as wrong and leaves the board as it is.
 */
package n.brain.combat.games.game2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/** Moving upward: numbers on tiles, tapped from the lowest upward; a cleared board deals a new one. */
public class LowerNumber extends GameActivity {

    Button[] tiles = new Button[9];
    int[] numbers = new int[9];
    /**
     * Counts the hidden tiles on the current board.
     */
    int cleared;
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame("Moving upward", R.layout.activity_lower_number, R.string.lower_number_game);

        GridLayout grid = (GridLayout) findViewById(R.id.lowerGrid);
        for (int i = 0; i < tiles.length; i++) {
            final int tile = i;
            tiles[i] = new Button(this);
            tiles[i].setTextColor(0xFFFFEB3B);
            tiles[i].setTextSize(22);
            tiles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tap(tile);
                }
            });
            grid.addView(tiles[i]);
        }
    }

    @Override
    protected void startRound() {
        // nine different numbers from 1 to 99
        ArrayList<Integer> pool = new ArrayList<>();
        // Shuffling 1–99 and taking the first nine keeps the numbers distinct, so exactly one tile
        // is lowest at any time.
        for (int n = 1; n < 100; n++)
            pool.add(n);
        Collections.shuffle(pool, random);
        for (int i = 0; i < tiles.length; i++) {
            numbers[i] = pool.get(i);
            tiles[i].setText("" + numbers[i]);
            // Tiles hidden on the last board are shown again.
            tiles[i].setVisibility(View.VISIBLE);
        }
        cleared = 0;
    }

    private void tap(int tile) {
        boolean right = true;
        // The tapped tile never counts against itself. Example: with 5, 12 and 40 visible, tapping
        // 12 is wrong because 5 is still showing.
        for (int i = 0; i < tiles.length; i++)
            if (tiles[i].getVisibility() == View.VISIBLE && numbers[i] < numbers[tile])
                right = false;
        answer(right);
        if (right) {
            tiles[tile].setVisibility(View.INVISIBLE);
            // The new board comes only after all nine tiles are hidden.
            if (++cleared == tiles.length)
                startRound();
        }
    }
}
