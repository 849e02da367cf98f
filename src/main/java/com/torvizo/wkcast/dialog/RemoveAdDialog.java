/*
 * Asks the user to choose between removing ads and continuing with them, and decides from stored
 * counters when to pop up. showByCastTimes and showByLocalPlayTimes each skip ad-free users and
 * read a local counter and a matching value under an _OL key from PreferenceStore. When their rule
 * matches, they call tryShow, which checks the user again and turns show failures into false. The
 * chosen button is reported to an optional OnAdDialogListener, which has to be set before the
 * click.
 */
package com.torvizo.wkcast.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.torvizo.wkcast.ad.ads.AdManager;
import com.torvizo.wkcast.analytics.StatHelper;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.PreferenceStore;

public class RemoveAdDialog extends DialogFragment implements View.OnClickListener {

    public static final String REMOVE_AD_KEY = "remove_ad_dialog_after_3_times";
    /**
     * Keys of the stored values that the show methods compare against their local counters.
     */
    public static final String WEB_CAST_TIMES_ONLINE_KEY = "WEB_CAST_POPUP_TIMES_OL";
    public static final String LOCAL_PLAY_TIMES_ONLINE_KEY = "LOCAL_PLAY_POPUP_TIMES_OL";
    private OnAdDialogListener adListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cancel_ad, container, false);

        TextView btnSure = (TextView) root.findViewById(R.id.tv_dialog_ad_sure);
        TextView btnCancel = (TextView) root.findViewById(R.id.tv_dialog_ad_cancel);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Logged each time the view is inflated, so a re-created view counts as another popup.
        StatHelper.logInfo("DIALOG_REMOVE_AD_POPUP");
        return root;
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

    @Override
    public void onStart() {
        super.onStart();
        // The user must pick one of the two buttons; back presses and outside touches do not close
        // it.
        setCancelable(false);
    }

    /**
     * Each button logs its own event and notifies adListener if one is set. Every branch,
     * including unknown ids, ends in dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_ad_sure:
                StatHelper.logInfo("DIALOG_REMOVE_ADS");
                if (adListener != null) {
                    adListener.onRemoveAds();
                }
                dismiss();
                break;
            case R.id.tv_dialog_ad_cancel:
                StatHelper.logInfo("DIALOG_CONTINUE_WITH_ADS");
                if (adListener != null) {
                    adListener.onCancel();
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    public RemoveAdDialog setAdListener(final OnAdDialogListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public void showByCastTimes(Activity activity, FragmentManager fragmentManager) {
        if (activity == null || fragmentManager == null) {
            return;
        }

        //check has bought remove ad
        final boolean isAdFree = AdManager.isAdFree(activity);
        if (isAdFree) {
            return;
        }

        // The int casts require the stored values to be Integers; 0 is passed as the default.
        final int webCastTimeLocal = (int) PreferenceStore.get(activity, "WEB_CAST_POPUP_TIMES", 0);
        final int webCastTimeOnline = (int) PreferenceStore.get(activity, WEB_CAST_TIMES_ONLINE_KEY, 0);

        String logMessage = "displayByCastTimes: " + webCastTimeLocal + " == " + webCastTimeOnline;

        // Shows on exactly the third cast, then every webCastTimeOnline casts after it. Example
        // with a value of 5: local counts 3, 8 and 13 show, 4 to 7 do not. A value of 0 or less
        // limits it to the third cast, and the > 0 test also keeps the modulo from dividing by
        // zero.
        if (webCastTimeLocal == 3 || (webCastTimeOnline > 0 && webCastTimeLocal > 3 && (webCastTimeLocal - 3) % webCastTimeOnline == 0)) {
            tryShow(activity, fragmentManager, "popup_by_cast_times");
        }
    }

    public void showByLocalPlayTimes(Activity activity, FragmentManager fragmentManager) {
        if (activity == null || fragmentManager == null) {
            return;
        }

        //check has bought remove ad
        final boolean isAdFree = AdManager.isAdFree(activity);
        if (isAdFree) {
            return;
        }

        final int localPlayTimesLocal = (int) PreferenceStore.get(activity, "LOCAL_PLAY_POPUP_TIMES", 0);
        final int localPlayTimesOnline = (int) PreferenceStore.get(activity, LOCAL_PLAY_TIMES_ONLINE_KEY, 0);
        String logMessage = "displayByLocalPlayTimes: " + localPlayTimesLocal + " == " + localPlayTimesOnline;
        //exclude Integer_max_value case[which always do not pop]
        if (localPlayTimesLocal == Integer.MAX_VALUE) {
            return;
        }
        // Shows once the local count is positive and has reached the stored value. Example: a
        // value of 2 shows at count 2, and a value of 0 or below shows at count 1.
        if (localPlayTimesLocal > 0 && localPlayTimesLocal >= localPlayTimesOnline) {
            boolean show_success = tryShow(activity, fragmentManager, "popup_by_local_times");
            if (show_success) {
                // Only a successful show writes the marker, so a failed attempt is tried again on
                // the next call.
                PreferenceStore.put(activity, "LOCAL_PLAY_POPUP_TIMES", Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Returns true only when show did not throw. An empty tag or an ad-free user returns false.
     * fragmentManager is not null-checked here; the show methods above check it.
     */
    public boolean tryShow(Activity activity, FragmentManager fragmentManager, String tag) {
        // The ad-free check is repeated so that callers using tryShow directly follow the same
        // rule.
        if (activity == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        //check has bought remove ad
        final boolean isAdFree = AdManager.isAdFree(activity);
        if (isAdFree) {
            return false;
        }
        try {
            // super.show commits a fragment transaction. Any exception, such as the one raised
            // after the activity's state is saved or when the fragment is already added, is caught
            // and reported as false.
            super.show(fragmentManager, tag);
            return true;
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public static RemoveAdDialog newInstance() {
        RemoveAdDialog dialog = new RemoveAdDialog();
        return dialog;
    }

    /**
     * Each method is called before the dialog dismisses itself.
     */
    public interface OnAdDialogListener {
        void onRemoveAds();

        void onCancel();
    }
}
