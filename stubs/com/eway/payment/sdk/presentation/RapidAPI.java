package com.eway.payment.sdk.presentation;

import com.eway.payment.sdk.data.beans.CardDetails;
import com.eway.payment.sdk.data.beans.NVPair;
import com.eway.payment.sdk.data.beans.Transaction;
import com.eway.payment.sdk.data.entities.EncryptItemsResponse;
import com.eway.payment.sdk.data.entities.RapidConfigurationException;
import com.eway.payment.sdk.data.entities.SubmitPayResponse;
import com.eway.payment.sdk.data.entities.UserMessageResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Response;

/**
 * Stand-in for eWAY Rapid's client (not served): it contacts nothing. encryptValues turns each
 * value into "eCrypted:…" that names no card (kept here only to check the card at submit);
 * submitPayment declines a card eWAY would refuse (no number, a number failing the check digit,
 * a past expiry, a CVN not of 3 or 4 digits, no amount) with its error codes, and otherwise gives
 * an access code.
 */
public class RapidAPI {
    private static String publicAPIKey;
    private static String rapidEndpoint;
    private static final Map<String, String> plain = new HashMap<>();
    private static final Map<String, String> messages = new HashMap<>();

    static {
        messages.put("V6110", "Invalid card number");
        messages.put("V6106", "Invalid card CVN");
        messages.put("V6101", "Invalid card expiry month");
        messages.put("V6102", "Invalid card expiry year");
        messages.put("D4454", "Card expired");
        messages.put("V6011", "Invalid payment amount");
    }

    public static void setPublicAPIKey(String key) {
        publicAPIKey = key;
    }

    public static void setRapidEndpoint(String endpoint) {
        rapidEndpoint = endpoint;
    }

    public static Response<EncryptItemsResponse> encryptValues(List<NVPair> values) throws RapidConfigurationException {
        configured();
        List<NVPair> items = new ArrayList<>();
        for (NVPair pair : values) {
            String encrypted = "eCrypted:" + UUID.randomUUID();
            synchronized (plain) {
                plain.put(encrypted, pair.getValue());
            }
            items.add(new NVPair(pair.getName(), encrypted));
        }
        return Response.success(new EncryptItemsResponse(items, null));
    }

    /**
     * Judges the card here with no server: a number or CVN that encryptValues did not make reads
     * as missing, each failing check adds its code, and the codes are joined with commas under
     * status Declined, still inside a successful Response.
     */
    public static Response<SubmitPayResponse> submitPayment(Transaction transaction) throws RapidConfigurationException {
        configured();
        CardDetails card = transaction.getCustomer().getCardDetails();
        String number, cvn;
        synchronized (plain) {
            number = plain.get(card.getNumber());
            cvn = plain.get(card.getCVN());
        }
        List<String> errors = new ArrayList<>();
        if (number == null || !number.replace(" ", "").matches("[0-9]{12,19}") || !luhn(number.replace(" ", "")))
            errors.add("V6110");
        if (cvn == null || !cvn.matches("[0-9]{3,4}"))
            errors.add("V6106");
        int month = parse(card.getExpiryMonth()), year = parse(card.getExpiryYear());
        if (month < 1 || month > 12)
            errors.add("V6101");
        else if (year < 0)
            errors.add("V6102");
        else {
            Calendar now = Calendar.getInstance();
            int fullYear = year < 100 ? 2000 + year : year;
            if (fullYear < now.get(Calendar.YEAR) || (fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1))
                errors.add("D4454");
        }
        if (transaction.getPayment().getTotalAmount() <= 0)
            errors.add("V6011");
        if (!errors.isEmpty())
            return Response.success(new SubmitPayResponse(null, "Declined", String.join(",", errors)));
        return Response.success(new SubmitPayResponse("AC" + UUID.randomUUID().toString().replace("-", ""), "Accepted", null));
    }

    /**
     * Ignores language and answers from the fixed table above, giving back any unknown code as its
     * own trimmed text, while the real client asks eWAY for messages in that language.
     */
    public static UserMessageResponse userMessage(String language, String errorCodes) {
        List<String> list = new ArrayList<>();
        for (String code : errorCodes.split(","))
            list.add(messages.containsKey(code.trim()) ? messages.get(code.trim()) : code.trim());
        return new UserMessageResponse(list);
    }

    private static void configured() throws RapidConfigurationException {
        if (publicAPIKey == null || rapidEndpoint == null)
            throw new RapidConfigurationException("The public API key and the Rapid endpoint must be set");
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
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
