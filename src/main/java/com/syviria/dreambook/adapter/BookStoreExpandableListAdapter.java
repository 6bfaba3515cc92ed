/*
 * Feeds an expandable book-store list in which every group row is a banner header and every child
 * row is a line of up to three book cells, with an optional group-name header above the cells.
 * Group rows show either a banner carousel or a fallback image. Each child row's height comes from
 * its line count, which OnGetLineCountListener is asked to resolve when it is still unknown.
 * Clicks on the group-name header, a cover or a download circle all go through one debounced
 * onClick, which leads to detail screens, unlock flows or download-manager actions. The banner
 * views are kept in fields taken from the last group view bound, so setBanner and changeBanner act
 * on that view and need getGroupView to have run first. The casts require the context to be a
 * MainManageActivity whose application is MainApplication.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookMoreActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.activity.SearchActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.DownloadInterface;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.StoreBookGroup;
import com.syviria.dreambook.model.StoreBookGroupName;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookUpdateManager;
import com.syviria.dreambook.util.db.DBSerialManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.BaseBookFragment;
import com.syviria.dreambook.view.BookUnlockDialog;
import com.syviria.dreambook.view.CircleProgress;
import com.syviria.dreambook.view.DialogCtrlView;
import com.syviria.dreambook.view.GuideGallery;
import com.syviria.dreambook.view.NoWifiDownloadDialog;
import com.syviria.dreambook.view.PageControlView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("InflateParams")
public class BookStoreExpandableListAdapter extends BaseExpandableListAdapter
		implements View.OnClickListener {

	/**
	 * Groups shown by the list; each StoreBookGroupName holds the StoreBookGroup rows that become
	 * its children, and a null list yields zero groups.
	 */
	private List<StoreBookGroupName> mItems = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private FinalBitmap mFinalBitmap = null;
	/**
	 * Cached account type that decides how initData shows lock state; only resetAccountType
	 * changes it, and the change affects rows bound after the call.
	 */
	private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
	/**
	 * Time of the last click onClick accepted, used for its 500 ms debounce.
	 */
	private long currentTime = 0;

	/**
	 * Pixel heights for one-line and two-line child rows, read from dimens in the constructor.
	 */
	private int mLine1Length = 0;
	private int mLine2Length = 0;

	/**
	 * getChildView calls this without a null check for rows whose line count is UN_KNOW, so it
	 * must be set before such rows are shown.
	 */
	private OnGetLineCountListener mOnGetLineCountListener = null;
	// 书皮白边
	private int IMAGE_PADDING = 0;
	// 轮播图高度
	private int mBannerHeight = 0;

	/**
	 * Supplies banners through getBanner and the store tag whose ID goes to BookMoreActivity; may
	 * be null, in which case both are skipped.
	 */
	private BaseBookFragment mBaseBookFragment = null;
	/**
	 * Set only by setBanner with a non-empty list, and read by the carousel click handler and
	 * changeBanner.
	 */
	private List<PressBanner> mPressBannerList = null;
	/**
	 * Re-read from the group view on each getGroupView call, so they always refer to the most
	 * recently bound banner header.
	 */
	private GuideGallery mGuideGallery = null;
	private PageControlView mPageControl = null;
	private View mGalleryParent = null;
	private View mBannerView = null;
	/**
	 * Carousel position last set by changeBanner, reapplied by setBanner so a rebound header keeps
	 * its place.
	 */
	private int mSelectedItemPosition = 0;

	public BookStoreExpandableListAdapter(Context mContext,
			List<StoreBookGroupName> mBookSore, BaseBookFragment baseBookFragment) {
		super();
		this.mContext = mContext;
		this.mItems = mBookSore;
		this.mBaseBookFragment = baseBookFragment;

		// The application context must be the MainApplication. The account type is cached here and
		// changes only through resetAccountType.
		mAccount2Type = ((MainApplication)mContext.getApplicationContext()).getAccountType();
		// Covers share the application's FinalBitmap; the placeholder and failure images set here
		// apply to every image it loads from then on.
		mFinalBitmap = ((MainApplication) mContext.getApplicationContext())
				.getFinalBitmap();
		mFinalBitmap.configLoadingImage(R.drawable.book_disable_cover);
		mFinalBitmap.configLoadfailImage(R.drawable.book_disable_cover);
		// getDimension returns float pixels, and the int cast truncates them.
		mLine1Length = (int) mContext.getResources().getDimension(
				R.dimen.bookstore_min_height);
		mLine2Length = (int) mContext.getResources().getDimension(
				R.dimen.bookstore_max_height);
		IMAGE_PADDING = (int) mContext.getResources().getDimension(
				R.dimen.bookstore_shadow_padding);

		mBannerHeight = (int) mContext.getResources().getDimension(
				R.dimen.image_wall_gallery_height);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Out-of-range group positions report zero children rather than throwing.
		return mItems != null && groupPosition < mItems.size() ? mItems.get(
				groupPosition).getLength() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		StoreBookGroupName item = mItems.get(groupPosition);
		// Returns null for a child position at or past the group's length, which getChildView
		// treats as nothing to draw.
		return item != null && childPosition < item.getLength() ? item
				.getStoreBookGroup(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, matching hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Only one group layout exists, so any recycled view can be reused as is.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.banner_layout, null);
		}

		mGalleryParent = convertView.findViewById(R.id.fl_gallery_parent);
		mGuideGallery = (GuideGallery) convertView.findViewById(R.id.image_wall_gallery);
		mPageControl = (PageControlView) convertView.findViewById(R.id.page_control);
		mBannerView = convertView.findViewById(R.id.iv_banner);
		mBannerView.setOnClickListener(this);

		// With no banners cached, the fragment is asked for them; otherwise the cached list is
		// rebound onto this freshly looked-up view.
		if (mPressBannerList == null || mPressBannerList.size() == 0) {
			if (mBaseBookFragment != null) {
				mBaseBookFragment.getBanner();
			}
		} else {
			setBanner(mPressBannerList);
		}

		// The header takes the fixed gallery height whatever its content.
		AbsListView.LayoutParams bannerParentLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mBannerHeight);
		convertView.setLayoutParams(bannerParentLayoutParams);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		StoreBookGroup item = null;
		// getChild runs twice here; a non-StoreBookGroup child or a null child leaves the recycled
		// view untouched.
		if (getChild(groupPosition, childPosition) instanceof StoreBookGroup) {
			item = (StoreBookGroup) getChild(groupPosition, childPosition);
		}
		if (item == null) {
			return convertView;
		}
		// The switch below reads the line count again, so a value the listener sets during this
		// call already chooses the height; if it is still UN_KNOW, the row gets the one-line
		// height.
		if (item.getLineCountType() == MXRConstant.LINE_COUNT_TYPE.UN_KNOW) {
			mOnGetLineCountListener.onGetLineCount(item);
		}
		LinearLayout.LayoutParams layoutParams = null;

		switch (item.getLineCountType()) {
		case LINE_1:
		case UN_KNOW:
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLine1Length);
			break;
		case LINE_2:
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLine2Length);
			break;
		default:
			break;
		}

		List<StoreBook> bookSoreList = item.getStoreBooks();
		ChildViewHolder childViewHolder = null;
		// New rows get a holder with three cell holders; the loop assumes ll_book_line has at
		// least three children, each holding the cell views looked up below.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.bookstore_line_item, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.mGroupNameParentView = (ViewGroup) convertView
					.findViewById(R.id.ll_book_group_name);
			childViewHolder.mGroupNameView = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			childViewHolder.mBookLineView = (ViewGroup) convertView
					.findViewById(R.id.ll_book_line);

				for (int i = 0; i < 3; i++) {
					View view = childViewHolder.mBookLineView.getChildAt(i);
					BookViewHolder bookViewHolder = childViewHolder.mBookViewHolders
							.get(i);
					bookViewHolder.mBookCover = (ImageView) view
							.findViewById(R.id.iv_book_store_cover);
					bookViewHolder.mNewIcon = (ImageView) view
							.findViewById(R.id.iv_new_icon);
					bookViewHolder.mLockIcon = view.findViewById(R.id.iv_lock);
					bookViewHolder.mBookTitle = (TextView) view
							.findViewById(R.id.tv_book_title);
					bookViewHolder.mCircleProgress = (CircleProgress) view
							.findViewById(R.id.cp_book_store_download_state);
				}

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// Height is applied on every bind because a recycled row may have had a different line
		// count.
		childViewHolder.mBookLineView.setLayoutParams(layoutParams);

		// An empty group name hides the header. Otherwise a GroupName tag carries name and type
		// for the header click that opens BookMoreActivity.
		if (TextUtils.isEmpty(item.getGroupName())) {
			childViewHolder.mGroupNameParentView.setVisibility(View.GONE);
		} else {
			childViewHolder.mGroupNameParentView.setVisibility(View.VISIBLE);
			childViewHolder.mGroupNameView.setText(item.getGroupName());
			GroupName groupName = new GroupName();
			groupName.mGroupName = item.getGroupName();
			groupName.mGroupType = item.getGroupType();
			childViewHolder.mGroupNameParentView.setTag(groupName);
			childViewHolder.mGroupNameParentView.setOnClickListener(this);
		}

		// Every cell is first made INVISIBLE so a recycled row does not show stale books; for
		// example, two books leave the third cell invisible while it still holds its space.
		setViewVisible(childViewHolder.mBookLineView);
		if (bookSoreList != null && bookSoreList.size() > 0) {
			for (int i = 0; i < bookSoreList.size(); i++) {
				// Books past the third are ignored, since a row has only three cell holders.
				if (i < 3) {
					childViewHolder.mBookLineView.getChildAt(i).setVisibility(
							View.VISIBLE);
					BookViewHolder bookViewHolder = childViewHolder.mBookViewHolders
							.get(i);
					initData(bookViewHolder, bookSoreList.get(i));
				}
			}
		}

		return convertView;

	}

	/**
	 * Rows are not selectable; all interaction goes through the per-view click listeners.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Hides each child with INVISIBLE rather than GONE, keeping the row's cell spacing.
	 */
	private void setViewVisible(ViewGroup convertView) {
		if (convertView != null && convertView.getChildCount() > 0) {
			for (int i = 0; i < convertView.getChildCount(); i++) {
				convertView.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Binds one StoreBook to a cell: lock state, cover, new badge, download circle, background and
	 * click tags; it writes isLock back onto the item, which the click handlers then read.
	 */
	private void initData(BookViewHolder bookViewHolder, final StoreBook item) {
		if (bookViewHolder != null) {
			switch (mAccount2Type) {
			// For these account types, press "1" books are always unlocked; other books follow
			// their serial-lock flag.
			case ECNU_ACCOUNT:
			case ECNU_RELATE_ACCOUNT:
				if ("1".equals(item.getPressID())) {
					bookViewHolder.mLockIcon.setVisibility(View.GONE);
					item.setIsLock(false);
				} else {
					// 如果没有解锁
					if(item.isSerialLock()){
						bookViewHolder.mLockIcon.setVisibility(View.VISIBLE);
						item.setIsLock(true);
					}else{
						bookViewHolder.mLockIcon.setVisibility(View.GONE);
						item.setIsLock(false);
					}
				}
				break;
			case UN_KNOW:
				// With the unknown account type, a serial-locked book counts as locked only if it
				// is absent from the local book database and DBSerialManager still reports its
				// serial as locked.
				if (item.isSerialLock()) {
					if(!MXRDBManager.getInstance(mContext).isBookExist(item.getGUID()) && DBSerialManager.getInstance().isSerialLocked(mContext, item.getSerialNum())){
						bookViewHolder.mLockIcon.setVisibility(View.VISIBLE);
						item.setIsLock(true);
					}else{
						bookViewHolder.mLockIcon.setVisibility(View.GONE);
						item.setIsLock(false);
					}
				} else {
					bookViewHolder.mLockIcon.setVisibility(View.GONE);
					item.setIsLock(false);
				}
				break;
			// Other account types leave both the lock icon and isLock as they were.
			default:
				break;
			}
			// The cover URL is the encoded icon path plus a date string derived from the create
			// date, so the requested URL differs whenever the create date differs.
			if (!TextUtils.isEmpty(item.getBookIconPath())) {
				mFinalBitmap.display(
						bookViewHolder.mBookCover,
						MethodUtil.getInstance().encode(item.getBookIconPath())
								+ ARUtil.getInstance().getDateString(
										item.getCreateDate()));
			} else {
				bookViewHolder.mBookCover
						.setImageResource(R.drawable.book_disable_cover);
			}
			if (item.isNew()) {
				bookViewHolder.mNewIcon.setVisibility(View.VISIBLE);
			} else {
				bookViewHolder.mNewIcon.setVisibility(View.GONE);
			}

			// Load states -2, -1 and 3 reset the stored percent to 0, and state 2 shows the
			// percent as progress. onClick branches on the same values: 3 opens, 2 pauses, 0 and 1
			// resume, -1 starts a download and -2 updates.
			switch (item.getLoadState()) {
			case -2:
				item.setDownloadPercent(0);
				bookViewHolder.mCircleProgress.setStateType(-2);
				break;
			case -1:
				item.setDownloadPercent(0);
				bookViewHolder.mCircleProgress.setStateType(-1);
				break;
			case 0:
				bookViewHolder.mCircleProgress.setStateType(0);
				break;
			case 1:
				bookViewHolder.mCircleProgress.setStateType(1);
				break;
			case 2:
				bookViewHolder.mCircleProgress
						.setProgress(item.getDownloadPercent());
				break;
			case 3:
				item.setDownloadPercent(0);
				bookViewHolder.mCircleProgress.setStateType(3);
				break;
			default:
				break;
			}

			// Book type "4" gets a transparent background instead of the shadow frame.
			if("4".equals(item.getBookType())){
				bookViewHolder.mBookCover.setBackgroundResource(R.drawable.alpha);
			}else{
				bookViewHolder.mBookCover.setBackgroundResource(R.drawable.bookshelf_book_shadow);
			}

			// The padding keeps the cover inside the background, leaving a border of IMAGE_PADDING
			// on every side.
			bookViewHolder.mBookCover.setPadding(IMAGE_PADDING, IMAGE_PADDING,
					IMAGE_PADDING, IMAGE_PADDING);
			bookViewHolder.mBookTitle.setText(item.getBookName());
			// Both clickable views carry the item as their tag for onClick; re-enabling the circle
			// here undoes the setEnabled(false) calls the click handlers make once the row is
			// rebound.
			bookViewHolder.mCircleProgress.setTag(item);
			bookViewHolder.mCircleProgress.setOnClickListener(this);
			bookViewHolder.mCircleProgress.setEnabled(true);
			bookViewHolder.mBookCover.setTag(item);
			bookViewHolder.mBookCover.setOnClickListener(this);
		}
	}

	private class BookViewHolder {
		private ImageView mBookCover = null;
		private ImageView mNewIcon = null;
		private View mLockIcon = null;
		private TextView mBookTitle = null;
		private CircleProgress mCircleProgress = null;
	}

	/**
	 * Its three BookViewHolders line up by index with the first three children of mBookLineView.
	 */
	private class ChildViewHolder {
		private List<BookViewHolder> mBookViewHolders = null;
		private ViewGroup mBookLineView = null;
		private ViewGroup mGroupNameParentView = null;
		private TextView mGroupNameView = null;

		public ChildViewHolder() {
			mBookViewHolders = new ArrayList<BookViewHolder>();
			for(int i =0;i < 3;i++){
				mBookViewHolders.add(new BookViewHolder());
			}
		}
	}

	/**
	 * Tag object read back by onClick to build the BookMoreActivity extras.
	 */
	private class GroupName {
		private String mGroupName = null;
		private String mGroupType = null;
	}

	public void resetAccountType(MXRConstant.ACCOUNT2_TYPE type) {
		mAccount2Type = type;
	}

	/**
	 * A non-empty list shows the carousel: the page dots are cleared, the fallback image is hidden
	 * and a BannerAdapter is created only if the gallery has none. Because it uses mPageControl
	 * and the other view fields, getGroupView must have bound a header first.
	 */
	public void setBanner(List<PressBanner> pressBannerList) {
		if (pressBannerList != null && pressBannerList.size() > 0) {
			mPressBannerList = pressBannerList;
			mPageControl.removeAllViews();
			mBannerView.setVisibility(View.GONE);
			mGalleryParent.setVisibility(View.VISIBLE);
			if(mGuideGallery.getAdapter() == null){
				BannerAdapter imageAdapter = new BannerAdapter(mPressBannerList,
						mContext);
				mGuideGallery.setAdapter(imageAdapter);
			}
			// Restores the position changeBanner last moved to.
			mGuideGallery.setSelection(mSelectedItemPosition);
			mGuideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// changeBanner keeps adding one to the position, so gallery positions can
					// exceed the list size; the modulo wraps them, e.g. 3 banners and position 7
					// give banner 1.
					PressBanner banner = mPressBannerList.get(position % mPressBannerList.size());
					String info = banner.getBannerContent();
					if (banner != null) {
						switch (banner.getBannerType()) {
						// Web and unknown banners open their content as a URI with ACTION_VIEW; if
						// no activity can handle it, the exception is swallowed and nothing
						// happens.
						case WEB:
						case UN_KNOW:
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(info));

							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// 如果没有系统内置应用，则无任何反应
							} catch (Exception exception) {
								// 手机上没有系统内置应用，也没有别的浏览器，则无任何反应
							}
							break;
						// A required app update takes priority. Press "1" books then branch on the
						// account type read live from the application rather than the cached
						// field, and type "4" books open the colour-egg share.
						case BANNER:
							StoreBook item = banner.getStoreBook();
							if (item != null) {
								if (item != null && item.isAppNeedUpdate() && !TextUtils.isEmpty(item.getAppDownloadPath())) {
									((MainManageActivity) mContext).showDownloadAppDialog(item.getAppDownloadPath(), null,false);
								} else if ("1".equals(item.getPressID())) {
									switch (((MainApplication) mContext.getApplicationContext()).getAccountType()) {
									case ECNU_ACCOUNT:
									case ECNU_RELATE_ACCOUNT:
										((MainManageActivity) mContext).goBookDetailActivity(item);
										break;
									case UN_KNOW:
										((MainManageActivity) mContext).goBindEcunAccountActivity(item, 0);
										break;
									}
								} else if ("4".equals(item.getBookType())) {
									((MainManageActivity) mContext).goShareColorEgg(item);
								} else {
									((MainManageActivity) mContext).goBookDetailActivity(item);
								}
							}
							break;
						// Search banners open SearchActivity with pressID "-1" and the banner
						// content as the search key.
						case SEARCH://搜索
							Intent intent1 = new Intent(mContext, SearchActivity.class);
							intent1.putExtra("pressID", "-1");
							intent1.putExtra("searchKey", info);
							mContext.startActivity(intent1);
							break;
						default:
							break;
						}
					}

				}
			});
			// Binds one page dot per banner to the gallery.
			mPageControl.bindGalleryViewGroup(mGuideGallery, pressBannerList.size());
		}else{
			mBannerView.setVisibility(View.VISIBLE);
			mGalleryParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the carousel one step forward and records the new position; it does nothing with fewer
	 * than two banners.
	 */
	public void changeBanner() {
		if (mPressBannerList != null && mPressBannerList.size() > 1) {
			mSelectedItemPosition = mGuideGallery.getSelectedItemPosition() + 1;
			mGuideGallery.setSelection(mSelectedItemPosition);
		}
	}

	@Override
	public void onClick(final View view) {
		// One debounce covers every clickable view, and currentTime moves only on accepted clicks:
		// clicks at 1000, 1300 and 1600 ms give accept, ignore, accept.
		if (System.currentTimeMillis() - currentTime >= 500) {
			currentTime = System.currentTimeMillis();
		} else {
			return;
		}
		switch (view.getId()) {
		case R.id.ll_book_group_name:
			if (view.getTag() != null && view.getTag() instanceof GroupName) {
				goBookMoreActivity((GroupName) view.getTag());
			}
			break;
		// Cover taps show the app-update dialog if needed, otherwise run the unlock flow marked as
		// coming from the cover, otherwise open the book detail.
		case R.id.iv_book_store_cover:
			if (view.getTag() != null && view.getTag() instanceof StoreBook) {
				StoreBook item = (StoreBook) view.getTag();
				if (item != null) {

					if(item != null && item.isAppNeedUpdate() && !TextUtils.isEmpty(item.getAppDownloadPath())){
						((MainManageActivity) mContext).showDownloadAppDialog(item.getAppDownloadPath(), null,false);
					}else if (item.isLock()) {
						setDataWhenLock(item, true);
					} else {
						((MainManageActivity) mContext).goBookDetailActivity(item);
					}
				}
			}
			break;
		case R.id.cp_book_store_download_state:

			if(view.getTag() != null){
				final StoreBook item = (StoreBook) view.getTag();
				if(item != null){
					switch (item.getLoadState()) {
					// The book opens directly unless it is type "1" or "3", memory is short and
					// the tip dialog may be shown; in that case the low-memory dialog is shown
					// instead.
					case 3: {
						Book book = new Book();
						book.setGUID(item.getGUID());
						book.setBookName(item.getBookName());
						book.setBookType(item.getBookType());
						if ((!"1".equals(item.getBookType()) && !"3".equals(item.getBookType()))
								|| ((MainApplication) mContext.getApplicationContext()).hasEnoughMemory()
								|| !ARUtil.getInstance().canShowNotTipDialog(mContext)) {
							ARUtil.getInstance().openBook(book, mContext);
						} else if (mContext instanceof MainManageActivity) {
							((MainManageActivity) mContext).showBookNotEnoughMemDialog(book);
						}
						break;
					}
					// Pausing marks the item state 1 at once and disables the circle until the row
					// is rebound.
					case 2:
						item.setLoadState(1);
						view.setEnabled(false);
						MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(item.getGUID(), true);
						break;
					// Resuming needs a network: none gives an error toast, a non-Wi-Fi network
					// asks for confirmation first, and Wi-Fi resumes straight away.
					case 0:
					case 1:
						NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
						if(networkInfo == null){
							if(mContext instanceof MainManageActivity){
								((MainManageActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
							}

						}else if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
							((MainManageActivity)mContext).dismissDialog();
							NoWifiDownloadDialog noWifiDownloadDialog = new NoWifiDownloadDialog(mContext,new DownloadInterface() {

								@Override
								public void clickConfirmButton() {
									view.setEnabled(false);
									MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(item.getGUID(),true);
								}
								@Override
								public void clickCancelButton() {

								}
							});
							noWifiDownloadDialog.show();
						}else{
							view.setEnabled(false);
							MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(item.getGUID(),true);
						}
						break;
					// Starting a download follows the same network checks and then goes through
					// addDownloadItemIfNeeded, which still diverts locked books to the unlock
					// flow.
					case -1:
						NetworkInfo networkinfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
						if(networkinfo == null){
							((MainManageActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}else if(networkinfo.getType() != ConnectivityManager.TYPE_WIFI){
							((MainManageActivity)mContext).dismissDialog();
							NoWifiDownloadDialog noWifiDownloadDialog = new NoWifiDownloadDialog(mContext,new DownloadInterface() {
								@Override
								public void clickConfirmButton() {
									addDownloadItemIfNeeded(item,view);
								}

								@Override
								public void clickCancelButton() {
								}
							});
							noWifiDownloadDialog.show();
						}else {
							// A type "3" book that is not yet activated asks first; only the
							// dialog's confirm button starts the download.
							if("3".equals(item.getBookType())){
								//如果4D拼图已经下载了解锁包，直接下载
								if(DBActivationManager.getInstance().isBookActivated(mContext,item.getGUID())){
									addDownloadItemIfNeeded(item,view);
								}else{
									//如果4D拼图没有下载解锁包，先下单品包，还是解锁包
									DialogCtrlView tipDialogCtrlView = new DialogCtrlView(mContext,1);
									tipDialogCtrlView.show();
									tipDialogCtrlView.setContent(R.string.tip_4d_pintu_download)
											.keepTwoBtn(R.string.just_this,R.string.download_first)
											.setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {
												@Override
												public void onDialogBtnClick(int id) {
													if(id == R.id.btn_confirm){
														addDownloadItemIfNeeded(item,view);
													}
												}
											});
								}
							}else{
								addDownloadItemIfNeeded(item,view);
							}
						}
						break;

					// Update flow: after confirmation, a locked book goes to account binding with
					// code 3. Otherwise the update flag is cleared, the old download entry removed
					// (true when the stored book's state is 3), the create date replaced and the
					// book queued again.
					case -2:
						NetworkInfo networkinfo2 = ConnectServerFacade.getInstance().checkNetwork(mContext);
						if(networkinfo2 == null){
							((MainManageActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}else{
							final Book book = MXRDBManager.getInstance(mContext).getBook(item.getGUID());
							((MainManageActivity)mContext).dismissDialog();
							DialogCtrlView tipDialogCtrlView2 = new DialogCtrlView(mContext);
							tipDialogCtrlView2.show();
							tipDialogCtrlView2.setContent(R.string.book_update)
									.keepTwoBtn(R.string.cancel_message,R.string.confirm_message)
									.setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {

										@Override
										public void onDialogBtnClick(int id) {
											if(id == R.id.btn_confirm){
												if(item.isLock()){
													((MainManageActivity)mContext).goBindEcunAccountActivity(item, 3);
												}else{
													view.setEnabled(false);
													book.setIsNeedUpdate(false);
													DBBookUpdateManager.getInstance().setBookUpdateState(mContext, item.getGUID(), 0);
													if(book.getLoadState() == 3){
														MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(item.getGUID(), true);
													}else{
														MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(item.getGUID(), false);
													}
													book.setCreateDate("2200/7/1 10:28:12");
													//将要更新的book添加进下载队列
													MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(book,false);
												}
											}
										}
									});
						}
						break;
					default:
						break;
					}
				}
			}
		// The download-state case has no break of its own and falls through into default, which
		// only breaks.
		default:
			break;

		}
	}

	/**
	 * Nothing happens unless the fragment and its store tag exist; the tag ID travels with the
	 * group type and name.
	 */
	private void goBookMoreActivity(GroupName groupName) {
		if (groupName != null && mBaseBookFragment != null && mBaseBookFragment.getBookStoreTag() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, BookMoreActivity.class);
			intent.putExtra("groupType", groupName.mGroupType);
			intent.putExtra("groupName", groupName.mGroupName);
			intent.putExtra("TagID", mBaseBookFragment.getBookStoreTag().getTagID());
			mContext.startActivity(intent);
		}
	}

	/**
	 * Locked books go to the unlock flow marked as coming from a download. Unlocked ones get a new
	 * Book copied from the store fields and are queued, with the view, when given, disabled until
	 * its row is rebound.
	 */
	private void addDownloadItemIfNeeded(StoreBook item,View view) {
		if(item.isLock()){
			setDataWhenLock(item, false);
		}else{
			if (view != null) {
				view.setEnabled(false);
			}
			Book book = new Book();
			book.setGUID(item.getGUID());
			book.setBookName(item.getBookName());
			book.setBookType(item.getBookType());
			book.setCoverImagePath(item.getBookIconPath());
			book.setCreateDate(item.getCreateDate());
			book.setFileListURL(item.getFileListURL());
			MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(book,false);
		}
	}

	/**
	 * Unlock type 1 opens a purchase dialog keyed by the logged-in user ID and the device ID
	 * stored for that user. Unlock type 3 sends the user to account binding with code 0 from a
	 * cover tap or 2 from a download. Any other type does nothing.
	 */
	private void setDataWhenLock(final StoreBook item,boolean isFromCover) {
		if (item.getUnlockType() == 1) {
			((MainManageActivity)mContext).dismissDialog();
			String uid = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
			String eunNum = DBUserManager.getInstance().getDeviceId(mContext,uid);
			BookUnlockDialog dialog = new BookUnlockDialog(mContext, item, uid,eunNum);
			dialog.setOnPurchaseListener(new BookUnlockDialog.IPurchaseListener() {
				@Override
				public void onPurchaseCompleted(int purchaseID) {
					// After a purchase the item is unlocked in memory, the list redrawn and the
					// download started under the usual network rules.
					item.setIsLock(false);
					item.setSerialLock(false);
					notifyDataSetChanged();
					NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
					if(networkInfo == null){
						((MainManageActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
					}else if(networkInfo.getType() != ConnectivityManager.TYPE_WIFI){
						((MainManageActivity)mContext).dismissDialog();
						NoWifiDownloadDialog noWifiDownloadDialog = new NoWifiDownloadDialog(mContext,new DownloadInterface() {

							@Override
							public void clickConfirmButton() {
								addDownloadItemIfNeeded(item,null);
							}
							@Override
							public void clickCancelButton() {
							}
						});
						noWifiDownloadDialog.show();
					}else{
						addDownloadItemIfNeeded(item,null);
					}

					// Purchase ID 3001 also switches the main screen to the bookshelf tab.
					if(purchaseID == 3001){
						((MainManageActivity)mContext).setFragmentType(MXRConstant.FRAGMENT_TYPE.BOOKSHELF);
						((MainManageActivity)mContext).setTabSelection();
					}
				}
			});
			dialog.show();
		} else if (item.getUnlockType() == 3) {
			if(isFromCover){
				((MainManageActivity)mContext).goBindEcunAccountActivity(item,0);
			}else{
				((MainManageActivity)mContext).goBindEcunAccountActivity(item,2);
			}
		}
	}

	/**
	 * Implemented by the host to resolve a row's line count when getChildView finds it UN_KNOW.
	 */
	public interface OnGetLineCountListener {
		public void onGetLineCount(StoreBookGroup item);
	}

	public void setOnGetLineCountListener(
			OnGetLineCountListener mOnGetLineCountListener) {
		this.mOnGetLineCountListener = mOnGetLineCountListener;
	}

}
