/*
 * Robolectric tests of the coin balance on the main screen: buying a ten-coin pack through the
 * billing dialog, and paying coins to refill an empty timer. Each test reads the "coins" count
 * from the "myPref" preferences and checks it against the text of the "coin" tile. One helper taps
 * the coin tile and then a point in the billing dialog. The other seeds "mainPref" so the screen
 * opens with an empty timer, then opens the refill question. It finds the yes button by recording
 * where the dialog draws it, and taps there.
 */
package n.brain.combat.main;

import static n.brain.combat.main.MainTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import n.brain.combat.AppHost;
import n.brain.combat.BroadcastService;
import n.brain.combat.R;
import n.brain.combat.net.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinsTest {

    /**
     * Application context, taken fresh in each setUp after AppHost.setUp.
     */
    Context app;
    /**
     * Handle on the "myPref" preferences that hold the coin count the assertions read.
     */
    SharedPreferences myPref;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
        myPref = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /**
     * Expects the coin tile to open billingAlertDialog, then taps half-way across and 25 px down
     * in the billing view, the spot these tests treat as the ten-coin pack.
     */
    private void buyTenCoins(Main2Activity main) {
        tapTile(main, "coin", null);
        assertSame(main.billingAlertDialog, ShadowDialog.getLatestDialog());
        tap(main.billingDialog, main.billingDialog.getWidth() / 2, 25);
    }

    /**
     * Returns the text of the first "coin" tile, or null when there is none; unlike MainTaps.tile
     * it does not throw.
     */
    private String coinTile(Main2Activity main) {
        for (MainTile tile : main.mainView.mainTileList)
            if (tile.getTypeOfTile().equals("coin"))
                return tile.getText();
        return null;
    }

    /**
     * Without a recorded purchase the same taps only end in an "Error" text in the earn-coins
     * dialog and the balance stays 20; once COINS10 is recorded, 20 becomes 30 in both the
     * preference and the tile.
     */
    @Test
    public void aPackIsBoughtOnlyWhenPaid() {
        Main2Activity main = start();

        buyTenCoins(main);
        assertSame(main.earnCoinsAlertDialog, ShadowDialog.getLatestDialog());
        assertTrue(main.earnCoinsDialog.getTextForDialog().startsWith("Error"));
        // The default of 20 lets this hold whether or not the key was ever written.
        assertEquals(20, myPref.getInt("coins", 20));
        assertEquals("20", coinTile(main));

        IabHelper.recordPurchase(Main2Activity.COINS10);
        buyTenCoins(main);
        assertEquals(30, myPref.getInt("coins", 0));
        assertEquals("30", coinTile(main));
    }

    /**
     * Writes the coin count, then saves a countdown that started now with 3 * ONE_CURRENT_MILISEC
     * + 30000 ms left. The test expects start() to read this as current timer 0. The two taps
     * reach the refill question, and the yes button is pressed before the screen is returned.
     */
    private Main2Activity emptyTimerOffersRefill(int coins) {
        myPref.edit().putInt("coins", coins).commit();
        long now = System.currentTimeMillis();
        app.getSharedPreferences("mainPref", Context.MODE_PRIVATE).edit()
                .putLong("time_now", now).putLong("time_left", 3 * Main2Activity.ONE_CURRENT_MILISEC + 30000).commit();
        Main2Activity main = start();
        assertEquals(0, main.mainView.getCurrentTimer());

        tapTile(main, "smallPic", "online");
        tapTile(main, "bigPic", null);
        assertSame(main.earnCoinsAlertDialog, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.refill), main.earnCoinsDialog.getTextForDialog());

        final EarnCoinsDialog yesNo = main.earnCoinsDialog;
        final float[] yes = new float[2];
        Bitmap first = Bitmap.createBitmap(yesNo.getWidth(), yesNo.getHeight(), Bitmap.Config.ARGB_8888);
        // The first drawBitmap of yesNo.button records the button's centre; the yes[0] == 0 guard
        // keeps later draws from overwriting it.
        yesNo.draw(new Canvas(first) {
            @Override
            public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
                if (b == yesNo.button && yes[0] == 0) {
                    yes[0] = left + b.getWidth() / 2;
                    yes[1] = top + b.getHeight() / 2;
                    // Maps the centre through the canvas's current matrix into bitmap coordinates,
                    // which equal the dialog's view coordinates because the bitmap is the view's
                    // size.
                    getMatrix().mapPoints(yes);
                }
                super.drawBitmap(b, left, top, paint);
            }
        });
        // the question is laid out alike on each draw, after the button labels
        Bitmap again = Bitmap.createBitmap(yesNo.getWidth(), yesNo.getHeight(), Bitmap.Config.ARGB_8888);
        yesNo.draw(new Canvas(again));
        assertTrue(first.sameAs(again));
        tap(yesNo, yes[0], yes[1]);
        return main;
    }

    /**
     * With 20 coins, yes costs four (20 to 16) and restarts BroadcastService with currentTimer 4.
     * The saved time_now plus time_left must not lie in the future.
     */
    @Test
    public void refillTakesFourCoinsAndFillsTheTimer() {
        Main2Activity main = emptyTimerOffersRefill(20);

        assertEquals(16, myPref.getInt("coins", 0));
        // The last start is taken because start() may already have started services earlier.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent timer = started.get(started.size() - 1);
        assertEquals(BroadcastService.class.getName(), timer.getComponent().getClassName());
        assertEquals(4, timer.getIntExtra("currentTimer", -1));
        SharedPreferences saved = app.getSharedPreferences("mainPref", Context.MODE_PRIVATE);
        assertTrue(saved.getLong("time_now", 0) + saved.getLong("time_left", 0) <= System.currentTimeMillis());
        assertEquals("16", coinTile(main));
    }

    /**
     * With 3 coins, fewer than the four a refill costs, yes opens the pack list instead and the
     * balance stays 3.
     */
    @Test
    public void refillWithTooFewCoinsOpensThePacks() {
        Main2Activity main = emptyTimerOffersRefill(3);

        assertSame(main.billingAlertDialog, ShadowDialog.getLatestDialog());
        assertEquals(3, myPref.getInt("coins", 0));
    }
}
