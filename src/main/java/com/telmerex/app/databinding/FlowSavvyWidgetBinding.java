/*
 * Binding for a widget layout with a header, date label, list, empty view, offline banner and plus
 * button under a LinearLayout root. bind checks the six child ids in a fixed order and builds the
 * binding only when all are found. The first missing one stops the lookups and is reported by
 * resource name in a NullPointerException. The inflate overloads create the view detached, add it
 * to the parent when asked, then pass it through bind.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telmerex.app.R;

public final class FlowSavvyWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ListView eventList;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView offlineBanner;

  @NonNull
  public final ImageButton plusButton;

  private FlowSavvyWidgetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView date, @NonNull TextView emptyView, @NonNull ListView eventList,
      @NonNull LinearLayout header, @NonNull TextView offlineBanner,
      @NonNull ImageButton plusButton) {
    this.rootView = rootView;
    this.container = container;
    this.date = date;
    this.emptyView = emptyView;
    this.eventList = eventList;
    this.header = header;
    this.offlineBanner = offlineBanner;
    this.plusButton = plusButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowSavvyWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlowSavvyWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flow_savvy_widget, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlowSavvyWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the container.
      LinearLayout container = (LinearLayout) rootView;

      // Lookups run date, empty_view, event_list, header, offline_banner, plus_button; if both
      // header and plus_button are missing, only header is named.
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.event_list;
      ListView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.offline_banner;
      TextView offlineBanner = ViewBindings.findChildViewById(rootView, id);
      if (offlineBanner == null) {
        break missingId;
      }

      id = R.id.plus_button;
      ImageButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      return new FlowSavvyWidgetBinding((LinearLayout) rootView, container, date, emptyView,
          eventList, header, offlineBanner, plusButton);
    }
    // id still holds the last assigned id, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
