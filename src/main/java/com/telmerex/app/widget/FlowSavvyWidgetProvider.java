/*
 * Refreshes every home-screen widget of this provider. On the update broadcast it reads the app
 * URL from the myPrefs SharedPreferences, then for each widget id starts an asynchronous widget
 * info request. The WidgetInfoCallback of that request fills the views and pushes them. Nothing is
 * fetched while no URL is stored.
 */
package com.telmerex.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.telmerex.app.R;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.app.retrofit.WidgetInfo;
import com.telmerex.app.retrofit.WidgetInfoCallback;
import com.telmerex.app.retrofit.WidgetInfoService;

import io.sentry.Sentry;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Implementation of App Widget functionality.
 */
public class FlowSavvyWidgetProvider extends AppWidgetProvider {
  /**
   * Set in onReceive before onUpdate runs; updateAppWidget does nothing while it is null.
   */
  String appUrl;
  AppWidgetManager appWidgetManager;
  /**
   * Built once per provider instance and shared by every widget id in the loop, so all the
   * callbacks edit the same views object.
   */
  RemoteViews views;

  void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    if (appUrl == null) {
      return;
    }

    Retrofit retrofit = RetrofitClient.getClient(context, appUrl);
    // get data
    WidgetInfoService widgetInfoService = retrofit.create(WidgetInfoService.class);
    // enqueue returns at once; the callback later updates the widget on success or failure.
    Call<WidgetInfo> call = widgetInfoService.getData();
    call.enqueue(new WidgetInfoCallback(getRemoteViews(context), context, appUrl, appWidgetManager, appWidgetId));
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // There may be multiple widgets active, so update all of them
    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only the update broadcast is handled here; other actions do nothing.
    if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
      try {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        appUrl = sharedPreferences.getString("APP_URL", null);

        var appWidgetManager = getAppWidgetManager(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, FlowSavvyWidgetProvider.class)));
      } catch (Exception e) {
        Sentry.captureException(e);
      }
    }
  }

  private RemoteViews getRemoteViews(Context context) {
    if (views == null) {
      views = new RemoteViews(context.getPackageName(), R.layout.flow_savvy_widget);
    }
    return views;
  }

  private AppWidgetManager getAppWidgetManager(Context context) {
    if (appWidgetManager == null) {
      appWidgetManager = AppWidgetManager.getInstance(context);
    }
    return appWidgetManager;
  }
}
