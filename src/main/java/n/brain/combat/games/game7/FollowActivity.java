package n.brain.combat.games.game7;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

import n.brain.combat.R;
import n.brain.combat.games.gamesDialog.GameActivity;

/**
 * "First in, first out": three of the four pictures appear one after another, then the player taps
 * them back in the order they came. A whole right sequence scores, a wrong tap loses, and either
 * way a new sequence follows. UnfollowActivity plays it in reverse order.
 */
public class FollowActivity extends GameActivity {

    /**
     * An index into this array is the picture number used by order and tap().
     */
    static final int[] PICTURES = {R.mipmap.cvetbig, R.mipmap.dnkbig, R.mipmap.globusbig, R.mipmap.kosturbig};

    /**
     * Subclasses set these in an instance initializer, which runs before onCreate reads them.
     */
    protected String title = "First in, first out";
    protected int intro = R.string.follow_intro;
    protected boolean reverse;

    ImageView show;
    View pictures;
    ArrayList<Integer> order = new ArrayList<>();
    int tapped;
    Handler showHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpGame(title, R.layout.activity_follow, intro);

        show = (ImageView) findViewById(R.id.followShow);
        pictures = findViewById(R.id.followPictures);
        int[] ids = {R.id.follow0, R.id.follow1, R.id.follow2, R.id.follow3};
        for (int i = 0; i < ids.length; i++) {
            final int picture = i;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tap(picture);
                }
            });
        }
    }

    @Override
    protected void startRound() {
        order.clear();
        for (int i = 0; i < PICTURES.length; i++)
            order.add(i);
        Collections.shuffle(order);
        // An int argument removes by index, not by value. After shuffling 0 to 3, dropping the
        // last slot leaves 3 distinct pictures out of 4.
        order.remove(PICTURES.length - 1);
        tapped = 0;
        pictures.setVisibility(View.INVISIBLE);
        show.setVisibility(View.VISIBLE);

        // One picture a second; after the last one the pictures to tap come up.
        for (int i = 0; i <= order.size(); i++) {
            final int n = i;
            // With 3 pictures, they show at 0, 1 and 2 seconds, and the pictures to tap come up at
            // 3 seconds.
            showHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (n < order.size()) {
                        show.setImageResource(PICTURES[order.get(n)]);
                    } else {
                        show.setVisibility(View.INVISIBLE);
                        pictures.setVisibility(View.VISIBLE);
                    }
                }
            }, i * 1000);
        }
    }

    void tap(int picture) {
        // In reverse, the taps run from the end of order. For example, order [2, 0, 3] expects 3,
        // 0, 2.
        boolean right = picture == order.get(reverse ? order.size() - 1 - tapped : tapped);
        tapped++;
        // A sequence scores once: at the first wrong tap, or after every tap is right.
        if (!right || tapped == order.size()) {
            answer(right);
            startRound();
        }
    }
}
