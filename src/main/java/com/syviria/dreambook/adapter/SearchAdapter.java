/*
 * Binds a list of store books to search result rows and handles taps on each row and on its
 * download control. getView works out each book's lock state from the current account type and
 * writes it back into the StoreBook with setIsLock; onClick later reads that flag to choose
 * between opening details, unlocking or downloading. Taps on the progress circle start, resume,
 * pause, open or re-download a book through the download manager, depending on the book's load
 * state. Dialogs and navigation are sent to the hosting SearchActivity or BookMoreActivity; with
 * any other host those branches do nothing.
 */
package com.syviria.dreambook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookMoreActivity;
import com.syviria.dreambook.activity.SearchActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.DownloadInterface;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBBookUpdateManager;
import com.syviria.dreambook.util.db.DBSerialManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.BookUnlockDialog;
import com.syviria.dreambook.view.CircleProgress;
import com.syviria.dreambook.view.DialogCtrlView;
import com.syviria.dreambook.view.NoWifiDownloadDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Serves as both the adapter and the shared click listener for every row's stub view and progress
 * circle, so each click is told apart by view ID and by the position stored in the view's tag.
 */
public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
	
	private FinalBitmap mFinalBitmap = null;
	private Context mContext = null;
	private List<StoreBook> mList = null;
	/**
	 * Chooses which lock rule getView applies; it is read from the application at construction and
	 * can be replaced through resetAccountType.
	 */
	private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
	/**
	 * Time in milliseconds of the last accepted click, used by onClick to ignore taps that come
	 * too quickly.
	 */
	private long mCurrentTime = 0;
	private int imagePadding=0;

	public SearchAdapter(Context context, List<StoreBook> list) {
		this.mContext = context;
		this.mList = list;
		// The application context must be the MainApplication, or this cast throws.
		this.mFinalBitmap = ((MainApplication)mContext.getApplicationContext()).getFinalBitmap();
		this.mAccount2Type = ((MainApplication)mContext.getApplicationContext()).getAccountType();
		// Converts the dimension to whole pixels once, and that value is then applied on every
		// side of every cover image.
		this.imagePadding=(int) mContext.getResources().getDimension(R.dimen.search_shadow_padding);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scan_listview_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.scan_book_icon);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.scan_book_title);
			mViewHolder.sizeView = (TextView) convertView.findViewById(R.id.scan_book_size);
			mViewHolder.pressView = (TextView) convertView.findViewById(R.id.scan_book_press);
			mViewHolder.txtDesc = (TextView) convertView.findViewById(R.id.scan_book_desc);
			mViewHolder.lock = convertView.findViewById(R.id.iv_lock);
			mViewHolder.mStubView = convertView.findViewById(R.id.stub_view);
			mViewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mViewHolder.mCircleProgress = (CircleProgress) convertView.findViewById(R.id.cp_download_state);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position past the end of the list, in which case the row is returned
		// without being rebound.
		if (position < mList.size()) {
			StoreBook book = mList.get(position);
			// Sets both the lock badge and the book's lock flag, which onClick and
			// addDownloadItemIfNeeded rely on later; account types other than the three listed
			// leave both untouched.
			switch(mAccount2Type) {
			case ECNU_ACCOUNT:
			case ECNU_RELATE_ACCOUNT:
				// For ECNU accounts a press ID of "1" is never locked; any other press follows the
				// book's serial-lock flag.
				if ("1".equals(book.getPressID())) {
					mViewHolder.lock.setVisibility(View.GONE);
					book.setIsLock(false);
				} else {
					if (book.isSerialLock()) {
						mViewHolder.lock.setVisibility(View.VISIBLE);
						book.setIsLock(true);
					} else {
						mViewHolder.lock.setVisibility(View.GONE);
						book.setIsLock(false);
					}
				}
				break;
			case UN_KNOW:
				// A book shows as locked only when it is serial-locked, is not already stored in
				// the local database, and its serial number is still recorded as locked.
				if (book.isSerialLock() && !MXRDBManager.getInstance(mContext).isBookExist(book.getGUID())) {
					if (DBSerialManager.getInstance().isSerialLocked(mContext, book.getSerialNum())) {
						mViewHolder.lock.setVisibility(View.VISIBLE);
						book.setIsLock(true);
					} else {
						mViewHolder.lock.setVisibility(View.GONE);
						book.setIsLock(false);
					}
				} else {
					mViewHolder.lock.setVisibility(View.GONE);
					book.setIsLock(false);
				}
				break;
			default:
				break;
			}
			// Book type "4" gets a transparent background instead of the shelf shadow.
			if("4".equals(book.getBookType())){
				
				mViewHolder.img.setBackgroundResource(R.drawable.alpha);
			}else{
				mViewHolder.img.setBackgroundResource(R.drawable.bookshelf_book_shadow);
			}
			mViewHolder.img.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
			mViewHolder.titleView.setText(ARUtil.getInstance().stringFilter(book.getBookName().toString()));
			if (book.getBookSize() > 0) {
				// The size is a byte count. For example, 5242880 gives 5242880 / 1024² = 5.00MB.
				double dSize = book.getBookSize() / Math.pow(1024, 2);
				String strSize = String.format("%.2f", dSize) + "MB";
				mViewHolder.sizeView.setText(strSize);
			} else {
				mViewHolder.sizeView.setText("");
			}
			mViewHolder.pressView.setText(book.getPublisher());
			if (!TextUtils.isEmpty(book.getBookDesc())) {
				mViewHolder.txtDesc.setText(book.getBookDesc());
			} else {
				mViewHolder.txtDesc.setText("");
			}
			// Load state 2 shows the download percentage, and states -1, 0, 1 and 3 set a matching
			// state type; any other value leaves the circle as the recycled view left it.
			switch(book.getLoadState()) {
			case -1:
				mViewHolder.mCircleProgress.setStateType(-1);
				break;
			case 0:
				mViewHolder.mCircleProgress.setStateType(0);
				break;
			case 1:
				mViewHolder.mCircleProgress.setStateType(1);
				break;
			case 2:
				mViewHolder.mCircleProgress.setProgress(book.getDownloadPercent());
				break;
			case 3:
				mViewHolder.mCircleProgress.setStateType(3);
				break;
			default:
				break;
			}
			mViewHolder.mCircleProgress.setOnClickListener(this);
			// Re-enables the circle on every bind, undoing the setEnabled(false) that onClick
			// applies while a download action is pending.
			mViewHolder.mCircleProgress.setEnabled(true);
			// The position is stored again on each bind because recycled views carry the tag of
			// their previous row, and onClick uses it to find the book.
			mViewHolder.mCircleProgress.setTag(position);
			mViewHolder.mStubView.setTag(position);
			mViewHolder.mStubView.setOnClickListener(this);
			// The image key is the encoded icon path with the date string of the creation date
			// appended, so the same icon path with a different creation date gives a different
			// key.
			mFinalBitmap.display(
					mViewHolder.img,
					MethodUtil.getInstance().encode(book.getBookIconPath())
							+ ARUtil.getInstance().getDateString(book.getCreateDate()));
		}
		return convertView;
	}
	
	/**
	 * Only swaps the field, so the new lock rule takes effect when rows are next bound.
	 */
	public void resetAccountType(MXRConstant.ACCOUNT2_TYPE account2Type) {
		this.mAccount2Type = account2Type;
	}
	
	@Override
	public void onClick(View v) {
		// Ignores clicks within 500 ms of the last accepted one; for example, after a click
		// accepted at t=1000 a click at 1300 is dropped, while one at 1600 passes, since 1600 -
		// 1000 = 600. A dropped click does not move mCurrentTime.
		if (System.currentTimeMillis() - mCurrentTime < 500)
			return;
		mCurrentTime = System.currentTimeMillis();
		int position;
		final StoreBook book;
		switch(v.getId()) {
		case R.id.stub_view:
			// The tag is checked to be all digits before it is parsed, so a missing or foreign tag
			// is skipped instead of throwing.
			if (v.getTag() != null && TextUtils.isDigitsOnly(v.getTag().toString())) {
				position = Integer.parseInt(v.getTag().toString());
				book = mList.get(position);
				if (book != null) {
					// A needed app update with a download path takes priority over both the lock
					// check and opening the detail screen, unless an update is already running.
					if (book.isAppNeedUpdate() && !TextUtils.isEmpty(book.getAppDownloadPath()) &&
							!ARUtil.getInstance().getIsUpdating(mContext)) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showDownloadAppDialog(book.getAppDownloadPath(), false);
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showDownloadAppDialog(book.getAppDownloadPath(), false);
						}
					} else {
						// Relies on the lock flag that getView set when it bound this row.
						if (book.isLock()) {
							setDataWhenLock(book, true);
						} else {
							if (mContext instanceof SearchActivity) {
								((SearchActivity)mContext).goBookDetailActivity(book);
							} else if (mContext instanceof BookMoreActivity) {
								((BookMoreActivity)mContext).goBookDetailActivity(book);
							}
						}
					}
				}
			}
			break;
		case R.id.cp_download_state:
			// Unlike the stub view, this tag is parsed without a check; getView always sets it to
			// the position before attaching this listener.
			position = Integer.parseInt(v.getTag().toString());
			book = mList.get(position);
			if (book != null) {
				NetworkInfo networkInfo = null;
				// Load state -1 queues a new download, 0 and 1 call ctrlPauseOrWaitToDownload, 2
				// pauses, 3 opens the book and -2 offers a re-download.
				switch(book.getLoadState()) {
				case -1:
					networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
					// With no network the user gets an error toast and nothing is queued.
					if (networkInfo == null) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}
						return;
					}
					// On a non-Wi-Fi connection any host dialog is dismissed and the download is
					// queued only if the user confirms the no-Wi-Fi prompt.
					if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).dismissDialog();
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).dismissDialog();
						}
						NoWifiDownloadDialog dialog = new NoWifiDownloadDialog(mContext, new DownloadInterface() {

							@Override
							public void clickConfirmButton() {
								addDownloadItemIfNeeded(book, v);
							}

							@Override
							public void clickCancelButton() {
							}
							
						});
						dialog.show();
						return;
					} else {
						// On Wi-Fi, book type "3" asks for one more confirmation first, and only
						// the confirm button queues it.
						if ("3".equals(book.getBookType())) {
							DialogCtrlView dialog = new DialogCtrlView(mContext, 1);
							dialog.show();
							dialog.setContent(R.string.tip_4d_pintu_download)
								.keepTwoBtn(R.string.cancel_message, R.string.continue_download)
								.setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {
	
									@Override
									public void onDialogBtnClick(int resID) {
										switch(resID) {
										case R.id.btn_confirm:
											addDownloadItemIfNeeded(book, v);
											break;
										}
									}
								});
						} else {
							addDownloadItemIfNeeded(book, v);
						}
					}
					break;
				case 0:
				case 1:
					networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
					if (networkInfo == null) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}
						return;
					}
					if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).dismissDialog();
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).dismissDialog();
						}
						NoWifiDownloadDialog dialog = new NoWifiDownloadDialog(mContext, new DownloadInterface() {

							@Override
							public void clickConfirmButton() {
								v.setEnabled(false);
								MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book.getGUID(), true);
							}

							@Override
							public void clickCancelButton() {
							}
							
						});
						dialog.show();
						return;
					}
					// Disabling the circle blocks repeat taps until the row is rebound.
					v.setEnabled(false);
					MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book.getGUID(), true);
					break;
				case 2:
					// The state is set to 1 locally before pausing, so a rebind shows state 1
					// without waiting for the download manager.
					book.setLoadState(1);
					v.setEnabled(false);
					MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
					break;
				case 3:
					Book bookDownload = new Book();
					bookDownload.setGUID(book.getGUID());
					bookDownload.setBookName(book.getBookName());
					bookDownload.setBookType(book.getBookType());
					// For book types "1" and "3", low memory shows a warning instead of opening
					// the book, but only while canShowNotTipDialog allows that tip; otherwise the
					// book opens anyway.
					if (("1".equals(book.getBookType()) || "3".equals(bookDownload.getBookType())) &&
							!((MainApplication)mContext.getApplicationContext()).hasEnoughMemory() &&
							ARUtil.getInstance().canShowNotTipDialog(mContext)) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showBookNotEnoughMemDialog(bookDownload);
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showBookNotEnoughMemDialog(bookDownload);
						}
						return;
					}
					ARUtil.getInstance().openBook(bookDownload, mContext);
					break;
				case -2:
					networkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
					if (networkInfo == null) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}
						return;
					}
					// The stored record is read before the dialog opens and is the one used on
					// confirm.
					final Book updateBook = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
					if (mContext instanceof SearchActivity) {
						((SearchActivity)mContext).dismissDialog();
					} else if (mContext instanceof BookMoreActivity) {
						((BookMoreActivity)mContext).dismissDialog();
					}
					DialogCtrlView dialog = new DialogCtrlView(mContext);
					dialog.show();
					dialog.setContent(R.string.book_update)
						.keepTwoBtn(R.string.cancel_message, R.string.confirm_message)
						.setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {

							@Override
							public void onDialogBtnClick(int resID) {
								switch(resID) {
								case R.id.btn_confirm:
									// A locked book is sent to the binding screen with code 3
									// instead of being re-downloaded.
									if (book.isLock()) {
										if (mContext instanceof SearchActivity) {
											((SearchActivity)mContext).goBindEcunAccountActivity(book, 3);
										} else if (mContext instanceof BookMoreActivity) {
											((BookMoreActivity)mContext).goBindEcunAccountActivity(book, 3);
										}
										return;
									}
									// Clears the update flag in memory and in the update table,
									// removes the current download item (passing true only when
									// the stored state is 3), sets a fixed create date and queues
									// the stored record again.
									v.setEnabled(false);
									updateBook.setIsNeedUpdate(false);
									DBBookUpdateManager.getInstance().setBookUpdateState(mContext, book.getGUID(), 0);
									if (updateBook.getLoadState() == 3) {
										MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(book.getGUID(), true);
									} else {
										MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(book.getGUID(), false);
									}
									updateBook.setCreateDate("2200/7/1 10:28:12");
									MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(updateBook, false);
									break;
								}
							}
							
						});
					break;
				default:
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Unlock type 1 opens a purchase dialog, type 3 opens the binding screen, and any other type
	 * does nothing.
	 */
	private void setDataWhenLock(final StoreBook book, boolean isClickCover) {
		if (book.getUnlockType() == 1) {
			if (mContext instanceof SearchActivity) {
				((SearchActivity)mContext).dismissDialog();
			} else if (mContext instanceof BookMoreActivity) {
				((BookMoreActivity)mContext).dismissDialog();
			}
			// The purchase dialog gets the logged-in user's ID and the device ID stored for that
			// user.
			String userId = String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID());
			String userToken = DBUserManager.getInstance().getDeviceId(mContext, userId);
			BookUnlockDialog dialog = new BookUnlockDialog(mContext, book, userId, userToken);
			dialog.setOnPurchaseListener(new BookUnlockDialog.IPurchaseListener() {

				@Override
				public void onPurchaseCompleted(int opType) {
					// Clearing the serial lock as well as the lock flag keeps the book unlocked
					// when getView reapplies either lock rule after notifyDataSetChanged.
					book.setIsLock(false);
					book.setSerialLock(false);
					notifyDataSetChanged();
					// After purchase the download follows the same network rules as a tap, but
					// with a null view, since no progress circle is there to disable.
					NetworkInfo networkInfo =  ConnectServerFacade.getInstance().checkNetwork(mContext);
					if (networkInfo == null) {
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).showToastDialog(mContext.getString(R.string.network_error));
						}
					} else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						
						NoWifiDownloadDialog dialog = new NoWifiDownloadDialog(mContext, new DownloadInterface() {

							@Override
							public void clickConfirmButton() {
								addDownloadItemIfNeeded(book, null);
							}

							@Override
							public void clickCancelButton() {
							}
							
						});
						dialog.show();
					} else {
						addDownloadItemIfNeeded(book, null);
					}
					
					// Purchase result 3001 allows going straight to the shelf and then closes the
					// hosting screen.
					if (opType == 3001) {
						MethodUtil.getInstance().enableGo2ShelfDirectly(mContext, true);
						if (mContext instanceof SearchActivity) {
							((SearchActivity)mContext).finish();
						} else if (mContext instanceof BookMoreActivity) {
							((BookMoreActivity)mContext).finish();
						}
					}
				}

			});
			dialog.show();
		}
		else if (book.getUnlockType() == 3){
			// A cover tap passes code 0, and a download attempt through addDownloadItemIfNeeded
			// passes code 2.
			int bindBookCode = isClickCover ? 0 : 2;
			if (mContext instanceof SearchActivity) {
				((SearchActivity)mContext).goBindEcunAccountActivity(book, bindBookCode);
			} else if (mContext instanceof BookMoreActivity) {
				((BookMoreActivity)mContext).goBindEcunAccountActivity(book, bindBookCode);
			}
		}
	}
	
	/**
	 * A locked book is sent to the unlock flow as a non-cover click instead of being queued; v may
	 * be null when no control needs disabling.
	 */
	private void addDownloadItemIfNeeded(StoreBook book, View v) {
		if (book.isLock()) {
				setDataWhenLock(book, false);
				return;
		} 
		if (v != null)
			v.setEnabled(false);
		// Copies only the GUID, name, type, cover path, creation date and file list URL into a new
		// Book for the download queue.
		Book bookDownload = new Book();
		bookDownload.setGUID(book.getGUID());
		bookDownload.setBookName(book.getBookName());
		bookDownload.setBookType(book.getBookType());
		bookDownload.setCoverImagePath(book.getBookIconPath());
		bookDownload.setCreateDate(book.getCreateDate());
		bookDownload.setFileListURL(book.getFileListURL());
		MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(bookDownload, false);
	}

	/**
	 * Holds the row's subviews, looked up once when the row is inflated and then reused through
	 * the row's tag.
	 */
	private class ViewHolder {
		private ImageView img = null;
		private TextView titleView = null;
		private TextView sizeView = null;
		private TextView pressView = null;
		private TextView txtDesc = null;
		private View lock = null;
		private View mStubView = null;
		private CircleProgress mCircleProgress = null;
	}
}
