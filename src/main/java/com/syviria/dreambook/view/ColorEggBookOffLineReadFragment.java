/*
 * Shows the offline reading screen's fold-out menu of user-content buttons (link, video, picture,
 * audio recording, face recording), a trash target and an overlay that plays face-recording
 * videos. The constructor registers the fragment with the base class as its IUGCListener, so the
 * overridden hooks further down serve as its callbacks. onCreateView fills mRootView, lets the
 * base set up, then initView finds the views and routes their clicks to onClick. The open/close
 * button flips the shared mEditType between UN_EDIT and EDIT, and setViewState then animates the
 * five buttons out or back in. Every recording dialog works on the folder of the current
 * mOffLineMarkerIndex.
 */
package com.syviria.dreambook.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.IUGCListener;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;

public class ColorEggBookOffLineReadFragment extends OffLineReadFragment implements View.OnClickListener, IUGCListener {

    /**
     * Row holding the add buttons; made VISIBLE with a fade when the menu opens, set INVISIBLE
     * only once the close animation ends.
     */
    private View mTooltipParent = null;

    private View mOpenCloseView = null;

    private View mAddFaceRecordView = null;

    private View mAddLinkView = null;

    private View mAddVideoView = null;

    private View mAddPictureView = null;

    private View mAddRecordView = null;

    private View mCloseTooltipParentView = null;

    /**
     * Hint balloon next to the open/close button; filled from the second balloon text and hidden
     * by the first setBalloonViewVisible call.
     */
    private TextView mAddOpenCloseBalloonView = null;

    private View mUGCRubbishParentView = null;

    /**
     * Container for the face-recording overlay; it is only made visible when a video is played.
     */
    private FrameLayout mFaceRecordParentView = null;

    private FaceRecordView mFaceRecordView = null;

    public ColorEggBookOffLineReadFragment() {

        super();
        // Registering here, before any view exists, means the base already holds this listener
        // when its own onCreateView runs.
        setIUGCListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container the fragment shows no UI, and no field below is initialised.
        if (container == null) {

            return null;
        }

        // mRootView is set before the base call, so any use of mRootView inside super.onCreateView
        // finds this layout rather than null.
        mRootView = inflater.inflate(R.layout.fragment_color_egg_book_offline_layout, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // initView reads base fields such as mBalloonData, mShareBalloonView, mRubbishView's slot,
        // mContext and mMaxDragSize, so it runs after the base setup.
        initView(mRootView);

        mContext.setStarState();
        return mRootView;

    }

    /**
     * The parameter is the inflated root view, not a LayoutInflater; every lookup is made inside
     * it.
     */
    private void initView(View inflater) {

        mUGCRubbishParentView = inflater.findViewById(R.id.fl_ugc_rubbish_parent);

        mCloseTooltipParentView = inflater.findViewById(R.id.fl_close_tooltip_parent);

        mTooltipParent = inflater.findViewById(R.id.ll_tooltip_parent);

        mRubbishView = inflater.findViewById(R.id.iv_rubbish);

        mOpenCloseView = inflater.findViewById(R.id.iv_add_open_close);

        mAddFaceRecordView = inflater.findViewById(R.id.iv_add_face_record);

        mAddLinkView = inflater.findViewById(R.id.iv_add_link);

        mAddVideoView = inflater.findViewById(R.id.iv_add_video);

        mAddPictureView = inflater.findViewById(R.id.iv_add_picture);

        mAddRecordView = inflater.findViewById(R.id.iv_add_record);

        mAddOpenCloseBalloonView = (TextView) inflater.findViewById(R.id.tv_add_open_close_balloon);
        // Made visible each time the view is built, so the hint shows again after the view is
        // recreated.
        mAddOpenCloseBalloonView.setVisibility(View.VISIBLE);

        // One text only fills the share balloon; two or more put the first on the share balloon
        // and the second here, so ["a","b","c"] gives "a" and "b" and drops "c". Null or empty
        // data leaves both texts as laid out.
        if (mBalloonData != null && mBalloonData.size() > 0) {

            if (mBalloonData.size() == 1) {

                mShareBalloonView.setText(mBalloonData.get(0));

            } else {

                mShareBalloonView.setText(mBalloonData.get(0));

                mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
            }
        }

        View backView = inflater.findViewById(R.id.iv_back);

        backView.setOnClickListener(this);

        mOpenCloseView.setOnClickListener(this);

        mAddFaceRecordView.setOnClickListener(this);

        mAddLinkView.setOnClickListener(this);

        mAddVideoView.setOnClickListener(this);

        mAddPictureView.setOnClickListener(this);

        mAddRecordView.setOnClickListener(this);

        mFaceRecordParentView = (FrameLayout) inflater.findViewById(R.id.fl_face_record_parent);
        // Built last, once mFaceRecordParentView is found; the overlay hooks below use both fields
        // and check only mFaceRecordView.
        mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView, mMaxDragSize);
    }

    @Override
    public void onClick(View view) {

        if (view == null) {

            return;
        }

        // The base handles every click first, then the cases below add this screen's own steps.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.iv_back:
            // iv_explore shares the back path, though initView only attaches this listener to
            // iv_back.
            case R.id.iv_explore://返回探索界面
                resetCustomButton();
                resetUGCIndex();
                // Passing false stops the face video instead of pausing it, before the screen
                // switches away.
                stopFaceRecrodVideoIfNeeded(false);
                mContext.MsgWhenSwitchOnLineToOffline();
                mContext.responseExploreClick(true);
                // The default 3D button is clicked 400 ms later, using mOffLineMarkerIndex as it
                // is when the Runnable runs, not when it was posted.
                mRootView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        mContext.clickDefaultButton3D(mOffLineMarkerIndex);

                    }
                }, 400);
                break;

            case R.id.iv_add_face_record://录像
                DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
                mContext.resetState();
                // An empty marker path skips the folder and the dialog, but the statistic and
                // resetState have already run.
                String filePath = mContext.getMarkerPathByIndex(mOffLineMarkerIndex);
                if (!TextUtils.isEmpty(filePath)) {
                    FileOperator.newFolder(filePath);
                    mContext.showFaceRecordDialog(filePath);
                }
                break;

            case R.id.iv_add_record: // 录音
                DataStatistics.getInstance(mContext).ugcRecording();
                mContext.resetState();
                // Reuses filePath declared in the face-record case, as all cases share one switch
                // scope.
                filePath = mContext.getMarkerPathByIndex(mOffLineMarkerIndex);
                if (!TextUtils.isEmpty(filePath)) {
                    FileOperator.newFolder(filePath);
                    mContext.showAudioCaptureDialog(filePath);
                }
                break;

            case R.id.iv_add_picture: // 贴图
                DataStatistics.getInstance(mContext).ugcImage();
                mContext.resetState();
                mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE);
                break;

            case R.id.iv_add_video: //视频
                DataStatistics.getInstance(mContext).ugcVideo();
                mContext.resetState();
                mContext.showAddVideoAnim();
                break;

            case R.id.iv_add_link:  //链接

                DataStatistics.getInstance(mContext).ugcWeb();
                mContext.resetState();
                mContext.showWebsiteCaptureDialog();
                break;

            case R.id.iv_add_open_close:

                // Hides the hint balloons before the menu state changes.
                setBalloonViewVisible();
                resetUGCIndex();
                // EDIT closes: custom buttons reset and state becomes UN_EDIT. UN_EDIT opens: the
                // press is counted and mCustomCapture cleared to UN_KNOW. Any other value keeps
                // the state, and setViewState then does nothing.
                switch (mEditType) {
                    case EDIT:
                        resetCustomButton();
                        mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
                        break;
                    case UN_EDIT:
                        DataStatistics.getInstance(mContext).pressUGC();
                        mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
                        mEditType = MXRConstant.EDIT_TYPE.EDIT;
                        break;
                    default:
                        break;
                }
                // Runs with the new state, so a switch to UN_EDIT plays the closing animation and
                // a switch to EDIT the opening one.
                setViewState();
                break;

            default:
                break;
        }
    }

    /**
     * 展开关闭EDITVIEW时用的动画
     */
    private void setViewState() {

        switch (mEditType) {

            case UN_EDIT:
                // The trash hides at once on close, while the button row waits for the animation
                // to end.
                mRubbishView.setVisibility(View.GONE);
                // Button n (link 1 up to face record 5) gets 0.0f→n, −360·n, 600 and 100·(n−1);
                // for example the record button (n = 4) gets 4.0f, −1440 and a last value of 300.
                Animation lRotateAnimation = MethodUtil.getInstance().ugcButtonAnim(0.0f, 1.0f,
                        -360,
                        600, 0);
                // Only the link button's animation has a listener, so the row hide and the icon
                // swap depend on that one animation ending.
                lRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    // 关闭UGC菜单动画结束时
                    public void onAnimationEnd(Animation animation) {

                        // INVISIBLE keeps the row's space in the layout, unlike GONE.
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_open);

                    }
                });

                mAddLinkView.startAnimation(lRotateAnimation);
                mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 2.0f, -720, 600, 100));
                mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 3.0f, -1080, 600, 200));
                mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 4.0f, -1440, 600, 300));
                mAddFaceRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0.0f, 5.0f, -1800, 600, 400));
                break;

            case EDIT:
                mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_close);
                mRubbishView.setVisibility(View.VISIBLE);

                // Clears any animation left on the row before the fade-in starts on it.
                mTooltipParent.clearAnimation();
                Animation lanimAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
                mTooltipParent.startAnimation(lanimAnimation);
                mTooltipParent.setVisibility(View.VISIBLE);

                // Reverses the closing set: button n goes from n back to 0 with +360·n and the
                // same 100·(n−1) stagger.
                mAddLinkView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(1.0f, 0f, 360, 600, 0));
                mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(2.0f, 0f, 720, 600, 100));
                mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(3.0f, 0f, 1080, 600, 200));
                mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(4.0f, 0f, 1440, 600, 300));
                mAddFaceRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(5.0f, 0f, 1800, 600, 400));

                break;

            default:
                break;
        }
    }

    @Override
    public void setRubbishLayout(int curToolTipRightMargin) {

        // A positive margin moves three views at once: the trash gets it as left margin, the close
        // area as right margin, and the balloon gets the dimension plus the margin (a 20 px
        // dimension and 100 give 120). Zero and negatives other than −1 change nothing.
        if (curToolTipRightMargin > 0) {
            // The casts need each view's parent to be a FrameLayout; any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams rubbishParams = (FrameLayout.LayoutParams) mRubbishView.getLayoutParams();
            rubbishParams.leftMargin = curToolTipRightMargin;
            mRubbishView.setLayoutParams(rubbishParams);

            FrameLayout.LayoutParams invisibleRightViewParams = (FrameLayout.LayoutParams) mCloseTooltipParentView
                    .getLayoutParams();
            invisibleRightViewParams.rightMargin = curToolTipRightMargin;
            mCloseTooltipParentView.setLayoutParams(invisibleRightViewParams);

            int curBalloonRightMargin = (int) this.getResources().getDimension(
                    R.dimen.tv_add_open_close_balloon_margin_right) + curToolTipRightMargin;
            FrameLayout.LayoutParams openCloseBalloonParams = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView
                    .getLayoutParams();
            openCloseBalloonParams.rightMargin = curBalloonRightMargin;
            mAddOpenCloseBalloonView.setLayoutParams(openCloseBalloonParams);

        } else if (curToolTipRightMargin == -1) {// -1表示无需设置动态布局，需要取得屏幕的高度数据之后再立刻set margin

            // Posted so it runs after the current message finishes, when the bottom height can be
            // worked out.
            mRootView.post(new Runnable() {

                @Override
                public void run() {

                    if (mUGCRubbishParentView != null) {

                        // This parent must sit in a LinearLayout; the null check covers a post
                        // that runs before initView.
                        LinearLayout.LayoutParams ugcRubbishLP = (LinearLayout.LayoutParams) mUGCRubbishParentView
                                .getLayoutParams();
                        ugcRubbishLP.bottomMargin = getUGCRubbishBottomHeight();
                        mUGCRubbishParentView.setLayoutParams(ugcRubbishLP);
                    }
                }
            });
        }
    }

    @Override
    public void setBalloonViewVisible() {
        // The base hides its balloon first; this one then goes GONE and stays so until initView
        // runs again.
        super.setBalloonViewVisible();
        if (mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
            mAddOpenCloseBalloonView.setVisibility(View.GONE);
        }
    }

    /**
     * This screen has no custom operation view, so the hook does nothing.
     */
    @Override
    public void setCustomOperationViewVisible(boolean isVisible) {

    }

    @Override
    public boolean isNeedShowLookView(int markerIndex) {

        // No marker index ever shows the look view on this screen.
        return false;
    }

    @Override
    public void resetLookView() {

    }

    /**
     * 拍头视频播放的时候才显示当前界面
     */
    @Override
    public void playFaceRecordVideo(float marginLeft, float marginTop, String videoPath) {

        // Before initView both fields are null and the call is ignored; after it, the container is
        // shown, placed, then the video started.
        if (mFaceRecordView != null) {
            mFaceRecordParentView.setVisibility(View.VISIBLE);
            mFaceRecordView.setPosition(marginLeft, marginTop);
            mFaceRecordView.playVideo(videoPath);
        }
    }

    @Override
    public void stopFaceRecrodVideoIfNeeded(boolean isPause) {

        if (mFaceRecordView != null) {
            // isPause is passed straight through; the back path uses false to stop rather than
            // pause.
            mFaceRecordView.stopVideo(isPause);
        }
    }

    @Override
    public void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams) {
        // Layout params are only applied once initView has found the container.
        if (mFaceRecordParentView != null) {
            mFaceRecordParentView.setLayoutParams(layoutParams);
        }

    }

}
