/*
 * Robolectric tests of the Bluetooth duel. They cover the results screen, the challenger's path
 * from the device list through picking four games, playing them and recording the win, and the
 * challenged side accepting a connection and waiting for the first pick. The test plays the remote
 * device: send writes into the shadow socket's input stream as if the other player sent it, and
 * received reads what the app wrote. handleNext waits for the app's Bluetooth threads to post to
 * the main looper. setUp gives every test a stored profile, all games and an enabled adapter.
 */
package n.brain.combat.bluetooth;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import n.brain.combat.AppHost;
import n.brain.combat.R;
import n.brain.combat.bluetooth.btView.GameView;
import n.brain.combat.bluetooth.btView.GamesTable;
import n.brain.combat.bluetooth.btView.PickGameActivity;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.games.game1.MatchGame2;
import n.brain.combat.main.MainTaps;
import n.brain.combat.main.statistic.StatisticActivity;
import n.brain.combat.main.statistic.StatisticView;

/**
 * The test plays the other player's device through the shadow adapter and the shadow socket's
 * streams. Games are sorted by name: 0 Brain connection (id 3), 4 Guess combination (id 11),
 * 5 Harmony (id 13), 8 Memorize (id 2).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDuelTest {

    Application app;
    ContentResolver resolver;
    BluetoothAdapter adapter;
    BluetoothDevice remote;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Each test starts as after a first start: a stored profile and the full games table.
        MainTaps.insertProfile(0);
        MainTaps.insertAllGames();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled by default; tests that need Bluetooth off switch it off themselves.
        shadowOf(adapter).setEnabled(true);
        remote = adapter.getRemoteDevice("00:11:22:33:44:55");
    }

    /**
     * Adds one result row; only rows with mode bluetooth count on the Bluetooth screen.
     */
    private void win(String gameOver, String mode) {
        ContentValues cv = new ContentValues();
        cv.put("bt_game_over", gameOver);
        cv.put("mode", mode);
        cv.put("draws", "01-Jan-2020");
        resolver.insert(MyContentProvider.CONTENT_URI3, cv);
    }

    /**
     * Reads the three counters as wins|losses|draws.
     */
    private String counts(BluetoothActivity bt) {
        return ((TextView) bt.findViewById(R.id.winsBt)).getText() + "|" + ((TextView) bt.findViewById(R.id.lossesBt)).getText()
                + "|" + ((TextView) bt.findViewById(R.id.drawsBt)).getText();
    }

    /** Waits until a Bluetooth thread has posted to the main looper, then runs what it posted. */
    private void handleNext() throws InterruptedException {
        // Bluetooth threads post from outside the main thread, so this polls up to 500 times at 10
        // ms, about five seconds, while the looper has nothing queued. If nothing comes, idle runs
        // nothing.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        shadowOf(getMainLooper()).idle();
    }

    private Intent connectedOpens() throws InterruptedException {
        Intent next = null;
        // Up to 20 rounds of posted work until the connection starts an activity; null if none
        // did.
        for (int i = 0; i < 20 && next == null; i++) {
            handleNext();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private void send(BluetoothSocket socket, String text) throws Exception {
        // Runs pending main-thread work first, then writes the bytes as the remote device and
        // waits for the app's reading thread to post them.
        shadowOf(getMainLooper()).idle();
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes());
        shadowOf(socket).getInputStreamFeeder().flush();
        handleNext();
    }

    private String received(BluetoothSocket socket) throws Exception {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        byte[] buffer = new byte[64];
        // Reads at most 64 bytes of what the app has written; with nothing written it gives "".
        // Reading consumes the bytes, so each call sees only output that is new since the last
        // call.
        return new String(buffer, 0, in.available() > 0 ? in.read(buffer) : 0);
    }

    private View content(PickGameActivity pick) {
        View view = ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        // The picking screen's content may sit inside a wrapper group; either way the inner view
        // is returned.
        return view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view;
    }

    private void draw(View view) {
        // Runs the view's drawing on an offscreen bitmap 2000 px tall; on the challenged side a
        // draw is what starts the pick countdown.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), 2000, Bitmap.Config.ARGB_8888)));
    }

    private void tap(View view, int x, int y) {
        // A DOWN then an UP at one point, then the main looper runs whatever the tap posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the grid's tile at index (three tiles a row below the 260 px header) and pays for it. */
    private void pick(View grid, int index) {
        // Three tiles a row with 10 px gaps: in a 640 px grid a tile is 200 px, and index 5 (row
        // 1, column 2) is tapped at x = 10 + 2 * 210 + 100 = 530, y = 260 + 210 + 100 = 570.
        int size = (grid.getWidth() - 40) / 3;
        tap(grid, 10 + index % 3 * (size + 10) + size / 2, 260 + index / 3 * (size + 10) + size / 2);
        // Confirms the pick in the dialog the tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Plays one answer of a duel's Harmony, whose live score goes out as in a match. */
    private void answerOnce(Intent game) {
        // Plays Harmony from the duel's intent so its live score goes out over the socket.
        MatchGame2 harmony = Robolectric.buildActivity(MatchGame2.class, game).setup().get();
        View intro = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 6; i++) { // the intro counts down a second at a time from its first draw, then closes itself
            intro.draw(new Canvas(Bitmap.createBitmap(intro.getWidth(), intro.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        harmony.findViewById(R.id.matchYes).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsTheBluetoothCountsAndAsksForBluetooth() {
        win("win", "bluetooth");
        win("win", "bluetooth");
        // Four Bluetooth rows (two wins, one loss, one draw) and one net row that the screen must
        // ignore.
        win("lose", "bluetooth");
        win("draw", "bluetooth");
        win("lose", "net");
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity bt = Robolectric.buildActivity(BluetoothActivity.class).setup().get();

        assertEquals("2|1|1", counts(bt));
        // The pie splits 360 degrees 2:1:1 into 180, 90 and 90.
        assertEquals(180, (int) ReflectionHelpers.getField(bt.pieChart, "wins"));
        assertEquals(90, (int) ReflectionHelpers.getField(bt.pieChart, "losses"));
        assertEquals(90, (int) ReflectionHelpers.getField(bt.pieChart, "draws"));
        // With the adapter off, the screen asks to enable it with request code 2; cancelling gives
        // a toast.
        ShadowActivity.IntentForResult enable = shadowOf(bt).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(2, enable.requestCode);
        shadowOf(bt).receiveResult(enable.intent, RESULT_CANCELED, null);
        assertEquals("You can't play without bluetooth", ShadowToast.getTextOfLatestToast());

        // With no Bluetooth at all, the screen shows a toast and the challenge button starts
        // nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        bt = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        assertEquals("Your blouetooth isn' available", ShadowToast.getTextOfLatestToast());
        bt.findViewById(R.id.challangeBtn).performClick();
        assertNull(shadowOf(bt).getNextStartedActivityForResult());
    }

    @Test
    public void challengeConnectsPicksFirstPlaysTheFourGamesAndCountsTheResult() throws Exception {
        AppHost.setUp();
        MainTaps.open(System.currentTimeMillis()); // the duel starts from the main screen, which stays beneath
        // The only paired device is remote, so list item 0 is it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        BluetoothActivity bt = controller.get();
        bt.findViewById(R.id.challangeBtn).performClick();
        Intent toList = shadowOf(bt).getNextStartedActivity();
        DeviceList list = Robolectric.buildActivity(DeviceList.class, toList).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.deviceList);
        shadowOf(devices).performItemClick(0);
        assertEquals("00:11:22:33:44:55", shadowOf(list).getResultIntent().getStringExtra("device_address"));
        // Hands the chosen address back to BluetoothActivity, which connects to the device.
        shadowOf(bt).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Intent toPick = connectedOpens();
        assertTrue(toPick.getBooleanExtra("challenger", false));
        // Paused and stopped as when the picking screen covers it; it is restarted at the end to
        // check the counts again.
        controller.pause().stop();
        PickGameActivity pick = Robolectric.buildActivity(PickGameActivity.class, toPick).setup().get();
        // The test talks to the app through this socket's shadow streams.
        BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(UUID.randomUUID());
        View grid = content(pick);
        draw(grid);
        // Picks alternate: the app sends Harmony's id 13, the remote answers 3, the app sends
        // Memorize's 2, the remote answers 11.
        pick(grid, 5);
        assertEquals("13", received(socket));
        send(socket, "3");
        pick(grid, 8);
        assertEquals("2", received(socket));
        send(socket, "11");

        // After the fourth pick the screen's content is the games table.
        GamesTable table = (GamesTable) content(pick);
        shadowOf(getMainLooper()).idle();
        draw(table);
        String[] names = {"Brain connection", "Guess combination", "Harmony", "Memorize"};
        for (int row = 0; row < 4; row++) {
            // Each row has three views, and index row * 3 + 1 is the game's name; rows follow name
            // order.
            GameView name = table.getGameViews().get(row * 3 + 1);
            assertEquals(names[row], name.getText());
            tap(table, (name.getL() + name.getR()) / 2, (name.getT() + name.getB()) / 2);
            Intent game = shadowOf(pick).getNextStartedActivity();
            assertTrue(game.getBooleanExtra("multiplayer", false));
            // Only Harmony is started for real, to check that its live score goes out; the other
            // games just return a result.
            if (row == 2) {
                assertEquals(MatchGame2.class.getName(), game.getComponent().getClassName());
                answerOnce(game);
            }
            shadowOf(pick).receiveResult(game, RESULT_OK, new Intent().putExtra("score", 10));
            assertEquals(names[row] + ":10", received(socket));
            // Each game ends 10 here against 5, or 1 for the last, so the challenger wins all four
            // and the duel.
            send(socket, names[row] + ":" + (row == 3 ? 1 : 5));
        }

        assertTrue(pick.isFinishing());
        assertEquals(app.getString(R.string.bt_win), ShadowToast.getTextOfLatestToast());
        // Exactly one Bluetooth result row is stored, and its outcome is win.
        Cursor rows = resolver.query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection, "mode=?", new String[]{"bluetooth"}, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("win", rows.getString(1));
        // Restarting the covered screen reloads its counters from the table.
        controller.restart().resume();
        assertEquals("1|0|0", counts(bt));
        StatisticActivity statistics = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        assertEquals("1|0|0", ((StatisticView) ((ViewGroup) statistics.findViewById(android.R.id.content)).getChildAt(0)).getTodayBt());
    }

    @Test
    public void challengedSideAcceptsOnceBluetoothIsOnAndWaitsForTheFirstPick() throws Exception {
        ContentValues noPicture = new ContentValues();
        noPicture.putNull("img_uri");   // a profile without a picture gets the default one
        // The update has no selection, so the image URI is cleared on every profile row.
        resolver.update(MyContentProvider.CONTENT_URI1, noPicture, null, null);
        shadowOf(adapter).setEnabled(false);
        // Built with Bluetooth off, so the screen asks for it; the adapter is then switched on and
        // the request answered with OK between pause and resume, as after the system dialog.
        ActivityController<BluetoothActivity> controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        shadowOf(adapter).setEnabled(true);
        controller.pause();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), RESULT_OK, null);
        controller.resume();
        // Reaches the app's listening socket through its Bluetooth service, and deviceConnected
        // makes remote connect to it.
        Object accept = ReflectionHelpers.getField(((bluetoothHolder) app).bluetoothService, "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(accept, "serverSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(remote);

        Intent toPick = connectedOpens();
        assertFalse(toPick.getBooleanExtra("challenger", true));
        ActivityController<PickGameActivity> pickController = Robolectric.buildActivity(PickGameActivity.class, toPick).setup();
        View grid = content(pickController.get());
        draw(grid);
        // A tap before the remote's first pick opens no dialog, since it is not this side's turn.
        tap(grid, grid.getWidth() / 2, 300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The remote picks game 3, which hands the turn to this side.
        send(socket, "3");
        draw(grid);   // my turn: the countdown starts
        tap(grid, grid.getWidth() / 2, 300);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);   // time is up: a random pick, and the question closes
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        pickController.pause().stop().destroy();   // the closed screen gets no more messages
        // Destroying the screen clears the application's innerHandler.
        assertNull(ReflectionHelpers.getField(app, "innerHandler"));
    }
}
