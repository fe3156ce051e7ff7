/*
 * Sends the app's REST calls with the loopj async HTTP client and hands each reply to a callback
 * together with a numeric request ID. Each public method first checks for an active network
 * transport; if there is none, it reports failure at once with NO_INTERNET_CONNECTION as the
 * status. Otherwise getClient builds a fresh client carrying the common headers and the user's
 * token, and responseHandler or uploadResponseHandler turns the body into a typed object, a list,
 * raw bytes or a string. Error replies are mapped to user-facing text by status and request ID,
 * and any 401 clears stored login data and shows a single re-login dialog guarded by the static
 * isSignOutDialogShown flag.
 */
package com.norvatra.clinics.doctor.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.ApiDetails;
import com.norvatra.clinics.doctor.bean.ShareEcgData;
import com.norvatra.clinics.doctor.bean.UserBean;
import com.norvatra.clinics.doctor.ui.login.LoginActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.foreground.AppLifecycleCallbacks;
import app.telvodex.EcgUploadCache;
import app.payload.JsonCodec;

import java.nio.charset.UnsupportedCharsetException;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import json.JsonSerializer;

public class NetworkClient {

    private static final String TAG = "<<Boron>>";
    /**
     * Timeouts are in milliseconds, so 60000 is one minute; getClient applies SOCKET_TIMEOUT to
     * every client it creates.
     */
    private final static int SOCKET_TIMEOUT = 60000;
    /**
     * uploadEcg sets this after getClient, so the ECG upload timeout can be changed here without
     * touching other calls.
     */
    private static final int UPLOAD_ECG_SOCKET_TIMEOUT = 60000;
    private static final String BASE_URL = "https://clinic-api.example/api/v2/";

    /**
     * The API address, read at each call from the setting "clinic.api.url" (runs and tests point
     * it at a stand-in); the code's own address is the default.
     */
    private static String baseUrl() {
        return System.getProperty("clinic.api.url", BASE_URL);
    }
    /**
     * Passed to callbacks in the parameter that otherwise carries the HTTP status when no network
     * is active, so callers can tell an offline failure from a server reply by this value.
     */
    private static final int NO_INTERNET_CONNECTION = 101;

    /**
     * Static so that a burst of 401 replies from parallel requests opens only one re-login dialog.
     * It is cleared by the dialog's button, or when the dialog cannot be shown.
     */
    private static boolean isSignOutDialogShown = false;

    /**
     * The request methods join each path constant to baseUrl(). The paired ID is passed back to
     * the callback, so one CallBack serving many requests can tell which reply arrived.
     * responseHandler also branches on some of these IDs.
     */
    public static final String POST_REQUEST_ORDER_FOR_NEW_CLINIC_REGISTRATION = "clinic/order";
    public static final int POST_REQUEST_ORDER_FOR_NEW_CLINIC_REGISTRATION_ID = 560007;

    public static final String POST_VERIFY_CLINIC_ACTIVATION_CODE = "clinic/activate";
    public static final int POST_VERIFY_CLINIC_ACTIVATION_CODE_ID = 5600011;

    public static final String POST_REQUEST_OTP = "request/otp";
    public static final int POST_REQUEST_OTP_ID = 560003;

    public static final String POST_VERIFY_OTP = "verify/otp";
    public static final int POST_VERIFY_OTP_ID = 560006;

    public static final String PUT_UPDATE_DOCTOR = "users/clinics/change";
    public static final int PUT_UPDATE_DOCTOR_ID = 560008;

    public static final String GET_APP_UPDATE_INFO = "mobile/app/BORON/version/";
    public static final int GET_APP_UPDATE_INFO_ID = 560009;

    public static final String GET_BILLING_TOKEN_API = "/billing-token";
    public static final int GET_BILLING_TOKEN_API_ID = 560010;

    public static final String PUT_ECG_PATIENT_DETAILS_UPDATE = "/patients/basic/details";
    public static final int PUT_ECG_PATIENT_DETAILS_UPDATE_ID = 560022;

    public static final String POST_VITALS_API = "/vitals";
    public static final int POST_VITALS_API_ID = 560016;

    public static final String GET_UPLOAD_ID = "attachment/";
    public static final int GET_UPLOAD_ID_ID = 5600023;

    public static final String PUT_REFERRED_BY = "/referredby";
    public static final int PUT_REFERRED_BY_ID = 560028;

    public static final String POST_REQUEST_DOCTOR_DIAGNOSIS = "/request-doctor-diagnosis";
    public static final int POST_REQUEST_DOCTOR_DIAGNOSIS_ID = 560029;

    public static final String GET_PATIENT_IDS_VIA_EXTERNAL_API = "clinic/searchExternalPatientId";
    public static final int GET_PATIENT_IDS_VIA_EXTERNAL_API_ID = 5600030;


    public static final String POST_FCM_TOKEN_API = "fcm";
    public static final int POST_FCM_TOKEN_API_ID = 560002;

    public static final String POST_ECG = "ecg/compress/" + "BOR001";
    public static final int POST_ECG_ID = 560001;

    public static final String GET_ALL_ECG_API = "ecg/all";
    public static final int GET_ALL_ECG_API_ID = 560004;

    public static final String GET_ECG_ID_API = "ecg/";
    public static final int GET_ECG_ID_API_ID = 560005;

    public static final String GET_ALL_CLINICS = "users/clinics";
    public static final int GET_ALL_CLINICS_ID = 560013;

    public static final String PRIORITIZE_ECG_API = "/prioritize";
    public static final int PRIORITIZE_ECG_API_ID = 5600017;

    public static final String UPDATE_CLINIC_CONFIG = "/clinic/config";
    public static final int UPDATE_CLINIC_CONFIG_ID = 5600019;

    public static final String PUT_SUBMIT_ECHO = "study/";
    public static final int PUT_SUBMIT_ECHO_ID = 5600021;

    public static final String GET_CLINIC_CONTACT = "clinic/contacts/";
    public static final int GET_CLINIC_CONTACT_ID = 9005;

    public static final String POST_CLINIC_CONTACT = "clinic/contacts/";
    /**
     * Holds the same value as GET_CLINIC_CONTACT_ID, so the 405 branch in responseHandler also
     * applies to requests sent with the GET constant.
     */
    public static final int POST_CLINIC_CONTACT_ID = 9005;

    public static final String NOTIFICATION_PREFERENCES_API = "/doctor/";
    public static final String NOTIFICATION_PREFERENCES_API_SUFFIX = "/notifications";
    public static final int GET_NOTIFICATION_PREFERENCES_API_ID = 560014;
    public static final int POST_NOTIFICATION_PREFERENCES_API_ID = 560015;

    public static final String GET_RETRY_API = "/error/retry";
    public static final int GET_RETRY_API_ID = 5600026;

    public static final String POST_MANUAL_SUBMISSION = "/manual";
    public static final int POST_MANUAL_SUBMISSION_ID = 5600025;

    public static final String POST_STOP_TIMER = "/stop/timer";
    public static final int POST_STOP_TIMER_ID = 5600024;

    public static final String GET_CLINIC_USAGE = "clinic/info/";
    public static final int GET_CLINIC_USAGE_INFO_ID = 560031;

    public static final String GET_RETRY_API_INFO = "/patient/api/status";
    public static final int GET_RETRY_API_INFO_ID = 5600027;

    public static final String POST_REQUEST_FOR_LVEF_REPORT = "/lvef/status";
    public static final int POST_REQUEST_FOR_LVEF_REPORT_ID = 5600031;

    public static final String POST_REQUEST_EMAIL_LOGIN = "login";
    public static final int POST_REQUEST_EMAIL_LOGIN_ID = 5600032;

    public static final String POST_REQUEST_EMAIL_SEND_LINK = "forgot-password";
    public static final int POST_REQUEST_EMAIL_SEND_LINK_ID = 5600033;

    public static final String POST_USER_LOGOUT = "logout";
    public static final int POST_USER_LOGOUT_ID = 5600021;

    public static final String GET_USER_UPDATE_INFO = "me";
    public static final int GET_USER_UPDATE_INFO_ID = 5600020;


    /**
     * Sends jsonString with PUT as a UTF-8 body typed application/json. If the entity cannot be
     * built, the exception is only logged and the callback gets no reply. Every other outcome
     * reaches the callback through responseHandler or apiFailure.
     */
    public static synchronized <T> void putJsonMethod(Context context, CallBack callBack, String methodName, int apiNumber, UserBean user,
                                                      Class<T> resultClass, String jsonString) {
        // When offline, apiFailure reports at once and no client or request is built.
        if (isNetworkConnected(context)) {
            AsyncHttpClient client = getClient(user);
            StringEntity stringEntity;
            try {
                stringEntity = new StringEntity(jsonString, "UTF-8");
                client.put(context, baseUrl() + methodName, stringEntity, "application/json", responseHandler(callBack, apiNumber, context, resultClass));
            } catch (UnsupportedCharsetException e) {
                Log.d("NetworkClient putJsonMethod", "" + e.getLocalizedMessage());
            }
        } else
            apiFailure(context, callBack, apiNumber);
    }

    /**
     * Posts compressed ECG bytes as text/plain, with headers giving a CRC32 of exactly those
     * bytes, the acquisition time and the codec version. The path, ID and request ID come from
     * apiDetails, and replies go to uploadResponseHandler keyed by that request ID. Any exception
     * while building or sending is only logged, and the callback then gets no reply.
     */
    public static synchronized <T> void uploadEcg(Context context, ECGUploadCallBack callBack, ApiDetails apiDetails, UserBean user,
                                                  Class<T> resultClass, byte[] contentData, String boronDeviceAcquisitionTime) {
        if (isNetworkConnected(context)) {
            AsyncHttpClient client = getClient(user);
            client.setTimeout(UPLOAD_ECG_SOCKET_TIMEOUT);
            ByteArrayEntity stringEntity;
            try {
                stringEntity = new ByteArrayEntity(contentData, null);
                // getValue returns the unsigned 32-bit checksum as a long, so the header is a
                // decimal between 0 and 4294967295; for example, a checksum of 0xFFFFFFFF is sent
                // as 4294967295.
                CRC32 crcInstance = new CRC32();
                crcInstance.update(contentData);
                // These headers go only on this call's client, because getClient creates a new
                // client each time.
                client.addHeader("boron-device-acquisition-time", boronDeviceAcquisitionTime);
                client.addHeader("CRC", String.valueOf(crcInstance.getValue()));
                client.addHeader("CompressionVersion", JsonCodec.getVersion());
                client.addHeader("appname", "BORON");
                client.post(context, baseUrl() + apiDetails.getApiName(), stringEntity, "text/plain",
                        uploadResponseHandler(callBack, apiDetails.getApiNumber(), apiDetails.getRequestId(), context, resultClass));
            } catch (Exception e) {
                Log.d("<<Boron>>", "" + e.getLocalizedMessage());
            }
        } else
            apiFailure(context, callBack, apiDetails.getApiNumber(), apiDetails.getRequestId());
    }

    /**
     * Unlike the other methods, this uses apiDetails.getApiName() as the whole URL without
     * baseUrl(). It takes requestId from its own parameter rather than from apiDetails, and it
     * tags the request handle "uploadFile". Exceptions are only logged, with no callback.
     */
    public static synchronized <T> void uploadFile(Context context, ECGUploadCallBack callBack, ApiDetails apiDetails, String requestId, UserBean user,
                                                   Class<T> resultClass, byte[] contents) {
        if (isNetworkConnected(context)) {
            AsyncHttpClient client = getClient(user);
            try {
                ByteArrayEntity stringEntity = new ByteArrayEntity(contents, null);
                client.put(context, apiDetails.getApiName(), stringEntity, "text/plain",
                        uploadResponseHandler(callBack, apiDetails.getApiNumber(), requestId, context, resultClass)).setTag("uploadFile");
            } catch (Exception e) {
                Log.d("<<Boron>>", "" + e.getLocalizedMessage());
            }
        } else
            apiFailure(context, callBack, apiDetails.getApiNumber(), requestId);
    }

    /**
     * The apiNumber given here is echoed to the callback for every outcome, including the offline
     * case.
     */
    public static synchronized <T> void postMethod(Context context, CallBack callBack, String methodName, int apiNumber,
                                                   UserBean user, Class<T> resultClass, RequestParams requestParams) {
        if (isNetworkConnected(context)) {
            getClient(user).post(baseUrl() + methodName, requestParams, responseHandler(callBack, apiNumber, context, resultClass));
        } else
            apiFailure(context, callBack, apiNumber);
    }

    public static synchronized <T> void getMethod(Context context, CallBack callBack, String methodName, int apiNumber, UserBean user, Class<T> resultClass) {
        if (isNetworkConnected(context)) {
            getClient(user).get(context, baseUrl() + methodName, responseHandler(callBack, apiNumber, context, resultClass));
        } else
            apiFailure(context, callBack, apiNumber);
    }

    public static synchronized <T> void deleteMethod(Context context, CallBack callBack, String methodName, int apiNumber, UserBean user, Class<T> resultClass) {
        if (isNetworkConnected(context)) {
            getClient(user).delete(baseUrl() + methodName, responseHandler(callBack, apiNumber, context, resultClass));
        } else
            apiFailure(context, callBack, apiNumber);
    }

    /**
     * Treats methodName as a complete URL and always reports request ID 1 to the callback,
     * whichever URL was fetched.
     */
    public static synchronized <T> void getMethod(Context context, CallBack callBack, String methodName, UserBean user, Class<T> resultClass) {
        if (isNetworkConnected(context)) {
            getClient(user).get(context, methodName, responseHandler(callBack, 1, context, resultClass));
        } else
            apiFailure(context, callBack, 1);
    }

    /**
     * Joins the caller's base to methodName instead of using baseUrl(); like the overload above,
     * replies carry request ID 1.
     */
    public static synchronized <T> void getMethod(Context context, CallBack callBack, String base, String methodName, UserBean user, Class<T> resultClass) {
        if (isNetworkConnected(context)) {
            getClient(user).get(context, base + methodName, responseHandler(callBack, 1, context, resultClass));
        } else
            apiFailure(context, callBack, 1);
    }

    /**
     * Works like putJsonMethod but sends RequestParams instead of a JSON string.
     */
    public static synchronized <T> void putMethod(Context context, CallBack callBack, String methodName, int apiNumber,
                                                  UserBean user, Class<T> resultClass, RequestParams requestParams) {
        if (isNetworkConnected(context))
            getClient(user).put(baseUrl() + methodName, requestParams, responseHandler(callBack, apiNumber, context, resultClass));
        else
            apiFailure(context, callBack, apiNumber);
    }

    /**
     * Builds the handler shared by all non-upload calls. It captures apiNumber so each reply is
     * reported under the request that sent it, and it captures context so error texts come from
     * the app's resources.
     */
    private static <T> AsyncHttpResponseHandler responseHandler(final CallBack callBack, final int apiNumber,
                                                                final Context context, final Class<T> resultClass) {
        return new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, byte[] response) {
                try {
                    String inputString = new String(response);
                    // With a result class, the first JSON value decides the shape. An object
                    // becomes one resultClass instance, an array becomes a list of them, and
                    // anything else (a bare string, number or boolean) is passed on as
                    // ShareEcgData wrapping the raw bytes. Without a result class, the body is
                    // passed as a string.
                    if (resultClass != null) {
                        // An empty body makes nextValue throw, and so does any exception raised
                        // inside the callback itself; the catch below handles both.
                        Object json = new JSONTokener(inputString).nextValue();
                        if (json instanceof JSONObject) {
                            callBack.successResponse(new JsonSerializer().fromJson(inputString, resultClass), apiNumber, status);
                        } else if (json instanceof JSONArray) {
                            callBack.successResponse(new JsonSerializer().fromJsonList(inputString, new CustomList<>(resultClass)), apiNumber, status);
                        } else {
                            callBack.successResponse(new ShareEcgData(response), apiNumber, status);
                        }
                    } else
                        callBack.successResponse(new String(response), apiNumber, status);
                } catch (Exception e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                    // Re-routes to onFailure with the 2xx status and a null throwable, so a bad
                    // body ends as a failureResponse. For example, a 200 whose body cannot be read
                    // reaches the last branch with status 200, and the callback gets either the
                    // parsed message or the unable-to-connect text.
                    onFailure(status, headers, response, null);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] response, Throwable throwable) {
                // 401 is checked before any per-request case, so it wins for every API: the
                // callback hears first, then signOut clears the session.
                if (status == 401) {
                    callBack.failureResponse(context.getResources().getString(R.string.text_user_not_authorized),
                            apiNumber, status);
                    signOut(context);
                } else if ((status == 500 || status == 422) && (apiNumber == GET_RETRY_API_ID)) {
                    callBack.failureResponse(context.getResources().getString(R.string.text_error_response_from_retry_api), apiNumber, status);
                } else if (status == 405 && (apiNumber == POST_CLINIC_CONTACT_ID)) {
                    // The server's "message" field is shown as is. optString yields an empty
                    // string when the field is missing, and a body that is not a JSON object gives
                    // the unable-to-connect text.
                    String inputString = new String(response);
                    try {
                        JSONObject object = new JSONObject(inputString);
                        callBack.failureResponse(object.optString("message"), apiNumber, status);
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getLocalizedMessage());
                        callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_connect),
                                apiNumber, status);
                    }
                }
                else if (status == 429 && (apiNumber == POST_VERIFY_OTP_ID || apiNumber == POST_REQUEST_OTP_ID || apiNumber == POST_REQUEST_EMAIL_LOGIN_ID)) {
                    String inputString = new String(response);
                    try {
                        JSONObject object = new JSONObject(inputString);
                        callBack.failureResponse(object.optString("message"), apiNumber, status);
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getLocalizedMessage());
                        callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_connect),
                                apiNumber, status);
                    }
                } else if (status == 400 && (apiNumber == POST_MANUAL_SUBMISSION_ID)) {
                    // A 400 on manual submission always maps to this fixed text, and the body is
                    // not read.
                    callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_submit_case),
                            apiNumber, status);
                } else if(status == 400 && (apiNumber == POST_REQUEST_DOCTOR_DIAGNOSIS_ID)) {
                    // For the diagnosis request, the whole JSON error object is passed back as a
                    // string, so the caller gets every field rather than a single message.
                    String inputString = new String(response);
                    try {
                        JSONObject object = new JSONObject(inputString);
                        callBack.failureResponse(object.toString(), apiNumber, status);
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getLocalizedMessage());
                        callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_connect),
                                apiNumber, status);
                    }
                } else
                    try {
                        String inputString = new String(response);
                        // Every other status is read as a NetworkFailureMessage, which supplies
                        // text for the current locale through context. A null or unparsable body
                        // lands in the catch and reports the unable-to-connect text.
                        NetworkFailureMessage message = new JsonSerializer().fromJson(inputString, NetworkFailureMessage.class);
                        Log.e(TAG, "Failure -> " + status + " => " + inputString);
                        callBack.failureResponse(message.getLocalizedMessage(context), apiNumber, status);
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getLocalizedMessage());
                        callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_connect),
                                apiNumber, status);
                    }
            }
        };
    }

    /**
     * Upload variant of responseHandler. It also passes the response headers and the caller's
     * requestId to ECGUploadCallBack, so several uploads in flight can each be matched to their
     * reply.
     */
    private static <T> AsyncHttpResponseHandler uploadResponseHandler(final ECGUploadCallBack callBack, final int apiNumber,
                                                                      final String requestId, final Context context, final Class<T> resultClass) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String inputString = new String(response);
                    // For GET_UPLOAD_ID_ID the body is not passed on, only an empty string, so the
                    // headers are the only reply data the caller receives.
                    if (apiNumber == GET_UPLOAD_ID_ID)
                        callBack.successResponse("", headers, apiNumber, requestId, statusCode);
                    else if (resultClass == null)
                        callBack.successResponse(new String(response), headers, apiNumber, requestId, statusCode);
                    else {
                        // A body that parses to neither an object nor an array is passed on as a
                        // string.
                        Object json = new JSONTokener(inputString).nextValue();
                        if (json instanceof JSONObject) {
                            callBack.successResponse(new JsonSerializer().fromJson(inputString, resultClass), headers, apiNumber, requestId, statusCode);
                        } else if (json instanceof JSONArray) {
                            callBack.successResponse(new JsonSerializer().fromJsonList(inputString, new CustomList<>(resultClass)), headers, apiNumber, requestId, statusCode);
                        } else {
                            callBack.successResponse(inputString, headers, apiNumber, requestId, statusCode);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                    // Same re-route as in responseHandler: a body that cannot be read, or an
                    // exception thrown by the callback, becomes a failureResponse carrying the 2xx
                    // status.
                    onFailure(statusCode, headers, response, null);
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] response, Throwable throwable) {
                // Only 401 is handled specially here. Every other status, including a 2xx
                // re-routed from onSuccess, goes through NetworkFailureMessage or the
                // unable-to-connect text.
                if (status == 401) {
                    callBack.failureResponse(context.getResources().getString(R.string.text_user_not_authorized),
                            apiNumber, requestId, status);
                    signOut(context);
                } else
                    try {
                        String inputString = new String(response);
                        NetworkFailureMessage message = new JsonSerializer().fromJson(inputString, NetworkFailureMessage.class);
                        callBack.failureResponse(message.getLocalizedMessage(context), apiNumber, requestId, status);
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getLocalizedMessage());
                        callBack.failureResponse(context.getResources().getString(R.string.text_unable_to_connect),
                                apiNumber, requestId, status);
                    }
            }
        };
    }


    /**
     * Returns true only when the active network has a cellular, Wi-Fi or Ethernet transport. It
     * looks at transport types alone, so no active network, missing capabilities or other
     * transports such as Bluetooth all give false.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkCapabilities capabilities = mgr.getNetworkCapabilities(mgr.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    // Connected to a mobile network
                    return true;
                } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
        }
        return false;
    }

    // API failure b/c user not connected to internet
    private static void apiFailure(final Context context, final CallBack callBack, final int apiNumber) {
        // NO_INTERNET_CONNECTION takes the place of the HTTP status. The broadcast uses a string
        // resource as its action, so any receiver registered for that action is told the request
        // found no connection.
        callBack.failureResponse(context.getResources().getString(R.string.text_please_check_network),
                apiNumber, NO_INTERNET_CONNECTION);
        context.sendBroadcast(new Intent(context.getResources().getString(R.string.text_connectivity_change)));
    }

    // API failure b/c user not connected to internet
    private static void apiFailure(final Context context, final ECGUploadCallBack callBack, final int apiNumber, String requestId) {
        // Unlike the CallBack version, this sends no connectivity broadcast; the request ID is
        // passed through so the failed upload can still be matched.
        callBack.failureResponse(context.getResources().getString(R.string.text_please_check_network),
                apiNumber, requestId, NO_INTERNET_CONNECTION);
    }

    private static AsyncHttpClient getClient(UserBean user) {
        // A new client per request, with port 80 for HTTP and 443 for HTTPS, so headers added by
        // one call never reach another.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        client.addHeader("os", "android");
        client.addHeader("appversion", "9.3.0");
        client.addHeader("appname", "BORON");
        client.addHeader("ismobile", "true");
        client.setTimeout(SOCKET_TIMEOUT);
        // Without a user, no token header is sent and the request goes out unauthenticated.
        if (user != null)
            client.addHeader("token", user.getToken());
        return client;
    }

    /**
     * Runs on any 401 from either handler. The flag is set before the session is cleared, so a
     * second 401 arriving while the dialog is up returns at once without clearing again or
     * stacking dialogs.
     */
    private static void signOut(Context context) {
        try {
            // Later 401s are ignored while the re-login dialog is open.
            if (isSignOutDialogShown) {
                return;
            }
            isSignOutDialogShown = true;
            // The session data and cached ECGs are removed before the dialog is built, so they are
            // gone even if the dialog fails to show or the user never presses the button.
            SharedPreferences userData = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            userData.edit().clear().apply();
            EcgUploadCache.INSTANCE.deleteAllEcgs();
            // An AlertDialog needs a context that can show windows: callers that pass the
            // Application get the dialog on the activity in front. Any exception from here is
            // swallowed, and the flag is cleared so a later 401 can show the dialog.
            Activity current = AppLifecycleCallbacks.currentActivity();
            // For example, an Activity caller is used as is, and an Application caller gets the
            // activity in front if there is one. With no activity in front, the passed context
            // itself is tried, and a failing show() ends in the catch below.
            final Context host = context instanceof Activity || current == null ? context : current;
            new AlertDialog.Builder(host)
                    .setTitle(host.getString(R.string.text_relogin))
                    .setMessage(host.getString(R.string.text_session_expired))
                    .setPositiveButton(host.getString(R.string.text_relogin), (dialog, which) -> {
                        isSignOutDialogShown = false;
                        dialog.dismiss();
                        host.startActivity(new Intent(host, LoginActivity.class));
                        if (host instanceof Activity)
                            ((Activity) host).finish();
                    })
                    .show()
                    .setCancelable(false);
        } catch (Exception e) {
            isSignOutDialogShown = false;
        }
    }
}
