/*
 * Builds a dialog of numbered troubleshooting steps, each a NumberedTextView appended to the
 * layout's list container in call order. Some steps carry tappable spans from
 * FluentSpannableBuilder that reload the app or contact support through MainActivity, or open
 * store pages with ACTION_VIEW intents. The back key is rerouted so it closes this dialog and
 * reopens AppLoadTimeoutDialog, letting the two dialogs hand off to each other.
 */
package com.telmerex.app.apploadtimeout;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telmerex.app.MainActivity;
import com.telmerex.app.R;
import com.telmerex.app.helpers.FluentSpannableBuilder;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class TroubleshootingStepsDialog extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.troubleshooting_steps_dialog, container, false);

        LinearLayout numberedListContainer = view.findViewById(R.id.numberedListContainer);
        Context context = getContext();
        // The counter starts at 1 and every add advances it, so the first accept gets "1." and the
        // sixth gets "6."; an AtomicInteger is used because the lambda can only capture
        // effectively final locals.
        AtomicInteger numberCounter = new AtomicInteger(1);
        // Each call creates a new row with the current number and appends it, so reordering the
        // accept calls below renumbers the steps.
        Consumer<CharSequence> addNumberedText = (text) -> numberedListContainer.addView(new NumberedTextView(context, numberCounter.getAndIncrement(), text));

        addNumberedText.accept("Ensure you have a stable internet connection.");
        // Only "Reload the app" is clickable and the period is plain text; the reload runs only
        // under MainActivity, and other hosts ignore the tap.
        addNumberedText.accept(new FluentSpannableBuilder()
                .add("Reload the app", v -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).reload();
                    }
                })
                .add(".")
                .build()
        );
        // The span starts a view intent through this fragment's startActivity, which requires the
        // fragment to still be attached when tapped.
        addNumberedText.accept(new FluentSpannableBuilder()
                .add("Update FlowSavvy", v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telmerex.app"))))
                .add(" to the latest version.")
                .build()
        );
        // Two separate clickable spans in one row, each opening its own store page, joined by
        // plain text.
        addNumberedText.accept(new FluentSpannableBuilder()
                .add("Update Chrome", v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome"))))
                .add(" and ")
                .add("System WebView", v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"))))
                .add(". We use these to display important content sometimes.")
                .build()
        );
        // This span triggers the same contactSupport action as the support button in
        // AppLoadTimeoutDialog, and does nothing under any other host activity.
        addNumberedText.accept(new FluentSpannableBuilder()
                .add("Reach out to ")
                .add("support@planner.example", v -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).contactSupport();
                    }
                })
                .add(". This is the fastest way to get help.")
                .build()
        );
        // A plain text row with no clickable spans.
        addNumberedText.accept("After you reach out, we'll look into your issue ASAP. In the meantime, feel free to get started at planner.example on a desktop.");


        // By default, the back button just dismisses the dialog. Instead, it should go back to
        // the app load timeout dialog.
        overrideBackButton();

        return view;
    }

    /**
     * Installs a key listener on the dialog so back closes it and shows a fresh
     * AppLoadTimeoutDialog; if there is no dialog yet it returns without changes, and back keeps
     * its default dismiss.
     */
    private void overrideBackButton() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Acting only on ACTION_UP keeps one press from being handled on both down and up,
            // which would open two timeout dialogs. Returning true consumes the event so the
            // default dismiss does not also run, while other keys return false and keep default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                new AppLoadTimeoutDialog().show(getParentFragmentManager(), null);
                return true;
            }
            return false;
        });
    }
}
