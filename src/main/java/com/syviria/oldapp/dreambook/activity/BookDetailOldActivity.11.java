/*
 * Drives the comment actions on a book detail screen and a three-slot strip of recommended books.
 * Recommended-book state lives in mRecommendBooksList. refreshBookState merges download state and
 * metadata from the local database into it by GUID, onDetailSuccess swaps in a freshly fetched
 * book and starts its unlock-and-download, and setData renders the three entries starting at
 * currentPos into fixed image, title, VIP and progress views. Comment callbacks first record the
 * touched comment in mClickBookComment, then open a screen, a confirm dialog or a reply dialog, or
 * toggle a praise locally in mList. Smaller helpers pick a guide image and video by book type,
 * format the comment count, and forward handler messages to the activity.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.PurchaseLoadingDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import java.lang.ref.SoftReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
								BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {
	/**
	 * Views for the three recommended-book slots; suffixes 1 to 3 match list positions currentPos,
	 * currentPos + 1 and currentPos + 2 in setData.
	 */
	private ImageView mIvRecommendBookIcon1, mIvRecommendBookIcon2, mIvRecommendBookIcon3;
	private ImageView mIvRecommendVip1, mIvRecommendVip2, mIvRecommendVip3;
	private TextView mTvRecommendBookTitle1, mTvRecommendBookTitle2, mTvRecommendBookTitle3;
	private TextProgressBar mCpDownloadState1, mCpDownloadState2, mCpDownloadState3;

	/**
	 * Guarded by mListLock in refreshBookState and onDetailSuccess, which mutate its entries or
	 * replace them.
	 */
	private List<StoreBook> mRecommendBooksList;
	private final Object mListLock = new Object();
	private ImageView mIvGuide;
	private TextView mTvComment;
	private StoreBook mStoreBook;
	private DialogFragment mLoadingDialog;
	private UnlockBook mUnlockBook;
	/**
	 * Copied onto each book passed to UnlockBook in onDetailSuccess.
	 */
	private int mIsUnitFree;
	/**
	 * Index of the first of the three recommended books shown; setData needs three entries from
	 * here on.
	 */
	private int currentPos;
	/**
	 * Set by every comment callback before it acts, so later steps such as getClickCommentIndex
	 * can find the touched comment.
	 */
	private BookComment mClickBookComment;
	/**
	 * Holds the delete-confirmation dialog built in onBookCommentDelete.
	 */
	private Dialog mCurrentDialog;
	private List<BookComment> mList;
	/**
	 * Comment total shown by setCommentNum; negative values are clamped to zero there.
	 */
	private int mCount;

	@Override
	public void onBookCommentContainer(BookComment bookComment) {
		mClickBookComment = bookComment;
		int commentID = bookComment.getCommentID();
		Intent intent = new Intent(this, UserCommentActivity.class);
		intent.putExtra("commentID", commentID);
		// Request code 12 identifies this launch when a result comes back through
		// onActivityResult.
		startActivityForResult(intent, 12);
	}

	@Override
	public void onBookCommentDelete(final BookComment bookComment) {
		mClickBookComment = bookComment;
		mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(BookDetailOldActivity.this);
		((MaterialDialog) mCurrentDialog).getBuilder()
				.cancelable(false)
				.content(R.string.sure_to_delete_dynamic_comment)
				.positiveText(this.getResources().getString(R.string.confirm_message))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// Uses the captured bookComment rather than mClickBookComment, so the ID
						// stays fixed even if another comment is touched while the dialog is open.
						delComment(bookComment.getCommentID());
					}
				})
				.negativeText(this.getResources().getString(R.string.cancel_message))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public void onBookCommentPrasie(View view, BookComment bookComment) {
		mClickBookComment = bookComment;
		// index locates the touched comment in mList; both branches write the new praise flag and
		// count back through it.
		int index = getClickCommentIndex();
		int count = 0;
		if (!bookComment.isZan()) {//未点赞，进行点赞
			praiseBookComment(bookComment.getCommentID());
			// The list entry is updated right away, before any server reply, so the adapter data
			// matches the new icon.
			mList.get(index).setZan(true);
			mList.get(index).setZanCount(bookComment.getZanCount() + 1);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_green_small);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
			view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(bookComment.getZanCount()));
			startBookCommentPraiseAnimation(view.findViewById(R.id.tv_praise_ani));
		} else {//已点赞，取消点赞
			cancelPraiseBookComment(bookComment.getCommentID());
			mList.get(index).setZan(false);
			((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(R.drawable.select_comment_zan_gray_small);
			// Example: a count of 3 becomes 2 and stays visible; a count of 1 becomes 0, so the
			// label is hidden and the stored count is clamped at 0.
			count = bookComment.getZanCount() - 1;
			if (count <= 0) {
				view.findViewById(R.id.tv_count_zan).setVisibility(View.GONE);
				count = 0;
			} else {
				view.findViewById(R.id.tv_count_zan).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_count_zan)).setText(String.valueOf(count));
			}
			mList.get(index).setZanCount(count);
			view.findViewById(R.id.tv_praise_ani).clearAnimation();
		}
	}

	@Override
	public void onBookCommentReply(BookComment bookComment) {
		// Records the reply tap in two places: the DataStatistics counter and the named click
		// event.
		DataStatistics.getInstance(BookDetailOldActivity.this).detailReplyBtn();
		saveClickEvent("Detail_replyBtn");
		mClickBookComment = bookComment;
		// Mode 4 together with the comment ID and the author's nickname is passed to the comment
		// dialog.
		showCommentDialog(4, String.valueOf(bookComment.getCommentID()), bookComment.getNickname());
	}

	private void startLoadingDialog() {
		// A new dialog is created on every call; only the most recent instance is held for
		// stopLoadingDialog.
		mLoadingDialog = PurchaseLoadingDialog.newInstance();
		mLoadingDialog.show(this.getSupportFragmentManager(), "PurchaseLoadingDialog");
	}

	private void stopLoadingDialog() {

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	private void setData() {
		// Needs at least three books from currentPos. Example: with currentPos 3 the list must
		// hold 6 or more, otherwise no view is touched.
		if (mRecommendBooksList != null && mRecommendBooksList.size() > currentPos + 2) {
			StoreBook book1 = mRecommendBooksList.get(currentPos);
			PicassoManager.getInstance().displayBookIcon(book1.getCoverImagePath(), mIvRecommendBookIcon1);
			mTvRecommendBookTitle1.setText(ARUtil.getInstance().stringFilter(book1.getBookName()));
			mIvRecommendVip1.setVisibility(book1.isVipFlag() ? View.VISIBLE : View.GONE);
			// Load states -1 and 4 both show as progress type -1; -2 and 0 to 3 pass through
			// unchanged; any other value leaves the bar's previous type.
			switch (book1.getLoadState()) {
				case -2:
					mCpDownloadState1.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState1.setStateType(-1);
					break;
				case 0:
					mCpDownloadState1.setStateType(0);
					break;
				case 1:
					mCpDownloadState1.setStateType(1);
					break;
				case 2:
					mCpDownloadState1.setStateType(2);
					break;
				case 3:
					mCpDownloadState1.setStateType(3);
					break;
			}
			mCpDownloadState1.setProgress(book1.getDownloadPercent());
			mCpDownloadState1.setEnabled(true);
			StoreBook book2 = mRecommendBooksList.get(currentPos + 1);
			PicassoManager.getInstance().displayBookIcon(book2.getCoverImagePath(), mIvRecommendBookIcon2);
			mTvRecommendBookTitle2.setText(ARUtil.getInstance().stringFilter(book2.getBookName()));
			mIvRecommendVip2.setVisibility(book2.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (book2.getLoadState()) {
				case -2:
					mCpDownloadState2.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState2.setStateType(-1);
					break;
				case 0:
					mCpDownloadState2.setStateType(0);
					break;
				case 1:
					mCpDownloadState2.setStateType(1);
					break;
				case 2:
					mCpDownloadState2.setStateType(2);
					break;
				case 3:
					mCpDownloadState2.setStateType(3);
					break;
			}
			mCpDownloadState2.setProgress(book2.getDownloadPercent());
			mCpDownloadState2.setEnabled(true);
			StoreBook book3 = mRecommendBooksList.get(currentPos + 2);
			PicassoManager.getInstance().displayBookIcon(book3.getCoverImagePath(), mIvRecommendBookIcon3);
			mTvRecommendBookTitle3.setText(ARUtil.getInstance().stringFilter(book3.getBookName()));
			mIvRecommendVip3.setVisibility(book3.isVipFlag() ? View.VISIBLE : View.GONE);
			switch (book3.getLoadState()) {
				case -2:
					mCpDownloadState3.setStateType(-2);
					break;
				case -1:
				case 4:
					mCpDownloadState3.setStateType(-1);
					break;
				case 0:
					mCpDownloadState3.setStateType(0);
					break;
				case 1:
					mCpDownloadState3.setStateType(1);
					break;
				case 2:
					mCpDownloadState3.setStateType(2);
					break;
				case 3:
					mCpDownloadState3.setStateType(3);
					break;
			}
			mCpDownloadState3.setProgress(book3.getDownloadPercent());
			mCpDownloadState3.setEnabled(true);
		}
	}

	private void refreshBookState(boolean isChanged) {
		// Compares every downloaded book against every recommended book, so the cost grows with
		// the product of both list sizes.
		if (mRecommendBooksList != null && mRecommendBooksList.size() != 0) {
			List<Book> mDownloadedBooks = MXRDBManager.getInstance(this).getAllBooks();
			if (mDownloadedBooks != null && mDownloadedBooks.size() != 0) {
				for (Book downedB : mDownloadedBooks) {
					if (downedB != null) {
						// Marks the database copy as well, so the branch below sees the update
						// state consistently.
						if (downedB.isNeedUpdate()) {
							downedB.setLoadState(-2);
						}
						// The lock is taken once per downloaded book rather than around the whole
						// pass, so other holders of mListLock can run between books.
						synchronized (mListLock) {
							for (StoreBook b : mRecommendBooksList) {
								if (downedB.getGUID().equals(b.getGUID())) {
									if (downedB.isNeedUpdate()) {
										b.setLoadState(-2);
									} else if (downedB.getDownloadPercent() >= 100 || downedB.getLoadState() == 3) {
										b.setLoadState(3);
										b.setDownloadPercent(100);
									} else {
										// In-progress books get their percent recomputed from the
										// downloader's cached progress before it is copied.
										resetDownloadPercent(downedB);
										b.setLoadState(downedB.getLoadState());
										b.setDownloadPercent(downedB.getDownloadPercent());
									}
									// When isChanged is true only state and percent are refreshed;
									// otherwise the recommended entry also takes the stored book's
									// metadata.
									if (!isChanged) {
										b.setId(downedB.getID());
										b.setBookId(downedB.getBookID());
										b.setDownloadTimes((int) downedB.getDownloadTime());
										b.setBookReadTimes((int) downedB.getReadTime());
										b.setBookSize(downedB.getBookSize());
										b.setBookPress(downedB.getPressID());
										b.setBookType(downedB.getBookType());
										b.setCreateDate(downedB.getCreateDate());
										b.setAppDownloadPath(downedB.getPath());
										b.setFileListURL(downedB.getFileListURL());
										b.setSerialNum(downedB.getSerialNum());
										b.setUnlockType(downedB.getUnlockType());
										b.setBookTagList(downedB.getBookTagList());
										b.setBookListID(downedB.getBookListID());
										b.setLockedPage(downedB.getLockedPage());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void resetDownloadPercent(Book mCurrentBook) {
		if (mCurrentBook.getDownloadPercent() < 100) {
			long percent = DownloadHelper.getInstance().getCachedProgressData(mCurrentBook.getGUID());
			// Cached progress is capped at the book size, in the same units, so the percent never
			// exceeds 100.
			if (percent > mCurrentBook.getBookSize()) {
				percent = mCurrentBook.getBookSize();
			}
			// A zero size or zero progress gives 0 percent and avoids dividing by zero.
			if ((percent == 0 || mCurrentBook.getBookSize() == 0)) {
				mCurrentBook.setDownloadPercent(0f);
			} else {
				// Example: size 2000 with cached progress 500 gives 25.0; cached 2500 is first
				// capped to 2000 and gives 100.0.
				mCurrentBook.setDownloadPercent((float) (percent * 100.0f / mCurrentBook.getBookSize()));
			}
		} else {
			mCurrentBook.setDownloadPercent(100f);
		}
	}


	@Override
	public void onDetailSuccess(Book book) {
		if (book != null) {
			// The converted book replaces the matching recommended entry in place, so list order
			// is kept; only the first GUID match is replaced.
			StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
			synchronized (mListLock) {
				for (int i = 0; i < mRecommendBooksList.size(); i++) {
					StoreBook storeBook2 = mRecommendBooksList.get(i);
					if (book.getGUID().equals(storeBook2.getGUID())) {
						mRecommendBooksList.remove(i);
						mRecommendBooksList.add(i, storeBook);
						break;
					}
				}
			}

			// storeBook is the same object now in the list, so the list entry also carries this
			// flag.
			storeBook.setIsUnitFree(mIsUnitFree);
			mUnlockBook = new UnlockBook(BookDetailOldActivity.this, storeBook);
			// Argument 3 is passed to the unlock flow; mUnlockBook keeps the most recent unlocker.
			mUnlockBook.unLockAndDownload(3);
		}
	}

	@Override
	public void onDetailFailed(VolleyError error) {
		Toast.makeText(BookDetailOldActivity.this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
	}

	private void showGuide() {
		if (mStoreBook != null) {
			// When ARUtil reports true for this book type the guide stays hidden; otherwise it is
			// shown with an image chosen by type.
			if(ARUtil.getInstance().getBookDetailGuide(this,mStoreBook.getBookType())){
				mIvGuide.setVisibility(View.GONE);
			}else{
				mIvGuide.setVisibility(View.VISIBLE);
				// A null or unlisted type still shows the guide view, with whatever image it
				// already held.
				if (mStoreBook.getBookType() != null) {
					switch (mStoreBook.getBookType()) {
						case "0":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_normal);
							break;
						case "1":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_hand_draw);
							break;
						case "4":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_color_egg);
							break;
						case "105":
						case "107":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_glasses_safety);
							break;
						case "5":
						case "103":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_rzk);
							break;
						case "106":
							mIvGuide.setImageResource(R.drawable.guide_book_detail_curriculum_schedule);
							break;
						default:break;
					}
				}
			}
		}
	}

	private String getVideoUrl() {
		// Unlisted book types return this empty string.
		String url = "";
		// mStoreBook and its type must be non-null, since switching on a null String throws
		// NullPointerException.
		switch (mStoreBook.getBookType()) {
			case "0":
				url = "http://video.bookcdn.example/book/instruction/new/\u70b9\u8bfb\u4e66.mp4";
				break;
			case "1":
				url = "http://video.bookcdn.example/book/instruction/new/\u7ed8\u672c.mp4";
				break;
			case "4":
				url = "http://video.bookcdn.example/book/instruction/new/4D\u5f69\u86cb.mp4";
				break;
			case "105":
			case "107":
				url = "http://video.bookcdn.example/book/instruction/new/4D\u9b54\u955c.mp4";
				break;
			// Types 5 and 103 share a guide image in showGuide but get different videos here.
			case "5":
				url = "http://video.bookcdn.example/book/instruction/new/4D\u8ba4\u77e5\u5361B.mp4";
				break;
			case "103":
				url = "http://video.bookcdn.example/book/instruction/new/4D\u8ba4\u77e5\u5361.mp4";
				break;
			case "106":
				url = "http://video.bookcdn.example/book/instruction/new/4D\u8bfe\u7a0b\u8868.mp4";
				break;
			default:break;
		}
		return url;
	}

	private void setCommentNum() {
		// The clamp is stored back into mCount, so later decrements start from zero.
		if (mCount < 0) {
			mCount = 0;
		}
		// Zero shows the plain comment label; any positive count goes into the formatted string.
		if (mCount == 0) {
			mTvComment.setText(R.string.str_comment);
		} else {
			mTvComment.setText(getString(R.string.comment_num, mCount));
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; messages reach it only through
	 * the soft reference.
	 */
	private static class MxrHandler extends Handler {
		/**
		 * A SoftReference lets the activity be collected while messages are still pending.
		 */
		private SoftReference<Activity> contextSoftRef = null;

		public MxrHandler(Activity mActivity) {
			contextSoftRef = new SoftReference<Activity>(mActivity);
		}


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages that arrive after the activity was collected are dropped; the cast assumes
			// the constructor received a BookDetailOldActivity.
			if(contextSoftRef.get() != null){
				((BookDetailOldActivity)contextSoftRef.get()).onMXRHandler(msg);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back posts a LaunchAdsModel event on the default EventBus before the key is handled.
		if ( keyCode == KeyEvent.KEYCODE_BACK){

			EventBus.getDefault().post(new LaunchAdsModel());
		}
		// The key always goes on to the default handling, so back keeps its usual behaviour.
		return super.onKeyDown(keyCode, event);
	}
}
