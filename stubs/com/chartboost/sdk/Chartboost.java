// Stand-in for the Chartboost ad service: keeps the delegate and reports to it, on the main looper,
// a rewarded video cached, then shown to its end (display, completion with a reward of 1, close).
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Chartboost {
    private static final int REWARD = 1;

    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    // No ad service to reach and no activity state to follow.
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheRewardedVideo(final String location) {
        final ChartboostDelegate d = delegate;
        if (d == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                d.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        final ChartboostDelegate d = delegate;
        if (d == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                if (!d.shouldDisplayRewardedVideo(location))
                    return;
                d.didDisplayRewardedVideo(location);
                // The reward is always 1 here, while the real service passes the reward configured
                // for the app.
                d.didCompleteRewardedVideo(location, REWARD);
                d.didCloseRewardedVideo(location);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
