package com.squareup.sdk.pos;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Square's Point of Sale client, with the extras names of the Point of Sale API.
 */
public class PosClient {
    public static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";
    public static final String EXTRA_TOTAL_AMOUNT = "com.squareup.pos.TOTAL_AMOUNT";
    public static final String EXTRA_CURRENCY_CODE = "com.squareup.pos.CURRENCY_CODE";
    public static final String EXTRA_CLIENT_ID = "com.squareup.pos.CLIENT_ID";
    public static final String RESULT_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    public static final String RESULT_ERROR_CODE = "com.squareup.pos.ERROR_CODE";
    public static final String RESULT_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";

    private final Context context;
    private final String applicationId;

    PosClient(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public Intent createChargeIntent(ChargeRequest request) {
        return new Intent(ACTION_CHARGE)
                .putExtra(EXTRA_CLIENT_ID, applicationId)
                .putExtra(EXTRA_TOTAL_AMOUNT, request.totalAmount)
                .putExtra(EXTRA_CURRENCY_CODE, request.currencyCode.name());
    }

    public ChargeRequest.Success parseChargeSuccess(Intent data) {
        return new ChargeRequest.Success(data.getStringExtra(RESULT_CLIENT_TRANSACTION_ID));
    }

    public ChargeRequest.Error parseChargeError(Intent data) {
        String code = data.getStringExtra(RESULT_ERROR_CODE);
        return new ChargeRequest.Error(code == null ? ChargeRequest.ErrorCode.UNKNOWN : ChargeRequest.ErrorCode.valueOf(code),
                data.getStringExtra(RESULT_ERROR_DESCRIPTION));
    }

    /**
     * Nothing to open here: the store is not reached.
     */
    public void openPointOfSalePlayStoreListing() {
    }

    public void launchPointOfSale() {
    }
}
