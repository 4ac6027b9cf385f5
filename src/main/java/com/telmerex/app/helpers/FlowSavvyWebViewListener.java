/*
 * Handles page-load events and failures for a Capacitor bridge's WebView. Main-frame network
 * errors of three known kinds are retried by reloading, up to five times. Other errors, and all
 * HTTP errors, send the WebView to a bundled offline page, with a Sentry report whenever an error
 * flag is added. shouldInterceptRequest records the current main-frame URL. While that URL is the
 * offline page, its requests are served from the bridge's local server. numPageLoadRetries is
 * shared by the error handlers and onPageLoaded, which also injects the Capacitor script if it is
 * missing.
 */
package com.telmerex.app.helpers;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.WebViewListener;
import com.telmerex.app.MainActivity;

import io.sentry.Breadcrumb;
import io.sentry.IScope;
import io.sentry.Sentry;

import java.util.Arrays;

public class FlowSavvyWebViewListener extends WebViewListener {
    private final Bridge bridge;
    /**
     * Appended to the app URL to load the offline page, and compared with request paths to decide
     * local serving.
     */
    private final String offlinePath = "/build/html/nativeOffline.html";
    /**
     * Written only by shouldInterceptRequest for main-frame requests, and null until the first
     * one, which getPathOrDefault reads as an empty path.
     */
    private Uri webViewUrl = null;
    /**
     * Added to the offline URL when an error was reported, rather than the device simply being
     * offline.
     */
    private final String isErrorQueryParamKey = "isError";
    /**
     * Reloads since the last successful load, capped at 5 by onReceivedError.
     */
    private int numPageLoadRetries = 0;

    public FlowSavvyWebViewListener(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onPageLoaded(WebView webView) {
        // Non-zero means this load followed at least one retry, so the recovery is reported.
        if(numPageLoadRetries > 0) {
            Sentry.captureMessage("reloading on android was successful");
        }

        numPageLoadRetries = 0;
        tryInjectCapacitorJs(webView);

        CookieManager cookieManager = CookieManager.getInstance();
        // Writes cookies held in memory to persistent storage after each load.
        cookieManager.flush();
    }

    @Override
    public void onPageStarted(WebView webView) {
        Sentry.addBreadcrumb("onPageStarted");
    }

    private void tryInjectCapacitorJs(WebView webView) {
        Sentry.addBreadcrumb("entered tryInjectCapacitorJs");

        // evaluateJavascript reports the JSON-encoded value, so an existing window.Capacitor comes
        // back as the string "true".
        webView.evaluateJavascript(
            "!!window.Capacitor",
            result -> {
                if (result.equals("true")) {
                    // inject already happened
                    return;
                }

                // Fetches the bridge's injector script, which is then run inside the try/catch
                // wrapper.
                var js = bridge.getLocalServer().jsInjector.getScriptString();
                tryInjectJs(webView, js);
            }
        );
    }

    private void tryInjectJs(WebView webView, String js) {
        webView.evaluateJavascript(
            getWrappedJs(js),
            chunkResult -> {
                // The wrapped script's last value is the string "success", which comes back
                // JSON-quoted; anything else is the error text.
                if (chunkResult.equals("\"success\"")) {
                    Sentry.addBreadcrumb("successfully injected js");
                }
                else {
                    recordInjectFailure(chunkResult);
                }
            }
        );
    }

    /**
     * Example: chunk X becomes try { X "success"; } catch (error) { error.toString() || "failed";
     * }, and the completion value of whichever branch ran is what the callback receives.
     */
    private String getWrappedJs(String chunk) {
        return String.join("\n", Arrays.asList(
            "try {",
            chunk,
            "    \"success\";",
            "} catch (error) {",
            "    error.toString() || \"failed\";",
            "}"
        ));
    }

    private void recordInjectFailure(String chunkResult) {
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setMessage("Failed to inject capacitor js");
        // The raw callback value is attached so the failure reason shows in the breadcrumb.
        breadcrumb.setData("chunk result", chunkResult);
        Sentry.addBreadcrumb(breadcrumb);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Only failed main frame requests are handled here
        if (!request.isForMainFrame()) {
            return;
        }

        // Matched by exact comparison against the error description string.
        var retryableErrors = Arrays.asList(
            "net::ERR_CONNECTION_CLOSED",
            "net::ERR_SOCKET_NOT_CONNECTED",
            "net::ERR_NAME_NOT_RESOLVED"
        );

        var webErrorMessage = error.getDescription().toString();
        // Only these three errors are retried, and at most 5 times. The count drops back to 0 in
        // onPageLoaded, or when the offline page is shown.
        if (retryableErrors.contains(webErrorMessage) && numPageLoadRetries < 5) {
            numPageLoadRetries++;
            Sentry.addBreadcrumb("encountered " + webErrorMessage + " on app load. Retrying (attempt number " + numPageLoadRetries + ").");
            webView.reload();
            return;
        }

        // Example: app URL plus "/build/html/nativeOffline.html".
        var errorUrl = bridge.getAppUrl() + offlinePath;
        // When the device is offline, the page is shown without reporting or the error flag; when
        // it is online, the failure is reported and flagged.
        if(NetworkUtils.isOnline(bridge.getContext())) {
            Sentry.captureException(new Exception("webview error"), scope -> {
                setExceptionExtras(scope, request, error.getErrorCode(), webErrorMessage);
                if (numPageLoadRetries > 0) {
                    scope.setExtra("numPageLoadRetries", Integer.toString(numPageLoadRetries));
                }
            });

            // Example: ".../build/html/nativeOffline.html?isError=true".
            errorUrl += "?" + isErrorQueryParamKey + "=true";
        }

        // Reset so that a later failure gets a fresh set of retries.
        numPageLoadRetries = 0;
        webView.loadUrl(errorUrl);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only failed main frame requests are handled here
        if (!request.isForMainFrame()) {
            return;
        }

        // HTTP errors are never retried, and they are reported and flagged whatever the
        // connectivity.
        Sentry.captureException(new Exception("webview http error"), scope -> {
            var statusCode = errorResponse.getStatusCode();
            var reason = errorResponse.getReasonPhrase();
            setExceptionExtras(scope, request, statusCode, reason);
        });

        var errorUrl = bridge.getAppUrl() + offlinePath + "?" + isErrorQueryParamKey + "=true";
        numPageLoadRetries = 0;
        webView.loadUrl(errorUrl);
    }

    /**
     * Shared by both error handlers; statusCode carries either the WebView error code or the HTTP
     * status.
     */
    private void setExceptionExtras(IScope scope, WebResourceRequest request, int statusCode, String reason) {
        scope.setExtra("error.code", Integer.toString(statusCode));
        scope.setExtra("error.description", reason);

        scope.setExtra("request.method", request.getMethod());
        scope.setExtra("request.url", request.getUrl().toString());
        scope.setExtra("request.isRedirect", Boolean.toString(request.isRedirect()));
        scope.setExtra("request.hasGesture", Boolean.toString(request.hasGesture()));

        var headers = request.getRequestHeaders();
        for (var entry : headers.entrySet()) {
            var key = entry.getKey();
            var value = entry.getValue();

            // Credential headers are masked before reaching Sentry. Header names match in any case.
            if (key.equalsIgnoreCase("Authorization") || key.equalsIgnoreCase("Identity.Cookie") || key.equalsIgnoreCase("Cookie")) {
                value = "[redacted]";
            }

            // Each header becomes its own extra, keyed by header name.
            scope.setExtra("request.headers." + key, value);
        }
    }

    @Override
    public WebResourceResponse[] shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Recorded before the local-file check, so a navigation to the offline page routes its own
        // request and its subresources locally.
        if (request.isForMainFrame()) {
            webViewUrl = request.getUrl();
        }

        if (shouldUseLocalFile(request)) {
            // While the offline page is showing, the request is answered by the bridge's local
            // server.
            return new WebResourceResponse[] { bridge.getLocalServer().shouldInterceptRequest(request, true) };
        }

        // No local response is supplied for this request.
        return new WebResourceResponse[] { null };
    }

    private boolean shouldUseLocalFile(WebResourceRequest request) {
        // Local serving applies only while the main frame is on the offline page.
        if (!getPathOrDefault(webViewUrl).equals(offlinePath)) {
            return false;
        }

        var pathName = getPathOrDefault(request.getUrl());
        if (request.isForMainFrame()) {
            // A main-frame navigation to any other path is left to the network, which lets the app
            // leave the offline page.
            return pathName.equals(offlinePath);
        }

        // Since the offline page may try to hit the ping endpoint, make sure that it's able to reach our server
        return !pathName.equals("/api/schedule/ping");
    }

    /**
     * A null URI or a null path both give "", so comparisons never see null.
     */
    private String getPathOrDefault(Uri uri) {
        String pathName = uri == null ? "" : uri.getPath();
        return pathName == null ? "" : pathName;
    }

    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        final var builder = new android.app.AlertDialog.Builder(bridge.getContext());
        builder.setTitle("Something went wrong");
        builder.setMessage("FlowSavvy couldn't be displayed. Would you like to reload?");
        builder.setPositiveButton("Reload", (dialog, which) -> {
            var activity = bridge.getActivity();
            // Reload happens only if the bridge's activity is a MainActivity; otherwise the button
            // does nothing.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).reload();
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
        // Returning true tells the WebView that the app handled the renderer loss, so the app
        // process is not terminated.
        return true;
    }
}
