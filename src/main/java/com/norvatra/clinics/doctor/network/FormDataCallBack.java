/*
 * Reports either a bare failure or a success that carries the raw response text.
 */
package com.norvatra.clinics.doctor.network;

public interface FormDataCallBack {
    public void failure();

    public void success(String response);
}
