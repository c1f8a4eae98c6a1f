/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView), which no registry reachable here serves.
 * A plain view that, once loadAd ran, shows a solid bar of its ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
        setBackgroundColor(Color.rgb(230, 160, 30));
    }
}
