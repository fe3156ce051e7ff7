/*
 * Result callback keyed by an int requestId, where the success payload type T is chosen by each
 * call site.
 */
package com.norvatra.clinics.doctor.network;

public interface CallBack {
    public void failureResponse(String message, int statusCode, int requestId);

    public <T> void successResponse(T response, int statusCode, int requestId);
}
