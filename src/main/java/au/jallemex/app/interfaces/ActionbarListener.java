package au.jallemex.app.interfaces;

import android.view.View;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

/**
 * Clicks on the custom action bar: back closes the screen.
 */
public class ActionbarListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ta_back && MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.onBackPressed();
    }
}
