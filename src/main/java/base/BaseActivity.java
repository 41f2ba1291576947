package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's activities: an AppCompatActivity, so pages live in AndroidX fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
