/*
 * Full-screen guide step that can't be cancelled and whose only interaction is a tap on its
 * picture, which is forwarded to the optional OnNextListener. The tap does not dismiss the dialog,
 * so closing it is left to the caller. showOnce and dismissIfShown share the shown flag, so an
 * instance is shown and logged once until dismissIfShown clears it.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.intl.R;

public class GuideStepTwoDialog extends DialogFragment implements View.OnClickListener {

    private OnNextListener nextListener = null;

    public static GuideStepTwoDialog newInstance() {
        return new GuideStepTwoDialog();
    }

    /**
     * Set by showOnce and cleared only by dismissIfShown; a dismiss made any other way leaves it
     * true.
     */
    private Boolean shown = false;

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, so back presses and outside touches never close the step.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_yindao_two, container, false);
        ImageView pic = view.findViewById(R.id.yindao_step_two_pic);
        pic.setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retDialog = super.onCreateDialog(savedInstanceState);

        Window window = retDialog.getWindow();
        retDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_80)));
        }
        return retDialog;
    }

    @Override
    public void onClick(View v) {
        // No dismiss happens here; without a listener the tap has no effect and the step stays on
        // screen.
        if (nextListener != null) {
            nextListener.onNext();
        }
    }

    public void dismissIfShown() {
        if (shown) {
            // dismiss runs first and the flag is then cleared, so a later showOnce on this
            // instance shows it again.
            this.dismiss();
            shown = false;
        }
    }

    public void setNextListener(OnNextListener nextListener) {
        this.nextListener = nextListener;
    }

    public void showOnce(FragmentManager manager, String tag) {
        // The stat event is logged at most once per instance, before show, and only while shown is
        // false.
        if (!shown) {
            StatHelper.logInfo(getContext(), "show_yindao_step_two");
            show(manager, tag);
            shown = true;
        }
    }

    public interface OnNextListener {
        void onNext();
    }
}
