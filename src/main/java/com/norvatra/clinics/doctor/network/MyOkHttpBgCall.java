/*
 * Posts manually entered Wi-Fi credentials as a form to a URL through OkHttp on an AsyncTask
 * background thread. The result then goes to a FormDataCallBack. doInBackground returns the
 * response body text, or null on an exception or missing body. onPostExecute runs after it on the
 * UI thread and turns that text into success or failure. An instance holds its data and callback
 * from construction and needs no further setup.
 */
package com.norvatra.clinics.doctor.network;

import android.os.AsyncTask;
import android.util.Log;

import com.norvatra.clinics.doctor.bean.ManualWifiData;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyOkHttpBgCall
        extends AsyncTask<String, String, String> {
    private FormDataCallBack formDataCallBack;
    private ManualWifiData manualWifiData;

    public MyOkHttpBgCall(ManualWifiData manualWifiData, FormDataCallBack formDataCallBack) {
        this.manualWifiData = manualWifiData;
        this.formDataCallBack = formDataCallBack;
    }

    @Override
    protected String doInBackground(String... params) {
        // Form body with the manually entered Wi-Fi credentials
        FormBody formBody = new FormBody.Builder().add("manual_ssid", this.manualWifiData.getSsid()).add("password", this.manualWifiData.getPassword()).add("auto_ssid", "").build();
        // Building the body and request happens before the try block, so an exception thrown while
        // building them is not caught here.
        Request request = new Request.Builder().url(this.manualWifiData.getUrl()).post(formBody).build();
        // A new client is created on every call, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient();
        try {
            // execute() blocks until the response arrives, which is acceptable only because this
            // runs off the main thread.
            Response response = client.newCall(request).execute();
            // The HTTP status code is not checked; only the body text decides success later.
            if (response.body() != null) {
                return response.body().string();
            }
            return null;
        } catch (Exception exception) {
            Log.d("MyOkHttpBgCall Error", "" + exception.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Success needs the lowercase substring "successfully": "Saved successfully" succeeds, but
        // "Successfully saved" fails because contains is case-sensitive.
        if (result == null || !result.contains("successfully")) {
            this.formDataCallBack.failure();
            return;
        }
        this.formDataCallBack.success(result);
    }
}
