/*
 * Book-detail screen for a single store book, shown from a collapsing app bar with a floating bar,
 * clickable tags, zone rows, recommendations and a comment snippet. initData must run before
 * initListener and the toolbar code, because it creates mStoreBook and the comment snippet and
 * registers this activity with the download, update and colour-egg singletons. Zone rows come from
 * a Retrofit call made on the IO scheduler; the result is delivered on the main thread to
 * refreshZoneList. mStoreBook, mBookStateType and mCollectState are shared state that the
 * collect-state and statistics helpers read and change, and the statistics helpers write their
 * text into matingStr.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.AppBarStateChangeListener;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.DensityUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.FullyLinearLayoutManager;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.syviria.oldapp.dreambook.webapi.BookDetailApi;
import com.syviria.oldapp.dreambook.webapi.model.BookDetailZone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is itself the one click listener for every view wired in initListener, and the
 * listener object that initData registers with the download, book-update and colour-egg managers.
 */
public class BookDetailActivity extends AppCompatActivity
		implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
		MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail,
		BookDetailCommentSnippet.BookCommentOperateListener {
	/**
	 * Read once in initData for mBookGUID; unlockExternalBook uses it to decide whether to show
	 * the buy dialog first.
	 */
	private boolean isActivated;
	/**
	 * When true, initZoneList hides the zone section and makes no network request.
	 */
	private boolean isZhuanqu;
	/**
	 * Chooses the result of toolbar navigation: true returns RESULT_OK with a BookGUID extra,
	 * false returns result code 1000 with no data.
	 */
	private boolean isGrade = false;
	private RecyclerView mRvBookTag;// 书籍标签列表
	private ImageView mIvBookCover;// 书籍封面
	private TextView mTvBookContents;// 目录
	private CheckBox mCheckbox;
	private ImageView mImgEgg;
	private TextProgressBar mCpDownloadState1;// 自定义进度条
	private TextProgressBar mCpDownloadState2;// 自定义进度条
	private TextProgressBar mCpDownloadState3;// 自定义进度条
	private DownloadProgressBar mPbDownload;// 自定义进度条
	private LinearLayout mLlQuestionStart;// 有板有式
	private TextView mTvDeclare;// 书籍推荐语
	private AppBarLayout appBarLayout;
	private ImageView mIvBuy;// 购买
	private TextView mTvBottomBuyVip;// VIP专享文库，立即开通
	private TextView zonePayTxt;
	private TextView mTvBottomBuyBook;// 单本购买
	private View mIvShare;// 分享
	private ImageView mIvCollect;// 赞
	private TextView mTvLoadFailed;// 刷新
	private LinearLayout mTvJoinTalk;// 加入吧
	private ImageView mIvVideo;// 试看
	private ImageView mIvGuide;// 导学
	private TextView mTvNeedBook;
	private RelativeLayout bdVip;
	private RelativeLayout mrlCheck;
	private Toolbar mToolbar;
	private LinearLayout mLlInsideFloat;
	private LinearLayout mLlOutsideFloat;
	private TextView mTvRecommendChangeList;// 换一批推荐书籍
	private ImageView mIvRecommendBookIcon1;// 推荐书籍1图片
	private TextView mTvLookMore;// 查看推荐列表
	private ImageView mIvRecommendBookIcon2;// 推荐书籍2图片
	private ImageView mIvRecommendBookIcon3;// 推荐书籍3图片
	private LinearLayout mZoneList;// 所属专区列表
	private LinearLayout mLlZone;// 所属专区
	private LinearLayout mLlComment;// 评论
	private BookDetailCommentSnippet mBookDetailCommentSnippet;
	/**
	 * Created empty in initData, together with the two un-uploaded comment lists below.
	 */
	private List<BookComment> mList;
	private List<BookComment> mUnUploadBookCommentList;
	private List<UserCommentContent> mUnUploadUserCommentList;
	private StoreBook mStoreBook;
	/**
	 * Stays null until initData runs.
	 */
	private MxrHandler mHandler = null;

	/**
	 * Holds the last value accepted by setBtnCollectState, so it is only ever 0 or 1.
	 */
	private int mCollectState = 0;// 0没有收藏--1收藏

	// 书籍的加载状态
	private MXRConstant.BOOK_STATE_TYPE mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
	/**
	 * Must be set before initData, since the activation lookup there, the zone request and the
	 * navigation result all read it.
	 */
	private String mBookGUID;
	/**
	 * Holds the activity through a SoftReference, so queued messages do not keep it strongly
	 * reachable; messages that arrive after the referent is cleared are dropped, and the rest go
	 * to onMXRHandler.
	 */
	private static class MxrHandler extends Handler {
		private SoftReference<Activity> contextSoftRef = null;

		public MxrHandler(Activity activity) {
			contextSoftRef = new SoftReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (contextSoftRef.get() != null) {
				BookDetailActivity activity = (BookDetailActivity) contextSoftRef
						.get();
				activity.onMXRHandler(msg);
			}
		}
	}

	/**
	 * Needs mToolbar, appBarLayout and mTvNeedBook to be bound already, and mStoreBook to be
	 * created before the bar first collapses.
	 */
	private void initToolbar() {
		mToolbar.setTitle("");
		this.setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Repeated taps within the debounce window are ignored, so finish and setResult
                // run once.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // Posted before leaving in both branches below.
                EventBus.getDefault().post(new LaunchAdsModel());
                if (isGrade) {
                    Intent intent = new Intent();
                    intent.putExtra("BookGUID", mBookGUID);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(1000);
                    finish();
                }
            }
		});
		// When expanded, the title is blank and mTvNeedBook is shown; when collapsed, mTvNeedBook
		// is hidden and the title shows the book name. IDLE leaves both as they were.
		appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
					@Override
					public void onStateChanged(AppBarLayout appBarLayout,
							State state) {
						if (state == State.EXPANDED) {
							mTvNeedBook.setVisibility(View.VISIBLE);
							mToolbar.setTitle("");
						} else if (state == State.COLLAPSED) {
							mTvNeedBook.setVisibility(View.GONE);
							mToolbar.setTitle(mStoreBook.getBookName());
						} else if (state == State.IDLE) {

						}
					}
				});
	}

	/**
	 * Reruns dealFloat on every global layout pass of the inside float, so the pinned copy follows
	 * scrolling and relayout.
	 */
	private void showFloat() {
		mLlInsideFloat.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						dealFloat();
					}
				});

	}

	/**
	 * Subtracted from the inside float's screen y in dealFloat, and added to the pin offset on API
	 * 21 and above.
	 */
	private int mStatusBarHeight;

	/**
	 * Pins the outside float under the toolbar once the inside float scrolls past it. Example:
	 * with toolbar_top 200px and status bar 72px, an inside top of 300 gives 228, which is not
	 * below 200, so the pinned copy stays hidden. An inside top of 250 gives 178, so the pinned
	 * copy is shown at y 272 on API 21 and above, or at y 200 below that.
	 */
	private void dealFloat() {
		if (mLlComment.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			int insideFloatTop = -9999;
			mLlInsideFloat.getLocationOnScreen(location);
			insideFloatTop = location[1];
			int outsideFloatTop = (int) getResources().getDimension(
					R.dimen.toolbar_top);
			if (insideFloatTop - mStatusBarHeight < outsideFloatTop) {
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					outsideFloatTop += mStatusBarHeight;
				}
				mLlOutsideFloat.setVisibility(View.VISIBLE);
				// layout() places the view directly and keeps its current width and height; each
				// later global layout pass applies it again.
				mLlOutsideFloat.layout(0, outsideFloatTop,
						mLlOutsideFloat.getWidth(), outsideFloatTop
								+ mLlOutsideFloat.getHeight());
			} else {
				mLlOutsideFloat.setVisibility(View.GONE);
			}
		} else {
			// With the comment section hidden, the pinned copy is never shown.
			mLlOutsideFloat.setVisibility(View.GONE);
		}
	}

	/**
	 * Every view here routes to this activity's onClick. mBookDetailCommentSnippet must already
	 * exist, so initData has to run first.
	 */
	private void initListener() {
		mIvBookCover.setOnClickListener(this);
		mIvCollect.setOnClickListener(this);
		mIvBuy.setOnClickListener(this);
		mPbDownload.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mIvVideo.setOnClickListener(this);
		mIvGuide.setOnClickListener(this);
		mTvJoinTalk.setOnClickListener(this);
		mTvRecommendChangeList.setOnClickListener(this);
		mIvRecommendBookIcon1.setOnClickListener(this);
		mCpDownloadState1.setOnClickListener(this);
		mIvRecommendBookIcon2.setOnClickListener(this);
		mCpDownloadState2.setOnClickListener(this);
		mIvRecommendBookIcon3.setOnClickListener(this);
		mCpDownloadState3.setOnClickListener(this);
		mLlInsideFloat.setOnClickListener(this);
		mLlOutsideFloat.setOnClickListener(this);
		mTvLoadFailed.setOnClickListener(this);
		mTvLookMore.setOnClickListener(this);
		mLlQuestionStart.setOnClickListener(this);
		mTvBookContents.setOnClickListener(this);
		bdVip.setOnClickListener(this);
		mrlCheck.setOnClickListener(this);
		mBookDetailCommentSnippet.setBookCommentOperateListener(this);
		mImgEgg.setOnClickListener(this);
		mCheckbox.setOnClickListener(this);
		// Toggles the recommendation text between two lines and unlimited lines. The setChecked
		// calls pass the value it already holds, which CompoundButton ignores, so they do not
		// recurse.
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					mTvDeclare.setMaxLines(Integer.MAX_VALUE);
					mCheckbox.setChecked(true);
				} else {
					mTvDeclare.setMaxLines(2);
					mCheckbox.setChecked(false);
				}
			}

		});
		mTvBottomBuyBook.setOnClickListener(this);
		mTvBottomBuyVip.setOnClickListener(this);
		zonePayTxt.setOnClickListener(this);
	}

	/**
	 * isActivated depends on mBookGUID, and mStoreBook must exist before any code touches the
	 * toolbar or collect state.
	 */
	private void initData() {
		MXRCaiDanManager.getInstance().registerColorEggListener(this);
		MXRDownloadManager.getInstance(this).registerDownloadListener(this);
		MXRBookUpdateManager.getInstance().registerListener(this);
		mHandler = new MxrHandler(this);
		isActivated = DBActivationManager.getInstance().isBookActivated(this,
				mBookGUID);
		mList = new ArrayList<>();
		mUnUploadBookCommentList = new ArrayList<BookComment>();
		mUnUploadUserCommentList = new ArrayList<UserCommentContent>();
		mStoreBook = new StoreBook();
		mBookDetailCommentSnippet = new BookDetailCommentSnippet(this);
	}

	/**
	 * Lays the tag list out horizontally.
	 */
	private void initRecyclerView() {
		// 设置RecyclerView 布局
		LinearLayoutManager manager = new FullyLinearLayoutManager(this);
		// 设置布局管理器
		manager.setOrientation(RecyclerView.HORIZONTAL);
		mRvBookTag.setLayoutManager(manager);
	}

	/**
	 * Requests the zones for mBookGUID; the subscription runs on the IO scheduler and delivers
	 * onNext on the main thread.
	 */
	private void initZoneList() {
		if (isZhuanqu) {
			mLlZone.setVisibility(View.GONE);
			return;
		}
		RetrofitClient.get().create(BookDetailApi.class)
				.response(mBookGUID)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<List<BookDetailZone>>(this) {
					@Override
					public void onNext(List<BookDetailZone> zones) {
						refreshZoneList(zones);
					}
				});
	}

	/**
	 * An empty list hides the section. Otherwise, old rows are removed before new ones are added,
	 * so a repeated response replaces the rows instead of duplicating them.
	 */
	private void refreshZoneList(List<BookDetailZone> zones) {
		if (zones.size() == 0) {
			mLlZone.setVisibility(View.GONE);
			return;
		}
		mLlZone.setVisibility(View.VISIBLE);
		mZoneList.removeAllViews();
		for (BookDetailZone zone : zones) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_detail_zone, null);
			TextView zoneName = (TextView) v.findViewById(R.id.zoneName);
			RoundedImageView zoneImage = (RoundedImageView)v.findViewById(R.id.zoneImage);
			zoneName.setText(zone.getName());
			// The response can arrive after the activity is destroyed; in that case the cover
			// image load is skipped but the row is still added.
			if (!isDestroyed()) {
					LoadImageHelper.loadURLImage(zoneImage, zone.getCover(), R.drawable.ad_bg);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 10dp gap between rows, converted to pixels for the current density.
			lp.bottomMargin = DensityUtil.dip2px(this, 10.0F);
			v.setLayoutParams(lp);
			// The zone is stored as the tag, so the shared click handler reads it back from the
			// tapped view.
			v.setTag(zone);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MoreClickPreventUtil.isDoubleClick()) {
						return;
					}
					BookDetailZone zone = (BookDetailZone)view.getTag();
					// A negative id such as -5 becomes "-5", which is not digits-only, so 0 is
					// sent as tagId instead.
					ARouter.getInstance().build("/oldApp/BooksActivity")
							.withInt("tagId", TextUtils.isDigitsOnly(zone.getId() + "") ? zone.getId() : 0)
							.withString("tagName", zone.getName())
							.withString("special_icon", zone.getCover())
							.withString("special_desc", zone.getDescription())
							.withString("laypertype", "one_layer")
							.withInt("download_source_type", 6)
							.navigation();
				}
			});
			mZoneList.addView(v);
		}
	}

	/**
	 * Runs only when an external book object is stored under the .file_external_book key. For an
	 * unactivated book with unlockType 2 and type "107" or "105", the code waits for the user to
	 * confirm in a dialog; for any other book it clicks the download bar right away. The stored
	 * object is removed in both branches, but not on the early return.
	 */
	private void unlockExternalBook() {
		// 是否第三方的书
		if ((Book) FileKit.getObject(this, ".file_external_book") == null)
			return;
		if (mStoreBook.getUnlockType() == 2
				&& ("107".equals(mStoreBook.getBookType()) || "105"
				.equals(mStoreBook.getBookType())) && !isActivated) {
			// 如果是第三方锁定的图书，等待用户手动点击下载
			MaterialDialogUtil.getDialogCtrlView(this)
					.getBuilder().cancelable(false)
					.content(R.string.need_buy)
					.positiveText(getResources().getString(R.string.buy_now))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							// Sound effects are turned off around the programmatic click so it
							// makes no tap sound, then turned back on.
							mPbDownload.setSoundEffectsEnabled(false);
							mPbDownload.performClick();
							mPbDownload.setSoundEffectsEnabled(true);
						}
					})
					.negativeText(getResources().getString(R.string.cancel_message)).show();
		} else {
			mPbDownload.setSoundEffectsEnabled(false);
			mPbDownload.performClick();
			mPbDownload.setSoundEffectsEnabled(true);
		}

		FileKit.remove(this, ".file_external_book");
	}


	/**
	 * Value 0 downgrades the state from COLLECT to UN_KNOW, and value 1 upgrades it from UN_KNOW
	 * to COLLECT. Other state types keep their load state and change only the icon. Values other
	 * than 0 or 1 are ignored.
	 */
	private void setBtnCollectState(int collectState) {
		switch (collectState) {
			case 0:
				mCollectState = 0;
				if (MXRConstant.BOOK_STATE_TYPE.COLLECT == mBookStateType) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.UN_KNOW;
					mStoreBook.setLoadState(-1);
				}
				mIvCollect.setImageResource(R.drawable.detail_no_zan);
				break;
			case 1:
				mCollectState = 1;
				if (MXRConstant.BOOK_STATE_TYPE.UN_KNOW == mBookStateType) {
					mBookStateType = MXRConstant.BOOK_STATE_TYPE.COLLECT;
					mStoreBook.setLoadState(4);
				}
				mIvCollect.setImageResource(R.drawable.detail_zan);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds "pages / views / downloads" into matingStr. Counts of 10000 or more are formatted by
	 * snapExchangeTimes. Views and downloads also get the 万 suffix; pages get only 页.
	 */
	private void setSnaplearnDataNum() {
		matingStr = "";
		if (mStoreBook.getMarkerNumber() < 10000) {
			matingStr = mStoreBook.getMarkerNumber() + "页";
		} else {
			matingStr = MethodUtil.getInstance().snapExchangeTimes(
					mStoreBook.getMarkerNumber())
					+ "页";
		}
		if (mStoreBook.getBookReadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getBookReadTimes() + "浏览";
		} else {
			matingStr = matingStr
					+ " / "
					+ MethodUtil.getInstance().snapExchangeTimes(
					mStoreBook.getBookReadTimes()) + "万浏览";
		}

		if (mStoreBook.getDownloadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getDownloadTimes() + "下载";
		} else {
			matingStr = matingStr
					+ " / "
					+ MethodUtil.getInstance().snapExchangeTimes(
					mStoreBook.getDownloadTimes()) + "万下载";
		}

	}

	/**
	 * Output shared by both statistics builders; the last one called decides its value.
	 */
	private String matingStr;

	/**
	 * Counts of 10000 or more are divided by 10000 as floats and passed to format strings. For
	 * example, 15000 views gives 1.5f for ten_book_readtimes, where integer division would give 1.
	 * Smaller counts are written in full, such as "9999浏览".
	 */
	private void setDetailDataNum() {
		matingStr = "";
		if (mStoreBook.getMarkerNumber() < 10000) {
			matingStr = mStoreBook.getMarkerNumber() + "页";
		} else {
			float temp = (float) mStoreBook.getMarkerNumber() / 10000;
			matingStr = getResources().getString(R.string.ten_book_markernumber,
					temp);
		}
		if (mStoreBook.getBookReadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getBookReadTimes() + "浏览";
		} else {
			float temp = (float) mStoreBook.getBookReadTimes() / 10000;
			matingStr = matingStr
					+ " / "
					+ getResources().getString(R.string.ten_book_readtimes,
					temp);
		}

		if (mStoreBook.getDownloadTimes() < 10000) {
			matingStr = matingStr + " / " + mStoreBook.getDownloadTimes() + "下载";
		} else {
			float temp = (float) mStoreBook.getDownloadTimes() / 10000;
			matingStr = matingStr
					+ " / "
					+ getResources().getString(R.string.ten_book_downloadtimes,
					temp);
		}
	}
}
