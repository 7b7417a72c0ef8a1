package au.jallemex.customer.customerpaymentmethodAPI.customerwePayAPI;

import com.wepay.android.TokenizationHandler;
import com.wepay.android.WePay;
import com.wepay.android.models.Config;
import com.wepay.android.models.PaymentInfo;

/**
 * The customer side's WePay client: tokenizes a card through the WePay SDK for the configured
 * account.
 */
public class CustomerWePay {
    private final WePay wePay;

    public CustomerWePay(Config config) {
        wePay = new WePay(config);
    }

    public void tokenize(PaymentInfo paymentInfo, TokenizationHandler handler) {
        wePay.tokenize(paymentInfo, handler);
    }
}
