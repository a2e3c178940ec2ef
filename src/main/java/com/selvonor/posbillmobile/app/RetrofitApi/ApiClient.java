package com.selvonor.posbillmobile.app.RetrofitApi;

import android.os.Handler;
import android.os.Looper;

import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the POS server saved in the connection settings. The address
 * is read again on every call, so a changed IP_ADDRESS or PORT_NO takes effect at once.
 */
public class ApiClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Retrofit getClient() {
        SelvoNorApplication app = SelvoNorApplication.getInstance();
        return new Retrofit.Builder()
                .baseUrl("http://" + app.useString("IP_ADDRESS") + ":" + app.useString("PORT_NO") + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                // Callbacks reach the main thread, as they do on a device.
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
