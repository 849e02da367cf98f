/*
 * Rating prompt with four actions: rate in the store, share, send feedback, or close. newInstance
 * passes the title, counts text and description through fragment arguments, and onCreateView
 * applies them to the inflated layout. Each action runs its side effect and then dismisses.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.GroupLinkHelper;

public class ScoreDialog extends DialogFragment implements View.OnClickListener {

    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    private static final String DESC_KEY = "desc";

    /**
     * message may be null. An empty title or message keeps the layout's own text, while an empty
     * desc hides the description view.
     */
    public static ScoreDialog newInstance(@NonNull String title, @Nullable String message, @NonNull String desc) {
        ScoreDialog dialog = new ScoreDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        args.putString(DESC_KEY, desc);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside touches do not close it; imgClose is its close control.
        setCancelable(false);
    }

    /**
     * Set true in show and cleared only in dismiss. No dismiss or cancel callback in this class resets
     * it.
     */
    private boolean showing = false;

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show commits the transaction, so isShowing is already true before the
        // dialog appears.
        showing = true;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logged on each view inflation, including when the fragment re-creates its view.
        StatHelper.logInfo(getContext(), "score_dialog_show");
        View view = inflater.inflate(R.layout.dialog_score, container, false);
        view.findViewById(R.id.flRateUs).setOnClickListener(this);
        view.findViewById(R.id.flShare).setOnClickListener(this);
        view.findViewById(R.id.imgFeedback).setOnClickListener(this);
        view.findViewById(R.id.imgClose).setOnClickListener(this);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvBlocks = (TextView) view.findViewById(R.id.tvBlockCounts);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvBlockDesc);

        // Without arguments, every text view keeps the layout's text and the description stays
        // visible.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString(TITLE_KEY);
            String message = arguments.getString(MESSAGE_KEY);
            String desc = arguments.getString(DESC_KEY);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                tvBlocks.setText(message);
            }
            if (!TextUtils.isEmpty(desc)) {
                tvDesc.setText(desc);
            } else {
                // GONE also removes the description's space from the layout, not just its text.
                tvDesc.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retDialog = super.onCreateDialog(savedInstanceState);

        Window window = retDialog.getWindow();
        // Requested right after creation because window features must be set before content is
        // added; the transparent background leaves only the inflated layout's own drawing visible.
        retDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return retDialog;
    }

    @Override
    public void onClick(View v) {
        // Only rate-us and feedback log stats. Every handled id ends in dismiss, and an id that matches
        // no case does nothing.
        switch (v.getId()) {
            case R.id.flRateUs: {
                StatHelper.logInfo(getContext(), "score_dialog_yes");
                // openMarket runs before dismiss because it uses getContext and the fragment's
                // startActivity.
                openMarket();
                dismiss();
                break;
            }
            case R.id.flShare: {
                GroupLinkHelper.shareText(getContext(), getString(R.string.txt_share_action_info));
                dismiss();
                break;
            }
            case R.id.imgFeedback: {
                StatHelper.logInfo(getContext(), "score_dialog_no");
                GroupLinkHelper.openFeedback(getContext());
                dismiss();
                break;
            }
            case R.id.imgClose: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Same store URI as in MessageDialog. Exceptions from startActivity are swallowed.
     */
    public void openMarket() {
        // The URI is built from this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store in its own task instead of on this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // ignore it
        }
    }
}
