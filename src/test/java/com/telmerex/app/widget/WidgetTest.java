/*
 * Places a FlowSavvyWidgetProvider widget through Robolectric's AppWidgetManager shadow and fills
 * myPrefs with the APP_URL and the encrypted cookie that MainActivity would leave there. It then
 * sends ACTION_APPWIDGET_UPDATE and waits for the Retrofit call to a PlannerServer built from
 * schedule.tsv. The widget's RemoteViews are read from the shadow, and the list's rows and intents
 * through the HomeScreen helpers. Each test gets a new server, which stopServer stops afterwards.
 */
package com.telmerex.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.telmerex.app.AppTest;
import com.telmerex.app.R;
import com.telmerex.app.helpers.Cryptography;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.stubs.Device;
import com.telmerex.stubs.HomeScreen;
import com.telmerex.stubs.PlannerServer;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class WidgetTest extends AppTest {
  private PlannerServer server;
  private Context context;
  private AppWidgetManager manager;
  private int widget;

  @Before
  public void placeWidget() throws Exception {
    server = new PlannerServer(0, Path.of("stubs/schedule.tsv"));
    context = RuntimeEnvironment.getApplication();
    manager = AppWidgetManager.getInstance(context);
    // createWidget returns the id of the placed widget, which later lookups of its views and
    // intents use.
    widget = shadowOf(manager).createWidget(FlowSavvyWidgetProvider.class, R.layout.flow_savvy_widget);
    Device.online(context, true);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void signedInHeaderAndListComeFromTheServer() throws Exception {
    signIn(server.url());
    View view = update();
    // Signed in, the header shows today as "EEE, dd" in the US locale, and the empty view keeps
    // its default text.
    assertEquals(context.getString(R.string.empty_view_default_text), text(view, R.id.empty_view));
    assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("EEE, dd", java.util.Locale.US)), text(view, R.id.date));
    assertEquals(View.GONE, view.findViewById(R.id.offline_banner).getVisibility());
    // The list's service intent carries the app URL, so the rows are fetched from the same server.
    assertEquals(server.url(), HomeScreen.listIntent(manager, widget, R.id.event_list).getStringExtra(FlowSavvyWidgetService.APP_URL_EXTRA));
    view.findViewById(R.id.plus_button).performClick();
    // The plus button opens the new-item page with today's ISO date, and tapping anywhere else on
    // the widget opens /app.
    assertEquals(server.url() + "/app/new?date=" + LocalDate.now(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    view.findViewById(R.id.container).performClick();
    assertEquals(server.url() + "/app", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

    var rows = HomeScreen.bindList(manager, widget, R.id.event_list);
    // Seven rows: row 0 is a date divider, formatted "EEEE, MMM d", and schedule items follow it.
    assertEquals(7, rows.getCount());
    assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMM d", java.util.Locale.US)), text(HomeScreen.row(context, rows.getViewAt(0)), R.id.date));
    View item = HomeScreen.row(context, rows.getViewAt(1));
    assertEquals("Team stand-up", text(item, R.id.title));
    assertEquals("9:00 AM - 9:30 AM", text(item, R.id.timeString));
    assertEquals(0xFFDCE8FA, ((ColorDrawable) item.findViewById(R.id.scheduleItemInfo).getBackground()).getColor());
    assertEquals(0xFF1E6FD9, ((ColorDrawable) item.findViewById(R.id.calendarColor).getBackground()).getColor());
    assertEquals(0xFF1B1F24, ((TextView) item.findViewById(R.id.title)).getCurrentTextColor());
    // The item in row 1 opens /app/item/0; the row index and the item index differ by one because
    // of the divider before it.
    assertEquals(server.url() + "/app/item/0", HomeScreen.fillInIntent(rows.getViewAt(1), R.id.schedule_item).getDataString());
    assertEquals(View.GONE, HomeScreen.row(context, rows.getViewAt(7)).findViewById(R.id.date).getVisibility());

    // A failed fetch (the session is gone) keeps the rows it had.
    context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().remove(FlowSavvyWidgetService.FLOWSAVVY_COOKIE).commit();
    // Without the cookie the refetch fails, and the adapter keeps the seven rows it already had.
    rows.onDataSetChanged();
    assertEquals(7, rows.getCount());
  }

  @Test
  public void signedOutShowsTodayAndAsksToLogIn() throws Exception {
    context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("APP_URL", server.url()).commit();
    View view = update();
    assertEquals("Log in to view your schedule", text(view, R.id.empty_view));
    // Signed out, the date uses the default locale rather than the US one, the list is hidden and
    // the empty view asks the user to log in.
    assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("EEE, dd")), text(view, R.id.date));
    assertEquals(View.GONE, view.findViewById(R.id.event_list).getVisibility());
  }

  @Test
  public void failedAnswerShowsAnErrorOnlineAndTheBannerOffline() throws Exception {
    // A path the server does not serve makes the fetch fail; online, that shows the error text and
    // keeps the offline banner hidden.
    signIn(server.url() + "/missing/");
    View view = update();
    assertEquals("Error loading schedule", text(view, R.id.empty_view));
    assertEquals(View.GONE, view.findViewById(R.id.offline_banner).getVisibility());

    Device.online(context, false);
    // The same failure while offline shows the banner instead.
    assertEquals(View.VISIBLE, update().findViewById(R.id.offline_banner).getVisibility());
  }

  @Test
  public void withoutAnAppUrlNothingHappens() throws Exception {
    // With no APP_URL stored, the update sets no list intent and the header keeps its default
    // text.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    ShadowLooper.idleMainLooper();
    assertNull(HomeScreen.listIntent(manager, widget, R.id.event_list));
    assertEquals(context.getString(R.string.header_text_default), text(shadowOf(manager).getViewFor(widget), R.id.date));
  }

  private void signIn(String appUrl) throws Exception {
    // Both values go in a single commit, so the update sees the URL and the cookie together.
    context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putString("APP_URL", appUrl)
        .putString(FlowSavvyWidgetService.FLOWSAVVY_COOKIE, Cryptography.getInstance().encrypt(server.signIn("ann@planner.example")))
        .commit();
  }

  /** Sends the update broadcast and waits until the widget's request has been answered. */
  private View update() throws Exception {
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    ShadowLooper.idleMainLooper();
    // getClient with a null URL is expected to hand back the client that the update already built,
    // since its OkHttp dispatcher is the one counting the in-flight call.
    var calls = ((OkHttpClient) RetrofitClient.getClient(context, null).callFactory()).dispatcher();
    // Waits up to 200 × 25 ms, about 5 s, for that call to finish, then idles once more so that
    // whatever it posted to the main thread has updated the widget.
    for (int i = 0; i < 200 && calls.runningCallsCount() > 0; i++) {
      Thread.sleep(25);
    }
    ShadowLooper.idleMainLooper();
    return shadowOf(manager).getViewFor(widget);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }
}
