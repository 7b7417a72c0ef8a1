package au.jallemex.app.api;

import android.util.Log;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.CancellationPolicy;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.ContractorOutStandingPayments;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.api.respone.ServicesDetailsResponse;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerAttributesPricesResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class RequestWrapper {
    /**
     * FULL_PATH ends with a slash, so endpoint names are appended without a leading one;
     * "get-payment-terms" gives <protocol>://backend.example/webservice/get-payment-terms. The
     * field is public and not final, so reassigning it changes the target of every call made
     * afterwards.
     */
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "backend.example",
            "webservice");

    /**
     * Fetches the login user's outstanding payments. Returns null for an empty body, for a body
     * that parses to null, or for any exception, including one thrown while reading the login
     * user's token. ShowErrorMessageServerDown is never called here.
     */
    public static ContractorOutStandingPayments getContractorOutStandingPayments() {
        ContractorOutStandingPayments resp = null;
        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";
            FormBody rb = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                // OkHttp's body().string() reads and closes the body and can be called only once,
                // so its result is kept in responseString.
                responseString = response.body().string();
            }

            // Receives the raw body, before fixResponseObjects rewrites it.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            // Checked after the rewrite, because the rewritten text is what gets parsed. The null
            // check also covers fixResponseObjects returning null.
            if (responseString == null || responseString.isEmpty()) {
                return null;
            }
            try {
                resp = MainApplication.gson.fromJson(responseString, ContractorOutStandingPayments.class);
                // Gson returns null rather than throwing for input such as the JSON literal null.
                if (resp == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }


    /**
     * Same endpoint as getContractorOutStandingPayments; the extra future=1 field selects the
     * future set. Null handling is identical.
     */
    public static ContractorOutStandingPayments getContractorOutStandingFuturePayments() {
        ContractorOutStandingPayments resp = null;
        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";
            FormBody rb = new FormBody.Builder()
                    .add("future", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments future" + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                return null;
            }
            try {
                resp = MainApplication.gson.fromJson(responseString, ContractorOutStandingPayments.class);
                if (resp == null) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }


    /**
     * Same endpoint again, with next_week=1. Here the response is logged before
     * sendWebServiceError is called; neither step alters responseString.
     */
    public static ContractorOutStandingPayments getContractorOutStandingNextWeekPayments() {
        ContractorOutStandingPayments resp = null;
        try {
            String url = FULL_PATH + "get-contractor-outStanding-payments";
            FormBody rb = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("next_week", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response get-contractor-outStanding-payments next week" + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                return null;
            }
            try {
                resp = MainApplication.gson.fromJson(responseString, ContractorOutStandingPayments.class);
                if (resp == null) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * The body is parsed without fixResponseObjects. An empty body makes Gson return null, which
     * triggers ShowErrorMessageServerDown. A parse exception is only printed and returns null with
     * no message.
     */
    public static PaymentTerms getPaymentTerms(String accessToken) {
        String url = FULL_PATH + "get-payment-terms";
        PaymentTerms paymentTerms = null;
        try {
            FormBody rb = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response get-payment-terms " + responseString);
            paymentTerms = MainApplication.gson.fromJson(responseString, PaymentTerms.class);
            if (paymentTerms == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paymentTerms;
    }

    /**
     * Same handling as getPaymentTerms: an empty body parses to null and triggers
     * ShowErrorMessageServerDown.
     */
    public static CancellationPolicy getCancellationPolicy(String accessToken) {
        String url = FULL_PATH + "get-cancelation-policy";
        CancellationPolicy cancellationPolicy = null;
        try {
            FormBody rb = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response get-cancelation-policy " + responseString);
            cancellationPolicy = MainApplication.gson.fromJson(responseString, CancellationPolicy.class);

            if (cancellationPolicy == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cancellationPolicy;
    }

    /**
     * The ids are sent as decimal text, so bookingID 42 becomes "42". isBaseVisit goes as-is into
     * is_base, and return_merged_visits is always 1. A null parse triggers
     * ShowErrorMessageServerDown and still returns null.
     */
    public static MsgResponse notifyAdminContractorLateForJob(String accessToken, int bookingID, int visitID, int isBaseVisit) {
        String responseString = "";
        String url = FULL_PATH + "fieldworker-running-late";
        MsgResponse msgResponse = null;
        try {
            FormBody rb = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("booking_id", bookingID + "")
                    .add("visit_id", visitID + "")
                    .add("is_base", isBaseVisit + "")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response fieldworker-running-late " + responseString);
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgResponse;
    }

    /**
     * Synchronized on the class, so only one price count runs at a time across threads. The
     * caller's builder is modified: company_id, os and new_number_format are appended to it.
     * FormBody.Builder keeps duplicates, so passing the same builder twice sends each of those
     * fields twice; use a fresh builder per call.
     */
    public synchronized static CustomerAttributesPricesResponse countServiceAndAttributesPrices(FormBody.Builder requestBody) {
        String url = FULL_PATH + "count-service-and-attributes-prices";
        CustomerAttributesPricesResponse resp = null;
        try {
            requestBody.add("company_id", Constants.COMPANY_ID);
            requestBody.add("os", "android");
            requestBody.add("new_number_format", "1");

            FormBody body = requestBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            String bodyRequest = request + "\n" + requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + bodyRequest);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response count-service-and-attributes-prices " + responseString);
            // An empty body returns null without ShowErrorMessageServerDown. Only a non-empty body
            // that parses to null shows it.
            if (!responseString.isEmpty()) {
                resp = MainApplication.gson.fromJson(responseString,
                        CustomerAttributesPricesResponse.class);
                if (resp == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Writes the request body into an okio Buffer and returns it as UTF-8 text. For a FormBody
     * this is the encoded form, so fields os=android and new_number_format=1 come out as
     * "os=android&new_number_format=1". A request with no body, such as a GET, yields "". Failures
     * return a marker string instead of throwing, so callers can pass the result straight to
     * logging and error reporting.
     */
    private static String requestBodyToString(final Request request) {
        try {
            // This is the same Request reference, not a copy. Writing a FormBody does not consume
            // it, so the body can still be read here after the call has executed.
            final Request copy = request;
            final Buffer buffer = new Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
            }
            return buffer.readUtf8();
        } catch (final IOException e) {

        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        } catch (final Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return "Exception";
        }
        return "Failed to read request body";
    }

    public static SearchCustomerResponse searchForCustomer(String accessToken, String customerLike) {
        SearchCustomerResponse searchCustomerResponse = null;
        try {
            String url = FULL_PATH + "customer-search";
            FormBody rb = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer-like", customerLike)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString customer-search " + responseString);
            searchCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);
            if (searchCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return searchCustomerResponse;
    }

    /**
     * Appends os and new_number_format to the caller's builder before building it, so reusing that
     * builder duplicates those fields. Both add-customer and edit-customer parse into
     * SearchCustomerResponse.
     */
    public static SearchCustomerResponse addCustomer(FormBody.Builder addCustomerBody) {
        SearchCustomerResponse searchCustomerResponse = null;
        try {
            String url = FULL_PATH + "add-customer";
            addCustomerBody.add("os", "android");
            addCustomerBody.add("new_number_format", "1");
            Request request = new Request.Builder()
                    .url(url)
                    .post(addCustomerBody.build())
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString add-customer " + responseString);
            searchCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);
            if (searchCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return searchCustomerResponse;
    }

    /**
     * Same shape as addCustomer, against edit-customer; the caller's builder is modified the same
     * way.
     */
    public static SearchCustomerResponse editCustomer(FormBody.Builder editCustomerBody) {
        SearchCustomerResponse searchCustomerResponse = null;
        try {
            String url = FULL_PATH + "edit-customer";
            editCustomerBody.add("os", "android");
            editCustomerBody.add("new_number_format", "1");

            Request request = new Request.Builder()
                    .url(url)
                    .post(editCustomerBody.build())
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }


            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString edit-customer " + responseString);
            searchCustomerResponse = MainApplication.gson.fromJson(responseString, SearchCustomerResponse.class);
            if (searchCustomerResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return searchCustomerResponse;
    }

    /**
     * Returns the raw response text, not a parsed object. Null means an empty or missing body, or
     * an exception.
     */
    public static String updateContractorSignature() {
        String responseString = null;
        try {
            String path = FULL_PATH + "update-contractor-signature";
            String url = path;
            try {
                // HttpUrl.parse returns null for a malformed URL. The NullPointerException that
                // follows sends control to the fallback below.
                HttpUrl.Builder builder = HttpUrl.parse(path).newBuilder();
                builder.addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token());
                builder.addQueryParameter("company_id", "" + MainApplication.getLoginUser().getCompany_id());
                builder.addQueryParameter("os", "android");
                url = builder.build().toString();
            } catch (Exception e) {
                // The fallback concatenates the token without percent-encoding, sends
                // Constants.COMPANY_ID instead of the login user's company id, and omits os.
                url = path + "?access_token=" + MainApplication.getLoginUser().getAccess_token() + "&company_id=" + Constants.COMPANY_ID;
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            // The query string carries the access token, so only the path is logged
            Log.i("RequestWrapper", "Request: " + path);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
                Log.i("RequestWrapper", "responseString update-contractor-signature " + responseString);
            } else {
                responseString = null;
            }

            if (responseString == null || responseString.isEmpty()) {
                // A GET has no body, so the second argument is "" here. The path is passed instead
                // of url, so the query string holding the access token is not included.
                sendWebServiceError(responseString, requestBodyToString(request), path);
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * isContractor only picks the contractor/ or customer/ path prefix. The body is the caller's
     * builder, to which return_all_service=1 is added.
     */
    public static CategoriesServicesResponse getServicesCategories(FormBody.Builder builder, boolean isContractor) {
        String url = "";
        if (isContractor) {
            url = FULL_PATH + "contractor/get-categories-list";
        } else {
            url = FULL_PATH + "customer/get-categories-list";
        }
        try {
            builder.add("return_all_service", "1");
            FormBody rb = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            // The call executes before the log line. Because a FormBody can be written again, the
            // log still shows the fields that were sent.
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request getContractorServicesCategories " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "Response: get-categories-list " + responseString);

            // An empty body here triggers ShowErrorMessageServerDown before returning null.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            CategoriesServicesResponse categoriesServicesResponse = MainApplication.gson.fromJson(responseString, CategoriesServicesResponse.class);
            if (categoriesServicesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return categoriesServicesResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The body is exactly the caller's builder; nothing is added to it.
     */
    public static ServicesByCategoryIDResponse getServicesByCategoryID(FormBody.Builder requestBody, boolean isContractor) {
        String url = "";
        if (isContractor) {
            url = FULL_PATH + "contractor/get-services-by-category-id";
        } else {
            url = FULL_PATH + "customer/get-services-by-category-id";
        }
        try {
            FormBody rb = requestBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request getServicesByCategoryID " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "Response: get-services-by-category-id " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            ServicesByCategoryIDResponse response1 = MainApplication.gson.fromJson(responseString, ServicesByCategoryIDResponse.class);
            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return response1;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    public static ServicesDetailsResponse getServicesDetails(FormBody.Builder requestBody, boolean isContractor) {
        String url = "";
        if (isContractor) {
            url = FULL_PATH + "contractor/get-service-details";
        } else {
            url = FULL_PATH + "customer/get-service-details";

        }
        try {

            FormBody rb = requestBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request getServicesDetails " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);


            Log.i("RequestWrapper", "Response: get-service-details " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            ServicesDetailsResponse response1 = MainApplication.gson.fromJson(responseString, ServicesDetailsResponse.class);
            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return response1;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static ServiceRatesResponse getServiceRates(int serviceId, String state,
                                                       int cityId, String suburb, String postCode) {
        String responseString = "";
        ServiceRatesResponse serviceRatesResponse = null;
        try {
            String url = FULL_PATH + "service-rates";
            // String concatenation turns a null state, suburb or postCode into the text "null", so
            // a null suburb sends suburb=null. A cityId of 0 is sent as "0".
            FormBody rb = new FormBody.Builder()
                    .add("service_id", serviceId + "")
                    .add("state", state + "")
                    .add("city_id", cityId + "")
                    .add("suburb", suburb + "")
                    .add("postcode", postCode + "")
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);


            Log.i("RequestWrapper", "get-rate-for-service: get-rate-for-service " + responseString);

            // Empty responses and responses that parse to null both return null without
            // ShowErrorMessageServerDown.
            if (responseString == null || responseString.isEmpty()) {
                return null;
            }
            serviceRatesResponse = MainApplication.gson.fromJson(responseString, ServiceRatesResponse.class);
            if (serviceRatesResponse == null) {
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return serviceRatesResponse;
    }

    /**
     * No fixResponseObjects is applied before parsing. get_booking_data is always 0, and pageNumm
     * is sent unchanged.
     */
    public static NotificationResponse getCustomerNotificationByPageNumber(int customer_id, String accessToken, int pageNumm) {
        String responseString = "";
        NotificationResponse notificationResponse = null;
        try {
            String url = FULL_PATH + "customer-notifications";
            FormBody rb = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("page_number", pageNumm + "")
                    .add("customer_id", customer_id + "")
                    .add("get_booking_data", "0")
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(rb)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "Response: customer-notifications   " + responseString);

            // responseString starts as "" and only string() can replace it, so isEmpty() alone
            // covers the empty case.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            notificationResponse = MainApplication.gson.fromJson(responseString, NotificationResponse.class);
            if (notificationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return notificationResponse;
    }

}
