/*
 * Upload result callback that also carries a string tag and, on success, the response headers. The
 * success method may throw JSONException back to its caller.
 */
package com.norvatra.clinics.doctor.network;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public interface ECGUploadCallBack {
    public void failureResponse(String message, int statusCode, String tag, int requestId);

    public <T> void successResponse(T response, Header[] headers, int statusCode, String tag, int requestId) throws JSONException;
}
