package com.telmerex.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telmerex.app.R;
import com.telmerex.app.retrofit.RetrofitClient;
import com.telmerex.app.retrofit.WidgetListItem;
import com.telmerex.app.retrofit.WidgetListItemsService;

import io.sentry.Sentry;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Supplies the rows of the widget's event list; the list is replaced as a whole on each successful
 * fetch.
 */
class FlowSavvyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
  private final Context context;
  private final String appUrl;
  private List<WidgetListItem> listItems = new ArrayList<>();

  public FlowSavvyRemoteViewsFactory(Context context, Intent intent) {
    this.context = context;
    // Null when the intent lacks the extra; the list then stays empty.
    this.appUrl = intent.getStringExtra(FlowSavvyWidgetService.APP_URL_EXTRA);
  }

  // Called when your factory is first constructed. The same factory may be shared across
  // multiple RemoteViewAdapters depending on the intent passed.
  public void onCreate() {
    // no-op
  }

  // Called when notifyAppWidgetViewDataChanged
  public void onDataSetChanged() {
    if (appUrl == null) {
      return;
    }

    // The first caller's appUrl becomes the shared client's base URL.
    Retrofit retrofit = RetrofitClient.getClient(context, appUrl);
    WidgetListItemsService widgetListItemsService = retrofit.create(WidgetListItemsService.class);
    Response<ArrayList<WidgetListItem>> response;
    try {
      // A blocking call: onDataSetChanged may do long work synchronously before the list is
      // redrawn.
      response = widgetListItemsService.getData().execute();
    } catch (Exception e) {
      // Offline errors keep the previous list and are not reported.
      if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
        return;
      }
      Sentry.captureException(new Exception("error getting widget list", e));
      return;
    }
    if (response.isSuccessful()) {
      // Only a successful response replaces the list; every failure keeps the last rows.
      listItems = response.body();
    } else {
      int errorCode = response.code();
      var errorBody = response.errorBody();
      if (errorBody == null) {
        Sentry.captureException(new Exception("android widget list request failed with code " + errorCode + " and the error body was null."));
        return;
      }

      try {
        Sentry.captureException(new Exception("android widget list request failed with code " + errorCode + " and error string: " + errorBody.string()));
      } catch (IOException e) {
        Sentry.captureException(new Exception("android widget list request failed with code " + errorCode + " and getting error string failed.", e));
      }
    }
  }

  // Called when the last RemoteViewAdapter that is associated with this factory is
  // unbound.
  public void onDestroy() { }

  // for list of widget items
  public int getCount() {
    return listItems.size();
  }

  // for each list of widget items
  public RemoteViews getViewAt(int i) {
    // The list can shrink between getCount and getViewAt; out-of-range positions get an empty
    // divider instead of throwing.
    if (i >= listItems.size()) {
      // i is out of range of listItems
      var views = new RemoteViews(context.getPackageName(), R.layout.date_divider);
      views.setViewVisibility(R.id.date, View.GONE);
      return views;
    }
    WidgetListItem listItem = listItems.get(i);
    if (listItem.date != null) {
      // date divider
      var views = new RemoteViews(context.getPackageName(), R.layout.date_divider);
      views.setTextViewText(R.id.date, listItem.date);
      return views;
    }

    // schedule items
    var views = new RemoteViews(context.getPackageName(), R.layout.schedule_item);

    // Color.parseColor throws IllegalArgumentException on a null or malformed string, so one bad
    // row fails its view.
    int calendarColor = Color.parseColor(listItem.calendarColor);
    views.setInt(R.id.calendarColor, "setBackgroundColor", calendarColor);

    int backgroundColorInt = Color.parseColor(listItem.backgroundColor);
    views.setInt(R.id.scheduleItemInfo, "setBackgroundColor", backgroundColorInt);

    int textColor = Color.parseColor(listItem.textColor);
    views.setInt(R.id.title, "setTextColor", textColor);
    views.setInt(R.id.timeString, "setTextColor", textColor);

    views.setTextViewText(R.id.title, listItem.title);
    views.setTextViewText(R.id.timeString, listItem.timeString);

    // Next, set a fill-intent, which will be used to fill in the pending intent template
    // that is set on the collection view in WidgetInfoCallback.
    Intent fillInIntent = new Intent();
    // Merged into the template from WidgetInfoCallback, so the tap opens appUrl plus the item's
    // path.
    fillInIntent.setData(Uri.parse(appUrl + listItem.path));
    views.setOnClickFillInIntent(R.id.schedule_item, fillInIntent);

    return views;
  }

  // This allows for the use of a custom loading view which appears between the time that
  // getViewAt(int) is called and returns. If null is returned, a default loading view
  // will be used.
  public RemoteViews getLoadingView() {
    return null;
  }

  // layout types
  public int getViewTypeCount() {
    // date divider and schedule item
    return 2;
  }

  /**
   * The id is the row position.
   */
  public long getItemId(int i) {
    return i;
  }

  public boolean hasStableIds() {
    return false;
  }
}
