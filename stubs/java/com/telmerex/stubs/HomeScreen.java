package com.telmerex.stubs;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the home screen's part that Robolectric's widget host leaves out: binding a widget's
 * list to its RemoteViewsService. Like a launcher, it takes the remote-adapter intent from the views
 * that the widget last pushed, asks that service for its factory and has it load its rows.
 */
public final class HomeScreen {
  private HomeScreen() {}

  /** The intent that the widget's last views bind the list with, or null when they bind none. */
  public static Intent listIntent(AppWidgetManager manager, int widgetId, int listId) throws ReflectiveOperationException {
    Map<?, ?> widgets = (Map<?, ?>) read(Shadow.extract(manager), "widgetInfos");
    return intentFor((RemoteViews) read(widgets.get(widgetId), "lastRemoteViews"), listId);
  }

  /** The fill-in intent of a row's view, which the launcher merges into the list's click template. */
  public static Intent fillInIntent(RemoteViews row, int viewId) throws ReflectiveOperationException {
    return intentFor(row, viewId);
  }

  private static Intent intentFor(RemoteViews views, int viewId) throws ReflectiveOperationException {
    List<?> actions = views == null ? null : (List<?>) read(views, "mActions");
    for (Object action : actions == null ? List.of() : actions) {
      if ((int) read(action, "mViewId") != viewId) {
        continue;
      }
      for (Field field : action.getClass().getDeclaredFields()) {
        field.setAccessible(true);
        Object value = field.get(action);
        if (field.getName().equals("mResponse")) {
          value = read(value, "mFillIntent");
        }
        if (value instanceof Intent) {
          return (Intent) value;
        }
      }
    }
    return null;
  }

  public static RemoteViewsService.RemoteViewsFactory bindList(AppWidgetManager manager, int widgetId, int listId)
      throws ReflectiveOperationException {
    Intent intent = listIntent(manager, widgetId, listId);
    var service = Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
    var factory = Robolectric.setupService(service).onGetViewFactory(intent);
    factory.onCreate();
    factory.onDataSetChanged();
    return factory;
  }

  /** Shows one row of a bound list, as the list's adapter does: as a collection child. */
  public static View row(Context context, RemoteViews views) {
    views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
    return views.apply(context, null);
  }

  private static Object read(Object owner, String name) throws ReflectiveOperationException {
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        // declared further up
      }
    }
    throw new NoSuchFieldException(name);
  }
}
