/*
 * Drives MainActivity through Robolectric's ActivityController and checks start-up, the 15-second
 * splash timeout dialog and the screens behind it, and what stopping does with the WebView cookie.
 * Time moves only through idle, which advances the paused main looper and runs the tasks that fall
 * due. dialog finds a dialog fragment of a given type that is showing at that moment. The timeout
 * tests begin from timedOut, so the AppLoadTimeoutDialog is already up, and clickTimeoutDialog
 * idles after each click so that fragment transactions have run before anything is asserted.
 */
package com.telmerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.capacitorjs.plugins.splashscreen.SplashScreenPlugin;
import com.capacitorjs.plugins.splashscreen.SplashScreenSettings;
import com.telmerex.app.apploadtimeout.AppLoadTimeoutDialog;
import com.telmerex.app.apploadtimeout.TroubleshootingStepsDialog;
import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.plugins.TelmerexGoogleAuthPlugin;
import com.telmerex.stubs.Device;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own controller and moves it
   * through the lifecycle itself, with setup() or with pause(), stop() and resume().
   */
  private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

  @Test
  public void startLoadsTheServerUrlWithTheSignInPlugin() {
    var activity = controller.setup().get();
    // The URL the WebView loaded is also written under APP_URL in myPrefs, the same key WidgetTest
    // writes when it sets up the widget's server.
    assertEquals("https://planner.example", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
    assertEquals("https://planner.example",
        activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("APP_URL", null));
    assertTrue(activity.getBridge().getPlugin("TelmerexGoogleAuth").getInstance() instanceof TelmerexGoogleAuthPlugin);
  }

  @Test
  public void splashStillVisibleAfter15SecondsShowsTheTimeoutDialog() {
    var activity = controller.setup().get();
    var splash = ((SplashScreenPlugin) activity.getBridge().getPlugin("SplashScreen").getInstance()).splashScreen;
    // 10 000 ms is short of the 15 000 ms deadline, so no dialog is up yet and the splash is still
    // visible.
    idle(10_000);
    assertNull(dialog(activity, AppLoadTimeoutDialog.class));
    assertTrue(splash.isVisible);

    // This brings the total to 15 000 ms, which reaches the deadline: the dialog shows and the
    // splash is hidden.
    idle(5_000);
    var view = dialog(activity, AppLoadTimeoutDialog.class).requireView();
    assertFalse(splash.isVisible);
    // The app's own light AppTheme.NoActionBar, not Capacitor's dark one: the dark text stays readable.
    var background = new TypedValue();
    view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
    // A luminance above 0.5 means the theme's background is light, which is what the dark message
    // text needs.
    assertTrue(Color.luminance(background.data) > 0.5f);
    // The dialog's root is a LinearLayout whose first child holds the message text.
    assertEquals(activity.getString(R.string.flowsavvy_taking_long), ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
    for (int id : new int[] {R.id.button_troubleshoot, R.id.button_support, R.id.button_cancel}) {
      assertTrue(view.findViewById(id) instanceof Button);
    }
  }

  @Test
  public void splashHiddenInTimeShowsNothing() {
    var activity = controller.setup().get();
    var plugin = (SplashScreenPlugin) activity.getBridge().getPlugin("SplashScreen").getInstance();
    // With the splash hidden before the deadline, even 20 s of idle shows no dialog, because the
    // check looks at whether the splash is visible.
    plugin.splashScreen.hide(new SplashScreenSettings());
    idle(20_000);
    assertNull(dialog(activity, AppLoadTimeoutDialog.class));
  }

  @Test
  public void pauseBefore15SecondsPostsTheCheckAgainOnResumeCountedFromCreation() throws Exception {
    var activity = controller.setup().get();
    var splash = ((SplashScreenPlugin) activity.getBridge().getPlugin("SplashScreen").getInstance()).splashScreen;
    // While paused, 20 s of idle passes; the later asserts show that no dialog appears during that
    // time.
    controller.pause();
    idle(20_000);
    // The check counts wall-clock time from creation: the app was created 10 s ago.
    var created = MainActivity.class.getDeclaredField("activityStartTime");
    created.setAccessible(true);
    // Backdating the private start time by 10 000 ms leaves 15 000 − 10 000 = 5 000 ms when resume
    // posts the check again.
    created.setLong(activity, System.currentTimeMillis() - 10_000);
    controller.resume();
    // Capacitor tears the splash down on pause; here it shows again, as the web app may make it.
    splash.isVisible = true;
    // After 3 000 ms, less than the 5 000 ms still due, no dialog is shown.
    idle(3_000);
    assertNull(dialog(activity, AppLoadTimeoutDialog.class));
    // 3 000 + 2 100 = 5 100 ms, past the 5 000 ms, so the dialog is now up.
    idle(2_100);
    assertTrue(dialog(activity, AppLoadTimeoutDialog.class) != null);
  }

  @Test
  public void troubleshootShowsNumberedStepsWhoseLinksAct() {
    var activity = timedOut();
    clickTimeoutDialog(activity, R.id.button_troubleshoot);
    // Choosing troubleshoot dismisses the timeout dialog before the steps dialog opens.
    assertNull(dialog(activity, AppLoadTimeoutDialog.class));
    var steps = dialog(activity, TroubleshootingStepsDialog.class);
    LinearLayout list = steps.requireView().findViewById(R.id.numberedListContainer);
    // Six rows, each numbered "1." through "6." in its number view.
    assertEquals(6, list.getChildCount());
    for (int i = 0; i < 6; i++) {
      assertEquals((i + 1) + ".", ((TextView) list.getChildAt(i).findViewById(R.id.number)).getText().toString());
    }

    var shadow = shadowOf(activity);
    String[] stores = {"com.telmerex.app", "com.android.chrome", "com.google.android.webview"};
    var links = new java.util.ArrayList<ClickableSpan>();
    // Rows at indexes 2, 3 and 4 hold the links; collecting them in this order makes links.get(i)
    // line up with stores[i] and leaves the mail link at index 3.
    for (int step : new int[] {2, 3, 4}) {
      var text = (Spanned) ((TextView) list.getChildAt(step).findViewById(R.id.text)).getText();
      links.addAll(java.util.Arrays.asList(text.getSpans(0, text.length(), ClickableSpan.class)));
    }
    for (int i = 0; i < stores.length; i++) {
      links.get(i).onClick(list);
      var intent = shadow.getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      // Each store link starts an ACTION_VIEW intent for the Play Store details page of its
      // package.
      assertEquals("https://play.google.com/store/apps/details?id=" + stores[i], intent.getDataString());
    }
    // No mail app resolves here, so the mail link falls back to a toast that names the support
    // address.
    links.get(3).onClick(list);
    assertEquals("No email app available. Contact support@company.example", ShadowToast.getTextOfLatestToast());

    var reload = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText();
    // The reload link is the first span in row 1; it finishes the activity and starts MainActivity
    // again.
    reload.getSpans(0, reload.length(), ClickableSpan.class)[0].onClick(list);
    assertTrue(activity.isFinishing());
    assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void backKeyUpClosesTheStepsAndReopensTheTimeoutDialog() {
    var activity = timedOut();
    clickTimeoutDialog(activity, R.id.button_troubleshoot);
    var steps = dialog(activity, TroubleshootingStepsDialog.class).requireDialog();
    // Both the down and the up event are sent, as a real key press would; the main looper is then
    // idled so the dismiss and the reopening can run.
    steps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    steps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    ShadowLooper.idleMainLooper();
    assertNull(dialog(activity, TroubleshootingStepsDialog.class));
    assertTrue(dialog(activity, AppLoadTimeoutDialog.class) != null);
  }

  @Test
  public void contactSupportSendsMailOrNamesTheAddress() {
    var activity = timedOut();
    var support = dialog(activity, AppLoadTimeoutDialog.class).requireView().findViewById(R.id.button_support);
    // With nothing registered for ACTION_SENDTO, the first click only produces the toast.
    support.performClick();
    assertEquals("No email app available. Contact support@company.example", ShadowToast.getTextOfLatestToast());

    var mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
    var info = new android.content.pm.ResolveInfo();
    info.activityInfo = new android.content.pm.ActivityInfo();
    info.activityInfo.packageName = "com.example.mail";
    info.activityInfo.name = "Compose";
    // Registering a ResolveInfo for a matching mailto intent makes the package manager resolve it,
    // so the second click starts the mail intent with the address and subject filled in.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, info);
    support.performClick();
    var sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, sent.getAction());
    assertEquals("support@company.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("App not loading", sent.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void cancelClosesTheTimeoutDialog() {
    var activity = timedOut();
    clickTimeoutDialog(activity, R.id.button_cancel);
    assertNull(dialog(activity, AppLoadTimeoutDialog.class));
  }

  @Test
  public void stopSavesTheCookieEncryptedAndUpdatesTheWidget() throws Exception {
    var activity = controller.setup().get();
    // The cookie is set for the app URL, the URL the activity loaded, which is where stop reads it
    // from.
    CookieManager.getInstance().setCookie("https://planner.example", "session=abc");
    controller.pause().stop();
    var stored = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("FLOWSAVVY_COOKIE", null);
    assertEquals("session=abc", Cryptography.getInstance().decrypt(stored));
    // get(0) means the widget update is the first broadcast the application sent.
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
  }

  @Test
  public void stopWithoutACookieKeepsTheStoredOne() {
    var activity = controller.setup().get();
    var prefs = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    // The stored value is plain text and never passes through decrypt; with no cookie in the
    // CookieManager, stop leaves it as it was.
    prefs.edit().putString("FLOWSAVVY_COOKIE", "earlier").commit();
    controller.pause().stop();
    assertEquals("earlier", prefs.getString("FLOWSAVVY_COOKIE", null));
  }

  @Test
  public void stopThatCannotSaveReportsAndStillUpdatesTheWidget() {
    var activity = controller.setup().get();
    captureReports();
    CookieManager.getInstance().setCookie("https://planner.example", "session=abc");
    // Removing the device's parts before stop makes the save fail; the test expects that failure
    // to be reported to Sentry while the widget update still goes out.
    Device.uninstall();
    controller.pause().stop();
    assertEquals("error saving cookie", reports.get(0).getThrowable().getMessage());
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
  }

  private MainActivity timedOut() {
    var activity = controller.setup().get();
    // 15 000 ms is exactly the deadline at which the splash test sees the dialog appear.
    idle(15_000);
    return activity;
  }

  private static void clickTimeoutDialog(MainActivity activity, int buttonId) {
    dialog(activity, AppLoadTimeoutDialog.class).requireView().findViewById(buttonId).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void idle(long millis) {
    // idleFor advances the main looper's clock by the given span and runs every task due within
    // it.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Only a fragment whose dialog is showing counts, so a dismissed dialog whose fragment has not
   * yet been removed reads as null.
   */
  private static <T extends DialogFragment> T dialog(MainActivity activity, Class<T> type) {
    for (var fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
          && ((DialogFragment) fragment).getDialog().isShowing()) {
        return type.cast(fragment);
      }
    }
    return null;
  }
}
