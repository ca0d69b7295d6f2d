/*
 * Drives the app's online mode end to end under Robolectric: the main screen is reached through
 * the splash screen, and an Opponent, a second games client in the same process, creates or joins
 * the same room and answers the app's real-time messages. Helpers find tiles by reading view
 * fields through reflection, tap their centres and feed game results back with receiveResult. The
 * tests then check the stored wins, the profile's points and title, and the leaderboard. The
 * fields main, bob and resolver are rebuilt before each test, and after each step the helpers
 * advance the main looper with idle so posted and delayed work runs.
 */
package n.brain.combat.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import n.brain.combat.AppHost;
import n.brain.combat.BroadcastService;
import n.brain.combat.R;
import n.brain.combat.bluetooth.btView.GameView;
import n.brain.combat.bluetooth.btView.GamesGridView;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.games.game1.MatchGame2;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.main.MainTaps;
import n.brain.combat.main.MainTile;
import n.brain.combat.main.MainView;
import n.brain.combat.main.SplashScreen;
import n.brain.combat.model.Game;
import n.brain.combat.model.Profile;
import n.brain.combat.model.Wins;

/** Online matches from the main screen, with a second games client in this process as the opponent. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

    Application app;
    ContentResolver resolver;
    Main2Activity main;
    /**
     * The default opponent; a test that needs a second one builds it the same way.
     */
    Opponent bob;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        MainTaps.insertProfile(200);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(10000);
        main = Robolectric.buildActivity(Main2Activity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(main).getNextStartedActivityForResult();   // the splash's start of this screen
        idle(100);
        bob = new Opponent(app);
    }

    @Test
    public void quickMatchPicksAndPlaysFourGamesAndTheWinIsStored() throws Exception {
        startMatch(bob);
        View wait = content();
        assertTrue(wait instanceof WaitScreen);
        assertEquals("alice", field(wait, "myUsername"));
        assertEquals("1", field(wait, "myTitleStr"));
        assertEquals("bob", field(wait, "opponentUsername"));
        assertEquals("3", field(wait, "opponentTitleStr"));
        assertNotNull(field(wait, "myPic"));
        assertNotNull(field(wait, "opponentPic2"));
        // The app's 'I' message holds its username and title joined by '|', the same form the
        // opponent sends in onRoomConnected.
        assertEquals("alice|1", bob.info);
        // codes keeps the first byte of every message in arrival order, so the app must send its
        // picture before its info.
        assertTrue(bob.codes.startsWith("PI"));

        // a life is used: the countdown service is started and the time is saved with the alarm set
        boolean lifeUsed = false;
        // Drains every service start recorded so far; the |= keeps the flag true once any start of
        // BroadcastService without a currentTimer extra is seen.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            lifeUsed |= s.getComponent().getClassName().equals(BroadcastService.class.getName()) && !s.hasExtra("currentTimer");
        assertTrue(lifeUsed);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Polls with real sleeps, up to 1000 rounds of 20 ms (20 s in all), idling the looper each
        // round so work posted back to the main thread gets to run and set the alarm.
        for (int i = 0; i < 1000 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(20);   // the network time is asked off the main thread
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(app.getSharedPreferences("mainPref", 0).contains("time_left"));

        pickGames();
        assertEquals(18, app.getSharedPreferences("myPref", 0).getInt("coins", 0));
        int harmony = 0;
        // Only the first game is played for real in MatchGame2; games 2 to 4 get fixed results
        // with score i * 10 and an opponent score of "20", so they add 20 + 30 + 40 = 90.
        for (int i = 1; i <= 4; i++) {
            Intent game = shadowOf(main).getNextStartedActivityForResult().intent;
            assertTrue(game.getBooleanExtra("multiplayer", false));
            Intent played = new Intent().putExtra("score", i * 10).putExtra("opponent_score", "20");
            if (i == 1) {
                played = play(game);
                harmony = played.getIntExtra("score", 0);
            }
            shadowOf(main).receiveResult(game, Activity.RESULT_OK, played);
            assertNull(shadowOf(main).peekNextStartedActivityForResult());   // until the opponent's 'O' comes
            idle(100);
        }
        FinalScoreView result = (FinalScoreView) content();
        drawScreen();
        assertEquals("YOU WIN!", result.getWinStr());
        // Row 0 is the first game, written as name|my score|opponent score.
        assertEquals("Harmony|" + harmony + "|20", result.getFinalScores().get(0));
        // Row 4 is the totals: my side is the played Harmony score plus 90 from games 2 to 4, and
        // the opponent's side is four times 20, so 80.
        assertEquals("final|" + (harmony + 90) + "|80", result.getFinalScores().get(4));
        assertEquals(5, result.getFinalScores().size());   // one totals row, however often it is measured
        tapOk(result);

        // wins() lists the game_over column of the net-mode rows, so one finished match gives one
        // entry.
        assertEquals("[win]", wins());
        Profile me = new DbUtility().getProfile(resolver.query(MyContentProvider.CONTENT_URI1, DbUtility.profile_projection, null, null, null));
        assertEquals(100, me.getPoints());
        assertEquals("2", me.getTitle());
        List<LeaderboardScore> top = topScores();
        assertEquals(1, top.size());
        assertEquals("100", top.get(0).getDisplayScore());
        // Expects the app to have left the room by now, reported to the opponent through
        // onPeerLeft.
        assertTrue(bob.peerLeft);
        drawAndTap("online");
        // With one stored net win and no loss, the expected win percentage is 100.
        assertEquals(100, mainView().getWinPercent());
    }

    @Test
    public void anOpponentLeavingIsAWinAndCancellingAGameIsALoss() throws Exception {
        bob.quit = true;
        startMatch(bob);
        pickGames();
        Intent game = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra("score", 10).putExtra("opponent_score", "40"));
        idle(100);
        FinalScoreView left = (FinalScoreView) content();
        drawScreen();
        assertTrue(left.isOpponentLeft());
        assertEquals("YOU WIN!", left.getWinStr());
        assertEquals("Harmony|10|40", left.getFinalScores().get(0));
        tapOk(left);

        Opponent carol = new Opponent(app);
        startMatch(carol);
        pickGames();
        game = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED stands for quitting the game; the app itself is expected to leave the
        // room, which the opponent sees as peerLeft.
        shadowOf(main).receiveResult(game, Activity.RESULT_CANCELED, new Intent());
        idle(100);
        assertTrue(carol.peerLeft);
        FinalScoreView cancelled = (FinalScoreView) content();
        drawScreen();
        assertTrue(cancelled.isiLeftRoom());
        assertEquals("YOU LOSE!", cancelled.getWinStr());
        tapOk(cancelled);
        assertEquals("[win, lose]", wins());
        Profile me = new DbUtility().getProfile(resolver.query(MyContentProvider.CONTENT_URI1, DbUtility.profile_projection, null, null, null));
        assertEquals(50, me.getPoints());
    }

    @Test
    public void invitingAFriendCreatesARoomTheFriendJoins() throws Exception {
        View friends = openFriends();
        tap(friends, friends.getWidth() / 2, 21);   // "invite friends", the upper button
        IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10000, select.requestCode);     // RC_SELECT_PLAYERS
        ArrayList<String> ids = new ArrayList<>(Collections.singletonList(bob.client.getPlayerId()));
        shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids));
        idle(100);
        assertNotNull(bob.invitation);
        assertTrue(bob.connected);
        assertEquals("alice|1", bob.info);
        assertEquals("bob", field(content(), "opponentUsername"));
    }

    @Test
    public void anInvitationMarksTheFriendsIconAndTheInboxJoinsIt() throws Exception {
        drawScreen();
        assertFalse(mainView().isInvitation());
        bob.invite(Games.Players.getCurrentPlayerId(appClient()));
        idle(100);
        assertTrue(mainView().isInvitation());

        View friends = openFriends();
        tap(friends, friends.getWidth() / 2, friends.getHeight() - 21);   // "see invites", the lower button
        IntentForResult inbox = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10001, inbox.requestCode);     // RC_INVITATION_INBOX
        shadowOf(main).receiveResult(inbox.intent, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation(bob.room.getRoomId())));
        idle(100);
        assertTrue(bob.connected);
        assertEquals("alice|1", bob.info);
        assertEquals("bob", field(content(), "opponentUsername"));
    }

    @Test
    public void theLeaderboardIconOpensTheLeaderboard() throws Exception {
        drawAndTap("icon2");
        IntentForResult board = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.intent.getAction());
    }

    // --- the user's steps ---

    void startMatch(Opponent opponent) throws Exception {
        drawAndTap("online");   // the online circle goes into the big circle ...
        drawAndTap("bigPic");   // ... whose centre starts the match
        opponent.quickMatch();
        idle(100);
    }

    /** Waits for the choose-game screen, picks Harmony and another game (the opponent answers each with Harmony). */
    void pickGames() throws Exception {
        idle(5000);
        // content() is expected to be a ViewGroup whose first child is the grid.
        GamesGridView grid = (GamesGridView) ((ViewGroup) content()).getChildAt(0);
        assertTrue(grid.isICanChoose());   // the lower participant id (the room's creator) picks first
        // Worked example: a grid 320 px wide gives (320 - 40) / 3 = 93 with integer division, so
        // 558 px high.
        assertEquals((grid.getWidth() - 40) / 3 * 6, grid.getHeight());   // six rows of tiles a third of its width high
        // Two rounds: first Harmony, then the first other game with a loadable activity. Each tap
        // on a tile's centre opens a confirm dialog whose positive button is then clicked, and the
        // opponent answers each 'G' with Harmony's id.
        for (boolean harmony : new boolean[]{true, false}) {
            drawScreen();
            for (Object o : (List<?>) field(grid, "gamesView")) {
                GameView tile = (GameView) o;
                if (tile.getId() == gameId(harmony))
                    tap(grid, (tile.getL() + tile.getR()) / 2, (tile.getT() + tile.getB()) / 2);
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        idle(3000);
    }

    /** Plays the first game, Harmony, for real: one answer, with the live scores going both ways. */
    Intent play(Intent game) {
        // Both sides chose Harmony for the first game, so the first started game must be
        // MatchGame2.
        assertEquals(MatchGame2.class.getName(), game.getComponent().getClassName());
        MatchGame2 harmony = Robolectric.buildActivity(MatchGame2.class, game).setup().get();
        View intro = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int s = 0; s < 6; s++) {   // the intro counts down a second at a time from its first draw, then the game starts
            draw(intro, 1);
            idle(1000);
        }
        idle(3000);
        // One answer through the yes button. The app is expected to send an 'S' message with its
        // score, which the opponent answers with "S20". That answer comes back as the
        // opponent_score extra.
        harmony.findViewById(R.id.matchYes).performClick();
        idle(36000);
        Intent played = shadowOf(harmony).getResultIntent();
        assertTrue(bob.codes.contains("S"));
        assertEquals("20", played.getStringExtra("opponent_score"));
        return played;
    }

    View openFriends() throws Exception {
        // icon1 opens the friends dialog; three frames are drawn so its custom view gets a size
        // before the caller taps it by position.
        drawAndTap("icon1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        draw(dialog.getWindow().getDecorView(), 3);
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    void tapOk(FinalScoreView view) {
        tap(view, view.getWidth() / 2, view.getHeight() - 41);   // inside the OK button's bottom edge
    }

    /** Taps the centre of the main screen's tile of this type (or small circle of this text). */
    void drawAndTap(String tile) throws Exception {
        // The main view fills mainTileList during its first draws, so the screen is drawn before
        // the list is read.
        drawScreen();
        MainView view = mainView();
        for (Object o : (List<?>) field(view, "mainTileList")) {
            MainTile t = (MainTile) o;
            // A tile matches by its type or, for the small circles, by its text; the tap lands at
            // the centre of its bitmap placed at (l, t).
            if (t.getTypeOfTile().equals(tile) || t.getTypeOfTile().equals("smallPic") && tile.equals(t.getText())) {
                tap(view, t.getL() + t.getBitmap().getWidth() / 2, t.getT() + t.getBitmap().getHeight() / 2);
                return;
            }
        }
        // No match fails the test with the tile's name.
        throw new AssertionError(tile);
    }

    // --- plumbing ---

    /** Harmony's id, or the id of another game whose activity exists. */
    int gameId(boolean harmony) {
        for (Game g : DbUtility.getAllGames(resolver.query(MyContentProvider.CONTENT_URI2, DbUtility.games_projection, null, null, null))) {
            try {
                Class.forName(g.getPath().replace('$', '.'));
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (g.getName().equals("Harmony") == harmony)
                return g.getId();
        }
        throw new AssertionError("no game");
    }

    String wins() {
        List<String> list = new ArrayList<>();
        for (Wins w : new DbUtility().getAllWins(resolver.query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection, "mode=?", new String[]{"net"}, null)))
            list.add(w.getGame_over());
        return list.toString();
    }

    List<LeaderboardScore> topScores() throws Exception {
        final List<LeaderboardScore> scores = new ArrayList<>();
        // The anonymous CustomLeaderboard collects whatever notifyScoresLoaded receives; if the
        // callback has not come by the end of the idle, the list is returned empty.
        new CustomLeaderboard() {
            @Override
            public void notifyScoresLoaded(List<LeaderboardScore> loaded) {
                scores.addAll(loaded);
            }
        }.getTopScores(appClient(), "YOUR_LEADERBOARD_ID", 0, 0);
        idle(100);
        return scores;
    }

    GoogleApiClient appClient() throws Exception {
        return (GoogleApiClient) field(main, "mGoogleApiClient");
    }

    MainView mainView() {
        return (MainView) main.findViewById(R.id.main);
    }

    View content() {
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Looks only at fields declared on the object's own class, since getDeclaredField skips
     * superclasses; setAccessible opens private fields. A missing name throws
     * NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    void drawScreen() {
        draw(main.getWindow().getDecorView(), 3);
    }

    /** Lays out and draws a window as the screen would, frame by frame (the custom views set up over their first draws). */
    static void draw(View root, int frames) {
        for (int i = 0; i < frames; i++) {
            idle(20);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Sends a down then an up at one point, both with event times of 0, then advances 100 ms so
     * work posted by the touch runs.
     */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due in that time.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The other player: a second signed-in client that speaks the app's messages and picks Harmony. */
    class Opponent implements RoomUpdateListener, RoomStatusUpdateListener,
            RealTimeMessageReceivedListener, OnInvitationReceivedListener {
        final GoogleApiClient client;
        Room room;
        Invitation invitation;
        String info;
        String codes = "";
        boolean connected, peerLeft, quit;

        /**
         * Registers for invitations right after connecting, so onInvitationReceived fires for
         * rooms that invite this client.
         */
        Opponent(Context context) {
            client = new GoogleApiClient.Builder(context).addApi(Games.API).build();
            client.connect();
            Games.Invitations.registerInvitationListener(client, this);
        }

        /**
         * This object receives room updates, status updates and messages for every room it creates
         * or joins.
         */
        RoomConfig.Builder config() {
            return RoomConfig.builder(this).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        }

        void quickMatch() {
            // Auto-match with at least and at most one other player and no exclusive role bits.
            Games.RealTimeMultiplayer.create(client, config().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
        }

        void invite(String playerId) {
            Games.RealTimeMultiplayer.create(client, config().addPlayersToInvite(new ArrayList<>(Collections.singletonList(playerId))).build());
        }

        /**
         * Needs room set by onRoomCreated or onRoomConnected. Sends reliably to each participant
         * except this client, which is found by its player id.
         */
        void send(byte[] message) {
            String me = room.getParticipantId(client.getPlayerId());
            for (Participant p : room.getParticipants())
                if (!p.getParticipantId().equals(me))
                    Games.RealTimeMultiplayer.sendReliableMessage(client, null, message, room.getRoomId(), p.getParticipantId());
        }

        @Override
        public void onRoomConnected(int status, Room room) {
            this.room = room;
            connected = true;
            // The picture message is 'P' followed by the PNG bytes of a blank 60x60 bitmap; the
            // info after it carries the username and title the wait screen is checked for.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            picture.write('P');
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
            send(picture.toByteArray());
            send("Ibob|3".getBytes());
        }

        @Override
        public void onRealTimeMessageReceived(RealTimeMessage message) {
            // Only the first character picks the action; the rest of an 'I' message is kept as
            // info.
            String text = new String(message.getMessageData());
            char code = text.charAt(0);
            codes += code;
            if (code == 'I')
                info = text.substring(1);
            if (code == 'S')
                send("S20".getBytes());
            if (code == 'G')
                send(("G" + gameId(true)).getBytes());
            // With quit set, the first 'O' makes the opponent leave the room instead of answering
            // it.
            if (code == 'O' && quit)
                Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
            else if (code == 'O')
                send("O".getBytes());
        }

        @Override
        public void onInvitationReceived(Invitation invitation) {
            this.invitation = invitation;
            // Accepts every invitation by joining with its id.
            Games.RealTimeMultiplayer.join(client, config().setInvitationIdToAccept(invitation.getInvitationId()).build());
        }

        @Override
        public void onRoomCreated(int status, Room room) {
            this.room = room;
        }

        @Override
        public void onPeerLeft(Room room, List<String> ids) {
            peerLeft = true;
        }

        public void onInvitationRemoved(String id) {}
        public void onJoinedRoom(int status, Room room) {}
        public void onLeftRoom(int status, String roomId) {}
        public void onRoomConnecting(Room room) {}
        public void onRoomAutoMatching(Room room) {}
        public void onPeerInvitedToRoom(Room room, List<String> ids) {}
        public void onPeerDeclined(Room room, List<String> ids) {}
        public void onPeerJoined(Room room, List<String> ids) {}
        public void onConnectedToRoom(Room room) {}
        public void onDisconnectedFromRoom(Room room) {}
        public void onPeersConnected(Room room, List<String> ids) {}
        public void onPeersDisconnected(Room room, List<String> ids) {}
        public void onP2PConnected(String id) {}
        public void onP2PDisconnected(String id) {}
    }
}
