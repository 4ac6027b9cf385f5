/*
 * Retrofit GET for the widget's list rows, which the list factory runs synchronously.
 */
package com.telmerex.app.retrofit;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface WidgetListItemsService {
  @GET("api/widget/androidlistitems")
  Call<ArrayList<WidgetListItem>> getData();
}
