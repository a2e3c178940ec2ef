package com.selvonor.posbillmobile.app.RetrofitApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The POS server's one entry point: the body is the quoted Base64 request envelope, the reply the
 * quoted Base64 reply envelope.
 */
public interface ApiInterface {

    @POST("submit")
    Call<String> submitData(@Query("clientId") String clientId, @Body String body);
}
