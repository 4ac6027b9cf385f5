/*
 * Checks the cookie interceptor end to end: a Retrofit WidgetInfoService calls a PlannerServer,
 * and the server's isAuthenticated answer shows whether the Cookie header arrived. The interceptor
 * reads myPrefs on every request, so storing or removing the cookie between calls takes effect
 * without rebuilding the client. The server is stopped in finally, so it is released even when an
 * assertion fails.
 */
package com.telmerex.app.retrofit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telmerex.app.AppTest;
import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.widget.FlowSavvyWidgetService;
import com.telmerex.stubs.PlannerServer;

import java.nio.file.Path;

import org.junit.Test;

public class AddCookiesInterceptorTest extends AppTest {
  @Test
  public void requestsCarryTheStoredCookieDecryptedAndNoneWithoutOne() throws Exception {
    var server = new PlannerServer(0, Path.of("stubs/schedule.tsv"));
    try {
      Context context = RuntimeEnvironment.getApplication();
      var prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
      // The client is built before any cookie is stored; that works because the cookie is looked
      // up per request, not when the client is built.
      var service = RetrofitClient.getClient(context, server.url()).create(WidgetInfoService.class);
      prefs.edit().putString(FlowSavvyWidgetService.FLOWSAVVY_COOKIE,
          Cryptography.getInstance().encrypt(server.signIn("ann@planner.example"))).commit();
      assertTrue(service.getData().execute().body().isAuthenticated);

      prefs.edit().remove(FlowSavvyWidgetService.FLOWSAVVY_COOKIE).commit();
      // With no stored cookie the request goes out with no Cookie header, and the server reports
      // the caller as not authenticated.
      assertFalse(service.getData().execute().body().isAuthenticated);
    } finally {
      server.stop();
    }
  }
}
