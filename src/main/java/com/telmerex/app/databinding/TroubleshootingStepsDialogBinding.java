/*
 * Binding for the troubleshooting dialog layout: a ScrollView root wrapping the LinearLayout that
 * TroubleshootingStepsDialog fills with numbered rows. bind requires that container and throws a
 * NullPointerException naming its id when it is absent. inflate creates the view detached, adds it
 * to the parent only on request, and then calls bind.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telmerex.app.R;

public final class TroubleshootingStepsDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The container that rows are appended to; the dialog itself finds it with findViewById rather
   * than through this field.
   */
  @NonNull
  public final LinearLayout numberedListContainer;

  private TroubleshootingStepsDialogBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout numberedListContainer) {
    this.rootView = rootView;
    this.numberedListContainer = numberedListContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TroubleshootingStepsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TroubleshootingStepsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.troubleshooting_steps_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TroubleshootingStepsDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.numberedListContainer;
      LinearLayout numberedListContainer = ViewBindings.findChildViewById(rootView, id);
      if (numberedListContainer == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other type fails the cast here after the container
      // lookup has succeeded.
      return new TroubleshootingStepsDialogBinding((ScrollView) rootView, numberedListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
