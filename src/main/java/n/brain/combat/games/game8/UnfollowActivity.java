package n.brain.combat.games.game8;

import n.brain.combat.R;
import n.brain.combat.games.game7.FollowActivity;

/**
 * "Last in, first out": FollowActivity's pictures, tapped back in reverse order.
 */
public class UnfollowActivity extends FollowActivity {

    {
        // Set in an initializer so the values are in place before FollowActivity.onCreate passes
        // them to setUpGame.
        title = "Last in, first out";
        intro = R.string.unfollow_intro;
        reverse = true;
    }
}
