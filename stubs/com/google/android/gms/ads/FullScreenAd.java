/*
 * Part of the stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: the
 * loading and showing that its interstitial, rewarded and rewarded interstitial stand-ins share.
 * A load posts onAdLoaded while the device has an active network, else a network error. A show
 * posts onAdShowedFullScreenContent, the reward for the rewarded kinds, then
 * onAdDismissedFullScreenContent; an ad that was already shown posts a failure to show instead.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private static final String DOMAIN = "com.google.android.gms.ads";
    private FullScreenContentCallback callback;
    private boolean shown;

    protected static <T extends FullScreenAd> void load(Context context, AdLoadCallback<T> loadCallback, T ad) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        post(() -> {
            if (online) {
                loadCallback.onAdLoaded(ad);
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "Network error.", DOMAIN));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback current = callback;
        if (shown) {
            post(() -> current.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN)));
            return;
        }
        shown = true;
        post(() -> {
            current.onAdShowedFullScreenContent();
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem());
            }
            current.onAdDismissedFullScreenContent();
        });
    }
}
