package au.jallemex.app.api;
import android.util.Log;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.respone.ContractorServicesResponse;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.api.respone.customer.AddEditNewCustomerResponse;
import au.jallemex.app.api.respone.newbooking.GetUnavailablesForDate;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.customer.utils.CustomerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestWrapper {
	/**
	 * Base URL for every call in this class. It ends in "/", so each path is appended without a
	 * leading slash, e.g. FULL_PATH + "add-booking" gives ".../webservice/add-booking".
	 */
	public static String FULL_PATH = String.format("%s://%s/%s/", RequestWrapper.PROTOCOL, "admin.service-portal.example", "webservice");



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








	public static AddEditNewCustomerResponse addEditNewCustomer(FormBody.Builder formBequest) {

		AddEditNewCustomerResponse response = null;
		try {
			String url = FULL_PATH + "add-edit-new-customer";
			// check_validation is sent here, as in add-booking, but return_merged_visits is not.
			FormBody body = formBequest.add("os", "android")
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
}
