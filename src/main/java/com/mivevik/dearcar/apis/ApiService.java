/*
 * Declares the one POST endpoint, "action", which returns raw response text.
 */
package com.mivevik.dearcar.apis;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface ApiService {

    @POST("action")
    Call<String> action(@Body Object object);
}
