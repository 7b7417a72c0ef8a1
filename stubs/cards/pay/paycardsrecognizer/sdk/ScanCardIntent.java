package cards.pay.paycardsrecognizer.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;

/**
 * Stand-in for the PayCards recognizer (not served): the scan opens ScanCardStandInActivity,
 * which has no camera and reads no card.
 */
public class ScanCardIntent {

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Intent build() {
            return new Intent(activity, ScanCardStandInActivity.class);
        }
    }
    public static final String RESULT_PAYCARDS_CARD = "RESULT_PAYCARDS_CARD";
}
