package com.telmerex.app.retrofit;

import android.content.Context;

import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.widget.FlowSavvyWidgetService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cookie that MainActivity saved, encrypted, in "myPrefs" as the request's Cookie
 * header; with no stored cookie the request goes out as it is.
 */
public class AddCookiesInterceptor implements Interceptor {
  private final Context context;

  public AddCookiesInterceptor(Context context) {
    this.context = context;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    var encrypted = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
        .getString(FlowSavvyWidgetService.FLOWSAVVY_COOKIE, null);
    Request request = chain.request();
    if (encrypted == null) {
      return chain.proceed(request);
    }

    String cookie;
    try {
      cookie = Cryptography.getInstance().decrypt(encrypted);
    } catch (Exception e) {
      throw new IOException("could not decrypt the stored cookie", e);
    }
    return chain.proceed(request.newBuilder().header("Cookie", cookie).build());
  }
}
