package com.telmerex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.getcapacitor.CapConfig;
import com.telmerex.app.MainActivity;
import com.telmerex.app.R;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.app.widget.FlowSavvyWidgetProvider;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, with Robolectric as the phone: it starts the stand-in planner
 * server at the configured server.url, starts MainActivity as the launcher does, signs in as the
 * web app's page would (the WebView keeps the cookie), waits out the splash, stops the app and
 * shows the widget placed on the home screen. It prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Device.install();
    Context context = RuntimeEnvironment.getApplication();
    Device.online(context, true);
    String serverUrl = CapConfig.loadDefault(context).getServerUrl();
    var server = new PlannerServer(URI.create(serverUrl).getPort(), Path.of("stubs/schedule.tsv"));
    try {
      var app = Robolectric.buildActivity(MainActivity.class).setup();
      MainActivity activity = app.get();
      print("The WebView loaded " + shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
      CookieManager.getInstance().setCookie(serverUrl, server.signIn("ann@planner.example"));

      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
      for (var fragment : activity.getSupportFragmentManager().getFragments()) {
        if (fragment instanceof DialogFragment && fragment.getView() != null) {
          print("15 s later, a dialog shows:");
          show(fragment.getView(), "  ");
        }
      }

      var widgets = AppWidgetManager.getInstance(context);
      int widget = shadowOf(widgets).createWidget(FlowSavvyWidgetProvider.class, R.layout.flow_savvy_widget);
      app.pause().stop();
      shadowOf(Looper.getMainLooper()).idle();
      var calls = ((OkHttpClient) RetrofitClient.getClient(context, serverUrl).callFactory()).dispatcher();
      while (calls.runningCallsCount() > 0) {
        Thread.sleep(25);
      }
      shadowOf(Looper.getMainLooper()).idle();
      print("The app stopped. The home screen's widget shows:");
      View shown = shadowOf(widgets).getViewFor(widget);
      show(shown.findViewById(R.id.header), "  ");
      show(shown.findViewById(R.id.offline_banner), "  ");
      var rows = HomeScreen.bindList(widgets, widget, R.id.event_list);
      for (int i = 0; i < rows.getCount(); i++) {
        show(HomeScreen.row(context, rows.getViewAt(i)), "    ");
      }
      if (rows.getCount() == 0) {
        show(shown.findViewById(R.id.empty_view), "  ");
      }
    } finally {
      server.stop();
      Device.uninstall();
    }
  }

  /** Prints the text of every visible TextView (and Button) under the view. */
  private static void show(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      print(indent + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        show(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }

  private static void print(String line) {
    System.out.println(line);
  }
}
