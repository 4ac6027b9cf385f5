/*
 * Retrofit GET for the widget header info, relative to the client's base URL.
 */
package com.telmerex.app.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;

public interface WidgetInfoService {
  @GET("api/widget/androidinfo")
  Call<WidgetInfo> getData();
}
