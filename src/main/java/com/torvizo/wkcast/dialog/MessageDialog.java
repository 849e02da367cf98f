/*
 * Factories write the title and message into the fragment arguments, and onCreateDialog reads them
 * back. Because of that, the text comes from the arguments even when the framework re-creates the
 * fragment. The dialog can't be cancelled; it closes through its buttons or a caller's dismiss,
 * and isShowing exposes the flag kept across all close paths.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.intl.R;

/**
 * Alert with an optional title and message, a cancel button, and an ok button that opens this
 * app's store page. showing is set in show and cleared in dismiss, onCancel and onDismiss.
 */
public class MessageDialog extends DialogFragment {

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";

    /**
     * A null message is stored as is and later skipped by the same isEmpty check, leaving an alert
     * with only its buttons.
     */
    public static MessageDialog newInstance(@Nullable String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        // The empty title is skipped by the TextUtils check in onCreateDialog, so this instance shows no
        // title.
        args.putString(TITLE_KEY, "");
        args.putString(MESSAGE_KEY, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Unlike newInstance, a non-empty title here is shown by onCreateDialog.
     */
    public static MessageDialog newInstanceWithTitle(@NonNull String title, @Nullable String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start, so the back key and outside touches do not close the alert.
        setCancelable(false);
    }

    private boolean showing = false;

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No AlertDialog.Builder can be made without a context, so the plain default dialog is
        // returned.
        Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Null when the fragment was built without either factory; the default empty dialog is
        // returned then.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString(TITLE_KEY);
            String message = arguments.getString(MESSAGE_KEY);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            // Both buttons end in dismiss. Ok first calls openMarket.
            builder.setNegativeButton(R.string.dialog_xiaomi_check_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            }).setPositiveButton(R.string.dialog_xiaomi_check_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // openMarket comes before dismiss; it needs getContext for the package name
                    // and the fragment to start the activity.
                    openMarket();
                    dismiss();
                }
            });

            return builder
                    .create();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    public void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store in its own task instead of on this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from startActivity is swallowed, so openMarket never throws into the button handler.
        try {
            startActivity(intent);
        } catch (Exception e) {
            // ignore it
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showing = false;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing here as well as in dismiss covers closes that bypass this class's dismiss, such
        // as one made on the Dialog itself.
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show, which commits a fragment transaction, so isShowing is true from
        // this call on, even before the alert is visible.
        showing = true;
        super.show(manager, tag);
    }
}
