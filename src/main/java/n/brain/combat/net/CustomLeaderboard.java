/*
 * Loads leaderboard scores from Google Play Games and passes them to a subclass. Both public
 * methods request up to MAX_RESULTS entries, either the top scores or a page centered on the
 * player, with forceReload set to true. processPendingResult then registers a callback that copies
 * the returned buffer into a list and calls notifyScoresLoaded with it. A subclass only supplies
 * notifyScoresLoaded, which runs when the asynchronous load completes rather than during the call.
 */
package n.brain.combat.net;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomLeaderboard {

    /**
     * Page size passed to both load calls.
     */
    private static final int MAX_RESULTS = 25;

    public void getTopScores(GoogleApiClient apiClient, String leaderboardID,int timeSpan, int collection){

        PendingResult<Leaderboards.LoadScoresResult> pendingScores =
                Games.Leaderboards.loadTopScores(apiClient, leaderboardID, timeSpan, collection,
                        MAX_RESULTS, true);
        processPendingResult(pendingScores);
    }

    public void getPlayerCenteredScores(GoogleApiClient apiClient, String leaderboardID, int timeSpan, int collection){

        PendingResult<Leaderboards.LoadScoresResult> pendingScores =
                Games.Leaderboards.loadPlayerCenteredScores(apiClient, leaderboardID, timeSpan, collection,
                        MAX_RESULTS, true);
        processPendingResult(pendingScores);
    }

    protected void processPendingResult(PendingResult<Leaderboards.LoadScoresResult> pendingScores)
    {
        pendingScores.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(final Leaderboards.LoadScoresResult loadScoresResult) {
                List<LeaderboardScore> leaderboardScores = extractScores(loadScoresResult);
                notifyScoresLoaded(leaderboardScores);
            }
        });
    }

    /**
     * Copies buffer entries 0 to count minus 1 into a new list; an empty buffer yields an empty
     * list.
     */
    protected List<LeaderboardScore> extractScores(Leaderboards.LoadScoresResult loadScoresResult)
    {
        LeaderboardScoreBuffer buffer = loadScoresResult.getScores();

        List<LeaderboardScore> leaderboardScores = new ArrayList<>();

        for (int i = 0; i < buffer.getCount(); i++)
        {
            leaderboardScores.add(buffer.get(i));
        }

        return leaderboardScores;
    }

    /**
     * Receives the list built by extractScores once a load started by either public method
     * completes.
     */
    public abstract void notifyScoresLoaded(List<LeaderboardScore> scores);
}
