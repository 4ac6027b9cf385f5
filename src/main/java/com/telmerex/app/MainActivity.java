/*
 * Hosts the Capacitor web app and checks whether it finishes loading. Fifteen seconds after the
 * activity object is created, a posted check looks at the splash-screen plugin; if the splash is
 * still up, it hides it, opens a timeout dialog and may send a Sentry event whose short id later
 * goes into the support email subject. Sentry starts before the bridge exists. The app URL is
 * written to private preferences at creation, and each stop tries to store the encrypted cookie
 * for that URL there before sending a widget-update broadcast.
 */
package com.telmerex.app;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.capacitorjs.plugins.splashscreen.SplashScreen;
import com.capacitorjs.plugins.splashscreen.SplashScreenPlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.telmerex.app.apploadtimeout.AppLoadTimeoutDialog;
import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.helpers.FlowSavvyWebViewListener;
import com.telmerex.app.plugins.TelmerexGoogleAuthPlugin;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.Message;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.time.LocalDate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MainActivity extends BridgeActivity {
    static private final int SPLASH_TIMEOUT_MILLIS = 15 * 1000;
    private final Handler handler = new Handler();

    /**
     * Holds the first eight characters of the reported timeout event's id; it stays null until
     * such an event is built, and contactSupport then uses the plain subject.
     */
    private String appLoadTimeoutSentryEventId = null;

    /**
     * Taken when the activity object is built, so the timeout counts from construction and not
     * from each resume.
     */
    private final long activityStartTime = System.currentTimeMillis();

    /**
     * Set only by the check itself, so pauses before it runs leave it false and the next resume
     * reschedules it.
     */
    private boolean hasAppLoadBeenChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so problems during bridge startup already go to Sentry.
        initSentry();

        // Must precede super.onCreate, because BridgeActivity builds the bridge there from the
        // plugins registered so far.
        registerPlugin(TelmerexGoogleAuthPlugin.class);

        super.onCreate(savedInstanceState);

        // bridge only exists after super.onCreate, so both this line and saveAppUrl must stay
        // below it.
        bridge.addWebViewListener(new FlowSavvyWebViewListener(bridge));

        saveAppUrl();
    }

    @Override
    public void onResume() {
        super.onResume();

        // will only listen to app load timeout once
        if (!hasAppLoadBeenChecked) {
            var currentTime = System.currentTimeMillis();
            // Gives the time left on the original deadline. For example, a resume 4000 ms after
            // start posts the check in 11000 ms; a resume at 20000 ms gives -5000, and the Handler
            // runs it as soon as possible.
            var delay = activityStartTime + SPLASH_TIMEOUT_MILLIS - currentTime;
            handler.postDelayed(showErrorIfNotLoaded, delay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending check so it never fires while the activity is in the background;
        // onResume reposts it with whatever time is left.
        handler.removeCallbacks(showErrorIfNotLoaded);
    }

    private final Runnable showErrorIfNotLoaded = () -> {
        var capacitorSplashScreen = bridge.getPlugin("SplashScreen").getInstance();
        SplashScreen splashScreen = null;
        if (capacitorSplashScreen instanceof SplashScreenPlugin) {
            splashScreen = ((SplashScreenPlugin) capacitorSplashScreen).splashScreen;
        }

        // A missing splash screen counts as still loading. One that is visible but already hiding
        // counts as loaded.
        var splashScreenVisible = splashScreen == null || (splashScreen.isVisible && !splashScreen.isHiding);
        if (splashScreenVisible) {
            // app is still loading data, so provide some help
            hideSplashScreen();
            showAppLoadTimeoutDialog();
        }
        hasAppLoadBeenChecked = true;
    };

    private void showAppLoadTimeoutDialog() {
        var appFailedToLoadDialog = new AppLoadTimeoutDialog();
        appFailedToLoadDialog.show(getSupportFragmentManager(), null);

        var isBeforeSept9 = LocalDate.now().isBefore(LocalDate.of(2023, 9, 10));
        if (isBeforeSept9) {
            var sentryEvent = new SentryEvent();
            var message = new Message();
            message.setMessage("app didn't load within 15 seconds");
            sentryEvent.setMessage(message);

            var eventId = sentryEvent.getEventId();
            if (eventId != null) {
                // This short id is both the event tag and the issue id shown in the support email,
                // so support can match the two.
                var shortId = eventId.toString().substring(0, 8);
                this.appLoadTimeoutSentryEventId = shortId;
                sentryEvent.setTag("shortId", shortId);
            }

            Sentry.captureEvent(sentryEvent);
        }
    }

    private void hideSplashScreen() {
        Plugin capacitorSplashScreen = bridge.getPlugin("SplashScreen").getInstance();
        if (capacitorSplashScreen instanceof SplashScreenPlugin) {
            var splashScreenPlugin = (SplashScreenPlugin) capacitorSplashScreen;
            if (splashScreenPlugin.splashScreen != null) {
                // A throwaway call with an empty JSObject exists only so getSettings can give hide
                // options outside any JavaScript call.
                var pluginCall = new PluginCall(null, null, null, null, new JSObject());
                var options = splashScreenPlugin.getSettings(pluginCall);
                splashScreenPlugin.splashScreen.hide(options);
            }
        }
    }

    private void initSentry() {
        SentryAndroid.init(this, options -> {
            // The DSN is the manifest's io.sentry.dsn setting, read by Sentry before this callback; empty keeps it off.
            options.setEnvironment("production");
            options.setNativeSdkName("sentry.native.android.capacitor");
        });
        Sentry.addBreadcrumb("initialized native Sentry");

        recordWebViewInfo();
    }

    private void recordWebViewInfo() {
        var packageInfo = WebView.getCurrentWebViewPackage();
        if (packageInfo != null) {
            Sentry.setTag("webView.packageName", packageInfo.packageName);
            Sentry.setTag("webView.versionName", packageInfo.versionName);
            Sentry.setTag("webView.versionCode", Integer.toString(packageInfo.versionCode));
        }
    }

    private void saveAppUrl() {
        // Same preferences file and name that saveCookie writes to, so the URL and cookie are kept
        // together.
        var sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        var editor = sharedPreferences.edit();
        editor.putString("APP_URL", bridge.getAppUrl());
        editor.apply();
    }

    @Override
    public void onStop() {
        super.onStop();

        sendUpdateWidgetBroadcast();
    }

    private void sendUpdateWidgetBroadcast() {
        try {
            // Errors while saving are reported but never stop the broadcast below.
            saveCookie();
        } catch (Exception error) {
            Sentry.captureException(new Exception("error saving cookie", error));
        }

        var widgetUpdated = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(widgetUpdated);
    }

    private void saveCookie() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, CertificateException, KeyStoreException, IOException, NoSuchProviderException {
        var sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        var editor = sharedPreferences.edit();
        var appUrl = bridge.getAppUrl();
        // A null cookie skips the write, so apply commits nothing and any earlier stored value
        // remains.
        var cookie = CookieManager.getInstance().getCookie(appUrl);
        if (cookie != null) {
            var cryptography = Cryptography.getInstance();
            var encrypted = cryptography.encrypt(cookie);
            editor.putString("FLOWSAVVY_COOKIE", encrypted);
        }
        editor.apply();
    }

    public void reload() {
        var intent = getIntent();
        // Finishes first, then relaunches with the same intent, giving a fresh activity and
        // bridge.
        finish();
        startActivity(intent);
        overridePendingTransition(0, 1);
    }

    public void contactSupport() {
        var intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, this.appLoadTimeoutSentryEventId != null
                ? "App not loading (issue id: " + this.appLoadTimeoutSentryEventId + ")"
                : "App not loading");

        // Checks for an app that can handle the mailto intent, because startActivity would throw
        // without one.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // Handle the case where no email app is available
            Toast.makeText(this, "No email app available. Contact support@company.example", Toast.LENGTH_LONG).show();
        }
    }
}
