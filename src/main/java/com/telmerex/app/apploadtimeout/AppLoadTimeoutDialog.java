/*
 * Shows a three-button dialog, inflated in onCreateView, that offers troubleshooting steps,
 * contact with support, or cancel. The troubleshoot button replaces this dialog with a
 * TroubleshootingStepsDialog on the parent fragment manager, and that dialog can reopen this one
 * on back. The first troubleshoot click in a process is reported to Sentry, but only before a
 * fixed cutoff date.
 */
package com.telmerex.app.apploadtimeout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.telmerex.app.MainActivity;
import com.telmerex.app.R;

import io.sentry.Sentry;

import java.time.LocalDate;

public class AppLoadTimeoutDialog extends DialogFragment {
    /**
     * Static, so it is shared by every instance for the life of the process; once set, later
     * troubleshoot clicks never send another message, even from a newly created dialog.
     */
    private static boolean hasClickedTroubleshootingStepsDialog = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_load_timeout_dialog, container, false);
        Button troubleshootButton = view.findViewById(R.id.button_troubleshoot);
        troubleshootButton.setOnClickListener(v -> {
            // This dialog is dismissed before the steps dialog is shown, so only one of the two is
            // on screen; the new one goes on the parent manager rather than this fragment's own.
            dismiss();
            new TroubleshootingStepsDialog().show(getParentFragmentManager(), null);
            LocalDate thirtyDaysFromIconUpdate = LocalDate.of(2023, 9, 10);
            // Both conditions must hold; after the cutoff date the flag stays false and nothing is
            // ever reported.
            if (!hasClickedTroubleshootingStepsDialog && LocalDate.now().isBefore(thirtyDaysFromIconUpdate)) {
                hasClickedTroubleshootingStepsDialog = true;
                Sentry.captureMessage("user clicked troubleshooting steps dialog");
            }
        });
        Button supportButton = view.findViewById(R.id.button_support);
        supportButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // Support only works when hosted by MainActivity; from any other activity the tap does
            // nothing and the dialog stays open.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).contactSupport();
            }
        });
        Button cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        return view;
    }
}
