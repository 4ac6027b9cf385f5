package com.telmerex.app;

import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.stubs.Device;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installs the device's parts before each test and leaves no app singleton to the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /** The Sentry events that the app sent since captureReports. */
  protected final List<SentryEvent> reports = new CopyOnWriteArrayList<>();

  /** Turns Sentry on, as a DSN in the manifest would, keeping its events here instead of sending them. */
  protected void captureReports() {
    Sentry.init(options -> {
      options.setDsn("https://key@localhost/1");
      options.setBeforeSend((event, hint) -> {
        reports.add(event);
        return null;
      });
    });
  }

  @Before
  public void installDevice() {
    Device.install();
  }

  @After
  public void resetSingletons() throws Exception {
    Sentry.close();
    Device.uninstall();
    for (var field : new java.lang.reflect.Field[] {
        Cryptography.class.getDeclaredField("instance"), RetrofitClient.class.getDeclaredField("client")}) {
      field.setAccessible(true);
      field.set(null, null);
    }
  }
}
