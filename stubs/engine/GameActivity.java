/*
 * Stand-in for the game engine's activity, a host that is not rebuilt here. The real one runs the
 * game and its JS code, which calls com.utils.GameCommonUtils and BuglyExceptionHandler by name.
 * This one only shows a plain view so that the welcome screen has a game to lead into.
 */
package engine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Game");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x20, 0x40, 0x60));
        setContentView(view);
    }
}
