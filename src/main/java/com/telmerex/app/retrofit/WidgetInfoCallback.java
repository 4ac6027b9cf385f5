/*
 * Applies the widget info response to the widget's RemoteViews and pushes them to AppWidgetManager
 * for one widget id. A successful body with isAuthenticated shows the server's date, binds the
 * event list to FlowSavvyWidgetService and sets a click template that list rows fill in; otherwise
 * a login prompt replaces the list. HTTP errors, a null body and exceptions while building views
 * all end in the private onFailure(Throwable), which shows an offline banner or an error message.
 * DNS failures and timeouts reported by Retrofit are dropped.
 */
package com.telmerex.app.retrofit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.telmerex.app.R;
import com.telmerex.app.helpers.NetworkUtils;
import com.telmerex.app.widget.FlowSavvyWidgetService;

import io.sentry.Sentry;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class WidgetInfoCallback implements Callback<WidgetInfo> {

  private final Context context;
  /**
   * Changes made here build up on this one object, so an earlier state such as a visible offline
   * banner stays until it is hidden again; that is why the success path hides the banner.
   */
  private final RemoteViews views;
  private final String appUrl;
  private final AppWidgetManager appWidgetManager;
  private final int appWidgetId;

  public WidgetInfoCallback(RemoteViews views, Context context, String appUrl, AppWidgetManager appWidgetManager, int appWidgetId) {
    this.views = views;
    this.context = context;
    this.appUrl = appUrl;
    this.appWidgetManager = appWidgetManager;
    this.appWidgetId = appWidgetId;
  }

  @Override
  @EverythingIsNonNull
  public void onResponse(Call<WidgetInfo> call, Response<WidgetInfo> response) {
    // A non-2xx response reports its code plus the error body text when that text can be read.
    if (!response.isSuccessful()) {
      int errorCode = response.code();
      var errorBody = response.errorBody();
      if (errorBody == null) {
        onFailure("Android widget info request failed with code " + errorCode + " and the error body was null.");
        return;
      }

      try {
        onFailure("Android widget info request failed with code " + errorCode + " and error string: " + errorBody.string());
      } catch (IOException e) {
        onFailure(new Exception("Android widget info request failed with code " + errorCode + " and getting error string failed.", e));
      }
      return;
    }
    WidgetInfo widgetInfo = response.body();

    if (widgetInfo == null) {
      onFailure("Android widget info was null");
      return;
    }

    // Any exception while filling the views, including unboxing a null isAuthenticated, is caught
    // below and shown as the error state.
    try {
      // date
      if (widgetInfo.isAuthenticated) {
        views.setTextViewText(R.id.date, widgetInfo.date);

        // set up adapter
        Intent intentForListViewAdapter = new Intent(context, FlowSavvyWidgetService.class);
        // The service hands this URL to the list factory, which fetches the rows from it.
        intentForListViewAdapter.putExtra(FlowSavvyWidgetService.APP_URL_EXTRA, appUrl);

        views.setRemoteAdapter(R.id.event_list, intentForListViewAdapter);
        views.setTextViewText(R.id.empty_view, context.getString(R.string.empty_view_default_text));
        views.setEmptyView(R.id.event_list, R.id.empty_view);
        views.setViewVisibility(R.id.event_list, View.VISIBLE);

        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setPackage(context.getPackageName());
        // From Android 12 on, a PendingIntent must state its mutability. The template must be
        // mutable so that each row's fill-in intent data can be merged into it.
        int flagMutableOrImmutable = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          flagMutableOrImmutable = PendingIntent.FLAG_MUTABLE;
        }
        var pendingIntent = PendingIntent.getActivity(context, 0, appIntent, flagMutableOrImmutable);
        views.setPendingIntentTemplate(R.id.event_list, pendingIntent);
      } else {
        // not logged in
        setDateWithLocalDate();
        views.setTextViewText(R.id.empty_view, "Log in to view your schedule");
        views.setViewVisibility(R.id.event_list, View.GONE);
        views.setViewVisibility(R.id.empty_view, View.VISIBLE);
      }

      // set up onClick
      setBackgroundClickListener();

      // hide offline banner
      views.setViewVisibility(R.id.offline_banner, View.GONE);

      // plus button onClick
      Intent plusButtonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl + widgetInfo.plusButtonPath));
      // Opens the server-chosen plusButtonPath appended to appUrl; it is immutable because nothing
      // fills it in.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, plusButtonIntent, PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(R.id.plus_button, pendingIntent);

      // Pushes the views before notifying, so the list adapter is attached when the data refresh
      // is requested. The refresh makes the factory fetch the rows again, and it runs only when
      // the list is shown.
      appWidgetManager.updateAppWidget(appWidgetId, views);
      if (widgetInfo.isAuthenticated) {
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.event_list);
      }
    } catch (Exception e) {
      onFailure(e);
    }
  }

  @Override
  @EverythingIsNonNull
  public void onFailure(Call<WidgetInfo> call, Throwable t) {
    // DNS failures and timeouts return without touching the widget, so it keeps its last content
    // and nothing is reported.
    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
      return;
    }
    onFailure(new Exception("Android widget info request failed", t));
  }

  private void onFailure(String error) {
    onFailure(new Exception(error));
  }

  /**
   * Always resets the date to the device's day. When offline it only shows the banner and skips
   * reporting; otherwise it sets the background click, hides the banner, shows the error message
   * and sends the exception to Sentry.
   */
  private void onFailure(Throwable throwable) {
    setDateWithLocalDate();
    if (!NetworkUtils.isOnline(context)) {
      views.setViewVisibility(R.id.offline_banner, View.VISIBLE);
       appWidgetManager.updateAppWidget(appWidgetId, views);
       return;
    }

    // set up onClick
    setBackgroundClickListener();

    // hide offline banner
    views.setViewVisibility(R.id.offline_banner, View.GONE);

    views.setTextViewText(R.id.empty_view, "Error loading schedule");
    views.setViewVisibility(R.id.event_list, View.GONE);
    views.setViewVisibility(R.id.empty_view, View.VISIBLE);

    appWidgetManager.updateAppWidget(appWidgetId, views);

    Sentry.captureException(throwable);
  }

  private void setDateWithLocalDate() {
    LocalDate localDate = LocalDate.now();
    // Weekday abbreviation plus a two-digit day of month in the default locale, so day 5 prints as
    // 05 after the weekday.
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("EEE, dd");
    String dateString = localDate.format(dateFormatter);
    views.setTextViewText(R.id.date, dateString);
  }

  private void setBackgroundClickListener() {
    // Tapping the widget background opens appUrl followed by /app.
    Intent openApp = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl + "/app"));
    PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.container, openAppPendingIntent);
  }
}
