package com.wepay.android;

import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

/**
 * Stand-in for WePay Android's tokenization handler.
 */
public interface TokenizationHandler {
    void onSuccess(PaymentInfo paymentInfo, PaymentToken token);

    void onError(PaymentInfo paymentInfo, Error error);
}
