package com.norvatra.clinics.doctor.network.retrofit;

import android.os.Handler;
import android.os.Looper;

import app.prefs.SessionPrefs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit instance on first use and hands the same one to every later caller, so the
 * timeouts, headers and base URL apply to all services.
 */
public class RetrofitFactory {



    private static Retrofit retrofit;


    private RetrofitFactory()
    {

    }

    public static Retrofit getRetrofit()
    {
        if(retrofit==null)
        {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            Gson jsonSerializer = new GsonBuilder().setLenient().create();

            // 60-second timeouts
            httpClient.connectTimeout(60, TimeUnit.SECONDS);
            httpClient.readTimeout(60, TimeUnit.SECONDS);
            httpClient.writeTimeout(60, TimeUnit.SECONDS);

            // The interceptor runs on every request, so the token is read from the session at send
            // time and a new login is picked up without rebuilding the client.
            httpClient.addInterceptor(chain -> {
                Request originalRequest = chain.request();

                // Request customization: add request headers
                Request newRequest = originalRequest.newBuilder().header("os", "android")
                        .header("appversion", "9.3.0")
                        .header("appname", "BORON")
                        .header("token", SessionPrefs.INSTANCE.getUser().getToken())
                        .method(originalRequest.method(),originalRequest.body())
                        .build();

                return chain.proceed(newRequest);
            });



            // The base URL is the clinic API setting, read when the instance is built. Retrofit
            // requires the base URL to end with a slash; relative paths resolve under
            // "v2/", while full URLs passed via @Url replace it.
            retrofit = new Retrofit.Builder().client(httpClient.build()).baseUrl(System.getProperty("clinic.api.url", "https://clinic-api.example/api/v2/"))
                    .addConverterFactory(GsonConverterFactory.create(jsonSerializer))
                    // Callbacks run on the main thread, as Retrofit does on a device; its platform
                    // check misses Robolectric's JVM and would call back on OkHttp's threads.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }




}
