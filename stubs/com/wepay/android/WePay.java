package com.wepay.android;

import com.wepay.android.models.Config;
import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

import java.util.Calendar;
import java.util.Random;

/**
 * Stand-in for WePay Android's entry point (not served): it contacts nothing. tokenize declines
 * a card WePay would refuse (no number, a number failing the check digit, a past expiry, a CVV
 * not of 3 or 4 digits) through onError, and otherwise hands a numeric token that names no card
 * to onSuccess on the calling thread.
 */
public class WePay {
    private final Config config;

    public WePay(Config config) {
        this.config = config;
    }

    public void tokenize(PaymentInfo info, TokenizationHandler handler) {
        String problem = declined(info);
        if (problem != null)
            handler.onError(info, new Error("invalid_params", problem));
        else
            handler.onSuccess(info, new PaymentToken(String.valueOf(1000000000L + new Random().nextInt(999999999))));
    }

    private static String declined(PaymentInfo info) {
        String number = info.getCardNumber() == null ? "" : info.getCardNumber().replace(" ", "");
        if (!number.matches("[0-9]{12,19}") || !luhn(number))
            return "Invalid credit card number";
        if (info.getCvv() == null || !info.getCvv().matches("[0-9]{3,4}"))
            return "Invalid CVV";
        int month, year;
        try {
            month = Integer.parseInt(info.getExpMonth());
            year = Integer.parseInt(info.getExpYear());
        } catch (Exception e) {
            return "Invalid expiration date";
        }
        Calendar now = Calendar.getInstance();
        int fullYear = year < 100 ? 2000 + year : year;
        if (month < 1 || month > 12 || fullYear < now.get(Calendar.YEAR) || (fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
            return "Invalid expiration date";
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
