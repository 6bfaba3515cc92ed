/*
 * Base fragment for the offline reading screen: it finds the views in the inflated layout, wires
 * them to itself, and switches the screen between viewing and adding user content (UGC). initView
 * does the lookups, adds status-bar space on full-screen devices, and fills balloon texts from
 * mBalloonData. clickOpenCloseUGCButton flips mEditType, then setViewState plays a scale animation
 * on the toggle button. That animation's start callback applies the new state: either a circular
 * reveal with staggered tool buttons, or a collapse. The feedback balloon is inflated later in a
 * posted runnable, so its text is set in two places.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.IAudioListener;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.MXRScreenOrientationCtrller;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;

import io.codetail.animation.ViewAnimationUtils;
import java.util.HashMap;
import java.util.List;

/**
 * The suppression covers deprecated calls below, such as Display.getWidth and Resources.getColor
 * without a theme.
 */
@SuppressWarnings("deprecation")
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, MXRScreenOrientationCtrller.IScreenOrientationListener, ZoomableViewGroup.ZoomCallable, IAudioListener, SeekBar.OnSeekBarChangeListener, RecommendFragment.IRecommendFragment {

    protected BaseARActivity mContext = null;

    protected FrameLayout frameLayout;

    protected LinearLayout ll_read_through;

    private GestureDetector mGestureDetector = null;

    /**
     * Starts in UN_EDIT, so the first toggle enters EDIT; setViewState reads this value when the
     * button animation starts.
     */
    protected MXRConstant.EDIT_TYPE mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;

    protected HorizontalScrollView mPhotosHSV = null;

    protected LinearLayout mPhotosLL = null;

    private SeekBar seekBar;

    private TextView tvSpeed;

    private TextView tvTimeStart;

    private TextView tvTimeTotal;

    private View mSeekLayout;

    protected FrameLayout mDefaultParentView = null;

    protected FrameLayout mCustomParentView = null;

    protected CustomViewSwitcher mContentView = null;

    protected View mRubbishView = null;

    /**
     * Reset to UN_KNOW each time edit mode is entered from UN_EDIT.
     */
    protected MXRConstant.ACTION_TYPE mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;

    /**
     * While false, entering edit mode shows mCustomParentView and calls clickCustomView before the
     * tool buttons appear.
     */
    protected boolean mCustomFlag = true;

    protected View mReadThroughView = null;

    private View mHeadView = null;

    private View mOperationView = null;

    protected TextView mShareBalloonView = null;

    protected TextView mAddOpenCloseBalloonView = null;

    /**
     * Stays null until the runnable posted by showFeedbackBollon inflates it, and stays null if
     * that method never creates it.
     */
    protected TextView mFeedbackBalloonView = null;

    /**
     * Index 0 is the share balloon text, index 1 the open/close balloon text and index 2 the
     * feedback balloon text; a shorter list leaves the later balloons unset.
     */
    protected List<String> mBalloonData = null;

    private ImageView mContinueReadView;

    private ImageView mContinueRead1View;

    private ImageView mReplaceView;

    private ImageView mMarkerChangeView;

    protected View mIvSourceList;

    protected View mShareView;

    protected TextView mBookNameView;

    protected ImageView mArrawView;

    protected View mFeedbackView;

    protected View mOfflineFooterParentView;

    protected View mOfflineFooterView;

    protected View mAddPageView;

    /**
     * Assigned only in portrait orientation, so it is null in landscape.
     */
    protected View mAddPageButton;//添加页面按钮

    private View mAddRecordView;

    private View mAddPictureView;

    private View mAddVideoView;

    protected View mAddComment;

    private View mAddFaceRecordView;

    private View mAddLinkView;

    /**
     * Holds the add-page, add-video and add-picture icons, which pop in first, last child first,
     * when edit mode opens.
     */
    private LinearLayout mTooltipParent;

    /**
     * Holds the comment, link, record and face-record icons; these are animated after the vertical
     * parent's icons.
     */
    private LinearLayout mTooltipParent2;

    private View mOpenCloseView;

    protected View mCloseTooltipParentView;

    protected UgcManager mUgcManager;

    /**
     * Revealed with a circular animation on entering edit mode, and set INVISIBLE only after the
     * collapse animation ends.
     */
    private View mUgcBgView;

    public GucButtonAnimator mGucButtonAnimator;

    private ZoomableViewGroup mZoomableViewGroup;

    private View mUGCRubbishParentView;

    protected View mDeleteAddedPage;

    /**
     * Needs mContext set first, because the gesture detector, the DensityUtil checks and the book
     * name all read it. Most lookups are used without a null check, so the layout must contain
     * those views; only ll_delete_add_page and the feedback balloon are guarded.
     */
    private void initView(View root) {
        frameLayout = (FrameLayout) root.findViewById(R.ViewIds.fl_recommend_container);
        mContentView = (CustomViewSwitcher) root.findViewById(R.ViewIds.iv_content);
        mReadThroughView = root.findViewById(R.ViewIds.iv_read_through);
        mReadThroughView.setOnClickListener(this);
        ll_read_through = (LinearLayout) root.findViewById(R.ViewIds.ll_read_through);
        mPhotosHSV = (HorizontalScrollView) root.findViewById(R.ViewIds.hsv_photos);
        mPhotosLL = (LinearLayout) root.findViewById(R.ViewIds.ll_photos);
        mOfflineFooterView = root.findViewById(R.ViewIds.ll_offline_footer);
        mGucButtonAnimator = new GucButtonAnimator();
        // One detector is shared by the zoomable group and, through this fragment's onTouch, by
        // the content view, so both read gestures the same way.
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        mContentView.setOnTouchListener(this);
        mZoomableViewGroup = (ZoomableViewGroup) root.findViewById(R.ViewIds.zv_fullscreen);
        mZoomableViewGroup.setGestureDetector(mGestureDetector);
        mZoomableViewGroup.setZoomCallable(this);
        mZoomableViewGroup.setIsTouchEnabled(true);
        mDefaultParentView = (FrameLayout) root.findViewById(R.ViewIds.fl_default_parent);
        mCustomParentView = (FrameLayout) root.findViewById(R.ViewIds.fl_custom_parent);
        mHeadView = root.findViewById(R.ViewIds.ll_head);
        // bringToFront keeps the head above sibling views in the parent's drawing order.
        mHeadView.setVisibility(View.VISIBLE);
        mHeadView.bringToFront();
        View ar_head_top_view = root.findViewById(R.ViewIds.fl_ar_head_top);
        ar_head_top_view.setOnClickListener(this);
        mOperationView = root.findViewById(R.ViewIds.rl_operation);
        if (DensityUtil.isAll(mContext)) {
            // 全面屏时为状态栏留出空间
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ar_head_top_view.getLayoutParams();
            // The head top view's margin is replaced with the status bar height, but the operation
            // view's margin is added to its existing value. A second pass would therefore move
            // only the operation view further down.
            layoutParams.topMargin = DensityUtil.getStatusBarHeight(mContext);
            ar_head_top_view.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mOperationView.getLayoutParams();
            layoutParams1.topMargin += DensityUtil.getStatusBarHeight(mContext);
            mOperationView.setLayoutParams(layoutParams1);
        }
        mBookNameView = (TextView) root.findViewById(R.ViewIds.tv_book_name);
        mBookNameView.setText(mContext.getBookName());
        mArrawView = (ImageView) root.findViewById(R.ViewIds.title_arrow);
        mShareView = root.findViewById(R.ViewIds.iv_share);
        // Share taps go to the activity's click handler, not to this fragment.
        mShareView.setOnClickListener(mContext);

        mIvSourceList = root.findViewById(R.ViewIds.iv_sourcelist);
        mIvSourceList.setOnClickListener(this);

        mOfflineFooterParentView = root.findViewById(R.ViewIds.ll_footer_parent);
        // INVISIBLE keeps the footer's layout space, unlike GONE.
        mOfflineFooterParentView.setVisibility(View.INVISIBLE);
        // Color-egg books never look up mFeedbackView, so it stays null and showFeedbackBollon
        // does nothing.
        if (mContext.getBookType() != MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK) {
            mFeedbackView = root.findViewById(R.ViewIds.ll_feedback);
            mFeedbackView.setVisibility(View.VISIBLE);
            mFeedbackView.setOnClickListener(this);
        }

        // The DIY subclass gets no feedback balloon.
        if (!(this instanceof DIYBookOffLineReadFragment)) {
            showFeedbackBollon();
        }
        mShareBalloonView = (TextView) root.findViewById(R.ViewIds.tv_share_balloon);
        mShareBalloonView.setVisibility(View.GONE);
        mAddOpenCloseBalloonView = (TextView) root.findViewById(R.ViewIds.tv_add_open_close_balloon);
        mAddOpenCloseBalloonView.setVisibility(View.GONE);

        mCloseTooltipParentView = root.findViewById(R.ViewIds.fl_close_tooltip_parent);
        // Both branches bind the same two tooltip parents; only portrait also sets mAddPageButton
        // and wires the btn_add_* buttons.
        if (mContext.isLandscape()) {
            mTooltipParent = (LinearLayout) root.findViewById(R.ViewIds.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) root.findViewById(R.ViewIds.ll_tooltip_parent_horizontal);
        } else {
            mTooltipParent = (LinearLayout) root.findViewById(R.ViewIds.ll_tooltip_parent_vertical);
            mTooltipParent2 = (LinearLayout) root.findViewById(R.ViewIds.ll_tooltip_parent_horizontal);

            mAddPageButton = root.findViewById(R.ViewIds.btn_add_page);
            mAddPageButton.setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_video).setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_picture).setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_face_record).setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_comment).setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_record).setOnClickListener(this);
            root.findViewById(R.ViewIds.btn_add_link).setOnClickListener(this);
        }
        // Icons are read from inside their parent, so the vertical/horizontal grouping decides
        // which parent animates them in setViewState.
        mAddPageView = mTooltipParent.findViewById(R.ViewIds.iv_add_page);
        mAddVideoView = mTooltipParent.findViewById(R.ViewIds.iv_add_video);
        mAddPictureView = mTooltipParent.findViewById(R.ViewIds.iv_add_picture);
        mAddComment = mTooltipParent2.findViewById(R.ViewIds.iv_add_comment);
        mAddLinkView = mTooltipParent2.findViewById(R.ViewIds.iv_add_link);
        mAddRecordView = mTooltipParent2.findViewById(R.ViewIds.iv_add_record);
        mAddFaceRecordView = mTooltipParent2.findViewById(R.ViewIds.iv_add_face_record);
        mAddFaceRecordView.setOnClickListener(this);
        mAddLinkView.setOnClickListener(this);
        mAddVideoView.setOnClickListener(this);
        mAddPictureView.setOnClickListener(this);
        mAddRecordView.setOnClickListener(this);
        mAddPageView.setOnClickListener(this);
        mAddComment.setOnClickListener(this);
        mUgcBgView = root.findViewById(R.ViewIds.ugc_bg);
        mUgcBgView.setOnClickListener(this);
        mUGCRubbishParentView = root.findViewById(R.ViewIds.fl_ugc_rubbish_parent);

        mSeekLayout = root.findViewById(R.ViewIds.rlSeekLayout);
        mSeekLayout.setVisibility(View.GONE);
        // The playback bar starts hidden; its background color comes from the comment_user_black
        // resource.
        mSeekLayout.setBackgroundColor(getResources().getColor(R.color.comment_user_black));

        tvTimeStart = (TextView) root.findViewById(R.ViewIds.tvStart);
        tvTimeTotal = (TextView) root.findViewById(R.ViewIds.tvTotal);
        tvSpeed = (TextView) root.findViewById(R.ViewIds.tvSpeed);
        seekBar = (SeekBar) root.findViewById(R.ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // With the seek bar listener above, the fragment receives audio progress callbacks from
        // the activity and sends user seeks back.
        mContext.setAudioListener(this);

        mRubbishView = root.findViewById(R.ViewIds.iv_rubbish);
        mOpenCloseView = root.findViewById(R.ViewIds.iv_add_open_close);
        mOpenCloseView.setOnClickListener(this);

        // For example, a two-item list sets the share and open/close texts only. The feedback text
        // is set here only if the balloon already exists, and usually it does not, because its
        // runnable is still queued.
        if (mBalloonData != null && mBalloonData.size() > 0) {
            mShareBalloonView.setText(mBalloonData.get(0));
            if (mBalloonData.size() > 1) {
                mAddOpenCloseBalloonView.setText(mBalloonData.get(1));
                if (mBalloonData.size() > 2) {
                    if (mFeedbackBalloonView != null) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                }
            }
        }

        mDeleteAddedPage = root.findViewById(R.ViewIds.ll_delete_add_page);
        // The delete-page view is optional in the layout, so a missing view just gets no listener.
        if (mDeleteAddedPage != null) {
            mDeleteAddedPage.setOnClickListener(this);
        }

        mContinueRead1View = (ImageView) root.findViewById(R.ViewIds.iv_continue_read_1);
        mContinueRead1View.setOnClickListener(this);

        mContinueReadView = (ImageView) root.findViewById(R.ViewIds.iv_continue_read);
        mContinueReadView.setOnClickListener(this);
        mMarkerChangeView = (ImageView) root.findViewById(R.ViewIds.iv_marker_change);
        mReplaceView = (ImageView) root.findViewById(R.ViewIds.iv_replace);


        // 播放组件
        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showSpeedPopupWindow(v);
            }
        });
    }

    private void showFeedbackBollon() {
        if (mFeedbackView != null) {// 反馈气泡提示
            // Posting defers the work until after layout, so getLocationInWindow and getHeight
            // return real values instead of zeros.
            mFeedbackView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mFeedbackView.getLocationInWindow(location);
                    int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
                    // The balloon's right margin is measured from the feedback view's left edge to
                    // the screen's right edge, minus a dimension resource. Example: width 1080, x
                    // 900 and a 55 px resource give a right margin of 125.
                    int popX = w - location[0] - (int) getResources().getDimension(R.dimen.login_register_55);
                    // The top margin sits five sixths of the way down the feedback view. Example:
                    // y 40 and height 60 give 40 + 50 = 90.
                    int popY = location[1] + mFeedbackView.getHeight() * 5 / 6;
                    // 显示气泡
                    mFeedbackBalloonView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.feedback_balloon, (ViewGroup) mHeadView, false);
                    // The text is set here as well because initView ran before this view existed.
                    if (mBalloonData != null && mBalloonData.size() > 2) {
                        mFeedbackBalloonView.setText(mBalloonData.get(2));
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFeedbackBalloonView.getLayoutParams();
                    int left = 0;
                    int top = popY;
                    int right = popX;
                    int bottom = 0;
                    params.setMargins(left, top, right, bottom);
                    ((ViewGroup) mHeadView).addView(mFeedbackBalloonView);
                    ((ViewGroup) mHeadView).updateViewLayout(mFeedbackBalloonView, params);

                }
            });
        }
    }

    protected void clickOpenCloseUGCButton() {
        // This runs before the state flip, whichever mode is active.
        setBalloonViewVisible();

        // Any value other than EDIT and UN_EDIT leaves mEditType unchanged, but setViewState still
        // replays the button animation.
        switch (mEditType) {
            case EDIT:
                mEditType = MXRConstant.EDIT_TYPE.UN_EDIT;
                break;
            case UN_EDIT:
                // The statistic is recorded only when entering edit mode, not when leaving it.
                DataStatistics.getInstance(mContext).pressUGC();
                mCustomCapture = MXRConstant.ACTION_TYPE.UN_KNOW;
                mEditType = MXRConstant.EDIT_TYPE.EDIT;
                break;
        }
        setViewState();
    }

    /**
     * 亲子绘本功能引导
     */
    public void showHelpDialog(BaseARActivity context) {
        // The guide appears only for the DIY subclass, only when ARUtil allows HELP_08, and only
        // while the replace icon is visible. The preference is saved before the dialog is shown,
        // which records the guide as shown.
        if (this instanceof DIYBookOffLineReadFragment) {
            if (ARUtil.getInstance().canShowHelp(context, MXRConstant.HELP_TYPE.HELP_08)) {
                if (mReplaceView.getVisibility() == View.VISIBLE) {
                    ARUtil.getInstance().saveSharedPreferences(context, MXRConstant.HELP_TYPE.HELP_08);
                    context.showHelpDialog(MXRConstant.HELP_TYPE.HELP_08);
                }
            }
        }

    }

    private void setViewState() {
        // A 200 ms scale from 0 to 1 about the button's centre; the state change itself runs in
        // onAnimationStart, so the new look appears as the button begins to pop.
        ScaleAnimation scaleaAnim = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleaAnim.setDuration(200);
        scaleaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                switch (mEditType) {
                    case EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_close);
                        if (!mCustomFlag) {
                            mCustomParentView.setVisibility(View.VISIBLE);
                            clickCustomView();
                        }
                        // Custom operation views stay disabled throughout edit mode; they are
                        // re-enabled on leaving it only when the page has added buttons.
                        setCustomOperationViewEnable(false);
                        mUgcBgView.setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        mOpenCloseView.getLocationInWindow(location);
                        // The reveal is centred on the toggle button's window position and grows
                        // from the button's width to the background's diagonal. Example: a 1080 x
                        // 1920 background gives sqrt(1166400 + 3686400) ≈ 2203.
                        Animator animator = ViewAnimationUtils.createCircularReveal(mUgcBgView, location[0] + mOpenCloseView.getWidth() / 2, location[1] + mOpenCloseView.getHeight() / 2, mOpenCloseView.getWidth(), (float) Math.sqrt(mUgcBgView.getWidth() * mUgcBgView.getWidth() + mUgcBgView.getHeight() * mUgcBgView.getHeight()));
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.setDuration(300);
                        animator.start();
                        // Clearing leftover animations from a previous toggle stops them from
                        // fighting the new visibility.
                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        mTooltipParent.setVisibility(View.VISIBLE);
                        mTooltipParent2.setVisibility(View.VISIBLE);
                        // 可见的按钮从后往前依次弹出
                        int startOffset = 50;
                        for (int i = mTooltipParent.getChildCount() - 1; i >= 0; i--) {
                            View child = mTooltipParent.getChildAt(i);
                            if (child.getVisibility() == View.VISIBLE) {
                                ScaleAnimation childAnim = new ScaleAnimation(0, 1, 0, 1,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                childAnim.setDuration(200);
                                childAnim.setStartOffset(startOffset);
                                child.startAnimation(childAnim);
                                startOffset += 50;
                            }
                        }
                        for (int i = mTooltipParent2.getChildCount() - 1; i >= 0; i--) {
                            View child = mTooltipParent2.getChildAt(i);
                            if (child.getVisibility() == View.VISIBLE) {
                                ScaleAnimation childAnim = new ScaleAnimation(0, 1, 0, 1,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                childAnim.setDuration(200);
                                childAnim.setStartOffset(startOffset);
                                child.startAnimation(childAnim);
                                startOffset += 50;
                            }
                        }
                        break;
                    case UN_EDIT:
                        mOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_open);
                        // Collapse centres on the background's bottom-right corner and shrinks
                        // from the diagonal to 0 in 100 ms.
                        Animator animator1 = ViewAnimationUtils.createCircularReveal(mUgcBgView, (int) mUgcBgView.getWidth(), (int) mUgcBgView.getHeight(), (float) Math.sqrt(mUgcBgView.getWidth() * mUgcBgView.getWidth() + mUgcBgView.getHeight() * mUgcBgView.getHeight()), 0);
                        animator1.setInterpolator(new AccelerateInterpolator());
                        animator1.setDuration(100);
                        animator1.start();
                        // The listener is added right after start() but before the animation can
                        // end, so onAnimationEnd still fires. It hides the background once the
                        // reveal reaches radius 0.
                        animator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUgcBgView.setVisibility(View.INVISIBLE);
                            }
                        });
                        // Unlike the background, the tool icons are hidden at once, without
                        // animation.
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mTooltipParent2.setVisibility(View.INVISIBLE);
                        mTooltipParent.clearAnimation();
                        mTooltipParent2.clearAnimation();
                        HashMap<String, Button3D> button3D = mUgcManager.getAllUgcByPageIndex(getAddedPageIndex());
                        // A null or empty map leaves the custom operation views disabled, as they
                        // were set on entering edit mode.
                        if (button3D != null && button3D.size() > 0) {//只有当一个按钮曾经添加过，才让其移动
                            setCustomOperationViewEnable(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });
        // Starting this animation is what triggers onAnimationStart above, so the state applied is
        // whatever mEditType holds at that moment.
        mOpenCloseView.startAnimation(scaleaAnim);
    }
}
