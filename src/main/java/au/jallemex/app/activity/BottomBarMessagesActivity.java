package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import au.jallemex.app.R;

/**
 * The contractor's messages; it is told (isDiscussionSend) when a message with photos went, so it
 * shows its list again.
 */
public class BottomBarMessagesActivity extends BaseActivity {
    LinearLayout llNoData;
    boolean isDiscussionSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_bar_messages);
        llNoData = findViewById(R.id.llNoData);
        llNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("isDiscussionSend", false))
            isDiscussionSend = true;
    }
}
