/*
 * Holds one lazily built Retrofit instance shared by the widget code, with a cookie-adding
 * interceptor, a 30-second read timeout and Gson conversion.
 */
package com.telmerex.app.retrofit;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

  private static Retrofit client;

  public static Retrofit getClient(Context context, String baseUrl) {

    // Only the first call's context and baseUrl are used; later calls return the cached client
    // whatever they pass.
    if (client == null) {

      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .addInterceptor(new AddCookiesInterceptor(context))
          .readTimeout(30, TimeUnit.SECONDS)
          .build();

      client = new Retrofit.Builder()
          .baseUrl(baseUrl)
          .client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create())
          .build();
    }
    return client;
  }

  // intentionally empty
  public static void init() { }
}
