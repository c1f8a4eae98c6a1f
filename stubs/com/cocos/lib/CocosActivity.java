/*
 * Stand-in for the Cocos engine's activity (com.cocos.lib.CocosActivity), which is not served by
 * any registry: a plain Activity whose content is one solid-colour view where the engine would
 * draw the game.
 */
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(20, 60, 40));
        setContentView(gameView);
    }
}
