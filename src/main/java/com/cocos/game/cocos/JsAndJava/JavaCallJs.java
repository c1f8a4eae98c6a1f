/*
 * Turns native ad outcomes into script events. Each public method names its event and passes the
 * code and message to dispatch. dispatch builds a map, serialises it with Gson and sends the
 * result through the Cocos script bridge.
 */
package com.cocos.game.cocos.JsAndJava;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Native-to-script ad results. Each method sends an event of its own name with the JSON
 * {"code":code,"msg":msg}.
 */
public class JavaCallJs {
    private static JavaCallJs javaCallJs;

    public static JavaCallJs getSingleton() {
        if (javaCallJs == null) {
            javaCallJs = new JavaCallJs();
        }
        return javaCallJs;
    }

    public void closeInterstitial(int code, String msg) {
        dispatch("closeInterstitial", code, msg);
    }

    public void closeRewarded(int code, String msg) {
        dispatch("closeRewarded", code, msg);
    }

    public void closeRewardedInterstitialAd(int code, String msg) {
        dispatch("closeRewardedInterstitialAd", code, msg);
    }

    private void dispatch(String event, int code, String msg) {
        // HashMap keeps no key order, so the JSON may list msg before code. The script has to read
        // the fields by key.
        Map<String, Object> dict = new HashMap<>();
        dict.put("code", code);
        dict.put("msg", msg);

        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript(event, json);
    }
}
