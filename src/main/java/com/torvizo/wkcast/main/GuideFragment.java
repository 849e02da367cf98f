/*
 * Shows one page of the first-run guide, built from resource ids passed through the arguments
 * bundle. On the last page only, a start button is shown whose click opens MainActivity and closes
 * the guide activity. Earlier pages keep that button hidden but still in place. newInstance must
 * be used to create the fragment so that onCreateView has the ids it needs.
 */
package com.torvizo.wkcast.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torvizo.wkcast.intl.R;

/**
 * 首页引导页
 */

public class GuideFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreateView; both must use the same constants.
     */
    private static final String KEY_LAYOUT = "guidefragmentlayout";
    private static final String KEY_IMAGE = "guidefragmentimage";
    private static final String KEY_IS_LAST = "islastguidepage";
    private static final String KEY_TIPS = "TIPS";

    /**
     * Copied from the arguments in onCreateView; if there are no arguments they keep their
     * defaults of 0 and false.
     */
    private int layoutRes;
    private int imageRes;
    private boolean isLastPage;
    private int tipsRes;

    /**
     * layout, imgId and tips must be resource ids; they are stored under the KEY_ constants and
     * read back in onCreateView.
     */
    public static GuideFragment newInstance(int layout,
                                            int imgId,
                                            int tips,
                                            boolean isLastPage) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layout);
        args.putInt(KEY_IMAGE, imgId);
        args.putInt(KEY_TIPS, tips);
        args.putBoolean(KEY_IS_LAST, isLastPage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when getActivity() is null; otherwise starts MainActivity and finishes the current
     * activity, so Back does not return to the guide.
     */
    public void navigateToMain() {
        if (getActivity() != null) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutRes = bundle.getInt(KEY_LAYOUT);
            imageRes = bundle.getInt(KEY_IMAGE);
            isLastPage = bundle.getBoolean(KEY_IS_LAST);
            tipsRes = bundle.getInt(KEY_TIPS);
        }
        // The layout itself comes from the arguments, so different pages can use different layouts
        // as long as each has the views looked up below.
        View view = inflater.inflate(layoutRes, container, false);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.userguide_img_top);
        imageView.setBackgroundResource(imageRes);
        ((TextView) view.findViewById(R.id.tv_description)).setText(getString(tipsRes));
        // Not every guide layout needs a start button, hence the null checks below.
        final TextView tvStart = (TextView) view.findViewById(R.id.startTv);
        if (isLastPage) {
            if (tvStart != null) {
                tvStart.setVisibility(View.VISIBLE);
                tvStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToMain();
                    }
                });
            }
        } else {
            if (tvStart != null) {
                // INVISIBLE rather than GONE keeps the button's space, so the other views sit in
                // the same place on every page.
                tvStart.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
