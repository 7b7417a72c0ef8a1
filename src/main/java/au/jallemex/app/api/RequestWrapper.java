package au.jallemex.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.FormsQuestionResponse;
import au.jallemex.app.api.respone.GetAllPropertyTypeResponse;
import au.jallemex.app.api.respone.GetBookingStatusResponse;
import au.jallemex.app.api.respone.PaymentTypesResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.editview.myNewServiceAttr;
import java.util.ArrayList;
import au.jallemex.app.api.respone.AcceptRejectNotAssignedBookingResponse;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.BookingAttendanceResultResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.api.respone.CallOutFeeResponse;
import au.jallemex.app.api.respone.ComplaintTypesRespones;
import au.jallemex.app.api.respone.DeleteUnavailableResponse;
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.api.respone.GeAlltRejectedQuestionsResponse;
import au.jallemex.app.api.respone.RegisterMobileResponse;
import au.jallemex.app.api.respone.RejectQuestionsResposne;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.GetTagsResponse;
import au.jallemex.app.api.respone.NotificationSeenReadResponse;
import au.jallemex.app.api.respone.ServiceAvailabilityResponse;
import au.jallemex.app.db.table.ImageTag;
import java.util.List;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import au.jallemex.app.Utils.InputStreamRequestBody;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddApparatusResponse;
import au.jallemex.app.api.respone.profile.AddVehicleResponse;
import au.jallemex.app.api.respone.profile.ContractorVehicleResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import java.io.File;
import okhttp3.MultipartBody;
import android.location.Address;
import au.jallemex.app.api.respone.GetCountriesResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.api.respone.profile.AddChemicalsResponse;
import au.jallemex.app.models.RatingObject;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.response.CustomerSearchCitiesResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.android.gms.maps.model.LatLng;
import au.jallemex.app.api.respone.AddWorkingHourResponse;
import au.jallemex.app.api.respone.GetBookingImagesResponse;
import au.jallemex.app.api.respone.WeatherForecastResponse;
import au.jallemex.app.api.respone.WorkingHoursResponse;
import au.jallemex.app.api.respone.customer.ConfirmCustomerBookingResponse;
import au.jallemex.app.api.respone.customer.CustomerComplaintTypeResponse;
import okhttp3.Call;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.entities.NewBooking;
import java.util.Date;
import au.jallemex.app.api.respone.GetBookingRateResponse;
import au.jallemex.app.api.respone.profile.AddEquipmentResponse;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.DateSettingResponse;
import au.jallemex.app.api.respone.Location.LocationResponse;
import au.jallemex.app.api.respone.RepeatBookingResponse;
import au.jallemex.app.api.respone.newbooking.GetUploadedImageResponse;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ContractorDiscussionResponse;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.DiscussionByContractorResponse;
import android.content.Intent;
import au.jallemex.app.api.respone.bookingDetails.AddEditScheduledVisitResponse;
import au.jallemex.app.api.respone.bookingDetails.DeclineVisitResponse;
import au.jallemex.app.api.respone.profile.AddEditInsuransResponse;
import au.jallemex.app.api.respone.profile.AddEditLicenceResponse;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.app.api.respone.PaymentsToContractorResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.api.respone.customer.CustomerBookingsWithLastConversationResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.response.customerproperties.CustomerProfileResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.app.api.respone.CitiesApplySalesTaxResponse;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerDetailsResponse;
import au.jallemex.customer.response.CustomerDeleteCardResponse;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.app.api.respone.CancellationPolicy;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.ContractorOutStandingPayments;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.api.respone.ServicesDetailsResponse;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.customer.response.CustomerAttributesPricesResponse;
import okhttp3.HttpUrl;
import okio.Buffer;
import au.jallemex.app.api.respone.ContractorAgreementsResponse;
import au.jallemex.app.api.respone.FileAttachmentResponse;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.api.respone.TypeMsgResponse;
import au.jallemex.customer.response.CompanyBusinessAddress;
import au.jallemex.customer.response.CompanyFieldworkers;
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
import au.jallemex.customer.response.customerproperties.CustomerProperties;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.DeleteScheduledVisitResponse;
import au.jallemex.app.api.respone.GetFlagsResponse;
import au.jallemex.app.api.respone.JobRequestRepeatedBookingsResponse;
import au.jallemex.app.api.respone.RepeatedBookingDatesResponse;
import au.jallemex.app.api.respone.bookingDetails.VisitRouteTimeLineResponse;
import au.jallemex.office.response.AdminMapResponse;
import org.json.JSONException;

/**
 * These are static helpers that call execute() on MainApplication.client. That call is synchronous
 * and blocks the calling thread, so they must run off the Android main thread, where network
 * access throws.
 */
public class RequestWrapper {

    public static final String TAG = "RequestWrapper";
    // The server is a setting: -Dserver.protocol and -Dserver.site (host, or host:port) point every
    // path below at another server.
    public static String PROTOCOL = System.getProperty("server.protocol", "https");
    public static String PROTOCOL_PATH = String.format("%s://", PROTOCOL);
    public static String SITE = System.getProperty("server.site", "api.backend.example");
    public static final String PATH = "webservice";
    public static String FULL_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH);
    public static String FILE_PATH = String.format("%s://%s/", PROTOCOL, SITE);
    public static String IMG_ATTACHMENT = FILE_PATH + "/uploads/image_attachment/";
    //for image path
    public static final String UPLAOD_ATTACHMENT = "uploads/image_attachment";
    public static String PHOTO_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, UPLAOD_ATTACHMENT);

    //payment
    public static final String PATH_PAYMENT = "payment";
    public static String FULL_PATH_PAYMENT = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_PAYMENT);

    //payment
    public static final String PATH_EWAYADD = "ewayAdd";
    public static String FULL_PATH_PAYMENT_EWAYADD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_EWAYADD);


    //payment
    public static final String PATH_PAYPALADD = "paypalAdd";
    public static String FULL_PATH_PAYMENT_PAYPALADD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_PAYPALADD);

    //payment
    public static final String PATH_SQUAREPAY = "squarePay";
    public static String FULL_PATH_PAYMENT_SQUAREPAY = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_SQUAREPAY);


    //payment
    public static final String PATH_TAP = "tapPay";
    public static String FULL_PATH_PAYMENT_TAP = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_TAP);


    //payment
    public static final String PATH_CREDITCARD = "card";
    public static String FULL_PATH_PAYMENT_CREDITCARD = String.format("%s://%s/%s/%s/", PROTOCOL, SITE, PATH_PAYMENT, PATH_CREDITCARD);


    //photo uploading
    public static String PTHOT_UPLOAD_PATH = FULL_PATH + "image-upload";
    public static String PTHOT_UPLOAD_CONTRACTOR_PATH = FULL_PATH + "image-upload-contractor";


    public static String PHOTO_PROFILE_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, "uploads");
    public static final String PATH_ATTACHMENT = "uploads/attachment_files";
    public static String FILE_ATTACHMENT_PATH = String.format("%s://%s/%s/", PROTOCOL, SITE, PATH_ATTACHMENT);


    public static final MediaType MEDIA_TYPE = MediaType.parse("image/*");
    public static final String SIGNUP = "signUp.php";
    public static String FULL_PATH_SIGNUP = String.format("%s://%s/%s/", PROTOCOL, SITE, SIGNUP);

    public static final String UPLAOD_PROFILE_ATTACHMENT = "uploads";
    //Forget password
    public static final String FORGET_PASSWORD = "forget/password";
    public static String FULL_PATH_FORGET_PASSWORD = String.format("%s://%s/%s/", PROTOCOL, SITE, FORGET_PASSWORD);

    /**
     * This is the form field name sent with every authenticated call, not a token value.
     */
    public static final String ACCESS_TOKEN = "access_token";


    //FOR Sign up Link
    public static String SIGNUP_LINK_UNFORMATTED = PROTOCOL_PATH + SITE + "/contractor/index/sign-up?company_id=%s";

    /**
     * This is the form field name under which the month count string is posted.
     */
    public static final String MONTH_COUNT = "month_count";


    /**
     * The login sends credentials plus device and push details. It returns the parsed reply, or
     * null on an empty or unparsable reply or any exception. Exceptions are recorded to
     * Crashlytics.
     */
    public static LoginResponse getLogin(String u, String p, String uuid, int company_id, String userType) {
        String responseJSONString = "";
        String path = FULL_PATH + "login";
        try {
            // A null value, such as an unset FCM token from preferences, makes
            // FormBody.Builder.add throw. The catch below then turns it into a null return.
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("uuid", uuid)
                    .add("appname", Utils.getAppName())
                    .add("company_id", "" + company_id)
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("user_type", userType)
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged and reported
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            // The body is reported as received, before Utils.fixResponseObjects processes it. A
            // missing body is passed on as "".
            sendWebServiceError(responseJSONString, request.toString(), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: login " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse loginResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                // gson returns null rather than throwing for input such as whitespace only or the
                // JSON literal null. That case is treated the same as an empty body.
                if(loginResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return loginResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The fields match getLogin except that view_roles=1 is added and user_type is not sent. Null
     * handling is the same.
     */
    public static LoginResponse multipleRolesInSameCompany(String u, String p, String uuid, int company_id) {
        String responseJSONString = "";
        String path = FULL_PATH + "multiple-roles-in-same-company";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", "" + company_id)
                    .add("uuid", uuid)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged and reported
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            sendWebServiceError(responseJSONString, request.toString(), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: multiple-roles-in-same-company " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse loginResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                if(loginResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return loginResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This sends the same fields as multipleRolesInSameCompany but returns the processed reply
     * text without parsing it. It returns null on an empty reply or any exception.
     */
    public static String multipleRolesInSameCompanyWithCustomer(String u, String p, String uuid, int company_id) {
        String responseJSONString = null;
        String path = FULL_PATH + "multiple-roles-in-same-company-with-customer";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", "" + company_id)
                    .add("uuid", uuid)
                    .add("use_default_payment_type", "1")
                    .add("appname", Utils.getAppName())
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .add("from_app", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged and reported
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
                // The error report and fixResponseObjects run only when a body exists. Otherwise
                // responseJSONString stays null and falls into the server-down branch.
                sendWebServiceError(responseJSONString, request.toString(), path);
                responseJSONString = Utils.fixResponseObjects(responseJSONString);
                Log.i(TAG, "Response: multiple-roles-in-same-company-with-customer " + responseJSONString);
            }
            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                return responseJSONString;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    public static MsgResponse checkAppVersion() {
        String path = FULL_PATH + "check-app-version";
        String responseJSON = "";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("current_version", "" + Utils.getAppVersion())
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            responseJSON = response.body() != null ? response.body().string() : "";
            responseJSON = Utils.fixResponseObjects(responseJSON);
            Log.i(TAG, "Response: check-app-version " + responseJSON);
            // This method skips sendWebServiceError and the server-down dialog. Callers get null
            // both from a failed call and from gson finding nothing to parse.
            return MainApplication.gson.fromJson(responseJSON, MsgResponse.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No company_id is sent here, unlike the other login calls. Empty and null replies are handled
     * the same way.
     */
    public static LoginResponse getCheckUserInMultiCompanies(String u, String p, String uuid) {
        String responseJSONString = "";
        String path = FULL_PATH + "check-user-in-multi-companies";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("email", u)
                    .add("password", p)
                    .add("uuid", uuid)
                    .add("appname", Utils.getAppName())
                    .add("use_default_payment_type", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("office_user", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("view_roles", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            // the body holds the password, so only the request line is logged and reported
            Log.i(TAG, "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseJSONString = response.body().string();
            }
            sendWebServiceError(responseJSONString, request.toString(), path);
            responseJSONString = Utils.fixResponseObjects(responseJSONString);
            Log.i(TAG, "Response: check-user-in-multi-companies " + responseJSONString);

            if (responseJSONString != null && !responseJSONString.isEmpty()) {
                LoginResponse bookingResponse = MainApplication.gson.fromJson(responseJSONString, LoginResponse.class);
                if(bookingResponse==null){
                    ShowErrorMessageServerDown();
                    return null;
                }
                return bookingResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If no user is logged in, getLoginUser() yields null and reading its token throws. The catch
     * turns that into a null return. The reply text is returned unparsed.
     */
    public static String getBookingsByCount(String monthCount) {
        try {
            String path = FULL_PATH + "get-all-bookings";
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                    .add(MONTH_COUNT, monthCount)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseRaw = response.body() != null ? response.body().string() : "";
            sendWebServiceError(responseRaw, requestBodyToString(request), path);
            responseRaw = Utils.fixResponseObjects(responseRaw);
            Log.i(TAG, "Response: get-all-bookings " + responseRaw);
            if (responseRaw != null && !responseRaw.isEmpty()) {
                return responseRaw;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * This posts to the same endpoint as getBookingsByCount, but with the customer's own token and
     * id and user_role=customer.
     */
    public static CustomerGetAllBookingResponse getCustomerBookingsByStatus(String monthCount,String accessToken,String customerId,
                                                                            String status) {
        try {
            String responseRaw="";
            String path = FULL_PATH + "get-all-bookings";
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, accessToken)
                    .add(MONTH_COUNT, monthCount)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("customer_id", customerId)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("user_role", "customer")
                    .add("status", status)
                    .build();
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseRaw = response.body().string();
            }
            sendWebServiceError(responseRaw, requestBodyToString(request), path);
            responseRaw = Utils.fixResponseObjects(responseRaw);
            Log.i(TAG, "Response: get-all-bookings " + responseRaw);
            // There is no empty check before parsing here. gson can yield null for an empty or
            // whitespace-only body, which is then reported through the server-down branch.
            CustomerGetAllBookingResponse bookingResponse = MainApplication.gson.fromJson(responseRaw, CustomerGetAllBookingResponse.class);
            if(bookingResponse==null){
                ShowErrorMessageServerDown();
                return null;
            }
            return bookingResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The request is built outside the try, so an exception while building it reaches the caller.
     * Inside the try only IOException is caught, so a parse error from gson also reaches the
     * caller. An IO failure or a missing body returns null without the server-down dialog or a
     * Crashlytics record.
     */
    public static CustomerGetBookingDetailsResponse getCustomerBookingDetails(String bookingId,String accessToken,String customerId) {
        String path = FULL_PATH + "get-customer-booking";
        RequestBody requestBody = new FormBody.Builder()
                .add(ACCESS_TOKEN, accessToken)
                .add("booking_id", bookingId)
                .add("os", "android")
                .add("new_number_format", "1")
                .add("customer_id", customerId)
                .add("user_role", "customer")
                .add("new_version_linking_services_visit", "1")
                .add("return_merged_visits", "1")
                .build();
        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .build();
        Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
        String responseRaw = null;
        Response response;
        CustomerGetBookingDetailsResponse bookingDetailsResponse=null;
        try {
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseRaw = response.body().string();
                sendWebServiceError(responseRaw, requestBodyToString(request), path);
                responseRaw = Utils.fixResponseObjects(responseRaw);
                Log.i(TAG, "Response: get-customer-booking " + responseRaw);
                bookingDetailsResponse = MainApplication.gson.fromJson(responseRaw, CustomerGetBookingDetailsResponse.class);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bookingDetailsResponse;

    }

    /**
     * This returns null when no user is logged in, when the reply is empty, or on any exception.
     * It returns "" when the request is skipped, and the reply text otherwise.
     */
    public static String getUpdatedBookings() {
        try {
            if (MainApplication.getLoginUser() != null) {
                String path = FULL_PATH + "get-updated-bookings";
                FormBody.Builder formBodyBuilder =
                        new FormBody.Builder();
                // The request runs only while the "count" entry in the "COUNT" preferences is
                // missing or "0". Any other stored value returns "" at once, so callers must tell
                // "" (skipped) apart from null (no user, empty reply or failure).
                SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences("COUNT", Context.MODE_PRIVATE);
                String count = sharedPreferences.getString("count", "0");
                if (count == null || count.equalsIgnoreCase("0")) {
                    Calendar calendar = Calendar.getInstance();
                    // Setting UTC does not change getTimeInMillis, which counts from the epoch
                    // whatever the zone. With no stored last login the calendar keeps the current
                    // time, so the sync starts from now.
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    if (User.getUserDataBase() != null && User.getUserDataBase().getLastLogin() != null) {
                        calendar.setTime(User.getUserDataBase().getLastLogin());
                    }

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appname", Utils.getAppName());
                    jsonObject.put("appversion", Utils.getAppVersion());
                    // deviceuid and uuid both carry the same getUDID value.
                    jsonObject.put("deviceuid", Utils.getUDID(MainApplication.sContext));
                    jsonObject.put("devicemodel", Utils.getDeviceModel());
                    jsonObject.put("devicename", Utils.getDeviceName());
                    jsonObject.put("deviceversion", Utils.getDeviceAndroidVersion());
                    jsonObject.put("uuid", Utils.getUDID(MainApplication.sContext));
                    jsonObject.put("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
                    // sync_history is sent as a JSON array holding one device object.
                    jsonArray.put(jsonObject);

                    RequestBody requestBody = formBodyBuilder
                            .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                            .add("last_sync_time", "" + calendar.getTimeInMillis() / 1000)
                            .add("sync_history", jsonArray.toString())
                            .add("os", "android")
                            .add("new_number_format", "1")
                            .add("new_version_linking_services_visit", "1")
                            .add("return_merged_visits", "1")
                            .add("is_last_request", "1")
                            .build();

                    Request request = new Request.Builder()
                            .url(path)
                            .post(requestBody)
                            .build();
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i(TAG, "Request: " + request+"\n "+requestBodyToString(request));
                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                    sendWebServiceError(responseBody, requestBodyToString(request), path);
                    responseBody = Utils.fixResponseObjects(responseBody);
                    Log.i(TAG, "Response: get-updated-bookings " + responseBody);
                    if (responseBody != null && !responseBody.isEmpty()) {
                        return responseBody;
                    } else {
                        ShowErrorMessageServerDown();
                        return null;
                    }

                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * from is posted as page_number. A missing login user throws, and the outer catch returns
     * null.
     */
    public static ContractorServicesResponse getContractorServices(int from) {
        String path = FULL_PATH + "contractor-services";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add(ACCESS_TOKEN, MainApplication.getLoginUser().getAccess_token())
                    .add("page_number", "" + from)
                    .add("use_default_payment_type", "1")
                    .add("deviceuid", Utils.getUDID(MainApplication.getContext()))
                    .add("return_custom_service", "1")
                    .add("return_new_service_location_setting", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Log.i(TAG, "Request getContractorServices 22: start  " + from);
            Request request = new Request.Builder()
                    .url(path)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            String responseBody = null;
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to keep a
            // very large services reply from ending the app. If either failure comes before the
            // body is read, responseBody stays null and the empty branch below handles it.
            try {
                Log.i(TAG, "Request getContractorServices 22: " + request+"\n "+requestBodyToString(request));
                if (response.body() != null) {
                    responseBody = response.body().string();
                    sendWebServiceError(responseBody, requestBodyToString(request), path);
                    responseBody = Utils.fixResponseObjects(responseBody);
                    Log.i(TAG, "Response: contractor-services " + responseBody);
                }
            } catch (OutOfMemoryError e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // Every failure path in this method sets "contractor_services" to false. No path
                // here sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            }
            if (responseBody != null && !responseBody.isEmpty()) {
                ContractorServicesResponse contractorServicesResponse = MainApplication.gson.fromJson(responseBody, ContractorServicesResponse.class);
                if(contractorServicesResponse==null){
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                    return null;
                }
                // An unauthorised reply still shows the dialog and is still returned, so callers
                // receive the response either way.
                if (!contractorServicesResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
                return contractorServicesResponse;
            } else {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("contractor_services", false);
            return null;
        }
    }


    /**
     * Returns the fixed-up response text, not a parsed object. It returns null without sending
     * anything when bookings is null or empty, null when the fixed body is empty, and null when
     * offline, after the offline message. Exceptions are recorded and not rethrown.
     */
    public static String postUpdateSync(ArrayList<Booking> bookings) {
        String responseBody = null;
        try {
            String url = FULL_PATH + "update-sync";
            if (MainApplication.isConnected) {
                FormBody.Builder formBuilder = new FormBody.Builder();

                if (bookings != null && bookings.size() > 0) {

                    // Keys carry an explicit index so the form posts an array in list order.
                    // Bookings with ids 17 and 42 are sent as booking_ids[0]=17 and
                    // booking_ids[1]=42.
                    int i = 0;
                    for (Booking b : bookings) {
                        formBuilder.add("booking_ids[" + i + "]", b.getId() + "");
                        i++;
                    }

                    FormBody formBody = formBuilder
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("os", "android")
                            .add("new_number_format", "1")
                            .build();
                    Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                    Request request = requestBuilder.build();
                    Response response = MainApplication.client.newCall(request).execute();

                    Log.i("RequestWrapper", "Request: " + request);
                    if (response.body() != null) {
                        // OkHttp's body().string() consumes the stream and can be read only once.
                        // The text is therefore kept in responseBody and reused for logging, error
                        // reporting and parsing.
                        responseBody = response.body().string();
                        Log.i("RequestWrapper", "Response: update-sync " + responseBody);
                    }

                    // Send web service error
                    sendWebServiceError(responseBody, requestBodyToString(request), url);

                    // sendWebServiceError above sees the raw server text. Only the text returned
                    // by fixResponseObjects is checked and returned, and that result may be null
                    // or empty.
                    responseBody = Utils.fixResponseObjects(responseBody);

                    if (responseBody == null || responseBody.isEmpty()) {
                        ShowErrorMessageServerDown();
                        return null;
                    }

                } else {
                    return null;
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Unlike postUpdateSync, this method does not check MainApplication.isConnected, so an offline
     * call fails inside execute() and lands in the catch. It returns null on an empty or
     * unparseable body and on any exception. The first two cases store false under
     * "booking-status"; an exception stores false under "SYNCED".
     */
    public static GetBookingStatusResponse getBookingStatus() {
        try {
            String url = FULL_PATH + "get-booking-status";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-booking-status " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                return null;
            }

            GetBookingStatusResponse getAllPaymentChangeSyncResponse = null;
            // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
            // The throw ends in the catch below, so both cases yield null.
            getAllPaymentChangeSyncResponse = MainApplication.gson.fromJson(responseBody, GetBookingStatusResponse.class);
            if (getAllPaymentChangeSyncResponse == null) {

                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("booking-status", false);
                return null;
            }


            // The not-authorized dialog does not stop the response from being returned. Callers
            // that must not proceed have to check getAuthrezed() themselves.
            if (!getAllPaymentChangeSyncResponse.getAuthrezed()) {

                MsgWrapper.showNotAuthorizedDialog();
            }
            return getAllPaymentChangeSyncResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
            return null;
        }
    }

    /**
     * company_id comes from the logged-in user here, not from Constants.COMPANY_ID as in
     * getBookingStatus. There is no authorization check and no stored flag. Null is returned on an
     * empty or unparseable body and on any exception.
     */
    public static FormsQuestionResponse getUpdateBookingQuestion() {

        String responseBody = "";
        try {
            String url = FULL_PATH + "get-update-booking-question";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("company_id", MainApplication.getLoginUser().getCompany_id() + "")
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-update-booking-question " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            FormsQuestionResponse formsQuestionResponse = null;
            formsQuestionResponse = MainApplication.gson.fromJson(responseBody, FormsQuestionResponse.class);
            if (formsQuestionResponse == null) {

                ShowErrorMessageServerDown();
                return null;
            }

            return formsQuestionResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as getBookingStatus. The "all-property-type" key gets false on every
     * failure path, exceptions included.
     */
    public static GetAllPropertyTypeResponse getAllPropertyType() {
        try {
            String url = FULL_PATH + "get-all-property-type";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
            Request request = requestBuilder.build();
            Response response = MainApplication.client.newCall(request).execute();

            Log.i("RequestWrapper", "Request: " + request);
            String responseBody = "";
            if (response.body() != null) {
                responseBody = response.body().string();
            }

            Log.i("RequestWrapper", "Response: get-all-property-type " + responseBody);

            // Send web service error
            sendWebServiceError(responseBody, requestBodyToString(request), url);

            responseBody = Utils.fixResponseObjects(responseBody);

            if (responseBody == null || responseBody.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                return null;
            }

            GetAllPropertyTypeResponse getAllPropertyTypeResponse = null;
            getAllPropertyTypeResponse = MainApplication.gson.fromJson(responseBody, GetAllPropertyTypeResponse.class);
            if (getAllPropertyTypeResponse == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
                return null;
            }

            if (!getAllPropertyTypeResponse.getAuthrezed()) {

                MsgWrapper.showNotAuthorizedDialog();
            }
            return getAllPropertyTypeResponse;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-property-type", false);
            return null;
        }
    }

    /**
     * Posts one booking as JSON and parses the reply by hand, because success and failure replies
     * carry the result under different keys. Returns null, without marking the booking synced,
     * when offline or when the fixed body is empty. It also returns without marking when the reply
     * cannot be parsed or an exception escapes the outer try.
     */
    public static SaveBookingOFResponse postSaveBookingAndroid(JSONObject jsonObject, int rbookingId) {
        SaveBookingOFResponse saveBookingOFResponse = null;
        String responseBody = "";

        try {
            String url = FULL_PATH + "receive-data-from-android";
            if (MainApplication.isConnected) {

                FormBody.Builder formbuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", "" + rbookingId)
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("bookings", jsonObject.toString())
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", " response: receive-data-from-android " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                // Set Response String
                myNewServiceAttr.setResponseString(responseBody);

                // myNewServiceAttr receives the raw server text before fixResponseObjects runs.
                // Anything reading that stored string sees the unfixed form.
                responseBody = Utils.fixResponseObjects(responseBody);

                // Parse errors are recorded and return before the booking is marked as synced
                try {
                    if (responseBody == null || responseBody.isEmpty()) {
                        ShowErrorMessageServerDown();
                        return null;
                    }
                    JSONObject jObject = new JSONObject(responseBody);

                    saveBookingOFResponse = new SaveBookingOFResponse();
                    // getBoolean throws JSONException when "IsSuccess" is absent or not a boolean.
                    // The inner catch then lets the newly created SaveBookingOFResponse be
                    // returned with no result set.
                    saveBookingOFResponse.setIsSuccess(jObject.getBoolean("IsSuccess"));
                    // On success the Result is read from "Msg". service_products is read by
                    // parsing the whole body a second time with Gson, because it sits at the top
                    // level of the reply and not inside "Msg".
                    if (jObject.getBoolean("IsSuccess")) {
                        JSONObject Msg_object = jObject.getJSONObject("Msg");
                        SaveBookingOFResponse.Result result = MainApplication.gson.fromJson(Msg_object.toString(), SaveBookingOFResponse.Result.class);
                        saveBookingOFResponse.setResult(result);
                        saveBookingOFResponse.setService_products(MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class).getService_products());

                    } else {
                        // On failure the Result is built from "old_booking", and "Msg" is kept as
                        // a raw JSONObject for the caller. Both keys must be present, or
                        // getJSONObject throws into the inner catch.
                        JSONObject Msg_object = jObject.getJSONObject("Msg");
                        JSONObject oldBooking = jObject.getJSONObject("old_booking");
                        SaveBookingOFResponse.Result result = MainApplication.gson.fromJson(oldBooking.toString(), SaveBookingOFResponse.Result.class);

                        saveBookingOFResponse.setResult(result);

                        saveBookingOFResponse.setMsgObject(Msg_object);
                        saveBookingOFResponse.setService_products(MainApplication.gson.fromJson(responseBody, SaveBookingOFResponse.class).getService_products());
                    }
                } catch (Exception ex) {

                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    return saveBookingOFResponse;
                }


            } else {
                MsgWrapper.MsgInternetIsOffline();
                return null;
            }

        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return saveBookingOFResponse;
        }

        // Marking the booking synced has its own try block. A failure in the local Booking store
        // is recorded without discarding the response already built.
        try {

            Booking.setIsSyncByBookingID(rbookingId, true);
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return saveBookingOFResponse;
    }

    /**
     * is_bank_transfer is always sent as "1". Offline, the method returns null after the offline
     * message. On an exception it stores false under "payment-type" and returns whatever had been
     * parsed before the throw, which is null unless the throw came after parsing.
     */
    public static PaymentTypesResponse getPaymentTypes() {

        PaymentTypesResponse paymentTypesResponse = null;
        try {
            String url = FULL_PATH + "get-payment-types";
            if (MainApplication.isConnected) {
                FormBody formBody = new FormBody.Builder()
                        .add("is_bank_transfer", "1")
                        .add("company_id", Constants.COMPANY_ID)
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: get-payment-types " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                    return null;
                }

                paymentTypesResponse = MainApplication.gson.fromJson(responseBody, PaymentTypesResponse.class);
                if (paymentTypesResponse == null) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
                    return null;
                }

                if (!paymentTypesResponse.getAuthrezed()) {

                    MsgWrapper.showNotAuthorizedDialog();
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("payment-type", false);
        }

        return paymentTypesResponse;
    }

    /**
     * Fields are added to the caller's builder, not to a copy. A builder passed in twice would
     * carry every field twice, so each call needs a fresh one. This variant adds the logged-in
     * user's access_token and the device UID. Null is returned offline, on an empty or unparseable
     * body, and on any exception.
     */
    public static AddPaymentResponse postGateWayAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Uses the same endpoint as postGateWayAddPayment but adds no access_token. Any credential has
     * to be in the caller's builder already. The same fresh-builder rule applies.
     */
    public static AddPaymentResponse postGateWayAddPaymentCustomer(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                Log.i("RequestWrapper", "Response: add-payment-by-credit-card-gateway " + responseBody);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Sends exactly the same request as postGateWayAddPaymentCustomer; only the log text differs.
     */
    public static AddPaymentResponse postGateWayCustomerAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment-by-credit-card-gateway";
            if (MainApplication.isConnected) {


                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: dd-payment-by-credit-card-gateway Customer " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }


                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {

                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * The add-payment counterpart of postGateWayAddPayment. It adds access_token and deviceuid to
     * the caller's builder and returns null on the same failures.
     */
    public static AddPaymentResponse postAddPayment(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);

                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * The add-payment counterpart of postGateWayAddPaymentCustomer. It adds no access_token, so
     * any credential must already be in the caller's builder.
     */
    public static AddPaymentResponse postAddPaymentCustomer(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("deviceuid", Utils.getUDID(MainApplication.sContext))
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Adds neither access_token nor deviceuid, only os and the two format flags. Every identifying
     * field must already be in the caller's builder. Because getUDID is not called, nothing here
     * reads MainApplication.sContext.
     */
    public static AddPaymentResponse postAddPaymentCustomerBackground(FormBody.Builder formbuilder) {

        AddPaymentResponse addPaymentResponse = null;
        try {
            String url = FULL_PATH + "add-payment";
            if (MainApplication.isConnected) {

                formbuilder.add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");

                FormBody formBody = formbuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
                Request request = requestBuilder.build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);
                String responseBody = "";
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                Log.i("RequestWrapper", "Response: add-payment " + responseBody);
                // Send web service error
                sendWebServiceError(responseBody, requestBodyToString(request), url);

                responseBody = Utils.fixResponseObjects(responseBody);

                if (responseBody == null || responseBody.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                addPaymentResponse = MainApplication.gson.fromJson(responseBody, AddPaymentResponse.class);
                if (addPaymentResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return addPaymentResponse;
    }

    /**
     * Unlike the other accept call, this does not check getAuthrezed, so no not-authorized dialog
     * is shown here. A null bookingIds is sent as the text "null", because string concatenation is
     * used rather than toString().
     */
    public static AcceptRejectNotAssignedBookingResponse getAcceptBookingNotAssign(int booking_id, int is_accepted, JSONArray bookingIds) {
        String responseObject = "";
        AcceptRejectNotAssignedBookingResponse acceptbooking = null;
        try {
            String url = FULL_PATH + "accept-or-reject-assigned-booking";
            FormBody.Builder builderSend = new FormBody.Builder();
            // With no logged-in user, getLoginUser() gives null and this line throws. The catch
            // below then records it and the method returns null.
            builderSend.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builderSend.add("booking_id", booking_id + "");
            builderSend.add("booking_ids", bookingIds + "");
            builderSend.add("is_accepted", is_accepted + "");
            builderSend.add("os", "android");
            builderSend.add("new_number_format", "1");
            builderSend.add("return_merged_visits", "1");
            FormBody body = builderSend.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response httpResponse = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (httpResponse.body() != null)
                responseObject = httpResponse.body().string();
            Log.i("RequestWrapper", "Response: accept-or-reject-assigned-booking " + responseObject);
            sendWebServiceError(responseObject, requestBodyToString(request), url);
            // Uses the job-request-only filter, while every other call in this class uses
            // fixResponseObjects.
            String accept = Utils.fixResponseObjectsForJobRequestOnly(responseObject);
            if (accept != null && !accept.isEmpty()) {
                // Gson returns null for whitespace-only input, which the check below treats the
                // same as an empty reply.
                acceptbooking = MainApplication.gson.fromJson(accept, AcceptRejectNotAssignedBookingResponse.class);
                if (acceptbooking == null) {
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Non-null only when parsing succeeded. An exception after parsing still returns the
        // parsed object.
        return acceptbooking;
    }


    /**
     * services must be non-null: services.toString() would throw, the exception is caught, and
     * null is returned.
     */
    public static AcceptStatusResponse getAcceptBooking(JSONArray services, int booking_id) {
        String responseObject = "";
        AcceptStatusResponse acceptbooking = null;
        try {
            String url = FULL_PATH + "accept-or-reject-booking";
            FormBody.Builder builderSend = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", booking_id + "")
                    .add("services", services.toString())
                    .add("fixing_duplicate_ids", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("new_number_format", "1");
            FormBody body = builderSend.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response httpResponse = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (httpResponse.body() != null)
                responseObject = httpResponse.body().string();
            Log.i("RequestWrapper", "Response: accept-or-reject-booking " + responseObject);
            sendWebServiceError(responseObject, requestBodyToString(request), url);
            String accept = Utils.fixResponseObjects(responseObject);
            if (accept != null && !accept.isEmpty()) {
                acceptbooking = MainApplication.gson.fromJson(accept, AcceptStatusResponse.class);
                if (acceptbooking == null) {
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                // Unboxes getAuthrezed directly, so a reply missing that field throws and is
                // caught. getCounts guards against this case.
                if (!acceptbooking.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } else {
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return acceptbooking;
    }

    //category= booking, Invoice
    public static BookingStatusCountResponse getCounts(String category) {
        BookingStatusCountResponse bookingStatusCountResponse = null;
        String jsonObjectAsString = "";
        try {
            // With no logged-in user, nothing is sent, no error is shown, and null is returned.
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "get-counts";
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android");
                // Only "booking" or "invoice", in any letter case, adds a category field. Any
                // other value sends the request without one. A null category throws and returns
                // null.
                if (category.equalsIgnoreCase("booking"))
                    formBuilder.add("category", category);
                else if (category.equalsIgnoreCase("invoice"))
                    formBuilder.add("category", category);
                FormBody body = formBuilder.build();
                Request request = new Request.Builder().url(url).post(body).build();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                Response httpResponse = MainApplication.client.newCall(request).execute();
                if (httpResponse.body() != null)
                    jsonObjectAsString = httpResponse.body().string();
                Log.i("RequestWrapper", "Response: get-counts   " + jsonObjectAsString);
                sendWebServiceError(jsonObjectAsString, requestBodyToString(request), url);
                String bookingcount = Utils.fixResponseObjects(jsonObjectAsString);
                if (bookingcount != null && !bookingcount.isEmpty()) {
                    bookingStatusCountResponse = MainApplication.gson.fromJson(bookingcount, BookingStatusCountResponse.class);
                    if (bookingStatusCountResponse == null) {
                        RequestWrapper.ShowErrorMessageServerDown();
                        return null;
                    }
                    // Null-safe, unlike the other calls: a reply without the authorization field
                    // is accepted silently.
                    if (bookingStatusCountResponse.getAuthrezed() != null && !bookingStatusCountResponse.getAuthrezed())
                        MsgWrapper.showNotAuthorizedDialog();
                } else {
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingStatusCountResponse;
    }

    /**
     * Clears the "Notification" web-service flag on every failure path: an empty body, an
     * unparsable body, or an exception. The flag is not cleared when the reply merely reports
     * not-authorized.
     */
    public static NotificationResponse getNotificationByPageNumber(int pageNumber) {
        NotificationResponse notificationResponse = null;
        String responseObject = "";
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "ios-user-notification";
                FormBody.Builder builderSend = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", pageNumber + "")
                        .add("get_booking_data", "0")
                        .add("os", "android");
                FormBody body = builderSend.build();
                Request request = new Request.Builder().url(url).post(body).build();
                Response httpResponse = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                if (httpResponse.body() != null)
                    responseObject = httpResponse.body().string();
                Log.i("RequestWrapper", "Response: ios-user-notification   " + responseObject);
                sendWebServiceError(responseObject, requestBodyToString(request), url);
                // Checks the raw body rather than a filtered one, and parses it unfiltered below.
                if (responseObject.isEmpty()) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                notificationResponse = MainApplication.gson.fromJson(responseObject, NotificationResponse.class);
                if (notificationResponse == null) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                if (!notificationResponse.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
        }
        return notificationResponse;
    }

    /**
     * Same as getNotificationByPageNumber(1), including its flag handling.
     */
    public static NotificationResponse getAllNotification() {
        NotificationResponse notificationResponse = null;
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "ios-user-notification";
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("page_number", "1")
                        .add("get_booking_data", "0")
                        .add("os", "android");
                FormBody body = formBuilder.build();
                Request request = new Request.Builder().url(url).post(body).build();
                Response httpResponse = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                String responseObject = "";
                if (httpResponse.body() != null)
                    responseObject = httpResponse.body().string();
                Log.i("RequestWrapper", "Response: ios-user-notification   " + responseObject);
                sendWebServiceError(responseObject, requestBodyToString(request), url);
                if (responseObject.isEmpty()) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                notificationResponse = MainApplication.gson.fromJson(responseObject, NotificationResponse.class);
                if (notificationResponse == null) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                if (!notificationResponse.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("Notification", false);
        }
        return notificationResponse;
    }

    /**
     * Both dates must be non-null. Calendar.setTime would throw, and the catch returns null.
     */
    public static GetUnavailableResponse postSaveUnavailable(Unavailable unavailable) {
        GetUnavailableResponse getUnavailableResponse = null;
        String myResponse = "";
        String url = FULL_PATH + "unavailable-time";
        try {
            Calendar start = Calendar.getInstance();
            start.setTime(unavailable.getStartDate());
            Calendar end = Calendar.getInstance();
            end.setTime(unavailable.getEndDate());

            FormBody.Builder builder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("title", unavailable.getTitle())
                    .add("event_start", start.getTimeInMillis() + "")
                    .add("event_end", end.getTimeInMillis() + "")
                    .add("postcode", unavailable.getPostcode())
                    .add("os", "android")
                    .add("new_number_format", "1");
            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            //MainApplication.client.newCall() Executes a Request synchronously.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null)
                myResponse = response.body().string();
            Log.i("RequestWrapper", "response: unavailable-time " + myResponse);
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            // Stores the raw, unfiltered reply for the editing screens before any parse result is
            // checked.
            myNewServiceAttr.setResponseString(myResponse);
            String filteredMyResponse = Utils.fixResponseObjects(myResponse);
            // An empty filtered reply parses to null, so the check below covers both the empty and
            // the unparsable case.
            getUnavailableResponse = MainApplication.gson.fromJson(filteredMyResponse, GetUnavailableResponse.class);
            if (getUnavailableResponse == null) {
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }
            if (!getUnavailableResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return getUnavailableResponse;
    }

    /**
     * Sends the same request as postSaveUnavailable but returns only the nested Unavailable, or
     * null.
     */
    public static Unavailable postSaveUnavailableOfflineTest(Unavailable unavailable) {
        Unavailable unv = null;
        String myResponse = "";
        try {
            String url = FULL_PATH + "unavailable-time";
            Calendar start = Calendar.getInstance();
            start.setTime(unavailable.getStartDate());
            Calendar end = Calendar.getInstance();
            end.setTime(unavailable.getEndDate());

            FormBody.Builder builder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("title", unavailable.getTitle())
                    .add("event_start", start.getTimeInMillis() + "")
                    .add("event_end", end.getTimeInMillis() + "")
                    .add("postcode", unavailable.getPostcode())
                    .add("os", "android")
                    .add("new_number_format", "1");
            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null)
                myResponse = response.body().string();
            Log.i("RequestWrapper", "response: unavailable-time " + myResponse);
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            myNewServiceAttr.setResponseString(myResponse);
            String filteredMyResponse = Utils.fixResponseObjects(myResponse);
            GetUnavailableResponse getUnavailableResponse = MainApplication.gson.fromJson(filteredMyResponse, GetUnavailableResponse.class);
            // Reached before the emptiness check. A null parse result throws here and is recorded
            // by the catch, so the error message below is not shown in that case.
            unv = getUnavailableResponse.getUnavailable();
            if (filteredMyResponse == null || filteredMyResponse.isEmpty()) {
                RequestWrapper.ShowErrorMessageServerDown();
            }
            if (!getUnavailableResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return unv;
    }

    /**
     * Clears the "Unavailable" web-service flag on every failure except a not-authorized reply.
     */
    public static GetAllUnavailablesResponse getAllUnavailableEvent() {
        GetAllUnavailablesResponse getAllUnavailablesResponse = null;
        try {
            String url = FULL_PATH + "get-all-unavailable-event";

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android");
            FormBody body = formBuilder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            //MainApplication.client.newCall() Executes a Request synchronously.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String myResponse = "";
            if (response.body() != null)
                myResponse = response.body().string();
            Log.i("RequestWrapper", "response: get-all-unavailable-event " + myResponse);
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            String unavaibleResponse = Utils.fixResponseObjects(myResponse);
            if (unavaibleResponse != null && !unavaibleResponse.isEmpty()) {
                getAllUnavailablesResponse = MainApplication.gson.fromJson(unavaibleResponse, GetAllUnavailablesResponse.class);
                if (getAllUnavailablesResponse == null) {
                    SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
                if (!getAllUnavailablesResponse.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();
            } else {
                SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("Unavailable", false);
        }
        return getAllUnavailablesResponse;
    }

    public static ServicesAvailabilityAddDeleteResponse postContractorServices(int id) {
        String myResponse = "";
        ServicesAvailabilityAddDeleteResponse servicesAvailabilityAddDeleteResponse = null;
        try {
            String url = FULL_PATH + "disable-contractor-service";
            // When offline, no request is made. The user sees the offline message and null is
            // returned.
            if (MainApplication.isConnected) {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("service_id", id + "")
                        .add("os", "android")
                        .add("new_number_format", "1");
                FormBody body = formBuilder.build();
                Request request = new Request.Builder().url(url).post(body).build();
                //MainApplication.client.newCall() Executes a Request synchronously.
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                if (response.body() != null)
                    myResponse = response.body().string();
                Log.i("RequestWrapper", " response: disable-contractor-service " + myResponse);
                sendWebServiceError(myResponse, requestBodyToString(request), url);
                String serviceAvaibility = Utils.fixResponseObjects(myResponse);
                if (serviceAvaibility != null && !serviceAvaibility.isEmpty()) {
                    servicesAvailabilityAddDeleteResponse = MainApplication.gson.fromJson(serviceAvaibility, ServicesAvailabilityAddDeleteResponse.class);
                    if (servicesAvailabilityAddDeleteResponse == null) {
                        RequestWrapper.ShowErrorMessageServerDown();
                        return null;
                    }
                    if (!servicesAvailabilityAddDeleteResponse.getAuthrezed())
                        MsgWrapper.showNotAuthorizedDialog();
                } else {
                    RequestWrapper.ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return servicesAvailabilityAddDeleteResponse;
    }

    /**
     * The return value is null on every path. The server reply is kept only through
     * myNewServiceAttr.setResponseString, and the local attendance record is not updated here.
     */
    public static String postCheckIn(BookingAttendancee bookingAttendance, String jobStartTime) {
        try {
            String url = FULL_PATH + "check-in-out";
            String myResponse = "";
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("case", "check_in")
                    .add("booking_id", bookingAttendance.getBooking() + "")
                    .add("user_id", bookingAttendance.getUser() + "")
                    .add("check_in_time", jobStartTime)
                    .add("check_in_lat", bookingAttendance.getCheck_in_lat() + "")
                    .add("check_in_lon", bookingAttendance.getCheck_in_lon() + "")
                    .add("check_in_distance", bookingAttendance.getCheck_in_distance() + "")
                    .add("notes", bookingAttendance.getNotes() + "")
                    .add("is_auto_checkin_checkout", bookingAttendance.getIs_auto_checkin_checkout() + "")
                    .add("is_auto_checkin_without_confirmation", bookingAttendance.getIs_auto_checkin_without_confirmation() + "");
            // A base attendance always reports visit_id 0. Only a visit attendance sends its own
            // id.
            if (bookingAttendance.isIs_base()) {
                formBuilder.add("is_base", "1");
                formBuilder.add("visit_id", "0");
            } else {
                formBuilder.add("is_base", "0");
                formBuilder.add("visit_id", bookingAttendance.getVisit_id() + "");
            }

            FormBody body = formBuilder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null)
                myResponse = response.body().string();
            Log.i("RequestWrapper", "response: check-in-out " + myResponse);
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            myNewServiceAttr.setResponseString(myResponse);
            String filteredMyResponse = Utils.fixResponseObjects(myResponse);

            if (filteredMyResponse == null || filteredMyResponse.isEmpty()) {
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the server's attendance id as text on success, otherwise null. Fewer fields are sent
     * than for check-in: there is no user_id and no auto-checkin-without-confirmation flag.
     */
    public static String postCheckOut(BookingAttendancee bookingAttendance, String jobEndTime) {
        try {
            String url = FULL_PATH + "check-in-out";
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("case", "check_out")
                    .add("booking_id", bookingAttendance.getBooking() + "")
                    .add("check_out_time", jobEndTime)
                    .add("check_out_lat", bookingAttendance.getCheck_out_lat() + "")
                    .add("check_out_lon", bookingAttendance.getCheck_out_lon() + "")
                    .add("check_out_distance", bookingAttendance.getCheck_out_distance() + "")
                    .add("notes", bookingAttendance.getNotes() + "")
                    .add("is_auto_checkin_checkout", bookingAttendance.getIs_auto_checkin_checkout() + "")
                    .add("os", "android")
                    .add("new_number_format", "1");
            // Same rule as check-in: a base attendance sends visit_id 0.
            if (bookingAttendance.isIs_base()) {
                formBuilder.add("is_base", "1");
                formBuilder.add("visit_id", "0");
            } else {
                formBuilder.add("is_base", "0");
                formBuilder.add("visit_id", bookingAttendance.getVisit_id() + "");
            }

            FormBody body = formBuilder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String myResponse = "";
            if (response.body() != null)
                myResponse = response.body().string();
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: check-in-out " + myResponse);
            // Parses the raw reply, not the filtered one. An empty body gives null and the next
            // line throws into the catch. A reply without a result object does the same.
            BookingAttendanceResultResponse bookingAttendanceResultResponse = MainApplication.gson.fromJson(myResponse, BookingAttendanceResultResponse.class);
            // Used only to decide whether to show the server-down message. It does not feed the
            // parse above.
            String filteredMyResponse = Utils.fixResponseObjects(myResponse);
            // Success needs the flag, a non-null id, and a non-empty id. Otherwise the record
            // stays unsynced and null is returned.
            if (bookingAttendanceResultResponse.getResultObject().getSuccess()
                    && bookingAttendanceResultResponse.getResultObject().getBookingAttendanceId() != null
                    && !bookingAttendanceResultResponse.getResultObject().getBookingAttendanceId().equalsIgnoreCase("")) {
                // A non-numeric id throws here. That happens before setIs_synced and save, so the
                // local record is left unchanged and null is returned.
                bookingAttendance.setBooking_attendance_id(Integer.parseInt(bookingAttendanceResultResponse.getResultObject().getBookingAttendanceId()));
                // Set before save() so the stored row carries both the server id and the synced
                // mark in one write.
                bookingAttendance.setIs_synced(1);
                bookingAttendance.save();
                Log.i("BookingAttenIdSaved", bookingAttendance.getBooking_attendance_id() + "");
                return bookingAttendanceResultResponse.getResultObject().getBookingAttendanceId();
            }
            // Shows the message only for an empty filtered reply. Any other unsuccessful reply
            // returns null quietly.
            if (filteredMyResponse == null || filteredMyResponse.isEmpty()) {
                RequestWrapper.ShowErrorMessageServerDown();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * newInvoiceNumber must be non-null, or add() throws and null is returned.
     */
    public static EditInvoiceNumResposne getEditInvoiceNum(String newInvoiceNumber, int invoiceId) {
        String myResponse = "";
        EditInvoiceNumResposne editInvoiceNumResposne = null;
        try {
            String url = FULL_PATH + "edit-invoice-num";
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("invoice_id", invoiceId + "")
                    .add("invoice_num", newInvoiceNumber)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");
            FormBody body = formBuilder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null)
                myResponse = response.body().string();
            sendWebServiceError(myResponse, requestBodyToString(request), url);
            // Replaces the raw reply, so the log below shows the filtered text, while
            // sendWebServiceError above received the raw one.
            myResponse = Utils.fixResponseObjects(myResponse);
            Log.i("RequestWrapper", "response: edit-invoice-num " + myResponse);
            editInvoiceNumResposne = MainApplication.gson.fromJson(myResponse, EditInvoiceNumResposne.class);
            if (editInvoiceNumResposne == null) {
                RequestWrapper.ShowErrorMessageServerDown();
                return null;
            }
            if (!editInvoiceNumResposne.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return editInvoiceNumResposne;
    }

    /**
     * The caller's builder has the shared fields appended and is built here. FormBody keeps
     * repeated names, so reusing the builder or pre-adding these keys sends them twice.
     */
    public static EditPaymentResponse getEditPayments(FormBody.Builder builder) {
        EditPaymentResponse resposneObj = null;
        String urlString = FULL_PATH + "edit-payment";
        try {

            builder.add("os", "android").add("new_number_format", "1");
            builder.add("return_merged_visits", "1");
            // The token lookup is inside the try block, so a failure there is recorded and the
            // method returns null.
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            // execute() blocks until the server answers, so this must run off the main thread,
            // where Android refuses network calls.
            Response response = MainApplication.client.newCall(request).execute();
            // The request is logged only after execute returns, so a call that fails in transit is
            // never logged.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            // Without a body the string stays empty, which the parse below turns into null.
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: edit-payment " + responseString);
            // This is given the raw text before any fix-up or parsing, so it sees the body even
            // when parsing fails later.
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            // Gson returns null for empty input, so a missing body reaches the server-down branch
            // below instead of throwing.
            resposneObj = MainApplication.gson.fromJson(input, EditPaymentResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                Log.i("RequestWrapper", " responseString: " + "edit-payment" + " " + input);
            }
            // A false flag only shows the dialog. The parsed object is still returned, so callers
            // must check the flag themselves.
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            // Any failure lands here, from the token lookup through parsing. The method then
            // returns whatever resposneObj held, which is null unless parsing had already
            // succeeded.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    /**
     * The caller supplies the token, so this works without a logged-in user. It returns null when
     * the body is absent or the call fails.
     */
    public static RegisterMobileResponse unRegistrationCustomer(String access_token) {
        RegisterMobileResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token);
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("user_role", "customer");
            /*status = delete */
            builder.add("status", "delete");
            // The same endpoint is called with status "update" for registration. Here "delete" is
            // sent together with the stored FCM token.
            builder.add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                String responseString = response.body().string();
                Log.i("RequestWrapper", "response: register-mobile-ios" + "   " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), urlString);
                resposneObj = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }


    /**
     * This unregisters the token stored under "USER_LOG", using that store's access_token rather
     * than the logged-in user's.
     */
    public static RegisterMobileResponse unRegistrationGcm() {
        RegisterMobileResponse resposneObj = null;
        // This read sits before the try block, so a null sLastActivity throws to the caller
        // instead of being recorded in Crashlytics.
        SharedPreferences pref = MainApplication.sLastActivity.getSharedPreferences("USER_LOG", 0);
        // An absent key yields an empty string, which is then sent as the value.
        String access_token = pref.getString("access_token", "");
        String registration_id = pref.getString("registration_id", "");

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            // The null checks keep add from being handed null, which it rejects by throwing.
            builder.add("access_token", access_token == null ? "" : access_token);
            builder.add("os", "android");
            builder.add("devicetoken", registration_id == null ? "" : registration_id);
            builder.add("status", "delete");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                String responseString = response.body().string();
                Log.i("RequestWrapper", "response: register-mobile-ios" + "   " + responseString);
                sendWebServiceError(responseString, requestBodyToString(request), urlString);
                resposneObj = MainApplication.gson.fromJson(responseString, RegisterMobileResponse.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    public static void postGcmRegistrationIDCustomer(String registration_id) {
        SharedPreferences customerPref = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", 0);
        // The token is read from the "access_code" key but sent as access_token. When no
        // customer_id was stored, the value "-1" is sent.
        String access_token = customerPref.getString("access_code", "");
        int customer_id = customerPref.getInt("customer_id", -1);
        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", access_token == null ? "" : access_token);
            // String concatenation sends the int as decimal text, for example 42 becomes "42".
            builder.add("customer_id", "" + customer_id);
            builder.add("os", "android");
            builder.add("devicetoken", registration_id);
            builder.add("status", "update");
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            // The three push flags are always sent as "0" from every registration method.
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            builder.add("user_role", "customer");

            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            // Success is judged by a substring of the raw body, not by parsed JSON. The flag is
            // only ever set to true here, so a failed attempt leaves any earlier value in place.
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other registrations, this sends no access_token. The server receives only device
     * data and the office_user role.
     */
    public static void postGcmRegistrationIDOfficeUser(String registration_id) {

        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();

            builder.add("os", "android").add("new_number_format", "1");
            builder.add("devicetoken", registration_id);
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            builder.add("user_role", "office_user");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This registers the device under the logged-in user's token and sends no user_role field.
     */
    public static void postGcmRegistrationID(String registration_id) {

        String responseString = "";

        try {
            String urlString = FULL_PATH + "register-mobile-ios";
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("devicetoken", registration_id);
            builder.add("registration_id", registration_id);
            builder.add("appname", Utils.getAppName());
            builder.add("appversion", "" + Utils.getAppVersion());
            builder.add("deviceuid", Utils.getUDID(MainApplication.sContext));
            builder.add("devicemodel", Utils.getDeviceModel());
            builder.add("devicename", Utils.getDeviceName());
            builder.add("deviceversion", Utils.getDeviceAndroidVersion());
            builder.add("pushbadge", "0");
            builder.add("pushalert", "0");
            builder.add("pushsound", "0");
            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            Log.i("RequestWrapper", "response: register-mobile-ios " + responseString);
            if (responseString.contains("successfully")) {
                SharedPreferenceConstant.setSharedPreferenceWebService("registration_id", true);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The server-error message appears only while an activity is recorded. With none, callers see
     * just the null return.
     */
    private static void ShowErrorMessageServerDown() {
        if (MainApplication.sLastActivity == null) {
            return;
        }
        MsgWrapper.MsgWrongFromServer();
        return;
    }

    public static EditPaymentResponse removePayments(int booking_id, int payment_id) {
        String responseString = "";
        EditPaymentResponse responseObj = null;
        try {
            // Payment deletion posts to FULL_PATH_PAYMENT, whose host is SITE rather than the
            // webservice host.
            String urlString = FULL_PATH_PAYMENT + "delete";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token()).add("booking_id", "" + booking_id).add("id", "" + payment_id)
                    .add("os", "android").add("new_number_format", "1").add("return_merged_visits", "1").build();

            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete payment " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);

            // An empty body is answered with the server-down message before Gson is involved.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseObj = MainApplication.gson.fromJson(responseString, EditPaymentResponse.class);
            if (responseObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!responseObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseObj;
    }

    /**
     * This returns null on an empty or unparsable reply and also clears the cache flag, so callers
     * can tell a failed fetch from an unauthorized one.
     */
    public static ComplaintTypesRespones getComplaintTypes() {
        ComplaintTypesRespones resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-complaint-types";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-complaint-types " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            // Parsing uses the adjusted text, not the raw body, while sendWebServiceError above
            // received the raw one.
            String input = Utils.fixResponseObjects(responseString);

            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                // Every failure path clears the "complaint-types" flag, including the catch.
                // Nothing in this method sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, ComplaintTypesRespones.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("complaint-types", false);
        }
        return resposneObj;
    }

    public static void postUpdateUnavailable(final Unavailable unavailable) {
        // This returns at once. The outcome reaches callers only through
        // myNewServiceAttr.setResponseString, and nothing here signals success or failure back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseString = "";
                try {
                    String urlString = FULL_PATH + "unavailable-time";
                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(unavailable.getStartDate());
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(unavailable.getEndDate());
                    // Times are sent as epoch milliseconds, so a start Date holding
                    // 1,700,000,000,000 ms goes out as "1700000000000". A null title or postcode
                    // makes add throw, which lands in the catch, and no request is sent.
                    FormBody formBody = new FormBody.Builder()
                            .add("access_token", MainApplication.getLoginUser().getAccess_token())
                            .add("unavailable_event_id", "" + unavailable.getUnavailable_event_id()).add("title", unavailable.getTitle())
                            .add("event_start", "" + startDate.getTimeInMillis())/*startdate*/
                            .add("event_end", "" + endDate.getTimeInMillis())/*enddate*/
                            .add("postcode", unavailable.getPostcode())
                            .add("os", "android").add("new_number_format", "1").build();

                    Request request = new Request.Builder().url(urlString).post(formBody).build();
                    Response response = MainApplication.client.newCall(request).execute();
                    Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                    if (response.body() != null) {
                        responseString = response.body().string();
                    }
                    Log.i("RequestWrapper", "response: update unavailable-time " + responseString);
                    sendWebServiceError(responseString, requestBodyToString(request), urlString);
                    // This is stored before the empty check, so a missing body leaves an empty
                    // string here rather than the previous response.
                    myNewServiceAttr.setResponseString(responseString);
                    String input = Utils.fixResponseObjects(responseString);
                    if (input == null || input.isEmpty()) {
                        ShowErrorMessageServerDown();
                    }
                } catch (Exception e) {

                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * This blocks the calling thread and reports only a boolean. The parsed response object is
     * discarded.
     */
    public static boolean deleteUnavailable(Unavailable unavailable) {
        DeleteUnavailableResponse responseObj = null;
        boolean isSuccess = false;
        try {
            String urlString = FULL_PATH + "delete-unavailable-event";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("unavailable_event_id", "" + unavailable.getUnavailable_event_id())
                    .add("os", "android").add("new_number_format", "1").build();

            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: delete-unavailable-event " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            responseObj = MainApplication.gson.fromJson(input, DeleteUnavailableResponse.class);
            if (!responseObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Only a value of exactly 1 counts as success; any other number returns false.
            isSuccess = responseObj.getIsSuccess() == 1;
        } catch (Exception e) {

            // Network and parse failures end here and return false. So does an empty body, because
            // it parses to null and the authorization check then throws.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static RejectQuestionsResposne getAllRejectQuestions() {
        RejectQuestionsResposne resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-all-reject-questions";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android").add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-all-reject-questions " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);

            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                // As with complaint types, every failure path clears "all-reject-questions", and
                // success leaves the flag untouched.
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, RejectQuestionsResposne.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("all-reject-questions", false);
        }
        return resposneObj;
    }

    /**
     * Like getEditPayments, this appends the token and format fields to the caller's builder, so
     * the same duplicate-key rule applies.
     */
    public static GeAlltRejectedQuestionsResponse answerRejectQuestions(FormBody.Builder builder) {
        GeAlltRejectedQuestionsResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "answer-reject-questions";
            builder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.add("os", "android").add("new_number_format", "1");
            builder.add("return_merged_visits", "1");

            FormBody formBody = builder.build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: answer-reject-questions " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, GeAlltRejectedQuestionsResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    /**
     * An unauthorized reply still returns the object after the dialog, so callers should check
     * getAuthrezed before using the fee.
     */
    public static CallOutFeeResponse getCallOutFee() {
        CallOutFeeResponse resposneObj = null;
        try {
            String urlString = FULL_PATH + "get-call-out-fee";
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token()).add("os", "android")
                    .add("new_number_format", "1").add("company_id", Constants.COMPANY_ID).build();
            Request request = new Request.Builder().url(urlString).post(formBody).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-call-out-fee " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), urlString);
            String input = Utils.fixResponseObjects(responseString);
            // Appending "" turns a null input into the text "null", since Log.i rejects a null
            // message.
            Log.i("response call-out-fee", input + "");
            if (input == null || input.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            resposneObj = MainApplication.gson.fromJson(input, CallOutFeeResponse.class);
            if (resposneObj == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!resposneObj.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return resposneObj;
    }

    public static ServiceAvailabilityResponse getAllServicesAvailability() {
        ServiceAvailabilityResponse MsgObject = null;
        try {

            String url = FULL_PATH + "get-services";

            // The access token is read when this line runs. If there is no login user, the failure
            // is caught below and the flag is cleared.
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID).build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // The request is logged only after execute() returns, so a call that throws during
            // execution never reaches the log.
            Response response = MainApplication.client.newCall(request).execute();
            // the request body carries the access token, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            String responseStr = "";
            if (response.body() != null) {
                // OkHttp's string() reads and consumes the body, so it is read once into
                // responseStr and never touched again.
                responseStr = response.body().string();
            }
            Log.i("RequestWrapper", "response: get-services " + responseStr);
            // The raw reply is reported before fixResponseObjects rewrites it, so the error report
            // sees exactly what the server sent.
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            responseStr = Utils.fixResponseObjects(responseStr);
            // Checking for null covers a null result from Utils.fixResponseObjects as well as an
            // empty reply.
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                // Every failure path, including the catch block, sets the ServiceAvailabilityData
                // flag to false. The success path leaves the flag unchanged.
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, ServiceAvailabilityResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
                return null;
            } else {
                // A reply that is not authorized still comes back as a non-null object after the
                // dialog is shown. Callers must check getAuthrezed() themselves before using the
                // data.
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            // Any failure lands here, including network I/O, JSON parsing, and errors from the
            // login user lookup. MsgObject stays null unless parsing had already finished, for
            // example when the dialog call itself throws.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("ServiceAvailabilityData", false);
        }

        return MsgObject;
    }
    /**
     * servicePosition is sent unchanged as service_id in decimal text, so 7 becomes "7".
     */
    public static ServicesAvailabilityAddDeleteResponse sendAvailabilityData(int servicePosition) {
        ServicesAvailabilityAddDeleteResponse MsgObject = null;
        String responseStr="";
        try {

            String url = FULL_PATH + "contractor-service-cities-availablitiy";

           // The connectivity check comes before any request is built. Offline, the user gets a
           // message and the method returns null without a network call.
           if (MainApplication.isConnected) {

                FormBody formBody;

                 formBody = new FormBody.Builder()
                         .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("service_id", servicePosition+"")
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
               Log.i("RequestWrapper", "Request: " + request);

               Response response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor-service-cities-availablitiy " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                responseStr = Utils.fixResponseObjects(responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, ServicesAvailabilityAddDeleteResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return MsgObject;
    }
    /**
     * The caller's builder is extended in place. FormBody.Builder.add appends fields, so passing
     * the same builder to a second call would send access_token, os and new_number_format twice.
     */
    public static EmailResponse getEmailContent(FormBody.Builder builder) {
        EmailResponse MsgObject = null;

        String url = FULL_PATH + "get-email-content";

        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();

                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: get-email-content " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                // The raw text goes straight to gson here without fixResponseObjects, so only an
                // empty reply is caught before parsing.
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, EmailResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }

        return MsgObject;
    }
    public static MsgResponse emailPhotosToCustomer(FormBody.Builder builder) {
        MsgResponse MsgObject = null;

        String url = FULL_PATH + "contractor/email-photos-to-customer";
        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor/email-photos-to-customer " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return MsgObject;
    }
    public static MsgResponse sendSMSToCustomer(FormBody.Builder builder) {
        MsgResponse MsgObject = null;
        String url = FULL_PATH + "contractor/send-sms-to-customer";
        if (MainApplication.isConnected) {
            try {
                 FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);
                Response response = MainApplication.client.newCall(request).execute();
                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: contractor/send-sms-to-customer " + responseStr);
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }
        return MsgObject;
    }
    public static MsgResponse sendEmailContent(FormBody.Builder builder) {
        MsgResponse MsgObject = null;

        String url = FULL_PATH + "send-email-from-app";

        if (MainApplication.isConnected) {
            try {

                FormBody formBody;


                 formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: send-email-from-app " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    if (!MsgObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            MsgWrapper.MsgInternetIsOffline();
        }


        return MsgObject;
    }
    /**
     * No access_token is added here, so this call can be made without a logged-in user. The
     * caller's builder must carry every other field the endpoint needs.
     */
    public static MsgResponse sendEmailToCompany(FormBody.Builder builder) {
        MsgResponse MsgObject = null;
        String url = FULL_PATH + "send-email-to-company-enquiries-email";
        if (MainApplication.isConnected) {
            try {

                FormBody formBody;

                // The same builder is reused and these fields are appended to whatever the caller
                // already added.
                builder
                        .add("os", "android")
                        .add("new_number_format", "1");
                formBody = builder.build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Log.i("RequestWrapper", "Request: " + request);

                Response response = MainApplication.client.newCall(request).execute();

                String responseStr = "";
                if (response.body() != null) {
                    responseStr = response.body().string();
                }
                Log.i("RequestWrapper", "response: send-email-to-company-enquiries-email " + responseStr);

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                if (responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                // The reply is not checked for authorization, so callers get the object whatever
                // its authorized state.
                MsgObject = MainApplication.gson.fromJson(responseStr, MsgResponse.class);
                if (MsgObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {

                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            // The offline path uses MsgNoInternetConnection rather than MsgInternetIsOffline,
            // which the other methods use.
            MsgWrapper.MsgNoInternetConnection();
        }


        return MsgObject;
    }

    /**
     * Synchronized on RequestWrapper.class, so concurrent read-notification calls run one request
     * at a time. It is the only static synchronized method here, so no other method waits on this
     * lock.
     */
    public synchronized static NotificationSeenReadResponse sendReadNotification(FormBody.Builder builder) {
        NotificationSeenReadResponse MsgObject = null;
        try {

            String url = FULL_PATH + "ios-update-notification-read";

            // The caller's builder is extended in place, as in the other builder-taking methods.
            FormBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            sendWebServiceError(responseStr, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: ios-update-notification-read   " + responseStr);
            // The null check that follows covers a null result from fixResponseObjects.
            responseStr = Utils.fixResponseObjects(responseStr);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, NotificationSeenReadResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return MsgObject;
    }

    /**
     * Unlike sendReadNotification, this method is not synchronized and does not report the raw
     * reply through sendWebServiceError.
     */
    public static NotificationSeenReadResponse sendSeenNotification() {
        NotificationSeenReadResponse MsgObject = null;
        try {

            String url = FULL_PATH + "ios-update-notification-seen";

            // Only the token and the two fixed fields are sent, so the call carries no
            // notification id.
            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }
            Log.i("RequestWrapper", "response: ios-update-notification-seen  " + responseStr);
            // The reply is rewritten before the emptiness check, so a reply that
            // fixResponseObjects turns into null also returns null.
            responseStr = Utils.fixResponseObjects(responseStr);
            if (responseStr == null || responseStr.isEmpty()) {
                ShowErrorMessageServerDown();

                return null;
            }
            MsgObject = MainApplication.gson.fromJson(responseStr, NotificationSeenReadResponse.class);
            if (MsgObject == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                if (!MsgObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        return MsgObject;
    }


    /**
     * Fetches the image tag list and stores each tag through ImageTag.save(). The "image-tags"
     * flag becomes true only after every tag has been saved. It becomes false on an empty reply or
     * any exception, and stays unchanged when gson returns null.
     */
    public static void saveImageTags() {

        try {
            String url = FULL_PATH + "get-image-tags";

            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("updated_tags", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }

            Log.i("RequestWrapper", "response: get-image-tags " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            // An empty reply sets the flag to false without parsing. A reply that parses to null
            // leaves the flag as it was.
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
                return;
            }

            GetTagsResponse tagObjects = MainApplication.gson.fromJson(responseStr, GetTagsResponse.class);
            if (tagObjects != null) {

                // If getImageTags() returns null, size() throws. The catch block then sets the
                // "image-tags" flag to false.
                List<ImageTag> tags = tagObjects.getImageTags();
                // A fresh ImageTag is built for each entry, so only the tag id and name are copied
                // into what gets saved.
                for (int i = 0; i < tags.size(); i++) {
                    ImageTag tag = new ImageTag();
                    tag.setActualImageTagId(tags.get(i).getActualImageTagId());
                    tag.setIamgeTagName(tags.get(i).getIamgeTagName());
                    tag.save();


                }
                // This line is reached only when every save() call above returned without
                // throwing.
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", true);
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
        }
    }

    // save tags from the images details page
    public static void saveImageTagsForImagesDetails() {

        try {
            String url = FULL_PATH + "get-image-tags";

            FormBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("updated_tags", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();


            Response response = MainApplication.client.newCall(request).execute();
            String responseStr = "";
            if (response.body() != null) {
                responseStr = response.body().string();
            }

            Log.i("RequestWrapper", "response: get-image-tags " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
                return;
            }

            GetTagsResponse tagObjects = MainApplication.gson.fromJson(responseStr, GetTagsResponse.class);
            if (tagObjects != null) {

                List<ImageTag> tags = tagObjects.getImageTags();
                // Only the tag id and name are copied into each new ImageTag before it is saved.
                for (int i = 0; i < tags.size(); i++) {
                    ImageTag tag = new ImageTag();
                    tag.setActualImageTagId(tags.get(i).getActualImageTagId());
                    tag.setIamgeTagName(tags.get(i).getIamgeTagName());
                    tag.save();


                }
                SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", true);
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("image-tags", false);
        }
    }

    /**
     * There is no isConnected check here. When offline, the failure surfaces as an exception from
     * execute(), is recorded, and the method returns null without showing the offline message.
     */
    public static AddPaymentResponse removeRefunds(int visitId, int refundId) {
        AddPaymentResponse ShowObject = null;
        String responseStr = "";
        try {

            FormBody body = null;


            String url = FULL_PATH + "delete-refund";
            // Both ids are sent as decimal text. return_merged_visits=1 is sent with every refund
            // call in this class.
            body = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("id", refundId + "")
                    .add("booking_id", visitId + "")
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(body).build();
            // The request is logged only after execute() returns, so a failed call is not logged.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request);

            if (response.body() != null) {
                responseStr = response.body().string();
            }


            Log.i("RequestWrapper", "response: delete-refund " + responseStr);
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            // Any non-empty reply is parsed as-is, without fixResponseObjects.
            if (responseStr.isEmpty()) {
                ShowErrorMessageServerDown();
             return null;
            }

            ShowObject = MainApplication.gson.fromJson(responseStr, AddPaymentResponse.class);

            if (ShowObject == null) {
                ShowErrorMessageServerDown();
             return null;
            } else {
                if (!ShowObject.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return ShowObject;
    }

    /**
     * Posts to the same add-edit-refund endpoint with the same fields as postAddEditRefund, so
     * both methods build identical requests from the caller's builder.
     */
    public static EditPaymentResponse postEditRefund(FormBody.Builder builder) {
        EditPaymentResponse ShowObject = null;
        String responseStr = "";
        try {


            String url = FULL_PATH + "add-edit-refund";
            // Offline, no request is sent, a message is shown, and null is returned.
            if (MainApplication.isConnected) {
                FormBody body = null;

                body = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(body).build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                if (response.body() != null) {
                    responseStr = response.body().string();
                }

                // The raw reply is reported before fixResponseObjects rewrites it.
                sendWebServiceError(responseStr, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response: add-edit-refund " + responseStr);
                // fixResponseObjects may return null, which the next check treats the same as an
                // empty reply.
                responseStr = Utils.fixResponseObjects(responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                   ShowErrorMessageServerDown();
                 return null;
                }
                ShowObject = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
                if( ShowObject == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                else {
                    if (!ShowObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return ShowObject;
    }

    /**
     * Same request and handling as postEditRefund, plus a second log line showing the text after
     * fixResponseObjects.
     */
    public static EditPaymentResponse postAddEditRefund(FormBody.Builder builder) {
        EditPaymentResponse ShowObject = null;
        String responseStr = "";
        try {


            String url = FULL_PATH + "add-edit-refund";
            // Offline, no request is sent, a message is shown, and null is returned.
            if (MainApplication.isConnected) {
                FormBody body = null;

                body = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(body).build();
                Response response = MainApplication.client.newCall(request).execute();
                Log.i("RequestWrapper", "Request: " + request);

                if (response.body() != null) {
                    responseStr = response.body().string();
                }

                sendWebServiceError(responseStr, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response: add-edit-refund " + responseStr);
                responseStr = Utils.fixResponseObjects(responseStr);
                // This logs the rewritten text, so comparing it with the line above shows what
                // fixResponseObjects changed.
                Log.i("RequestWrapper", "responseString add-edit-refund " + responseStr);
                if (responseStr == null || responseStr.isEmpty()) {
                    ShowErrorMessageServerDown();
                 return null;
                }
                // Parsing runs on the rewritten text, not on the raw reply sent to
                // sendWebServiceError.
                ShowObject = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
                if( ShowObject == null) {
                    ShowErrorMessageServerDown();
                 return null;
                }
                else {
                    if (!ShowObject.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return ShowObject;
    }

    /**
     * Asks the server for edit access to one booking. Returns null when the call throws or the
     * body parses to nothing, and shows the server-down message only in the second case.
     */
    public static EditPaymentResponse RequestEditAccess(int bookingId) {
        EditPaymentResponse editPaymentResponse = null;
        try {
            String url = FULL_PATH + "request-edit-access";
            // Every call in this class sends the access token with os "android" and
            // new_number_format "1".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            // execute() blocks until the server answers, so these methods are meant to run off the
            // main thread; on the main thread Android's default policy throws, and the catch below
            // turns that into a null result.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            // body().string() reads and closes the body and can be called only once, so the text
            // is kept in responseStr for logging, error reporting and parsing.
            if (response.body() != null)
                responseStr = response.body().string();
            // sendWebServiceError receives the raw text before fixResponseObjects rewrites it.
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: request-edit-access " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            editPaymentResponse = MainApplication.gson.fromJson(responseStr, EditPaymentResponse.class);
            if (editPaymentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            // Any failure, network or parsing, lands here and the method returns null.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return editPaymentResponse;
    }



    /**
     * Loads the contractor profile. Returns null on any failure or empty reply. An unauthorized
     * reply is still returned after the dialog is shown.
     */
    public static ProfileResponse getProfileData() {
        String url = FULL_PATH + "profile";
        ProfileResponse profileResponse = null;
        try {
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            // The relaxed policy is set on the calling thread and stays in force after this method
            // returns, so the blocking call below is not flagged even on the main thread.
            if (android.os.Build.VERSION.SDK_INT > 8) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response profile" + responseStr);
            // Unlike the other calls, the profile body is parsed as it arrives, without
            // Utils.fixResponseObjects.
            profileResponse = MainApplication.gson.fromJson(responseStr, ProfileResponse.class);
            if (profileResponse == null) {
                // The ContractorProfile web service flag is cleared on both failure paths, the
                // empty parse here and the exception below. It is never set to true in this
                // method.
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
                ShowErrorMessageServerDown();
                return null;
            }
            // The dialog does not stop the method, so callers still get the parsed object and must
            // check the flag themselves.
            if (!profileResponse.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferenceConstant.setSharedPreferenceWebService("ContractorProfile", false);
            e.printStackTrace();
        }


        return profileResponse;
    }
    /**
     * Deletes one chemicals record by id. Returns null if the call throws or the reply parses to
     * nothing. An unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteContractorChemicals(int id) {
        String url = FULL_PATH + "delete-contractor-chemicals";
        MsgTypeResponse msgTypeResponse = null;
        try {
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-chemicals " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }
    /**
     * Deletes one apparatus record by id, with the same null and unauthorized handling as
     * deleteContractorChemicals.
     */
    public static MsgTypeResponse deleteContractorApparatus(int id) {
        String url = FULL_PATH + "delete-contractor-apparatus";
        MsgTypeResponse msgTypeResponse = null;
        try {

            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-apparatus " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Adds a vehicle and its photos in one multipart POST. Errors are only logged here, not
     * recorded in Crashlytics as the form calls do, and the server-down message is never shown.
     */
    public static AddVehicleResponse postVehicle(ContractorVehicleResponse vehicle, ArrayList<String> paths) {
        // Starts as an empty response rather than null, so a failure before parsing returns this
        // blank object. If Gson yields null, the auth check below throws, the catch swallows it,
        // and null is returned.
        AddVehicleResponse addVehicleResponse = new AddVehicleResponse();
        String url = FULL_PATH + "add-contractor-vehicle";
        try {

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder = multipartBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("registration_number", vehicle.getRegistrationNo())
                    .addFormDataPart("model", vehicle.getModle())
                    .addFormDataPart("make", vehicle.getModelYear() + "")
                    .addFormDataPart("colour", vehicle.getColor())
                    .addFormDataPart("newMake", vehicle.getMake() + "")
                    .addFormDataPart("type", "add")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("attachCount", paths.size() + "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (int i = 0; i < paths.size(); i++) {
                    ContentResolver cR = MainApplication.getContext().getContentResolver();
                    MediaType type = MediaType.parse("image/jpg");
                    InputStreamRequestBody fileURI = new InputStreamRequestBody(type, cR, Uri.parse(paths.get(i)));
                    String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                    multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, fileURI).addFormDataPart("ext" + i, "jpg");
                }
            } else {
            for (int i = 0; i < paths.size(); i++) {
                String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                // Below Q each entry is a file path: "/sdcard/DCIM/a.png" gives the name "a.png"
                // and the extension "png". A name without a dot yields the whole name as the
                // extension, because lastIndexOf returns -1 and the substring starts at 0.
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, RequestBody.create(MEDIA_TYPE,
                        new File(paths.get(i)))).addFormDataPart("ext" + i, extension);
            }
            }
            RequestBody requestBody = multipartBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-vehicle " + responseStr);

            // This path does not run the body through Utils.fixResponseObjects before parsing.
            addVehicleResponse = MainApplication.gson.fromJson(responseStr, AddVehicleResponse.class);
            if (!addVehicleResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }
        } catch (Exception e) {
            Log.e("Debug", "tvError: " + e.getMessage(), e);

        }

        return addVehicleResponse;
    }

    /**
     * Posts to the same endpoint as postVehicle. The type "edit" and the vehicle id make it an
     * update of an existing vehicle rather than a new one. Null and error handling match
     * postVehicle.
     */
    public static AddVehicleResponse editVehicle(ContractorVehicleResponse vehicle, ArrayList<String> paths) {
        AddVehicleResponse addVehicleResponse = new AddVehicleResponse();

        String url = FULL_PATH + "add-contractor-vehicle";

        try {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder = multipartBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("registration_number", vehicle.getRegistrationNo())
                    .addFormDataPart("make", vehicle.getModelYear() + "")
                    .addFormDataPart("model", vehicle.getModle())
                    .addFormDataPart("colour", vehicle.getColor())
                    .addFormDataPart("newMake", vehicle.getMake())
                    .addFormDataPart("type", "edit")
                    .addFormDataPart("id",vehicle.getVehicleId()+"")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("attachCount", paths.size() + "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                for (int i = 0; i < paths.size(); i++) {
                    ContentResolver cR = MainApplication.getContext().getContentResolver();
                    MediaType type = MediaType.parse("image/jpg");
                    InputStreamRequestBody fileURI = new InputStreamRequestBody(type, cR, Uri.parse(paths.get(i)));
                    String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                    // Part names and the ext values follow the same indexed scheme as in
                    // postVehicle, so the server reads both requests the same way.
                    multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, fileURI).addFormDataPart("ext" + i, "jpg");
                }
            } else {
            for (int i = 0; i < paths.size(); i++) {
                String fileName = paths.get(i).substring(paths.get(i).lastIndexOf("/") + 1);
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                multipartBuilder.addFormDataPart("vehicleFile" + i, fileName, RequestBody.create(MEDIA_TYPE,
                        new File(paths.get(i)))).addFormDataPart("ext" + i, extension);
            }
            }
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-vehicle " + responseStr);

            addVehicleResponse = MainApplication.gson.fromJson(responseStr, AddVehicleResponse.class);
            if (!addVehicleResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }
        } catch (Exception e) {
            Log.e("Debug", "tvError: " + e.getMessage(), e);
        }
        return addVehicleResponse;
    }


    /**
     * Deletes one employee by id. Returns null if the call throws or the reply parses to nothing.
     * An unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteEmployee(int id) {
        String url = FULL_PATH + "delete-contractor-employee";
        MsgTypeResponse msgTypeResponse = null;
        try {

            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-employee" + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            // The rewritten text is logged a second time, after fixResponseObjects, next to the
            // raw text logged above.
            Log.i("RequestWrapper", "response : delete-contractor-employee" + responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * Deletes one equipment record by id, with the same null and unauthorized handling as
     * deleteEmployee.
     */
    public static MsgTypeResponse deleteContractorEquipment(int id) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "delete-contractor-equipment";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-equipment " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * Deletes one vehicle by id. Photos go through no separate call here; only the id is sent.
     */
    public static MsgTypeResponse deleteVehicle(int id) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "delete-contractor-vehicle";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            String responseStr = "";
            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-vehicle " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            msgTypeResponse = MainApplication.gson.fromJson(responseStr, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;
    }

    /**
     * Sends the new password exactly as given; no length or content check happens in this method.
     * Returns null if the call throws or the reply parses to nothing.
     */
    public static MsgProfileResponse ChangePass(String str) {
        String responseStr = "";
        MsgProfileResponse response1 = null;
        try {
            String url = FULL_PATH + "change-contractor-password";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_password", str)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            // The body holds the new password, so only the request line is logged and reported
            Log.i("RequestWrapper", "Request: " + request);

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, request.toString(), url);
            Log.i("RequestWrapper", "Response change-contractor-password " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, MsgProfileResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
            Log.i("RequestWrapper", "response :change-contractor-password " + responseStr);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }


    /**
     * Deletes one owner by id. Returns null if the call throws or the reply parses to nothing. An
     * unauthorized reply is returned as parsed after the dialog.
     */
    public static MsgTypeResponse deleteOwner(int id) {
        String str = "";
        MsgTypeResponse response1 = null;
        try {

            String url = FULL_PATH + "delete-contractor-owner";
            RequestBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                str = response.body().string();
            sendWebServiceError(str, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response delete-contractor-owner" + str);

            str = Utils.fixResponseObjects(str);
            response1 = MainApplication.gson.fromJson(str, MsgTypeResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.isAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
            Log.i("RequestWrapper", "response string: delete-contractor-owner " + str);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }



    /**
     * Adds one free-text apparatus entry, sent unchanged as other_apparatus. Returns null if the
     * call throws or the reply parses to nothing.
     */
    public static AddApparatusResponse addContractorApparatus(String string) {
        String responseStr = "";
        String url = FULL_PATH + "add-contractor-apparatus";
        AddApparatusResponse response1 = null;
        try {

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", string)
                    .add("type", "add")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response add-contractor-apparatus " + responseStr);
            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, AddApparatusResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }


    /**
     * Posts to the same endpoint as addContractorApparatus. The type "edit" and apparatus_id turn
     * it into an update of that entry.
     */
    public static AddApparatusResponse editContractorApparatus(String string, int apparatus_id) {
        String responseStr = "";
        AddApparatusResponse response1 = null;
        String url = FULL_PATH + "add-contractor-apparatus";
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("other_apparatus", string)
                    .add("type", "edit")
                    .add("id", apparatus_id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (response.body() != null)
                responseStr = response.body().string();
            sendWebServiceError(responseStr, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response edit add-contractor-apparatus " + responseStr);

            responseStr = Utils.fixResponseObjects(responseStr);
            response1 = MainApplication.gson.fromJson(responseStr, AddApparatusResponse.class);

            if (response1 == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response1.getAuthrezed()){
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response1;
    }

    /**
     * A null chemicals value makes FormBody.Builder.add throw, so the method returns null without
     * contacting the server.
     */
    public static AddChemicalsResponse addContractorChemicals(String chemicals) {
        AddChemicalsResponse info = null;

        // This posts to the same endpoint as editContractorChemicals, with type "add" and no id
        // field.
        String API_METHOD_NAME = "add-contractor-chemicals";
        String fullUrl = FULL_PATH + API_METHOD_NAME;


        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("chemicals", chemicals)
                    .add("type", "add")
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
     * itemId goes out as the id field, with type "edit". Otherwise the request is identical to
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


    /**
     * Posts with user_role "customer" and the caller's token. form_list is sent as its compact
     * JSONArray text, for example [{"q":1}]; a null list becomes the four-letter string "null"
     * through string concatenation.
     */
    public static MsgTypeResponse saveCustomerForms(String answers, int forms_id, String access_token, JSONArray form_list) {
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "save-customer-forms";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("item_id", answers)
                    .add("customer_id", "" + forms_id)
                    .add("answers", "" + form_list)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "request: " + request);
            Call call = MainApplication.client.newCall(request);
            // execute() blocks the calling thread until the server answers or the call fails, so
            // this and every other method here must run off the Android main thread; a network
            // attempt on the main thread throws and lands in the catch block.
            Response responseServer = call.execute();

            if (responseServer.body() != null) {
                // The body can be read only once, so the text is kept in this variable. This raw
                // text is what sendWebServiceError receives, because fixResponseObjects runs only
                // after it. The HTTP status is never checked, so an error page goes through the
                // same steps as a success body.
                responseString = responseServer.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            // Gson returns null for an empty string, so an empty body yields a null result rather
            // than an exception; malformed JSON throws and is caught below.
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            Log.i("RequestWrapper", "response : " + "save-customer-forms" + " " + responseString);
        } catch (Exception e) {
            // Any failure here, whether a network error, a missing login user or a parse error, is
            // recorded and swallowed. The method then returns whatever was assigned, which is null
            // unless parsing already succeeded, so callers must treat null as failure.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }


    /**
     * The caller builds the whole form, including token and role; nothing is added here. Returns
     * null after ShowErrorMessageServerDown when the body is empty or parses to null, and null
     * after any exception.
     */
    public static ConfirmCustomerBookingResponse getCancelBookingByCustomer(RequestBody formBody) {
        ConfirmCustomerBookingResponse customerBookingResponse = null;
        try {
            String url = FULL_PATH + "cancel-booking-by-customer";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: getCancelBookingByCustomer: " + "cancel-booking-by-customer" + " " + responseString);
            // Here the text is logged before parsing, so it reaches the log even when Gson throws.
            customerBookingResponse = MainApplication.gson.fromJson(responseString, ConfirmCustomerBookingResponse.class);
            if (customerBookingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerBookingResponse;
    }

    
    /**
     * The response is only logged and passed to sendWebServiceError, never parsed, so the caller
     * cannot tell whether the location was stored.
     */
    public static void sendContractorLocation(double latitude, double longitude, int bookingId, int visitId, boolean isBase) {
        String responseString = "";
        String url = FULL_PATH + "save-contractor-location";

        try {
            // "" + latitude uses Double.toString, so -33.8688 goes out as "-33.8688", but a value
            // under 0.001 in magnitude, such as 0.0005, goes out as "5.0E-4". Unlike the builder
            // overload, this one sends no new_number_format field. If getLoginUser() returns null,
            // the exception is caught below and nothing is sent.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("lat", "" + latitude)
                    .add("lon", "" + longitude)
                    .add("booking_id", "" + bookingId)
                    .add("os", "android");

            // A base location always sends visit_id "0" and ignores visitId. Only a non-base
            // location carries the given visit id.
            if (isBase) {
                formBuilder.add("is_base", "1");
                formBuilder.add("visit_id", "0");
            } else {
                formBuilder.add("is_base", "0");
                formBuilder.add("visit_id", "" + visitId);
            }

            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString: sendContractorLocation " + "save-contractor-location" + " " + responseString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * The caller supplies the location fields, and this method adds access_token, os and
     * new_number_format itself. If the caller adds them too, FormBody keeps both copies as
     * separate fields. The builder is changed in place, so reusing it for a second call would add
     * these three fields again.
     */
    public static void sendContractorLocation(FormBody.Builder formBuilder) {
        String responseString = "";
        String url = FULL_PATH + "save-contractor-location";

        try {
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString: sendContractorLocation " + "save-contractor-location" + " " + responseString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * A plain GET with no token or form fields. Unlike the other calls, the body goes through
     * neither sendWebServiceError nor fixResponseObjects before parsing.
     */
    public static WeatherForecastResponse getWeatherForecast() {
        String url = FULL_PATH + "get-weather-forecast";
        WeatherForecastResponse weatherForecastResponse = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper", responseString);

            weatherForecastResponse = MainApplication.gson.fromJson(responseString, WeatherForecastResponse.class);
            if (weatherForecastResponse == null) {
                // The WeatherForecast flag is cleared here and on any exception, but this method
                // never sets it back to true.
                SharedPreferenceConstant.setSharedPreferenceWebService("WeatherForecast", false);
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            SharedPreferenceConstant.setSharedPreferenceWebService("WeatherForecast", false);
        }
        return weatherForecastResponse;
    }

    public static MsgProfileResponse addComplaintByCustomer(RequestBody formBody) {
        String url = FULL_PATH + "add-complaint-by-customer";
        MsgProfileResponse msgProfileResponse = null;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "add-complaint-by-customer" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Uses the logged-in user's token. The overload below is for a customer whose token and id are
     * passed in.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            // An empty body is rejected before Gson is called. The null test also covers
            // fixResponseObjects handing back null.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * Customer variant: the token and customer id come from the caller, user_role is "customer",
     * and the logged-in user is not read.
     */
    public static MsgProfileResponse getCheckPayment(int bookingId, int customer_id, String accessToken) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", accessToken);
            formBuilder.add("customer_id", "" + customer_id);
            formBuilder.add("user_role", "customer");
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Same form as the customer getCheckPayment, posted to check-status-to-payment instead.
     */
    public static MsgProfileResponse getCheckStatusToPayment(int bookingId, int customer_id, String accessToken) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "check-status-to-payment";
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", accessToken);
            formBuilder.add("customer_id", "" + customer_id);
            formBuilder.add("user_role", "customer");
            formBuilder.add("booking_id", "" + bookingId);
            formBuilder.add("os", "android");
            formBuilder.add("new_number_format", "1");
            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: check-payment " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);

            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * The response is only logged. It is not parsed or passed to sendWebServiceError, so a failed
     * call that throws nothing leaves no trace beyond the log.
     */
    @SuppressWarnings("all")
    public static void markAllContractorCommentsAsSeen() {
        try {
            String url = FULL_PATH + "mark-all-contractor-comments-as-seen";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String s = "";
            if (response.body() != null) {
                s = response.body().string();
            }
            Log.i("RequestWrapper", "responseString:  " + "mark-all-contractor-comments-as-seen" + " " + s);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    public static CustomerComplaintTypeResponse getCustomerComplaintType(String accessToken, int customerId) {
        String responseString = "";
        CustomerComplaintTypeResponse customerComplaintTypeResponse = null;
        try {
            String url = FULL_PATH + "get-complaint-types";
            // company_id comes from Constants.COMPANY_ID, not from the caller; only the token and
            // customer id vary per call.
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", accessToken)
                    .add("customer_id", customerId + "")
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "get-complaint-types" + " " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerComplaintTypeResponse = MainApplication.gson.fromJson(responseString, CustomerComplaintTypeResponse.class);
            if (customerComplaintTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerComplaintTypeResponse;
    }



    /**
     * The body is checked for emptiness before parsing, then for a null parse. An unauthorized
     * reply is returned non-null after the dialog, as the check below shows.
     */
    public static WorkingHoursResponse getWorkingHours() {
        WorkingHoursResponse customerComplaintTypeResponse = null;
        try {
            String url = FULL_PATH + "get-working-hours";

            // is_multi is sent as "1" on every call.
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("is_multi", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString); // remove character if response is array
            Log.i("RequestWrapper", "responseString: " + "get-working-hours" + " " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            customerComplaintTypeResponse = MainApplication.gson.fromJson(responseString, WorkingHoursResponse.class);
            if (customerComplaintTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // An unauthorized result still comes back to the caller after the dialog is shown.
                // Callers that act on the data must check getAuthrezed() themselves.
                if (!customerComplaintTypeResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerComplaintTypeResponse;
    }


    /**
     * The caller builds the whole form. Returns null for an empty or unparseable body or on any
     * exception; an unauthorized reply still comes back non-null after the dialog.
     */
    public static AddWorkingHourResponse addWorkingHours(RequestBody formBody) {
        AddWorkingHourResponse addbookmarkResponse = null;
        try {
            String url = FULL_PATH + "add-working-hours";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString); // remove character if response is array
            Log.i("RequestWrapper", "responseString " + "add-working-hours" + " " + responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            addbookmarkResponse = MainApplication.gson.fromJson(responseString, AddWorkingHourResponse.class);
            if (addbookmarkResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // As in getWorkingHours, an unauthorized result is still returned after the
                // dialog.
                if (!addbookmarkResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addbookmarkResponse;
    }


    /**
     * The caller builds the whole form. There is no empty-string check before parsing; Gson's null
     * result for an empty body leads to the same server-down path.
     */
    public static MsgProfileResponse getChangeBookingTime(RequestBody formBody) {
        MsgProfileResponse msgProfileResponse = null;
        try {
            String url = FULL_PATH + "change-booking-time";
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "change-booking-time" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }


    /**
     * Parses the raw body without fixResponseObjects, unlike most calls here, so an array-shaped
     * reply reaches Gson unchanged.
     */
    public static GetBookingImagesResponse getBookingImages(int bookingId) {
        String responseString = "";
        GetBookingImagesResponse getBookingImagesResponse = null;
        try {
            String url = FULL_PATH + "get-photos";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString : " + "get-photos" + " " + responseString);
            getBookingImagesResponse = MainApplication.gson.fromJson(responseString, GetBookingImagesResponse.class);
            if (getBookingImagesResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // The response is returned even when unauthorized; the dialog is the only signal
                // given here.
                if (!getBookingImagesResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return getBookingImagesResponse;
    }

    /**
     * Customer variant of getBookingImages. It checks only for a null result and never tests
     * getAuthrezed(), so no not-authorized dialog is shown from here. The URL is built outside the
     * try block, before any request work.
     */
    public static GetBookingImagesResponse getCustomerBookingImages(int bookingId, int customerId, String accessToken) {
        String responseString = "";
        String url = FULL_PATH + "get-photos";
        GetBookingImagesResponse getjobImageResponse = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("booking_id", "" + bookingId)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customerId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);


            Log.i("RequestWrapper", "Request: " + "get-photos" + " " + responseString);
            getjobImageResponse = MainApplication.gson.fromJson(responseString, GetBookingImagesResponse.class);
            if (getjobImageResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return getjobImageResponse;
    }

    @SuppressWarnings("all")
    public static MsgProfileResponse getDeleteImage(int image_id, int booking_id) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {

            String url = FULL_PATH + "delete-attachment";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + image_id)
                    .add("type", "booking")
                    .add("itemId", "" + booking_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "delete-attachment" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // A non-null but unauthorized response is returned to the caller after the dialog.
                if (!msgProfileResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }
    
    /**
     * Same endpoint as getDeleteImage, but only the attachment id is sent, with no type or itemId.
     */
    public static MsgProfileResponse getDeleteImageFromProfile(int image_id) {
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {

            String url = FULL_PATH + "delete-attachment";
            FormBody cancelBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + image_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(cancelBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request);
            Call call = MainApplication.client.newCall(request);
            Response response = call.execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            //save request body on server
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // remove character if response is array
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + "delete-attachment" + " " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            } else {
                // As in getDeleteImage, the response is returned even when unauthorized.
                if (!msgProfileResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }



	/**
	 * Posts the caller's body unchanged; unlike the booking calls, no os or company_id fields are
	 * added. Failures are only recorded to Crashlytics, so the caller never learns whether the log
	 * was saved.
	 */
	public static void saveCallLog(RequestBody body) {
		try {
			String path = "save-call-log";
			String url = FULL_PATH + path;
			String responseString = "";
			Request saveCallLogRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + saveCallLogRequest+"\n "+requestBodyToString(saveCallLogRequest));
			// execute() is synchronous and blocks this thread until the server replies. Call these
			// methods off the main thread: Android rejects network access there, and that
			// exception would only land in the catch below, giving no result and no message.
			Response response = MainApplication.client.newCall(saveCallLogRequest).execute();
			if (response.body() != null) {
				// A response body can be read only once. Its text is therefore kept in
				// responseString and reused for the error report and the log.
				responseString = response.body().string();
			}
			// sendWebServiceError receives the raw response text, the request body text and the
			// URL, before any rewriting of the response.
			sendWebServiceError(responseString,requestBodyToString(saveCallLogRequest),url);
			Log.i("RequestWrapper", "responseString save-call-log " + Utils.fixResponseObjects(responseString));

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}


	}

	/**
	 * Sends the same request to the same path as saveCallLog; only the log text differs.
	 */
	public static void saveCallLogCustomer(RequestBody body) {
		try {
			String path = "save-call-log";
			String url = FULL_PATH + path;
			String responseString = "";
			Request saveCallLogRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + saveCallLogRequest+"\n "+requestBodyToString(saveCallLogRequest));
			Response response = MainApplication.client.newCall(saveCallLogRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(saveCallLogRequest),url);
			Log.i("RequestWrapper", "responseString Customer save-call-log " + Utils.fixResponseObjects(responseString));

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}


	}

	/**
	 * Returns null in two cases: after ShowErrorMessageServerDown when parsing gives null, and
	 * after any exception. Only the first case shows a message to the user.
	 */
	public static ContractorServicesResponse getAvailableServices(int cityId, String state, String suburb, String postCode) {
		String responseString = "";
		ContractorServicesResponse customerProfileResponse = null;
		try {
			String path = "contractor-services";
			String url = FULL_PATH + path;
			FormBody.Builder formBody = new FormBody.Builder();
			formBody.add("company_id", Constants.COMPANY_ID);
			// Appending "" turns the int into text and keeps null from reaching FormBody.add,
			// which rejects null values. A null state, suburb or postCode is sent as the text
			// "null".
			formBody.add("city_id", cityId+"");
			formBody.add("state", state+"");
			formBody.add("suburb", suburb+"");
			formBody.add("postCode", postCode+"");
			formBody.add("os", "android").add("new_number_format", "1");
			formBody.add("use_default_payment_type", "1");
			formBody.add("return_custom_service", "1");


			FormBody body = formBody.build();
			Request getAvailableServicesRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request getAvailableServices: " + getAvailableServicesRequest+"\n "+requestBodyToString(getAvailableServicesRequest));
			Response response = MainApplication.client.newCall(getAvailableServicesRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAvailableServicesRequest),url);
			Log.i("RequestWrapper", "responseString contractor-services " + responseString);
			// fixResponseObjects runs after the raw text has been logged and reported, so the log
			// shows the unmodified server reply.
			responseString = Utils.fixResponseObjects(responseString);
			// Gson returns null for an empty string, so an absent or empty body reaches the null
			// branch and shows the server-down message. Malformed JSON throws instead, ends in the
			// catch, and returns null with no message shown.
			customerProfileResponse = MainApplication.gson.fromJson(responseString, ContractorServicesResponse.class);
			if (customerProfileResponse == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}


		return customerProfileResponse;
	}




	/**
	 * The shared fields are added to the caller's builder, so that builder is changed in place.
	 * Passing the same builder to a second call sends os, company_id and the other fields twice,
	 * because FormBody keeps duplicate names.
	 */
	public static NewBookingResponse saveBookingDataByCustomer(FormBody.Builder formBody) {

		NewBookingResponse response = null;
		try {
			String url = FULL_PATH + "customer/save-booking-data-by-customer";
			FormBody body = formBody.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("return_merged_visits", "1")
					.build();
			Request getAddBookingRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + getAddBookingRequest+"\n" + requestBodyToString(getAddBookingRequest));
			Response responseRequest = MainApplication.client.newCall(getAddBookingRequest).execute();
			String responseString = "";
			if (responseRequest.body() != null) {
				responseString = responseRequest.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAddBookingRequest),url);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "responseString save-booking-data-by-customer" + responseString);
			response = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);
			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return response;
	}



	public static NewBookingResponse confirmBookingAndPay(FormBody.Builder formBody) {

		NewBookingResponse response = null;
		try {
			String url = FULL_PATH + "confirm-booking-and-pay";
			FormBody body = formBody.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("return_merged_visits", "1")
					.build();
			Request getAddBookingRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + getAddBookingRequest+"\n" + requestBodyToString(getAddBookingRequest));
			Response responseRequest = MainApplication.client.newCall(getAddBookingRequest).execute();
			String responseString = "";
			if (responseRequest.body() != null) {
				responseString = responseRequest.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAddBookingRequest),url);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "responseString confirm-booking-and-pay" + responseString);
			response = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);
			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return response;
	}




	/**
	 * Besides the shared fields, this call sends device_info as a one-element JSON array
	 * serialized to text, e.g. [{"appname":...,"uuid":...}].
	 */
	public static NewBookingResponse createEstimateByCustomer(FormBody.Builder formBody) {

		NewBookingResponse response = null;
		try {
			String url = FULL_PATH + "customer/create-estimate-by-customer";

			JSONArray device_info_array = new JSONArray();
			JSONObject deviceInfo = new JSONObject();
			deviceInfo.put("appname", Utils.getAppName());
			deviceInfo.put("appversion", Utils.getAppVersion());
			deviceInfo.put("deviceuid", Utils.getUDID(MainApplication.sContext));
			deviceInfo.put("devicemodel", Utils.getDeviceModel());
			deviceInfo.put("devicename", Utils.getDeviceName());
			deviceInfo.put("deviceversion", Utils.getDeviceAndroidVersion());
			// uuid carries the same getUDID value as deviceuid above.
			deviceInfo.put("uuid", Utils.getUDID(MainApplication.sContext));
			deviceInfo.put("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());

			device_info_array.put(deviceInfo);


			FormBody body = formBody.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("device_info",device_info_array.toString())
					.add("return_merged_visits", "1")
					.build();
			Request getAddBookingRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + getAddBookingRequest+"\n" + requestBodyToString(getAddBookingRequest));
			Response responseRequest = MainApplication.client.newCall(getAddBookingRequest).execute();
			String responseString = "";
			if (responseRequest.body() != null) {
				responseString = responseRequest.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAddBookingRequest),url);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "responseString create-estimate-by-customer " + responseString);
			response = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);
			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return response;
	}

	public static NewBookingResponse sendNewBookingData(FormBody.Builder formBody) {

		NewBookingResponse response = null;
		try {
			String url = FULL_PATH + "add-booking";
			// add-booking and add-booking-by-contractor both send check_validation and
			// new_version_linking_services_visit, which the customer booking and estimate calls
			// leave out.
			FormBody body = formBody.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("check_validation", "1")
					.add("new_version_linking_services_visit","1")
					.add("return_merged_visits", "1")
					.build();
			Request getAddBookingRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + getAddBookingRequest+"\n" + requestBodyToString(getAddBookingRequest));
			Response responseRequest = MainApplication.client.newCall(getAddBookingRequest).execute();
			String responseString = "";
			if (responseRequest.body() != null) {
				responseString = responseRequest.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAddBookingRequest),url);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "responseString add-booking " + responseString);
			response = MainApplication.gson.fromJson(responseString, NewBookingResponse.class);
			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return response;
	}

	public static GetAllBookingResponse addBookingByContractor(FormBody.Builder formBodyBuilder) {
		GetAllBookingResponse getAllBookingResponse = null;
		try {
			String path = "add-booking-by-contractor";
			String url = FULL_PATH + path;
			FormBody body = formBodyBuilder.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("check_validation", "1")
					.add("return_merged_visits","1")
					.add("new_version_linking_services_visit","1")
					.build();
			Request getAddBookingRequest = new Request.Builder().url(url).post(body).build();
			Log.i("RequestWrapper", "Request: " + getAddBookingRequest+"\n" + requestBodyToString(getAddBookingRequest));
			Response response = MainApplication.client.newCall(getAddBookingRequest).execute();
			String responseString = "";
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getAddBookingRequest),url);
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "Response: " + path + " " +responseString);

			// Unlike the other calls, this one checks for empty text before parsing. A parsed
			// response that is not authorized still shows the dialog and is then returned to the
			// caller.
			if (responseString != null && !responseString.isEmpty()) {
				getAllBookingResponse = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
				if (!getAllBookingResponse.getAuthrezed()) {
					MsgWrapper.showNotAuthorizedDialog();
				}
			}
			else {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		// On an exception after parsing, for example from getAuthrezed or the dialog, the
		// already-parsed response is still returned here.
		return getAllBookingResponse;
	}








	public static AddEditNewCustomerResponse addEditNewCustomer(FormBody.Builder formBody) {

		AddEditNewCustomerResponse response = null;
		try {
			String url = FULL_PATH + "add-edit-new-customer";
			// check_validation is sent here, as in add-booking, but return_merged_visits is not.
			FormBody body = formBody.add("os", "android")
					.add("new_number_format", "1")
					.add("company_id", Constants.COMPANY_ID)
					.add("check_validation", "1")
					.build();
			Request addEditNewCustomerRequest = new Request.Builder().url(url).post(body).build();
			Response responseRequest = MainApplication.client.newCall(addEditNewCustomerRequest).execute();
			String responseString = "";
			if (responseRequest.body() != null) {
				responseString = responseRequest.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(addEditNewCustomerRequest),url);
			// This request is logged only after it has already been sent and answered, unlike the
			// other calls.
			Log.i("RequestWrapper", "Request: " + addEditNewCustomerRequest+"\n " + requestBodyToString(addEditNewCustomerRequest));
			responseString = Utils.fixResponseObjects(responseString);
			Log.i("RequestWrapper", "responseString add-edit-new-customer " + responseString);
			response = MainApplication.gson.fromJson(responseString, AddEditNewCustomerResponse.class);
			if (response == null) {
				ShowErrorMessageServerDown();
				return null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		return response;
	}


	/**
	 * This variant asks for availability on a chosen date. All three customer variants post to the
	 * same endpoint and differ only in flags. This one sends booking_date. Nearest sends
	 * is_nearest_availability with no date. NextNearest sends is_nearest_availability,
	 * next_availability and booking_date.
	 */
	public static GetUnavailablesForDate getUnavailablesForDate(List<Integer> service_ids, String postCode, Date chosenDate, String state, String suburb, int cityId, double service_time) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			// A null list throws here, and the method returns null through the catch. An empty
			// list is sent as "[]", and ids 3 and 7 become "[3,7]".
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			// The date here is formatted with CustomerUtils.sdfDateToSend, while the contractor
			// variants use Utils.sdfDateToSend, so keep each formatter with its own variant.
			// service_time is a double, so a value of 2 is sent as "2.0" and 1.5 as "1.5".
			FormBody body = new FormBody.Builder()
					.add("service_ids", service_ids_array.toString())
					.add("postCode", postCode+"")
					.add("state", state+"")
					.add("suburb", suburb+"")
					.add("city_id", cityId+"")
					.add("os", "android")
					.add("new_number_format", "1")
					.add("booking_date", CustomerUtils.sdfDateToSend.format(chosenDate))
					.add("service_time", service_time+"")

					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest+"\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getUnavailablesForDateRequest),url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}

	public static GetUnavailablesForDate getUnavailablesForDateNearest(List<Integer> service_ids, String postCode, double service_time, String state, String suburb, int cityId) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			FormBody body = new FormBody.Builder()
					.add("service_ids", service_ids_array.toString())
					.add("postCode", postCode+"")
					.add("state", state+"")
					.add("suburb", suburb+"")
					.add("city_id", cityId+"")
					.add("os", "android")
					.add("new_number_format", "1").add("is_nearest_availability", "1")
					.add("service_time", service_time+"")

					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest+"\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getUnavailablesForDateRequest),url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}
	public static GetUnavailablesForDate getUnavailablesForDateNextNearest(List<Integer> service_ids, String postCode, double service_time, Date chosenDate, String state, String suburb, int cityId) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			FormBody body = new FormBody.Builder()
					.add("service_ids", service_ids_array.toString())
					.add("postCode", postCode+"")
					.add("state", state+"")
					.add("suburb", suburb+"")
					.add("city_id", cityId+"")
					.add("os", "android")
					.add("new_number_format", "1").add("is_nearest_availability", "1").add("next_availability","1")
					.add("service_time", service_time+"").add("booking_date", CustomerUtils.sdfDateToSend.format(chosenDate))

					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest+"\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getUnavailablesForDateRequest),url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}

	/**
	 * Contractor form of getUnavailablesForDate, posting to the same endpoint with access_token
	 * and work_type added.
	 */
	public static GetUnavailablesForDate getUnavailablesForDateContractor(NewBooking.WorkType workType, List<Integer> service_ids, String postCode, Date chosenDate, String state, String suburb, int cityId, double service_time) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			// access_token comes from the logged-in user. If getLoginUser() returns null, the
			// NullPointerException ends in the catch and null is returned. work_type is sent as
			// the toString text of workType, or "null" when it is null.
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token())
					.add("service_ids", service_ids_array.toString())
					.add("postCode", postCode + "")
					.add("state", state + "")
					.add("suburb", suburb + "")
					.add("city_id", cityId + "")
					.add("os", "android")
					.add("new_number_format", "1")
					.add("booking_date", Utils.sdfDateToSend.format(chosenDate))
					.add("service_time", service_time + "")
					.add("work_type", workType+"")
					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest + "\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString, requestBodyToString(getUnavailablesForDateRequest), url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}

	/**
	 * Contractor form of the Nearest lookup: is_nearest_availability with no booking_date, plus
	 * access_token and work_type.
	 */
	public static GetUnavailablesForDate getUnavailablesForDateNearestContractor(NewBooking.WorkType workType,List<Integer> service_ids, String postCode, double service_time, String state, String suburb, int cityId) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token()).add("service_ids", service_ids_array.toString())
					.add("postCode", postCode+"")
					.add("state", state+"")
					.add("suburb", suburb+"")
					.add("city_id", cityId+"")
					.add("os", "android")
					.add("new_number_format", "1").add("is_nearest_availability", "1")
					.add("service_time", service_time+"")
					.add("work_type", workType+"")

					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest+"\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getUnavailablesForDateRequest),url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}
	/**
	 * Contractor form of the NextNearest lookup: both availability flags and booking_date, plus
	 * access_token and work_type.
	 */
	public static GetUnavailablesForDate getUnavailablesForDateNextNearestContractor(NewBooking.WorkType workType,List<Integer> service_ids, String postCode, double service_time, Date chosenDate, String state, String suburb, int cityId) {

		GetUnavailablesForDate getUnavailablesForDate = null;
		String responseString = "";

		try {


			JSONArray service_ids_array = new JSONArray();
			for (Integer serviceId : service_ids) {
				service_ids_array.put(serviceId);
			}
			String url = FULL_PATH + "get-contractors-with-unavailable-time";
			FormBody body = new FormBody.Builder()
					.add("access_token", MainApplication.getLoginUser().getAccess_token()).add("service_ids", service_ids_array.toString())
					.add("postCode", postCode+"")
					.add("state", state+"")
					.add("suburb", suburb+"")
					.add("city_id", cityId+"")
					.add("os", "android")
					.add("new_number_format", "1").add("is_nearest_availability", "1").add("next_availability","1")
					.add("service_time", service_time+"").add("booking_date", Utils.sdfDateToSend.format(chosenDate))
					.add("work_type", workType+"")

					.build();


			Request getUnavailablesForDateRequest = new Request.Builder().url(url).post(body).build();

			Log.i("RequestWrapper", "Request: " + getUnavailablesForDateRequest+"\n " + requestBodyToString(getUnavailablesForDateRequest));
			Response response = MainApplication.client.newCall(getUnavailablesForDateRequest).execute();
			if (response.body() != null) {
				responseString = response.body().string();
			}
			sendWebServiceError(responseString,requestBodyToString(getUnavailablesForDateRequest),url);
			Log.i("RequestWrapper", "responseString get-contractors-with-unavailable-time " + responseString);
			responseString = Utils.fixResponseObjects(responseString);

			getUnavailablesForDate = MainApplication.gson.fromJson(responseString, GetUnavailablesForDate.class);
			if (getUnavailablesForDate == null) {
				ShowErrorMessageServerDown();
				return null;
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return getUnavailablesForDate;
	}


    /**
     * For customers this sends the token, customer id and role; otherwise only the company id.
     * Returns null on an empty or unparseable reply, where the server-down message is shown. Also
     * returns null on any exception, where no message is shown.
     */
    public static GetAllPropertyTypeResponse getCustomerPropertyTypes(int customerId, boolean isCustomer) {
        try {
            final String url = FULL_PATH + "get-all-property-type";

            FormBody.Builder builder = new FormBody.Builder();
            if (isCustomer) {
                builder.add("access_token", CustomerUtils.accessToken);
                builder.add("customer_id", customerId + "");
                builder.add("os", "android").add("new_number_format", "1");
                builder.add("user_role", "customer");
            } else {
                builder.add("company_id", Constants.COMPANY_ID);
            }
            FormBody requestBody = builder.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();



            // The body is rendered once for this log before the call and again for the error
            // report after it.
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            // Reports the raw response text, before fixResponseObjects rewrites it.
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString get-all-property-type " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            // A null or empty result from fixResponseObjects is treated as the server being down.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            GetAllPropertyTypeResponse getAllPropertyTypeResponse = MainApplication.gson.fromJson(responseString, GetAllPropertyTypeResponse.class);
            if (getAllPropertyTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            return getAllPropertyTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Returns false when building or sending throws. Otherwise it returns true only for a 2xx
     * status.
     */
    public static boolean customerUploadPhotoNew(String bookingId, String serviceId, String imageType , String comment
            , List<String> filePaths , String accessToken ,int customerId , int sendNotification) {
        try {

            String url = PTHOT_UPLOAD_PATH;

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("service", serviceId)
                    .addFormDataPart("imageType", imageType)
                    .addFormDataPart("created", "" + CustomerUtils.sdfDateTimeToSend.format(Calendar.getInstance().getTime()))
                    .addFormDataPart("comment", CustomerUtils.fixRequestObjects("" + comment))
                    .addFormDataPart("customer_id", "" + customerId)
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("send_notification", "" + sendNotification)
                    .addFormDataPart("bookingId", bookingId);

            // Declared outside the loops because its final value becomes the count field below.
            int i = 0;
            // From Android 10 (Q) each entry is a content URI string opened through the
            // ContentResolver. Below that each entry is a file path. Callers must pass the form
            // that matches the running version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (;i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    // Every content-URI part is declared image/jpg and given extension "jpg",
                    // whatever the source format is.
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    // Parts are numbered imageFile0/ext0, imageFile1/ext1 and so on. The shared
                    // index ties each file to its extension field.
                    builder.addFormDataPart("imageFile" + i , fileName + ".jpg" , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (;i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    // The extension is everything after the last ".". "/sdcard/Pictures/photo.png"
                    // gives "png", and a name without a dot yields the whole name.
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    // The file is read when the body is written, not here. A missing or unreadable
                    // file fails at that point, is caught below, and the method returns false.
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }
            // On either branch i ends at filePaths.size(), so three paths send count "3".
            builder.addFormDataPart("count", i + "");
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            // The body is read only for the log. The result depends solely on the HTTP status, so
            // a 2xx reply carrying an error payload still returns true.
            if (response.body() != null)
                Log.i("RequestWrapper","Response: image-upload " + response.body().string());
            return response.isSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }




    // Image upload
    public static MsgTypeResponse imageUploadQuestionsCustomer(String article_Id , String question_Id ,
                                                               List<String> filePaths ,String accessToken ,int customerId) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "base/upload-image";
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token",accessToken)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("os", "android").addFormDataPart("new_number_format", "1")
                    .addFormDataPart("count", "" + filePaths.size())
                    .addFormDataPart("question_id", "" + question_Id)
                    .addFormDataPart("booking_id", "" + article_Id);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (int i = 0; i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }



            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();
            String requestStr = request + "\n " + requestBodyToString(request);
            Log.i("RequestWrapper","Request: " + requestStr);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper","Response: base/upload-image" + responseString);


            // Parsed without fixResponseObjects. An empty body makes Gson return null, which shows
            // the server-down message.
            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return msgTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }






    /**
     * Contractor variant of the question image upload. Identity comes from the logged-in user
     * instead of parameters, and no user_role is sent. An exception ends in null without the
     * server-down message.
     */
    public static MsgTypeResponse imageUploadQuestions(String article_Id , String question_Id , List<String> filePaths) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "base/upload-image";
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android").addFormDataPart("new_number_format", "1")
                    .addFormDataPart("count", "" + filePaths.size())
                    .addFormDataPart("question_id", "" + question_Id)
                    .addFormDataPart("booking_id", "" + article_Id)
                    .addFormDataPart("contractor_id", "" + MainApplication.getLoginUser().getUser_id());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (int i = 0; i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }



            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();
            String requestStr = request + "\n " + requestBodyToString(request);
            Log.i("RequestWrapper","Request: " + requestStr);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper","Response: base/upload-image" + responseString);

            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return msgTypeResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Unlike the customer upload, the date comes from Utils.sdfDateCalenderFormat and identity
     * from the logged-in user. No new_number_format field is sent, and file names from content
     * URIs get no ".jpg" suffix.
     */
    public static boolean contractorUploadPhotoNew(String bookingId, String serviceId, String imageType , String comment
            , List<String> filePaths , int sendNotification) {
        try {

            String url = PTHOT_UPLOAD_PATH;

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("service", serviceId)
                    .addFormDataPart("imageType", imageType)
                    .addFormDataPart("created", "" + Utils.sdfDateCalenderFormat.format(Calendar.getInstance().getTime()))
                    .addFormDataPart("comment", Utils.fixRequestObjects("" + comment))
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("send_notification", "" + sendNotification)
                    .addFormDataPart("bookingId", bookingId);

            int i = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                for (;i < filePaths.size(); i++) {
                    ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                    MediaType mediaType =MediaType.parse("image/jpg");
                    InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(filePaths.get(i)));
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    builder.addFormDataPart("imageFile" + i , fileName , inputStreamRequestBody)
                            .addFormDataPart("ext" + i,  "jpg");
                }
            }else {
                for (;i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
                    String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                    RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(filePaths.get(i)));
                    builder.addFormDataPart("imageFile" + i , fileName, imageBody)
                            .addFormDataPart("ext" + i,  ext);
                }

            }
            // i is not reset in this method, so count and notify_count both equal filePaths.size()
            // on either branch. Two images send "2" and "2".
            builder.addFormDataPart("count", i + "");
            builder.addFormDataPart("notify_count", i + "");
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();

            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null)
                Log.i("RequestWrapper","Response: image-upload " + response.body().string());
            return response.isSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads attachments as equipmentFile0, equipmentFile1 and so on, with attachCount set to the
     * list size. When the list is empty, attachCount is "0".
     */
    public static AddEquipmentResponse addEquipmentResponse(String equipment, ArrayList<String> attachment) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "add-contractor-equipment";
        AddEquipmentResponse addEquipmentResponse = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("attachCount", "" + attachment.size())
                    .addFormDataPart("type", "add")
                    .addFormDataPart("equipment", equipment);
            // With no attachments only the text fields are sent.
            if (!attachment.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    for (int i = 0; i < attachment.size(); i++) {
                        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                        MediaType mediaType =MediaType.parse("image/jpg");
                        InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(attachment.get(i)));
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("equipmentFile" + i , fileName , inputStreamRequestBody)
                                .addFormDataPart("ext" + i,  "jpg");
                    }
                }else {
                    for (int i = 0; i < attachment.size(); i++) {
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                        RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(attachment.get(i)));
                        builder.addFormDataPart("equipmentFile" + i , fileName, imageBody)
                                .addFormDataPart("ext" + i,  ext);
                    }

                }
            }
            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            // Only the request line is logged here. The body is still rendered for the error
            // report below.
            Log.i("RequestWrapper","request " + request);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError( responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper"," responseString add-contractor-equipment " + responseString);

            addEquipmentResponse = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
            if (addEquipmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorized reply shows the dialog and is still returned, so callers must check
            // getAuthrezed themselves.
            if (!addEquipmentResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEquipmentResponse;

    }

    /**
     * Uses the same endpoint as addEquipmentResponse; type "edit" and the id select the entry to
     * change. Return and failure rules match the add call.
     */
    public static AddEquipmentResponse editEquipmentResponse(String equipment,int equipmentId, ArrayList<String> attachment) {
        Response response = null;
        String responseString = "";
        String url = FULL_PATH + "add-contractor-equipment";
        AddEquipmentResponse addEquipmentResponse = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("attachCount", "" + attachment.size())
                    .addFormDataPart("equipment", equipment)
                    .addFormDataPart("type", "edit")
                    .addFormDataPart("id", ""+equipmentId);
            if (!attachment.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    for (int i = 0; i < attachment.size(); i++) {
                        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                        MediaType mediaType =MediaType.parse("image/jpg");
                        InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType,contentResolver,Uri.parse(attachment.get(i)));
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("equipmentFile" + i , fileName , inputStreamRequestBody)
                                .addFormDataPart("ext" + i,  "jpg");
                    }
                }else {
                    for (int i = 0; i < attachment.size(); i++) {
                        String fileName = attachment.get(i).substring(attachment.get(i).lastIndexOf("/") + 1);
                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                        RequestBody imageBody = RequestBody.create(MEDIA_TYPE, new File(attachment.get(i)));
                        builder.addFormDataPart("equipmentFile" + i , fileName, imageBody)
                                .addFormDataPart("ext" + i,  ext);
                    }

                }
            }
            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            Log.i("RequestWrapper","request " + request);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper"," responseString add-contractor-equipment " + responseString);

            addEquipmentResponse = MainApplication.gson.fromJson(responseString, AddEquipmentResponse.class);
            if (addEquipmentResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEquipmentResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEquipmentResponse;
    }

    /**
     * The caller's builder carries the signature parts. This method forces FORM type and appends
     * the token and os fields, so reusing the same builder would send those fields twice. Two
     * parts are always added, so build() never fails for lack of parts.
     */
    public static MsgProfileResponse uploadCustomerSignatureImage(MultipartBody.Builder builder) {
        Response response = null;
        String responseString = "";
        MsgProfileResponse msgProfileResponse = null;
        try {
            final String url = FULL_PATH + "upload-customer-signature-image";

            builder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android");


            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            // Logged after the call returns; this order has no effect on what is sent.
            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            sendWebServiceError( responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper","responseString upload-customer-signature-image " + responseString);
            msgProfileResponse = MainApplication.gson.fromJson(responseString, MsgProfileResponse.class);
            if (msgProfileResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgProfileResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgProfileResponse;
    }

    /**
     * Returns null on an empty or unparseable reply, with the server-down message. Also returns
     * null on any exception, without it.
     */
    public static GetBookingRateResponse getRatingDetailsForBooking(int bookingId) {
        Response response = null;
        String responseString = "";
        try {
            final String url = FULL_PATH + "get-rating-details-for-booking";

            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("os", "android").add("new_number_format", "1")

                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper","Request: " + request +"\n "+ requestBodyToString(request));
            if (response.body() != null)
                responseString = response.body().string();
            Log.i("RequestWrapper","Response: get-rating-details-for-booking " + responseString);

            sendWebServiceError( responseString, requestBodyToString(request), url);
            // The error report above received the raw text; only the copy that gets parsed goes
            // through fixResponseObjects.
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            GetBookingRateResponse getBookingRateResponse = MainApplication.gson.fromJson(responseString, GetBookingRateResponse.class);
            if (getBookingRateResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return getBookingRateResponse;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the images as one multipart form, one part per list entry, named imageFile0,
     * imageFile1 and so on. Unlike the other methods here, network and parse failures are thrown
     * to the caller instead of being recorded and turned into null. An empty list still posts,
     * with no file parts and count "0".
     */
    public static GetUploadedImageResponse newBookingUploadPhoto(int service_id, List<String> image, String label) throws Exception {
        String url = FULL_PATH + "upload-image-new-booking";

        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("service_id", "" + service_id)
                .addFormDataPart("image_label", label)
                .addFormDataPart("os", "android");
        int imageCount = 0;

        // From Android 10 the strings are parsed as content URIs and read through the
        // ContentResolver. Below that they are opened as file paths. A caller must pass the form
        // that matches the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (int i = 0; i < image.size(); i++) {
                ContentResolver resolver = MainApplication.getContext().getContentResolver();
                RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(image.get(i)));
                String imageName = image.get(i).substring(image.get(i).lastIndexOf("/") + 1);
                multipartBody = multipartBody.addFormDataPart("imageFile" + i, imageName, fileBody);
                imageCount++;
            }
        } else {
            for (int i = 0; i < image.size(); i++) {
                String imageName = image.get(i).substring(image.get(i).lastIndexOf("/") + 1);
                RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(image.get(i)));
                multipartBody = multipartBody.addFormDataPart("imageFile" + i, imageName, fileBody);
                imageCount++;
            }
        }

        // Sent after the file parts, and always equal to image.size(). The indices run from 0 to
        // count - 1 with no gaps.
        multipartBody = multipartBody.addFormDataPart("count", "" + imageCount);

        RequestBody requestBody = multipartBody.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        Response response = MainApplication.client.newCall(request).execute();

        String responseString = "";

        if (response.body() != null) {
            responseString = response.body().string();
        }
        // Reported before fixResponseObjects runs, so the error report sees the raw server text.
        sendWebServiceError(responseString, requestBodyToString(request), url);
        Log.i("RequestWrapper", "Response: " + "upload-image-new-booking" + " " + responseString);

        // Applied before Gson parsing. The parsed result is whatever fixResponseObjects hands on,
        // not the raw body.
        responseString = Utils.fixResponseObjects(responseString);
        return MainApplication.gson.fromJson(responseString, GetUploadedImageResponse.class);
    }

    /**
     * Calls the Google Directions web service with the key from MainApplication. It returns null
     * when the body is empty, when parsing yields null, or when any exception is thrown. Every
     * failure except an exception first shows the server-down message.
     */
    public static LocationResponse getDistanceAndDurationFromGoogle(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, String mode) {
        LocationResponse locationResponse = null;
        try {
            String url = "https://maps.googleapis.com/maps/api/directions/json?"
                    + "origin=" + originLatitude + "," + originLongitude
                    + "&destination=" + destinationLatitude + "," + destinationLongitude
                    + "&mode=" + mode + "&units=metric"
                    + "&key=" + MainApplication.getGoogleMapsAPIKey();

            // An empty form body makes this a POST. All parameters travel in the query string.
            FormBody formBody = new FormBody.Builder().build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            // The API key is left out of the logged URL
            Log.i("RequestWrapper", request.method() + " " + request.url().newBuilder().removeAllQueryParameters("key").build()
                    + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "" + responseString);
            System.out.println("RequestWrapper" + responseString);

            // Gson returns null for empty input, but the empty case is caught here first so the
            // user sees the server-down message.
            if (responseString != null && !responseString.isEmpty()) {
                locationResponse = MainApplication.gson.fromJson(responseString, LocationResponse.class);
                if (locationResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return locationResponse;
    }

    /**
     * Fetches one month of bookings ("month_count" 1) filtered by type. If getLoginUser() returns
     * null, the dereference throws inside the try, the exception is recorded, and null is
     * returned. A response marked unauthorized shows the dialog but is still returned to the
     * caller.
     */
    public static GetAllBookingResponse getDataByType(String type) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";

            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("month_count", "1")
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("type", type)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                // Any exception thrown here is caught below. That leaves bookings holding the
                // parsed object, or null if parsing never finished.
                if (!bookings.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Same endpoint as getDataByID, plus the "job_request_notification" flag. The id is sent as
     * booking_id or complaint_id according to type. Any other type sends no id at all.
     */
    public static GetAllBookingResponse getDataByIDJobRequestNotification(Utils.DiscussionType type, int id) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";
            FormBody.Builder formBody = new FormBody.Builder();

            formBody.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("job_request_notification", "1")
                    .add("os", "android")
                    .add("new_number_format", "1");

            if (type == Utils.DiscussionType.booking) {
                formBody.add("booking_id", "" + id);
            } else if (type == Utils.DiscussionType.complaint) {
                formBody.add("complaint_id", "" + id);
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                if (!bookings.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Fetches the bookings for one booking or complaint id. Types other than booking and complaint
     * post without an id field.
     */
    public static GetAllBookingResponse getDataByID(Utils.DiscussionType type, int id) {
        GetAllBookingResponse bookings = null;
        try {
            String url = FULL_PATH + "get-all-bookings";

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .add("new_number_format", "1");

            if (type == Utils.DiscussionType.booking) {
                formBody.add("booking_id", "" + id);
            } else if (type == Utils.DiscussionType.complaint) {
                formBody.add("complaint_id", "" + id);
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            // When there is no body, nothing is parsed, no server-down message is shown, and null
            // is returned.
            if (response.body() != null) {
                String responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), url);
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("bookings", "Response: " + "get-all-bookings" + " " + responseString);
                if (responseString != null && !responseString.isEmpty()) {
                    bookings = MainApplication.gson.fromJson(responseString, GetAllBookingResponse.class);
                    if (!bookings.getAuthrezed()) {
                        MsgWrapper.showNotAuthorizedDialog();
                    }
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Fetches the repeats of a parent booking. The token is sent only for the roles "contractor"
     * and "customer", compared without regard to case. Any other role posts with no access_token.
     * A null role throws inside the try and ends with null.
     */
    public static RepeatBookingResponse getRepeatedBookingsByParentID(int id, String role, String token, String monthCount) {
        RepeatBookingResponse bookings = null;
        String responseString = "";
        try {
            String url = FULL_PATH + "get-all-bookings";


            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("parent_id", "" + id)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("month_count", monthCount)
                    .add("os", "android")
                    .add("new_number_format", "1");
            if (role.equalsIgnoreCase("contractor")) {
                formBody.add("access_token", token);
            } else if (role.equalsIgnoreCase("customer")) {
                formBody.add("access_token", token);
                formBody.add("with_parent_id", "1");
                formBody.add("user_role", "customer");
            }

            FormBody body = formBody.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("bookings", "Response: " + "getRepeatedBookingsByParentID" + " " + "get-all-bookings" + " " + responseString);
            // The result is not checked for an unauthorized flag here, unlike the other booking
            // fetches.
            if (responseString != null && !responseString.isEmpty()) {
                bookings = MainApplication.gson.fromJson(responseString, RepeatBookingResponse.class);
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Does nothing when no user is logged in. The response is only checked for emptiness and never
     * parsed, so the caller gets no result either way.
     */
    public static void changeCommentSeenFlag(String type, String discussion_id) {
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "change-comment-seen-flag";
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("discussion_id", discussion_id)
                        .add("type", type)
                        .build();
                Request request = new Request.Builder().url(url).post(formBody).build();
                Response response = MainApplication.client.newCall(request).execute();
                // Logged only after execute() returns, so a call that throws never logs its
                // request.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
                String responseString = "";
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                responseString = Utils.fixResponseObjects(responseString);
                Log.i("RequestWrapper", "Response: change-comment-seen-flag" + " " + responseString);
                if (responseString == null || responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed settings, or null on every failure path: an empty body, a null parse, or
     * an exception. company_id comes from Constants, not from the logged-in user.
     */
    public static DateSettingResponse getDateTimeSettings() {
        String url = FULL_PATH + "get-settings-date-time-format";
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            // Same ordering as changeCommentSeenFlag: the request is logged only once the call has
            // returned.
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "Response: get-settings-date-time-format" + " " + responseString);
            if (responseString != null && !responseString.isEmpty()) {
                DateSettingResponse dateSettingResponse = MainApplication.gson.fromJson(responseString, DateSettingResponse.class);
                if (dateSettingResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                } else {
                    return dateSettingResponse;
                }
            } else {
                ShowErrorMessageServerDown();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches one page of a discussion. pageNumber is sent unchanged, so the numbering base is
     * whatever the server expects.
     */
    public static BookingDiscussionResponse getDiscussionBookingByPageNumber(int id, String type, int pageNumber) {
        String responseString = "";
        String url = FULL_PATH + "get-all-discussion";
        BookingDiscussionResponse bookings = null;
        try {
            FormBody body = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", "" + id)
                    .add("type", type)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", "" + pageNumber)
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: get-all-discussion " + responseString);
            // Parsed straight from the body. An empty body gives null from Gson, which leads to
            // the server-down message below.
            bookings = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
            if (bookings == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!bookings.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookings;
    }

    /**
     * Posts a discussion message as a multipart form. The image_id is sent as given, including 0
     * or negative values.
     */
    public static AddDiscussionResponse postDiscussionBooking(int id, String discussion, String type, int image_id) {
        String responseString = "";
        String url = FULL_PATH + "add-discussion";
        AddDiscussionResponse response = null;
        try {
            // Concatenating with "" turns a null discussion into the text "null" before
            // fixRequestObjects sees it.
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", "" + id)
                    .addFormDataPart("image_id", "" + image_id)
                    .addFormDataPart("type", type)
                    .addFormDataPart("discussion", Utils.fixRequestObjects(discussion + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response response1 = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response:  add-discussion " + responseString);
            response = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (
                Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Works in one of two modes. With audioPath null, it sends the text message plus any images.
     * Otherwise it sends only the audio file, and the message text and images are ignored.
     */
    public static AddContractorDiscussion addContractorDiscussion(ContractorDiscussion contractorDiscussion, ArrayList<String> images, String audioPath) {
        String url = FULL_PATH + "add-contractor-discussion";
        AddContractorDiscussion response = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");

            if (audioPath == null) {
                builder
                        .addFormDataPart("user_message", "" + Utils.fixRequestObjects(contractorDiscussion.getUser_message()));
                // count and the indexed imageDiscussion/ext parts are sent only when there is at
                // least one image. A null or empty list sends the text alone.
                if (images != null && !images.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < images.size(); i++) {
                            ContentResolver resolver = MainApplication.getContext().getContentResolver();
                            RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(images.get(i)));
                            String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                            // Through the content resolver no file extension is available, so
                            // every image is labelled "jpg".
                            builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < images.size(); i++) {
                            String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                            // The extension is the text after the last '.', so "IMG_1.png" gives
                            // "png". A name with no '.' makes lastIndexOf return -1, and the whole
                            // name is sent as the extension.
                            String extension = imageName.substring(imageName.lastIndexOf(".") + 1);
                            RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(images.get(i)));
                            builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                    .addFormDataPart("ext" + i, "" + extension);
                        }
                    }
                    builder.addFormDataPart("count", images.size() + "");
                }
            } else {
                builder.addFormDataPart("is_audio", "1");
                // The full audioPath, not just its last segment, is sent as the part's file name.
                builder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"), new File(audioPath)));
            }
            RequestBody requestBody = builder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response1 = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", " responseString " + "add-contractor-discussion " + responseString);
            // Parsed before the empty check. An empty body makes Gson return null, but the check
            // below returns null before getAuthrezed() is reached.
            response = MainApplication.gson.fromJson(responseString, AddContractorDiscussion.class);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reply to an existing contractor discussion, linked by parent_id. It posts to the same
     * endpoint as addContractorDiscussion but has no audio mode. The image handling matches the
     * text mode there: jpg labels from content URIs, extensions from file names otherwise.
     */
    public static AddContractorDiscussion addReplayContractorDiscussion(String message, ArrayList<String> images, String parent_id) {
        String responseString = "";
        String url = FULL_PATH + "add-contractor-discussion";
        AddContractorDiscussion response = null;
        try {

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token());
            builder.addFormDataPart("os", "android").addFormDataPart("new_number_format", "1");
            // parent_id is passed to addFormDataPart as received.
            builder.addFormDataPart("parent_id", parent_id);

            builder
                    .addFormDataPart("user_message", "" + Utils.fixRequestObjects(message));
            if (images != null && !images.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    for (int i = 0; i < images.size(); i++) {
                        ContentResolver resolver = MainApplication.getContext().getContentResolver();
                        RequestBody fileBody = new InputStreamRequestBody(MediaType.parse("image/jpg"), resolver, Uri.parse(images.get(i)));
                        String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                        builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                .addFormDataPart("ext" + i, "jpg");
                    }
                } else {
                    for (int i = 0; i < images.size(); i++) {
                        String imageName = images.get(i).substring(images.get(i).lastIndexOf("/") + 1);
                        String extension = imageName.substring(imageName.lastIndexOf(".") + 1);
                        RequestBody fileBody = RequestBody.create(MEDIA_TYPE, new File(images.get(i)));
                        builder.addFormDataPart("imageDiscussion" + i, imageName, fileBody)
                                .addFormDataPart("ext" + i, "" + extension);
                    }
                }
                // Equals the number of imageDiscussion parts, indexed from 0.
                builder.addFormDataPart("count", images.size() + "");
            }
            RequestBody requestBody = builder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response response1 = MainApplication.client.newCall(request).execute();
            if (response1.body() != null) {
                responseString = response1.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", " responseString " + "add-contractor-discussion" + " reply" + responseString);
            response = MainApplication.gson.fromJson(responseString, AddContractorDiscussion.class);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Fetches image discussions for a booking using the logged-in user's token. Any exception,
     * including one from the token lookup, is recorded and yields null.
     */
    public static BookingDiscussionResponse getAllImageDiscussion(int bookingId, String type) {
        Request request;
        Response response;
        BookingDiscussionResponse bookingDiscussionResponse = null;
        String url = FULL_PATH + "get-all-image-discussion";
        String responseString = "";
        try {
            RequestBody formBody
                    = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("id", bookingId + "")
                    .add("type", type)
                    .add("os", "android")
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            // execute() blocks until the reply arrives, so these methods have to run off Android's
            // main thread.
            response = MainApplication.client.newCall(request)
                    .execute();
            if (response.body() != null) {
                // string() reads and closes the body, and it can be read only once. That is why
                // the text is kept in a local and reused.
                responseString = response.body().string();
            }
            // Receives the raw reply, including an empty one, before any parsing.
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "response: get-all-image-discussion " + responseString);
            // An empty reply parses to null and takes the server-down path below.
            bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
            if (bookingDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // An unauthorized reply still shows the dialog and returns the parsed object to the
            // caller.
            if (!bookingDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingDiscussionResponse;
    }

    /**
     * Customer variant: the token and customer id come from the caller and user_role is
     * "customer". The authorization flag is not checked here.
     */
    public static BookingDiscussionResponse getAllImageDiscussionCustomer(int bookingId, String type, int customerId, final String access_token) {
        Request request;
        Response response;
        BookingDiscussionResponse bookingDiscussionResponse = null;
        String url = FULL_PATH + "get-all-image-discussion";
        String responseString = "";
        try {

            RequestBody formBody
                    = new FormBody.Builder().add("access_token", access_token)
                    .add("os", "android")
                    .add("customer_id", customerId + "")
                    .add("user_role", "customer")
                    .add("id", bookingId + "")
                    .add("type", type)
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: get-all-image-discussion " + responseString);

            bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);

            if (bookingDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return bookingDiscussionResponse;
    }

    /**
     * The form is built outside the try, so an exception while building it reaches the caller.
     * Failures after that return null.
     */
    public static BookingDiscussionResponse getDiscussionBookingCustomer(int bookingId, int customerId, final String access_token, String type, int page_number) {
        Request request;
        Response response;
        String url = FULL_PATH + "get-all-discussion";
        RequestBody formBody
                = new FormBody.Builder().add("access_token", access_token)
                .add("customer_id", customerId + "")
                .add("user_role", "customer")
                .add("os", "android")
                .add("new_number_format", "1")
                .add("id", bookingId + "")
                .add("type", type)
                .add("page_number", page_number + "")
                .build();

        request = new Request.Builder().url(url).post(formBody).build();
        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        BookingDiscussionResponse bookingDiscussionResponse = null;
        try {
            response = MainApplication.client.newCall(request)
                    .execute();
            // With no body, null is returned without the server-down message.
            if (response.body() != null) {
                String responseString = response.body().string();
                sendWebServiceError(responseString, requestBodyToString(request), url);
                Log.i("RequestWrapper", "response get-all-discussion " + responseString);
                bookingDiscussionResponse = MainApplication.gson.fromJson(responseString, BookingDiscussionResponse.class);
                if (bookingDiscussionResponse == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            bookingDiscussionResponse = null;
        }
        return bookingDiscussionResponse;
    }

    /**
     * Posts a customer discussion tied to one image through image_id. The text passes through
     * Utils.fixRequestObjects first.
     */
    public static AddDiscussionResponse postImageDiscussionBookingCustomer(int bookingId, String discussion, String type, int imageId, int customerId, final String access_token) {
        Response response;
        Request request;
        AddDiscussionResponse addDiscussionResponse = null;
        String url = FULL_PATH + "add-discussion";
        String responseString = "";
        try {
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("image_id", imageId + "")
                    .addFormDataPart("discussion", Utils.fixRequestObjects(discussion))
                    .addFormDataPart("type", type)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", "response: customer add-discussion " + responseString);

            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);

            if (addDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addDiscussionResponse;
    }

    /**
     * Fetches one page of the contractor's discussions.
     */
    public static ContractorDiscussionResponse getAllContractorDiscussionsByPageNumber(int page_number) {
        ContractorDiscussionResponse contractorDiscussionResponse = null;
        Response response;
        String responseStringTemp = "";

        try {
            String url = FULL_PATH + "contractor-discussion-for-mobile";
            RequestBody formBody = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", page_number + "")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseStringTemp = response.body().string();
            }
            sendWebServiceError(responseStringTemp, requestBodyToString(request), url);
            Log.i("RequestWrapper", "\n responseString: contractor-discussion-for-mobile " + responseStringTemp);

            if (responseStringTemp.isEmpty()) {
                // Every failure path here (empty reply, unparseable reply, exception) sets the
                // "ContractorDiscussion" flag to false. Success never sets it back.
                SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                ShowErrorMessageServerDown();
                return null;

            } else {
                contractorDiscussionResponse = MainApplication.gson.fromJson(responseStringTemp, ContractorDiscussionResponse.class);
                if (contractorDiscussionResponse == null) {

                    SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
                    ShowErrorMessageServerDown();
                    return null;

                } else if (!contractorDiscussionResponse.getAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            SharedPreferenceConstant.setSharedPreferenceWebService("ContractorDiscussion", false);
        }
        return contractorDiscussionResponse;
    }

    /**
     * Adds a contractor discussion carrying text with optional images, or a single audio file
     * instead.
     */
    public static AddDiscussionResponse addDiscussion(int bookingId, String type, BookingDiscussionResultObject bookingDiscussionResultObject, ArrayList<String> imagesPaths, String audioPath) {
        String url = FULL_PATH + "add-discussion";
        AddDiscussionResponse addDiscussionResponse = null;
        String responseString = "";
        try {

            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("type", type + "")
                    .addFormDataPart("notify_customer", bookingDiscussionResultObject.isNotifyCustomer() + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");
            // A non-null audioPath makes this an audio post. No discussion text is sent and
            // imagesPaths is ignored entirely.
            if (audioPath == null) {

                // Appending "" turns a null result from fixRequestObjects into the text "null".
                formBodyBuilder.addFormDataPart("discussion", Utils.fixRequestObjects(bookingDiscussionResultObject.getUser_message()) + "");
                if (imagesPaths != null && !imagesPaths.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, contentResolver, Uri.parse(imagesPaths.get(i)));

                            String fileName = imagesPaths.get(i).substring(imagesPaths.get(i).lastIndexOf("/") + 1);
                            formBodyBuilder.addFormDataPart("imageDiscussion" + i, fileName, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            String singlePath = imagesPaths.get(i);
                            // Below Q each entry is a file system path, e.g. "/sdcard/DCIM/a.png"
                            // gives file name "a.png" and extension "png". With no "." in the
                            // name, lastIndexOf returns -1, so the whole name becomes the
                            // extension.
                            String fileName = singlePath.substring(singlePath.lastIndexOf("/") + 1);
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            File fileToUpload = new File(imagesPaths.get(i));
                            formBodyBuilder
                                    .addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, fileToUpload))
                                    .addFormDataPart("ext" + i, extension);
                        }

                    }

                    // count equals the number of imageDiscussion/ext pairs, indexed from 0. For
                    // three images these are imageDiscussion0..imageDiscussion2 and count "3". It
                    // is sent only when at least one image is attached.
                    formBodyBuilder.addFormDataPart("count", imagesPaths.size() + "");
                }
            } else {

                formBodyBuilder.addFormDataPart("is_audio", "1");

                // The audio part's file name is the whole audioPath, not just its last segment. It
                // is always labelled audio/mp3.
                formBodyBuilder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"),
                        new File(audioPath)
                ));
            }

            MultipartBody formBody = formBodyBuilder.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request " + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString add-discussion " + responseString);

            // The reply is parsed before the emptiness check. Gson gives null for an empty string,
            // and the empty case returns null before the result is read.
            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!addDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }


    /**
     * Contractor reply. parent_id ties it to an existing discussion, and notify_customer is always
     * "1".
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(int bookingId, String parentId, String replyType, String replyMessage) {
        AddReplyBookingDiscussion addReplyDiscussionResponse = null;
        Response response;
        String responseString = "";
        final String url = FULL_PATH + "add-discussion";
        try {
            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("parent_id", parentId)
                    .addFormDataPart("type", replyType + "")
                    .addFormDataPart("notify_customer", "1")
                    .addFormDataPart("discussion", Utils.fixRequestObjects(replyMessage + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString Replies add-discussion " + responseString);

            addReplyDiscussionResponse = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            // Same order as addDiscussion: an empty reply has parsed to null and returns here
            // before getAuthrezed is read.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            } else if (!addReplyDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addReplyDiscussionResponse;
    }


    /**
     * Customer reply overload. Appending "" means a null parentId is sent as "null". No
     * authorization check follows.
     */
    public static AddReplyBookingDiscussion addReplyDiscussion(final String access_token, int customerId, int bookingId, String parentId, String replyType, String replyMessage) {
        AddReplyBookingDiscussion addReplyDiscussionResponse = null;
        Response response;
        String responseString = "";
        final String url = FULL_PATH + "add-discussion";
        try {

            MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("parent_id", parentId + "")
                    .addFormDataPart("type", replyType + "")
                    .addFormDataPart("notify_customer", "1")
                    .addFormDataPart("discussion", CustomerUtils.fixRequestObjects(replyMessage + ""))
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " responseString Replies add-discussion " + responseString);
            addReplyDiscussionResponse = MainApplication.gson.fromJson(responseString, AddReplyBookingDiscussion.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addReplyDiscussionResponse;
    }

    /**
     * Customer version of addDiscussion. It has the same audio and image rules, with user_role
     * "customer" and a caller-supplied token.
     */
    public static AddDiscussionResponse addDiscussionCustomer(int bookingId, int customerId, String access_token, BookingDiscussionResultObject bookingDiscussionResultObject, ArrayList<String> imagesPaths, String type, String audioPath) {
        Response response = null;
        Request request;
        String responseString = "";
        AddDiscussionResponse addDiscussionResponse = null;
        String url = FULL_PATH + "add-discussion";
        try {

            MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("id", bookingId + "")
                    .addFormDataPart("type", type)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", access_token)
                    .addFormDataPart("customer_id", customerId + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            if (audioPath == null) {
                formBodyBuilder.addFormDataPart("discussion", CustomerUtils.fixRequestObjects(bookingDiscussionResultObject.getUser_message()) + "");
                if (imagesPaths != null && !imagesPaths.isEmpty()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody = new InputStreamRequestBody(mediaType, contentResolver, Uri.parse(imagesPaths.get(i)));

                            String fileName = imagesPaths.get(i).substring(imagesPaths.get(i).lastIndexOf("/") + 1);
                            formBodyBuilder.addFormDataPart("imageDiscussion" + i, fileName, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }

                    } else {
                        for (int i = 0; i < imagesPaths.size(); i++) {
                            String singlePath = imagesPaths.get(i);
                            String fileName = singlePath.substring(singlePath.lastIndexOf("/") + 1);
                            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                            File fileToUpload = new File(imagesPaths.get(i));
                            formBodyBuilder
                                    .addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, fileToUpload))
                                    .addFormDataPart("ext" + i, extension);
                        }
                    }

                    formBodyBuilder.addFormDataPart("count", imagesPaths.size() + "");
                }
            } else {

                // Unlike the contractor version, an audio post here still sends a discussion
                // field, holding a single space.
                formBodyBuilder.addFormDataPart("discussion", " ");
                formBodyBuilder.addFormDataPart("is_audio", "1");

                formBodyBuilder.addFormDataPart("audio_discussion", audioPath, RequestBody.create(MediaType.parse("audio/mp3"),
                        new File(audioPath)
                ));
            }

            MultipartBody formBody = formBodyBuilder.build();

            request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " responseString: Customer add-discussion" + responseString);

            addDiscussionResponse = MainApplication.gson.fromJson(responseString, AddDiscussionResponse.class);
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return addDiscussionResponse;
    }

    /**
     * Sends a delete request built from the caller's builder. This method appends access_token and
     * os to that builder, so passing the same builder twice sends each of those fields twice. The
     * request is logged only after the reply arrives.
     */
    public static DeleteDiscussionResponse deleteDiscussion(FormBody.Builder formBodyBuilder) {
        DeleteDiscussionResponse deleteDiscussionResponse = null;
        Response response;
        String responseString = "";
        try {

            final String url = FULL_PATH + "delete-discussion";
            formBodyBuilder.add("access_token", MainApplication.getLoginUser().getAccess_token());
            formBodyBuilder.add("os", "android");

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            sendWebServiceError(responseString, requestBodyToString(request), url);

            // Only this call passes the reply through Utils.fixResponseObjects before parsing.
            // sendWebServiceError above still receives the unaltered reply.
            responseString = Utils.fixResponseObjects(responseString);

            Log.i("RequestWrapper", "responseString delete-discussion " + responseString);

            deleteDiscussionResponse = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);

            if (deleteDiscussionResponse == null) {
                ShowErrorMessageServerDown();
                return null;

            } else if (!deleteDiscussionResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
        return deleteDiscussionResponse;
    }

    /**
     * With no logged-in user this returns null without sending anything or showing a message.
     */
    public static DiscussionByContractorResponse getAllDiscussionByContractor() {
        DiscussionByContractorResponse _discussionByContractorResponses = null;
        Response response;
        String responseString = "";
        try {
            if (MainApplication.getLoginUser() != null) {
                String url = FULL_PATH + "get-all-discussion-by-contractor";

                RequestBody formBody
                        = new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .build();

                Request request = new Request.Builder().url(url).post(formBody).build();

                Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

                response = MainApplication.client.newCall(request).execute();
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                sendWebServiceError(responseString, requestBodyToString(request), url);

                Log.i("RequestWrapper", "responseString get-all-discussion-by-contractor " + responseString);

                // An empty reply is rejected before parsing, and a non-empty reply that parses to
                // null gets the same message.
                if (responseString.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                _discussionByContractorResponses = MainApplication.gson.fromJson(responseString, DiscussionByContractorResponse.class);
                if (_discussionByContractorResponses == null) {
                    ShowErrorMessageServerDown();
                    return null;

                } else if (!_discussionByContractorResponses.isAuthrezed()) {
                    MsgWrapper.showNotAuthorizedDialog();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return _discussionByContractorResponses;
    }

    /**
     * Tells the customer where the contractor is. msgType is sent as msg_type, and a null
     * estimated_time_arrival is sent as "null".
     */
    public static MsgResponse postContractorLocationToCustomer(int bookingId, String msgType, String estimated_time_arrival, int offline_sms, boolean is_base, int visitId) {
        String responseString = "";
        MsgResponse locationResponse = null;
        try {
            final String url = FULL_PATH + "inform-customer-contractor-location";
            FormBody.Builder formBodyBuilder = new FormBody.Builder().add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", bookingId + "")
                    .add("msg_type", msgType + "")
                    .add("estimated_time_arrival", estimated_time_arrival + "")
                    .add("offline_sms", offline_sms + "")
                    .add("os", "android")
                    .add("new_number_format", "1");

            // For a base visit visit_id is always 0 and the visitId argument is ignored.
            if (is_base) {
                formBodyBuilder.add("is_base", "1");
                formBodyBuilder.add("visit_id", "" + 0);

            } else {
                formBodyBuilder.add("is_base", "0");
                formBodyBuilder.add("visit_id", visitId + "");
            }

            RequestBody formBody = formBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(formBody).build();

            Log.i("RequestWrapper", "request" + request + "\n " + requestBodyToString(request));

            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "responseString inform-customer-contractor-location " + responseString);

            // Only empty and unparseable replies are rejected. The authorization flag is not
            // checked for this call.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            locationResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);

            if (locationResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }
        return locationResponse;
    }


    public static MsgTypeResponse EditBusinessInfo(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-business-info";
            // This appends to the caller's builder rather than a copy. Passing the same builder to
            // a second call would send access_token, os and new_number_format twice, so give each
            // call a fresh builder. If getLoginUser() returns null, the NullPointerException lands
            // in the catch and null is returned.
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                // An OkHttp body can be read only once, so the text is kept in responseString and
                // reused from here on.
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response edit-business-info " + responseString);
            // This receives the raw server text, before fixResponseObjects rewrites it.
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            // Gson returns null for an empty body. That is how an empty or missing response
            // reaches the server-down message below.
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // A not-authorised result still shows the dialog and is then returned to the caller
            // like any other.
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }



    public static MsgTypeResponse EditBankInfo(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-bank-info";
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response edit-bank-info " + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }



    /**
     * The caller fills in the licence fields on the multipart builder. The token, os and
     * number-format parts are appended after them.
     */
    public static AddEditLicenceResponse addEditContractorLicence(MultipartBody.Builder multipartBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditLicenceResponse addEditLicenceResponse = null;
        try {
            String URL = FULL_PATH + "add-edit-contractor-licence";
            RequestBody formBody = multipartBuilder
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response add-edit-contractor-licence " + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            responseString = Utils.fixResponseObjects(responseString);
            addEditLicenceResponse = MainApplication.gson.fromJson(responseString, AddEditLicenceResponse.class);
            if (addEditLicenceResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditLicenceResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditLicenceResponse;

    }




    /**
     * This works like addEditContractorLicence, but against the insurance endpoint and response
     * type.
     */
    public static AddEditInsuransResponse addEditContractorInsurance(MultipartBody.Builder multipartBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditInsuransResponse addEditInsuransResponse = null;
        try {
            String URL = FULL_PATH + "add-edit-contractor-insurance";



            RequestBody formBody = multipartBuilder
                    .addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null)
                responseString = response.body().string();
            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response add-edit-contractor-insurance " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            addEditInsuransResponse = MainApplication.gson.fromJson(responseString, AddEditInsuransResponse.class);
            if (addEditInsuransResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditInsuransResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addEditInsuransResponse;

    }


    /**
     * The id is sent as its decimal text, so 17 becomes "17".
     */
    public static MsgTypeResponse deleteContractorLicence(int licence_id) {
        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String URL = FULL_PATH + "delete-licence";

            RequestBody formBody = new FormBody.Builder()
                    .add("licence_id", licence_id + "")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response delete-licence " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgTypeResponse;
    }

    /**
     * This follows the same pattern as EditBusinessInfo. Only the endpoint differs.
     */
    public static MsgTypeResponse editDiscussionVisibility(FormBody.Builder formBuilder) {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "edit-discussion-visibility";
            RequestBody formBody = formBuilder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response edit-discussion-visibility " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            responseString = Utils.fixResponseObjects(responseString);

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);



            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * filePath is a content Uri string on Android 10 and later, and a plain file path below that.
     * Unlike the other calls, any exception here returns null explicitly.
     */
    public static MsgTypeResponse uploadContractorPhoto(String filePath) {


        Request request;
        Response response = null;
        String responseString = "";


        MsgTypeResponse msgTypeResponse = null;

        try {

            String URL = FULL_PATH + "upload-contractor-photo";

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);


            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // From Android 10 the path is a content Uri, so the image is streamed through the ContentResolver
                ContentResolver r = MainApplication.getContext().getContentResolver();
                Uri fileUri = Uri.parse(filePath);
                // The extension field is fixed to "jpg" here, whatever the Uri points at, because
                // a content Uri carries no usable file suffix.
                multipartBuilder.addFormDataPart("avatar", filename, new InputStreamRequestBody(MediaType.parse("image/jpg"), r, fileUri))
                        .addFormDataPart("extension", "jpg")
                ;


            } else {
                // This is the text after the last ".", so "a.b.png" gives "png". A name without a
                // dot gives the whole name, since -1 + 1 = 0.
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                multipartBuilder.addFormDataPart("avatar", filename, RequestBody.create(MEDIA_TYPE, new File(filePath)))
                        .addFormDataPart("extension", ext);
            }


            multipartBuilder.addFormDataPart("access_token", MainApplication.getLoginUser().getAccess_token())
                    .addFormDataPart("os", "android");

            RequestBody formBody;
            formBody = multipartBuilder.build();

            Log.i("sss", formBody + "");
            request = new Request.Builder().url(URL).post(formBody).build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response upload-contractor-photo " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            // This response is not passed through fixResponseObjects. An empty body is caught
            // here, before Gson would turn it into null.
            if (responseString.isEmpty()) {

                sendWebServiceError(responseString, requestBodyToString(request), URL);

                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);


            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return msgTypeResponse;
    }


    public static MsgResponse changeComplaintStatus(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        MsgResponse msgResponse = null;
        try {
            String URL = FULL_PATH + "change-complaint-status";

            // This appends to the caller's builder, like the other form calls. It also adds the
            // fixed "return_merged_visits" flag.
            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response change-complaint-status " + responseString);


            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            msgResponse = MainApplication.gson.fromJson(responseString, MsgResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            // MsgResponse exposes its flag through getAuthrezed(), not isAuthrezed().
            if (!msgResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return msgResponse;

    }



    /**
     * This has the same request and parsing steps as addScheduledVisit and editScheduledVisit,
     * against the complaint endpoint.
     */
    public static AddEditScheduledVisitResponse addScheduleForComplaint(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "add-schedule-for-complaint";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            // The body text is captured once for the log. sendWebServiceError below converts the
            // request again.
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            Log.i("RequestWrapper", "Response add-schedule-for-complaint " + responseString);

            sendWebServiceError(responseString, requestBodyToString(request), URL);

            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }


    /**
     * This has the same field set as addScheduleForComplaint, including return_merged_visits,
     * against the add-scheduled-visit endpoint.
     */
    public static AddEditScheduledVisitResponse addScheduledVisit(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "add-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response add-scheduled-visit " + responseString);


            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }



    /**
     * This has the same field set as addScheduledVisit, against the edit-scheduled-visit endpoint.
     */
    public static AddEditScheduledVisitResponse editScheduledVisit(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        AddEditScheduledVisitResponse addEditScheduledVisitResponse = null;
        try {
            String URL = FULL_PATH + "edit-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);
            Log.i("RequestWrapper", "Response edit-scheduled-visit " + responseString);


            responseString = Utils.fixResponseObjects(responseString);
            addEditScheduledVisitResponse = MainApplication.gson.fromJson(responseString, AddEditScheduledVisitResponse.class);


            if (addEditScheduledVisitResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!addEditScheduledVisitResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return addEditScheduledVisitResponse;

    }



    /**
     * Once a non-null response is parsed, this may also stop the tracking service, whether or not
     * the decline succeeded or was authorised.
     */
    public static DeclineVisitResponse declineScheduledVisit(FormBody.Builder builder) {
        Request request;
        Response response = null;
        String responseString = "";
        DeclineVisitResponse msgResponse = null;
        try {
            String URL = FULL_PATH + "decline-scheduled-visit";

            RequestBody formBody = builder
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            Log.i("RequestWrapper", "response: decline-scheduled-visit " + responseString);
            responseString = Utils.fixResponseObjects(responseString);


            // The empty check runs after fixResponseObjects, so it tests the rewritten text, not
            // the raw body.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgResponse = MainApplication.gson.fromJson(responseString, DeclineVisitResponse.class);
            if (msgResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgResponse.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // No visits with pending actions left today, so location tracking is no longer needed
            List<BookingMultipleDays> visitsWithAction= BookingMultipleDays.getTodayDatesWithAction();
            // A null list is treated the same as an empty one.
            if(visitsWithAction==null || visitsWithAction.isEmpty()){
                // This uses the last recorded activity as the Context. If that throws, the catch
                // still returns the already parsed msgResponse, so a non-null result does not
                // prove the service was stopped.
                Intent intent =new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(intent);

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgResponse;


    }

    /**
     * This sends only the token, os and number-format fields. No caller data goes with it.
     */
    public static MsgTypeResponse deleteProfileAvatar() {

        Request request;
        Response response = null;
        String responseString = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String URL = FULL_PATH + "delete-profile-avatar";
            RequestBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            response = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), URL);

            Log.i("RequestWrapper", "response: delete-profile-avatar " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!msgTypeResponse.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


        return msgTypeResponse;


    }

    /**
     * Unlike the other calls, this one reads the response by hand with JSONObject. Its Result
     * comes from "Msg" on success and from "old_booking" on failure. No authorisation check is
     * made here.
     */
    public static SaveBookingOFResponse addEditDeleteBookingAndroid(FormBody.Builder builder) {

        Request request;
        Response response = null;
        String responseString = "";
        SaveBookingOFResponse addEditServiceResponse = null;

        try {
            String URL = FULL_PATH + "save-service";

            RequestBody formBody = builder.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .build();
            request = new Request.Builder().url(URL).post(formBody).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), URL);


            Log.i("RequestWrapper", " response: save-service " + responseString);

            // This stores the raw, unfixed response text before the empty check, so it is set even
            // when this method then returns null.
            myNewServiceAttr.setResponseString(responseString);


            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            JSONObject mainJson = new JSONObject(responseString);
            // The object exists before any field is read. If "IsSuccess", "Msg" or "old_booking"
            // is missing, the JSONException is caught and a partly filled object is returned
            // instead of null.
            addEditServiceResponse = new SaveBookingOFResponse();


            addEditServiceResponse.setIsSuccess(mainJson.getBoolean("IsSuccess"));
            // getBoolean throws rather than defaulting when the key is absent. Because the flag
            // was already set on the line above, this second read cannot fail.
            if (mainJson.getBoolean("IsSuccess")) {
                JSONObject msgJsonObject = mainJson.getJSONObject("Msg");


                addEditServiceResponse.setResult(MainApplication.gson.fromJson(msgJsonObject.toString(),SaveBookingOFResponse.Result.class));

                // The whole response is parsed a second time only to take service_products from
                // the top level. Everything else from this parse is discarded.
                SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(responseString, SaveBookingOFResponse.class);
                addEditServiceResponse.setService_products(saveBookingOFResponse.getService_products());

            } else {
                // On failure the server sends the unchanged booking in "old_booking" and the error in "Msg"
                JSONObject msgJsonObject = mainJson.getJSONObject("Msg");
                JSONObject oldBokingObject = mainJson.getJSONObject("old_booking");

                // On failure, Result holds the booking as the server still has it, not the values
                // that were sent.
                addEditServiceResponse.setResult(MainApplication.gson.fromJson(oldBokingObject.toString(), SaveBookingOFResponse.Result.class));



                // This keeps the raw "Msg" JSON object, so the caller can read the error content.
                addEditServiceResponse.setMsgObject(msgJsonObject);
                SaveBookingOFResponse saveBookingOFResponse = MainApplication.gson.fromJson(responseString, SaveBookingOFResponse.class);
                addEditServiceResponse.setService_products(saveBookingOFResponse.getService_products());


            }
        } catch (Exception e) {
            // This is a nested try so that a failure while recording the exception is itself
            // recorded, and it still does not leave this method.
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                e2.printStackTrace();
            }

        }


        return addEditServiceResponse;

    }
    /**
     * save-address-changes
     */
    public static SaveBookingOFResponse  saveEditedDeletedAddressBookingAndroid(FormBody.Builder requestBody) {
        SaveBookingOFResponse  res = null;
        Response response = null;

        try {

            String path = FULL_PATH + "save-address-changes";

            // These fields are appended to the caller's builder, and FormBody.Builder keeps
            // duplicates. Reusing one builder for a second call therefore sends each field twice.
            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody f = requestBody.build();


            Request request = new Request.Builder().url(path).post(f).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();


            String jsonData = "";
            if (response.body() != null) {
                // A response body can be read only once, so every later use works from jsonData.
                jsonData = response.body().string();
            }

            // The error report and the logged and stored text use the raw response, before
            // fixResponseObjects rewrites it.
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: save-address-changes " + jsonData);

            myNewServiceAttr.setResponseString(jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);


            // An absent body leaves jsonData as "", which lands here as a server-down case.
            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            JSONObject json = new JSONObject(jsonData);
            res = new SaveBookingOFResponse();
            // If IsSuccess is missing or not a boolean, getBoolean throws after res was created,
            // so the caller gets an empty response object, not null.
            res.setIsSuccess(json.getBoolean("IsSuccess"));
            if (json.getBoolean("IsSuccess")) {
                JSONObject msg = json.getJSONObject("Msg");
                // On success Msg is mapped into a typed Result. On failure it is kept as the raw
                // JSONObject, and getJSONObject throws if Msg is not an object.
                res.setResult(MainApplication.gson.fromJson(msg.toString(), SaveBookingOFResponse.Result.class));
            } else {
                res.setMsgObject(json.getJSONObject("Msg"));

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return res;

    }

    /**
     * update-booking-status
     */
    public static SaveBookingOFResponse sendBookingStatus(FormBody.Builder requestBody) {
        SaveBookingOFResponse  res = null;
        Response response;

        try {

            String path = FULL_PATH + "update-booking-status";

            // When offline, the device sends nothing, shows the offline message and returns null.
            if (MainApplication.isConnected) {


                requestBody
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("return_merged_visits", "1");


                FormBody f = requestBody.build();


                Request request = new Request.Builder().url(path).post(f).build();
                String requestBodyText = requestBodyToString(request);
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

                response = MainApplication.client.newCall(request).execute();

                String jsonData = "";
                if (response.body() != null) {
                    jsonData = response.body().string();
                }
                sendWebServiceError(jsonData, requestBodyToString(request), path);
                Log.i("RequestWrapper", " response: update-booking-status " + jsonData);
                myNewServiceAttr.setResponseString(jsonData);
                jsonData = Utils.fixResponseObjects(jsonData);

                // parse errors are only reported; the sync is still logged as done
                try {
                    if (jsonData == null || jsonData.isEmpty()) {

                        ShowErrorMessageServerDown();
                        // This return leaves before the "Sync DONE" log line.
                        return null;
                    }

                    JSONObject json = new JSONObject(jsonData);
                    res = new SaveBookingOFResponse();
                    res.setIsSuccess(json.getBoolean("IsSuccess"));
                    if (json.getBoolean("IsSuccess")) {
                        JSONObject msg = json.getJSONObject("Msg");
                        res.setResult(MainApplication.gson.fromJson(msg.toString(), SaveBookingOFResponse.Result.class));
                    } else {
                        res.setMsgObject(json.getJSONObject("Msg"));

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                MsgWrapper.MsgInternetIsOffline();
            }
            // This log line also runs when offline or after a parse error, so it does not mean the
            // status was saved.
            Log.i("RequestWrapper", "Sync DONE");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return res;

    }

    /**
     * add-edit-customer-contact
     */
    public static AddEditCustomerContactResponse addEditCustomerContact(FormBody.Builder requestBody) {
        AddEditCustomerContactResponse addEditCustomerContactResponseResponse = null;
        Response response;
        try {

            String path = FULL_PATH + "add-edit-customer-contact";

            requestBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("check_validation", "1")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");


            FormBody f = requestBody.build();

            Request request = new Request.Builder().url(path).post(f).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();

            String jsonData = "";
            if (response.body() != null) {
                jsonData = response.body().string();
            }
            Log.i("RequestWrapper", " response: add-edit-customer-contact " + jsonData);

            sendWebServiceError(jsonData, requestBodyToString(request), path);

            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            addEditCustomerContactResponseResponse = MainApplication.gson.fromJson(jsonData, AddEditCustomerContactResponse.class);
            // Gson yields null when the text is the JSON literal null, which the empty check above
            // does not catch.
            if (addEditCustomerContactResponseResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return addEditCustomerContactResponseResponse;
    }

    /**
     * delete-customer-contact
     */
    public static MsgTypeResponse deleteCustomerContact(int contact_id) {
        MsgTypeResponse deleteCustomerContactResponse = null;
        Response response;
        String jsonData = "";

        try {

            String path = FULL_PATH + "delete-customer-contact";

            FormBody.Builder form = new FormBody.Builder();
            form.add("contact_id", contact_id + "");

            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1");
            FormBody f = form.build();
            Request request = new Request.Builder().url(path).post(f).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: delete-customer-contact " + jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            deleteCustomerContactResponse = MainApplication.gson.fromJson(jsonData, MsgTypeResponse.class);
            if (deleteCustomerContactResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // The not-authorized dialog is only shown. The response is still returned for the
            // caller to inspect.
            if (!deleteCustomerContactResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return deleteCustomerContactResponse;
    }

    /**
     * customer-login
     */
    public static String getCustomerLoginReturnStringResponce(String customer_contact, String booking_num) {
        Response response;
        String jsonData = "";
        try {

            String path = FULL_PATH + "customer-login";

            FormBody form = new FormBody.Builder()
                    .add("customer_contact", customer_contact)
                    .add("use_default_payment_type", "1")
                    .add("booking_num", booking_num)
                    .add("new_version_linking_services_visit", "1")
                    .add("return_merged_visits", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("appversion", Utils.getAppVersion() + "")
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("from_app", "1")
                    .build();

            Request request = new Request.Builder().url(path).post(form).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                jsonData = response.body().string();
                Log.i("RequestWrapper", " response: customer-login " + jsonData);
                // Here the response is fixed only when a body exists, and it is logged before
                // fixing.
                jsonData = Utils.fixResponseObjects(jsonData);
            }

            // Unlike the other calls, the error report here gets the already fixed text.
            sendWebServiceError(jsonData, requestBodyToString(request), path);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * The access token comes from the caller rather than the logged-in user. The role and company
     * are fixed to customer and Constants.COMPANY_ID.
     */
    public static AddCustomerBillingResponse getAddCustomerBillingInfo(int customer_id, String card_name, String cardNumber, String cvn, String expiry_date, String card_title, String business_name, String access_token, String is_logged_in, String card_type) {

        Response response;
        String jsonData = "";
        AddCustomerBillingResponse addCustomerBillingResponse = null;
        try {
            String path = FULL_PATH + "add-customer-billing-info";

            FormBody.Builder requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("card_title", card_title)
                    .add("business_name", business_name)
                    .add("customer_id", customer_id + "")
                    .add("card_name", card_name)
                    .add("EWAY_CARDNUMBER", cardNumber)
                    .add("EWAY_CARDCVN", cvn)
                    .add("expiry_date", expiry_date)
                    .add("is_logged_in", is_logged_in)
                    .add("card_type", card_type + "")
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID);


            FormBody f = requestBody.build();

            Request request = new Request.Builder().url(path).post(f).build();
            // the body holds card data, so only the request line is logged
            Log.i("RequestWrapper", "Request: " + request);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            // The error report gets the masked form rather than requestBodyToString, so the card
            // number and CVN never leave the device in it.
            sendWebServiceError(jsonData, billingFormWithoutCardData(f), path);
            Log.i("RequestWrapper", " response: add-customer-billing-info " + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // Returning here keeps a failed check from reaching the Gson parse below.
                return null;
            }
            addCustomerBillingResponse = MainApplication.gson.fromJson(jsonData, AddCustomerBillingResponse.class);
            if (addCustomerBillingResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return addCustomerBillingResponse;
    }

    /**
     * today-scheduled-visit-job-status
     *
     * @params
     * 1- access_tokn
     * 2- os 
     * 3- new_number_format
     * 4- return_merged_visits=1
     * 5- timezone
     * 6- scheduled_visit_job_status
     * 7- job_status_time
     * 8- booking_id
     * 9- lat
     * 10- lon
     * 11- answers
     * 12- is_base
     * 13- visit_id
     * 14- change_job_status_to_running_late=0
     * 15-estimated_time_arrival
     * @return MsgTypeResponseObject
     */
    public static MsgTypeResponse getTodayScheduledVisitJobStatus(int isJobStart,
                                                                  boolean isBase,
                                                                  int visitID,
                                                                  int bookingId,
                                                                  String jobStatusTime,
                                                                  double latitude,
                                                                  double longitude,
                                                                  JSONArray answers,
                                                                  String estimateTimeToFinish,
                                                                  String estimatedTimeArrival,
                                                                  int change_job_status_to_running_late, String timeZone) {
        MsgTypeResponse msgTypeResponse = null;
        Response response;
        String jsonData = "";

        try {

            String path = FULL_PATH + "today-scheduled-visit-job-status";


            FormBody.Builder form = new FormBody.Builder();
            form.add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1")
                    .add("timezone", timeZone==null||timeZone.equalsIgnoreCase("")?"":timeZone)
                    .add("scheduled_visit_job_status", isJobStart + "")
                    .add("job_status_time", jobStatusTime)
                    .add("booking_id", bookingId + "")
                    .add("lat", latitude + "")
                    .add("lon", longitude + "")
                    .add("answers", answers + "")
                    .add("estimated_time_arrival", estimatedTimeArrival + "")
            ;
            // estimate_time_to_finish is sent only for status 4 and omitted for every other
            // status.
            if (isJobStart == 4)
                form.add("estimate_time_to_finish", estimateTimeToFinish);
            // A base visit always sends visit_id 0, whatever visitID holds.
            if (isBase) {
                form.add("is_base", "1");
                form.add("visit_id", "0");
            } else {
                form.add("is_base", "0");
                form.add("visit_id", visitID + "");
            }

            // Only the value 0 is sent; any other value leaves the field out of the request.
            if (change_job_status_to_running_late == 0)
                form.add("change_job_status_to_running_late", "0");
            FormBody f = form.build();

            Request request = new Request.Builder().url(path).post(f).build();

            String log = String.valueOf(request) + "\n" + requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + log);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: today-scheduled-visit-job-status " + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);


            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(jsonData, MsgTypeResponse.class);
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


    public static PaymentsToContractorResponse paymentsToContractor(int pageNumber, String endFromDateOfThisPage) {
        Response response;
        String jsonData = "";
        PaymentsToContractorResponse payResponse = null;
        try {
            String path = FULL_PATH + "payments-to-contractor";
            String accessToken = MainApplication.getLoginUser().getAccess_token();

            // This call sends a multipart form where the others use a URL-encoded FormBody.
            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("page_number", pageNumber + "")
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1")
                    .addFormDataPart("return_merged_visits", "1");
            // The page cursor is sent only from page 2 on, so on page 1 endFromDateOfThisPage is
            // ignored and may be null.
            if (pageNumber > 1)
                requestBody.addFormDataPart("endFromDateOfThisPage", endFromDateOfThisPage);

            MultipartBody fStr = requestBody.build();

            Request request = new Request.Builder().url(path).post(fStr).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();


            if (response.body() != null) {
                jsonData = response.body().string();
            }
            sendWebServiceError(jsonData, requestBodyToString(request), path);
            Log.i("RequestWrapper", " response: payments-to-contractor " + jsonData);
            // The raw response text is stored before it is fixed, as in the booking calls.
            myNewServiceAttr.setResponseString(jsonData);
            jsonData = Utils.fixResponseObjects(jsonData);

            try {
                if (jsonData == null || jsonData.isEmpty()) {

                    ShowErrorMessageServerDown();
                    return null;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return null;
            }

            payResponse = MainApplication.gson.fromJson(jsonData, PaymentsToContractorResponse.class);


            if (payResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // A not-authorized response still returns payResponse after the dialog.
            if (!payResponse.getAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return payResponse;

    }

    /**
     * check-status-to-payment
     */
    public static MsgProfileResponse checkCanCreateInvoiceForContractor(int booking_id) {
        MsgProfileResponse res = null;
        Response response;

        String jsonData = "";


        String path = FULL_PATH + "check-status-to-payment";
        // The connectivity check sits outside the try, so when offline no request is built and
        // null is returned.
        if (MainApplication.isConnected) {
            try {

                FormBody requestBody = new FormBody.Builder()
                        .add("os", "android")
                        .add("new_number_format", "1")
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("booking_id", booking_id + "")
                        .add("return_merged_visits", "1").build();


                Request request = new Request.Builder().url(path).post(requestBody).build();
                response = MainApplication.client.newCall(request).execute();
                // The log is written after execute(). A FormBody can still be rendered after
                // sending because it holds its fields in memory.
                Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

                if (response.body() != null) {
                    jsonData = response.body().string();
                }
                sendWebServiceError(jsonData, requestBodyToString(request), path);
                Log.i("RequestWrapper", "response: check-status-to-payment " + jsonData);

                // Emptiness is tested on the raw text before fixing, and body().string() never
                // gives null, so no null check is needed here.
                if (jsonData.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                jsonData = Utils.fixResponseObjects(jsonData);
                res = MainApplication.gson.fromJson(jsonData, MsgProfileResponse.class);


                if (res == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }

                if (!res.getAuthrezed())
                    MsgWrapper.showNotAuthorizedDialog();


            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else
            MsgWrapper.MsgInternetIsOffline();

        return res;

    }
    /**
     * sign-up-customer
     */
    public static CustomerSignUpResponse signUpCustomer(FormBody.Builder requestBody) {
        CustomerSignUpResponse signUpResponse = null;
        Response response;
        String jsonData = "";
        try {


            String path = FULL_PATH + "sign-up-customer";

            // Sign-up sends no access token. The device and push fields are the same set that
            // customer-login sends.
            requestBody
                    .add("check_validation", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("task", "register")
                    .add("appversion", Utils.getAppVersion() + "")
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1");


            FormBody f = requestBody.build();


            Request request = new Request.Builder().url(path).post(f).build();
            String requestBodyText = requestBodyToString(request);
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyText);

            response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                jsonData = response.body().string();
            }

            // The form holds the password, so only the request line is reported.
            sendWebServiceError(jsonData, request.toString(), path);
            Log.i("RequestWrapper", " response: sign-up-customer" + jsonData);

            jsonData = Utils.fixResponseObjects(jsonData);

            if (jsonData == null || jsonData.isEmpty()) {

                ShowErrorMessageServerDown();
                return null;
            }

            signUpResponse = MainApplication.gson.fromJson(jsonData, CustomerSignUpResponse.class);
            if (signUpResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return signUpResponse;
    }

    /**
     * Builds a form-encoded copy of the body for error reports, with the card number and CVN
     * values replaced by "***". The name is matched in decoded form, but encoded names and values
     * are written, so the other fields look as they were sent. For example, the fields card_name,
     * EWAY_CARDNUMBER and EWAY_CARDCVN give
     * "card_name=A%20B&EWAY_CARDNUMBER=***&EWAY_CARDCVN=***".
     */
    private static String billingFormWithoutCardData(FormBody body) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            if (i > 0) sb.append('&');
            String name = body.name(i);
            sb.append(body.encodedName(i)).append('=');
            if ("EWAY_CARDNUMBER".equals(name) || "EWAY_CARDCVN".equals(name)) {
                sb.append("***");
            } else {
                sb.append(body.encodedValue(i));
            }
        }
        return sb.toString();
    }
    /**
     * Returns the processed response text, not a parsed object. On an exception it returns
     * whatever responseString held at that point: "" if the call itself failed, or the text read
     * so far if a later step threw.
     */
    public static String loginCustomer(FormBody.Builder formBody) {
        String responseString = "";
        try {
            String url = FULL_PATH + "login-customer";
            // These fields are appended to the caller's builder, so the call changes it. Reusing
            // the builder for a second request would send every field twice. The same UDID goes
            // out as both uuid and deviceuid.
            formBody.add("company_id", Constants.COMPANY_ID)
                    .add("use_default_payment_type", "1")
                    .add("uuid", Utils.getUDID(MainApplication.sContext))
                    .add("appname", Utils.getAppName())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("task", "register")
                    .add("appversion", "" + Utils.getAppVersion())
                    .add("deviceuid", Utils.getUDID(MainApplication.sContext))
                    .add("devicemodel", Utils.getDeviceModel())
                    .add("devicename", Utils.getDeviceName())
                    .add("devicetoken", SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID())
                    .add("deviceversion", Utils.getDeviceAndroidVersion())
                    .add("pushbadge", "1")
                    .add("pushalert", "1")
                    .add("pushsound", "1")
                    .add("useFCM", "1")
                    .add("from_app", "1")
                    .add("user_type", "customer");


            RequestBody body = formBody.build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            // execute() blocks the calling thread until the response arrives, so every method here
            // has to run off the Android main thread.
            Response response = MainApplication.client.newCall(request).execute();
            // body().string() reads the whole body and closes it. It can be consumed only once,
            // which is why the text is kept in responseString.
            if (response.body() != null) {
                responseString = response.body().string();
            }
            // Gets the raw body before fixResponseObjects rewrites it. It is called for every
            // response, successful or not. The form holds the password, so only the request line
            // is reported.
            sendWebServiceError(responseString, request.toString(), url);
            Log.i("RequestWrapper", " response: login-customer" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            // Only an empty processed string counts as a server failure here. Any non-empty text,
            // including an error payload, is handed back to the caller.
            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseString;
    }

    public static DeleteDiscussionResponse deleteCustomerDiscussion(FormBody.Builder formBody) {
        DeleteDiscussionResponse responseWrapper = null;
        try {
            String serviceType = "delete-discussion";
            String url = FULL_PATH + serviceType;
            RequestBody body = formBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = MainApplication.client.newCall(request).execute();
            String responseString = "";
            if (response.body() != null) responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Request: " + request);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);
            // Gson returns null for an empty string, so the null check below also covers an empty
            // body. Malformed JSON throws instead; that lands in the catch and returns null
            // without the server-down message.
            responseWrapper = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Unlike the customer calls, this one takes its token from the logged-in user. If that lookup
     * throws, the catch records it and null comes back.
     */
    public static au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse getBookingContractorPayment(int bookingId) {
        String serviceType = "booking-contractor-payment";

        au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse responseWrapper = null;
        String responseString = "";

        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);

            responseWrapper = MainApplication.gson.fromJson(responseString, au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse.class);

            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Sends a new total discount for one booking and returns the parsed booking response, or null
     * on any failure.
     */
    public static EditBookingResponse updateBookingDiscount(int bookingId, double discount) {
        String serviceType = "update-booking-discount";

        EditBookingResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // The discount goes out in Double.toString form: 12.5 becomes "12.5" and 10 becomes
            // "10.0". Values under 0.001, or from 10,000,000 up, switch to exponent form, so
            // 0.0005 becomes "5.0E-4".
            RequestBody body = new FormBody.Builder()
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", "" + bookingId)
                    .add("total_discount", "" + discount)
                    .add("return_merged_visits", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString " + serviceType + " " + responseString);

            responseWrapper = MainApplication.gson.fromJson(responseString, EditBookingResponse.class);

            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return responseWrapper;
    }

    /**
     * The token is passed in rather than read from CustomerUtils. page_number is sent unchanged,
     * so any paging limits are left to the server.
     */
    public static CustomerPaymentsResponse getCustomerPayments(int customerId, String token, int pageNumber) {
        String serviceType = "get-customer-payments";

        CustomerPaymentsResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("page_number", "" + pageNumber)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }


            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            // Empty text and a null parse end the same way, with the server-down message and null,
            // so callers cannot tell them apart.
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPaymentsResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Adds "os" to the caller's builder, so a fresh builder is needed for each call. FormBody
     * keeps repeated names, and a reused builder would carry "os" twice.
     */
    public static CustomerBookingsWithLastConversationResponse getCustomerBookingsWithLastConversationResponse( FormBody.Builder formBody) {
        String serviceType = "get-customer-bookings-with-last-conversation";

        CustomerBookingsWithLastConversationResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            formBody.add("os", "android");
            RequestBody body = formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }


            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerBookingsWithLastConversationResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * get-customer-profile is also called by getCustomerSelectProfile, getCustomerPersonalProfile
     * and getCustomerBusinessProfile with the same core fields. Only the response class, the token
     * source and business_profile_id differ. The word after the endpoint in each log line tells
     * the four apart.
     */
    public static CustomerProfileResponse getCustomerProfile(int customerId, String profileType) {
        String serviceType = "get-customer-profile";

        CustomerProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            // "" + profileType turns a null profileType into the text "null" instead of leaving
            // the field out.
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " basic" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerProfileResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    public static CustomerSelectProfileResponse getCustomerSelectProfile(int customerId, String profileType) {
        String serviceType = "get-customer-profile";

        CustomerSelectProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " all" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, CustomerSelectProfileResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * Reads the token from its parameter, not from CustomerUtils.accessToken.
     */
    public static CustomerPersonalBusinessProfileResponse getCustomerPersonalProfile(int customerId, String token, String profileType) {
        String serviceType = "get-customer-profile";
        CustomerPersonalBusinessProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + serviceType + " personal" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPersonalBusinessProfileResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // The explicit return keeps the result null on any exception. The same holds in
            // getCustomerPaymentMethods and getCustomerBusinessProfile.
            return null;
        }
        return responseWrapper;
    }

    public static CustomerPaymentMethodsResponse getCustomerPaymentMethods(String token, int customerId, int businessProfileId) {
        String serviceType = "get-customer-payments-methods";
        CustomerPaymentMethodsResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("access_token", token)
                    .add("customer_id", "" + customerId)
                    .add("os", "android");
            // A businessProfileId of 0 means no profile, and profile_id is then left out of the
            // request entirely.
            if (businessProfileId != 0) {
                builder.add("profile_id", "" + businessProfileId);

            }


            RequestBody body = builder
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPaymentMethodsResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return responseWrapper;
    }


    public static CustomerPersonalBusinessProfileResponse getCustomerBusinessProfile(int customerId, String profileType, int businessId) {
        String serviceType = "get-customer-profile";

        CustomerPersonalBusinessProfileResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("profile_type", "" + profileType)
                    .add("business_profile_id", ""+businessId)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + " business" + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString != null && !responseString.isEmpty()) {
                responseWrapper = MainApplication.gson.fromJson(responseString, CustomerPersonalBusinessProfileResponse.class);
                if (responseWrapper == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
        return responseWrapper;
    }


    public static MsgTypeResponse setDefaultPaymentMethod(int customerID,int id,int businessProfileId) {
        String serviceType = "set-default-payment-method";

        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // This is the only request here sent as multipart/form-data rather than a URL-encoded
            // form.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            builder.addFormDataPart("os", "android")
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("customer_id", "" + customerID)
                    .addFormDataPart("default_payment_method_id", ""+id);

            // Both -1 and 0 mean no business profile here, so business_profile_id is sent only for
            // other values. The field name differs from the profile_id used by
            // get-customer-payments-methods.
            if(businessProfileId != -1 && businessProfileId != 0){
                builder.addFormDataPart("business_profile_id", ""+businessProfileId);
            }

            RequestBody body = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    public static MsgTypeResponse editPersonalCustomerProfile(int customerId, String unitNumber,
                                                              String streetNumber, String streetAddress,
                                                              String suburb, String postCode, String poBox,
                                                              int cityId, String state, double latitude, double longitude) {
        String serviceType = "edit-personal-customer-profile";
        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;
            // The string parameters are prefixed with "", so a null becomes the text "null"; state
            // is added as it is. Coordinates use Double.toString, so -33.8688 is sent as
            // "-33.8688".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("unit_lot_number", "" +unitNumber)
                    .add("street_number", "" +streetNumber)
                    .add("street_address", ""+streetAddress)
                    .add("suburb", ""+suburb)
                    .add("postcode", ""+postCode)
                    .add("po_box", ""+poBox)
                    .add("city_id", ""+cityId)
                    .add("state", state)
                    .add("lat", ""+latitude)
                    .add("lon", ""+longitude)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }


    public static MsgTypeResponse deleteBusinessCustomerProfile(int customerId,int personalBusinessProfileId) {
        String serviceType = "delete-business-customer-profile";

        MsgTypeResponse responseWrapper = null;
        String responseString = "";
        try {
            String url = FULL_PATH + serviceType;

            // The profile to delete goes out under the plain name "id".
            RequestBody body = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("customer_id", "" + customerId)
                    .add("id", ""+personalBusinessProfileId)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Log.i("RequestWrapper", "Request: " + request);


            Response response = MainApplication.client.newCall(request).execute();
            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);

            Log.i("RequestWrapper", " response: " + serviceType + responseString);
            responseString = Utils.fixResponseObjects(responseString);
            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseWrapper = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
            if (responseWrapper == null) {
                ShowErrorMessageServerDown();
                return null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return responseWrapper;
    }

    /**
     * The caller decides between sending an id or not through business_customer_id (see below).
     * Every field except state and access_token is sent as text, even when it is empty.
     */
    public static MsgTypeResponse addEditBusinessCustomerProfile(int customer_id, String unit_lot_number, String street_number, String street_address,
                                                                 String suburb, String postcode, String pobox, int city_id, String state, double lat, double lon, int industry_type_id, String company_name,
                                                                 int business_customer_id, String email, int default_payment_method_id) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("add-edit-business-customer-profile")
                    .toString();
            // Each "" + value sends a null argument as the text "null". state and access_token are
            // added without it, so a null in either is passed on as null.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("customer_id", "" + customer_id)
                    .addFormDataPart("unit_lot_number", "" + unit_lot_number)
                    .addFormDataPart("street_number", "" + street_number)
                    .addFormDataPart("street_address", "" + street_address)
                    .addFormDataPart("suburb", "" + suburb)
                    .addFormDataPart("postcode", "" + postcode)
                    .addFormDataPart("po_box", "" + pobox)
                    .addFormDataPart("city_id", "" + city_id)
                    .addFormDataPart("state", state)
                    .addFormDataPart("lat", "" + lat)
                    .addFormDataPart("lon", "" + lon)
                    .addFormDataPart("business_name", "" + company_name)
                    .addFormDataPart("industry_type_id", "" + industry_type_id)
                    .addFormDataPart("default_payment_method_id", "" + default_payment_method_id)
                    .addFormDataPart("email1", "" + email)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            // -1 is the value that leaves the "id" part out. Any other value, including 0, is sent
            // as the id.
            if (business_customer_id != -1) {
                multipartBuilder.addFormDataPart("id", "" + business_customer_id);
            }
            MultipartBody requestBody = multipartBuilder.build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            // sendWebServiceError gets the raw body, before fixResponseObjects rewrites it, and it
            // is called on every response, not only failed ones.
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: add-edit-business-customer-profile" + response);
            // The emptiness check and the parse below both run on the rewritten string, not the
            // raw body.
            response = Utils.fixResponseObjects(response);

            // A null HTTP body leaves response as "", so it is handled the same way as an empty
            // reply.
            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            // Gson returns null for a body that is the JSON literal null, which leads to the check
            // below. Malformed JSON throws instead and ends in the catch, with no server-down
            // message.
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                // This is the only method that calls sendWebServiceError a second time for the
                // same body, here after parsing gave null.
                sendWebServiceError(response, requestBodyToString(request), full_path);
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * This adds "os" and "new_number_format" to the caller's builder. FormBody.Builder.add
     * appends, so passing the same builder in twice sends each of these fields twice.
     */
    public static MsgTypeResponse editBasicCustomerProfile(FormBody.Builder formBuilder) {
        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("edit-basic-customer-profile")
                    .toString();
            formBuilder.add("os", "android");
            // Only the two profile calls and the discussion call send new_number_format.
            formBuilder.add("new_number_format", "1");

            RequestBody requestBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();

            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: edit-basic-customer-profile" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * This is the universal-login variant. It sends universal_login=1 with no user_role and parses
     * the reply as a LoginResponse rather than a MsgTypeResponse.
     */
    public static LoginResponse resetPasswordUniversalLogin(String email) {

        String response = "";
        LoginResponse loginResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("company_id", Constants.COMPANY_ID)
                    .add("universal_login", "1")
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password universal_login" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            loginResponse = MainApplication.gson.fromJson(response, LoginResponse.class);

            if (loginResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return loginResponse;
    }

    /**
     * The role comes from the caller and is sent as is. A null userRole is not turned into the
     * text "null".
     */
    public static MsgTypeResponse resetPasswordByAccount(String email, String userRole) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_role", userRole)
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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

    /**
     * This is the same call as resetPasswordByAccount with the role fixed to "customer".
     */
    public static MsgTypeResponse resetCustomerPassword(String email) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * Calling equalsIgnoreCase on company_id means a null company_id throws before any request is
     * made. The catch below then returns null. An empty string just leaves company_id out of the
     * form.
     */
    public static MsgTypeResponse resetContractorPassword(String email, String company_id) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("reset-password")
                    .toString();
            FormBody.Builder form = new FormBody.Builder();

            // company_id is only sent when one is given
            if (!company_id.equalsIgnoreCase(""))
                form.add("company_id", company_id);

            RequestBody requestBody = form
                    .add("os", "android")
                    .add("email", "" + email)

                    .build();



            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: reset-password" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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

    /**
     * booking_id is sent as text. A null booking_id or email becomes the text "null".
     */
    public static MsgTypeResponse sendBookingConfirmationAsEmail(String booking_id, String email) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("send-booking-confirmation-email")
                    .toString();


            RequestBody requestBody = new FormBody.Builder()
                    .add("booking_id", "" + booking_id)
                    .add("email", "" + email)
                    .add("os", "android")
                    .build();


            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();

            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: send-booking-confirmation-email" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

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


    /**
     * Unlike the other methods, the request is built outside the try. An exception from the form
     * builder or from Request.Builder.url is not caught here and reaches the caller.
     */
    public static CustomerFaqs getAllGeneralFaqs(int page_number,int customer_id) {

        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-all-general-faqs")
                .toString();

        RequestBody requestBody = new FormBody.Builder()
                .add("access_token", CustomerUtils.accessToken)
                .add("customer_id", ""+customer_id)
                .add("page_number", ""+page_number)
                .add("os", "android")
                .build();

        Request request = new Request.Builder()
                .url(full_path)
                .post(requestBody)
                .build();

        Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
        Response responses = null;
        CustomerFaqs customerFaqs = null;
        try {
            responses = MainApplication.client.newCall(request).execute();
            // If the body is null, this method returns null without showing the server-down
            // message. The other methods show it in that case.
            if ( responses.body() != null) {
                String response = responses.body().string();

                sendWebServiceError(response, requestBodyToString(request), full_path);
                Log.i("RequestWrapper", " response: get-all-general-faqs" + response);
                response = Utils.fixResponseObjects(response);

                if (response == null || response.isEmpty()) {
                    ShowErrorMessageServerDown();
                    return null;
                }
                customerFaqs = MainApplication.gson.fromJson(response, CustomerFaqs.class);
                if (customerFaqs == null) {
                    ShowErrorMessageServerDown();
                    return null;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerFaqs;
    }


    /**
     * user_role is fixed to "customer", and the company comes from Constants.COMPANY_ID, not from
     * the caller.
     */
    public static CustomerTermsAndConditionsResponse getTermsAndConditions(int customer_id) {

        String response = "";
        CustomerTermsAndConditionsResponse responseObjects = null;

        try {
            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("get-terms-and-conditions")
                    .toString();
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("customer_id", "" + customer_id)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));


            Response responses = MainApplication.client.newCall(request).execute();

            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", " response: get-terms-and-conditions" + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            responseObjects = MainApplication.gson.fromJson(response, CustomerTermsAndConditionsResponse.class);

            if (responseObjects == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseObjects;
    }

    /**
     * The request is built inside the try, but the URL string is built before it, outside the try.
     */
    public static EmailResponse getCustomerEmailContent(int invoice_id,int customer_id) {
        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-email-content")
                .toString();
        EmailResponse emailResponse = null;
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("type", "invoice")
                    .add("id", "" + invoice_id)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            // The call runs before the log line, so if execute throws, this request is never
            // logged.
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (responses.body() != null) {
                response = responses.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: get-email-content customer" + response);
            // response starts as "" and is only replaced by a body string, so no null check is
            // made here. The body is parsed as is, without fixResponseObjects.
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            emailResponse = MainApplication.gson.fromJson(response, EmailResponse.class);

            if (emailResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return emailResponse;

    }


    /**
     * Only subject and body go through fixRequestObjects. attachment_full_path is added without
     * the "" + prefix, so a null there is not turned into the text "null" as the other fields are.
     * The reply is parsed without fixResponseObjects.
     */
    public static MsgResponse sendCustomerEmailContent(int invoice_id, String to, String cc, String subject
            , String body, int pdf_attachment, String attachment_full_path, int customer_id) {
        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("send-email-from-app")
                .toString();
        MsgResponse responseObjects = null;
        try {

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("type", "invoice")
                    .add("id", "" + invoice_id)
                    .add("to", "" + to)
                    .add("cc", "" + cc)
                    .add("subject", "" + Utils.fixRequestObjects(subject))
                    .add("body", "" + Utils.fixRequestObjects(body))
                    .add("pdf_attachment","" + pdf_attachment)
                    .add("attachment_full_path", attachment_full_path)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("return_merged_visits", "1")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            if (responses.body() != null) {
                response = responses.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: send-email-from-app customer" + response);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            responseObjects = MainApplication.gson.fromJson(response, MsgResponse.class);
            if (responseObjects == null) {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return responseObjects;
    }

    /**
     * The form parts go out in this order: avatar, extension, access_token, user_role,
     * customer_id, os. Any failure, including a missing file or an unreadable Uri, ends in the
     * catch and returns null.
     */
    public static MsgTypeResponse uploadCustomerAvatar(String imagePath, int customer_id) {
        try {
            String response = "";

            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("upload-customer-avatar")
                    .toString();

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // lastIndexOf returns -1 when there is no slash, so index becomes 0 and the whole
            // string is the name. For example, "/sdcard/DCIM/photo.png" gives "photo.png".
            int index = imagePath.lastIndexOf("/") + 1;
            String attachmentName = imagePath.substring(index);
            // From Android Q on the path is a content Uri, read through the ContentResolver
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver cR = MainApplication.getContext().getContentResolver();

                MediaType mediaType = MediaType.parse("image/jpg");
                Uri uri = Uri.parse(imagePath);
                multipartBuilder
                        .addFormDataPart("avatar", attachmentName, new InputStreamRequestBody(mediaType, cR, uri))


                        .addFormDataPart("extension", "jpg");
            } else {
                // A name with no dot gives lastIndexOf -1, so the extension is the whole name. For
                // example, "photo.png" gives "png", but "photo" gives "photo".
                String extension = attachmentName.substring(attachmentName.lastIndexOf(".") + 1);
                multipartBuilder
                        .addFormDataPart("avatar", attachmentName, RequestBody.create(MEDIA_TYPE, new File(imagePath)))


                        .addFormDataPart("extension", extension);
            }

            // The identity fields are appended after the file part, so they follow it in the
            // multipart body.
            RequestBody requestBody = multipartBuilder
                    .addFormDataPart("access_token", CustomerUtils.accessToken)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("customer_id", "" + customer_id)
                    .addFormDataPart("os", "android")
                    .build();


            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "Response upload-customer-avatar " + response);
            if (response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            MsgTypeResponse msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // This method returns from inside the try, so the trailing return null is reached only
            // through the catch.
            return msgTypeResponse;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * The reply goes through fixResponseObjects before the emptiness check, as in the profile
     * calls.
     */
    public static MsgTypeResponse deleteCustomerAvatar(int customer_id) {

        String response = "";
        MsgTypeResponse msgTypeResponse = null;
        try {


            String full_path = new StringBuilder()
                    .append(FULL_PATH)
                    .append("delete-customer-avatar")
                    .toString();

            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", CustomerUtils.accessToken)
                    .add("user_role", "customer")
                    .add("customer_id", "" + customer_id)
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Response responses = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response: delete-customer-avatar " + response);
            response = Utils.fixResponseObjects(response);

            if (response == null || response.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            msgTypeResponse = MainApplication.gson.fromJson(response, MsgTypeResponse.class);

            if (msgTypeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

            // This is the only method that checks authorisation. It shows the dialog but still
            // returns the parsed response to the caller.
            if (!msgTypeResponse.isAuthrezed())
                MsgWrapper.showNotAuthorizedDialog();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return msgTypeResponse;
    }


    /**
     * This method uses the access_token passed in rather than CustomerUtils.accessToken, which the
     * other customer calls read.
     */
    public static ChatWithOfficeResponse getChatsCustomerWithOffice(int customer_id,String access_token,int page_number) {

        String response = "";
        String full_path = new StringBuilder()
                .append(FULL_PATH)
                .append("get-customer-discussion")
                .toString();
        ChatWithOfficeResponse chatWithOfficeResponse = null;
        try {
            RequestBody requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("customer_id", "" + customer_id)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("page_number", "" + page_number)
                    .build();
            Request request = new Request.Builder()
                    .url(full_path)
                    .post(requestBody)
                    .build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + requestBodyToString(request));

            Response responses = MainApplication.client.newCall(request).execute();
            if (responses.body() != null) {
                response = responses.body().string();
            }
            sendWebServiceError(response, requestBodyToString(request), full_path);
            Log.i("RequestWrapper", "response get-customer-discussion " + response);
            // There is no emptiness check and no fixResponseObjects here. An empty body parses to
            // null and takes the server-down branch below.
            chatWithOfficeResponse = MainApplication.gson.fromJson(response, ChatWithOfficeResponse.class);


            if (chatWithOfficeResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        return chatWithOfficeResponse;
    }

    /**
     * Sends either a voice note or a text message with optional images, never both. The reply is
     * parsed as it comes, without the fixResponseObjects pass the other calls use.
     */
    public static AddChatWithOfficeResponse addCustomerChat(int customerId, String accessToken, ChatWithOfficeResultObject chatWithOfficeResultObject, ArrayList<String> fileObj, String identifiedAudioFileName) {
        try {
            AddChatWithOfficeResponse gottenChatResultObject = null;
            String url = FULL_PATH + "add-customer-discussion";

            MultipartBody.Builder multitypeBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_role", "customer")
                    .addFormDataPart("access_token", accessToken)
                    .addFormDataPart("customer_id", "" + customerId)
                    .addFormDataPart("os", "android")
                    .addFormDataPart("new_number_format", "1");

            // When an audio file name is given, the message text and any images are left out of
            // the request.
            if (identifiedAudioFileName == null) {
                multitypeBuilder.addFormDataPart("user_message", "" + CustomerUtils.fixRequestObjects(chatWithOfficeResultObject.getUser_message()));

                // A null or empty list sends no image parts and no count field.
                if (fileObj != null && !fileObj.isEmpty()) {
                    // From Android Q on, images are read through the content resolver
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // From Q on, entries are treated as content URIs and streamed, and every
                        // image is labelled jpg whatever its real format. Parts are numbered
                        // imageDiscussion0/ext0, imageDiscussion1/ext1, and so on.
                        for (int i = 0; i < fileObj.size(); i++) {
                            ContentResolver cr = MainApplication.getContext().getContentResolver();
                            MediaType mediaType = MediaType.parse("image/jpg");
                            InputStreamRequestBody inputStreamRequestBody =
                                    new InputStreamRequestBody(mediaType, cr, Uri.parse(fileObj.get(i)));
                            String fn = fileObj.get(i).substring(fileObj.get(i).lastIndexOf("/") + 1);
                            multitypeBuilder.addFormDataPart("imageDiscussion" + i, fn, inputStreamRequestBody)
                                    .addFormDataPart("ext" + i, "jpg");
                        }
                    } else {
                        for (int i = 0; i < fileObj.size(); i++) {
                            // Below Q, entries are plain file paths. The extension is the text
                            // after the last dot, e.g. "/sdcard/DCIM/a.png" gives "png". A name
                            // with no dot sends the whole name as ext, because lastIndexOf returns
                            // -1 and substring then starts at 0.
                            String fileName = fileObj.get(i).substring(fileObj.get(i).lastIndexOf("/") + 1);
                            multitypeBuilder.addFormDataPart("imageDiscussion" + i, fileName, RequestBody.create(MEDIA_TYPE, new File(fileObj.get(i))))
                                    .addFormDataPart("ext" + i, fileName.substring(fileName.lastIndexOf(".") + 1));
                        }
                    }
                    // Equals the number of numbered image parts, so indices run from 0 to count-1.
                    multitypeBuilder.addFormDataPart("count", fileObj.size() + "");
                }
            } else {
                multitypeBuilder.addFormDataPart("is_audio", "1");
                // The full audio path is used both as the part's file name and to open the file.
                // The type is always audio/mp3.
                multitypeBuilder.addFormDataPart("audio_discussion", identifiedAudioFileName, RequestBody
                        .create(MediaType.parse("audio/mp3"),new File(identifiedAudioFileName)));
            }

            RequestBody body = multitypeBuilder.build();

            Request request = new Request.Builder().url(url).post(body).build();
            Log.i("RequestWrapper", "request " + request);

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            // body().string() reads and closes the body and can only be called once, so the text
            // is kept in responseString.
            if (response.body() != null)
                responseString = response.body().string();

            // Receives the raw reply text, before any fix-up.
            sendWebServiceError(responseString, requestBodyToString(request), url);


            Log.i("RequestWrapper", " responseString: " + "add-customer-discussion" + responseString);

            // Gson returns null for an empty string, so parsing before the empty check does not
            // throw on that path.
            gottenChatResultObject = MainApplication.gson.fromJson(responseString, AddChatWithOfficeResponse.class);

            if (responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            return gottenChatResultObject;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller builds the whole form, including token and ids. Nothing is added here.
     */
    public static DeleteDiscussionResponse deleteCustomerChatWithOffice(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "delete-customer-discussion";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();

            DeleteDiscussionResponse getGetCustomerScheduledResponse = null;

            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Request: " + request);

            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString delete-customer-discussion " + responseString);
            getGetCustomerScheduledResponse = MainApplication.gson.fromJson(responseString, DeleteDiscussionResponse.class);
            if (getGetCustomerScheduledResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return getGetCustomerScheduledResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most calls here, only IOException is caught. A malformed reply makes Gson throw, and
     * that exception reaches the caller.
     */
    public static CustomerGetReferralCodeResponse getReferralCodeForCustomer(int customerId, String access_token) {
        String url = FULL_PATH + "generate-referral-code";

        FormBody.Builder body = new FormBody.Builder();
        body.add("access_token", access_token);
        body.add("customer_id", customerId + "");
        body.add("user_role", "customer");
        body.add("os", "android").add("new_number_format", "1");
        FormBody requestBody = body.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Log.i("RequestWrapper", "Request: " + request);
        String responseString = null;

        try {
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }
            sendWebServiceError(responseString, requestBodyToString(request), url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // responseString is still null here if the call failed or had no body.
        responseString = Utils.fixResponseObjects(responseString);

        if (responseString == null || responseString.isEmpty()) {
            ShowErrorMessageServerDown();
            return null;
        } else
            return MainApplication.gson.fromJson(responseString, CustomerGetReferralCodeResponse.class);

    }

    /**
     * No access token is sent for this endpoint.
     */
    public static CheckReferralCodeValidityResponse CheckReferralCodeValidity(int customerId, String referralCode, double total) {
        CheckReferralCodeValidityResponse checkReferralCodeValidityResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "check-referral-code-validity";

            FormBody.Builder body = new FormBody.Builder();
            body.add("referral_code", "" + referralCode);
            // The double is formatted by concatenation, e.g. 49.5 gives "49.5" and 50 gives
            // "50.0".
            body.add("total", "" + total);

            body.add("customer_id", "" + customerId);
            body.add("user_role", "customer");
            body.add("os", "android").add("new_number_format", "1");
            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "check-referral-code-validity " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            checkReferralCodeValidityResponse = MainApplication.gson.fromJson(responseString, CheckReferralCodeValidityResponse.class);
            if (checkReferralCodeValidityResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return checkReferralCodeValidityResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return checkReferralCodeValidityResponse;
    }


    public static CustomerPayNowResponse customerPayNow(int customerId, String accessToken, int mServiceId, String promo_code) {
        CustomerPayNowResponse customerPayNowResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "pay-now";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", "" + accessToken);
            body.add("booking_id", "" + mServiceId);
            body.add("customer_id", "" + customerId);
            body.add("user_role", "customer");

            body.add("os", "android").add("new_number_format", "1");
            body.add("return_merged_visits", "1");

            // The promo_code field is left out entirely when the code is null or empty.
            if (promo_code != null && !promo_code.equalsIgnoreCase(""))
                body.add("promo_code", "" + promo_code);

            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            responseString = Utils.fixResponseObjects(responseString);
            Log.i("RequestWrapper", "responseString: " + "pay-now " + responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            customerPayNowResponse = MainApplication.gson.fromJson(responseString, CustomerPayNowResponse.class);
            if (customerPayNowResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return customerPayNowResponse;

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerPayNowResponse;
    }

    public static CustomerDeleteCardResponse deleteCustomerCard(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "delete-customer-billing-info";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "delete-customer-billing-info " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString != null && !responseString.isEmpty()) {
                CustomerDeleteCardResponse gottenResponse = MainApplication.gson.fromJson(responseString, CustomerDeleteCardResponse.class);
                if (gottenResponse != null) {
                    return gottenResponse;
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On success the reply carries the updated booking details.
     */
    public static CustomerGetBookingDetailsResponse deleteCustomerService(int customerId, String accessToken, int mServiceId, JSONArray services_id) {
        CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse = null;
        String responseString = "";

        try {
            String url = FULL_PATH + "delete-service";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", "" + accessToken);
            body.add("customer_id", "" + customerId);
            body.add("booking_id", "" + mServiceId);
            // The array is sent as its JSON text, e.g. ids 3 and 7 give "[3,7]".
            body.add("services", "" + services_id);

            // These flags are sent with this request only, and the reply follows their format.
            body.add("new_version_linking_services_visit", "1");
            body.add("return_merged_visits", "1");

            body.add("os", "android").add("new_number_format", "1");

            FormBody requestBody = body.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "delete-service " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            customerGetBookingDetailsResponse = MainApplication.gson.fromJson(responseString, CustomerGetBookingDetailsResponse.class);

            if (customerGetBookingDetailsResponse == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            return customerGetBookingDetailsResponse;


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return customerGetBookingDetailsResponse;
    }


    public static AddCustomerBillingResponse getEditCustomerBillingInfo(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "add-customer-billing-info";
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "add-customer-billing-info " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            AddCustomerBillingResponse gottenResponse = MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            if (gottenResponse != null) {
                return gottenResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only token, time zone and os; no user_role or new_number_format.
     */
    public static MsgTypeResponse changeUserTimeZone(String timeZone, String accessToken) {
        MsgTypeResponse msgTypeResponse = null;
        try {
            String url = FULL_PATH + "change-user-timezone";

            FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", accessToken);
            body.add("timezone", Utils.fixRequestObjects(timeZone));
            body.add("os", "android");

            FormBody builtRequestBody = body.build();

            Request request = new Request.Builder().url(url).post(builtRequestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "change-user-timezone " + responseString);

            responseString = Utils.fixResponseObjects(responseString);


            if (responseString != null && !responseString.isEmpty()) {
                msgTypeResponse = MainApplication.gson.fromJson(responseString, MsgTypeResponse.class);
                if (msgTypeResponse != null) {
                    return msgTypeResponse;
                } else {
                    ShowErrorMessageServerDown();
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return msgTypeResponse;
    }

    /**
     * Two preference flags are cleared on different failures. "SYNCED" is cleared when the request
     * itself throws. "CitiesApplyTax" is cleared when the reply is empty or parses to null.
     */
    public static CitiesApplySalesTaxResponse getAllCitiesApplySalesTax() {
        CitiesApplySalesTaxResponse allCitiesWithTax = null;
        String responseString;
        try {
            String url = FULL_PATH + "cities-apply-sales-tax";

            FormBody.Builder body = new FormBody.Builder();
            // Depends on a logged-in user. A failure here is caught below and clears "SYNCED".
            body.add("access_token", MainApplication.getLoginUser().getAccess_token());
            body.add("os", "android");

            FormBody builtRequestBody = body.build();

            Request request = new Request.Builder().url(url).post(builtRequestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            responseString = "";
            if (response.body() != null) {
                responseString = response.body().string();
            }

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "cities-apply-sales-tax " + responseString);

            responseString = Utils.fixResponseObjects(responseString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            SharedPreferenceConstant.setSharedPreferenceWebService("SYNCED", false);
            e.printStackTrace();
            // The catch has to return: responseString is only definitely assigned when the first
            // block completes.
            return allCitiesWithTax;
        }

        // Parse failures are only reported; they do not reset the sync flag
        try {
            if (responseString != null && !responseString.isEmpty()) {
                allCitiesWithTax = MainApplication.gson.fromJson(responseString, CitiesApplySalesTaxResponse.class);
                if (allCitiesWithTax == null) {
                    ShowErrorMessageServerDown();
                    SharedPreferenceConstant.setSharedPreferenceWebService("CitiesApplyTax", false);
                    return null;
                }
            } else {
                ShowErrorMessageServerDown();
                SharedPreferenceConstant.setSharedPreferenceWebService("CitiesApplyTax", false);
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return allCitiesWithTax;
    }

    /**
     * No server-down message is shown on this path. Failures reach the caller only as a null
     * return.
     */
    public static CustomerDetailsResponse getCustomerDetails(String access_token, String customer_id, String user_role) {
        CustomerDetailsResponse gottenCustomerResultObject = null;
        try {
            String url = FULL_PATH + "get-customer-details";

            FormBody requestBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", user_role)
                    .add("customer_id", customer_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(requestBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", "Response get-customer-details " +  responseString);

            responseString = Utils.fixResponseObjects(responseString);
            gottenCustomerResultObject = MainApplication.gson.fromJson(responseString, CustomerDetailsResponse.class);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return gottenCustomerResultObject;
    }

    /**
     * Adds os to the caller's builder. Reusing the same builder for a second call sends os twice,
     * since FormBody.Builder appends rather than replaces.
     */
    public static AddCustomerBillingResponse postCustomerGateWayAddPayment(FormBody.Builder body) {
        try {
            String url = FULL_PATH + "add-customer-billing-info-gateway";
            body.add("os", "android");
            RequestBody postBody = body.build();

            Request request = new Request.Builder().url(url).post(postBody).build();
            Log.i("RequestWrapper", "Request: " + request);
            Response response = MainApplication.client.newCall(request).execute();

            String responseString = "";
            if (response.body() != null)
                responseString = response.body().string();

            sendWebServiceError(responseString, requestBodyToString(request), url);
            Log.i("RequestWrapper", " response: " + "add-customer-billing-info-gateway " + responseString);

            responseString = Utils.fixResponseObjects(responseString);

            if (responseString == null || responseString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }

            AddCustomerBillingResponse gottenResponse = MainApplication.gson.fromJson(responseString, AddCustomerBillingResponse.class);
            if (gottenResponse != null) {
                return gottenResponse;
            } else {
                ShowErrorMessageServerDown();
                return null;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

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
     * Guest call keyed only by Constants.COMPANY_ID, like getCompanyBusinessAddressCustomerGuest:
     * the company's field workers. Its result may be null without any message shown.
     */
    public static CompanyFieldworkers getCompanyFieldworkersCustomerGuest() {
        String response = "";
        String urlPath = FULL_PATH + "get-company-fieldworkers-customer-guest";
        CompanyFieldworkers companyFieldworkers = null;

        try {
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
            Response httpResponse = MainApplication.client.newCall(request).execute();

            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
            }

            sendWebServiceError(response, requestBodyToString(request), urlPath);
            Log.i(RequestWrapper.class.getSimpleName(), " response: get-company-fieldworkers-customer-guest" + response);
            companyFieldworkers = MainApplication.gson.fromJson(Utils.fixResponseObjects(response), CompanyFieldworkers.class);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        return companyFieldworkers;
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
            HttpUrl route = HttpUrl.parse(FULL_PATH).newBuilder()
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
                route = HttpUrl.parse(FULL_PATH).newBuilder()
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
                route = HttpUrl.parse(FULL_PATH).newBuilder()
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

    /**
     * Every method here calls execute() on the calling thread and blocks until the server answers.
     * On Android they must run off the main thread. Each returns null when the body is empty or
     * when any exception occurs.
     */
    public static EmailResponse sendBookingPreview(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "send-booking-confirmation-email";
        EmailResponse response = null;
        try {
            // add() appends to the caller's builder. Passing the same builder again sends
            // access_token, os and new_number_format twice.
            FormBody formBody2 = formBody
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response send-booking-confirmation-email" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, EmailResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * No access_token is added here, so the caller's builder must already hold it.
     * return_merged_visits is added to the caller's builder as well, and reusing that builder
     * repeats the field.
     */
    public static MsgResponse confirmRepeatedBookingDates(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "confirm-repeated-booking-dates";
        MsgResponse response = null;
        try {
            formBody.add("return_merged_visits", "1");
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "confirm-repeated-booking-dates" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same contract as confirmRepeatedBookingDates: the caller supplies access_token and the
     * booking fields. Only return_merged_visits and os are appended.
     */
    public static RepeatedBookingDatesResponse getRepeatedBookingDates(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-repeated-booking-dates";
        RepeatedBookingDatesResponse response = null;
        try {
            body.add("return_merged_visits", "1");
            FormBody formBody = body
                    .add("os", "android")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-booking-dates" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, RepeatedBookingDatesResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Only os is appended, so every other field, including the token, comes from the caller.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLine(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-booking-visit-timeline";
        VisitRouteTimeLineResponse response = null;
        try {
           body.add("os", "android");

            FormBody formBody = body.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response get-booking-visit-timeline" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint and handling as getBookingVisitRouteTimeLine. Any difference in role has to
     * come from the fields the caller adds.
     */
    public static VisitRouteTimeLineResponse getBookingVisitRouteTimeLineForCustomer(FormBody.Builder body)
    {
        String url = FULL_PATH + "get-booking-visit-timeline";
        VisitRouteTimeLineResponse response = null;
        try {
            body.add("os", "android");

            FormBody formBody = body.build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "response get-booking-visit-timeline" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, VisitRouteTimeLineResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * The token travels in the query string, so only the copy with the token set to "***" is
     * logged and reported. This method has no empty-body check. Gson returns null for an empty
     * string, so the caller gets null with no server-down message.
     */
    public static GetFlagsResponse getAppFlags()
    {
        HttpUrl url = HttpUrl.parse(FULL_PATH).newBuilder()
                .addPathSegment("company")
                .addPathSegment("get-flags")
                .addQueryParameter("os", "android")
                .addQueryParameter("access_token", MainApplication.getLoginUser().getAccess_token())
                .build();
        GetFlagsResponse response = null;
        try {
            Request request = new Request.Builder().url(url).get().build();
            HttpUrl loggedUrl = url.newBuilder().setQueryParameter("access_token", "***").build();
            Log.i("RequestWrapper", "Request: " + request.method() + " " + loggedUrl);
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            // A GET has no form body, so describeBody returns the request text without masking.
            // The URL passed here is the masked one.
            sendWebServiceError(bodyString, describeBody(request), loggedUrl.toString());
            Log.i("RequestWrapper", "response company/get-flags" + bodyString);
             response = MainApplication.gson.fromJson(bodyString, GetFlagsResponse.class);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Uses the passed token with user_role "customer". The overload with no arguments instead uses
     * the logged-in user's token as "contractor".
     */
    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField(String access_token)
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("user_role", "customer")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            // If Gson yields null, this call throws into the catch and the method returns null. A
            // non-null response that is not authorized is still returned after the dialog is
            // shown.
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static CustomerCustomAttributesResponse getCompanyCustomerCustomField()
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as getCompanyCustomerCustomField, with item_type "user" added.
     */
    public static CustomerCustomAttributesResponse getCompanyFieldworkerCustomField()
    {
        String url = FULL_PATH + "customer/get-company-custom-fields";
        CustomerCustomAttributesResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("item_type", "user")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("company_id", Constants.COMPANY_ID)
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/get-company-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, CustomerCustomAttributesResponse.class);
            if (!response.getAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * booking_id is sent as its decimal string, for example 42 becomes "42".
     */
    public static JobRequestRepeatedBookingsResponse getRepeatedBookings(int booking_id)
    {
        String url = FULL_PATH + "contractor/get-repeated-bookings";
        String bodyString   = "";
        JobRequestRepeatedBookingsResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("booking_id", booking_id + "")
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();

            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "get-repeated-bookings" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, JobRequestRepeatedBookingsResponse.class);
            if (!response.getAuthorized()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Posts the caller's fields to save-customer-custom-fields. No token is added here, so the
     * caller's builder must carry it.
     */
    public static MsgTypeResponse getCompanyFieldworkerCustomFields(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "customer/save-customer-custom-fields";
        MsgTypeResponse response = null;
        try {
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "customer/save-customer-custom-fields" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgTypeResponse.class);
            if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The caller supplies the token and any map filters. Only os and new_number_format are
     * appended.
     */
    public static AdminMapResponse getAdminMapInfo(FormBody.Builder formBody)
    {
        String url = FULL_PATH + "office-user/get-map-info";
        AdminMapResponse response = null;
        try {
            FormBody formBody2 = formBody
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();
            Request request = new Request.Builder().url(url).post(formBody2).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));
            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            Log.i("RequestWrapper", "office-user/get-map-info" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, AdminMapResponse.class);
            if (!response.isAuthrezed()) {
                MsgWrapper.showNotAuthorizedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Appends the token, flags and return_merged_visits to the caller's builder, then posts. After
     * a response is parsed, a not-authorized result still goes on to the tracking check below.
     * Exceptions are sent to Crashlytics as well as printed.
     */
    public static DeleteScheduledVisitResponse deleteScheduledVisit(FormBody.Builder appendTo) {
        DeleteScheduledVisitResponse response = null;
        try {
            String url = FULL_PATH + "delete-scheduled-visit";
            FormBody formBody = appendTo
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_merged_visits", "1").build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            Response httpResponse = MainApplication.client.newCall(request).execute();
            Log.i("RequestWrapper","Request: " + request + "\n " + describeBody(request));
            String bodyString="";
            if (httpResponse.body()!=null)
                bodyString = httpResponse.body().string();

            sendWebServiceError(bodyString,describeBody(request), url);
            Log.i("RequestWrapper", "response: delete-scheduled-visit" + bodyString);
            // fixResponseObjects may return null, so null is checked here along with empty.
            bodyString = Utils.fixResponseObjects(bodyString);
            if (bodyString == null || bodyString.isEmpty()) {
                ShowErrorMessageServerDown();
                return null;
            }
            response = MainApplication.gson.fromJson(bodyString, DeleteScheduledVisitResponse.class);
            if (response == null) {
                ShowErrorMessageServerDown();
                return null;
            }
            if (!response.getAuthorized()) {
                MsgWrapper.showNotAuthorizedDialog();
            }

            // Stop location tracking when no visits with actions remain for today
            List<BookingMultipleDays> list = BookingMultipleDays.getTodayDatesWithAction();
            if (list == null || list.isEmpty()) {
                // Stopping needs a Context, so this uses MainApplication.sLastActivity. If that is
                // null, the call throws into the catch after the response was already parsed, and
                // the parsed response is still returned.
                Intent intent = new Intent(MainApplication.sLastActivity, TrackingServiceNew.class);
                MainApplication.sLastActivity.stopService(intent);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Fails without any message: an empty body or a null parse both return null and show no
     * server-down dialog. Only exceptions are reported to Crashlytics.
     */
    public static BookingStatusCountResponse getCountsByStatus(String access_token,String statusId) {
        try {
            String url = FULL_PATH + "get-counts";
            FormBody formBody = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("type", "status")
                    .add("type_id", statusId)
                    .add("user_role", "customer")
                    .add("os", "android")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            String bodyString = "";
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);

            Log.i("RequestWrapper", "Response: get-counts   " + bodyString);
            bodyString = Utils.fixResponseObjects(bodyString);
            if (bodyString == null || bodyString.isEmpty()) {
                return null;
            }
            BookingStatusCountResponse response = MainApplication.gson.fromJson(bodyString, BookingStatusCountResponse.class);
            if (response == null) {
                return null;
            }

            return response;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the raw response text rather than a parsed object. The log line notes only that a
     * response arrived, so the token value is never logged. user_role and customer_id are sent
     * only when userRole equals "customer", ignoring case. A null userRole throws inside the try,
     * and null is returned.
     */
    public static String getTwilioAccessToken(String access_token,int customer_id,String userRole) {
        String response = null;
        try {
            FormBody.Builder appendTo = new FormBody.Builder()
                    .add("access_token", access_token)
                    .add("app_name", Utils.getAppName())
                    .add("os", "android")
                    .add("receive_calls", "1");

            if (userRole.equalsIgnoreCase("customer")) {
                appendTo.add("user_role", "customer");
                appendTo.add("customer_id", customer_id + "");
            }
            FormBody formBody = appendTo.build();
            Request request = new Request.Builder().url(FULL_PATH + "twilio-access-token").post(formBody).build();

            String log = request + "\n " + describeBody(request);
            Log.i("RequestWrapper","Request: " + log);

            // Unlike the other calls, this response is neither reported through
            // sendWebServiceError nor checked as JSON.
            Response httpResponse = MainApplication.client.newCall(request).execute();
            if (httpResponse.body() != null) {
                response = httpResponse.body().string();
                Log.i("RequestWrapper", "response: twilio-access-token  \nreceived");
            }
            if (response == null || response.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Concatenating the JSONArray with "" sends its JSON text, for example ["0400"] as the numbers
     * field. return_full_number is what separates this call from verifyNumbers. An empty body
     * returns null without the server-down dialog.
     */
    public static MsgResponse getFullNumbers(JSONArray array, String company_id) {
        String bodyString = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        MsgResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", array + "")
                    .add("company_id", company_id)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .add("return_full_number", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            if (response_webservice.body() != null)
                bodyString = response_webservice.body().string();

            sendWebServiceError(bodyString, describeBody(request), url);
            if (bodyString.isEmpty())
                return null;
            Log.i("RequestWrapper", "verify-numbers" + bodyString);
            response = MainApplication.gson.fromJson(bodyString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same endpoint as getFullNumbers, with the company fixed to Constants.COMPANY_ID and no
     * return_full_number flag.
     */
    public static MsgResponse verifyNumbers(JSONArray array) {
        String responseString = "";
        String url = FULL_PATH + "customer/verify-numbers-webservice";
        MsgResponse response = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("numbers", array + "")
                    .add("company_id", Constants.COMPANY_ID)
                    .add("os", "android")
                    .add("new_number_format", "1")
                    .build();

            Request request = new Request.Builder().url(url).post(formBody).build();
            Log.i("RequestWrapper", "Request: " + request + "\n " + describeBody(request));

            okhttp3.Response response_webservice = MainApplication.client.newCall(request).execute();
            if (response_webservice.body() != null)
                responseString = response_webservice.body().string();

            sendWebServiceError(responseString, describeBody(request), url);
            if (responseString.isEmpty())
                return null;
            Log.i("RequestWrapper", "verify-numbers" + responseString);
            response = MainApplication.gson.fromJson(responseString, MsgResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    // Reports a non-JSON response to the error e-mail endpoint on a background thread
    public static void sendWebServiceError(String bodyResponse, String parametersBody, String path) {

        if (!isJSONValid(bodyResponse)) {
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String body = "";
                        // The null branch keeps the report sending even when there is no body
                        // text.
                        if (bodyResponse != null) {
                            body = "\n\n\n" + " Body by Kim:         " + bodyResponse;
                        } else {
                            body = "Body by Kim: the response null";
                        }

                        String params = "\n\n\n" + "Parameters by Kim:          " + parametersBody + "\n\n";
                        // path becomes the mail subject, so callers pass the endpoint URL.
                        // getAppFlags passes the masked URL so the token does not go out in the
                        // report.
                        FormBody formBody = new FormBody.Builder()
                                .add("current_version", Utils.getAppVersion() + "")
                                .add("app_name", Utils.getAppName())
                                .add("body", body + params)
                                .add("subject", path + "")
                                .add("os", "android")
                                .add("new_number_format", "1")
                                .build();

                        Request request = new Request.Builder().url(FULL_PATH + "send-error-email").post(formBody).build();

                        MainApplication.client.newCall(request).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            errorThread.start();
        }
    }

    /**
     * Builds the loggable form of a request body with every non-empty access_token value replaced
     * by "***". Both the decoded and the URL-encoded value are replaced, because either form may
     * appear in the text. An empty token is skipped, since replacing "" would insert "***" between
     * every character. Requests with no FormBody body, such as GET, come back unmasked. Any
     * exception propagates into the caller's try block.
     */
    private static String describeBody(Request request) throws Exception {
        String text = requestBodyToString(request);
        if (text != null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                // Compares every field by name, so a form carrying access_token twice has both
                // values masked.
                if ("access_token".equals(form.name(i)) && !form.value(i).isEmpty()) {
                    text = text.replace(form.value(i), "***").replace(form.encodedValue(i), "***");
                }
            }
        }
        return text;
    }

    /**
     * Accepts either a JSON object or a JSON array at top level, so "[]" and "{}" both count as
     * valid. Any text that org.json cannot parse as one of these returns false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
