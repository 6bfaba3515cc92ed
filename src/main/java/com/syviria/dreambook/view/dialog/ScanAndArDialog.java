/*
 * Shows a full-screen dialog where the user picks book-cover scanning or the AR screen, with two
 * icons that fly out from the center when it opens and fly back before it closes. onCreateView
 * finds the views, computes the two target offsets and starts the opening run. startIconAnimation
 * drives both directions and chooses applyScanFrame or applyArFrame by the animationReversed flag,
 * which flips at the end of each run. Every dismissal, whether from the cancel icon, the
 * background or an icon tap, goes through dismissWithAnimation, and icon taps start their screen
 * after the same 500 ms delay.
 */
package com.syviria.dreambook.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.ScanActivity;
import com.syviria.oldapp.dreambook.activity.ShenDengActivity;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.BezierUtils;
import com.syviria.oldapp.dreambook.util.IntentUtils;
import com.syviria.oldapp.dreambook.util.DensityUtil;

public class ScanAndArDialog extends ToolbarDialogFragment implements
        View.OnClickListener {

    /**
     * Set in onCreateView from getActivity(); being static, it holds the activity of the most
     * recently created instance and is read by every helper here.
     */
    private static MainManageActivity activity;

    private ImageView scanIcon;
    private ImageView arIcon;
    private ImageView cancelIcon;
    private ImageView pointMeIcon;

    /**
     * Target translations relative to the icons' resting spots: index 0 for the scan icon, index 1
     * for the AR icon; filled by initPositions before the first frame.
     */
    private PointF[] iconPositions;
    private View rootView;
    /**
     * The end of an opening run shows the point-me hint only when this is true; it starts false.
     */
    private static boolean pointMeEnabled = false;
    /**
     * False while the icons still have to fly out; flipped at each animation end so that the next
     * startIconAnimation call plays the other direction.
     */
    private boolean animationReversed = false;


    private void setListeners() {
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        scanIcon.setOnClickListener(this);
        arIcon.setOnClickListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
    }

    private void initPositions() {
        iconPositions = new PointF[2];
        // A dimension resource scaled through DensityUtil.getScaledSize; its negative becomes y,
        // so both icons end above where they start.
        float help = activity.getResources().getDimension(R.dimen.login_register_50);
        float scale = DensityUtil.getScaledSize(activity, help);
        int width = DensityUtil.getScreenWidth(activity);
        // Integer division: on a 1080 px wide screen, -width / 5 is -216 and width / 5 is 216,
        // which places the icons symmetrically left and right.
        iconPositions[0] = new PointF(-width / 5, -scale);
        iconPositions[1] = new PointF(width / 5, -scale);
    }

    private void findViews() {
        scanIcon = (ImageView) rootView.findViewById(R.id.iv_scan);
        arIcon = (ImageView) rootView.findViewById(R.id.iv_ar);
        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
        pointMeIcon = (ImageView) rootView.findViewById(R.id.iv_point_me);
    }


    private void dismissWithAnimation() {
        if (pointMeIcon.getVisibility() == View.VISIBLE) {
            // The hint is hidden first so it does not stay on screen while the icons travel back.
            pointMeIcon.setVisibility(View.GONE);
        }
        // The direction follows animationReversed: after an opening run has ended the icons
        // return, while a dismissal during the opening plays the forward motion again.
        startIconAnimation();
        // 500 ms lets the 400 ms animation run before the dialog goes away.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500);
    }


    // Moves an icon outwards from the center for an animation progress of 0..100.
    public void applyScanFrame(View target, float value, PointF target_point, float degreen, float scale) {
        // Rotation runs from -degreen at value 0 to upright at 100; with degreen -270 the icon
        // starts at 270 degrees and unwinds to 0.
        target.setRotation(-degreen + (degreen / 100 * value));

        // Scale grows linearly toward the maximum but is applied only while it is non-negative and
        // strictly below that maximum. With 2.5, a value of 40 gives 1.0, and values of 100 or
        // more, which the overshoot produces, keep the last scale.
        if (scale / 100 * value < scale && scale / 100 * value >= 0) {
            target.setScaleX(scale / 100 * value);
            target.setScaleY(scale / 100 * value);
        }

        // Translation is still applied above 100, so the overshoot carries the icon past
        // target_point with t greater than 1 before the final value of 100 sets t to 1.
        if (value >= 0) {
            PointF p = BezierUtils.interpolate(new PointF(0, 0), target_point, value / 100);
            target.setTranslationX(p.x);
            target.setTranslationY(p.y);
        }
    }

    public boolean isPointMeHidden() {
        // The flag lives in the private magic_lamp_data preferences; the default false means the
        // hint has not been shown yet.
        SharedPreferences sp = activity.getSharedPreferences("magic_lamp_data", Context.MODE_PRIVATE);
        return sp.getBoolean("notShowPointMe", false);
    }

    public void markPointMeShown() {
        SharedPreferences sp = activity.getSharedPreferences("magic_lamp_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notShowPointMe", true);
        // commit writes synchronously, so later isPointMeHidden checks return true and the hint
        // does not appear again.
        editor.commit();
    }

    // Moves an icon back to the center, reversing the progress of 0..100.
    public void applyArFrame(View target, float value, PointF target_point, float degreen, float scale) {
        // Inverts progress so the icon travels from its target back to the origin: a value of 80
        // becomes 20.
        value = (100 - value);
        target.setRotation(-degreen + (degreen / 100 * value));

        // Applied only below the maximum, and a scaled value under 1 is clamped to 1. With 2.5, an
        // inverted value of 20 (0.5) shows the icon at normal size instead of shrinking it.
        if (scale / 100 * value < scale) {
            if (scale / 100 * value >= 1) {
                target.setScaleX(scale / 100 * value);
                target.setScaleY(scale / 100 * value);
            } else {
                target.setScaleX(1);
                target.setScaleY(1);
            }
        }

        // Strictly between 0 and 100 the icon follows the path. When the overshoot makes the
        // inverted value negative, the icon is pinned to the t = 0 point, and at exactly 0 or 100
        // the previous translation stays.
        if (value < 100 && value > 0) {
            PointF p = BezierUtils.interpolate(new PointF(0, 0), target_point, value / 100);
            target.setTranslationX(p.x);
            target.setTranslationY(p.y);
        } else if (value < 0) {
            PointF p = BezierUtils.interpolate(new PointF(0, 0), target_point, 0);
            target.setTranslationX(p.x);
            target.setTranslationY(p.y);
        }
    }


    public void startIconAnimation() {
        // Progress runs from 0 to 100 over 400 ms; OvershootInterpolator pushes the value past 100
        // near the end before it returns to 100.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(400);
        animator.setInterpolator(new OvershootInterpolator());

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The hint appears only after an opening run, when pointMeEnabled is set and the
                // stored flag is absent; the 150 ms delay makes it follow the trailing icon.
                if (!animationReversed && pointMeEnabled && !isPointMeHidden()) {
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointMeIcon.setVisibility(View.VISIBLE);
                            markPointMeShown();
                        }
                    }, 150);
                }
                animationReversed = !animationReversed;
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Captured as final so the delayed runnable below applies this frame's value.
                final float value = (float) animation.getAnimatedValue();

                if (!animationReversed) {
                    applyScanFrame(scanIcon, value, iconPositions[0], -270, 2.5f);

                    // The AR icon replays each frame 150 ms later, so it trails the scan icon
                    // outward.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyScanFrame(arIcon, value, iconPositions[1], 270, 2.5f);
                        }
                    }, 150);
                } else {
                    // On the way back the order swaps: the AR icon moves first and the scan icon
                    // trails by 150 ms.
                    applyArFrame(arIcon, value, iconPositions[1], 270, 2.5f);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyArFrame(scanIcon, value, iconPositions[0], 270, 2.5f);
                        }
                    }, 150);
                }
            }
        });
        animator.start();
    }


    @Override
    public void onClick(View v) {
        dismissWithAnimation();
        switch (v.getId()) {
            case R.id.iv_scan:
                DataStatistics.getInstance(activity).pressQRcodeScanButton();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scan screen opens only when the application's isEnabled() returns
                        // true; otherwise the tap only records the button press.
                        if (((MainApplication) activity.getApplication()).isEnabled()) {
                            DataStatistics.getInstance(activity).scanBookCover();
                            Intent intent = new Intent(activity, ScanActivity.class);
                            intent.putExtra("fromwhere", "bookStore");
                            // The intent carries fromwhere = bookStore and is handed to
                            // IntentUtils together with the activity's content view.
                            IntentUtils.getInstance().putBitmapToIntent(intent, activity.findViewById(android.R.id.content));
                            activity.startActivity(intent);

                        }
                    }
                }, 500);
                break;

            case R.id.iv_ar:
                DataStatistics.getInstance(activity).pressARScanPutButton();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ShenDengActivity.class);
                        activity.startActivity(intent);
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen, title-less theme so the dialog's background covers the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.scan_ar_select_popup, container, false);
        // The activity and views must be set before initPositions and setListeners read them, and
        // before startIconAnimation plays the opening run.
        activity = (MainManageActivity) getActivity();
        findViews();
        initPositions();
        setListeners();
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.scan_ar_bg);
        startIconAnimation();
        return rootView;
    }

}
