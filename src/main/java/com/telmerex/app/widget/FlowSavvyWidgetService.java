/*
 * Supplies the widget's list adapter. Each bind creates a FlowSavvyRemoteViewsFactory from the
 * intent, which carries the app URL under APP_URL_EXTRA.
 */
package com.telmerex.app.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class FlowSavvyWidgetService extends RemoteViewsService {
  public static final String APP_URL_EXTRA = "APP_URL";
  public static final String FLOWSAVVY_COOKIE = "FLOWSAVVY_COOKIE";

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new FlowSavvyRemoteViewsFactory(this.getApplicationContext(), intent);
  }
}
