/*
 * Robolectric tests of the main screen and the screens it opens: win percentage per mode, the rank
 * dialog, the statistics screen, and the settings dialog and activity with their effect on the
 * music. Static helpers prepare each test. They store a profile through the content provider, add
 * game results with win, and open Main2Activity through MainTaps.open. Text on screen is read by
 * recording every drawText call, and service starts are delivered by hand with runServices.
 * TimerTest reuses app, profile, start, runServices and screen. Because these are static, each
 * profile call resets app and countdown, and each start call replaces controller.
 */
package n.brain.combat.main;

import static n.brain.combat.main.MainTaps.draw;
import static n.brain.combat.main.MainTaps.idle;
import static n.brain.combat.main.MainTaps.tap;
import static n.brain.combat.main.MainTaps.tapTile;
import static n.brain.combat.main.MainTaps.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import n.brain.combat.AppHost;
import n.brain.combat.BroadcastService;
import n.brain.combat.R;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.rank.RankView;
import n.brain.combat.main.statistic.StatisticActivity;
import n.brain.combat.main.statistic.StatisticView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Fill colour of the stored profile picture; the first test reads it back at the centre of the
     * profile tile's bitmap.
     */
    static final int GREEN = 0xFF00AA00;
    static Application app;
    /**
     * One BroadcastService, created by runServices on its first non-music start and reused after
     * that; profile() clears it so each test builds its own.
     */
    static BroadcastService countdown;
    /**
     * Controller of the latest start(), kept so a test can drive pause, stop and restart on the
     * same activity.
     */
    static ActivityController<Main2Activity> controller;

    @Before
    public void setUp() throws Exception {
        profile();
    }

    /** A stored profile (title 3, a green picture) and 35 coins. */
    static void profile() throws Exception {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        countdown = null;
        // A 300x300 PNG in the app's files directory, so img_uri names a real file the screen can
        // load.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREEN);
        File file = new File(app.getFilesDir(), "me.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

        ContentValues profile = new ContentValues();
        profile.put("username", "alice");
        profile.put("password", "secret");
        profile.put("img_uri", Uri.fromFile(file).toString());
        profile.put("points", 0);
        profile.put("title", "3");
        app.getContentResolver().insert(MyContentProvider.CONTENT_URI1, profile);
        app.getSharedPreferences("myPref", 0).edit().putInt("coins", 35).commit();
    }

    /**
     * Stores one game result of any outcome, despite the name, dated daysAgo days back. 86400000
     * ms is one day, so 40 gives a date 40 days ago in dd-MMM-yyyy form.
     */
    static void win(String mode, String over, int daysAgo) {
        ContentValues row = new ContentValues();
        row.put("bt_game_over", over);
        row.put("mode", mode);
        row.put("draws", new SimpleDateFormat("dd-MMM-yyyy").format(System.currentTimeMillis() - daysAgo * 86400000L));
        app.getContentResolver().insert(MyContentProvider.CONTENT_URI3, row);
    }

    /** The main screen as the splash opens it, with the splash's network time. */
    static Main2Activity start(long timer) {
        controller = MainTaps.open(timer);
        return controller.get();
    }

    /** Draws the window as the system would (a few frames) and returns each text drawn, with where. */
    static Map<String, PointF> screen(View root) {
        // Keyed by text, so a text drawn twice keeps only its last position.
        final Map<String, PointF> texts = new LinkedHashMap<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, new PointF(x, y));
                super.drawText(text, x, y, paint);
            }
        };
        // Three passes, clearing each time, so only the texts of the last frame remain, after
        // custom views have laid themselves out while drawing.
        for (int i = 0; i < 3; i++) {
            texts.clear();
            root.draw(canvas);
        }
        return texts;
    }

    /** Hands the service starts the app asked for to the services, as the system would. */
    static void runServices(Main2Activity main) {
        // Drains the queue of started services. MusicService starts go to the activity's bound
        // mServ, and every other start goes to the shared countdown service. The one-second idle
        // then runs whatever those starts posted.
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (start.getComponent().getClassName().equals(MusicService.class.getName()))
                main.mServ.onStartCommand(start, 0, 1);
            else {
                if (countdown == null)
                    countdown = Robolectric.setupService(BroadcastService.class);
                countdown.onStartCommand(start, 0, 1);
            }
        }
        idle(1);
    }

    static View content(Activity activity) {
        // First child of the content frame, which is the view the activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * True only if every given text was drawn in the last frame.
     */
    static boolean shows(View view, String... texts) {
        return screen(view).keySet().containsAll(Arrays.asList(texts));
    }

    static void tapText(View view, String text) {
        // A text not drawn yields null here, and the tap then fails with an exception.
        PointF at = screen(view).get(text);
        tap(view, at.x, at.y);
    }

    /** Taps the music box and/or the sound box of a settings view, then save, where the view draws them. */
    static void tapSettings(View settings, boolean music, boolean sound) {
        // Taps where the settings view draws its boxes, with box as half the checkbox image
        // height. For an image 100 px tall, box is 50, and x is half the width plus 25. Music is
        // then at a third of the height, sound 95 px lower, and save 175 px below the music box.
        int box = BitmapFactory.decodeResource(app.getResources(), R.mipmap.checkboxon).getHeight() / 2;
        int x = settings.getWidth() / 2 + box / 2, top = settings.getHeight() / 3;
        if (music)
            tap(settings, x, top);
        if (sound)
            tap(settings, x, top + 20 + box + box / 2);
        tap(settings, x, top + 20 + box * 3 + 5);
    }

    static View dialogView() {
        // Draws the dialog's window first so its custom view finishes layout before it is
        // returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        screen(dialog.getWindow().getDecorView());
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Bluetooth has 1 win in 3 games, 33%, even counting the draw from 40 days ago. Net has 1 win
     * in 4, 25%. After another Bluetooth win is stored while the screen is stopped, coming back
     * must show 2 in 4, 50%.
     */
    @Test
    public void mainScreenShowsProfileRankCoinsAndWinPercentPerMode() {
        win("bluetooth", "win", 0);
        win("bluetooth", "lose", 1);
        win("bluetooth", "draw", 40);
        win("net", "win", 0);
        win("net", "lose", 0);
        win("net", "lose", 0);
        win("net", "lose", 0);
        Main2Activity main = start(System.currentTimeMillis());

        Bitmap picture = tile(main, "profile", null).getBitmap();
        assertEquals(GREEN, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertTrue(screen(main.mainView).containsKey("35"));

        tapTile(main, "smallPic", "bluetooth");
        Map<String, PointF> shown = screen(main.mainView);
        assertTrue(shown.containsKey(" 33%"));
        assertTrue(shown.containsKey("bluetooth"));
        tapTile(main, "smallPic", "online");
        assertTrue(screen(main.mainView).containsKey(" 25%"));

        // back from a Bluetooth duel that was won
        controller.pause().stop();
        win("bluetooth", "win", 0);
        controller.restart().start().resume();
        // Lets the restarted screen run its posted work and redraw before its tiles are tapped
        // again.
        idle(1);
        draw(main.getWindow().getDecorView());
        tapTile(main, "smallPic", "bluetooth");
        assertTrue(screen(main.mainView).containsKey(" 50%"));

        // The rank dialog reports the title 3 that profile() stored.
        tapTile(main, "rank", null);
        RankView ranks = (RankView) dialogView();
        assertEquals(3, ranks.getCurrentTitle());
    }

    @Test
    public void statisticsShowWinsLossesDrawsPerModeAndPeriod() {
        win("bluetooth", "win", 0);
        win("bluetooth", "win", 0);
        win("bluetooth", "lose", 3);
        win("bluetooth", "draw", 20);
        win("bluetooth", "win", 60);
        win("net", "lose", 0);
        win("net", "win", 10);
        Main2Activity main = start(System.currentTimeMillis());

        tapTile(main, "icon3", null);
        // The intent icon3 started is replayed to build the StatisticActivity it names.
        Intent next = shadowOf(main).getNextStartedActivity();
        View stats = content(Robolectric.buildActivity(StatisticActivity.class, next).setup().get());
        assertTrue(shows(stats, "WINS: 2", "LOSSES: 0", "DRAWS: 0"));
        tapText(stats, "7 days");
        assertTrue(shows(stats, "WINS: 2", "LOSSES: 1", "DRAWS: 0"));
        tapText(stats, "month");
        assertTrue(shows(stats, "WINS: 2", "LOSSES: 1", "DRAWS: 1"));

        // Net figures: today only the loss; month adds the win from 10 days ago.
        tap(stats, stats.getWidth() * 3 / 4, 5);
        assertTrue(shows(stats, "WINS: 0", "LOSSES: 1", "DRAWS: 0"));
        tapText(stats, "month");
        assertTrue(shows(stats, "WINS: 1", "LOSSES: 1", "DRAWS: 0"));

        // Titles in other words: the today and month tiles still switch the period.
        ((StatisticView) stats).setTodayTitle("Today");
        ((StatisticView) stats).setMonthTitle("Month");
        tap(stats, stats.getWidth() / 4, 5);
        tapText(stats, "Month");
        assertTrue(shows(stats, "WINS: 2", "LOSSES: 1", "DRAWS: 1"));
        tapText(stats, "Today");
        assertTrue(shows(stats, "WINS: 2", "LOSSES: 0", "DRAWS: 0"));
    }

    @Test
    public void settingsDialogSavesMusicAndSoundAndPausesOrStartsTheMusic() {
        SharedPreferences prefs = app.getSharedPreferences("myPref", 0);
        Main2Activity main = start(System.currentTimeMillis());
        runServices(main);
        // The player is the service's private mPlayer field, reached by reflection.
        MediaPlayer player = ReflectionHelpers.getField(main.mServ, "mPlayer");
        assertTrue(player.isPlaying());

        tapTile(main, "icon4", null);
        tapSettings(dialogView(), true, false);
        assertFalse(prefs.getBoolean("music", true));
        assertTrue(prefs.getBoolean("sound", false));
        assertFalse(player.isPlaying());

        tapTile(main, "icon4", null);
        tapSettings(dialogView(), true, true);
        runServices(main);
        assertTrue(prefs.getBoolean("music", false));
        assertFalse(prefs.getBoolean("sound", true));
        assertTrue(player.isPlaying());
    }

    @Test
    public void settingsScreenSavesTheTogglesAndOpensTheMainScreen() {
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View settings = content(screen);
        // Drawn once first so the view lays out and the tap points fall on its boxes.
        screen(settings);
        tapSettings(settings, false, true);

        SharedPreferences prefs = app.getSharedPreferences("myPref", 0);
        assertTrue(prefs.getBoolean("music", false));
        assertFalse(prefs.getBoolean("sound", true));
        assertEquals(Main2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
