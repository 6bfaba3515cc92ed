/*
 * Drives the coin reward animation inside an AR screen, using a root overlay view that holds a
 * coin image and a stub target. The host can be either of two BaseARActivity types; each public
 * constructor accepts one of them, and the type checks for audio and orientation pick the matching
 * cast. During setup the centres of the coin and the stub are measured once after layout.
 * showGoldView re-centres the coin, plays the sound and runs a move-then-spin animation. When the
 * animation ends or is cancelled, hideGoldView hides the overlay and stops the audio.
 */
package com.syviria.dreambook.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import android.app.Activity;

import com.syviria.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.util.ARUtil;

public class GoldShowView {

    private ImageView mGoldAnimView = null;
    private int mGoldAnimXpos = 0;
    private int mGoldAnimYpos = 0;
    private int mStubXpos = 0;
    private int mStubYpos = 0;

    private View mStubView = null;
    /** The AR screen of either root: com.syviria.dreambook or com.syviria.oldapp.dreambook BaseARActivity. */
    private Activity mContext = null;
    private View mRootView = null;
    private int mSamllGoldWidth = 0;
    private int mLargeGoldWidth = 0;
    private int mOffsetValue = 0;
    private int mMarginTop = 0;

    public GoldShowView(BaseARActivity context, View rootView) {
        this((Activity) context, rootView);
    }

    public GoldShowView(com.syviria.oldapp.dreambook.activity.BaseARActivity context, View rootView) {
        this((Activity) context, rootView);
    }

    private GoldShowView(Activity context, View rootView) {
        mContext = context;
        mRootView = rootView;
        // Dimension resources are converted to whole pixels here; later centre calculations use
        // half of the two coin widths.
        mSamllGoldWidth = (int) mContext.getResources().getDimension(R.dimen.star_icon_width);
        mLargeGoldWidth = (int) mContext.getResources().getDimension(R.dimen.gold_anim_width);
        mOffsetValue = (int) mContext.getResources().getDimension(R.dimen.login_register_3);
        mMarginTop = (int) mContext.getResources().getDimension(R.dimen.login_register_22);
        initView();
    }

    private void initView() {
        if (null != mRootView) {
            mStubView = mRootView.findViewById(R.id.iv_stub);
            mGoldAnimView = (ImageView) mRootView.findViewById(R.id.iv_gold_anim);
            mGoldAnimView.setBackgroundResource(R.drawable.translate_anim_1);
            // getX and getY are only valid after layout, so the coordinates are read in a posted
            // runnable rather than right away.
            mGoldAnimView.post(new Runnable() {

                @Override
                public void run() {
                    // Stores centres rather than corners, for example a stub at x 100 with a small
                    // coin width of 40 gives a centre x of 120.
                    mStubXpos = (int) mStubView.getX() + mSamllGoldWidth/2;
                    mStubYpos = (int) mStubView.getY() + mSamllGoldWidth/2;
                    mGoldAnimXpos = (int) mGoldAnimView.getX() + mLargeGoldWidth/2;
                    mGoldAnimYpos = (int) mGoldAnimView.getY() + mLargeGoldWidth/2;
                }
            });
        }
    }

    private void startAnimation(ImageView iv) {

        PropertyValuesHolder pvhX = null;
        PropertyValuesHolder pvhY = null;
        // The swap changes the stored fields for good. In landscape it keeps x at least as large
        // as y, and in portrait it keeps x no larger than y, so repeated plays stay consistent.
        if (isLandscape()) {
            if (mGoldAnimXpos < mGoldAnimYpos) {
                int temp = mGoldAnimXpos;
                mGoldAnimXpos = mGoldAnimYpos;
                mGoldAnimYpos = temp;
            }
            pvhX = PropertyValuesHolder.ofFloat("translationX", 0, -mOffsetValue);
            // If no swap took place, mGoldAnimYpos minus half the large width is the coin's top
            // edge, so with a top of 400 and a margin of 60 the coin moves up by 460 pixels.
            pvhY = PropertyValuesHolder.ofFloat("translationY", 0, -(mGoldAnimYpos + mMarginTop - mLargeGoldWidth / 2));
        } else {
            if (mGoldAnimXpos > mGoldAnimYpos) {
                int temp = mGoldAnimXpos;
                mGoldAnimXpos = mGoldAnimYpos;
                mGoldAnimYpos = temp;
            }
            // In portrait the coin travels from its own centre to the stub centre; with a stub
            // centre x of 120 and a coin centre x of 540 it moves 420 pixels left.
            pvhX = PropertyValuesHolder.ofFloat("translationX", 0, mStubXpos - mGoldAnimXpos);
            pvhY = PropertyValuesHolder.ofFloat("translationY", 0, mStubYpos - mGoldAnimYpos);
        }
        ObjectAnimator translateBouncer = ObjectAnimator.ofPropertyValuesHolder(iv, pvhY, pvhX).setDuration(800);
        ObjectAnimator rotationBouncer = ObjectAnimator.ofFloat(iv, "rotationY", new float[] { 0, 360 }).setDuration(800);
        AnimatorSet animSet = new AnimatorSet();
        // The 360-degree spin starts only after the 800 ms move ends, so one full play lasts about
        // 1600 ms.
        animSet.play(rotationBouncer).after(translateBouncer);
        // The listener is on the whole set, so the coin becomes visible when the set starts and
        // the overlay is hidden only once both animators finish, or if the set is cancelled.
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mGoldAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                hideGoldView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hideGoldView();
            }
        });
        animSet.start();

    }

    /**
     * Plays the coin animation, or takes it away.
     */
    public void showGold(boolean isShowGold) {
        if (isShowGold) {
            showGoldView();
        } else {
            hideGoldView();
        }
    }

    public void showGoldView() {
        if (null != mRootView) {
            mRootView.setVisibility(View.VISIBLE);
            // The coin's layout params are read as FrameLayout params. Gravity is reset to centre
            // so each play starts from the spot measured during setup.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGoldAnimView.getLayoutParams();
            if (layoutParams.gravity != Gravity.CENTER) {
                layoutParams.gravity = Gravity.CENTER;
                mGoldAnimView.setLayoutParams(layoutParams);
            }
            mGoldAnimView.setBackgroundResource(R.drawable.translate_anim_1);
            // Posting lets the gravity and background changes take effect before the sound, the
            // swapped drawable and the animations start.
            mGoldAnimView.post(new Runnable() {

                @Override
                public void run() {
                    playAudio(R.raw.gold);
                    mGoldAnimView.setBackgroundResource(R.drawable.animation_scroll_volume);
                    startAnimation(mGoldAnimView);
                    ARUtil.getInstance().startAnimDrawable(mGoldAnimView);
                }
            });
        }
    }

    private void hideGoldView() {
        if (null != mRootView) {
            // The coin is made INVISIBLE, so it keeps its place in the layout, while the whole
            // overlay is set to GONE.
            mGoldAnimView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGoldAnimView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            mGoldAnimView.setLayoutParams(layoutParams);
            mRootView.setVisibility(View.GONE);
            if (null != mContext) {
                stopResourceAudio();
            }
        }
    }


    private boolean isLandscape() {
        // Any host that isn't the first BaseARActivity type must be the other one, since the
        // public constructors accept only these two.
        if (mContext instanceof BaseARActivity) {
            return ((BaseARActivity) mContext).isLandscape();
        }
        return ((com.syviria.oldapp.dreambook.activity.BaseARActivity) mContext).isLandscape();
    }

    private void playAudio(int soundID) {
        if (mContext instanceof BaseARActivity) {
            ((BaseARActivity) mContext).playAudio(soundID);
        } else {
            ((com.syviria.oldapp.dreambook.activity.BaseARActivity) mContext).playAudio(soundID);
        }
    }

    private void stopResourceAudio() {
        if (mContext instanceof BaseARActivity) {
            ((BaseARActivity) mContext).stopResourceAudio();
        } else {
            ((com.syviria.oldapp.dreambook.activity.BaseARActivity) mContext).stopResourceAudio();
        }
    }
}
