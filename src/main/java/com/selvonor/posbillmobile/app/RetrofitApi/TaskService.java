package com.selvonor.posbillmobile.app.RetrofitApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The same POS server entry point as ApiInterface, used by the callers that run it with execute().
 */
public interface TaskService {

    @POST("submit")
    Call<String> submitData(@Query("clientId") String clientId, @Body String body);
}
