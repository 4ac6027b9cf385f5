package com.telmerex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.telmerex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Before
  public void setUp() {
    Device.install();
  }

  @After
  public void tearDown() {
    Device.uninstall();
  }

  @Test
  public void startLoadsTheServerUrl() {
    var activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = activity.getBridge().getWebView();
    assertEquals("https://planner.example", shadowOf(webView).getLastLoadedUrl());
    assertEquals("https://planner.example",
        activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("APP_URL", null));
  }
}
