package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ContractorAgreementsResponse;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.FileAttachmentResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.TypeMsgResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
import au.jallemex.customer.response.customerproperties.CustomerProperties;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers, one per web service endpoint. Each makes a blocking OkHttp call with execute(),
 * so it must run off the Android main thread. Each returns the parsed model or null, and no
 * exception leaves these methods because every one is caught inside.
 */
public class RequestWrapper {
    /**
     * Read on every call by the GET routes in getContractorAgreementsById and sendEstimateEmail.
     * The POST methods go through FULL_PATH and do not read it.
     */
    public static String SITE = "portal.service.example";
    public static String PROTOCOL = "https";
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "portal.service.example",
            "webservice");

    /**
     * Posts booking_id with the caller's token. Unlike most methods here it parses the raw body,
     * without going through Utils.fixResponseObjects.
     */
    public static FileAttachmentResponse getFileAttachment(int bookingId, String access_token) {
        FileAttachmentResponse fileAttachmentResponse = null;
        String response = "";
        String urlPath = "";
        try {
            urlPath = FULL_PATH + "contractor/get-booking-attachments";
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("booking_id", "" + bookingId)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();

            // No method in this class checks the HTTP status. A non-2xx body goes through the same
            // empty and parse steps, and text that is not valid JSON throws into the catch, which
            // leads to a null return.
            Response httpResponse = MainApplication.client.newCall(request).execute();
            // This log runs after execute(), so a request that fails at the network level is never
            // logged.
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }

            // The raw body and the request go to sendWebServiceError before the empty check, so an
            // empty reply is passed there too.
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), "Response: contractor/get-booking-attachments   " + response);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            // This is the only method here that checks the authorisation flag. The others return
            // whatever the body parses to.
            fileAttachmentResponse = MainApplication.gson.fromJson(response, FileAttachmentResponse.class);
            if (fileAttachmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // When the flag is false the dialog is shown, but the parsed object is still returned.
            // A non-null result therefore does not by itself mean the request was allowed.
            if (!fileAttachmentResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        // The result is null on an empty body, a null parse, or an exception thrown before
        // parsing. A throw after parsing, for example from the dialog, still returns the parsed
        // object.
        return fileAttachmentResponse;
    }



    /**
     * The access token comes from the logged-in user at call time, not from a parameter.
     */
    public static MsgTypeResponse editBio(String bio_text) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse msgTypeResponse = null;

        try {
            urlPath = FULL_PATH + "edit-bio";

            // The string concatenation sends a null bio_text as the text "null".
            RequestBody formBody = new FormBody.Builder()
                    .add("bio_text", "" + bio_text)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: edit-bio" + response);
            // A null or empty result from Utils.fixResponseObjects is handled like an empty body:
            // ShowErrorMessageServerDown, then a null return. The methods below follow the same
            // rule.
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(fixedResponse, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /*
     * Get customer property fields
     * */
    public static CustomerProperties getCustomerPropertyFields(String user_role, String access_token, int CustomerId,
                                                               int customer_property_id, int property_id) {
        String response = "";
        String urlPath = "";
        CustomerProperties customerProperties = null;

        try {
            urlPath = FULL_PATH + "get-customer-property-fields";
            // access_token and user_role are added without concatenation, so a null in either one
            // makes the builder throw. The catch then turns that into a null return.
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", user_role)
                    .add("customer_id", CustomerId + "")
                    .add("customer_property_id", customer_property_id + "")
                    .add("property_id", property_id + "")
                    .build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }

            Log.i(RequestWrapper.class.getSimpleName(), " response: get-customer-property-fields" + response);
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerProperties = MainApplication.gson.fromJson(fixedResponse, CustomerProperties.class);
            if (customerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return customerProperties;
    }

    /*
     * Get customer properties
     * */
    public static CompanyCustomerPropertiesResponse getCompanyCustomerProperties(String access_token, int customerId, String user_role) {
        String response = "";
        String urlPath = "";
        CompanyCustomerPropertiesResponse getCustomerProperties = null;

        try {
            urlPath = FULL_PATH + "get-company-customer-properties";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("os", "android")
                    .add("new_number_format", "1")
                    .add("user_role", user_role)
                    .add("customer_id", "" + customerId);

            // A customerId of -1 marks a caller without a login, so company_id is sent in place of
            // the access token. customer_id is still sent, as the text "-1".
            if (customerId == -1) {
                builder.add("company_id", Constants.COMPANY_ID);
            } else {
                // The concatenation turns a null token into the text "null" instead of throwing.
                builder.add("access_token", "" + access_token);
            }
            RequestBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: get-company-customer-properties" + response);

            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            getCustomerProperties = MainApplication.gson.fromJson(fixedResponse, CompanyCustomerPropertiesResponse.class);
            if (getCustomerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return getCustomerProperties;
    }

    /*
     * Save customer property fields
     * */
    public static MsgTypeResponse savePropertyFields(String access_token, String user_role,
                                                     int customer_id, int is_new,
                                                     int property_id, String dataArray) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse propertyFieldStatus = null;

        try {
            urlPath = FULL_PATH + "save-property-fields";
            // data is sent exactly as given, and a null dataArray becomes the text "null". Every
            // write call in this class sends return_merged_visits as 1.
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", user_role)
                    .add("customer_id", customer_id + "")
                    .add("is_new", is_new + "")
                    .add("property_id", property_id + "")
                    .add("data", dataArray + "")
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: save-property-fields" + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            propertyFieldStatus = MainApplication.gson.fromJson(fixedResponse, MsgTypeResponse.class);
            if (propertyFieldStatus == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return propertyFieldStatus;
    }

    /*
     * Save customer property fields when edit old field
     * */
    public static MsgTypeResponse savePropertyFieldsEdit(String user_role, String access_token,
                                                         int customer_id, int is_new,
                                                         int property_id, int customer_property_id, String dataArray) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse propertyFieldStatus = null;

        try {
            urlPath = FULL_PATH + "save-property-fields";
            // Same endpoint as savePropertyFields. The only extra field is customer_property_id.
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", user_role)
                    .add("customer_id", customer_id + "")
                    .add("is_new", is_new + "")
                    .add("property_id", property_id + "")
                    .add("customer_property_id", customer_property_id + "")
                    .add("data", dataArray + "")
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: save-property-fields Edit" + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            propertyFieldStatus = MainApplication.gson.fromJson(fixedResponse, MsgTypeResponse.class);
            if (propertyFieldStatus == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return propertyFieldStatus;
    }

    /*
     * Delete property from list*/
    public static MsgTypeResponse deleteCustomerProperty(String access_token, int customer_id, int customer_property_id) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse propertyFieldStatus = null;
        try {
            urlPath = FULL_PATH + "delete-customer-property";

            // user_role is fixed to "customer" here. The other property calls take it as a
            // parameter.
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("customer_id", customer_id + "")
                    .add("customer_property_id", customer_property_id + "")
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: delete-customer-property" + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            propertyFieldStatus = MainApplication.gson.fromJson(fixedResponse, MsgTypeResponse.class);
            if (propertyFieldStatus == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();

        }

        return propertyFieldStatus;
    }

    /**
     * Returns null on an empty or unparsable body, with ShowErrorMessageServerDown. It also
     * returns null on any exception, which is only recorded.
     */
    public static GetCustomerProperties getCustomerProperties(String user_role, String access_token, int customer_id, int bookingId) {
        String response = "";
        String urlPath = "";
        GetCustomerProperties getCustomerProperties = null;

        try {
            urlPath = FULL_PATH + "customer/get-customer-properties";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("os", "android")
                    .add("new_number_format", "1")
                    .add("customer_id", "" + customer_id)
                    .add("user_role", user_role);
            // Same -1 rule as getCompanyCustomerProperties: company_id replaces access_token, and
            // customer_id still goes out as "-1".
            if (customer_id == -1) {
                builder.add("company_id", Constants.COMPANY_ID);
            } else {
                builder.add("access_token", "" + access_token);
            }

            // booking_id is always present in the form. A bookingId of 0 is sent as an empty
            // value, not as "0".
            if (bookingId == 0) {
                builder.add("booking_id", "");
            } else {
                builder.add("booking_id", "" + bookingId);
            }

            RequestBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();

            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: customer/get-customer-properties" + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            getCustomerProperties = MainApplication.gson.fromJson(fixedResponse, GetCustomerProperties.class);
            if (getCustomerProperties == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return getCustomerProperties;
    }

    /**
     * Replaces the booking's property list with the ids in selected, sent as one JSON array
     * string.
     */
    public static MsgTypeResponse updateBookingCustomerProperties(String access_token, String user_role, int booking_id, JSONArray selected) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse updateBookingStatus = null;

        try {
            urlPath = FULL_PATH + "update-booking-customer-properties";

            // selected.toString() gives the JSON array text, for example [12,40]. A null selected
            // throws, and the method returns null.
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", "" + access_token)
                    .add("user_role", user_role)
                    .add("booking_id", "" + booking_id)
                    .add("customer_property_ids", selected.toString())
                    .add("return_merged_visits", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);

            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: update-booking-customer-properties"
                    + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            updateBookingStatus = MainApplication.gson.fromJson(fixedResponse,
                    MsgTypeResponse.class);
            if (updateBookingStatus == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return updateBookingStatus;
    }

    /**
     * The token comes from the logged-in user. Only customer_id is taken from the caller.
     */
    public static MsgTypeResponse deleteCustomer(int customerId) {
        String response = "";
        String urlPath = "";
        MsgTypeResponse updateBookingStatus = null;
        try {
            urlPath = FULL_PATH + "contractor/delete-customer";
            RequestBody formBody = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("customer_id", customerId + "")
                    .add("return_merged_visits", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();

            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: delete-customer" + response);
            String fixedResponse = Utils.fixResponseObjects(response);
            if (fixedResponse == null || fixedResponse.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            updateBookingStatus = MainApplication.gson.fromJson(fixedResponse,
                    MsgTypeResponse.class);
            if (updateBookingStatus == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return updateBookingStatus;
    }

    /**
     * Guest call keyed only by Constants.COMPANY_ID. Its result may be null without any message
     * shown.
     */
    public static CompanyBusinessAddress getCompanyBusinessAddressCustomerGuest() {
        String response="";
        String urlPath = "";
        CompanyBusinessAddress companyBusinessAddress = null;

       try {
           urlPath = FULL_PATH + "get-company-business-address-customer-guest";

           RequestBody formBody = new FormBody.Builder()
                   .add("os", "android")
                   .add("new_number_format", "1")
                   .add("company_id", Constants.COMPANY_ID)
                   .build();
           Request request = new Request.Builder()
                   .url(urlPath)
                   .post(formBody)
                   .build();
           Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);
           Response  httpResponse = MainApplication.client.newCall(request).execute();


           if (httpResponse.body() != null) {
               response = httpResponse.body().string();
           }

           sendWebServiceError(response, requestBodyToString(request), urlPath);
           Log.i(RequestWrapper.class.getSimpleName(), " response: get-company-business-address-customer-guest" + response);
           String fixedResponse = Utils.fixResponseObjects(response);

           // Neither an empty result from Utils.fixResponseObjects nor a null parse calls
           // ShowErrorMessageServerDown here, so the caller simply receives null. This call
           // carries only company_id and no access token.
           companyBusinessAddress = MainApplication.gson.fromJson(fixedResponse, CompanyBusinessAddress.class);

       }catch (Exception ex){
           FirebaseCrashlytics.getInstance().recordException(ex);
           ex.printStackTrace();
       }

        return companyBusinessAddress;
    }

    /**
     * No access token is sent. as_array is always 1.
     */
    public static CustomerFaqs getServiceFAQs(int service_id) {
        String response = "";
        String urlPath = FULL_PATH + "get-faqs";
        CustomerFaqs faqs = null;
        try {

            RequestBody formBody = new FormBody.Builder()
                    .add("service_id", "" + service_id)
                    .add("as_array", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            // The body text is added to this log, and this request carries no token in its body.
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request + "\n "
                    + requestBodyToString(request));
            Response httpResponse = MainApplication.client.newCall(request).execute();

            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
                Log.i(RequestWrapper.class.getSimpleName(), "response get-faqs " + response);
            }

            sendWebServiceError(response, requestBodyToString(request), urlPath);
            // There is no empty-string check in this method. Gson returns null for an empty body,
            // and the null check below then calls ShowErrorMessageServerDown.
            faqs = MainApplication.gson.fromJson(response, CustomerFaqs.class);
            if (faqs == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            // Failures here are printed only and not sent to Crashlytics. The four methods after
            // this one do the same.
            ex.printStackTrace();
        }

        return faqs;
    }

    /**
     * visit_id and is_base are sent exactly as given. The token comes from the logged-in user.
     */
    public static MsgResponse confirmAttendance(int bookingId, int visit_id, int is_base) {
        String response = "";
        String urlPath = FULL_PATH + "confirm-attendance";
        MsgResponse msgResponse = null;

        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("booking_id", "" + bookingId)
                    .add("visit_id", "" + visit_id)
                    .add("is_base", "" + is_base)
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();

            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);
            Response httpResponse = MainApplication.client.newCall(request).execute();

            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), "response confirm-attendance " + response);
            // Parsing runs before the empty check. Gson returns null for an empty string, so an
            // empty body still ends in a null return after ShowErrorMessageServerDown.
            msgResponse = MainApplication.gson.fromJson(response, MsgResponse.class);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return msgResponse;
    }


    /**
     * A GET request: every parameter, including the access token, goes in the query string.
     */
    public static ContractorAgreementsResponse getContractorAgreementsById(int agreement_id) {
        String response = "";
        ContractorAgreementsResponse contractorAIdResponse = null;
        try {

            // The path segments are joined with "/", giving
            // /webservice/contractor/contractor-agreements on SITE under PROTOCOL.
            HttpUrl route = new HttpUrl.Builder()
                    .scheme(PROTOCOL)
                    .host(SITE)
                    .addPathSegment("webservice")
                    .addPathSegment("contractor")
                    .addPathSegment("contractor-agreements")
                    .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addQueryParameter("agreement_id", agreement_id + "")
                    .addQueryParameter("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(route)
                    .build();

            // the access token travels in the query, so it is left out of the log
            Log.i(RequestWrapper.class.getSimpleName(), "Request: "
                    + route.newBuilder().removeAllQueryParameters("access_token").build());
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), route.toString());
            // The empty check runs before parsing, and no null check follows. A body that fails to
            // parse throws into the catch, so the method returns null.
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i(RequestWrapper.class.getSimpleName(), "response contractor-agreements by id" + response);
            contractorAIdResponse = MainApplication.gson.fromJson(response, ContractorAgreementsResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contractorAIdResponse;
    }

    /**
     * A GET request like getContractorAgreementsById. return_email_details is always 1.
     */
    public static TypeMsgResponse sendEstimateEmail(int estimateId, int customer_Id, int customer_contact_id_extra) {
        String response = "";
        TypeMsgResponse emailResponse = null;
        try {

            HttpUrl route;
            // A value of -1 leaves the customer_contact_id parameter out entirely rather than
            // sending "-1". The two routes are otherwise identical.
            if (customer_contact_id_extra != -1) {
                route = new HttpUrl.Builder()
                        .scheme(PROTOCOL)
                        .host(SITE)
                        .addPathSegment("webservice")
                        .addPathSegment("contractor")
                        .addPathSegment("email-estimate")
                        .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                        .addQueryParameter("return_email_details", "1")
                        .addQueryParameter("id", "" + estimateId)
                        .addQueryParameter("customer_id", customer_Id + "")
                        .addQueryParameter("customer_contact_id", customer_contact_id_extra + "")
                        .addQueryParameter("os", "android")
                        .build();
            } else {
                route = new HttpUrl.Builder()
                        .scheme(PROTOCOL)
                        .host(SITE)
                        .addPathSegment("webservice")
                        .addPathSegment("contractor")
                        .addPathSegment("email-estimate")
                        .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                        .addQueryParameter("return_email_details", "1")
                        .addQueryParameter("id", "" + estimateId)
                        .addQueryParameter("customer_id", customer_Id + "")
                        .addQueryParameter("os", "android")
                        .build();
            }

            Request request = new Request.Builder()
                    .url(route)
                    .build();

            // the access token travels in the query, so it is left out of the log
            Log.i(RequestWrapper.class.getSimpleName(), "Request: "
                    + route.newBuilder().removeAllQueryParameters("access_token").build());
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), route.toString());
            // As in getContractorAgreementsById, an empty body shows ShowErrorMessageServerDown
            // and returns null. A parse failure returns null with nothing shown.
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i(RequestWrapper.class.getSimpleName(), "response email-estimate" + response);
            emailResponse = MainApplication.gson.fromJson(response, TypeMsgResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return emailResponse;
    }

    /**
     * The caller supplies the form fields. This method appends the token, os and new_number_format
     * before posting.
     */
    public static EmailResponse sendFormToCustomer(FormBody.Builder builder) {
        String response = "";
        String urlPath = FULL_PATH + "send-form-to-customer";
        EmailResponse emailToMemberResponse = null;
        try {

            // The caller's builder is filled in place, so it must not be reused. A second call
            // with the same builder would send access_token, os and new_number_format twice,
            // because FormBody keeps repeated names.
            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(urlPath)
                    .post(formBody)
                    .build();
            Log.i(RequestWrapper.class.getSimpleName(), "Request: " + request);
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), urlPath);
            // Empty bodies return null after ShowErrorMessageServerDown. A body that parses to
            // null is returned as null with no message.
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i(RequestWrapper.class.getSimpleName(), "response send-form-to-customer" + response);
            emailToMemberResponse = MainApplication.gson.fromJson(response, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return emailToMemberResponse;
    }

}
