/*
 * Binding for the timeout dialog layout: bind looks up the cancel, support and troubleshoot
 * buttons under the given root and stores them beside the LinearLayout root. inflate creates a
 * detached view, optionally adds it to the parent, then goes through bind, so every instance has
 * passed the same lookups. AppLoadTimeoutDialog finds the same buttons itself with findViewById.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telmerex.app.R;

public final class AppLoadTimeoutDialogBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button buttonCancel;

    public final Button buttonSupport;

    public final Button buttonTroubleshoot;

    private AppLoadTimeoutDialogBinding(LinearLayout rootView, Button buttonCancel, Button buttonSupport, Button buttonTroubleshoot) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonSupport = buttonSupport;
        this.buttonTroubleshoot = buttonTroubleshoot;
    }

    @Override public LinearLayout getRoot() { return rootView; }

    public static AppLoadTimeoutDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppLoadTimeoutDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_load_timeout_dialog, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static AppLoadTimeoutDialogBinding bind(View rootView) {
        // id always holds the id of the lookup in progress, so after a break it names the view
        // that was not found.
        int id;
        // Any failed lookup breaks out of this labeled block, skipping the constructor and landing
        // on the exception; lookups run cancel, support, troubleshoot, so only the first missing
        // one is reported.
        missingId: {
            id = R.id.button_cancel;
            Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) break missingId;

            id = R.id.button_support;
            Button buttonSupport = ViewBindings.findChildViewById(rootView, id);
            if (buttonSupport == null) break missingId;

            id = R.id.button_troubleshoot;
            Button buttonTroubleshoot = ViewBindings.findChildViewById(rootView, id);
            if (buttonTroubleshoot == null) break missingId;

            return new AppLoadTimeoutDialogBinding((LinearLayout) rootView, buttonCancel, buttonSupport, buttonTroubleshoot);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
