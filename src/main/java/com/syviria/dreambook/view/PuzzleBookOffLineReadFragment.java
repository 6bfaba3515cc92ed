/*
 * Puzzle-book version of the offline reading screen. It inflates its own layout before calling the
 * parent's onCreateView, then wires the back and explore buttons and a fan of six UGC buttons to
 * one click handler. The open/close button flips mEditType between EDIT and UN_EDIT, and
 * setViewState then plays the fan-out or fold-in animation for the new state. setRubbishLayout
 * moves the rubbish area, the close-tooltip container and the UGC balloon. Most actions go to
 * mContext, and the constructor registers this instance as the parent's IUGCListener so its
 * overrides are reachable through that interface.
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
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.IUGCListener;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;

public class PuzzleBookOffLineReadFragment extends OffLineReadFragment implements
        View.OnClickListener, IUGCListener {

    private View mTooltipParent = null; // 显示分享气球与其它气球的父容器
    private View mOpenCloseView = null; // 打开/关闭样式
    private View mAddFaceRecordView = null; // 添加表情录像
    private View mAddLinkView = null; // 添加链接
    private View mAddVideoView = null; // 添加视频
    private View mAddPictureView = null; // 添加图片
    private View mAddRecordView = null; // 添加录音
    private View mCloseTooltipParentView = null; // 关闭气球父容器（回收区域 与 分享区域）

    private TextView mAddOpenCloseBalloonView = null; // 添加打开/关闭气球
    private TextView mGoldNumView = null; // 金币数量显示
    private FrameLayout mFaceRecordParentView = null; // 表情录像 父容器
    private FaceRecordView mFaceRecordView = null; // 表情录像

    /**
     * Registers this instance as the UGC listener at construction time, so it is set before any
     * view is created.
     */
    public PuzzleBookOffLineReadFragment() {
        super();
        setIUGCListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container, no view is built and initView never runs, so the view fields stay
        // null; only some later callbacks check for that.
        if (container == null) {
            return null;
        }
        // mRootView is assigned before the parent's onCreateView runs; the parent's return value
        // is ignored and this layout is returned instead.
        mRootView = inflater.inflate(R.layout.fragment_puzzle_book_offline_layout, container, false);
        // initView runs after the parent's setup and reads the inherited fields mShareBalloonView,
        // mBalloonData and mMaxDragSize.
        super.onCreateView(inflater, container, savedInstanceState);
        initView(mRootView);
        // 设置星星
        mContext.setStarState();

        return mRootView;
    }

    private void initView(View rootView) {
        mCloseTooltipParentView = rootView
                .findViewById(R.id.fl_close_tooltip_parent);
        mTooltipParent = rootView
                .findViewById(R.id.ll_tooltip_parent);
        // mRubbishView is an inherited field assigned here; setViewState shows or hides it and
        // setRubbishLayout moves it.
        mRubbishView = rootView.findViewById(R.id.iv_rubbish);

        mOpenCloseView = rootView
                .findViewById(R.id.iv_add_open_close);
        mAddFaceRecordView = rootView
                .findViewById(R.id.iv_add_face_record);
        mAddLinkView = rootView.findViewById(R.id.iv_add_link);
        mAddVideoView = rootView.findViewById(R.id.iv_add_video);
        mAddPictureView = rootView.findViewById(R.id.iv_add_picture);
        mAddRecordView = rootView.findViewById(R.id.iv_add_record);

        /******** 气球 ********/
        mAddOpenCloseBalloonView = (TextView) rootView
                .findViewById(R.id.tv_add_open_close_balloon);
        // The UGC balloon starts visible on every view creation; setBalloonViewVisible is the only
        // place here that hides it again.
        mAddOpenCloseBalloonView.setVisibility(View.VISIBLE);
        // Entry 0 of mBalloonData goes to the share balloon and entry 1 to the UGC balloon, and
        // later entries are ignored; for example, a one-item list sets only the share text, while
        // a null or empty list leaves both texts as laid out.
        if (mBalloonData != null && mBalloonData.size() > 0) {
            if (mBalloonData.size() == 1) { // 只有分享气球
                mShareBalloonView.setText(mBalloonData.get(0));
            } else { // 分享气球 和 ugc气球
                mShareBalloonView.setText(mBalloonData.get(0));
                mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
            }
        }
        /******** 气球 ********/

        // 返回
        View backView = rootView
                .findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        // 查看更多
        View exploreView = rootView
                .findViewById(R.id.iv_explore);
        exploreView.setOnClickListener(this);

        // 金币
        mGoldNumView = (TextView) rootView.findViewById(R.id.tv_gold_num);

        // All six UGC buttons, and the back and explore buttons above, route to onClick in this
        // class.
        mOpenCloseView.setOnClickListener(this);
        mAddFaceRecordView.setOnClickListener(this);
        mAddLinkView.setOnClickListener(this);
        mAddVideoView.setOnClickListener(this);
        mAddPictureView.setOnClickListener(this);
        mAddRecordView.setOnClickListener(this);

        // 表情录像
        mFaceRecordParentView = (FrameLayout) rootView
                .findViewById(R.id.fl_face_record_parent);
        // A new FaceRecordView is made each time the view is created, bound to its parent
        // container and limited by mMaxDragSize; playFaceRecordVideo and
        // stopFaceRecrodVideoIfNeeded act on it.
        mFaceRecordView = new FaceRecordView(mContext, mFaceRecordParentView,
                mMaxDragSize);
    }

    /**
     * The parent handles the click first, then this switch acts on the ids it knows; other ids
     * fall to default and do nothing more.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        switch (view.getId()) {
            // Back and explore share one path: leave the UGC edit state, stop any face-record
            // video without animation, close the current dialog, then handle it as an explore
            // click.
            case R.id.iv_back: // 返回
            case R.id.iv_explore: // 查看更多
                resetCustomButton();
                resetUGCIndex();
                // 停止视频
                stopFaceRecrodVideoIfNeeded(false);
                mContext.dismissCurrentDialog();
                mContext.resetModelType(); // 清除点击模型标志
                mContext.responseExploreClick(false); // 处理查看更多，并且不是由模型上浮
                break;
            // Face recording and audio recording both create the folder for the current marker
            // (mOffLineMarkerIndex) before opening their capture dialog; with an empty path no
            // dialog opens, although the statistics call and resetState have already run.
            case R.id.iv_add_face_record: { // 录制视频
                DataStatistics.getInstance(mContext).pressUGCFaceRecrod();
                mContext.resetState();
                // 创建当前标记的文件夹
                String filePath = mContext
                        .getMarkerPathByIndex(mOffLineMarkerIndex);
                if (!TextUtils.isEmpty(filePath)) {
                    FileOperator.newFolder(filePath);
                    // 进入录制表情界面
                    mContext.showFaceRecordDialog(filePath);
                }
                break;
            }
            case R.id.iv_add_record: { // 录音
                DataStatistics.getInstance(mContext).ugcRecording();
                mContext.resetState();
                // 创建当前标记的文件夹
                String filePath = mContext
                        .getMarkerPathByIndex(mOffLineMarkerIndex);
                if (!TextUtils.isEmpty(filePath)) {
                    FileOperator.newFolder(filePath);
                    // 进入录音界面
                    mContext.showAudioCaptureDialog(filePath);
                }
                break;
            }
            case R.id.iv_add_picture: // 添加图片
                DataStatistics.getInstance(mContext).ugcImage();
                mContext.resetState();
                mContext.showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE);
                break;
            case R.id.iv_add_video: // 添加视频
                DataStatistics.getInstance(mContext).ugcVideo();
                mContext.resetState();
                mContext.showAddVideoAnim();
                break;
            case R.id.iv_add_link: // 添加链接
                DataStatistics.getInstance(mContext).ugcWeb();
                mContext.resetState();
                mContext.showWebsiteCaptureDialog();
                break;
            // The steps run in order: hide the UGC balloon, reset the UGC index, flip the edit
            // type, then animate to the new type. If mEditType is neither EDIT nor UN_EDIT,
            // nothing flips and setViewState does nothing.
            case R.id.iv_add_open_close: // 打开/关闭编辑
                setBalloonViewVisible();
                resetUGCIndex();
                switch (mEditType) {
                    case EDIT:
                        resetCustomButton();
                        // Leaving edit mode resets the custom button before the type changes.
                        mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
                        break;
                    case UN_EDIT:
                        DataStatistics.getInstance(mContext).pressUGC();
                        // Entering edit mode clears any pending custom action to UN_KNOW.
                        mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
                        mEditType = MXRConstant.EDIT_TYPE.EDIT;
                        break;

                    default:
                        break;
                }
                setViewState();
                break;
            default:
                break;
        }
    }

    /** 设置视图状态 **/
    private void setViewState() {
        Animation anim;
        // Only EDIT and UN_EDIT change anything; any other value falls through to default.
        switch (mEditType) {
            case EDIT:
                mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_close);
                mRubbishView.setVisibility(View.VISIBLE);

                // Clearing first lets the fade-in replace any animation still running on the
                // container.
                mTooltipParent.clearAnimation();
                mTooltipParent.startAnimation(AnimationUtils.loadAnimation(
                        mContext, R.anim.alpha_in));

                mTooltipParent.setVisibility(View.VISIBLE);

                // The fan-out calls follow one pattern: the second argument rises 1 to 5, the
                // angle is 360 times that index (360 up to 1800), the 600 stays fixed, and the
                // last argument grows by 100 from 0 to 400.
                mAddLinkView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(1, 0, 360, 600, 0));
                mAddVideoView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(2, 0, 720, 600, 100));
                mAddPictureView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(3, 0, 1080, 600, 200));
                mAddRecordView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(4, 0, 1440, 600, 300));
                mAddFaceRecordView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(5, 0, 1800, 600, 400));
                break;
            case UN_EDIT:
                // The rubbish area is hidden at once, while the tooltip container is hidden only
                // when the fold-in animation ends.
                mRubbishView.setVisibility(View.GONE);

                // The fold-in mirrors the fan-out: the first two arguments are swapped and the
                // angles are negated, -360 to -1800.
                anim = MethodUtil.getInstance().ugcButtonAnim(0, 1, -360, 600,
                        0);
                // Only the link button's animation carries this listener. When it ends, the
                // container becomes INVISIBLE (it keeps its layout space) and the button switches
                // back to the open drawable.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mOpenCloseView
                                .setBackgroundResource(R.drawable.btn_ugc_open);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mAddLinkView.startAnimation(anim);
                mAddVideoView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(0, 2, -720, 600, 100));
                mAddPictureView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(0, 3, -1080, 600, 200));
                mAddRecordView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(0, 4, -1440, 600, 300));
                mAddFaceRecordView.startAnimation(MethodUtil.getInstance()
                        .ugcButtonAnim(0, 5, -1800, 600, 400));
                break;

            default:
                break;
        }
    }

    /**
     * A positive value sets horizontal margins directly, and -1 defers a bottom-margin update
     * until later; zero and other negative values change nothing.
     */
    @Override
    public void setRubbishLayout(int marginLeft) {
        if (marginLeft > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRubbishView
                    .getLayoutParams();
            // 改变ugc回收区域的位置
            params.leftMargin = marginLeft;
            mRubbishView.setLayoutParams(params);

            // 改变关闭气球父容器的位置
            FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) mCloseTooltipParentView
                    .getLayoutParams();
            // The same value serves as the rubbish area's left margin and the close container's
            // right margin.
            parentParams.rightMargin = marginLeft;
            mCloseTooltipParentView.setLayoutParams(parentParams);

            int ugcMargin = (int) getResources().getDimension(
                    R.dimen.tv_add_open_close_balloon_margin_right);
            // ugc 气球
            FrameLayout.LayoutParams ugcBalloonParams = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView
                    .getLayoutParams();
            // Worked example: with marginLeft 40 and a dimension of 12 px, the balloon's right
            // margin becomes 52.
            ugcBalloonParams.rightMargin = marginLeft + ugcMargin;
            mAddOpenCloseBalloonView.setLayoutParams(ugcBalloonParams);
        } else if(marginLeft == -1) {

            // View.post queues this on the UI thread, so getUGCRubbishBottomHeight is read later
            // rather than during this call.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    int bottomMargin = getUGCRubbishBottomHeight();
                    // A height of zero or less leaves every margin untouched.
                    if (bottomMargin > 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRubbishView
                                .getLayoutParams();
                        // 改变ugc回收区域的位置
                        params.bottomMargin = bottomMargin;
                        mRubbishView.setLayoutParams(params);

                        // 改变关闭气球父容器的位置
                        FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) mCloseTooltipParentView
                                .getLayoutParams();
                        parentParams.bottomMargin = bottomMargin;
                        mCloseTooltipParentView.setLayoutParams(parentParams);

                        int ugcMargin = (int) getResources().getDimension(
                                R.dimen.tv_add_open_close_balloon_margin_right);
                        // ugc 气球
                        FrameLayout.LayoutParams ugcBalloonParams = (FrameLayout.LayoutParams) mAddOpenCloseBalloonView
                                .getLayoutParams();
                        // marginLeft is always -1 in this branch, so with a 12 px dimension the
                        // right margin becomes 11.
                        ugcBalloonParams.rightMargin = marginLeft + ugcMargin;
                        ugcBalloonParams.bottomMargin = bottomMargin;
                        mAddOpenCloseBalloonView.setLayoutParams(ugcBalloonParams);
                    }
                }
            });
        }
    }

    @Override
    public void setStarState(int starFlickNum) {
        // This is a no-op until initView has found the gold counter.
        if (mGoldNumView != null) {
            // Zero and negative counts both show 0; for example, -3 displays 0 and 7 displays 7.
            if (starFlickNum > 0) {
                mGoldNumView.setText(String.valueOf(starFlickNum));
            } else {
                mGoldNumView.setText(String.valueOf(0));
            }
        }
    }

    @Override
    public void setBalloonViewVisible() {
        // After the parent's handling, the UGC balloon is set to GONE if it is still visible.
        super.setBalloonViewVisible();
        if (mAddOpenCloseBalloonView.getVisibility() == View.VISIBLE) {
            mAddOpenCloseBalloonView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isNeedShowLookView(int markerIndex) {
        // This screen never asks for the look view, whatever the marker index.
        return false;
    }

    /**
     * This and resetLookView are empty overrides here, so the calls have no effect on this screen.
     */
    @Override
    public void setCustomOperationViewVisible(boolean flag) {
    }

    @Override
    public void resetLookView() {
    }

    @Override
    public void playFaceRecordVideo(float xPos, float yPos, String url) {
        // Only mFaceRecordView is checked; its parent container is found in the same initView
        // pass, and it is made visible before the position is set and playback starts.
        if (mFaceRecordView != null) {
            mFaceRecordParentView.setVisibility(View.VISIBLE);
            mFaceRecordView.setPosition(xPos, yPos); // 设置显示位置
            mFaceRecordView.playVideo(url);
        }
    }

    @Override
    public void stopFaceRecrodVideoIfNeeded(boolean isNeedAnim) {
        if (mFaceRecordView != null) {
            // isNeedAnim is passed straight through to the view's stop call.
            mFaceRecordView.stopVideo(isNeedAnim);
        }
    }

    @Override
    public void setFaceRecordParentView(FrameLayout.LayoutParams layoutParams) {
        // This does nothing before initView has found the container.
        if (mFaceRecordParentView != null) {
            mFaceRecordParentView.setLayoutParams(layoutParams);
        }
    }

}
