/*
 * Holds the inflated main-activity layout, whose root must be a CoordinatorLayout, and exposes it
 * through getRoot without finding any child views. Both inflate overloads inflate detached and
 * then delegate to bind, which only null-checks and casts the root.
 */
package com.telmerex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.telmerex.app.R;

public final class ActivityMainBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    private ActivityMainBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
    }

    @Override public CoordinatorLayout getRoot() { return rootView; }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and added afterwards, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        if (rootView == null) throw new NullPointerException("rootView");

        // A root of any other type fails here with ClassCastException.
        return new ActivityMainBinding((CoordinatorLayout) rootView);
    }
}
