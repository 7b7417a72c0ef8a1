package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.AcceptRejectNotAssignedBookingResponse;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.BookingAttendanceResultResponse;
import au.jallemex.app.api.respone.BookingStatusCountResponse;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.GetAllUnavailablesResponse;
import au.jallemex.app.api.respone.GetUnavailableResponse;
import au.jallemex.app.api.respone.NotificationResponse;
import au.jallemex.app.api.respone.ServicesAvailabilityAddDeleteResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.Unavailable;
import au.jallemex.app.editview.myNewServiceAttr;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Static helpers that each make one blocking form POST to FULL_PATH plus an endpoint name. Because
 * execute() is synchronous, callers must stay off the main thread. Almost every failure ends in a
 * null return, and any exception is recorded to Crashlytics rather than thrown.
 */
public class RequestWrapper {
    public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "server.example",
            "webservice");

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

}
