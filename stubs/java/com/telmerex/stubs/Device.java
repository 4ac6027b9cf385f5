package com.telmerex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.security.Security;

/**
 * The device's parts that Robolectric lacks, installed as a phone would have them: the
 * AndroidKeyStore provider and a WebView package.
 */
public final class Device {
  private Device() {}

  public static void install() {
    if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
      Security.addProvider(new AndroidKeyStoreProvider());
    }
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0.6099.43";
    ShadowWebView.setCurrentWebViewPackage(webView);
  }

  /** Puts the phone on a validated internet connection, or takes it off. */
  public static void online(Context context, boolean online) {
    var connectivity = context.getSystemService(ConnectivityManager.class);
    var capabilities = ShadowNetworkCapabilities.newInstance();
    if (online) {
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
  }

  /** Takes the keystore away again, so that nothing leaks into the next test. */
  public static void uninstall() {
    Security.removeProvider(AndroidKeyStoreProvider.NAME);
    AndroidKeyStoreProvider.forgetKeys();
  }
}
