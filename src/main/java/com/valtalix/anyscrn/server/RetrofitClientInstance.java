package com.valtalix.anyscrn.server;

import com.valtalix.anyscrn.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit on Constant.BASE_URL. The scalars converter comes first so Call&lt;String&gt; bodies
 * arrive as plain text; everything else goes through Gson.
 */
public class RetrofitClientInstance {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
