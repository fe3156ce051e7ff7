package com.norvatra.clinics.doctor.network;

import android.os.AsyncTask;
import android.util.Log;

import com.norvatra.clinics.doctor.bean.ManualWifiData;

import ka.a0_2;
import ka.d0_2;
import ka.f0_2;
import ka.t_2;

/**
 * Posts the Wi-Fi form off the UI thread. The result goes back through FormDataCallBack in
 * onPostExecute, which runs on the UI thread.
 */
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
        t_2 formBody = new t_2.a_2().a("manual_ssid", this.manualWifiData.getSsid()).a("password", this.manualWifiData.getPassword()).a("auto_ssid", "").c();
        // params is ignored. The target URL always comes from manualWifiData.
        d0_2 request = new d0_2.a_2().i(this.manualWifiData.getUrl()).f(formBody).b();
        a0_2 client = new a0_2();
        try {
            // execute blocks until the reply arrives. That is fine here because doInBackground
            // does not run on the UI thread.
            f0_2 response = client.b(request).execute();
            if (response.a() != null) {
                return response.a().q();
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
        // Success requires the case-sensitive text "successfully" in the body. A null result or
        // any other body counts as failure.
        if (result == null || !result.contains("successfully")) {
            this.formDataCallBack.failure();
            return;
        }
        this.formDataCallBack.success(result);
    }
}
