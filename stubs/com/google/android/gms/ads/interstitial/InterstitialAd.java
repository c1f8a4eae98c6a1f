/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.interstitial.InterstitialAd), which no registry reachable here serves.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        FullScreenAd.load(context, loadCallback, new InterstitialAd());
    }

    public void show(Activity activity) {
        present(null);
    }
}
