package example;

import android.app.Activity;

/**
 * The game's launcher activity: the page the SDK returns to and counts as the game's main page.
 */
public class GameActivity extends Activity {
}
