package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.torvizo.wkcast.intl.R;

/**
 * Spinner dialog. The image starts rotating as soon as its view is built, and the animation is
 * cleared in dismiss before the superclass call.
 */
public class LoadingDialog extends DialogFragment {

    private ImageView loadingView;
    private Animation rotateAnimation;

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both fields stay null until onCreateView runs, so a call before that does nothing.
     */
    private void startRotation() {
        if (loadingView != null && rotateAnimation != null) {
            loadingView.startAnimation(rotateAnimation);
        }
    }

    private void stopRotation() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    @Override
    public void dismiss() {
        // The animation is cleared first, while loadingView still refers to the view whose
        // animation was started.
        stopRotation();
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_markbookloading, container, false);
        loadingView = (ImageView) view.findViewById(R.id.markbook_loading);
        // Both fields are reassigned on every onCreateView, so startRotation always uses the current view
        // and a freshly loaded animation.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        startRotation();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retDialog = super.onCreateDialog(savedInstanceState);

        Window window = retDialog.getWindow();
        retDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return retDialog;
    }

    private boolean showing = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        showing = true;
        return super.show(transaction, tag);
    }

}
