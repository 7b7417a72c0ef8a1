package com.squareup.sdk.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Square Point of Sale app: shows the amount and takes it with Charge, which
 * returns a client transaction id, or gives it back with Cancel. An amount of nothing is refused,
 * and a second charge while one is open is reported as already in progress. Contacts nothing.
 */
public class PosStandInActivity extends Activity {
    /**
     * Stands in for the Square app's own open-transaction check; being static, it lasts only for
     * this process, and only the instance that opened a charge clears it.
     */
    private static boolean inProgress = false;
    private boolean charging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int amount = getIntent().getIntExtra(PosClient.EXTRA_TOTAL_AMOUNT, 0);
        if (inProgress) {
            error(ChargeRequest.ErrorCode.TRANSACTION_ALREADY_IN_PROGRESS, "A transaction is already in progress.");
            return;
        }
        if (amount <= 0) {
            error(ChargeRequest.ErrorCode.INVALID_REQUEST, "The amount must be greater than zero.");
            return;
        }
        inProgress = true;
        charging = true;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tvAmount = new TextView(this);
        tvAmount.setText(String.format(Locale.ENGLISH, "%s %.2f", getIntent().getStringExtra(PosClient.EXTRA_CURRENCY_CODE), amount / 100d));
        Button btnCharge = new Button(this);
        btnCharge.setText("Charge");
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is a random UUID, not the id of a payment Square actually took.
                setResult(RESULT_OK, new Intent().putExtra(PosClient.RESULT_CLIENT_TRANSACTION_ID, UUID.randomUUID().toString()));
                finish();
            }
        });
        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.addView(tvAmount);
        layout.addView(btnCharge);
        layout.addView(btnCancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        error(ChargeRequest.ErrorCode.TRANSACTION_CANCELED, "The transaction was canceled.");
    }

    private void error(ChargeRequest.ErrorCode code, String description) {
        setResult(RESULT_CANCELED, new Intent().putExtra(PosClient.RESULT_ERROR_CODE, code.name())
                .putExtra(PosClient.RESULT_ERROR_DESCRIPTION, description));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (charging)
            inProgress = false;
    }
}
