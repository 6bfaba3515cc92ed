/*
 * Abstract base fragment for offline reading of a book's pages. It shows a scrollable thumbnail
 * strip, a page view that swaps pages with slide animations, a layer of built-in 3D buttons and a
 * layer of user-added buttons, and an audio seek bar. Any page change updates currentIndex, then
 * updatePage highlights the thumbnail, records reading progress and loads the background, and then
 * refreshPage rebuilds the button layers. The state shared across methods includes editType, the
 * isFlipping touch lock and the page and cover sizes. The calls run in lifecycle order: onAttach
 * sets activity, onCreate reads dimensions, and onCreateView binds the views and, after a 100 ms
 * delay, lays out and shows the first page.
 */
package com.syviria.dreambook.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.collection.CollectionManager;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BaseARActivity;
import com.syviria.dreambook.activity.FlashCardsActivity;
import com.syviria.dreambook.activity.RecommendDialogActivity;
import com.syviria.oldapp.dreambook.activity.SuggestionActivity;
import com.syviria.dreambook.listener.AudioListener;
import com.syviria.dreambook.common.FlipConfig;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.ACTION_TYPE;
import com.syviria.dreambook.constant.MXRConstant.BOOK_TYPE;
import com.syviria.dreambook.constant.MXRConstant.CARD_TYPE;
import com.syviria.dreambook.constant.MXRConstant.EDIT_TYPE;
import com.syviria.dreambook.constant.MXRConstant.HELP_TYPE;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.CustomMarker;
import com.syviria.dreambook.model.CustomMarkers;
import com.syviria.dreambook.model.IntegerPair;
import com.syviria.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.UgcManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.GucButtonAnimator;
import com.syviria.oldapp.dreambook.util.ReadTimeUtils;
import com.syviria.dreambook.util.TimeFormatter;
import com.syviria.oldapp.dreambook.view.dialog.CommentInputDialog;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;
import com.syviria.dreambook.view.widget.TipPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.ZoomableViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This one instance receives click, long-click, touch, seek-bar, audio-player and zoom callbacks,
 * so every handler reads and writes the same fields. Subclasses supply the layout hooks and the
 * continue-reading and edit hooks declared abstract below.
 */
public abstract class OffLineReadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, AudioListener, ZoomableViewGroup.ZoomCallable {

	/**
	 * Assigned in onAttach by casting the host activity, so hosting this fragment in any activity
	 * that is not a BaseARActivity fails there with a ClassCastException.
	 */
	protected BaseARActivity activity = null;

	/**
	 * 手势识别器
	 */
	private GestureDetector gestureDetector = null;

	/**
	 * 图片列表
	 */
	protected List<CustomBitmap> photos = null;

	/**
	 * 封面大小
	 */
	private Size coverSize = null;

	/**
	 * 编辑模式
	 */
	protected EDIT_TYPE editType = EDIT_TYPE.UN_EDIT;

	/**
	 * 上一次触屏时的横坐标
	 */
	private int touchLastX = 0;

	/**
	 * 上一次触屏时的纵坐标
	 */
	private int touchLastY = 0;

	/**
	 * 按下时的横坐标
	 */
	private int touchDownX = 0;

	/**
	 * 按下时的纵坐标
	 */
	private int touchDownY = 0;

	/**
	 * 页面大小
	 */
	protected Size pageSize = null;

	/**
	 * 每页下的横向列表滚动视图
	 */
	protected HorizontalScrollView scrollView = null;

	/**
	 * 每页下的照片列表
	 */
	protected LinearLayout photoContainer = null;

	/**
	 * 默认的 3D 按钮容器
	 */
	protected FrameLayout defaultParent = null;

	/**
	 * 自定义的 3D 按钮容器
	 */
	protected FrameLayout customParent = null;

	/**
	 * 第二层内容
	 */
	protected CustomViewSwitcher contentSwitcher = null;

	/**
	 * 选中的缩略图角标
	 */
	protected TextView selectedIndicator = null;

	/**
	 * 选中的缩略图容器
	 */
	protected ViewGroup selectedParent = null;

	/**
	 * 删除区域
	 */
	protected View rubbishView = null;

	/**
	 * 根 view
	 */
	protected View rootView = null;

	/**
	 * 最近添加的自定义按钮类型
	 */
	protected ACTION_TYPE actionType = ACTION_TYPE.UN_KNOW;

	/**
	 * 按钮框的大小
	 */
	private int itemSize = 0;

	/**
	 * 默认 3D layer 当前是否可见
	 */
	protected boolean defaultLayerVisible = true;

	/**
	 * 自定义 3D layer 当前是否可见
	 */
	protected boolean customLayerVisible = true;

	/**
	 * 再读一遍按钮
	 */
	protected View readThroughButton = null;

	/**
	 * 点击事件最后响应的时间记录
	 */
	protected long lastClickTime = 0;

	/**
	 * 缩略图高度
	 */
	private int photoHeight = 0;

	/**
	 * 每页宽度
	 */
	protected int pageWidth = 0;

	/**
	 * 当前页的索引，是在 photos 中的索引
	 */
	protected int currentIndex = 0;

	/**
	 * 内容区域是否被点击
	 */
	private boolean contentTapped = false;

	/**
	 * 标记按钮是否有拖动
	 */
	private boolean isDragged = false;

	/**
	 * Set from dragHelper.canMove on ACTION_DOWN and on long press; an ACTION_MOVE shifts a button
	 * only when this is true or editType is not UN_EDIT.
	 */
	private boolean canDrag = false;

	/**
	 * 标记翻页是否正在进行
	 */
	protected boolean isFlipping = false;

	/**
	 * 标记长按手势是否激活
	 */
	private boolean longPressActive = false;

	/**
	 * 默认可移动按钮的顺序位置
	 */
	private int ballPosition = 0;

	/**
	 * 默认可移动按钮总数
	 */
	private int ballCount = 7;

	/**
	 * Read from a dimension resource in onCreate.
	 */
	private int rubbishWidth = 0;
	/**
	 * Created on the first showPopup call and reused afterwards, so only its text and anchor
	 * change between calls.
	 */
	private TipPopupWindow popupWindow;

	/**
	 * Header bar that animateFooter hides and shows together with the footer; showFeedbackBalloon
	 * also adds the feedback balloon as a child of it.
	 */
	private View headView = null;

	private View operationView = null;

	/**
	 * Buttons that can play audio, kept ordered by isFartherThan through insertButtonView. The
	 * list is created on first use in registerAudioButton and emptied at the start of every
	 * updatePage.
	 */
	protected List<ButtonViewPair> button3DViews = null;

	/**
	 * 分享气泡控件
	 */
	protected TextView shareBalloon = null;

	/**
	 * 添加开启和关闭气泡控件
	 */
	protected TextView addOpenCloseBalloon = null;

	/**
	 * Balloon strings by position: index 0 for the share balloon, index 1 for the open/close
	 * balloon and index 2 for the feedback balloon. Each one is applied only when the list is long
	 * enough.
	 */
	protected List<String> balloonTexts = null;

	/**
	 * Only one timer is kept; scheduleAutoHide cancels the old one before creating a new one, and
	 * cancelAutoHideTimer nulls it so a second cancel does nothing.
	 */
	private Timer autoHideTimer = null;

	/**
	 * 自动隐藏气泡的延时（毫秒）
	 */
	private final int autoHideDelay = 5000;

	/**
	 * Only defaultRotation is read, as the starting value of rotationAngle and as the baseline
	 * that addButton3DView compares against.
	 */
	private int defaultRotation = 0;
	private int rotationMax = 180;
	private int rotationMin = -90;
	private int rotationPositive = 90;

	/**
	 * 按钮的偏转角度
	 */
	protected int rotationAngle = defaultRotation;

	protected View shareButton = null;

	protected View ugcCloseView = null;

	protected TextView bookNameView = null;

	protected ImageView titleArrow = null;

	protected View feedbackView = null;

	protected TextView feedbackBalloon = null;
	private int buttonWidth = 0;
	private int buttonHeight = 0;
	protected String audioPath = null;
	protected Marker marker = null;
	protected CustomMarkers customMarkers = null;
	protected String markerPath = null;
	protected String thumbnailPath = null;
	/**
	 * Separator between a page number and a sub-page number in keys such as "3-2". parsePageLink
	 * splits on it, and loadPhotos and updateCardNumbers build the same form with a literal "-".
	 */
	protected final String pageSeparator = "-";
	/**
	 * Set once in loadPhotos, for card fragments only, to the first digit-only page index among
	 * the photos. It stays 0 when no page index parses.
	 */
	protected int firstCardPageIndex = 0;
	protected int lockedMarkerIndex = -1;
	/**
	 * When this is not -1, the next page change starts a collection page without first finishing
	 * the previous one, and then resets this to -1.
	 */
	public int pendingCardIndex = -1;
	protected final float blurRadius = 15.0F;
	protected View footerParent = null;
	protected View footerView = null;
	protected View addCommentView = null;
	protected View addPageView = null;
	protected View addPageButton = null;
	private View addRecordView = null;
	private View addLinkView = null;
	private View addFaceRecordView = null;
	private View addPictureView = null;
	private View addVideoView = null;
	private LinearLayout verticalTooltipParent = null;
	private LinearLayout horizontalTooltipParent = null;
	private View addOpenCloseView = null;
	protected View closeTooltipParent = null;
	protected int footerHeight = 0;
	private View rubbishParent = null;
	private final int widthLimit = 600;
	private final int heightLimit = 360;
	/**
	 * Starts at 3 and is replaced in onCreate by a dimension in pixels. In ACTION_UP, a movement
	 * larger than this on either axis counts as a drag rather than a tap.
	 */
	private int touchSlop = 3;
	private TextView tvStart;
	private TextView tvTotal;
	private SeekBar seekBar;
	private View seekLayout;
	private MediaPlayer mediaPlayer;
	/**
	 * Start of the playing clip in seconds. Progress values are in milliseconds, so it is
	 * multiplied by 1000 wherever the two are combined.
	 */
	float clipStartSeconds;
	private boolean isSeeking;
	/**
	 * Static, so the flag is shared by every instance of this fragment; the most recent
	 * onAudioPrepared call decides it for all of them.
	 */
	private static boolean clipRangeActive;
	/**
	 * -1 means no collection page has been started yet. Otherwise it holds the photos index of the
	 * page last recorded.
	 */
	public int lastPageIndex = -1;
	protected View deleteAddPageView = null;
	private ImageView continueReadIcon;
	private View ugcBackground;
	private ImageView markerChangeIcon;
	protected ImageView replaceIcon;
	/**
	 * Buttons added since the last restyle. When the list is not empty, the next custom button
	 * added first resets the previous newest button to its normal background and then empties the
	 * list.
	 */
	private List<Button3D> button3DList = new ArrayList<Button3D>();
	/**
	 * Static default width in pixels for each thumbnail. loadPhotos recomputes it from the first
	 * photo, with 140 as the fallback argument.
	 */
	private static int photoItemWidth = 140;
	protected UgcManager button3DStore;
	private int recommendListPosition = 0;
	private List<StoreBook> recommendBookList = null;
	/**
	 * Reset to 0 in addPageButtons, so on each page the first default button added can get the
	 * one-time hint animation in addButton3DView.
	 */
	private int firstButtonCount = 0;
	private ZoomableViewGroup zoomableView;
	public GucButtonAnimator dragHelper;
	private ReadTimeUtils pageStore;
	protected boolean readThroughEnabled;
	/**
	 * True for DIY fragments (set in onCreateView). While it is true, updatePage and
	 * recordCollectionPage skip reporting progress to CollectionManager.
	 */
	private boolean readOnly;

	/**
	 * Fits the cover into contentSwitcher while keeping its aspect ratio, by using the smaller of
	 * the width and height ratios as the scale. Example: a 1080x1500 switcher with a 400x400 cover
	 * gives ratios 2.7 and 3.75, so the page becomes 1080x1080 and the -1 margin path runs. A
	 * 1920x1000 switcher gives 4.8 and 2.5, so the page becomes 1000x1000 with a left margin of
	 * (1920-1000)/2 = 460. It needs a laid-out switcher and a non-null coverSize, which is why
	 * onCreateView calls it from a delayed runnable.
	 */
	private void fitPageToView() {
		if (pageSize == null) {
			pageSize = new Size();
		}
		float extend = 0.0F;
		// The float cast avoids integer division; adding 0.5 before the int cast below rounds to
		// the nearest pixel.
		float width_ratio = (float) contentSwitcher.getWidth() / coverSize.getWidth();
		float height_ratio = (float) contentSwitcher.getHeight() / coverSize.getHeight();
		if (width_ratio < height_ratio) {
			extend = width_ratio;
			activity.setScaleFactor(extend);
			int h = (int) (coverSize.getHeight() * extend + 0.5);
			pageSize.setWidth(contentSwitcher.getWidth());
			pageSize.setHeight(h);
			applyPageSize(pageSize);
			// When the width fills the screen, -1 tells applyLeftMargin to skip the margin changes
			// and only re-apply the rubbish layout and show the footer.
			applyLeftMargin(-1);
		} else {
			extend = height_ratio;
			activity.setScaleFactor(extend);
			int w = (int) (coverSize.getWidth() * extend + 0.5);
			pageSize.setWidth(w);
			pageSize.setHeight(contentSwitcher.getHeight());
			applyPageSize(pageSize);
			applyLeftMargin((contentSwitcher.getWidth() - w) / 2);
		}
	}

	/**
	 * Posts the work so that feedbackView has been laid out before its window position is read.
	 */
	private void showFeedbackBalloon() {
		if (feedbackView != null) {
			feedbackView.post(new Runnable() {
				@Override
				public void run() {
					int[] viewLocation = new int[2];
					feedbackView.getLocationInWindow(viewLocation);
					// Right margin = display width - the view's left edge - a fixed dimension.
					// This lines the balloon up relative to the feedback button measured from the
					// right edge of the screen.
					int r = getActivity().getWindowManager().getDefaultDisplay().getWidth() - viewLocation[0]
							- (int) getResources().getDimension(R.dimen.login_register_55);
					// The balloon's top sits five sixths of the way down the feedback button.
					// Example: a button at y=40 and 60 px tall gives 40 + 50 = 90.
					int t = viewLocation[1] + feedbackView.getHeight() * 5 / 6;
					feedbackBalloon = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.feedback_balloon, (ViewGroup) headView, false);
					// The text is set only when the list has a third entry; otherwise the balloon
					// keeps the text from its layout.
					if (balloonTexts.size() > 2) {
						feedbackBalloon.setText(balloonTexts.get(2));
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) feedbackBalloon.getLayoutParams();
					lp.setMargins(0, t, r, 0);
					((ViewGroup) headView).addView(feedbackBalloon);
					((ViewGroup) headView).updateViewLayout(feedbackBalloon, lp);
				}
			});
		}
	}

	/**
	 * Pops the toggle in from its centre. All state
	 * changes run in onAnimationStart and read editType, so the caller must switch editType first.
	 */
	private void playOpenCloseAnimation() {
		ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(200L);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animationx) {
			}

			@Override
			public void onAnimationRepeat(Animation animationx) {
			}

			@Override
			public void onAnimationStart(Animation animationx) {
				ScaleAnimation animation2;
				// editType has already been toggled by toggleEditMode, so EDIT here means the
				// panel is opening and UN_EDIT means it is closing.
				switch (editType) {
					case EDIT:
						addOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_close);
						// The custom layer is made visible in edit mode even when the user has
						// hidden it, so the buttons being edited can be seen.
						if (!customLayerVisible) {
							customParent.setVisibility(View.VISIBLE);
							onCustomLayerShown();
						}
						onEditStateChanged(false);
						ugcBackground.setVisibility(View.VISIBLE);
						int[] centerLocation = new int[2];
						addOpenCloseView.getLocationInWindow(centerLocation);
						// The reveal grows from the centre of the toggle, starting at the toggle's
						// width as radius and ending at the diagonal of ugcBackground, which is
						// large enough to cover the whole background from any point.
						Animator animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(ugcBackground, centerLocation[0] + addOpenCloseView.getWidth() / 2,
								centerLocation[1] + addOpenCloseView.getHeight() / 2, addOpenCloseView.getWidth(),
								(float) Math.sqrt(ugcBackground.getWidth() * ugcBackground.getWidth() + ugcBackground.getHeight() * ugcBackground.getHeight()));
						animator.setInterpolator(new AccelerateInterpolator());
						animator.setDuration(300);
						animator.start();
						verticalTooltipParent.clearAnimation();
						horizontalTooltipParent.clearAnimation();
						verticalTooltipParent.setVisibility(View.VISIBLE);
						horizontalTooltipParent.setVisibility(View.VISIBLE);
						// Visible tooltips pop in one after another, last child first, starting at
						// 50 ms and adding 50 ms each. The horizontal row continues the same
						// count, so three visible vertical items and four horizontal ones start at
						// 50 through 350 ms.
						int delay = 50;
						int i = verticalTooltipParent.getChildCount() - 1;
						while (i >= 0) {
							View child = verticalTooltipParent.getChildAt(i);
							if (child.getVisibility() == View.VISIBLE) {
								animation2 = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation2.setDuration(200L);
								animation2.setStartOffset(delay);
								child.startAnimation(animation2);
								delay += 50;
							}
							--i;
						}
						i = horizontalTooltipParent.getChildCount() - 1;
						while (i >= 0) {
							View child = horizontalTooltipParent.getChildAt(i);
							if (child.getVisibility() == View.VISIBLE) {
								animation2 = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation2.setDuration(200L);
								animation2.setStartOffset(delay);
								child.startAnimation(animation2);
								delay += 50;
							}
							--i;
						}
						break;
					case UN_EDIT:
						addOpenCloseView.setBackgroundResource(R.drawable.select_btn_ugc_open);
						// The collapse runs from the bottom-right corner, from the full diagonal
						// down to 0 in 100 ms. The end listener then sets the background
						// INVISIBLE, because the reveal leaves it at VISIBLE.
						Animator animator2 = io.codetail.animation.ViewAnimationUtils.createCircularReveal(ugcBackground, ugcBackground.getWidth(), ugcBackground.getHeight(),
								(float) Math.sqrt(ugcBackground.getWidth() * ugcBackground.getWidth() + ugcBackground.getHeight() * ugcBackground.getHeight()), 0.0F);
						animator2.setInterpolator(new AccelerateInterpolator());
						animator2.setDuration(100L);
						animator2.start();
						animator2.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animator) {
								ugcBackground.setVisibility(View.INVISIBLE);
							}
						});
						verticalTooltipParent.setVisibility(View.INVISIBLE);
						horizontalTooltipParent.setVisibility(View.INVISIBLE);
						verticalTooltipParent.clearAnimation();
						horizontalTooltipParent.clearAnimation();
						// Edit mode is reported as active again only when the current page has
						// user buttons; this matches updateOpenCloseButton's rule.
						HashMap<String, Button3D> writeButtons = button3DStore.getAllUgcByPageIndex(getCurrentMarkerKey());
						if (writeButtons != null) {
							if (writeButtons.size() > 0) {
								onEditStateChanged(true);
							}
						}
				}
			}
		});
		addOpenCloseView.startAnimation(animation);
	}

	/**
	 * Looks up and wires every view from the already inflated root. It must run after balloonTexts
	 * is loaded, because it sets balloon text from that list, and before anything else reads these
	 * fields.
	 */
	private void bindViews(View view) {
		contentSwitcher = (CustomViewSwitcher) view.findViewById(R.id.iv_content);
		readThroughButton = view.findViewById(R.id.iv_read_through);
		readThroughButton.setOnClickListener(this);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_photos);
		photoContainer = (LinearLayout) view.findViewById(R.id.ll_photos);
		footerView = view.findViewById(R.id.ll_offline_footer);
		// The drag helper is created here, so clearPageViews and the touch handlers must not run
		// before bindViews.
		dragHelper = new GucButtonAnimator();
		gestureDetector = new GestureDetector(activity, new SwipeGestureListener());
		contentSwitcher.setOnTouchListener(this);
		zoomableView = (ZoomableViewGroup) view.findViewById(R.id.zv_fullscreen);
		zoomableView.setGestureDetector(gestureDetector);
		zoomableView.setZoomCallable(this);
		zoomableView.setIsTouchEnabled(true);
		defaultParent = (FrameLayout) view.findViewById(R.id.fl_default_parent);
		customParent = (FrameLayout) view.findViewById(R.id.fl_custom_parent);
		headView = view.findViewById(R.id.ll_head);
		headView.setVisibility(View.VISIBLE);
		operationView = view.findViewById(R.id.rl_operation);
		bookNameView = (TextView) view.findViewById(R.id.tv_book_name);
		bookNameView.setText(activity.getBookName());
		titleArrow = (ImageView) view.findViewById(R.id.title_arrow);
		shareButton = view.findViewById(R.id.iv_share);
		// Share clicks go straight to the activity's listener rather than to this fragment's
		// onClick.
		shareButton.setOnClickListener(activity);
		footerParent = view.findViewById(R.id.ll_footer_parent);
		footerParent.setVisibility(View.INVISIBLE);
		// Colour-egg books never bind feedbackView, so it stays null and showFeedbackBalloon does
		// nothing for them.
		if (activity.getBookType() != BOOK_TYPE.COLOR_EGG_BOOK) {
			feedbackView = view.findViewById(R.id.ll_feedback);
			feedbackView.setVisibility(View.VISIBLE);
			feedbackView.setOnClickListener(this);
		}
		if (!(this instanceof DIYBookOffLineReadFragment)) {
			showFeedbackBalloon();
		}
		shareBalloon = (TextView) view.findViewById(R.id.tv_share_balloon);
		shareBalloon.setVisibility(View.GONE);
		addOpenCloseBalloon = (TextView) view.findViewById(R.id.tv_add_open_close_balloon);
		addOpenCloseBalloon.setVisibility(View.GONE);
		closeTooltipParent = view.findViewById(R.id.fl_close_tooltip_parent);
		// The btn_ add buttons are looked up and wired only in portrait. Both orientations bind
		// the two tooltip rows, which the lines after this block need.
		if (!activity.isLandscape()) {
			verticalTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_vertical);
			horizontalTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_horizontal);
			addPageButton = view.findViewById(R.id.btn_add_page);
			addPageButton.setOnClickListener(this);
			View addVideoButton = view.findViewById(R.id.btn_add_video);
			addVideoButton.setOnClickListener(this);
			View addPictureButton = view.findViewById(R.id.btn_add_picture);
			addPictureButton.setOnClickListener(this);
			View addFaceRecordButton = view.findViewById(R.id.btn_add_face_record);
			addFaceRecordButton.setOnClickListener(this);
			View addCommentButton = view.findViewById(R.id.btn_add_comment);
			addCommentButton.setOnClickListener(this);
			View addRecordButton = view.findViewById(R.id.btn_add_record);
			addRecordButton.setOnClickListener(this);
			View addLinkButton = view.findViewById(R.id.btn_add_link);
			addLinkButton.setOnClickListener(this);
		} else {
			verticalTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_vertical);
			horizontalTooltipParent = (LinearLayout) view.findViewById(R.id.ll_tooltip_parent_horizontal);
		}

		// Page, video and picture items live in the vertical row, and comment, link, face and
		// record items live in the horizontal row. The lookups fail if a layout moves an item to
		// the other row.
		addPageView = verticalTooltipParent.findViewById(R.id.iv_add_page);
		addVideoView = verticalTooltipParent.findViewById(R.id.iv_add_video);
		addPictureView = verticalTooltipParent.findViewById(R.id.iv_add_picture);
		addCommentView = horizontalTooltipParent.findViewById(R.id.iv_add_comment);
		addLinkView = horizontalTooltipParent.findViewById(R.id.iv_add_link);
		addFaceRecordView = horizontalTooltipParent.findViewById(R.id.iv_add_face_record);
		addRecordView = horizontalTooltipParent.findViewById(R.id.iv_add_record);
		addFaceRecordView.setOnClickListener(this);
		addLinkView.setOnClickListener(this);
		addVideoView.setOnClickListener(this);
		addPictureView.setOnClickListener(this);
		addRecordView.setOnClickListener(this);
		addPageView.setOnClickListener(this);
		addCommentView.setOnClickListener(this);
		ugcBackground = view.findViewById(R.id.ugc_bg);
		ugcBackground.setOnClickListener(this);
		rubbishParent = view.findViewById(R.id.fl_ugc_rubbish_parent);
		seekLayout = view.findViewById(R.id.rlSeekLayout);
		seekLayout.setVisibility(View.GONE);
		seekLayout.setBackgroundColor(this.getResources().getColor(R.color.seek_background));
		tvStart = (TextView) view.findViewById(R.id.tvStart);
		tvTotal = (TextView) view.findViewById(R.id.tvTotal);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		activity.setAudioListener(this);
		rubbishView = view.findViewById(R.id.iv_rubbish);
		addOpenCloseView = view.findViewById(R.id.iv_add_open_close);
		addOpenCloseView.setOnClickListener(this);
		// Balloon text applies in order: share needs at least one entry, open/close needs two, and
		// feedback needs three and a balloon that already exists.
		if ((balloonTexts != null) && (balloonTexts.size() > 0)) {
			shareBalloon.setText(balloonTexts.get(0));
			if (balloonTexts.size() > 1) {
				addOpenCloseBalloon.setText(balloonTexts.get(1));
				if ((balloonTexts.size() > 2) && (feedbackBalloon != null)) {
					feedbackBalloon.setText(balloonTexts.get(2));
				}
			}
		}

		deleteAddPageView = view.findViewById(R.id.ll_delete_add_page);
		// Only some layouts contain this view, so it is wired only when it is found.
		if (deleteAddPageView != null) {
			deleteAddPageView.setOnClickListener(this);
		}

		continueReadIcon = (ImageView) view.findViewById(R.id.iv_continue_read_1);
		markerChangeIcon = (ImageView) view.findViewById(R.id.iv_marker_change);
		replaceIcon = (ImageView) view.findViewById(R.id.iv_replace);
	}

	/**
	 * Long-press menu for a user button. Re-edit (index 0) marks the button as being edited and
	 * then replays the matching add action, so the normal input flow runs and addUgcButton can
	 * apply the result to this button. Delete (index 1) stops its audio if it is playing, removes
	 * it from the store and from the button list, and removes its view from the layer and the drag
	 * helper.
	 */
	private void showButtonActionDialog(final View buttonView, final View ugcView) {
		String[] items = {getResources().getString(R.string.re_edit), getResources().getString(R.string.delete)};
		MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(true).canceledOnTouchOutside(true).items(items)
				.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				Button3D button = (Button3D) buttonView.getTag();
				if (which == 0) {
					button3DStore.setBeingEditedButton3D(button);
					switch (button.getActionType()) {
						case DE_ACTION_AUDIO:
							// performClick goes through onClick, so it is subject to the 800 ms
							// debounce that lastClickTime shares.
							addRecordView.performClick();
							break;
						case DE_ACTION_COMMENT:
							activity.resetState();
							showCommentDialog();
							break;
						case DE_ACTION_WEBSITE:
							addLinkView.performClick();
							break;
						case DE_ACTION_FACE_RECORD:
							addFaceRecordView.performClick();
							break;
						case DE_ACTION_2D_IMAGE:
							addPictureView.performClick();
							break;
						case DE_ACTION_2D_VIDEO:
							addVideoView.performClick();
							break;
						default:
							break;
					}
				} else if (which == 1) {
					if (buttonView == activity.getCurrentAudioView()) {
						activity.stopAudio(true);
					}
					saveButton3D(button);
					if (buttonView == customParent.getChildAt(customParent.getChildCount() - 1)) {
						actionType = ACTION_TYPE.UN_KNOW;
					}
					customParent.removeView(ugcView);
					dragHelper.remove(buttonView);
				}
			}
		}).show();
	}

	/**
	 * Posts to the main looper so that audio callbacks that may arrive on other threads can update
	 * labels.
	 */
	private void setTextOnUi(final TextView textView, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				textView.setText(text);
			}
		});
	}

	/**
	 * Keeps button3DViews in ascending isFartherThan order: the new pair goes before the first
	 * entry that is farther, or at the end. Example: entries with z values 0 and 0.2 and a new z
	 * of 0.1 put the new pair at index 1. Pairs with equal positions go after the existing equal
	 * ones.
	 */
	private void insertButtonView(ButtonViewPair buttonViewPair) {
		if ((buttonViewPair != null) && (button3DViews != null)) {
			if (button3DViews.size() > 0) {
				int i = 0;
				for (; i < button3DViews.size(); ++i) {
					ButtonViewPair temp = button3DViews.get(i);
					if ((temp != null) && (temp.button != null) && (isFartherThan(temp.button.getPosition(), buttonViewPair.button.getPosition()))) {
						break;
					}
				}
				button3DViews.add(i, buttonViewPair);
			} else {
				button3DViews.add(buttonViewPair);
			}
		}
	}

	/**
	 * Removes the button from the store for the current page and, for audio buttons, from the
	 * audio list. For non-link buttons with a url, the url is passed to FileOperator.delFile on a
	 * new thread so that file deletion stays off the UI thread.
	 */
	private void saveButton3D(final Button3D button) {
		button3DStore.removeUgc(getCurrentMarkerKey(), button);
		if (button.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) {
			removeButton3DFromList(button);
		}
		if ((button.getActionType() != ACTION_TYPE.DE_ACTION_WEBSITE) && (!TextUtils.isEmpty(button.getUrl()))) {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					FileOperator.delFile(button.getUrl());
				}
			})).start();
		}

	}

	/**
	 * Saves the button's new position under the current page key. For an audio button on a baike
	 * card, the button is then re-registered so that the audio order follows the new position.
	 */
	private void placeButton3D(Button3D button, View buttonView) {
		button3DStore.updateUgcPosition(getCurrentMarkerKey(), button.getID(), button.getPosition());
		if ((button.getActionType() == ACTION_TYPE.DE_ACTION_AUDIO) && (buttonView instanceof ImageView)) {
			handleCardBaike(button, (ImageView) buttonView);
		}
	}

	/**
	 * Audio buttons are always registered. 3D buttons are registered only when the activity
	 * reports that the button has a single audio action; any other type is ignored.
	 */
	private void registerAudioButton(Button3D button, ImageView mImageView) {
		if ((button != null) && (mImageView != null)) {
			if (button3DViews == null) {
				button3DViews = new ArrayList<ButtonViewPair>();
			}
			ButtonViewPair viewPair = null;
			switch (button.getActionType()) {
				case DE_ACTION_AUDIO:
					viewPair = new ButtonViewPair(button, mImageView);
					break;
				case DE_ACTION_3D_BUTTON:
					if (activity != null && activity.isSingleAudioAction(button)) {
						viewPair = new ButtonViewPair(button, mImageView);
					}
					break;
				default:
					break;
			}
			if (viewPair != null) {
				insertButtonView(viewPair);
			}
		}
	}

	/**
	 * One LayoutParams instance goes to both layers and to
	 * applyPageLayout, so changing it later affects all of them.
	 */
	private void applyPageSize(Size size) {
		if (size != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
			lp.gravity = Gravity.CENTER;
			defaultParent.setLayoutParams(lp);
			customParent.setLayoutParams(lp);
			applyPageLayout(lp);
		}
	}

	private void showToast(String Hint, long delayMillis) {
		activity.showToastDialog(Hint, delayMillis);
	}

	/**
	 * Compares depth (z) first and uses x only as a tie-break. Example: z 0.2 versus 0.1 returns
	 * true; equal z with x 0.3 versus 0.5 returns false. Fully equal positions return false.
	 */
	private boolean isFartherThan(Vector3D position1, Vector3D position2) {
		boolean result = false;
		if (position1.getZ() > position2.getZ()) {
			result = true;
		} else if (position1.getZ() < position2.getZ()) {
			result = false;
		} else if (position1.getX() > position2.getX()) {
			result = true;
		} else if (position1.getX() < position2.getX()) {
			result = false;
		}
		return result;
	}

	/**
	 * Confirming passes the typed text to addUgcButton as a new button of the given action type
	 * integer and then dismisses; closing only dismisses.
	 */
	private void showCommentDialog() {
		final CommentInputDialog commentDialog = new CommentInputDialog(activity);
		commentDialog.show();
		commentDialog.setClicklistener(new CommentInputDialog.ClickListenerInterface() {
			@Override
			public void doConfirm(String comment) {
				addUgcButton(comment, 11);
				commentDialog.dismiss();
			}

			@Override
			public void doClose() {
				commentDialog.dismiss();
			}
		});
	}

	/**
	 * Opens the feedback screen with the book's name and GUID and the current page given as a
	 * marker page number rather than a photos index. Card fragments in a flash-card activity also
	 * pass the localised card type name, and DIY books add a bookType extra.
	 */
	private void openSuggestion() {
		Intent intent = new Intent(activity, SuggestionActivity.class);
		intent.putExtra("showFeedBackView", true);
		intent.putExtra("bookName", activity.getBookName());
		if (this instanceof CardOffLineReadFragment && activity instanceof FlashCardsActivity) {

			CARD_TYPE cardType = ((FlashCardsActivity) activity).getCardType();
			switch (cardType) {
				case COGNITION:
					intent.putExtra("cardType", getResources().getString(R.string.zhiguan_renzhi));
					break;
				case LISTEN:
					intent.putExtra("cardType", getResources().getString(R.string.tingsheng_shitu));
					break;
				case LOOK:
					intent.putExtra("cardType", getResources().getString(R.string.kantu_shitu));
					break;
				case BAIKE:
					intent.putExtra("cardType", getResources().getString(R.string.baike));
					break;
				default:
					break;
			}
		}
		if (activity.isDiyBook()) {
			intent.putExtra("bookType", "diybook");
		}
		intent.putExtra("currentIndex", getMarkerPageIndexByMarker(currentIndex));
		intent.putExtra("bookGUID", activity.getGUID());
		activity.startActivity(intent);
	}

	/**
	 * Builds one thumbnail per photo. For normal-book fragments, each page is followed by
	 * thumbnails for its custom marker sub-pages, keyed "page-num". The factory must be set before
	 * the switcher creates its child views. Any exception is swallowed, so a failure part way
	 * through leaves only the thumbnails added so far.
	 */
	private void loadPhotos() {
		try {
			contentSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					View view = LayoutInflater.from(activity).inflate(R.layout.offline_content, null);
					android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					view.setLayoutParams(lp);
					return view;
				}
			});
			if ((photos != null) && (photos.size() > 0)) {
				CustomMarker marker;
				int pageIndex = 0;
				boolean showMarker = this instanceof NormalBookOffLineReadFragment;
				// The thumbnail width comes from the first photo, with 140 as the fallback
				// argument, and is used for every thumbnail built afterwards.
				photoItemWidth = ARUtil.getInstance().calcTheFirstPhotoWidth(photos.get(0), 140);
				for (CustomBitmap item : photos) {
					// Card fragments number their pages 1, 2, 3 … in photo order, whatever each
					// page's own index is.
					if (this instanceof CardOffLineReadFragment) {
						++pageIndex;
						item.setCardPageIndex(String.valueOf(pageIndex));
						// Only the first digit-only page index is recorded; the catch covers
						// strings of digits too long for an int.
						if ((firstCardPageIndex == 0) && (TextUtils.isDigitsOnly(item.getPageIndex()))) {
							try {
								firstCardPageIndex = Integer.parseInt(item.getPageIndex());
							} catch (NumberFormatException e1) {
								Log.e("DreamBook", "loadImages error.");
							}
						}
					}
					View view = createPhotoView(item);
					photoContainer.addView(view);
					if ((showMarker) && (customMarkers != null)) {
						marker = findMarkerByPageIndex(item.getPageIndex());
						if ((marker != null) && (marker.getPageMarkersSize() > 0)) {
							for (int sub = 0; sub < marker.getPageMarkersSize(); ++sub) {
								PageMarker pageMarker = marker.getPageMarkerByIndex(sub);
								if (pageMarker != null) {
									// A sub-page thumbnail is added only when its image decodes;
									// pages whose markers fail to load get no extra entry.
									Bitmap bitmap = ARUtil.getInstance().createChangedImage(pageMarker.getURL(activity.getGUID()));
									if (bitmap != null) {
										CustomBitmap newItem = new CustomBitmap(item.getMarkerIndex(), marker.getPageIndex() + "-" + pageMarker.getNum(), bitmap);
										if (this instanceof CardOffLineReadFragment) {
											newItem.setCardPageIndex(pageIndex + "-" + pageMarker.getNum());
										}
										View markerView = createPhotoView(newItem);
										if (markerView != null) {
											photoContainer.addView(markerView);
										}
									}
								}
							}
						}
					}
				}
				// DIY books renumber the indicators once all entries exist, because the numbering
				// depends on the order of main pages and sub-pages.
				if ((showMarker) && (activity.isDiyBook())) {
					updateCardNumbers();
				}
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * Completes a forward flip: rebuilds the page's buttons and scrolls the strip to the new
	 * thumbnail. During continue reading, isFlipping stays true for 150 ms more, which keeps
	 * touches blocked until playback of the next page starts.
	 */
	private void finishPageFlip() {
		refreshPage();
		scrollView.scrollTo(pageWidth * getCurrentPageIndex(), 0);
		if (activity.isContinueReading()) {
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					isFlipping = false;
					activity.playNextPageContinueRead();
				}
			}, 150L);
		} else {
			isFlipping = false;
		}
		invalidateContent();
	}

	/**
	 * Changes visibility only from GONE to VISIBLE, so a view someone set INVISIBLE stays hidden.
	 */
	private void showRubbish() {
		if (rubbishView.getVisibility() == View.GONE) {
			rubbishView.setVisibility(View.VISIBLE);
		}
	}

	private void hideRubbish() {
		if (rubbishView.getVisibility() == View.VISIBLE) {
			rubbishView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starting slot for a new user button in normalised page coordinates. Slot 0 is the centre and
	 * slots 1–6 lie on a hexagon of radius 0.25 around it; for example, slot 2 gives 0.125² +
	 * 0.2165² ≈ 0.0625 = 0.25². Slots outside 1–6, and any slot at or past ballCount, return the
	 * origin.
	 */
	private Vector3D computeBallPosition() {
		Vector3D position = new Vector3D(0.0F, 0.0F, 0.0F);
		if (ballPosition < ballCount) {
			switch (ballPosition) {
				case 1:
					position.setX(-0.25F);
					break;
				case 2:
					position.setX(-0.125F);
					position.setY(-0.2165F);
					position.setZ(-0.2165F);
					break;
				case 3:
					position.setX(0.125F);
					position.setY(-0.2165F);
					position.setZ(-0.2165F);
					break;
				case 4:
					position.setX(0.25F);
					break;
				case 5:
					position.setX(0.125F);
					position.setY(0.2165F);
					position.setZ(0.2165F);
					break;
				case 6:
					position.setX(-0.125F);
					position.setY(0.2165F);
					position.setZ(0.2165F);
					break;
				default:
					break;
			}
		}
		return position;
	}

	/**
	 * Returns the video duration in milliseconds from the file's metadata, or 0 when the value is
	 * missing, is not all digits or cannot be read. The retriever is released in finally on every
	 * path, and a fixed User-Agent header is sent with the data source.
	 */
	private long readVideoDuration(String resource) throws IOException {
		long duration = 0L;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (resource != null) {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
				retriever.setDataSource(resource, headers);
			}
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if ((!TextUtils.isEmpty(time)) && (TextUtils.isDigitsOnly(time))) {
				duration = Long.parseLong(time);
			}
		} catch (Exception ex) {
			Log.e("TAG", "MediaMetadataRetriever exception " + ex);
		} finally {
			retriever.release();
		}
		return duration;
	}

	/**
	 * Opens one of four help tags chosen by which controls are visible; the first matching check
	 * wins. The first three also mark HELP_07 as shown. Exceptions from views that are not bound
	 * are swallowed.
	 */
	private void showHelpForCurrentState() {
		try {
			if ((footerView.getVisibility() == View.VISIBLE) && (markerChangeIcon.getVisibility() == View.VISIBLE)) {
				activity.intentTagToActivity(1);
				ARUtil.getInstance().saveSharedPreferences(activity, HELP_TYPE.HELP_07);
			} else if ((continueReadIcon.getVisibility() == View.VISIBLE) && (readThroughButton.getVisibility() == View.VISIBLE)) {
				activity.intentTagToActivity(2);
				ARUtil.getInstance().saveSharedPreferences(activity, HELP_TYPE.HELP_07);
			} else if (readThroughButton.getVisibility() == View.VISIBLE) {
				activity.intentTagToActivity(3);
				ARUtil.getInstance().saveSharedPreferences(activity, HELP_TYPE.HELP_07);
			} else {
				activity.intentTagToActivity(4);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes every pair whose button has the same ID, walking backwards so that removals do not
	 * shift the entries still to be checked. This applies only to normal and ECNU books.
	 */
	private void removeButton3DFromList(Button3D button) {
		if ((button != null) && (!TextUtils.isEmpty(button.getID()))) {
			boolean condition = (activity.getBookType() == BOOK_TYPE.NORMAL_BOOK) || (activity.getBookType() == BOOK_TYPE.ECNU_BOOK);
			if (condition && (button3DViews != null) && (button3DViews.size() > 0)) {
				for (int i = button3DViews.size() - 1; i >= 0; --i) {
					ButtonViewPair pair = button3DViews.get(i);
					if ((pair != null) && (pair.button != null) && (button.getID().equals(pair.button.getID()))) {
						button3DViews.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Only baike cards in a flash-card activity re-sort their audio buttons after a move; the
	 * button is removed first so that it is not listed twice.
	 */
	private void handleCardBaike(Button3D button, ImageView imView) {
		if (this instanceof CardOffLineReadFragment && activity instanceof FlashCardsActivity &&
				((FlashCardsActivity) activity).getCardType() == CARD_TYPE.BAIKE) {
			removeButton3DFromList(button);
			registerAudioButton(button, imView);
		}
	}

	/**
	 * For card fragments, drops custom markers whose page index is outside the activity's
	 * inclusive min..max range. The loop runs backwards so removals are safe, and nothing is
	 * removed when the range is inverted.
	 */
	private void removeOutOfRangeMarkers() {
		if ((this instanceof CardOffLineReadFragment) && (customMarkers != null) && (customMarkers.size() > 0)) {
			IntegerPair range = activity.getMinMaxValue();
			if ((range != null) && (range.getMinValue() <= range.getMaxValue())) {
				for (int i = customMarkers.size() - 1; i >= 0; --i) {
					CustomMarker marker = customMarkers.getCustomMarkerByIndex(i);
					if ((marker != null) && ((marker.getPageIndex() < range.getMinValue()) || (marker.getPageIndex() > range.getMaxValue()))) {
						customMarkers.remove(marker);
					}
				}
			}
		}
	}

	/**
	 * The flag works as "hide": true sets GONE and false sets VISIBLE. So onAudioStart shows the
	 * bar and pause or stop hides it, always on the main thread.
	 */
	private void setSeekLayoutVisible(final boolean visible) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				seekLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * The suffix check is case-sensitive and needs no dot, so "a.JPG" is rejected and "xjpg" is
	 * accepted. An empty path also shows the path-not-found toast and returns false.
	 */
	private boolean isImagePath(String path) {
		boolean result = false;
		if (TextUtils.isEmpty(path)) {
			showErrorToast(getString(R.string.resource_path_not_found));
		} else {
			if (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Accepts only an all-lowercase or all-uppercase mp4 suffix; "clip.Mp4" is rejected. An empty
	 * path shows the path-not-found toast.
	 */
	private boolean isMp4Path(String path) {
		boolean result = false;
		if (TextUtils.isEmpty(path)) {
			showErrorToast(getString(R.string.resource_path_not_found));
		} else {
			if (path.endsWith("mp4") || path.endsWith("MP4")) {
				result = true;
			}
		}
		return result;
	}

	private void showErrorToast(String errorHint) {
		activity.showToastDialog(errorHint);
	}

	/**
	 * Compares the key text with the marker's integer page index turned into a string, so "7"
	 * matches 7 but "07" does not. Returns the first match, or null when nothing matches or the
	 * input is empty.
	 */
	private CustomMarker findMarkerByPageIndex(String pageIndex) {
		if ((!TextUtils.isEmpty(pageIndex)) && (customMarkers != null)) {
			Iterator markerIterator = customMarkers.getCustomMarkers().iterator();
			while (markerIterator.hasNext()) {
				CustomMarker marker = (CustomMarker) markerIterator.next();
				if ((marker != null) && (pageIndex.equals(String.valueOf(marker.getPageIndex())))) {
					return marker;
				}
			}
		}
		return null;
	}

	private void cancelAutoHideTimer() {
		if (autoHideTimer != null) {
			autoHideTimer.cancel();
			autoHideTimer = null;
		}
	}

	/**
	 * java.util.Timer runs the task on its own thread, so hideBalloons is sent back to the UI
	 * thread. The balloons hide 5 s after the latest call.
	 */
	private void scheduleAutoHide() {
		cancelAutoHideTimer();
		autoHideTimer = new Timer();
		autoHideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideBalloons();
					}
				});
			}
		}, 5000L);
	}

	/**
	 * Flips editType before playOpenCloseAnimation, whose start callback reads the new value.
	 * Entering edit also counts the press and forgets the last added button type.
	 */
	protected void toggleEditMode() {
		hideBalloons();
		switch (editType) {
			case EDIT:
				editType = EDIT_TYPE.UN_EDIT;
				break;
			case UN_EDIT:
				DataStatistics.getInstance(activity).pressUGC();
				actionType = ACTION_TYPE.UN_KNOW;
				editType = EDIT_TYPE.EDIT;
				break;
			default:
				break;
		}
		playOpenCloseAnimation();
	}

	/**
	 * Sets the index before scrolling and updating, so all three steps act on the first page.
	 */
	public void goToFirstPage() {
		currentIndex = 0;
		scrollView.scrollTo(pageWidth * currentIndex, 0);
		updatePage();
		refreshPage();
	}

	/**
	 * Replaces currentIndex with the marker index stored on the current photo and uses that as the
	 * photos position for scrolling and updating.
	 */
	public void goToMarkerPage() {
		if ((photos != null) && (photos.size() > currentIndex)) {
			currentIndex = photos.get(currentIndex).getMarkerIndex();
			scrollView.scrollTo(pageWidth * getCurrentPageIndex(), 0);
			updatePage();
			refreshPage();
		}
	}

	/**
	 * An empty link only shows a toast; a non-empty one goes to addUgcButton. Cancelling clears
	 * the button being edited, so a re-edit begun from the long-press menu is abandoned.
	 */
	public void showLinkInputDialog() {
		MaterialDialogUtil.getDialogCtrlView(activity).getBuilder().cancelable(false)
				.positiveText(getResources().getString(R.string.confirm_message)).onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction action) {
				View view = dialog.getCustomView();
				EditText et = (EditText) view.findViewById(R.id.et_input);
				String text = et.getText().toString();
				if (TextUtils.isEmpty(text)) {
					MethodUtil.getInstance().showToast(activity, getResources().getString(R.string.error_link));
				} else {
					addUgcButton(text, 4);
				}
			}
		}).negativeText(getResources().getString(R.string.cancel_message)).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction action) {
				button3DStore.setBeingEditedButton3D(null);
				dialog.dismiss();
			}
		}).show();
	}

	protected void exitEditIfEditing() {
		if (editType == EDIT_TYPE.EDIT) {
			toggleEditMode();
		}
	}

	/**
	 * The UGC store and the feedback screen use this page number; currentIndex is a position in
	 * photos.
	 */
	public int getMarkerPageIndex() {
		return activity.getMarkerPageIndexByMarkerIndex(currentIndex);
	}

	protected class ButtonViewPair {
		protected Button3D button;
		protected ImageView buttonView;

		public ButtonViewPair(Button3D button, ImageView buttonView) {
			this.button = button;
			this.buttonView = buttonView;
		}
	}

	/**
	 * A page link parsed from a "page-sub" key; subIndex 0 stands for the main page.
	 */
	protected class PagePosition {
		protected int pageIndex = 0;
		protected int subIndex = 0;

		protected PagePosition() {
		}
	}

	protected class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		protected SwipeGestureListener() {
		}

		/**
		 * Flips only for one-finger gestures when not zoomed in and no flip is running. A
		 * horizontal travel of more than 120 px decides the direction: e2.x - e1.x = 500 - 300 =
		 * 200 goes to the previous page, and -200 goes to the next. Each flip also clears the
		 * activity's 360-scene flag and stops continue reading.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if ((e1 != null) && (e2 != null) && (e1.getPointerCount() == 1) && (e2.getPointerCount() == 1)) {
					if ((zoomableView.isMinScale()) && (!isFlipping)) {
						if ((e1 != null) && (e2 != null)) {
							float x2 = e1.getX();
							float x1 = e2.getX();
							if (x1 - x2 > 120.0F) {
								activity.has360SceneAction = false;
								activity.stopContinueReadIfNeeded();
								flipToPrevious();
							} else if (x1 - x2 < -120.0F) {
								activity.has360SceneAction = false;
								activity.stopContinueReadIfNeeded();
								flipToNext();
							}
						} else {
							if (velocityX > 100.0F) {
								activity.has360SceneAction = false;
								activity.stopContinueReadIfNeeded();
								flipToPrevious();
							} else if (velocityX < -100.0F) {
								activity.has360SceneAction = false;
								activity.stopContinueReadIfNeeded();
								flipToNext();
							}
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
			// Returning false on the distance branch leaves the event available to other handlers.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (contentTapped) {
				if (dragHelper.isStart()) {
					dragHelper.stopAll();
					hideRubbish();
					return false;
				} else {
					animateFooter();
				}
			} else {
				dragHelper.stopAll();
				hideRubbish();
			}
			contentTapped = false;
			return false;
		}
	}

	/**
	 * Created on demand so callers can get the detector even before bindViews has made it.
	 */
	public GestureDetector getGestureDetector() {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(activity, new SwipeGestureListener());
		}
		return gestureDetector;
	}

	/**
	 * With both animations set to null, the next page switch swaps views instantly, which is also
	 * how a flip is cancelled.
	 */
	protected void clearAnimations() {
		if (contentSwitcher != null) {
			contentSwitcher.setInAnimation(null);
			contentSwitcher.setOutAnimation(null);
			contentSwitcher.clearAnimation();
		}
	}

	/**
	 * Posted so that the zoom reset and redraw run after the current layout pass.
	 */
	protected void refreshContent() {
		zoomableView.post(new Runnable() {
			@Override
			public void run() {
				zoomableView.resetZoomableView();
				contentSwitcher.invalidate();
			}
		});
	}

	protected void invalidateContent() {
		zoomableView.post(new Runnable() {
			@Override
			public void run() {
				zoomableView.resetZoomableView();
				contentSwitcher.invalidate();
			}
		});
	}

	/**
	 * Renumbers thumbnail indicators in strip order. Digit-only page indexes are main pages
	 * counted from 0, and the label of page 0 is hidden. Other entries become "card-sub". Example:
	 * "0", "1", "1-1", "1-2", "2" become hidden, 1, 1-1, 1-2, 2. Thumbnails whose indicator has no
	 * tag (built without a bitmap) are skipped.
	 */
	protected void updateCardNumbers() {
		int cardIndex = -1;
		int subIndex = 0;
		for (int i = 0; i < photoContainer.getChildCount(); ++i) {
			ViewGroup container = (ViewGroup) photoContainer.getChildAt(i);
			TextView indicator = (TextView) container.findViewById(R.id.tv_photo_selected);
			Object tag = indicator.getTag();
			if (tag != null) {
				CustomBitmap photoItem = (CustomBitmap) tag;
				boolean isCardPage = TextUtils.isDigitsOnly(photoItem.getPageIndex());
				if (isCardPage) {
					++cardIndex;
					subIndex = 0;
					if (cardIndex == 0) {
						indicator.setVisibility(View.GONE);
					} else {
						indicator.setText(String.valueOf(cardIndex));
					}
				} else {
					++subIndex;
					indicator.setText(cardIndex + "-" + subIndex);
				}
			}
		}
	}

	/**
	 * Does nothing unless drag mode is running, so calling it repeatedly is harmless.
	 */
	protected void dismissDragHelper() {
		if (dragHelper.isStart()) {
			dragHelper.stopAll();
			hideRubbish();
		}
	}

	public String getAudioPath() {
		return audioPath;
	}

	/**
	 * The subclass is told to show the open/close state only when not editing and the current page
	 * has at least one user button.
	 */
	protected void updateOpenCloseButton() {
		HashMap<String, Button3D> buttons = button3DStore.getAllUgcByPageIndex(getCurrentMarkerKey());
		if ((editType == EDIT_TYPE.UN_EDIT) && (buttons != null) && (buttons.size() > 0)) {
			setOpenCloseState(true);
		} else {
			setOpenCloseState(false);
		}
	}

	/**
	 * In EDIT mode the custom layer is left as it is, because playOpenCloseAnimation has already
	 * made it visible; the rubbish view is always reset to GONE.
	 */
	protected void updateLayerVisibility() {
		if (defaultLayerVisible) {
			defaultParent.setVisibility(View.VISIBLE);
		} else {
			defaultParent.setVisibility(View.INVISIBLE);
		}
		rubbishView.setVisibility(View.GONE);
		switch (editType) {
			case EDIT:
				break;
			case UN_EDIT:
				if (customLayerVisible) {
					customParent.setVisibility(View.VISIBLE);
					break;
				}
				customParent.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Reports page changes to CollectionManager for non-DIY books. The first page only starts a
	 * record. A real change finishes the previous page and starts the new one, or only starts when
	 * pendingCardIndex is set. A pending pause flag makes this call skip recording once and then
	 * clears the flag. The current photo's card page index must parse as an int.
	 */
	protected void recordCollectionPage() {
		if ((!readOnly) && (photos != null) && (photos.size() > 0)) {
			if (!MethodUtil.getInstance().isCollectionPaused(activity)) {
				if ((lastPageIndex != currentIndex) && (lastPageIndex != -1)) {
					if (pendingCardIndex == -1) {
						CollectionManager.getInstance().finishPage(activity.getBook().getGUID());
						CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
					} else {
						CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
						pendingCardIndex = -1;
					}
				} else if (lastPageIndex == -1) {
					CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
				}
				lastPageIndex = currentIndex;
			} else {
				MethodUtil.getInstance().setCollectionPaused(activity, false);
			}
		}
	}

	/**
	 * Returns the thumbnail at the current page index, or null when the strip has fewer children.
	 */
	protected ViewGroup getCurrentPhotoGroup() {
		int pageIndex = getCurrentPageIndex();
		return pageIndex < photoContainer.getChildCount() ? (ViewGroup) photoContainer.getChildAt(pageIndex) : null;
	}

	/**
	 * Hands each user button stored for the current page to activity.addView. firstButtonCount is
	 * reset first so the first-button hint can run again on this page. Any exception is swallowed.
	 */
	protected void addPageButtons() {
		firstButtonCount = 0;
		try {
			HashMap<String, Button3D> buttons = button3DStore.getAllUgcByPageIndex(getCurrentMarkerKey());
			if ((buttons != null) && (buttons.size() > 0)) {
				Iterator<Map.Entry<String, Button3D>> iterator = buttons.entrySet().iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						Map.Entry<String, Button3D> entry = iterator.next();
						if ((entry != null) && (entry.getValue() instanceof Button3D)) {
							activity.addView(entry.getValue());
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * These callbacks rely on setSeekLayoutVisible's inverted flag: start passes false to show the
	 * bar, and pause or stop pass true to hide it.
	 */
	@Override
	public void onAudioStart() {
		setSeekLayoutVisible(false);
	}

	@Override
	public void onAudioPause() {
		setSeekLayoutVisible(true);
	}

	@Override
	public void onAudioStop() {
		setSeekLayoutVisible(true);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	protected void clearButtonViews() {
		if (button3DViews != null) {
			button3DViews.clear();
		}
	}

	/**
	 * Toggles the header and footer. When the footer is not INVISIBLE it is hidden: three
	 * animators move the footer, the seek bar and the rubbish area, and the footer's listener sets
	 * it INVISIBLE and the header GONE on end or cancel. When the footer is INVISIBLE, the header
	 * slides in and the footer becomes visible as its animator starts. DIY fragments are told at
	 * the start of either animation.
	 */
	protected void animateFooter() {
		if (footerView.getVisibility() != View.INVISIBLE) {
			ObjectAnimator animatorTop = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animatorBottom = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_in_animator);
			ObjectAnimator animatorRubbish = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_in_animator);
			animatorRubbish.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					footerView.setVisibility(View.INVISIBLE);
					headView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).onFooterHide();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					footerView.setVisibility(View.INVISIBLE);
					headView.setVisibility(View.GONE);
				}
			});
			animatorRubbish.setTarget(footerView);
			animatorBottom.setTarget(seekLayout);
			animatorBottom.start();
			animatorTop.setTarget(rubbishParent);
			animatorTop.start();
			animatorRubbish.start();
		} else if (footerView.getVisibility() != View.VISIBLE) {
			DataStatistics.getInstance(activity).addUmengAction("onToolbarShow");
			headView.setVisibility(View.VISIBLE);
			headView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_top_in));
			ObjectAnimator animatorTop = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animatorBottom = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_out_animator);
			ObjectAnimator animatorRubbish = (ObjectAnimator) AnimatorInflater.loadAnimator(activity, R.animator.offline_footer_bottom_out_animator);
			animatorBottom.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					footerView.setVisibility(View.VISIBLE);
					if (OffLineReadFragment.this instanceof DIYBookOffLineReadFragment) {
						((DIYBookOffLineReadFragment) OffLineReadFragment.this).onFooterShow();
					}
				}
			});
			animatorBottom.setTarget(footerView);
			animatorBottom.start();
			animatorRubbish.setTarget(seekLayout);
			animatorRubbish.start();
			animatorTop.setTarget(rubbishParent);
			animatorTop.start();
		}
	}

	@Override
	public void onScale(float startTime) {
		if (startTime > 1.0F) {
			dismissDragHelper();
		}
		exitEditIfEditing();
	}

	public abstract void setAudioState(float x, float y, String path);

	/**
	 * A margin of 0 or more moves the rubbish view, the close tooltip and the open/close balloon
	 * to sit beside a centred page; the balloon keeps its fixed dimension plus the margin. A
	 * margin of -1 posts a re-apply of the rubbish area's layout. Both paths finally show the
	 * footer, which bindViews hid. Other negative values do nothing.
	 */
	protected void applyLeftMargin(int margin) {
		if (margin >= 0) {
			FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rubbishView.getLayoutParams();
			lp.leftMargin = margin;
			rubbishView.setLayoutParams(lp);
			FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) closeTooltipParent.getLayoutParams();
			lp1.rightMargin = margin;
			closeTooltipParent.setLayoutParams(lp1);
			int mar = (int) (getResources().getDimension(R.dimen.tv_add_open_close_balloon_margin_right));
			FrameLayout.LayoutParams addLp = (FrameLayout.LayoutParams) addOpenCloseBalloon.getLayoutParams();
			addLp.rightMargin = mar + margin;
			addOpenCloseBalloon.setLayoutParams(addLp);
			footerParent.setVisibility(View.VISIBLE);
		} else if (margin == -1) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					if (rubbishParent != null) {
						android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) rubbishParent.getLayoutParams();
						rubbishParent.setLayoutParams(params);
						footerParent.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onAudioPrepared(MediaPlayer mp, float start, float end) {
		mediaPlayer = mp;
		clipStartSeconds = start;
		int duration = mediaPlayer.getDuration();
		if (end > 0.0F) {
			duration = (int) ((end - start) * 1000.0F);
			clipRangeActive = true;
		} else {
			clipRangeActive = false;
		}
		seekBar.setMax(duration);
		setTextOnUi(tvTotal, TimeFormatter.format(duration));
	}

	public void showPopup(View v, String text) {
		if (popupWindow == null) {
			popupWindow = new TipPopupWindow(activity);
		}
		popupWindow.setText(text);
		popupWindow.showAt(v);
	}

	public abstract void applyPageLayout(FrameLayout.LayoutParams params);

	/**
	 * Only DIY fragments with the replace icon showing get this help. The preference is saved
	 * before the dialog is shown, so it appears only once.
	 */
	public void showHelpIfNeeded(BaseARActivity activity) {
		if (this instanceof DIYBookOffLineReadFragment) {
			if (ARUtil.getInstance().canShowHelp(activity, HELP_TYPE.HELP_08) && replaceIcon.getVisibility() == View.VISIBLE) {
				ARUtil.getInstance().saveSharedPreferences(activity, HELP_TYPE.HELP_08);
				activity.showHelpDialog(HELP_TYPE.HELP_08);
			}
		}
	}

	protected void onPagePositionSelected(PagePosition position) {
	}

	/**
	 * Places a button view from its 3D position, using x and z as the page point, mapped to pixels
	 * by getDesPosition and centred on that point. Without pageSize the view goes in at the
	 * top-left. The button then goes either to the built-in layer (with its read-count badge) or
	 * to the editable custom layer, and audio buttons are registered for playback order.
	 */
	public void addButton3DView(final Button3D button, View buttonView, Size size) {
		if ((button != null) && (buttonView != null) && (size != null)) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
			Vector3D position = button.getPosition();
			Vector2D point = new Vector2D(position.getX(), position.getZ());
			if (pageSize != null) {
				int left = 0;
				int top = 0;
				Vector2D screenPoint = ARUtil.getInstance().getDesPosition(pageSize, coverSize, point);
				left = (int) (screenPoint.getX() + 0.5) - size.getWidth() / 2;
				top = (int) (screenPoint.getY() + 0.5) - size.getHeight() / 2;
				// Clamps the box inside the page. Example: page 1000x800, size 100 and point (980,
				// 40) give left 930, clamped to 900, and top -10, clamped to 0.
				if (left < 0) {
					left = 0;
				} else if (left > pageSize.getWidth() - size.getWidth()) {
					left = pageSize.getWidth() - size.getWidth();
				}
				if (top < 0) {
					top = 0;
				} else if (top > pageSize.getHeight() - size.getHeight()) {
					top = pageSize.getHeight() - size.getHeight();
				}
				lp.setMargins(left, top, 0, 0);
			}
			View container = (View) buttonView.getTag(R.id.tag_parent);
			TextView tvReadtime = (TextView) buttonView.getTag(R.id.tag_readtime);
			// Parsed as "not custom, or (DIY default and the book is not the user's own DIY
			// book)". Such buttons go to the built-in layer and cannot be dragged; everything else
			// goes to the editable custom layer.
			if ((!button.isCustom()) || (button.isDiyDefault()) && (!DIYUtils.isMyDiyBook(activity, activity.getBook()))) {
				if (defaultParent != null) {
					defaultParent.addView(container, lp);
					int counts = pageStore.getReadTimeById(button.getID());
					if ((activity.isNormalBook()) && (!activity.isFlashCard())) {
						if (counts > 0) {
							tvReadtime.setText(String.valueOf(counts));
							tvReadtime.setVisibility(View.VISIBLE);
						}
					}
				}
				// Only the first built-in button per page is checked. If the user has never
				// clicked a first button, according to the "first_btn_anim" preferences, it gets
				// the hint animation.
				if (firstButtonCount == 0) {
					SharedPreferences sp = activity.getSharedPreferences("first_btn_anim", Context.MODE_MULTI_PROCESS);
					boolean hasClick = sp.getBoolean("has_click_first_btn", false);
					if (!hasClick) {
						dragHelper.addView(buttonView);
						dragHelper.start(buttonView);
					}
					firstButtonCount++;
				}
			} else {
				buttonView.setOnLongClickListener(this);
				buttonView.setOnTouchListener(this);
				if (customParent != null) {
					// Before a new custom button goes in, the last child's image gets its normal
					// background back, replacing the "new" style that addUgcButton gave it.
					if (button3DList.size() > 0) {
						int count = customParent.getChildCount();
						if (count > 0) {
							// 新加按钮前，把上一个新按钮恢复为普通样式
							ImageView imageView = (ImageView) customParent.getChildAt(count - 1).findViewById(R.id.ugc_image);
							Object obj = imageView.getTag();
							if (obj != null) {
								Button3D btn = (Button3D) obj;
								switch (btn.getActionType()) {
									case DE_ACTION_AUDIO:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_audio);
										break;
									case DE_ACTION_2D_IMAGE:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_image);
										break;
									case DE_ACTION_2D_VIDEO:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_video);
										break;
									case DE_ACTION_WEBSITE:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_link);
										break;
									case DE_ACTION_FACE_RECORD:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_face_record);
										break;
									case DE_ACTION_COMMENT:
										imageView.setBackgroundResource(R.drawable.select_btn_custom_comment);
										break;
									default:
										break;
								}
							}
						}
						button3DList.clear();
					}
					customParent.addView(container, lp);
					dragHelper.addView(buttonView);
				}
			}
			if (!(activity instanceof FlashCardsActivity)) {
				if (rotationAngle != defaultRotation) {
					ObjectAnimator.ofFloat(buttonView, "rotation", new float[]{(float) rotationAngle}).start();
				}
			}
			boolean showSingleExternalBaike = (this instanceof CardOffLineReadFragment) && (activity instanceof FlashCardsActivity);
			if (showSingleExternalBaike) {
				CARD_TYPE cardType = ((FlashCardsActivity) activity).getCardType();
				if (cardType == CARD_TYPE.BAIKE) {
					if (buttonView instanceof ImageView) {
						registerAudioButton(button, (ImageView) buttonView);
					}
				}
			} else if (this instanceof NormalBookOffLineReadFragment) {
				if (buttonView instanceof ImageView) {
					registerAudioButton(button, (ImageView) buttonView);
				}
				// The check runs only while the flag is clear. The first button on the page with a
				// 360-scene action turns continue reading off and sets the flag, so later buttons
				// skip the check until a fling clears it.
				if (activity != null && !activity.has360SceneAction) {
					if (ARUtil.getInstance().has360SceneAction(activity.getEvents(), button.getID())) {
						((NormalBookOffLineReadFragment) this).setContinueReading(false);
						activity.has360SceneAction = true;
					} else {
						((NormalBookOffLineReadFragment) this).setContinueReading(true);
						activity.has360SceneAction = false;
					}
				}
			}
		}
	}

	/**
	 * Updates nothing while the button is GONE. When the activity allows read-through for this
	 * marker, the button is shown at 0.9 alpha; otherwise it is dimmed to 0.3 and clicks only show
	 * the no-audio toast.
	 */
	protected void updateReadThroughState(Marker marker) {
		if ((readThroughButton != null) && (readThroughButton.getVisibility() != View.GONE)) {
			if (activity.canCallReadThrough(marker)) {
				readThroughEnabled = true;
				readThroughButton.setAlpha(0.9F);
				readThroughButton.setBackgroundResource(R.drawable.select_btn_read_through);
			} else {
				readThroughEnabled = false;
				readThroughButton.setAlpha(0.3F);
			}
		}
	}

	public abstract void onPathChanged(String path);

	/**
	 * Creates a user button for the current page, unless the store applies the url to a button
	 * being edited (editButtonSuccessful), in which case nothing new is made. The new button takes
	 * the current time in milliseconds as its ID, starts at computeBallPosition, and is stored
	 * before its view is built. Empty urls are ignored.
	 */
	@SuppressLint("InflateParams")
	public void addUgcButton(final String url, final int type) {
		if ((!TextUtils.isEmpty(url)) && (!button3DStore.editButtonSuccessful(getCurrentMarkerKey(), url))) {
			final Button3D button = new Button3D();
			button.setID(String.valueOf(System.currentTimeMillis()));
			button.setActionType(type);
			Vector3D position = computeBallPosition();
			button.setPosition(position);
			button.setUrl(url);
			button.setIsNewUGC(true);
			button.setIsCustom(true);
			if (this instanceof DIYBookOffLineReadFragment) {
				button.setSource("diy_default");
			}
			// actionType is read from the button rather than from the raw integer, so the switch
			// below works on the enum the button converted it to.
			actionType = button.getActionType();
			button3DStore.addUgc(getCurrentMarkerKey(), button);
			View buttonParent = LayoutInflater.from(getActivity()).inflate(R.layout.ugc_layout, null);
			final View buttonView = buttonParent.findViewById(R.id.ugc_image);
			TextView readTime = (TextView) buttonParent.findViewById(R.id.read_time);
			buttonView.setTag(R.id.tag_readtime, readTime);
			buttonView.setTag(R.id.tag_parent, buttonParent);
			switch (actionType) {
				case DE_ACTION_AUDIO:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "audio", activity.getUserID());
					break;
				case DE_ACTION_COMMENT:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_new_comment);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "comment", activity.getUserID());
					break;
				case DE_ACTION_WEBSITE:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_link_new);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "website", activity.getUserID());
					break;
				case DE_ACTION_FACE_RECORD:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_face_record_new);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "faceRecord", activity.getUserID());
					break;
				case DE_ACTION_2D_IMAGE:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_image_new);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "image", activity.getUserID());
					break;
				case DE_ACTION_2D_VIDEO:
					buttonView.setBackgroundResource(R.drawable.select_btn_custom_video_new);
					DataStatistics.getInstance(activity).statisticsUGCClick(activity.getGUID(), String.valueOf(getMarkerPageIndex()), "video", activity.getUserID());
					break;
				default:
					break;
			}
			buttonView.setTag(button);
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the 800 ms debounce with onClick through lastClickTime, so a quick
					// tap after any other click is ignored.
					if (System.currentTimeMillis() - lastClickTime >= 800L) {
						lastClickTime = System.currentTimeMillis();
						activity.stopContinueReadIfNeeded();
						activity.clickCustomButton3D(button, v);
					}
				}
			});
			// The button is added to button3DList only after addButton3DView, so the restyle step
			// there resets the previous new button and not this one.
			addButton3DView(button, buttonView, new Size(itemSize, itemSize));
			dragHelper.start(buttonView);
			showRubbish();
			button3DList.add(button);
		}
	}

	/**
	 * Decodes the page background and passes it to the switcher; nothing changes when the path is
	 * empty or the image fails to decode. When needsBlur is set and audioPath holds an image path,
	 * that image is blurred with radius 15 and passed as the second image, otherwise null is
	 * passed.
	 */
	protected void loadBackground(String background, boolean needsBlur) {
		if (!TextUtils.isEmpty(background)) {
			Bitmap backgroundBitmap = ARUtil.getInstance().createChangedImage(background);
			if (backgroundBitmap != null) {
				Bitmap blurBackground = null;
				if (needsBlur) {
					if (!TextUtils.isEmpty(audioPath)) {
						blurBackground = ARUtil.getInstance().createChangedImage(audioPath);
						if (blurBackground != null) {
							blurBackground = MethodUtil.getInstance().blurBitmap(blurBackground, 15.0F);
						}
					}
				}
				contentSwitcher.setImages(backgroundBitmap, blurBackground);
				contentSwitcher.setLayoutParams(new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	public abstract void setEditLocked(boolean isLocked);

	protected void onPageIndexChanged(int pageIndex) {
	}

	/**
	 * Builds one thumbnail. A page index of "-1" becomes the recommendation entry, which opens
	 * RecommendDialogActivity with request code 101. Entries with a bitmap are tagged for
	 * navigation: digit-only pages get their marker index as an Integer, and sub-pages get their
	 * "page-sub" string. The click handler tells the two apart by that tag.
	 */
	@SuppressLint("InflateParams")
	protected View createPhotoView(CustomBitmap photoItem) {
		View parent = LayoutInflater.from(activity).inflate(R.layout.offline_photo_item, null);
		ImageView imageView = (ImageView) parent.findViewById(R.id.iv_photo_content);
		TextView indicator = (TextView) parent.findViewById(R.id.tv_photo_selected);
		indicator.setText(photoItem.getCardPageIndex());
		indicator.setVisibility(View.VISIBLE);
		Bitmap bitmap = photoItem.getBitmap();
		// 页码为 "-1" 的条目是推荐书籍入口
		if ("-1".equals(photoItem.getPageIndex())) {
			int h;
			if (activity.isLandscape()) {
				h = photoHeight * 9 / 5;
				imageView.setScaleType(ScaleType.CENTER_CROP);
				parent.setLayoutParams(new FrameLayout.LayoutParams(photoItemWidth, FrameLayout.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.read_recommend_icon_heng);
			} else {
				h = photoHeight * 5 / 7;
				imageView.setScaleType(ScaleType.CENTER_CROP);
				parent.setLayoutParams(new FrameLayout.LayoutParams(photoItemWidth, FrameLayout.LayoutParams.MATCH_PARENT));
				imageView.setImageResource(R.drawable.read_recommend_icon);
			}
			imageView.setTag(Integer.valueOf(photoItem.getMarkerIndex()));
			parent.setTag(Integer.valueOf(photoItem.getMarkerIndex()));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Highlights the last thumbnail, assumed to be the recommendation entry at
					// photos.size()-1, before opening the dialog; flipToNext uses the same steps.
					int lastIndex = photos.size() - 1;
					ViewGroup prevParent = null;
					if (lastIndex < photoContainer.getChildCount()) {
						prevParent = (ViewGroup) photoContainer.getChildAt(lastIndex);
					}
					if (selectedIndicator != null) {
						selectedIndicator.setBackgroundResource(R.color.book_percent_bg);
					}
					if (selectedParent != null) {
						selectedParent.setBackgroundResource(R.color.transparent);
					}
					if ((prevParent != null) && (prevParent.getChildCount() > 0)) {
						selectedIndicator = (TextView) prevParent.findViewById(R.id.tv_photo_selected);
						selectedIndicator.setBackgroundResource(R.color.blue);
						selectedParent = prevParent;
						selectedParent.setBackgroundResource(R.color.diy_select_color);
					}
					Intent intent = new Intent(getActivity(), RecommendDialogActivity.class);
					intent.putExtra("guid", activity.getGUID());
					intent.putExtra(".qa_id", activity.getQaId());
					intent.putExtra(".recommend_list_position", recommendListPosition);
					if (recommendBookList != null) {
						intent.putExtra(".recommend_book_list", (Serializable) recommendBookList);
					}
					intent.putExtra("oriention", activity.isLandscape() ? 0 : 1);
					startActivityForResult(intent, 101);
				}
			});
			indicator.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			// DIY books set pageWidth from the strip height as a 5:7 width for every thumbnail.
			// Other books scale the bitmap to the strip height and keep only the first width:
			// height 140 and an 800x600 bitmap give 140/600 × 800 ≈ 186.
			if (activity.isDiyBook()) {
				pageWidth = photoHeight * 5 / 7;
				imageView.setScaleType(ScaleType.CENTER_CROP);
			} else {
				float factor = photoHeight / (float) bitmap.getHeight();
				int width = (int) (bitmap.getWidth() * factor);
				if (pageWidth == 0) {
					pageWidth = width;
				}
			}
			parent.setLayoutParams(new FrameLayout.LayoutParams(photoItemWidth, FrameLayout.LayoutParams.MATCH_PARENT));
			imageView.setImageBitmap(photoItem.getBitmap());
			boolean isCardIndex = TextUtils.isDigitsOnly(photoItem.getPageIndex());
			if (!isCardIndex) {
				imageView.setTag(photoItem.getPageIndex());
				parent.setTag(photoItem.getPageIndex());
			} else {
				imageView.setTag(Integer.valueOf(photoItem.getMarkerIndex()));
				parent.setTag(Integer.valueOf(photoItem.getMarkerIndex()));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A digit-only tag goes to goToPage as a page number; a tag with the separator
					// is parsed into a PagePosition for the subclass. Anything else is ignored.
					String pageIndexString = v.getTag().toString();
					if (!TextUtils.isEmpty(pageIndexString)) {
						boolean isCardIndex = TextUtils.isDigitsOnly(pageIndexString);
						if (isCardIndex) {
							if ((photos != null) && (photos.size() > 0)) {
								int pageIndex = Integer.parseInt(pageIndexString);
								goToPage(pageIndex);
							}
						} else {
							if (pageIndexString.contains(pageSeparator)) {
								PagePosition pagePosition = parsePageLink(pageIndexString);
								onPagePositionSelected(pagePosition);
							}
						}
					}
				}
			});
			// updateCardNumbers reads this tag; thumbnails without a bitmap never get it and keep
			// their label.
			indicator.setTag(photoItem);
		}
		return parent;
	}

	protected abstract void setContinueReading(boolean active);

	/**
	 * Does nothing on the first page. On animation start isFlipping locks touches and the button
	 * layers are cleared; on end the page is rebuilt and the lock released. If updatePage returns
	 * false, the animations are cleared and the index restored.
	 */
	public void flipToPrevious() {
		if (currentIndex != 0) {
			activity.resetState();
			Animation leftIn = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
			Animation leftOut = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
			contentSwitcher.setInAnimation(leftIn);
			contentSwitcher.setOutAnimation(leftOut);
			leftIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					refreshPage();
					scrollView.scrollTo(pageWidth * getCurrentPageIndex(), 0);
					isFlipping = false;
					refreshContent();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					activity.playAudio(R.raw.pageflip);
					isFlipping = true;
					clearPageViews();
				}
			});
			int tempIndex = currentIndex;
			--currentIndex;
			if (!updatePage()) {
				clearAnimations();
				currentIndex = tempIndex;
			}
			hideRubbish();
		}
	}

	public int getReadCount(String pageIndexString) {
		return pageStore.addReadTime(pageIndexString);
	}

	protected void clearAudioPath() {
		audioPath = null;
	}

	public abstract void setOpenCloseState(boolean visible);

	/**
	 * In books other than ECNU and flash-card activities, flipping from the second-to-last page
	 * opens the recommendation dialog instead of turning; card fragments only show a toast there.
	 * In those two other cases, card fragments show the toast at the last page and the flip then
	 * continues. Otherwise the index increases and finishPageFlip runs when the slide ends.
	 */
	public void flipToNext() {
		if ((!activity.isEcnuBook()) && (!(activity instanceof FlashCardsActivity))) {
			// 倒数第二页再往后翻时打开推荐页
			if (currentIndex == photos.size() - 2) {
				activity.stopContinueReadIfNeeded();
				if (this instanceof CardOffLineReadFragment) {
					MethodUtil.getInstance().showToast(activity, activity.getString(R.string.is_scroll_right), 100);
					return;
				}
				int lastIndex = photos.size() - 1;
				ViewGroup prevParent = null;
				if (lastIndex < photoContainer.getChildCount()) {
					prevParent = (ViewGroup) photoContainer.getChildAt(lastIndex);
				}
				if (selectedIndicator != null) {
					selectedIndicator.setBackgroundResource(R.color.book_percent_bg);
				}
				if (selectedParent != null) {
					selectedParent.setBackgroundResource(R.color.transparent);
				}
				if ((prevParent != null) && (prevParent.getChildCount() > 0)) {
					selectedIndicator = (TextView) prevParent.findViewById(R.id.tv_photo_selected);
					selectedIndicator.setBackgroundResource(R.color.blue);
					selectedParent = prevParent;
					selectedParent.setBackgroundResource(R.color.diy_select_color);
				}
				Intent intent = new Intent(getActivity(), RecommendDialogActivity.class);
				intent.putExtra("guid", activity.getGUID());
				intent.putExtra(".qa_id", activity.getQaId());
				intent.putExtra(".recommend_list_position", recommendListPosition);
				if (recommendBookList != null) {
					intent.putExtra(".recommend_book_list", (Serializable) recommendBookList);
				}
				intent.putExtra("oriention", activity.isLandscape() ? 0 : 1);
				startActivityForResult(intent, 101);
				clearAnimations();
				return;
			}
		} else if (currentIndex == photos.size() - 1) {
			activity.stopContinueReadIfNeeded();
			if (this instanceof CardOffLineReadFragment) {
				MethodUtil.getInstance().showToast(activity, activity.getString(R.string.is_scroll_right), 100);
			}
		}
		activity.resetState();
		Animation leftIn = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
		Animation leftOut = AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
		contentSwitcher.setInAnimation(leftIn);
		contentSwitcher.setOutAnimation(leftOut);
		leftIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finishPageFlip();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				activity.playAudio(R.raw.pageflip);
				isFlipping = true;
				clearPageViews();
			}
		});
		int tempIndex = currentIndex;
		++currentIndex;
		if (!updatePage()) {
			clearAnimations();
			currentIndex = tempIndex;
		}
		hideRubbish();
		// With a zero animation duration, the flip is completed directly here.
		if (FlipConfig.animDuration <= 0) {
			this.finishPageFlip();
		}
	}

	/**
	 * Parses "page-sub" into a PagePosition: "3-2" gives (3, 2). "3", "3-x" or "3-2-1" give null,
	 * and so does a number too large for an int, which is caught.
	 */
	protected PagePosition parsePageLink(String pageIndexString) {
		PagePosition pagePosition = null;
		if (!TextUtils.isEmpty(pageIndexString)) {
			String[] parts = pageIndexString.split(pageSeparator);
			if ((parts != null) && (parts.length == 2) && (TextUtils.isDigitsOnly(parts[0])) && (TextUtils.isDigitsOnly(parts[1]))) {
				pagePosition = new PagePosition();
				try {
					pagePosition.pageIndex = Integer.parseInt(parts[0]);
					pagePosition.subIndex = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					pagePosition = null;
				}
			}
		}
		return pagePosition;
	}

	public void onPageSelected(int tag) {
	}

	/**
	 * Clears both button layers and rebuilds them for the current page, unless this is the last
	 * page of an ECNU book, where the layers stay empty and no tracked event is sent.
	 */
	public void refreshPage() {
		clearPageViews();
		if (((!activity.isEcnuBook()) || (currentIndex != activity.getCurrentMaxOfflineLength() - 1)) && (activity instanceof BaseARActivity)) {
			int trackEvent = activity.responseTrackedEventByIndex(currentIndex);
			onResponseTracked(trackEvent);
			addPageButtons();
		}
	}

	protected void onResponseTracked(int event) {
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	protected void onEditStateChanged(boolean enterEdit) {
	}

	public int getMarkerPageIndexByMarker(int markerIndex) {
		return activity.getMarkerPageIndexByMarkerIndex(markerIndex);
	}

	protected void clearPageViews() {
		if (defaultParent != null) {
			defaultParent.removeAllViews();
		}
		if (customParent != null) {
			customParent.removeAllViews();
			dragHelper.removeAll();
		}
	}

	/**
	 * Returns the first photos position whose page index text equals the given number, or
	 * photos.size() when none does. Callers must check the result against the size.
	 */
	public int findPageIndexByMarker(int targetMarkerIndex) {
		int i = 0;
		Iterator pageIterator = photos.iterator();
		while (pageIterator.hasNext()) {
			CustomBitmap item = (CustomBitmap) pageIterator.next();
			if (item.getPageIndex().equals(String.valueOf(targetMarkerIndex))) {
				break;
			}
			++i;
		}
		return i;
	}

	/**
	 * Smallest top margin a dragged button may take; onTouch clamps to it, and subclasses can
	 * override to reserve space at the top.
	 */
	protected int getTopOffset() {
		return 0;
	}

	/**
	 * In flash-card activities, pageIndex is first treated as a marker index and converted to a
	 * photos position; when nothing matches, it is kept as given. A different page switches
	 * instantly and rolls back if updatePage fails. The same page reports its position with
	 * sub-index 0 and records collection progress.
	 */
	protected void goToPage(int pageIndex) {
		if (activity instanceof FlashCardsActivity) {
			int i = 0;
			Iterator iterator = photos.iterator();
			while (iterator.hasNext()) {
				CustomBitmap bitmap = (CustomBitmap) iterator.next();
				if (bitmap.getMarkerIndex() == pageIndex) {
					pageIndex = i;
					break;
				}
				++i;
			}
		}
		if ((pageIndex < photos.size())) {
			if (currentIndex != pageIndex) {
				activity.resetState();
				activity.stopContinueReadIfNeeded();
				contentSwitcher.setInAnimation(null);
				contentSwitcher.setOutAnimation(null);
				int temp = currentIndex;
				currentIndex = pageIndex;
				onAfterSwitch();
				if (updatePage()) {
					onPageIndexChanged(currentIndex);
					refreshPage();
				} else {
					currentIndex = temp;
				}
			} else {
				PagePosition position = new PagePosition();
				position.pageIndex = getMarkerPageIndex();
				position.subIndex = 0;
				onPagePositionSelected(position);
				recordCollectionPage();
			}
		}
	}

	/**
	 * Jumps without animation. The index must be below photos.size(); larger values are ignored.
	 */
	public void setCurrentPage(int index) {
		if ((photos != null) && (photos.size() > 0) && (index < photos.size())) {
			contentSwitcher.setInAnimation(null);
			contentSwitcher.setOutAnimation(null);
			currentIndex = index;
			onPageIndexChanged(currentIndex);
			scrollView.scrollTo(getCurrentPageIndex() * pageWidth, 0);
			if (updatePage()) {
				refreshPage();
			}
		}
	}

	/**
	 * Used both for scrolling the strip and for finding the highlighted thumbnail, so overriding
	 * it changes both.
	 */
	protected int getCurrentPageIndex() {
		return currentIndex;
	}

	@Override
	public void onMediaProgress(final int t) {
		if (!isSeeking) {
			Log.d("OffLineReadFragment", "onMediaProgress: " + clipRangeActive);
			int current = t;
			if (clipRangeActive) {
				current = (int) (current - clipStartSeconds * 1000.0F);
			}
			seekBar.setProgress(current);
			setTextOnUi(tvStart, TimeFormatter.format(current));
		}
	}

	/**
	 * Digits 0–9 get their matching image; any other number gives an empty view of the same button
	 * size.
	 */
	protected ImageView createNumberView(int number) {
		ImageView numberView = new ImageView(activity);
		numberView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
		switch (number) {
			case 0:
				numberView.setBackgroundResource(R.drawable.no_0);
				break;
			case 1:
				numberView.setBackgroundResource(R.drawable.no_1);
				break;
			case 2:
				numberView.setBackgroundResource(R.drawable.no_2);
				break;
			case 3:
				numberView.setBackgroundResource(R.drawable.no_3);
				break;
			case 4:
				numberView.setBackgroundResource(R.drawable.no_4);
				break;
			case 5:
				numberView.setBackgroundResource(R.drawable.no_5);
				break;
			case 6:
				numberView.setBackgroundResource(R.drawable.no_6);
				break;
			case 7:
				numberView.setBackgroundResource(R.drawable.no_7);
				break;
			case 8:
				numberView.setBackgroundResource(R.drawable.no_8);
				break;
			case 9:
				numberView.setBackgroundResource(R.drawable.no_9);
				break;
			default:
				break;
		}
		return numberView;
	}

	/**
	 * Key used for every UgcManager call: the marker page number as text, so buttons belong to
	 * pages and not to photo positions.
	 */
	protected String getCurrentMarkerKey() {
		return String.valueOf(getMarkerPageIndex());
	}

	public void onPageShown() {
	}

	/**
	 * Prepares the page at currentIndex: it empties the audio list, turns continue reading off and
	 * clears audioPath before highlighting the thumbnail. With the base clearAudioPath,
	 * loadBackground below therefore builds no blurred image. The base version always returns
	 * true; the flip and goToPage rollback paths act only when an override returns false.
	 */
	protected boolean updatePage() {
		clearButtonViews();
		setContinueReading(false);
		clearAudioPath();
		updateOpenCloseButton();
		ViewGroup parent = getCurrentPhotoGroup();
		if (parent != null) {
			if (selectedIndicator != null) {
				selectedIndicator.setBackgroundResource(R.color.book_percent_bg);
			}
			if (selectedParent != null) {
				selectedParent.setBackgroundResource(R.color.transparent);
			}
			if ((parent != null) && (parent.getChildCount() > 0)) {
				selectedIndicator = (TextView) parent.findViewById(R.id.tv_photo_selected);
				selectedIndicator.setBackgroundResource(R.color.blue);
				selectedParent = parent;
				selectedParent.setBackgroundResource(R.color.diy_select_color);
			}
			Marker marker = activity.getMarkerByIndex(currentIndex);
			if (marker != null) {
				// The same progress rules as recordCollectionPage, run only when the page has a
				// marker.
				if (!readOnly && photos != null && photos.size() > 0) {
					if (!MethodUtil.getInstance().isCollectionPaused(activity)) {
						if ((lastPageIndex != currentIndex) && (lastPageIndex != -1)) {
							if (pendingCardIndex == -1) {
								CollectionManager.getInstance().finishPage(activity.getBook().getGUID());
								CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
							} else {
								CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
								pendingCardIndex = -1;
							}
						} else if (lastPageIndex == -1) {
							CollectionManager.getInstance().startPage(activity.getBook().getGUID(), Integer.parseInt(photos.get(currentIndex).getCardPageIndex()));
						}
						lastPageIndex = currentIndex;
					} else {
						MethodUtil.getInstance().setCollectionPaused(activity, false);
					}
				}
				loadBackground(marker.getPath(), true);
				updateReadThroughState(marker);
			}
			updateLayerVisibility();
			activity.setPageNavByMarkerIndex(currentIndex);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 comes back from the recommendation dialog: the list position and book list
		// are kept so the next opening resumes there, and the current page is shown again. Other
		// OK results carry selector paths: request 1 adds an image button, request 2 a video
		// button of at most 30000 ms, and request 3 copies each image as a new DIY page.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						recommendListPosition = bundle.getInt(".recommend_list_position");
						recommendBookList = (List<StoreBook>) (bundle.getSerializable(".recommend_book_list"));
					}
				}
				scrollView.scrollTo(pageWidth * currentIndex, 0);
				updatePage();
				refreshPage();
				return;
			} else if (data != null) {
				Bundle resultBundle = data.getExtras();
				if (resultBundle != null) {
					ArrayList<String> results = resultBundle.getStringArrayList("select_result");
					// This local markerPath, the marker folder of the current page, shadows the
					// field; the folder is created if missing before any file is copied into it.
					String markerPath = activity.getMarkerPathByIndex(getCurrentIndex());
					if (!TextUtils.isEmpty(markerPath)) {
						File markerFile = new File(markerPath);
						if (!markerFile.exists()) {
							markerFile.mkdirs();
						}
					}
					if ((results == null) || (results.size() == 0)) {
						return;
					}
					switch (requestCode) {
						case 1:
							String path = results.get(0);
							if (isImagePath(path)) {
								// The copy is named marker folder + current time in ms +
								// extension. Any suffix other than "jpg", including "jpeg", is
								// given ".png".
								String imagePath = markerPath + System.currentTimeMillis() + (path.endsWith("jpg") ? ".jpg" : ".png");
								addUgcButton(imagePath, 5);
								try {
									FileOperator.copyFile(path, imagePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showErrorToast(getResources().getString(R.string.choose_picture));
							}
							break;
						case 2:
							path = results.get(0);
							if (isMp4Path(path)) {
								try {
									long duration = readVideoDuration(path);
									if (duration > 30000L) {
										showToast(getString(R.string.local_video_too_long), 3000L);
									} else {
										String videoPath = markerPath + System.currentTimeMillis() + ".mp4";
										FileOperator.copyFile(path, videoPath);
										addUgcButton(videoPath, 1);
									}
								} catch (Exception e1) {
									Log.e("DreamBook", "onActivityResult Exception2 error.");
								}
							} else {
								showErrorToast(getResources().getString(R.string.mp4_format));
							}
							break;
						case 3:
							for (String backgroundPath : results) {
								if (isImagePath(backgroundPath)) {
									String imagePath = System.currentTimeMillis() + (backgroundPath.endsWith("jpg") ? ".jpg" : ".png");
									String diyPath = ARUtil.getInstance().getCustomMarkerJsonPath(activity.getBookPath()) + imagePath;
									try {
										FileOperator.copyFile(backgroundPath, diyPath);
										activity.clipImageBySize(diyPath);
										onPathChanged(diyPath);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									showErrorToast(getResources().getString(R.string.choose_picture));
								}
							}
							break;
						default:
							break;
					}
				}
			} else {
				button3DStore.setBeingEditedButton3D(null);
			}
		} else {
			button3DStore.setBeingEditedButton3D(null);
		}
		// Result code 1 is a separate channel that carries an image path in "name". For
		// CHANGE_MARKER the path is kept in audioPath and cropped, falling back to clipImage. For
		// ADD_DIY, a DIY fragment either replaces the current page or inserts a new page after
		// currentIndex.
		if ((resultCode == 1) && (data != null)) {
			String imagePath = data.getStringExtra("name");
			if (TextUtils.isEmpty(imagePath)) {
				activity.showToastDialog(getString(R.string.resource_path_not_found));
				return;
			}
			switch (requestCode) {
				case 1:
					switch (activity.getImageAnimType()) {
						case CHANGE_MARKER:
							audioPath = imagePath;
							Uri uri = Uri.fromFile(new File(imagePath));
							if (!ARUtil.getInstance().startPhotoZoom(activity, uri)) {
								activity.clipImage(imagePath);
							}
							break;
						case ADD_DIY:
							String markerCountPath = activity.getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
							if (this instanceof DIYBookOffLineReadFragment) {
								if (!((DIYBookOffLineReadFragment) this).isAddingPage()) {
									((DIYBookOffLineReadFragment) this).replaceMarker(markerCountPath, imagePath, false);
								} else {
									JSONBuild.getInstance().addDIYMarkers(markerCountPath, imagePath, currentIndex + 1);
									int markerCount = JSONBuild.getInstance().getDIYBookMaxIndex(markerCountPath);
									activity.clipImageBySize(imagePath);
									CustomBitmap newPageBitmap = new CustomBitmap(currentIndex + 1, String.valueOf(markerCount), ARUtil.getInstance().createChangedImage(imagePath));
									photos.add(newPageBitmap);
									activity.setPageMarkers();
									((DIYBookOffLineReadFragment) this).addPage(newPageBitmap);
								}
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		} else {
			// Any other result forgets the last added button type.
			actionType = ACTION_TYPE.UN_KNOW;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseARActivity) activity;
	}

	/**
	 * Clicks within 800 ms of the last handled one are dropped. After any handled click, drag mode
	 * stops and the rubbish area hides. The selector request codes 2 (video), 1 (picture) and 3
	 * (pages) must match the cases in onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			if (System.currentTimeMillis() - lastClickTime >= 800L) {
				lastClickTime = System.currentTimeMillis();
				switch (view.getId()) {
					case R.id.ll_feedback:
						activity.resetState();
						openSuggestion();
						break;
					case R.id.ugc_bg:
					case R.id.iv_add_open_close:
						toggleEditMode();
						refreshContent();
						break;
					case R.id.btn_add_video:
					case R.id.iv_add_video:
						DataStatistics.getInstance(activity).ugcVideo();
						activity.resetState();
						exitEditIfEditing();
						me.nereo.multi_image_selector.MultiImageSelector.create()
								.allowRecording(true)
								.onlyShowVideo(true)
								.showDetail(true)
								.single()
								.origin(new ArrayList<String>())
								.start(this, 2);
						break;
					case R.id.btn_add_picture:
					case R.id.iv_add_picture:
						DataStatistics.getInstance(activity).ugcImage();
						activity.resetState();
						me.nereo.multi_image_selector.MultiImageSelector.create().showCamera(true).allowRecording(false).showDetail(true).single().onlyShowVideo(false).showVideo(false)
								.origin(new ArrayList<String>()).start(this, 1);
						exitEditIfEditing();
						break;
					case R.id.btn_add_face_record:
					case R.id.iv_add_face_record:
						DataStatistics.getInstance(activity).pressUGCFaceRecrod();
						activity.resetState();
						String pictureMarkerPath = activity.getMarkerPathByIndex(currentIndex);
						if (!TextUtils.isEmpty(pictureMarkerPath)) {
							FileOperator.newFolder(pictureMarkerPath);
							activity.showFaceRecordDialog(pictureMarkerPath);
						}
						// Leaving edit mode is delayed 100 ms here, after the face-record dialog
						// has been requested.
						addOpenCloseView.postDelayed(new Runnable() {
							@Override
							public void run() {
								exitEditIfEditing();
							}
						}, 100L);
						break;
					case R.id.btn_add_comment:
					case R.id.iv_add_comment:
						DataStatistics.getInstance(activity).pressUGCAddComment();
						activity.resetState();
						button3DStore.setBeingEditedButton3D(null);
						showCommentDialog();
						exitEditIfEditing();
						break;
					case R.id.btn_add_record:
					case R.id.iv_add_record:
						DataStatistics.getInstance(activity).ugcRecording();
						activity.resetState();
						String audioMarkerPath = activity.getMarkerPathByIndex(currentIndex);
						if (!TextUtils.isEmpty(audioMarkerPath)) {
							FileOperator.newFolder(audioMarkerPath);
							activity.showAudioCaptureDialog(audioMarkerPath);
						}
						exitEditIfEditing();
						break;
					case R.id.btn_add_link:
					case R.id.iv_add_link:
						DataStatistics.getInstance(activity).ugcWeb();
						activity.resetState();
						showLinkInputDialog();
						exitEditIfEditing();
						break;
					case R.id.btn_add_page:
					case R.id.iv_add_page:
						DataStatistics.getInstance(activity).pressUGCAddPage();
						activity.resetState();
						me.nereo.multi_image_selector.MultiImageSelector.create().showCamera(true)
								.allowRecording(false)
								.showDetail(true)
								.multi()
								.onlyShowVideo(false)
								.selectedStatusByNum()
								.origin(new ArrayList<String>())
								.start(this, 3);
						exitEditIfEditing();
						break;
					case R.id.ll_delete_add_page:
						activity.showAddPageDeleteDialog();
						break;
					case R.id.iv_read_through:
						if (readThroughEnabled) {
							activity.responseReadThroughClick();
						} else {
							MethodUtil.getInstance().showToast(activity, getString(R.string.no_audio));
						}
						break;
					default:
						break;
				}
				dragHelper.stopAll();
				hideRubbish();
			}
		}
	}

	/**
	 * Needs activity from onAttach. Reads the pixel sizes used later for number views, thumbnails
	 * and the drag slop.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonWidth = getResources().getDimensionPixelSize(R.dimen.login_register_8);
		buttonHeight = getResources().getDimensionPixelSize(R.dimen.login_register_14);
		photoHeight = (int) activity.getResources().getDimension(R.dimen.hsv_photos_height);
		rubbishWidth = (int) activity.getResources().getDimension(R.dimen.btn_rubbish_width);
		touchSlop = (int) activity.getResources().getDimension(R.dimen.login_register_3);
	}

	/**
	 * Returns null without a container. rootView must already be set, because bindViews reads
	 * every view from it. The layout-dependent work waits 100 ms: custom markers are loaded before
	 * loadPhotos uses them, and fitPageToView runs before updatePage because button placement
	 * needs pageSize.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		if (this instanceof DIYBookOffLineReadFragment) {
			readOnly = true;
		}
		button3DStore = new UgcManager(activity.getBookPath());
		balloonTexts = ARUtil.getInstance().getBalloonData(activity);
		pageStore = new ReadTimeUtils(activity.getBookPath());
		pageStore.read();
		bindViews(rootView);
		photos = activity.getPhotos();
		itemSize = (int) activity.getResources().getDimension(R.dimen.model_3d_normal);
		if (activity.isDiyBook()) {
			coverSize = activity.getDiyBookCoverSize();
		} else {
			coverSize = XMLParse.getInstance().getMarkerSize();
		}
		if (coverSize == null) {
			coverSize = new Size(400, 400);
		}
		pageSize = new Size(400, 400);
		markerPath = ARUtil.getInstance().getCustomMarkerJsonPath(activity.getBookPath());
		if (!TextUtils.isEmpty(markerPath)) {
			FileOperator.newFolder(markerPath);
		}
		thumbnailPath = ARUtil.getInstance().getCustomMarkerConfigPath(activity.getBookPath());
		contentSwitcher.postDelayed(new Runnable() {
			@Override
			public void run() {
				footerHeight = rootView.getHeight();
				if (OffLineReadFragment.this instanceof NormalBookOffLineReadFragment) {
					customMarkers = JSONBuild.getInstance().getCustomMarkers(thumbnailPath);
					removeOutOfRangeMarkers();
					onPageIndexChanged(0);
				}
				lockedMarkerIndex = activity.getMarkerIndexByLockPageIndex();
				rootView.setVisibility(View.VISIBLE);
				loadPhotos();
				fitPageToView();
				if ((photos != null) && (photos.size() > 0)) {
					if (updatePage()) {
						refreshPage();
					}
				}
				// On normal books the first help (HELP_02) wins and is marked shown; HELP_07 is
				// shown only after that. Otherwise any open dialog is dismissed.
				if ((activity.isNormalBook()) && (ARUtil.getInstance().canShowHelp(activity, HELP_TYPE.HELP_02))) {
					showHelpForCurrentState();
					ARUtil.getInstance().saveSharedPreferences(activity, HELP_TYPE.HELP_02);
					activity.showHelpDialog(HELP_TYPE.HELP_02);
				} else if ((activity.isNormalBook()) && (ARUtil.getInstance().canShowHelp(activity, HELP_TYPE.HELP_07))) {
					showHelpForCurrentState();
					activity.showHelpDialog(HELP_TYPE.HELP_07);
				} else {
					activity.dismissCurrentDialog();
				}
				if (OffLineReadFragment.this instanceof NormalBookOffLineReadFragment) {
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(pageWidth * currentIndex, 0);
						}
					});
				}
			}
		}, 100L);
		scheduleAutoHide();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// releaseResources saves read counts and stops the balloon timer before the views go away.
		releaseResources();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Resetting the click time makes onClick ignore clicks for 800 ms after the fragment is
		// shown or hidden.
		lastClickTime = System.currentTimeMillis();
	}

	/**
	 * A long press after a drag is refused. Otherwise the long-press flag is set and, when custom
	 * buttons exist, all of them enter drag mode. ACTION_UP then opens the action menu if the
	 * finger stayed within touchSlop.
	 */
	@Override
	public boolean onLongClick(View v) {
		refreshContent();
		boolean result = true;
		if (isDragged) {
			result = false;
		} else {
			longPressActive = true;
			if (customParent.getChildCount() > 0) {
				dragHelper.startAll();
				canDrag = dragHelper.canMove(v);
				showRubbish();
			}
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also runs when onMediaProgress sets the progress, so the label follows playback as
		// well as dragging.
		setTextOnUi(tvStart, TimeFormatter.format(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeeking = true;
	}

	/**
	 * Leaving the screen saves the user-button store through releaseAudio.
	 */
	@Override
	public void onStop() {
		super.onStop();
		releaseAudio();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A clip offset is added back before seeking: a thumb at 3000 ms with a 2.5 s start seeks
		// to 5500 ms. A player in the wrong state only logs the exception.
		isSeeking = false;
		if (mediaPlayer != null) {
			int progress = seekBar.getProgress();
			try {
				if (clipRangeActive) {
					progress = (int) (progress + clipStartSeconds * 1000.0F);
				}
				mediaPlayer.seekTo(progress);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While a flip runs, every touch is consumed. Touches on the page content only mark
	 * contentTapped and return false, so the gesture detector still sees them. Touches on a button
	 * drag its container within the page bounds, save its position on release and tell a tap from
	 * a drag by touchSlop.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		View container = (View) v.getTag(R.id.tag_parent);
		if (isFlipping) {
			result = true;
		} else {
			switch (v.getId()) {
				case R.id.iv_content:
					contentTapped = true;
					break;
				default:
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							canDrag = dragHelper.canMove(v);
							if (!dragHelper.isStart()) {
								hideRubbish();
							}
							isDragged = false;
							touchLastX = (int) event.getRawX();
							touchLastY = (int) event.getRawY();

							touchDownX = touchLastX;
							touchDownY = touchLastY;
							break;
						case MotionEvent.ACTION_MOVE:
							// Each move shifts the container by the raw-pixel change since the
							// last event, then clamps it so the itemSize box stays within the page
							// and below getTopOffset().
							if (canDrag || editType != EDIT_TYPE.UN_EDIT) {
								int diffX = (int) event.getRawX() - touchLastX;
								int diffY = (int) event.getRawY() - touchLastY;
								if (Math.abs(diffX) > 0 || Math.abs(diffY) > 0) {
									isDragged = true;
									dragHelper.pauseAll();
									int left = container.getLeft() + diffX;
									int top = container.getTop() + diffY;
									int right = container.getRight() + diffX;
									int bottom = container.getBottom() + diffY;
									if (left < 0) {
										left = 0;
										right = 0 + itemSize;
									}
									if (right > pageSize.getWidth()) {
										right = pageSize.getWidth();
										left = pageSize.getWidth() - itemSize;
									}
									int minHeight = getTopOffset();
									if (top < minHeight) {
										top = minHeight;
										bottom = minHeight + itemSize;
									}
									if (bottom > pageSize.getHeight()) {
										bottom = pageSize.getHeight();
										top = pageSize.getHeight() - itemSize;
									}
									FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize, itemSize);
									lp.setMargins(left, top, 0, 0);
									container.setLayoutParams(lp);
									touchLastX = (int) event.getRawX();
									touchLastY = (int) event.getRawY();
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) container.getLayoutParams();
							if (v.getTag() instanceof Button3D) {
								Button3D button = (Button3D) v.getTag();
								// The button centre becomes a coordinate from -1 to 1: page width
								// 1000, itemSize 100 and leftMargin 450 give a centre of 500 and x
								// = 1000/1000 - 1 = 0. The vertical value is written to both Y and
								// Z, and addButton3DView reads Z when placing the button.
								float x = ((float) (lp.leftMargin + itemSize / 2) * 2.0F) / pageSize.getWidth() - 1.0F;
								float y = ((float) (lp.topMargin + itemSize / 2) * 2.0F) / pageSize.getHeight() - 1.0F;
								button.getPosition().setX(x);
								button.getPosition().setY(y);
								button.getPosition().setZ(y);
								placeButton3D(button, v);
							}
							int diffX = (int) event.getRawX() - touchDownX;
							int diffY = (int) event.getRawY() - touchDownY;
							if (Math.abs(diffX) > touchSlop || Math.abs(diffY) > touchSlop) {
								v.setPressed(false);
								longPressActive = false;
							} else {
								isDragged = false;
								if (longPressActive) {
									showButtonActionDialog(v, container);
									longPressActive = false;
								}
							}
							// With no custom buttons or drag mode off, the rubbish area hides;
							// after a real drag it comes back and the drag animations restart.
							if (customParent.getChildCount() == 0 || !dragHelper.isStart()) {
								hideRubbish();
							} else if (isDragged && canDrag) {
								dragHelper.restartAll();
								showRubbish();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							dragHelper.restartAll();
							showRubbish();
							break;
						default:
							break;
					}
					if (isDragged) {
						result = true;
					}
					break;
			}
		}
		return result;
	}

	// Continue-reading and page-edit steps that BaseARActivity drives and each reader type carries out.
	public abstract boolean isFlipEnabled();

	public abstract void onPageDisplayed();

	public abstract void onEnterEdit();

	public abstract void onExitEdit();

	public abstract void onCardChanged();

	protected abstract void setNavigationEnabled(boolean isEnabled);

	protected abstract void onBeforeSwitch();

	protected abstract void resetCustomMarker();

	/**
	 * Hook called by goToPage after currentIndex changes and before updatePage.
	 */
	protected void onAfterSwitch() {
	}

	public void showBalloons() {
	}

	public boolean hasPendingAction() {
		return false;
	}

	public void onResumeReading() {
	}

	public void onPauseReading() {
	}

	public void onStopReading() {
	}

	/**
	 * Hook called when opening edit mode makes a hidden custom layer visible.
	 */
	protected void onCustomLayerShown() {
	}

	/**
	 * Hides only balloons that are visible and bound; safe to call from the auto-hide timer after
	 * views are gone or before they exist.
	 */
	public void hideBalloons() {
		if ((shareBalloon != null) && (shareBalloon.getVisibility() == View.VISIBLE)) {
			shareBalloon.setVisibility(View.GONE);
		}
		if ((addOpenCloseBalloon != null) && (addOpenCloseBalloon.getVisibility() == View.VISIBLE)) {
			addOpenCloseBalloon.setVisibility(View.GONE);
		}
		if ((feedbackBalloon != null) && (feedbackBalloon.getVisibility() == View.VISIBLE)) {
			feedbackBalloon.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets page sizing so the next layout computes it again, saves read counts and stops the
	 * balloon timer.
	 */
	public void releaseResources() {
		pageWidth = 0;
		pageSize = null;
		pageStore.save();
		cancelAutoHideTimer();
	}

	/**
	 * Does the same work as releaseResources and also detaches rootView from its current parent,
	 * if it has one.
	 */
	public void detachView() {
		pageWidth = 0;
		pageSize = null;
		pageStore.save();
		cancelAutoHideTimer();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * Only saves the user-button store for the book; no player is touched here.
	 */
	public void releaseAudio() {
		button3DStore.saveUgcs();
	}
}
