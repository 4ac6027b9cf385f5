/*
 * Binding for a schedule item layout whose RelativeLayout root holds a calendar colour view, an
 * item container, an info container, a time label and a title. bind resolves the five ids in that
 * order and constructs the binding only when every lookup returns a view. The first null stops the
 * search and is reported by resource name. inflate creates the view detached, adds it to the
 * parent on request, and routes through bind, so both paths are checked the same way.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telmerex.app.R;

public final class ScheduleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView calendarColor;

  /**
   * Found by id under the root, so it is a child view distinct from the RelativeLayout returned by
   * getRoot.
   */
  @NonNull
  public final LinearLayout scheduleItem;

  @NonNull
  public final LinearLayout scheduleItemInfo;

  @NonNull
  public final TextView timeString;

  @NonNull
  public final TextView title;

  private ScheduleItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView calendarColor,
      @NonNull LinearLayout scheduleItem, @NonNull LinearLayout scheduleItemInfo,
      @NonNull TextView timeString, @NonNull TextView title) {
    this.rootView = rootView;
    this.calendarColor = calendarColor;
    this.scheduleItem = scheduleItem;
    this.scheduleItemInfo = scheduleItemInfo;
    this.timeString = timeString;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.schedule_item, parent, false);
    // Requires a non-null parent when attachToParent is true, since the inflater was told not to
    // attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it identifies the failed one; for
    // example, a missing timeString stops there and title is never searched.
    missingId: {
      id = R.id.calendarColor;
      TextView calendarColor = ViewBindings.findChildViewById(rootView, id);
      if (calendarColor == null) {
        break missingId;
      }

      id = R.id.schedule_item;
      LinearLayout scheduleItem = ViewBindings.findChildViewById(rootView, id);
      if (scheduleItem == null) {
        break missingId;
      }

      id = R.id.scheduleItemInfo;
      LinearLayout scheduleItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (scheduleItemInfo == null) {
        break missingId;
      }

      id = R.id.timeString;
      TextView timeString = ViewBindings.findChildViewById(rootView, id);
      if (timeString == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only once all five views are non-null; the root cast happens here, last.
      return new ScheduleItemBinding((RelativeLayout) rootView, calendarColor, scheduleItem,
          scheduleItemInfo, timeString, title);
    }
    // Converts the integer id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
