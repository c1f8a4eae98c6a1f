/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.LoadAdError), which no registry reachable here serves.
 * The error that a failed load reports.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
