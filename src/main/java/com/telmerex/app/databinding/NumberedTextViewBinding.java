/*
 * Binding for the numbered row layout, whose LinearLayout root must contain a number TextView and
 * a text TextView. bind looks them up in that order and throws a NullPointerException naming the
 * first missing id. inflate produces a detached view, optionally adds it to a parent, and goes
 * through bind. NumberedTextView inflates the same layout into itself and uses findViewById
 * instead of this class.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telmerex.app.R;

public final class NumberedTextViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView text;

  private NumberedTextViewBinding(@NonNull LinearLayout rootView, @NonNull TextView number,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.number = number;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberedTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberedTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.numbered_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberedTextViewBinding bind(@NonNull View rootView) {
    int id;
    // A missing number view is reported before text is looked up, so with both gone only number is
    // named.
    missingId: {
      id = R.id.number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a non-LinearLayout root that lacks
      // children gets the missing-id error instead of ClassCastException.
      return new NumberedTextViewBinding((LinearLayout) rootView, number, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
