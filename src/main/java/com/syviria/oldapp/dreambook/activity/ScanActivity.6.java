/*
 * Part of a QR-scan screen that, once scanned books are resolved, picks a confirmation dialog and
 * then queues, resumes or re-downloads those books. Every dialog builder first dismisses the
 * shared mCurrentDialog and stores its new dialog there. Its buttons either send the user to the
 * shelf or the book and finish the activity, or call restartQRScan to resume scanning.
 * dealSingleDownload and dealMultiDownload first require a logged-in user, then branch on
 * connectivity, free disk space and Wi-Fi versus other networks before handing books to the
 * download manager with an argument chosen by mQrCodeType.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.manager.ShelfUpdateManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the callback interfaces of ScanUtil, BookDetailUtils, the download manager and the
 * read-mode dialog, so those helpers report their results back to this screen.
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack
		, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener, ScanActivityReadModelDialog2.ScanReadModelInterface {

	/**
	 * Used for activation requests in the download flow; onDestroy clears its context so the
	 * helper stops referring to this activity.
	 */
	private ScanUtil mScanUtil;
	//存放激活码
	private String mActivationCode;
	//判断二维码类型
	private String mQrCodeType = "";
	//二维码来自哪里
	private String mFromWhere;
	/**
	 * Kept apart from mCurrentDialog; in this code it is only dismissed and cleared in onDestroy.
	 */
	private Dialog scanDialog;

	//single Hava paused dialog根据是否收藏提示不同
	private void singleBookPauseDialog(final Book book, final boolean isCollect) {

		// Only one prompt is tracked in mCurrentDialog, so the previous one is closed before it is
		// replaced.
		dismissCurrentDialog();
		int content;
		int ok;
		// isCollect picks the wording: true gives the collect text with a download-now button,
		// false gives the paused text with a continue button.
		if (isCollect) {
			content = R.string.single_book_collect;
			ok = R.string.now_download;
		} else {
			content = R.string.single_book_pause;
			ok = R.string.go_on_download;
		}

		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(content, book.getBookName())
				.positiveText(ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						// isContinue true sends the book down the resume path; isActivated false
						// means the screen only closes if mFromWhere is "bookStore" or "fromBook".
						dealSingleDownload(book, true, false);
						// Runs as soon as dealSingleDownload returns, which can happen before
						// login completes or before a metered-network prompt is answered.
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	//multiple Has paused dialog根据是否收藏提示不同
	private void multiBookPauseDialog(final List<Book> books, final
	boolean isCollect) {

		dismissCurrentDialog();
		// If any book has type "110", the method returns with no new dialog shown, after the old
		// one has already been dismissed.
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getBookType().equals("110")) {
				return;
			}
		}
		int content;
		int ok;
		if (isCollect) {
			content = R.string.multi_book_collect;
			ok = R.string.now_download;
		} else {
			content = R.string.multi_book_pause;
			ok = R.string.go_on_download;
		}

		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(content)
				.positiveText(ok)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						// isCollect is forwarded so every resumed book's pause-or-wait call
						// receives it.
						dealMultiDownload(books, true, isCollect);
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	//single has downloaded Dialog 重新下载或开始阅读。
	private void singleBookDownloadedDialog2(final Book book) {

		dismissCurrentDialog();
		// Offers either a full re-download or opening the already downloaded book.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloaded, book.getBookName())
				.positiveText(R.string.cxxiazai)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						// 重新下载(清除数据和 文件重新下载)
						MxrUploadManger.getInstance().ctrlRemoveItem(book.getGUID());
						ARUtil.getInstance().setIsAddShelf(ScanActivity.this, false, book.getGUID());
						ShelfUpdateManager.getInstance().removeUpdateBook(book.getGUID());
						//删除收藏记录
						DataCollection.getInstance().deleteBookCollection(ScanActivity.this, book.getGUID());
						// The activation record is removed using the book as read from the
						// database, so this read has to happen before deleteBook below removes
						// that row.
						DBActivationManager.getInstance().
								removeActivateBook(ScanActivity.this, MXRDBManager.getInstance(
										ScanActivity.this).getBook(book.getGUID()));
						//删除一本书籍的所有信息
						MXRDBManager.getInstance(ScanActivity.this).deleteBook(book.getGUID());
						// Tells bus subscribers that the shelf contents changed, since the book
						// was just removed from the database.
						OttoBus.getInstance().post(new BusShelfChange());
						SharedPreferences sharedPreferences = getSharedPreferences("bookMarker", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						//设置增加书签的标志位为未增加
						editor.putString(UserCacheManage.get().getUserId()+book.getGUID() + "addBookMarker", null);
						// commit writes synchronously, so the flag is cleared before the delayed
						// download below starts.
						editor.commit();
						FileOperator
								.delAllFile(ARUtil.getInstance()
										.getBookAbsolutePath(book.getGUID()));
						// The new download is posted a second later on this thread's looper, after
						// the files are deleted; isContinue false makes dealSingleDownload queue
						// it as a new item instead of resuming it.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dealSingleDownload(book, false, false);
							}
						}, 1000);
						// The download-count report is posted with the same one-second delay.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								//云端上报下载数
								PurchaseLogsManager.getInstance().updateDownLoadLogs(ScanActivity.this);
							}
						}, 1000);
						restartQRScan();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.read)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						// Reading opens the book and closes the scan screen instead of resuming
						// scanning.
						ARUtil.getInstance().openBook(book, ScanActivity.this);

						finish();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	//single has downloaded Dialog 开始阅读跳转。
	private void singleBookDownloadedDialog(final Book book) {

		dismissCurrentDialog();
		// Same downloaded-book prompt but without the re-download option; the second button
		// rescans.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloaded, book.getBookName())
				.positiveText(R.string.start_read)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						ARUtil.getInstance().openBook(book, ScanActivity.this);

						finish();
						dialog.dismiss();
					}
				})
				.negativeText(R.string.rescan)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	//multiple has downloaded Dialog
	private void multiBookDownloadedDialog(List<Book> books) {

		dismissCurrentDialog();
		// The list is not used; the text is fixed and the positive button only leads to the shelf.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.multi_book_downloaded)
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	//single is Downloading Dialog
	private void singleBookDownloadingDialog(final Book book) {
		dismissCurrentDialog();
		// Built even while finishing, but shown only if the activity is not finishing.
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.single_book_downloading, book.getBookName())
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		// Prevents showing a dialog over an activity that is already closing.
		if (!isFinishing()) {
			mCurrentDialog.show();
		}
	}

	//multiple is Downloading Dialog
	private void multiBookDownloadingDialog(List<Book> books) {
		dismissCurrentDialog();
		// Same "110" rule as multiBookPauseDialog: any such book suppresses the prompt.
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getBookType().equals("110")) {
				return;
			}
		}
		mCurrentDialog = MaterialDialogUtil
				.getScanTwoButtonBuilder(this)
				.content(R.string.multi_book_downloading, books.size())
				.positiveText(R.string.go_shelf)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						goBookShelf();
						dialog.dismiss();
						finish();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog,
					                    DialogAction which) {
						restartQRScan();
						dialog.dismiss();
					}
				})
				.build();
		mCurrentDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the helper's reference to this activity so later scan callbacks do not reach a
		// destroyed screen.
		mScanUtil.setContext(null);
		EventBus.getDefault().unregister(this);
		MXRDownloadManager.getInstance(this).unregisterDownloadListner(this);
		// Unregisters with this activity's toString() as the key, so it must match the key used
		// when this listener was registered.
		MXRBookUpdateManager.getInstance().unregisterListener(toString());
		// Null check covers the case where the scan dialog was never created.
		if (scanDialog != null) {
			scanDialog.dismiss();
		}
		scanDialog = null;
	}

	/***
	 * 处理下单本书下载逻辑以及跳转
	 *
	 * @param book
	 * @param isContinue
	 * @param isActivated
	 */
	private void dealSingleDownload(final Book book, final boolean isContinue, final boolean isActivated) {

		// Without a login, the login screen opens and the same call is repeated with the same
		// arguments on success, rerunning every check below.
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
				@Override
				public void loginSuccess() {
					dealSingleDownload(book, isContinue, isActivated);
				}
			});
			return;
		}

		// A null NetworkInfo means no connection: only a toast is shown and nothing is queued.
		final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo == null) {
			//没有网络
			MethodUtil.getInstance().showOverallToast(ScanActivity.this,
					R.string.network_no_connect);
		} else if (FileOperator.isOutOfDiskSpace()) {
			//当前磁盘已用完
			dismissCurrentDialog();
			// Full disk shows a one-button notice whose button resumes scanning.
			mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
					.content(R.string.out_of_disk_space)
					.positiveText(R.string.i_see)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							restartQRScan();
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();
		} else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			//流量
			dismissCurrentDialog();
			MaterialDialogUtil
					.getScanTwoButtonBuilder(this,
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// In this resume path the collection record and
									// handleFreeByScan run before the activation check below, so
									// they happen even when the book is sent to activation.
									if (isContinue) {
										//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
										DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
										//处理unlocktype
										handleFreeByScan(book);

										// A book with load state 4 and no progress (percent 0 or
										// below) is restarted through the overload that also
										// receives the Book; any other state goes through the
										// shorter overload.
										if (book.getLoadState() == 4
												&& book.getDownloadPercent() <= 0) {
											// mQrCodeType starts as "", so this branch applies
											// only after a scan sets it to "a_c".
											if ("a_c".equals(mQrCodeType)) {
												// An "a_c" book that is not free by scan is sent to
												// activateBook with the stored code, and the return
												// skips the exit routing and restartQRScan.
												if (!book.isFreeByScan()) {
													mScanUtil.activateBook(book.getGUID(), mActivationCode);
													return;
												}
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, true, book);
											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, true, book);
											}
										} else {
											// The third argument is 17 for "a_c" scans and 18
											// otherwise, in both resume and new-item paths.
											if ("a_c".equals(mQrCodeType)) {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																17);
											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18);

											}
										}
									} else {
										// For a new item, the activation check comes first, so the
										// collection record and unlock handling only run for books
										// that go straight to the queue.
										if ("a_c".equals(mQrCodeType)) {
											if (!book.isFreeByScan()) {
												mScanUtil.activateBook(book.getGUID(), mActivationCode);
												return;
											}
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											handleFreeByScan(book);
											//添加到下载队列中
											MXRDownloadManager.getInstance(ScanActivity.this)
													.ctrlAddItemToFlow(book, false,
															18);
										} else {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											handleFreeByScan(book);
											//添加到下载队列中
											MXRDownloadManager.getInstance(ScanActivity.this)
													.ctrlAddItemToFlow(book, false,
															18);
										}
									}
									// Exit routing: "bookStore" opens the shelf and finishes,
									// "fromBook" returns RESULT_OK and finishes, otherwise
									// RESULT_OK and finish happen only when isActivated;
									// restartQRScan still runs afterwards.
									if ("bookStore".equals(mFromWhere)) {
										goBookShelf();
										finish();
									} else if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									} else if (isActivated) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							}, new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// Declining on a metered connection queues nothing; a caller
									// from a book still gets RESULT_OK.
									if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							});
		} else {
			//wifi
			if (isContinue) {
				//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
				DataCollection.getInstance().addBookCollection(this, book.getGUID());
				//处理unlocktype
				handleFreeByScan(book);
				// Wi-Fi skips the confirmation and applies the same load-state and "a_c" rules as
				// the metered positive callback.
				if (book.getLoadState() == 4
						&& book.getDownloadPercent() <= 0) {

					if ("a_c".equals(mQrCodeType)) {
						if (!book.isFreeByScan()) {
							mScanUtil.activateBook(book.getGUID(), mActivationCode);
							return;
						}
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, true, book);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, true, book);
					}

				} else {
					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										17);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18);
					}
				}
			} else {
				// Same new-item rules as the metered path: locked "a_c" books go to activation and
				// return early.
				if ("a_c".equals(mQrCodeType)) {
					if (!book.isFreeByScan()) {
						//激活码扫码
						mScanUtil.activateBook(book.getGUID(), mActivationCode);
						return;
					}
					//在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//通过扫码处理bookunlockstatus
					handleFreeByScan(book);
					//添加到下载队列中
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false,
							18);
				} else {
					//在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//通过扫码处理bookunlockstatus
					handleFreeByScan(book);
					//添加到下载队列中
					MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false,
							18);
				}
			}
			// Same exit routing as the metered path, including the isActivated case.
			if ("bookStore".equals(mFromWhere)) {
				goBookShelf();
				finish();
			} else if ("fromBook".equals(mFromWhere)) {
				setResult(RESULT_OK);
				finish();
			} else if (isActivated) {
				setResult(RESULT_OK);
				finish();
			}
			restartQRScan();
		}
	}

	/***
	 * 处理多本书籍的下载逻辑以及跳转
	 *
	 * @param isContinue
	 * @param books
	 * @param isCollect
	 */
	private void dealMultiDownload(final List<Book> books,
	                               final boolean isContinue, final boolean isCollect) {
		// Same login gate as dealSingleDownload, re-entering with the original list and flags.
		if (!MethodUtil.getInstance().isUserLogin(this)) {
			MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
				@Override
				public void loginSuccess() {
					dealMultiDownload(books, isContinue, isCollect);
				}
			});
			return;
		}
		final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
		if (networkInfo == null) {
			//没有网络
			MethodUtil.getInstance().showOverallToast(ScanActivity.this,
					R.string.network_no_connect);
		} else if (FileOperator.isOutOfDiskSpace()) {
			//当前磁盘已用完
			dismissCurrentDialog();
			mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
					.content(R.string.out_of_disk_space)
					.positiveText(R.string.i_see)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							restartQRScan();
							dialog.dismiss();
						}
					}).build();
			mCurrentDialog.show();
		} else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			// Non-Wi-Fi connections ask first; the negative callback matches the single-book one.
			dismissCurrentDialog();
			MaterialDialogUtil
					.getScanTwoButtonBuilder(this,
							new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									if (isContinue) {

										// Every book gets a collection record; on resume, a book
										// not free by scan with unlockType other than 0 is
										// skipped, so only free or unlockType-0 books are resumed.
										for (Book book : books) {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											if (!book.isFreeByScan() && book.getUnlockType() != 0) {
												continue;
											}
											handleFreeByScan(book);
											if ("a_c".equals(mQrCodeType)) {
												// Multi-book resume passes isCollect as a fourth
												// argument, next to 17 for "a_c" scans or 18
												// otherwise.
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																17, isCollect);

											} else {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlPauseOrWaitToDownload(book.getGUID(), false,
																18, isCollect);
											}
										}
									} else {
										// For new items, a book with a nonzero unlockType that is
										// not free by scan is queued paused; e.g. book A with
										// unlockType 0 is queued normally while book B with
										// unlockType 2 is added paused.
										for (Book book : books) {
											//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
											DataCollection.getInstance().addBookCollection(ScanActivity.this, book.getGUID());
											//处理unlocktype
											if (!book.isFreeByScan() && book.getUnlockType() != 0) {
												//添加到下载队列
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddPauseItemToFlow(book);
												continue;
											}
											handleFreeByScan(book);
											if ("a_c".equals(mQrCodeType)) {
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddItemToFlow(book, false,
																17);
											} else {
												//添加到下载队列中
												MXRDownloadManager.getInstance(ScanActivity.this)
														.ctrlAddItemToFlow(book, false,
																18);
											}
										}
									}
									// Unlike the single-book flow there is no isActivated case
									// here, so other sources stay on the scan screen.
									if ("bookStore".equals(mFromWhere)) {
										goBookShelf();
										finish();
									} else if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							}, new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									if ("fromBook".equals(mFromWhere)) {
										setResult(RESULT_OK);
										finish();
									}
									restartQRScan();
								}
							});
		} else {
			//wifi
			if (isContinue) {
				// Wi-Fi resume uses the same skip rule as the metered path, without a prompt.
				for (Book book : books) {
					//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//处理unlocktype
					if (!book.isFreeByScan() && book.getUnlockType() != 0) {
						continue;
					}
					handleFreeByScan(book);

					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										17, isCollect);
					} else {
						MXRDownloadManager.getInstance(this)
								.ctrlPauseOrWaitToDownload(book.getGUID(), false,
										18, isCollect);
					}
				}
			} else {
				// Wi-Fi new items use the same split: locked books added paused, the rest queued
				// with 17 or 18.
				for (Book book : books) {
					//开始或者继续下载一本书，在数据洞察中添加一条收藏记录
					DataCollection.getInstance().addBookCollection(this, book.getGUID());
					//处理暂停的书籍
					if (!book.isFreeByScan() && book.getUnlockType() != 0) {
						MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(book);
						continue;
					}
					//处理unlocktype
					handleFreeByScan(book);

					if ("a_c".equals(mQrCodeType)) {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book,
								false, 17);
					} else {
						MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book,
								false, 18);
					}
				}

			}
			// Same "bookStore" and "fromBook" routing as the metered path.
			if ("bookStore".equals(mFromWhere)) {
				goBookShelf();
				finish();
			} else if ("fromBook".equals(mFromWhere)) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
