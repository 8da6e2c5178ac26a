// Stand-in for the game's own main activity, the one the restore launcher hands off to. It is no
// part of the game: it only shows a plain screen with the game's name.
package com.synozo.world;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        text.setTextSize(32);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xFF2E7D32);
        setContentView(text);
    }
}
