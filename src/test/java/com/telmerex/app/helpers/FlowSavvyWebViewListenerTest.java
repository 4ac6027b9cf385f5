/*
 * Exercises the WebViewClient that MainActivity's bridge installs by calling its callbacks
 * directly with hand-built requests, errors and crash details. The effects are read from
 * ShadowWebView (reload count, last loaded URL, last evaluated JavaScript and its callback), from
 * the Sentry events kept by captureReports, and from the alert dialogs shown. Each test starts a
 * fresh activity with the device online; a test switches it offline where it needs to.
 */
package com.telmerex.app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmerex.app.AppTest;
import com.telmerex.app.MainActivity;
import com.telmerex.stubs.Device;

import io.sentry.Sentry;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class FlowSavvyWebViewListenerTest extends AppTest {
  private static final String APP = "https://planner.example";
  /**
   * The offline page lives under the app URL; the "?isError=true" query marks the error form as
   * opposed to the plain offline form.
   */
  private static final String OFFLINE = APP + "/build/html/nativeOffline.html";
  private MainActivity activity;
  private WebView webView;
  private ShadowWebView shadow;
  private WebViewClient client;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
    shadow = shadowOf(webView);
    // The client is taken from the shadow after setup, so it is the one the bridge set on the
    // WebView.
    client = shadow.getWebViewClient();
    // Reports are captured only from here on, so reports.get(0) is the first event raised by the
    // test's own calls.
    captureReports();
    Device.online(activity, true);
  }

  /** A WebView whose page has loaded whole, as Capacitor's client checks; Robolectric's reports 0. */
  @Implements(WebView.class)
  public static class LoadedWebView extends ShadowWebView {
    @Implementation
    protected int getProgress() {
      return 100;
    }
  }

  @Test
  @Config(shadows = LoadedWebView.class)
  public void pageWithoutCapacitorGetsItsScriptAndARetriedLoadReportsSuccess() {
    // A main-frame connection error while online gives exactly one reload, which makes the next
    // finished page a retried load.
    client.onReceivedError(webView, request(APP, true), error("net::ERR_NAME_NOT_RESOLVED"));
    assertEquals(1, shadow.getReloadInvocations());

    client.onPageFinished(webView, APP);
    assertEquals("!!window.Capacitor", shadow.getLastEvaluatedJavascript());
    // Answering "false" to the Capacitor check makes the client inject the bridge's script,
    // wrapped in a try/catch that evaluates to "success" or to the error text.
    shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
    String script = activity.getBridge().getLocalServer().jsInjector.getScriptString();
    assertEquals("try {\n" + script + "\n    \"success\";\n} catch (error) {\n    error.toString() || \"failed\";\n}",
        shadow.getLastEvaluatedJavascript());
    // An error result is recorded as a breadcrumb holding the raw chunk result, and because the
    // load was a retry, a success message is reported.
    shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"ReferenceError: x\"");
    assertEquals("reloading on android was successful", reports.get(0).getMessage().getFormatted());
    // Breadcrumbs live on the current Sentry scope, so they are read through configureScope.
    Sentry.configureScope(scope -> {
      var failure = scope.getBreadcrumbs().stream()
          .filter(crumb -> "Failed to inject capacitor js".equals(crumb.getMessage())).findFirst();
      assertEquals("\"ReferenceError: x\"", failure.get().getData("chunk result"));
    });
  }

  @Test
  public void mainFrameErrorsRetryFiveTimesThenShowTheErrorPageWithARedactedReport() {
    var request = request(APP, true);
    // Six identical errors: the first five each reload, and the sixth gives up, loads the error
    // page and reports.
    for (int i = 0; i < 6; i++) {
      client.onReceivedError(webView, request, error("net::ERR_CONNECTION_CLOSED"));
    }
    assertEquals(5, shadow.getReloadInvocations());
    assertEquals(OFFLINE + "?isError=true", shadow.getLastLoadedUrl());
    var extra = reports.get(0).getExtras();
    // Headers named authorization, Identity.Cookie and cookie are replaced in the report, while
    // Accept-Encoding goes through as it was sent.
    assertEquals("[redacted]", extra.get("request.headers.authorization"));
    assertEquals("[redacted]", extra.get("request.headers.Identity.Cookie"));
    assertEquals("[redacted]", extra.get("request.headers.cookie"));
    assertEquals("gzip", extra.get("request.headers.Accept-Encoding"));
    assertEquals("5", extra.get("numPageLoadRetries"));
  }

  @Test
  public void otherErrorsShowTheOfflinePageAndSubFramesNothing() {
    // A sub-frame error changes nothing: the last loaded URL is still the app URL from start-up.
    client.onReceivedError(webView, request(APP + "/frame", false), error("net::ERR_FAILED"));
    assertEquals(APP, shadow.getLastLoadedUrl());

    Device.online(activity, false);
    // Offline, a main-frame error loads the plain offline page straight away, with no reload and
    // no report.
    client.onReceivedError(webView, request(APP, true), error("net::ERR_INTERNET_DISCONNECTED"));
    assertEquals(OFFLINE, shadow.getLastLoadedUrl());
    assertEquals(0, shadow.getReloadInvocations());
    assertTrue(reports.isEmpty());
  }

  @Test
  public void httpErrorOfTheMainFrameReportsAndShowsTheErrorPage() {
    // An HTTP 502 on the main frame loads the error form of the offline page and reports the
    // status code as the string "502".
    client.onReceivedHttpError(webView, request(APP, true),
        new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", Map.of(), null));
    assertEquals(OFFLINE + "?isError=true", shadow.getLastLoadedUrl());
    assertEquals("502", reports.get(0).getExtras().get("error.code"));
  }

  @Test
  public void offlinePageAndItsRequestsComeFromTheAppButPing() throws Exception {
    // The order of calls matters: once the offline page has been served, requests under
    // /build/html come from the app, and a missing stylesheet still gets a non-null response.
    var page = client.shouldInterceptRequest(webView, request(OFFLINE + "?isError=true", true));
    assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("Can't reach the server"));
    assertNotNull(client.shouldInterceptRequest(webView, request(APP + "/build/html/missing.css", false)));
    // The ping endpoint is never intercepted, so it reaches the network.
    assertNull(client.shouldInterceptRequest(webView, request(APP + "/api/schedule/ping", false)));
    assertNull(client.shouldInterceptRequest(webView, request(APP + "/app", true)));
    // After a main-frame request for /app, the same stylesheet request is no longer intercepted.
    assertNull(client.shouldInterceptRequest(webView, request(APP + "/build/html/missing.css", false)));
  }

  @Test
  public void rendererGoneAsksToReload() {
    var detail = new RenderProcessGoneDetail() {
      @Override
      public boolean didCrash() {
        return true;
      }

      @Override
      public int rendererPriorityAtExit() {
        return 0;
      }
    };
    // Returning true means the client handled the crash itself; it shows a dialog asking to
    // reload.
    assertTrue(client.onRenderProcessGone(webView, detail));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Something went wrong", shadowOf(dialog).getTitle());
    // The negative button only closes the dialog, and the activity keeps running.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(!dialog.isShowing() && !activity.isFinishing());

    client.onRenderProcessGone(webView, detail);
    // The positive button on a second crash finishes the activity and starts MainActivity again.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(activity.isFinishing());
    assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * The error code is always ERROR_CONNECT; the tests vary only the description and whether the
   * device is online.
   */
  private static WebResourceError error(String description) {
    return new WebResourceError() {
      @Override
      public int getErrorCode() {
        return WebViewClient.ERROR_CONNECT;
      }

      @Override
      public CharSequence getDescription() {
        return description;
      }
    };
  }

  /**
   * Every request is a GET with the same headers, which the redaction test checks in the report.
   */
  private static WebResourceRequest request(String url, boolean mainFrame) {
    return new WebResourceRequest() {
      @Override
      public Uri getUrl() {
        return Uri.parse(url);
      }

      @Override
      public boolean isForMainFrame() {
        return mainFrame;
      }

      @Override
      public boolean isRedirect() {
        return false;
      }

      @Override
      public boolean hasGesture() {
        return false;
      }

      @Override
      public String getMethod() {
        return "GET";
      }

      @Override
      public Map<String, String> getRequestHeaders() {
        return Map.of("authorization", "Bearer t", "Identity.Cookie", "i", "cookie", "s=1", "Accept-Encoding", "gzip");
      }
    };
  }
}
