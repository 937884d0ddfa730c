/*
 * Retrofit endpoints: a GET that checks whether a session key is available and parses the reply
 * into Session, and a POST returning a unique indicator string.
 */
package com.valtalix.anyscrn.server;

import com.valtalix.anyscrn.model.Session;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiCalls {

    @Headers("Content-Type: application/json")
    @GET("getSessionAvailability")
    Call<Session> getSessionAvailability(@Query("sessionKey") String sessionKey);

    @Headers("Content-Type: application/json")
    @POST("getUniqueIndicator")
    Call<String> getUniqueIndicator();


}
