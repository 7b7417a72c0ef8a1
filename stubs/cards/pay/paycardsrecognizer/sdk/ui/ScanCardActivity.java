package cards.pay.paycardsrecognizer.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the PayCards recognizer's camera screen: there is no recognizer here, so it
 * answers at once as a cancelled scan and the card is typed instead.
 */
public class ScanCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
