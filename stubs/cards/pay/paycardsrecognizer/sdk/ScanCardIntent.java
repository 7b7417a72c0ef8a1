package cards.pay.paycardsrecognizer.sdk;

import android.content.Context;
import android.content.Intent;

import cards.pay.paycardsrecognizer.sdk.ui.ScanCardActivity;

/**
 * Stand-in for the PayCards recognizer's scan intent (not served): an intent for the scanner
 * screen, which answers with a Card under RESULT_PAYCARDS_CARD. The stand-in screen scans
 * nothing and answers as cancelled.
 */
public class ScanCardIntent {
    public static final String RESULT_PAYCARDS_CARD = "RESULT_PAYCARDS_CARD";

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Intent build() {
            return new Intent(context, ScanCardActivity.class);
        }
    }
}
