package au.jallemex.app.api;
import android.location.Address;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.GetCountriesResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.api.respone.profile.AddChemicalsResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ImageTag;
import au.jallemex.app.models.RatingObject;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.response.CustomerSearchCitiesResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Synchronous wrappers around the webservice. Each method posts a form to FULL_PATH plus an
 * endpoint name. It passes the raw body to sendWebServiceError, normalizes it with
 * Utils.fixResponseObjects, and parses it with Gson. Every exception is recorded to Crashlytics
 * and swallowed, so callers receive null, or whatever was parsed before the failure.
 */
public class RequestWrapper {

    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, "backend.example", "webservice");

    /**
     * A null chemicals value makes FormBody.Builder.add throw, so the method returns null without
     * contacting the server.
     */
    public static AddChemicalsResponse addContractorChemicals(String chemicals) {
        AddChemicalsResponse info = null;

        // This posts to the same endpoint and type as editContractorChemicals. The only difference
        // in the request is that no id field is sent.
        String API_METHOD_NAME = "add-contractor-chemicals";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            // execute() blocks the calling thread. Called from the Android main thread it throws
            // NetworkOnMainThreadException, which the catch block turns into a null return.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            // The raw body is handed to sendWebServiceError before Utils.fixResponseObjects
            // rewrites it, so error reporting sees the server's original text.
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "Response " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + API_METHOD_NAME + " " + responseString);

            info = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);
            // Gson yields null for an empty or whitespace-only string, which is treated as the
            // server being down.
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // info is already assigned, so when the not-authorized dialog is shown the parsed
            // response is still returned. Callers must check authorization themselves if they need
            // to act on it.
            if(!info.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    /**
     * itemId goes out as the id field. Otherwise the request is identical to
     * addContractorChemicals.
     */
    public static AddChemicalsResponse editContractorChemicals(String chemicals, int itemId) {
        AddChemicalsResponse info = null;

        String API_METHOD_NAME = "add-contractor-chemicals";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "edit")
                    .add("id",  "" + itemId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "Response " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + API_METHOD_NAME + " " + responseString);

            info = MainApplication.gson.fromJson(responseString, AddChemicalsResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if(!info.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    public static MsgProfileResponse editAddressAndContact(FormBody.Builder builder) {
        MsgProfileResponse info = null;
        try {
            String fullUrl = FULL_PATH + "change-contractor-account";

            // The caller's builder is extended in place. Passing the same builder twice adds
            // access_token, check_validation, os and new_number_format again, and FormBody keeps
            // duplicate names.
            RequestBody requestBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }


            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            responseString = Utils.fixResponseObjects(responseString);
            info = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            Log.i("RequestWrapper", "response : change-contractor-account " + responseString);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

    public static CustomerCityResponse getAddressFromCoordinate(LatLng latLng) {
        CustomerCityResponse info = null;

        String API_METHOD_NAME = "get-address-from-coordinate";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("lat",  "" + latLng.latitude)
                    .add("lng",  "" + latLng.longitude)
                    .add("company_id",  "" + Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);



            responseString = Utils.fixResponseObjects(responseString);

            // The empty check comes before parsing, so a blank body shows the server-down message
            // instead of relying on Gson's null result.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, CustomerCityResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    public static CustomerCityResponse getCity(Address address) {
        CustomerCityResponse info = null;

        String API_METHOD_NAME = "get-city";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        // city_state1 and city_state3 to city_state6 are always sent as empty strings. Only
        // city_state2 carries a value.
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("country",  "" + address.getCountryName())
                    .add("city1",  "" + address.getLocality())
                    .add("city2",  "" + address.getPostalCode())
                    .add("city3",  "" + address.getSubLocality())
                    .add("city_state1",  "" )
                    .add("city_state2",  "" + address.getAdminArea())
                    .add("city_state3",  "" )
                    .add("city_state4",  "" )
                    .add("city_state5",  "" )
                    .add("city_state6",  "" )
                    .add("post_code",  "" + address.getPostalCode())
                    .add("company_id",  "" + Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);


            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, CustomerCityResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }


    public static CustomerStatesResponse getCountryStates(String countryIso) {
        CustomerStatesResponse info = null;

        String API_METHOD_NAME = "country-states";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("country_code",  "" + countryIso)
                    .add("company_id",  "" + Constants.COMPANY_ID)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, CustomerStatesResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    public static CustomerSearchCitiesResponse getSearchCities(String searchKey,
                                                               String countryIso, String state) {
        CustomerSearchCitiesResponse info = null;

        String API_METHOD_NAME = "search-cities";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("city_name",  "" +searchKey)
                    .add("country_code",  "" + countryIso)
                    .add("state",  "" + state)
                    .add("company_id",  "" + Constants.COMPANY_ID)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, CustomerSearchCitiesResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    public static GetCountriesResponse getState(int countryId) {
        GetCountriesResponse info = null;

        String API_METHOD_NAME = "get-state";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("country_id",  "" + countryId)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }


    public static GetCountriesResponse getCities(int countryId,
                                                               String state) {
        GetCountriesResponse info = null;

        String API_METHOD_NAME = "get-cities";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("country_id",  "" + countryId)
                    .add("state",  state)
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "responseString : " + API_METHOD_NAME + " " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            info = MainApplication.gson.fromJson(responseString, GetCountriesResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Callers supply the status fields. This method adds only access_token and os.
     */
    public static MsgProfileResponse changeContractorStatus(FormBody.Builder bodyBuilder) {
        MsgProfileResponse info = null;

        String API_METHOD_NAME = "change-contractor-status";
        String fullUrl = FULL_PATH + API_METHOD_NAME;

        try {
            // With no logged-in user, nothing is sent and null is returned without any message.
            // The other contractor calls dereference getLoginUser() directly, so in that case they
            // throw and return null from the catch.
            if(MainApplication.getLoginUser() != null) {
                // The caller's builder is extended in place, so it should not be reused for a
                // second call.
                RequestBody requestBody = bodyBuilder
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .build();

                Request request = new Request.Builder()
                        .url(fullUrl)
                        .post(requestBody)
                        .build();

                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                Response response = MainApplication.client.newCall(request).execute();


                String responseString = "";
                if (response.body() != null) {
                    responseString = response.body().string();
                }

                sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

                responseString = Utils.fixResponseObjects(responseString);

                Log.i("RequestWrapper", "responseString " + API_METHOD_NAME + " \n" + responseString);


                info = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

                // Here the body is parsed before the empty check. Gson returns null for an empty
                // string, so an empty body still yields null. This method has no separate null
                // check on info and no authorization check.
                if (responseString == null || responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

    public static MsgTypeResponse deleteInsurance(int insuranceId) {
        MsgTypeResponse info = null;
        try {

            String fullUrl = FULL_PATH + "delete-contractor-insurance";

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", insuranceId + "")
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();


            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            responseString = Utils.fixResponseObjects(responseString);
            info = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (info == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // Authorization is checked only after a non-null parse. An exception thrown earlier
            // skips both the dialog and this log line.
            if(!info.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }

            Log.i("RequestWrapper", "response delete-contractor-insurance " + responseString);
        }

        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The caller builds the whole body, including any access token. The normalized response text
     * is returned unparsed. The result is null when there is no body or the call throws, and
     * possibly null if fixResponseObjects returns null.
     */
    public static String postAddEditContractorOwnerEmployee(RequestBody body) {
        String responseString = null;

        String API_METHOD_NAME = "add-edit-contractor-owner-employee";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            // sendWebServiceError runs only when a body exists, unlike the other methods, which
            // report even an empty string.
            if(response.body() != null) {
                responseString = response.body().string();

                sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

                responseString = Utils.fixResponseObjects(responseString);
                Log.i("RequestWrapper", "responseString: " + API_METHOD_NAME + " " + responseString);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseString;
    }


    public static List<ImageTag> saveImageTagsCustomer(int customerId, boolean isCustomer) {
        List<ImageTag> imageTags = null;

        try {
            String API_METHOD_NAME = "get-image-tags";
            String fullUrl = FULL_PATH + API_METHOD_NAME;

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // The customer branch authenticates with CustomerUtils.accessToken and a customer id.
            // The other branch sends only company_id, so customerId is ignored there. updated_tags
            // is added in both cases.
            if(isCustomer){
                // A null CustomerUtils.accessToken makes add throw, so the method returns null.
                bodyBuilder.add("access_token",  CustomerUtils.accessToken);
                bodyBuilder.add("customer_id",  customerId+ "");
                bodyBuilder.add("os", "android");
                bodyBuilder.add("user_role", "customer");
            }
            else{
                // company_id is passed straight to add, so Constants.COMPANY_ID is a String and
                // the "" + used elsewhere does not change it.
                bodyBuilder.add("company_id", Constants.COMPANY_ID);
            }

            bodyBuilder.add("updated_tags", "1");

            RequestBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            // The request goes out even when the customer branch was skipped, so the body then
            // carries only company_id and updated_tags.
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
           if(response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            Log.i("RequestWrapper", "saveImageTagsCustomer: " + API_METHOD_NAME + " " + responseString);

            if(responseString.isEmpty()){
                ShowErrorMessageServerDown();
            }

            GetTagsResponse msgTypeResponse = MainApplication.gson.fromJson(responseString, GetTagsResponse.class);
            imageTags = msgTypeResponse.getImageTags();
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return imageTags;
    }

    /**
     * itemId is sent as customer_id, and userRole is passed through as given. A null accessToken
     * or userRole makes add throw, so null is returned.
     */
    public static CustomerRatingResponse getCustomerForms(final int itemId,
                                                          String accessToken, String userRole) {

        CustomerRatingResponse info = null;
        String responseString = "";
        try {
            String API_METHOD_NAME = "get-customer-forms";
            String fullUrl = FULL_PATH + API_METHOD_NAME;

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", itemId+"")
                    .add("os", "android")
                    .add("user_role", userRole)
                    .add("company_id", Constants.COMPANY_ID);

            RequestBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if(response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "response: " + API_METHOD_NAME + " " + responseString);

            // A blank body shows the server-down message and returns null through info, which is
            // still unassigned.
            if(responseString != null && !responseString.isEmpty()) {
                info = MainApplication.gson.fromJson(responseString, CustomerRatingResponse.class);
                if (info == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
            else{
                ShowErrorMessageServerDown();
            }

        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The role is fixed to customer here, unlike getCustomerForms, which takes it as a parameter.
     */
    public static CustomerRatingResponse getCustomerRate(final int itemId, final int customerId,
                                                          String accessToken) {

        CustomerRatingResponse info = null;
        String responseString = "";
        try {
            String API_METHOD_NAME = "get-customer-rate";
            String fullUrl = FULL_PATH + API_METHOD_NAME;

            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("item_id", itemId+"")
                    .add("access_token", accessToken)
                    .add("customer_id", customerId+"")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID);

            RequestBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "Request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if(response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "response: " + API_METHOD_NAME + " " + responseString);



            // A blank body returns null after showing the message. A body that parses to null also
            // returns null.
            if(responseString != null && !responseString.isEmpty()) {
                info = MainApplication.gson.fromJson(responseString, CustomerRatingResponse.class);
                if (info == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
            else{
                ShowErrorMessageServerDown();
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * ratingObjectList must not be null. Iterating a null list throws before any request is made,
     * and the method returns null.
     */
    public static MsgTypeResponse saveCustomerRate(List<RatingObject> ratingObjectList,
                                                   final int itemId, final int contractorId, final int customerId,
                                                   String commentString, String accessToken, JSONArray answersJArray) {
        MsgTypeResponse info = null;
        String responseString = "";
        try {

            String API_METHOD_NAME = "save-customer-rate";
            String fullUrl = FULL_PATH + API_METHOD_NAME;

            JSONArray ratingTagsJarray = new JSONArray();
            // Each rating becomes one JSON object. For example tag 3 rated 4 gives
            // {"tag_id":3,"rate":4}, and the whole array is sent as one form field.
            for (RatingObject ratingObject : ratingObjectList) {

                JSONObject ratingT = new JSONObject();
                ratingT.put("tag_id", ratingObject.getTag_id());
                ratingT.put("rate", ratingObject.getRate());
                ratingTagsJarray.put(ratingT);
            }


            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("item_id", itemId+"")
                    .add("contractor_id", contractorId+"")
                    .add("customer_id", customerId+"")
                    .add("comment", commentString)
                    .add("rating_tags", ratingTagsJarray.toString())
                    .add("answers", answersJArray + "")
                    .add("return_merged_visits",  "1")
                    ;

            RequestBody body = bodyBuilder.build();

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .post(body)
                    .build();

            Log.i("RequestWrapper", "request: "  + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if(response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString,  requestBodyToString(request), fullUrl);

            responseString = Utils.fixResponseObjects(responseString);
            // No null, empty or authorization check follows. The parsed result, possibly null, is
            // returned without any message to the user.
            info = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            Log.i("RequestWrapper", "response : " + API_METHOD_NAME + " " + responseString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return info;
    }

}
