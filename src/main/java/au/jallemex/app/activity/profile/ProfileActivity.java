package au.jallemex.app.activity.profile;

import android.os.Bundle;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.app.MainApplication;

/**
 * The contractor's account.
 */
public class ProfileActivity extends BaseActivity {
    private TextView tvName, tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        onRefresh();
    }

    /**
     * Shows the stored user again.
     */
    public void onRefresh() {
        if (MainApplication.getLoginUser() != null) {
            tvName.setText(MainApplication.getLoginUser().getUsername());
            tvStatus.setText(MainApplication.getLoginUser().getStatus());
        }
    }
}
