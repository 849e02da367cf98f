/*
 * Full-screen guide step that the caller shows through showOnce and that can't be cancelled. It
 * ends when the user taps either the finish button or the underlined help link. Every click first
 * records a preference flag. Then it either just dismisses, or opens NormalBrowserActivity on a
 * fixed help page and dismisses. Last, it calls the optional OnNextListener so the caller can move
 * on. The shown flag is shared by showOnce and dismissIfShown on the same instance, and the
 * listener must be set before a click to be notified.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torvizo.wkcast.activity.NormalBrowserActivity;
import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.PreferenceStore;

public class GuideStepThreeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Extra names under which the help page address and its display title are put into the browser
     * intent.
     */
    private static final String URL_KEY = "key_url";
    private static final String TITLE_KEY = "key_title";

    private final static String FAILURE_PAGE_URL = "http://static.castapp.example/help/cast_failure.html";

    /**
     * Set once showOnce has called show; cleared only by dismissIfShown.
     */
    private Boolean shown = false;
    private OnNextListener nextListener = null;

    public static GuideStepThreeDialog newInstance() {
        return new GuideStepThreeDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so back presses and outside touches do not close the guide.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL. The full-screen no-title theme makes the step cover the whole
        // screen, and onCreateDialog then gives the window the black_80 background.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_yindao_three, container, false);
        TextView castFailurePageTv = (TextView) view.findViewById(R.id.yindao_three_cast_failure_help_page);
        // setFlags replaces the paint's flags with only the underline flag, so the link text is
        // drawn underlined.
        castFailurePageTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        castFailurePageTv.setOnClickListener(this);
        TextView finishBtn = (TextView) view.findViewById(R.id.yindao_three_btn);
        finishBtn.setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retDialog = super.onCreateDialog(savedInstanceState);

        Window window = retDialog.getWindow();
        // Window features must be requested before the dialog's content is set, which happens
        // later when the fragment attaches its view, so this runs right after creation.
        retDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_80)));
        }
        return retDialog;
    }

    @Override
    public void onClick(View v) {
        // Recorded for every click, before the id is checked, so tapping the help link also marks
        // step three as clicked.
        PreferenceStore.put(getContext(), "click_yindao_step_three", true);
        switch (v.getId()) {
            case R.id.yindao_three_btn:
                GuideStepThreeDialog.this.dismiss();
                break;
            // Starts the browser with getContext() and then calls dismiss. The listener below still runs after
            // both.
            case R.id.yindao_three_cast_failure_help_page:
                Intent browserIntent = new Intent(GuideStepThreeDialog.this.getContext(), NormalBrowserActivity.class);
                browserIntent.putExtra(URL_KEY, FAILURE_PAGE_URL);
                browserIntent.putExtra(TITLE_KEY, GuideStepThreeDialog.this.getContext().getString(R.string.yindao_three_cast_failure));
                GuideStepThreeDialog.this.getContext().startActivity(browserIntent);
                GuideStepThreeDialog.this.dismiss();
                break;

        }
        // Reached after either case of the switch, so the caller is notified only after dismiss
        // has been requested.
        if (nextListener != null) {
            nextListener.onNext();
        }
    }

    /**
     * Does nothing unless this instance was shown through showOnce and not yet dismissed here.
     */
    public void dismissIfShown() {
        if (shown) {
            this.dismiss();
            shown = false;
        }
    }

    public void setNextListener(OnNextListener nextListener) {
        this.nextListener = nextListener;
    }

    /**
     * The click path calls dismiss directly rather than dismissIfShown, so shown stays true. A later
     * showOnce on this instance then does nothing.
     */
    public void showOnce(FragmentManager manager, String tag) {
        if (!shown) {
            StatHelper.logInfo(getContext(), "show_yindao_step_three");
            show(manager, tag);
            shown = true;
        }
    }

    /**
     * Called from onClick after either clickable view, once the dialog has been asked to dismiss.
     */
    public interface OnNextListener {
        void onNext();
    }
}
