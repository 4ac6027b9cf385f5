/*
 * Calls the sign-in plugin the way the web app does: JSON messages posted to the bridge's
 * androidBridge JavaScript interface, answered through GoogleSignInService acting on the sign-in
 * activity the plugin starts. The result is read back by parsing the argument of the last
 * window.Capacitor.fromNative(...) script evaluated in the WebView. The bridge runs plugin calls
 * off the main thread, so await polls, sleeping and idling the main looper in turn, for up to 200
 * × 20 ms, about 4 s. It never fails by itself; the assertion after it does.
 */
package com.telmerex.app.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.MessageHandler;
import com.google.android.gms.common.api.Scope;
import com.telmerex.app.AppTest;
import com.telmerex.app.MainActivity;
import com.telmerex.stubs.GoogleSignInService;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class TelmerexGoogleAuthPluginTest extends AppTest {
  private static final String CALENDAR = "https://www.googleapis.com/auth/calendar";
  private MainActivity activity;
  private ShadowWebView webView;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = shadowOf(activity.getBridge().getWebView());
  }

  @Test
  public void signInResolvesWithTheChosenAccount() throws Exception {
    // requestCalendarPermission adds the calendar scope to the profile and email scopes; when it
    // is left out, as in cancelledSignInRejects, the calendar scope is absent.
    call("signIn", "{\"requestCalendarPermission\":true}");
    // The options can only be read once the plugin has started the sign-in activity for a result.
    await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    var options = GoogleSignInService.requested(activity);
    assertEquals("000000000000-placeholder.apps.googleusercontent.com", options.getServerClientId());
    assertTrue(Arrays.asList(options.getScopeArray()).containsAll(Arrays.asList(
        new Scope("profile"), new Scope("email"), new Scope(CALENDAR))));

    GoogleSignInService.signIn(activity, GoogleSignInService.account("42", "ann@planner.example", "Ann", "Lee", "Ann Lee",
        "https://photos.example/ann.png", "id-token", "auth-code", "profile", "email"));
    // The resolved answer carries the account under "data", and the id token appears both at the
    // top level and under "authentication".
    var data = answer().getJSONObject("data");
    assertEquals("auth-code", data.getString("serverAuthCode"));
    assertEquals("id-token", data.getString("idToken"));
    assertEquals("id-token", data.getJSONObject("authentication").getString("idToken"));
    assertEquals("Ann Lee", data.getString("displayName"));
    assertEquals("ann@planner.example", data.getString("email"));
    assertEquals("Lee", data.getString("familyName"));
    assertEquals("Ann", data.getString("givenName"));
    assertEquals("42", data.getString("id"));
    assertEquals("https://photos.example/ann.png", data.getString("imageUrl"));
    assertTrue(data.getString("scope").contains("email"));
  }

  @Test
  public void cancelledSignInRejects() throws Exception {
    call("signIn", "{}");
    await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    assertFalse(Arrays.asList(GoogleSignInService.requested(activity).getScopeArray()).contains(new Scope(CALENDAR)));
    GoogleSignInService.cancel(activity);
    var answer = answer();
    // A cancelled sign-in rejects, with an error message that starts with a fixed prefix.
    assertTrue(answer.getJSONObject("error").getString("message").startsWith("Google sign in on Android failed."));
  }

  @Test
  public void signOutResolvesBeforeAnySignIn() throws Exception {
    call("signOut", "{}");
    // signOut resolves with success even though nobody has signed in.
    assertTrue(answer().getBoolean("success"));
  }

  /** Calls the plugin as the web app does, through the bridge's JavaScript interface. */
  private void call(String method, String options) {
    var bridge = (MessageHandler) webView.getJavascriptInterface("androidBridge");
    // The options are spliced in unquoted, so the argument must be a JSON object literal such as
    // "{}".
    bridge.postMessage("{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"TelmerexGoogleAuth\",\"methodName\":\""
        + method + "\",\"options\":" + options + "}");
  }

  /** The answer that went back to the page. */
  private JSONObject answer() throws Exception {
    await(() -> String.valueOf(webView.getLastEvaluatedJavascript()).startsWith("window.Capacitor.fromNative("));
    String script = webView.getLastEvaluatedJavascript();
    // The prefix and the final ")" are cut off, so "window.Capacitor.fromNative({...})" becomes
    // "{...}"; this assumes the script ends right after the argument.
    return new JSONObject(script.substring("window.Capacitor.fromNative(".length(), script.length() - 1));
  }

  private static void await(BooleanSupplier condition) throws InterruptedException {
    // Stops as soon as the condition holds; otherwise it gives up after 200 rounds.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
  }
}
