package com.squareup.sdk.pos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Square Point of Sale SDK's client: the charge intent opens
 * PosStandInActivity, whose result the parse methods read.
 */
public class PosClient {
    public static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";
    public static final String EXTRA_TOTAL_AMOUNT = "com.squareup.pos.TOTAL_AMOUNT";
    public static final String EXTRA_CURRENCY_CODE = "com.squareup.pos.CURRENCY_CODE";
    public static final String RESULT_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    public static final String RESULT_ERROR_CODE = "com.squareup.pos.ERROR_CODE";
    public static final String RESULT_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";

    private final Context context;

    PosClient(Context context) {
        this.context = context;
    }

    public Intent createChargeIntent(ChargeRequest request) {
        Intent intent = new Intent(context, PosStandInActivity.class).setAction(ACTION_CHARGE);
        intent.putExtra(EXTRA_TOTAL_AMOUNT, request.totalAmount);
        intent.putExtra(EXTRA_CURRENCY_CODE, request.currencyCode.name());
        return intent;
    }

    public ChargeRequest.Success parseChargeSuccess(Intent data) {
        return new ChargeRequest.Success(data.getStringExtra(RESULT_CLIENT_TRANSACTION_ID));
    }

    public ChargeRequest.Error parseChargeError(Intent data) {
        String code = data.getStringExtra(RESULT_ERROR_CODE);
        return new ChargeRequest.Error(code == null ? ChargeRequest.ErrorCode.UNEXPECTED : ChargeRequest.ErrorCode.valueOf(code),
                data.getStringExtra(RESULT_ERROR_DESCRIPTION));
    }

    public void launchPointOfSale() {
        context.startActivity(new Intent(context, PosStandInActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Only logs, where the SDK opens the Point of Sale listing in the Play Store.
     */
    public void openPointOfSalePlayStoreListing() {
        Log.i("PosClient", "The Point of Sale stand-in has no store listing");
    }
}
