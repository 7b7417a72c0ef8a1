package cards.pay.paycardsrecognizer.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the PayCards recognizer's scan screen: there is no camera scanning here, so the
 * scan ends as canceled and the card is typed in.
 */
public class ScanCardStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
