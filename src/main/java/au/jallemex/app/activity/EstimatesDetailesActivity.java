/*
 * Shows the number of the locally stored estimate whose id comes in the intent. The text view is
 * left as laid out when the lookup returns null, for example when the id is missing and read as 0.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Estimate;

/**
 * One estimate (extra "estimateID").
 */
public class EstimatesDetailesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_detailes);
        Estimate estimate = Estimate.getByID(getIntent().getIntExtra("estimateID", 0));
        if (estimate != null)
            ((TextView) findViewById(R.id.tv_estimate_num)).setText(estimate.getEstimate_number());
    }
}
