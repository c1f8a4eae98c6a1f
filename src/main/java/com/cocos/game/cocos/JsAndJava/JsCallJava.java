/*
 * Holds one lazily created instance. Each of its methods forwards one script request directly to
 * the matching AdManage method, with no arguments and no result.
 */
package com.cocos.game.cocos.JsAndJava;

import com.cocos.game.cocos.AdManage;

/**
 * Script-to-native ad calls that JsbBridge makes, handed on to AdManage.
 */
public class JsCallJava {
    private static JsCallJava jsCallJava;

    public static JsCallJava getSingleton() {
        if (jsCallJava == null) {
            jsCallJava = new JsCallJava();
        }
        return jsCallJava;
    }

    public void showBanner() {
        AdManage.getSingleton().showBannerAd();
    }

    public void hideBanner() {
        AdManage.getSingleton().hideBannerAd();
    }

    public void showInterstitial() {
        AdManage.getSingleton().showInterstitialAd();
    }

    public void showRewardedInterstitialAd() {
        AdManage.getSingleton().showRewardedInterstitialAd();
    }
}
