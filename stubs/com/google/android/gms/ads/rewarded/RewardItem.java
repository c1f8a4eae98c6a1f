/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded.RewardItem), which no registry reachable here serves.
 * The reward that a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
