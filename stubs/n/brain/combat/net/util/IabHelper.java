// Stand-in for the in-app billing helper (Google Play billing service): setup succeeds and the store
// holds no purchase, so a purchase flow answers unpaid. Only a test's own call to recordPurchase(sku)
// pays for the next purchase flow of that sku. Results are posted on the main looper; no method
// throws a checked exception.
package n.brain.combat.net.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final int OK = 0;
    private static final int UNPAID = 1;
    private static final int NOT_OWNED = 2;

    // Skus a test has paid for; each pays for one purchase flow.
    private static final ArrayList<String> paid = new ArrayList<String>();
    // Purchases made and not yet consumed, for one app (a new Application means a new process).
    private static final ArrayList<Purchase> held = new ArrayList<Purchase>();
    private static Context process;
    private static int orders;

    private boolean debug;

    // The test hook: pays for the next purchase flow of this sku.
    public static void recordPurchase(String sku) {
        paid.add(sku);
    }

    // The key would verify the store's signatures; this stand-in signs nothing.
    public IabHelper(Context context, String base64PublicKey) {
        Context app = context.getApplicationContext();
        if (app != process) {
            process = app;
            held.clear();
        }
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("setup");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
            }
        });
    }

    /**
     * Nothing checks that startSetup ran first, unlike the real helper, which throws
     * IllegalStateException before setup.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        log("query inventory, " + held.size() + " held");
        final Inventory inventory = new Inventory();
        for (Purchase p : held)
            inventory.addPurchase(p);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String developerPayload) {
        // activity and requestCode are ignored because no store screen opens, where the real
        // helper starts one under that request code.
        log("purchase flow for " + sku);
        final IabResult result;
        final Purchase purchase;
        if (paid.remove(sku)) {
            orders++;
            purchase = new Purchase(sku, "order_" + orders, developerPayload);
            held.add(purchase);
            result = new IabResult(OK, "Purchase successful.");
        } else {
            purchase = null;
            result = new IabResult(UNPAID, "Purchase of " + sku + " was not paid.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        log("consume " + purchase.getSku());
        final IabResult result = held.remove(purchase)
                ? new IabResult(OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(NOT_OWNED, "Item not owned: " + purchase.getSku());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    // The purchase flow opens no screen, so no activity result is ever its own.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void log(String message) {
        if (debug)
            Log.d("IabHelper", message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
