/*
 * Shows one page of a guide inside a pager that is hosted by a parent fragment. Each page sets an
 * image and a description from resource ids in its arguments. On the last page a close icon is
 * shown, and a click on it dismisses the parent when that parent is a DialogFragment. Pages always
 * use the same fixed layout, unlike GuideFragment.
 */
package com.torvizo.wkcast.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torvizo.wkcast.intl.R;

/**
 * 首页引导页
 */
public class GuideViewPagerFragment extends Fragment {
    /**
     * Bundle keys read back in onCreateView; they must match the ones newInstance writes.
     */
    private static final String KEY_IMG_ID = "IMG_ID";
    private static final String KEY_DESC_ID = "DESC_ID";
    private static final String KEY_IS_LAST = "IS_LAST";

    /**
     * Both ids must be resource ids; onCreateView reads them back from the arguments bundle.
     */
    public static GuideViewPagerFragment newInstance(int imgId,
                                                     int strId,
                                                     boolean isLast) {
        GuideViewPagerFragment fragment = new GuideViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMG_ID, imgId);
        args.putInt(KEY_DESC_ID, strId);
        args.putBoolean(KEY_IS_LAST, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    public GuideViewPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first, so a page without arguments is still returned, just with
        // nothing filled in.
        View mainView = inflater.inflate(R.layout.user_guide_viewpager, container, false);
        Bundle args = getArguments();
        if (args != null) {
            int imgId = args.getInt(KEY_IMG_ID);
            int tipId = args.getInt(KEY_DESC_ID);
            ImageView imageView = (ImageView) mainView
                    .findViewById(R.id.userguide_img_top);
            // The image is set as the view's background, so it is stretched to the view bounds and
            // not scaled like a source image.
            imageView.setBackgroundResource(imgId);
            final ImageView imgClose = (ImageView) mainView.findViewById(R.id.img_close);
            final boolean isLast = args.getBoolean(KEY_IS_LAST);
            if (isLast) {
                imgClose.setVisibility(View.VISIBLE);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click does nothing unless the parent is a DialogFragment.
                        Fragment parent = getParentFragment();
                        if (parent != null && parent instanceof DialogFragment) {
                            DialogFragment act = ((DialogFragment) parent);
                            act.dismiss();
                        }
                    }
                });
            } else {
                // GONE drops the close icon from layout entirely on every page but the last.
                imgClose.setVisibility(View.GONE);
            }
            ((TextView) mainView.findViewById(R.id.tv_description)).setText(tipId);
        }
        return mainView;
    }
}
