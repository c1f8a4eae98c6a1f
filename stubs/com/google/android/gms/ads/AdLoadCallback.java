/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdLoadCallback), which no registry reachable here serves.
 * The base of each ad kind's load callback.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
