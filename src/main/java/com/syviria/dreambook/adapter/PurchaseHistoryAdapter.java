/*
 * Lists purchased StoreBooks with a cover, name, size, publisher, description and a CircleProgress
 * that shows download state. The adapter is also the click listener for the progress control in
 * each row. Its onClick reads the row's StoreBook by the tagged position and, according to the
 * load state, pauses, starts, updates, opens or resumes the book through MXRDownloadManager. The
 * dialogs and toasts cast the context to PurchaseHistoryActivity, so that context has to be that
 * activity. One click timestamp is shared by all rows, so taps within 500 ms of the last accepted
 * tap are ignored, even on another row.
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
import com.syviria.oldapp.dreambook.activity.PurchaseHistoryActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.DownloadInterface;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBBookUpdateManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.CircleProgress;
import com.syviria.dreambook.view.DialogCtrlView;
import com.syviria.dreambook.view.NoWifiDownloadDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Both the progress control and the stub view send clicks here, but onClick only acts on the view
 * id cp_download_state.
 */
@SuppressWarnings("deprecation")
public class PurchaseHistoryAdapter extends BaseAdapter implements
		View.OnClickListener {

	private FinalBitmap mFinalBitmap = null;
	private Context mContext = null;
	private List<StoreBook> mList = null;

	/**
	 * The value is read from the application when the adapter is built and is replaced only by
	 * resetAccountType.
	 */
	private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
	/**
	 * Holds the time in milliseconds of the last click that was accepted. It is shared by every
	 * row.
	 */
	private long mCurrentTime = 0;
	private int mImagePadding = 0;

	public PurchaseHistoryAdapter(Context context,List<StoreBook> list) {
		mContext = context;
		mList = list;
		// The application context is cast to MainApplication, which supplies the image loader and
		// the account type.
		mFinalBitmap = ((MainApplication) mContext.getApplicationContext())
				.getFinalBitmap();
		mAccount2Type = ((MainApplication) mContext.getApplicationContext()).getAccountType();
	    mImagePadding = (int) mContext.getResources().getDimension(R.dimen.search_shadow_padding);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.purchase_history_listview_item, null);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.scan_book_icon);
			holder.date1 = (TextView) convertView
					.findViewById(R.id.scan_book_title);
			holder.date2 = (TextView) convertView
					.findViewById(R.id.scan_book_size);
			holder.date3 = (TextView) convertView
					.findViewById(R.id.scan_book_press);
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.scan_book_desc);
			holder.lock = convertView.findViewById(R.id.iv_lock);
			holder.mStubView = convertView.findViewById(R.id.stub_view);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.mCircleProgress = (CircleProgress) convertView
					.findViewById(R.id.cp_download_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < mList.size()) {
			StoreBook storeBook = mList.get(position);
			// ECNU accounts and the unknown type both hide the lock and mark the book unlocked in
			// the list itself. Any other account type leaves the lock view as the recycled row had
			// it and does not touch the book's lock flag.
			switch (mAccount2Type) {
			case ECNU_ACCOUNT:
			case ECNU_RELATE_ACCOUNT:
				holder.lock.setVisibility(View.GONE);
				storeBook.setIsLock(false);
				break;
			case UN_KNOW:
				holder.lock.setVisibility(View.GONE);
				storeBook.setIsLock(false);
				break;
			}
			
			if ("4".equals(storeBook.getBookType())) {
				// 4D拼图条目背景采用透明的背景
				holder.img.setBackgroundResource(R.drawable.alpha);
			}else{
				// 其他的书籍背景采用带灰色阴影的图片做背景
				holder.img.setBackgroundResource(R.drawable.bookshelf_book_shadow);
			}
			
			//给图片设置padding值，显示阴影，代码中给的是4d拼图和普通书籍均采用同一Padding，
			//如果后续需要两个区别，在此进行类别的判断区分
			holder.img.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
			// The book name goes through stringFilter before it is shown.
			holder.date1.setText(ARUtil.getInstance().stringFilter(
					storeBook.getBookName().toString()));
			// Size is shown only when known. For example, 10485760 gives "10.00MB". Otherwise the
			// size text is cleared.
			if (storeBook.getBookSize() > 0) {
				holder.date2.setText(String.format("%.2f", storeBook.getBookSize()
						/ Math.pow(1024, 2))
						+ "MB");
			} else {
				holder.date2.setText("");
			}
			holder.date3.setText(storeBook.getPublisher());

			if (!TextUtils.isEmpty(storeBook.getBookDesc())) {
				holder.txtDesc.setText(storeBook.getBookDesc());
			} else {
				holder.txtDesc.setText("");
			}
			// 设置状态
			switch (storeBook.getLoadState()) {
			case -1: // 未下载
				holder.mCircleProgress.setStateType(-1);
				break;
			case 0: // 等待下载
				holder.mCircleProgress.setStateType(0);
				break;
			case 1: // 暂停
				holder.mCircleProgress.setStateType(1);
				break;
			case 2: // 正在下载
				holder.mCircleProgress.setProgress(storeBook.getDownloadPercent());
				break;
			case 3: // 已下载
				holder.mCircleProgress.setStateType(3);
				break;
			}

			// 一些操作
			holder.mCircleProgress.setOnClickListener(this);
			// The control is enabled again on every bind, which undoes the disable done by an
			// earlier click.
			holder.mCircleProgress.setEnabled(true);
			holder.mCircleProgress.setTag(position);
			holder.mStubView.setTag(position);
			holder.mStubView.setOnClickListener(this);
			// The image key is the encoded icon path followed by the create-date string, so a
			// different create date gives a different key.
			mFinalBitmap.display(
					holder.img,
					MethodUtil.getInstance().encode(
							storeBook.getBookIconPath())
							+ ARUtil.getInstance().getDateString(
									storeBook.getCreateDate()));
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView img = null;
		private TextView date1 = null;
		private TextView date2 = null;
		private TextView date3 = null;
		private TextView txtDesc = null;
		private View lock = null;
		private View mStubView = null;
		private CircleProgress mCircleProgress = null;
	}

	/**
	 * Only rows bound after this call use the new type. Rows already on screen keep their old lock
	 * state until they are rebound.
	 */
	public void resetAccountType(MXRConstant.ACCOUNT2_TYPE accountType) {
		mAccount2Type = accountType;

	}

	@Override
	public void onClick(final View v) {

		// 当前点击同个item时候，若在500间隔内不做响应，防止双击屏幕暂停后又下载
		if (System.currentTimeMillis() - mCurrentTime < 500) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.cp_download_state:
			// The tag holds the position set in getView, and the book is looked up in the list at
			// click time.
			int position = Integer.parseInt(v.getTag().toString());
			final StoreBook storeBook = mList.get(position);

			if (storeBook != null) {
				switch (storeBook.getLoadState()) {
				case 2:// 正在下载
					// The state is changed to paused in the list right away, and the control stays
					// disabled until the row is rebound.
					storeBook.setLoadState(1);
					v.setEnabled(false);
					MXRDownloadManager.getInstance(mContext)
							.ctrlDownloadToPause(storeBook.getGUID(), true);
					break;
				case -1: // 未下载
					NetworkInfo info = ConnectServerFacade.getInstance()
							.checkNetwork(mContext);
					// With no network a toast is shown. Off Wi-Fi, a confirmation dialog must be
					// accepted before the book is added. On Wi-Fi, books of type "3" first ask for
					// confirmation, and other types are added at once.
					if (info != null) {
						if (info.getType() != ConnectivityManager.TYPE_WIFI) {
							// 非wifi环境 弹出提示框
							((PurchaseHistoryActivity) mContext).dismissDialog();
							NoWifiDownloadDialog dialog = new NoWifiDownloadDialog(
									mContext, new DownloadInterface() {

										@Override
										public void clickConfirmButton() {

											addDownloadItemIfNeeded(storeBook,
													v);
										}

										@Override
										public void clickCancelButton() {
										}
									});
							dialog.show();
						} else {

							// 4D拼图提示用户可能需要消耗的流量
							if ("3".equals(storeBook
									.getBookType())) {
								DialogCtrlView dialog = new DialogCtrlView(
										mContext, 1);
								dialog.show();
								dialog.setContent(
										R.string.tip_4d_pintu_download)
										.keepTwoBtn(R.string.cancel_message,
												R.string.continue_download)
										.setOnBtnClickListener(
												new DialogCtrlView.IDialogCtrlListener() {

													@Override
													public void onDialogBtnClick(
															int resID) {
														if (resID == R.id.btn_confirm) {
															addDownloadItemIfNeeded(
																	storeBook, v);
														}
													}
												});

							} else {
								addDownloadItemIfNeeded(storeBook, v);
							}
						}
					} else {
						((PurchaseHistoryActivity) mContext)
								.showToastDialog(mContext
										.getString(R.string.network_error));
					}
					break;
				case -2:// 更新
					// The update path needs a network. On confirm, the update flag on the stored
					// Book and in the database is cleared and the old download entry is removed,
					// with the second argument true only when the stored Book's state is 3. The
					// Book is then given a fixed create date and added to the download flow again.
					NetworkInfo info2 = ConnectServerFacade.getInstance()
							.checkNetwork(mContext);
					if (info2 != null) {
						// The stored Book is read before the dialog opens, so the confirm handler
						// works on this fetched copy.
						final Book updateBook = MXRDBManager.getInstance(
								mContext).getBook(storeBook.getGUID());
						((PurchaseHistoryActivity) mContext).dismissDialog();
						DialogCtrlView dialog = new DialogCtrlView(mContext);
						dialog.show();
						dialog.setContent(R.string.book_update)
								.keepTwoBtn(R.string.cancel_message,
										R.string.confirm_message)
								.setOnBtnClickListener(new DialogCtrlView.IDialogCtrlListener() {

									@Override
									public void onDialogBtnClick(int resID) {
										if (resID == R.id.btn_confirm) {// 更新
											// 全部更新
											/**
											 * 修改更新标志 同时清除数据库记录 并添加新的条目进入
											 */
											v.setEnabled(false);
											updateBook.setIsNeedUpdate(false);
											DBBookUpdateManager
													.getInstance()
													.setBookUpdateState(
															mContext,
															storeBook.getGUID(),
															0);
											if (updateBook.getLoadState() == 3) { // 已下载的
												MXRDownloadManager
														.getInstance(mContext)
														.ctrlRemoveItem(
																storeBook
																		.getGUID(),
																true); // 删除
											} else {
												MXRDownloadManager
														.getInstance(mContext)
														.ctrlRemoveItem(
																storeBook
																		.getGUID(),
																false); // 删除
											}
											updateBook
													.setCreateDate("2200/7/1 10:28:12");
											MXRDownloadManager.getInstance(
													mContext)
													.ctrlAddItemToFlow(
															updateBook, false);
										}
									}
								});
					} else {
						((PurchaseHistoryActivity) mContext)
								.showToastDialog(mContext
										.getString(R.string.network_error));
					}
					break;
				case 3:// 已下载状态
					Book book = new Book();
					book.setGUID(storeBook.getGUID());
					book.setBookName(storeBook.getBookName());
					book.setBookType(storeBook.getBookType());

					// The book opens at once unless its type is "1" or "3", the application
					// reports too little memory, and canShowNotTipDialog returns true. Only in
					// that last case is the low-memory dialog shown. For example, type "2" always
					// opens, while type "1" with low memory and the tip allowed shows the dialog.
					if ((!"1".equals(storeBook.getBookType()) && !"3"
							.equals(book.getBookType()))
							|| ((MainApplication) mContext
									.getApplicationContext()).hasEnoughMemory()
							|| !ARUtil.getInstance().canShowNotTipDialog(
									mContext)) {
						ARUtil.getInstance().openBook(book, mContext);
					} else {
						((PurchaseHistoryActivity) mContext)
								.showBookNotEnoughMemDialog(book);
					}
					break;
				case 1: // 暂停
				case 0: // 等待下载
					// Paused and waiting books both resume through ctrlPauseOrWaitToDownload with
					// true. Off Wi-Fi the same call waits for the confirmation dialog, and with no
					// network a toast is shown instead.
					NetworkInfo info3 = ConnectServerFacade.getInstance()
							.checkNetwork(mContext);
					if (info3 != null) {
						if (info3.getType() != ConnectivityManager.TYPE_WIFI) {
							// 非wifi环境 弹出提示框
							((PurchaseHistoryActivity) mContext).dismissDialog();
							NoWifiDownloadDialog dialog = new NoWifiDownloadDialog(
									mContext, new DownloadInterface() {

										@Override
										public void clickConfirmButton() {

											v.setEnabled(false);
											MXRDownloadManager.getInstance(
													mContext)
													.ctrlPauseOrWaitToDownload(
															storeBook
																	.getGUID(),
															true);
										}

										@Override
										public void clickCancelButton() {
										}
									});
							dialog.show();
						} else {
							v.setEnabled(false);
							MXRDownloadManager
									.getInstance(mContext)
									.ctrlPauseOrWaitToDownload(
											storeBook.getGUID(), true);
						}

					} else {
						((PurchaseHistoryActivity) mContext)
								.showToastDialog(mContext
										.getString(R.string.network_error));
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * 添加下载项
	 */
	private void addDownloadItemIfNeeded(StoreBook storeBook, View v) {
		// Disabling the control blocks repeat taps until getView rebinds the row and enables it
		// again.
		v.setEnabled(false);
		Book bookDownload = new Book();
		bookDownload.setGUID(storeBook.getGUID());
		bookDownload.setBookName(storeBook.getBookName());
		bookDownload.setBookType(storeBook.getBookType());
		bookDownload.setCoverImagePath(storeBook.getBookIconPath());
		bookDownload.setCreateDate(storeBook.getCreateDate());
		bookDownload.setFileListURL(storeBook.getFileListURL());
		MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(
				bookDownload, false);
	}
}
