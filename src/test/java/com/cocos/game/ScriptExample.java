package com.cocos.game;

import com.cocos.lib.JsbBridgeWrapper;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The engine's part, for a run by hand (left out of the default test run): starts AppActivity as
 * Android would, sends each line "event [argument]" of the file that the property "script" names
 * to native through the bridge, runs the main looper and prints each event that native sends back.
 */
public class ScriptExample extends ScriptTestBase {
    @Test
    public void play() throws IOException {
        JsbBridgeWrapper.getInstance().setScriptCallback(
                (event, arg) -> System.out.println("native -> script: " + event + " " + arg));
        startApp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank()) continue;
            String[] parts = line.trim().split(" ", 2);
            System.out.println("script -> native: " + line.trim());
            send(parts[0], parts.length > 1 ? parts[1] : "");
        }
    }
}
