/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment; the message comes from the fragment
 * arguments and the key handling is supplied from outside.
 */
package com.norvevex.haloha.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Modal spinner showing the "progress_message" argument. It cannot be cancelled by touching
 * outside; back keys go to the listener set with setOnKeyListener.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Kept so that onCreateDialog applies it whenever the dialog is built, whether the setter ran
     * before or after show.
     */
    private DialogInterface.OnKeyListener onKeyListener;

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        // A dialog that already exists would never see the stored value, so the listener is set on
        // it directly as well.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(onKeyListener);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        Bundle args = getArguments();
        if (args != null) {
            dialog.setMessage(args.getString("progress_message"));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(onKeyListener);
        return dialog;
    }
}
