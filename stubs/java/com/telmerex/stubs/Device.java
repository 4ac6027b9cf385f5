package com.telmerex.stubs;

import android.content.pm.PackageInfo;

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

  /** Takes the keystore away again, so that nothing leaks into the next test. */
  public static void uninstall() {
    Security.removeProvider(AndroidKeyStoreProvider.NAME);
    AndroidKeyStoreProvider.forgetKeys();
  }
}
