package au.jallemex.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the contractor side's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
