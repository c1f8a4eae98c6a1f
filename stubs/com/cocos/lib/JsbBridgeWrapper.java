/*
 * Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridgeWrapper), which is not
 * served by any registry. Only the members that the project calls, plus the script's side that the
 * engine plays: sendToNative hands a script event to the native listeners of that name, and the
 * script callback receives each event that native dispatches.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();
    private volatile BiConsumer<String, String> script;

    public static synchronized JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public synchronized void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /** Native to script. */
    public void dispatchEventToScript(String eventName, String arg) {
        BiConsumer<String, String> receiver = script;
        if (receiver != null) {
            receiver.accept(eventName, arg);
        }
    }

    /** The script's side: receives each event that native dispatches. */
    public void setScriptCallback(BiConsumer<String, String> callback) {
        script = callback;
    }

    /** The script's side: sends an event to the native listeners of that name. */
    public void sendToNative(String eventName, String arg) {
        List<OnScriptEventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(eventName, new ArrayList<>()));
        }
        for (OnScriptEventListener listener : targets) {
            listener.onScriptEvent(arg);
        }
    }
}
