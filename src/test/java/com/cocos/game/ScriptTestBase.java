package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.cocos.game.cocos.AdManage;
import com.cocos.game.cocos.BluetoothTools;
import com.cocos.game.cocos.JsbBridge;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the engine and the game's script: starts AppActivity as Android would, sends script events
 * through the bridge and records what native sends back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptTestBase {
    /** Each event that native sent to script: {name, argument}. */
    protected final List<String[]> events = new CopyOnWriteArrayList<>();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(JsbBridgeWrapper.class, "instance", null);
        ReflectionHelpers.setStaticField(JsbBridge.class, "jsbBridge", null);
        ReflectionHelpers.setStaticField(AdManage.class, "adManage", null);
        ReflectionHelpers.setStaticField(BluetoothTools.class, "single", null);
        JsbBridgeWrapper.getInstance().setScriptCallback((event, arg) -> events.add(new String[]{event, arg}));
    }

    @After
    public void endActivity() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected AppActivity startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().sendToNative(event, arg);
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The arguments of the events of that name, in order. */
    protected List<String> args(String event) {
        List<String> found = new ArrayList<>();
        for (String[] e : events) {
            if (e[0].equals(event)) found.add(e[1]);
        }
        return found;
    }

    protected List<String> names() {
        List<String> found = new ArrayList<>();
        for (String[] e : events) found.add(e[0]);
        return found;
    }

    protected static JsonObject json(String arg) {
        return JsonParser.parseString(arg).getAsJsonObject();
    }

    /** Runs the main looper until an event of that name has come, for work on other threads. */
    protected List<String> await(String event, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (args(event).size() >= count) return args(event);
            Thread.sleep(10);
        }
        fail("no " + event + " after " + names());
        return null;
    }
}
