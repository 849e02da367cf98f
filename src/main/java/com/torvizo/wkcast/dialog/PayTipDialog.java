/*
 * A non-cancelable dialog fragment shown after payment, with a title, a message and an optional
 * description passed as arguments. Its four tap targets open the app store page, close it, open
 * feedback after logging an event, or call the DismissListener before closing. show skips adding
 * the fragment when one with the same tag is already added, visible and resumed, and a showing
 * flag tracks show and dismiss.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.util.GroupLinkHelper;

public class PayTipDialog extends DialogFragment implements View.OnClickListener{

    private static final String TAG = "pay_tip_dialog";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DESC = "desc";

    /**
     * Set in show and cleared only in dismiss in this class.
     */
    private boolean showing = false;

    private DismissListener dismissListener;

    /**
     * Each tap target ends here, so the flag is cleared whichever one is used.
     */
    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    /**
     * message may be null; desc is typed non-null, but an empty value hides its view.
     */
    public static PayTipDialog newInstance(@NonNull String title, @Nullable String message, @NonNull String desc) {
        PayTipDialog fragment = new PayTipDialog();
        Bundle arg = new Bundle();
        arg.putString(KEY_TITLE, title);
        arg.putString(KEY_MESSAGE, message);
        arg.putString(KEY_DESC, desc);
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same event name as GuideDialog, so the two dialogs are not told apart in this
        // event.
        StatHelper.logInfo(getContext(), "score_dialog_show");
        View rootView = inflater.inflate(R.layout.dialog_after_pay, container, false);
        rootView.findViewById(R.id.flRateUs).setOnClickListener(this);
        rootView.findViewById(R.id.flShare).setOnClickListener(this);
        rootView.findViewById(R.id.imgFeedback).setOnClickListener(this);
        rootView.findViewById(R.id.imgClose).setOnClickListener(this);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView tvBlockCounts = (TextView) rootView.findViewById(R.id.tvBlockCounts);
        TextView tvBlockDesc = (TextView) rootView.findViewById(R.id.tvBlockDesc);
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(KEY_TITLE);
            String message = args.getString(KEY_MESSAGE);
            String desc = args.getString(KEY_DESC);
            // An empty title or message keeps the layout's own text rather than blanking it.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                tvBlockCounts.setText(message);
            }
            // Unlike title and message, an empty description hides its view.
            if (!TextUtils.isEmpty(desc)) {
                tvBlockDesc.setText(desc);
            } else {
                tvBlockDesc.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Every handled tap dismisses the dialog; only the feedback tap logs an extra event first.
        switch (v.getId()) {
            case R.id.flRateUs:
                openMarket();
                dismiss();
                break;
            case R.id.flShare:
                dismiss();
                break;
            case R.id.imgFeedback:
                StatHelper.logInfo(getContext(), "score_dialog_no");
                GroupLinkHelper.openFeedback(getContext());
                dismiss();
                break;
            case R.id.imgClose:
                // The listener is called only from the close button; the other taps dismiss
                // without it.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set even when the show below is skipped, so a second call while the first is
        // on screen still leaves isShowing true.
        showing = true;
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null ||
                !fragment.isAdded() ||
                !fragment.isVisible() ||
                !fragment.isResumed()
                ) {
            super.show(manager, tag);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public PayTipDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(false);
    }

    /**
     * Uses the class's fixed tag, so repeated calls find the earlier fragment and do not stack
     * copies.
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    /**
     * Opens a market URI for this app's package in a new task, swallowing any exception such as no
     * app handling the URI.
     */
    public void openMarket(){
        Uri uri = Uri.parse("market://details?id="+getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (Exception e){}
    }
}
