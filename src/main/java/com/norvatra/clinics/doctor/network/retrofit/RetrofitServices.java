/*
 * Retrofit endpoints that each take a full or relative URL per call through @Url. The two GETs
 * decode JSON into DeviceListData and StartUploadData, and completeUploadUrl sends three form
 * fields and ignores the response body.
 */
package com.norvatra.clinics.doctor.network.retrofit;

import com.norvatra.clinics.doctor.bean.DeviceListData;
import com.norvatra.clinics.doctor.bean.StartUploadData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitServices {

    @GET
    Call<DeviceListData> getDevices(@Url String url);

    @GET
    Call<StartUploadData> initiateUpload(@Url String url);

    @FormUrlEncoded
    @POST
    Call<Void> completeUploadUrl(@Url String url, @Field("parts") String parts, @Field("fileName") String fileName, @Field("uploadId") String uploadId);
}
