package com.telmerex.app;

import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installs the device's parts before each test and leaves no app singleton to the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  @Before
  public void installDevice() {
    Device.install();
  }

  @After
  public void resetSingletons() throws Exception {
    Device.uninstall();
    for (var field : new java.lang.reflect.Field[] {
        Cryptography.class.getDeclaredField("instance"), RetrofitClient.class.getDeclaredField("client")}) {
      field.setAccessible(true);
      field.set(null, null);
    }
  }
}
