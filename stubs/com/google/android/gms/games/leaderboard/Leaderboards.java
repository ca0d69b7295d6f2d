// Stand-in for Google Play Games services' leaderboards: each player's best submitted score per
// leaderboard id, kept in memory in this process; loads deliver them best first on the main looper.
package com.google.android.gms.games.leaderboard;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {

    public interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    private static class Entry {
        String playerId;
        String name;
        long score;
    }

    // leaderboard id -> entries; kept for one app (a new Application means a new process).
    private final Map<String, List<Entry>> boards = new HashMap<String, List<Entry>>();
    private Context process;

    private List<Entry> board(GoogleApiClient client, String leaderboardId) {
        Context app = client.getContext().getApplicationContext();
        // Boards live only in memory and empty for a new app context, unlike the scores the
        // service stores.
        if (app != process) {
            process = app;
            boards.clear();
        }
        List<Entry> board = boards.get(leaderboardId);
        if (board == null) {
            board = new ArrayList<Entry>();
            boards.put(leaderboardId, board);
        }
        return board;
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        List<Entry> board = board(client, leaderboardId);
        for (Entry e : board) {
            if (e.playerId.equals(client.getPlayerId())) {
                // Keeps the higher score, though a Play Games leaderboard may instead rank lower
                // scores first.
                e.score = Math.max(e.score, score);
                return;
            }
        }
        Entry e = new Entry();
        e.playerId = client.getPlayerId();
        e.name = client.getPlayerName();
        e.score = score;
        board.add(e);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        // Ignores leaderboardId, so every board gets the same intent.
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
    }

    /**
     * Ignores span, collection and forceReload, so every time span and collection read one board.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId,
                                                         int span, int collection, int maxResults,
                                                         boolean forceReload) {
        return load(sorted(client, leaderboardId), 0, maxResults);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
                                                                    int span, int collection, int maxResults,
                                                                    boolean forceReload) {
        List<Entry> entries = sorted(client, leaderboardId);
        int mine = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).playerId.equals(client.getPlayerId()))
                mine = i;
        }
        int from = Math.max(0, Math.min(mine - maxResults / 2, entries.size() - maxResults));
        return load(entries, from, maxResults);
    }

    private List<Entry> sorted(GoogleApiClient client, String leaderboardId) {
        List<Entry> entries = new ArrayList<Entry>(board(client, leaderboardId));
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.score > b.score ? -1 : (a.score < b.score ? 1 : 0);
            }
        });
        return entries;
    }

    private PendingResult<LoadScoresResult> load(List<Entry> entries, int from, int maxResults) {
        final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        for (int i = from; i < entries.size() && i < from + maxResults; i++) {
            Entry e = entries.get(i);
            scores.add(new LeaderboardScore(String.valueOf(i + 1), String.valueOf(e.score), e.name));
        }
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            @Override
            public LeaderboardScoreBuffer getScores() {
                return new LeaderboardScoreBuffer(scores);
            }
        });
    }
}
