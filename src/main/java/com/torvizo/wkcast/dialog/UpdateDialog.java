/*
 * Shows a non-cancelable update prompt whose four tapped views route to an UpdateDialogListener
 * and then close the dialog. show and dismiss keep a showing flag in step so callers can ask
 * isShowing, and setDismissListener returns the dialog so it can be chained after newInstance.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.GroupLinkHelper;

/**
 * Update prompt with cancel, go, feedback and close views. A tap calls at most one listener method
 * and then dismiss.
 */
public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Optional; when null, taps still dismiss but no callback runs. It is called only from
     * onClick, so closing the dialog any other way does not reach it.
     */
    private UpdateDialogListener dismissListener;

    public static UpdateDialog newInstance() {
        return new UpdateDialog();
    }

    /**
     * Set by show and cleared by dismiss; a dismissal that bypasses these overrides leaves it
     * unchanged.
     */
    private boolean showing = false;


    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_checked, container, false);
        view.findViewById(R.id.flCancel).setOnClickListener(this);
        view.findViewById(R.id.flGo).setOnClickListener(this);
        view.findViewById(R.id.imgFeedback).setOnClickListener(this);
        view.findViewById(R.id.imgClose).setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Removes the title bar; it is requested here, before the dialog is returned, so it takes
        // effect ahead of the content view being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            // Clears the default window background so only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel and close both call onDismiss, go calls onUpdate, and feedback calls
        // GroupLinkHelper.openFeedback with no listener call; an unmatched id does nothing and
        // leaves the dialog open.
        switch (v.getId()) {
            case R.id.flCancel:
                // The listener runs before dismiss, so isShowing() still returns true inside the
                // callback.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
            case R.id.flGo:

                if (this.dismissListener != null) {
                    dismissListener.onUpdate();
                }
                dismiss();
                break;
            case R.id.imgClose:
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
            case R.id.imgFeedback:
                // The null check guards only the feedback call; dismiss runs either way.
                if (getContext() != null) {
                    GroupLinkHelper.openFeedback(getContext());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    public UpdateDialog setDismissListener(UpdateDialogListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, so the back key and outside taps cannot close it, leaving the
        // views handled in onClick as the way the user closes it.
        setCancelable(false);
    }

    public interface UpdateDialogListener {
        void onUpdate();

        void onDismiss();
    }
}
