/*
 * Base dialog fragment that wraps content in a SlidingLayout and dismisses itself once the panel
 * has slid all the way. onCreateView inflates the sliding shell and a translucent preview view
 * behind it, and subclasses then pass their own view to addContent, which places it below the
 * status bar. As the panel slides, onSlide moves the preview from a third of the screen width to
 * the left back to 0.
 */
package com.syviria.dreambook.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.view.widget.SlidingLayout;

public class SlidingBaseDialogFragment extends DialogFragment implements SlidingLayout.SlidingListener {
    protected View rootView;
    private View previewView;
    private float slideDistance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.sliding_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -33/99 equals -1/3, so a 1080 px wide screen gives -360 px.
        slideDistance = getResources().getDisplayMetrics().widthPixels * (-33f / 99f);
        rootView = inflater.inflate(R.layout.slide_layout, container, false);
        previewView = rootView.findViewById(R.id.iv_preview);
        SlidingLayout slideLayout = (SlidingLayout) rootView.findViewById(R.id.slide_layout);
        slideLayout.setShadowResource(R.drawable.sliding_back_shadow);
        slideLayout.setSlidingListener(this);
        if (Build.VERSION.SDK_INT >= 16) {
            previewView.setBackground(getResources().getDrawable(R.drawable.translucent_background_model));
        } else {
            previewView.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background_model));
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // The status bar is translucent from API 19, which is why addContent pushes its
            // content down by the status bar height.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return rootView;
    }

    protected void addContent(View contentView) {
        // Must run after onCreateView has set rootView; before that rootView is null and the check
        // skips adding silently.
        if (rootView instanceof ViewGroup) {
            FrameLayout contentFrameLayout = (FrameLayout) rootView.findViewById(R.id.content_view);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            params.topMargin = ARUtil.getInstance().getStatusBarHeight(getActivity());
            contentFrameLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            contentFrameLayout.addView(contentView, params);
        }
    }

    @Override
    public void onSlide(View panel, float slideOffset) {
        // Offsets of 0 or less are ignored. At 0.75 on a 1080 px screen the preview sits at -360 ×
        // 0.25 = -90 px, and reaching 1 resets it to 0 and dismisses the dialog.
        if (slideOffset <= 0)
            return;
        if (slideOffset < 1) {
            previewView.setTranslationX(slideDistance * (1 - slideOffset));
        } else {
            previewView.setTranslationX(0);
            dismiss();
        }
    }
}
