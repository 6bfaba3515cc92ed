/*
 * Decides what the scan screen does after a code has been read. showRsltView takes one looked-up
 * book or a list of books and compares them with the local book database (download percent, load
 * state, activation) to pick a dialog or a screen to open. dealSingleBookDownload and
 * handleFreeByScan cover a single book that is not stored locally, recording purchase and
 * activation entries when the code type asks for it. A second path decodes a picture picked from
 * the gallery: scanLocalBitmap moves the work to a new thread, scanningLocalImage downsamples the
 * file and decodes it with ZXing, then hands the text to handleDecode on the UI thread. Cover
 * matching sends the picture's pixels to a native query and opens the book whose entry in
 * coverPath matches.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.PurchaseBook;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.Bmp2YUV;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.DBSerialManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.DeviceTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.velrilor.plug.OpencvUtils;
import com.velrilor.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import java.util.List;

/**
 * 二维码或条形码扫描页面
 */
public class ScanActivity extends BaseScanActivity implements
		View.OnClickListener, ScanUtil.ScanCallBack,
		ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack,
		BookDetailUtils.BookDetail, IDownloadListener,
		ScanActivityReadModelDialog2.ScanReadModelInterface {

	/**
	 * Holds the last ZXing result. It is written on the worker thread before the Runnable that
	 * reads it is posted to the UI thread, so that assignment must stay ahead of runOnUiThread.
	 */
	Result result2;
	private String mActivationCode;
	/**
	 * Read by showRsltView when the lookup returns nothing. The value 202031 selects the device
	 * tip dialog and is reset to 0 once it is used.
	 */
	private int errCode;
	private ScanUtil mScanUtil;

	/**
	 * Both fields are overwritten on every showRsltView call. When both are null, the lookup found
	 * no book.
	 */
	private Book mBook;
	private List<Book> mBooks;
	/**
	 * Compared with "fromDeblocking". When it matches and mBookGUID is set, a single scanned book
	 * must have that GUID or the mismatch dialog is shown.
	 */
	private String mFromWhere;
	private String mBookGUID;

 

	/**
	 * A non-null list takes precedence over the single book. A null pair shows an error chosen by
	 * errCode and mBarCodeType. Each path ends in one dialog or screen change, and the loading
	 * view is hidden first in every case.
	 */
	private void showRsltView(Book book, List<Book> books) {
		this.mBook = book;
		this.mBooks = books;
		showLoadingView(false);
		if (mBook == null && mBooks == null) {
			// errCode is cleared before the Runnable is posted, so the next empty result falls
			// through to the barcode-type branch.
			if (errCode == 202031) {
				errCode=0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLoadingView(false);
						new DeviceTipDialog(ScanActivity.this,
								R.style.dialog,
								new DeviceTipDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog,
											int which) {
										restartQRScan();
										dialog.dismiss();
									}
								}).show();

					}
				});
			} else {
				// For any mBarCodeType other than "qr" or "isbn", no dialog is shown and only the
				// loading view is hidden.
				if (QR_CODE.equals(mBarCodeType)) {
					dismissCurrentDialog();
					onShowErrorScan(64);
				} else if ("isbn".equals(mBarCodeType)) {
					dismissCurrentDialog();
					onShowErrorScan(34);
				}
			}
		} else {
			if (mBooks != null) {
				if (mBooks.isEmpty()) {
					dismissCurrentDialog();
					onShowErrorScan(64);
				} else {
					// Several books: the GUID of the first one of type "110" goes to
					// intentToScanAreaDialog. The loop then breaks, but the method still goes on
					// to the download-state checks below.
					if (mBooks.size() != 1) {
						for (int i = 0; i < mBooks.size(); i++) {
							if (mBooks.get(i).getBookType()
									.equals("110")) {
								intentToScanAreaDialog(mBooks.get(i).getGUID());
								break;
							}
						}
						// Ends true only when every book is stored locally at 100 percent. For
						// example, books at 100, 100 and 40 percent give false at the third book.
						boolean allDownloaded = false;// 是否已经全部下载完
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 == null
									|| book1.getDownloadPercent() < 100) {
								allDownloaded = false;
								break;
							} else {
								allDownloaded = true;
							}
						}
						// Ends true only when no book of the list is in the local database. The
						// first stored book breaks the loop with false.
						boolean allNoBook = false;// 是否已经全部没下载
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 == null) {
								allNoBook = true;
							} else {
								allNoBook = false;
								break;
							}
						}
						// allPause ends true when every book is stored in load state 1 or 4 and at
						// least one is in state 1. someInterrupt is set by any state 4 met before
						// the loop stops at a missing book or another state.
						boolean allPause = false;
						boolean someInterrupt = false;
						for (Book b : mBooks) {
							final Book book1 = MXRDBManager.getInstance(this).getBook(
									b.getGUID());
							if (book1 != null) {
								if(1==book1.getLoadState()){
									allPause = true;
								}else if(4==book1.getLoadState()){
									someInterrupt = true;
								}else{
									allPause = false;
									break;
								}
							} else {
								allPause = false;
								break;
							}
						}
						// The branches are checked in priority order: all downloaded, none stored,
						// all paused, interrupted, otherwise still downloading. Each one then
						// splits on whether mQrCodeType is "a_c".
						if (allDownloaded) {
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndDownloadedDialog(mBooks);
							} else {
								multiBookDownloadedDialog(mBooks);
							}
						} else if (allNoBook) {
							if ("a_c".equals(mQrCodeType)) {// 激活并收藏的情况
								saveMultiBookActivated(mBooks);
								multiActivatedAndNoDownloadedDialog(mBooks);
							} else {// 收藏的情况
								multiNoBookDialog(mBooks);
							}
						} else if (allPause) {// 全部暂停
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndPauseDialog(mBooks);
							} else {
								multiBookPauseDialog(mBooks, false);
							}
						}else if(someInterrupt){
							if ("a_c".equals(mQrCodeType)) {
								multiActivatedAndPauseDialog(mBooks);
							} else {
								multiBookPauseDialog(mBooks, true);
							}
						} else {
							if ("a_c".equals(mQrCodeType)) {
								// Before the downloading dialog is shown, the books of the list
								// that are not on the shelf are added to it.
								addRemainBookToShelf(mBooks);
								multiActivatedAndDownloadingDialog(mBooks);
							} else {
								addRemainBookToShelf(mBooks);
								multiBookDownloadingDialog(mBooks);
							}
						}
					} else {
						// Only one book: type "110" goes straight to the scan-area dialog and
						// nothing else runs.
						if (mBooks.get(0).getBookType()
								.equals("110")) {
							intentToScanAreaDialog(mBooks.get(0).getGUID());
							return;
						}
						if ("fromDeblocking".equals(mFromWhere)
								&& StringKit.isNotEmpty(mBookGUID)) {

							if (!mBooks.get(0).getGUID().equals(mBookGUID)) {
								dismissCurrentDialog();
								mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(this)
										.content(R.string.unlock_not_matching)
										.positiveText(R.string.rescan)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(
													MaterialDialog dialog,
													DialogAction which) {
												restartQRScan();
												dialog.dismiss();
											}
										}).build();
								mCurrentDialog.show();
								return;
							}
						}

						// The stored copy, not the scanned one, decides which dialog is shown. Its
						// absence leads to dealSingleBookDownload.
						Book book1 = MXRDBManager.getInstance(this).getBook(
								mBooks.get(0).getGUID());
						if (book1 != null) {
							if (book1.getDownloadPercent() >= 100) {
								if ("a_c".equals(mQrCodeType)) {
									// Activation runs only when the book is not yet activated
									// locally. The server call through mScanUtil is made only when
									// the book has a locked page, while the local activation
									// record is saved either way. Any exception is swallowed, so
									// the downloaded dialog still appears.
									if (!DBActivationManager.getInstance()
											.isBookActivated(this,
													book1.getGUID())
											&& this.mBooks != null) {
										try {
											if (this.mBooks.size() != 0) {
												Book book = this.mBooks.get(0);
												if ("a_c"
														.equals(mQrCodeType)&&!TextUtils.isEmpty(book.getLockedPage())) {
													mScanUtil.activateBook(
															book.getGUID(),
															mActivationCode,
															false);
												}

												DBActivationManager
														.getInstance()
														.activateBook(this, book);
											}
										} catch (Exception e) {

										}
									}
									singleActivatedAndDownloadedDialog(book1);
								} else {
									// A downloaded book that is not activated gets unlock type 0
									// and goes to addDownloadRecordOutside instead of the
									// downloaded dialog.
									if (!DBActivationManager.getInstance()
											.isBookActivated(this,
													book1.getGUID())) {
										book1.setUnlockType(0);
										addDownloadRecordOutside(book1);
									} else {
										singleBookDownloadedDialog(mBooks.get(0));
									}
								}
							} else if (1==book1.getLoadState()) {
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndPauseDialog(book1);
								} else {
									singleBookPauseDialog(book1, false);
								}
							}else if(4==book1.getLoadState()){
								// For load state 4, the unlock type of the scanned book is copied
								// onto the stored copy before it reaches the dialog.
								book1.setUnlockType(mBooks.get(0).getUnlockType());
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndPauseDialog(book1);
								} else {
									singleBookPauseDialog(book1, true);
								}
							} else {
								if ("a_c".equals(mQrCodeType)) {
									singleActivatedAndDownloadingDialog(book1);
								} else {
									singleBookDownloadingDialog(book1);
								}
							}
						} else {
							dealSingleBookDownload(mBooks.get(0));
						}
					}
				}
			} else {
				// Single-book result, used only when mBooks is null.
				if (mBook != null) {
					String booktype = mBook.getBookType();
					Book book = MXRDBManager.getInstance(this).getBook(
							mBook.getGUID());
					if (booktype
							.equals("110")) {
						intentToScanAreaDialog(mBook.getGUID());
						return;
					}

					if (book != null) {
						// If the read type or name has changed on the server, a new Book is
						// written that carries the new read type and name plus the stored progress
						// fields. ExtInt2 becomes 0 when the book has been read and 1 otherwise.
						// The row is then read again so that the checks below see the update.
						if (mBook.getBookReadType()!=book.getBookReadType()||!mBook.getBookName().equals(book.getBookName())) {
							Book book2 = new Book();
							book2.setBookReadType(mBook.getBookReadType());
							book2.setBookName(mBook.getBookName());
							book2.setGUID(mBook.getGUID());
							book2.setDownloadPercent(book.getDownloadPercent());
							book2.setIsNeedUpdate(book.isNeedUpdate());
							book2.setOrderIndex(book.getOrderIndex());
							book2.setReadIndex(book.getReadIndex());
							book2.setDownloadIndex(book.getDownloadIndex());
							book2.setExtInt2(book.hasRead() ? 0:1);
							MXRDBManager.getInstance(this).updateBook(book2);
							book = MXRDBManager.getInstance(this).getBook(mBook.getGUID());
						}
						if (book.getDownloadPercent() >= 100) {
							// A preview-test scan uses the second variant of the downloaded
							// dialog.
							if ((mCodeType==QrcodeType.TYPE_PREVIEW_TEST)) {
								singleBookDownloadedDialog2(book);
							} else {
								singleBookDownloadedDialog(book);
							}
						} else if (1==book.getLoadState()) {
							singleBookPauseDialog(book, false);
						}else if(4==book.getLoadState()){
							singleBookPauseDialog(book, true);
						} else {
							singleBookDownloadingDialog(book);
						}
					} else {
						dealSingleBookDownload(mBook);
					}
				}
			}

		}
	}

	/**
	 * 处理单本书没有被下载的逻辑
	 */
	private void dealSingleBookDownload(final Book book) {
		// For "cid", handleFreeByScan runs first. A book that is activated or has unlock type 0
		// gets the not-downloaded dialog. An unactivated book with no locked page opens
		// BookDetailActivity and finishes this screen.
		if ("cid".equals(mQrCodeType)) {
			handleFreeByScan(book);
			boolean isActivated = DBActivationManager.getInstance()
					.isBookActivated(this, book.getGUID());
			if (isActivated) {// 已激活 没有下载
				singleNoBookDialog(book);
			} else if (book.getUnlockType() == 0) {// 不需要激活
				singleNoBookDialog(book);
			} else {// 未激活
				if (TextUtils.isEmpty(book.getLockedPage())) {
					Intent intent = new Intent(this,
							BookDetailActivity.class);
					intent.putExtra("bookGUID", book.getGUID());
					intent.putExtra("download_source_type", 18);// 其中18
																		// 为扫描的
					startActivity(intent);
					finish();
				} else {
					singleNoBookDialog(book);
				}
			}
		} else {
			// The "a_c" type goes straight to its own dialog without calling handleFreeByScan
			// here.
			if ("a_c".equals(mQrCodeType)) {
				singleActivatedAndNoDownloadedDialog(book);
			} else {
				handleFreeByScan(book);
				// An empty serial number leads to the collect dialog. A locked serial together
				// with press ID "1" opens the detail screen instead.
				if (TextUtils.isEmpty(book.getSerialNum())) {
					// 收藏
					singleNoBookDialog(book);
				} else if (DBSerialManager.getInstance().isSerialLocked(this,
						book.getSerialNum())
						&& TextUtils.equals(book.getPressID(), "1")) {
					Intent intent = new Intent(this,
							BookDetailActivity.class);
					intent.putExtra("bookGUID", book.getGUID());
					intent.putExtra("download_source_type", 18);// 其中18
																		// 为扫描的
					startActivity(intent);
					finish();
				} else {
					singleNoBookDialog(book);
				}
			}
		}
	}

	/**
	 * 处理扫描出来的免费书
	 */
	private void handleFreeByScan(Book book) {
		// Both branches add the book to the purchase list and save an activation with state 0.
		// "cid" does so only when the book is free by scan, "a_c" always does, and any other type
		// does nothing.
		if ("cid".equals(mQrCodeType)) {
			if (book.isFreeByScan()) {
				PurchaseBook purchaseBook = ConversionUtils
						.bookToPurchaseBook(book);
				PurchaseLogsManager.getInstance().addToPurchaseList(
						purchaseBook);
				BookActivation bookActivation = new BookActivation();
				bookActivation.setBookGUID(book.getGUID());
				bookActivation.setActivatState(0);
				DBActivationManager.getInstance().saveBookActivation(this,
						bookActivation);
			}
		} else if ("a_c".equals(mQrCodeType)) {
				PurchaseBook purchaseBook = ConversionUtils
						.bookToPurchaseBook(book);
				PurchaseLogsManager.getInstance().addToPurchaseList(
						purchaseBook);
				BookActivation bookActivation = new BookActivation();
				bookActivation.setBookGUID(book.getGUID());
				bookActivation.setActivatState(0);
				DBActivationManager.getInstance().saveBookActivation(this,
						bookActivation);
		}
	}

	/**
	 * mBook is always replaced by a new Book, so a null input leaves mBook non-null with no fields
	 * set. Serial lock is always cleared.
	 */
	private void bookInfoToBook(ResBookInfo book) {
		mBook = new Book();
		if (book != null) {
			mBook.setGUID(book.getBookGuid());
			mBook.setBookName(book.getBookName());
			mBook.setBookType(book.getBookType());
			mBook.setDescription(book.getBookDesc());
			mBook.setCreateDate(book.getCreateTime());
			mBook.setBookSize(book.getTotalSize());
			mBook.setCoverImagePath(book.getBookIconUrl());
			mBook.setISBN(book.getBarCode());
			mBook.setPressID(book.getPublishID());
			mBook.setBookTagList(book.getBookTagList());
			mBook.setBookListID(book.getBookListID());
			mBook.setBookReadType(book.getBookReadType());
			mBook.setSerialLock(false);
		}
	}

	/**
	 * Compared with mBarCodeType in showRsltView to pick the error shown for an empty QR result.
	 */
	private static final String QR_CODE = "qr";
	private String mBarCodeType = "";
	private BaseScanActivity.QrcodeType mCodeType;
	private String mQrCodeType = "";

 
	/**
	 * 打开相册
	 */
	private void getPhotoFromGallery() {
		// Uses request code 1. If no app can handle the intent, the error is only logged and
		// nothing is shown.
		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, 1);
		} catch (ActivityNotFoundException securityException) {
			Log.e("DreamBook",
					"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
		}
	}

	/**
	 * 扫描本地的二维码 本地图片
	 */
	public void scanLocalBitmap(final String filePath) {
		// Stops the scan animation and auto focus and removes the preview callback so that camera
		// frames do not start a second decode. Camera errors are reported to MobclickAgent and
		// then ignored.
		closeScanAnimation();
		showLoadingView(true);
		mIsAutoFocus = false;

		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			MobclickAgent.reportError(this, e);
		}

		 
		// Decoding a file blocks, so it runs on a new thread. Every UI update inside it goes back
		// through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				scanningLocalImage(filePath, 800);

			}
		}).start();
	}

	/**
	 * result has the form "index,angle". With an angle of at least 20 and an index inside
	 * coverPath, the GUID is the file name after the last slash without its last four characters,
	 * so "/covers/abc123.jpg" gives "abc123". A lower angle scans the file again as a code.
	 */
	private void handleResult(String result, String filePath) {
		String[] split = result.split(",");
		int angle = Integer.valueOf(split[1]);
		if (angle >= 20) {
			if (Integer.parseInt(split[0]) < coverPath.size()) {
				String imagePaht = coverPath
						.get(Integer.parseInt(split[0]));
				Log.e("jni--run: ", imagePaht);
				final String finalBookGuid = imagePaht.substring(
						(imagePaht.lastIndexOf("/") + 1),
						imagePaht.length() - 4);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						goToBook(finalBookGuid);
					}
				});

			}
		} else {
			scanningLocalImage(filePath, 800);
		}

	}

	/**
	 * Decodes in two passes. The first pass reads only the bounds, which gives the sample size,
	 * and the second builds a bitmap near 800 pixels. Every outcome posts either handleDecode or a
	 * not-found dialog to the UI thread.
	 */
	private int scanningLocalImage(String filePath, int widthOrHeight) {
		int retatainAngle = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = calculateInSampleSize(options, widthOrHeight,
				widthOrHeight);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);

		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			try {
				// The bitmap is converted to YUV bytes because PlanarYUVLuminanceSource reads a
				// luminance plane. The source covers the full image from (0, 0).
				byte[] data = Bmp2YUV.getBitmapYUVBytes(bm);

				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
						data, width, height, 0, 0, width, height, true);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						source));

				// MultiFormatReader throws when no code is found. The catch below then shows the
				// not-found dialog.
				this.result2 = (new MultiFormatReader()).decode(bitmap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// QR, EAN-13 and Code 128 are passed to handleDecode as 64, 13 and 128.
						// Any other format gets the not-found dialog.
						if (result2.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
							handleDecode(64, result2.getText(), null);
						} else if (result2.getBarcodeFormat() == BarcodeFormat.EAN_13) {// ISBN
							handleDecode(13, result2.getText(), null);
						} else if (result2.getBarcodeFormat() == BarcodeFormat.CODE_128) {
							handleDecode(128, result2.getText(), null);
						} else {
							mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
									.content(R.string.not_found_qr)
									.positiveText(R.string.ok)
									.onPositive(
											new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(
														MaterialDialog dialog,
														DialogAction which) {
													restartQRScan();
													dialog.dismiss();
												}
											}).build();
							mCurrentDialog.show();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
								.content(R.string.not_found_qr)
								.positiveText(R.string.ok)
								.onPositive(
										new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(
													MaterialDialog dialog,
													DialogAction which) {
												restartQRScan();
												dialog.dismiss();
											}
										}).build();
						// Only this failure dialog checks isFinishing before it is shown.
						if (!ScanActivity.this.isFinishing()) {
							mCurrentDialog.show();
						}

					}
				});
			}

			// Recycling is safe here because the posted Runnables read only result2, never the
			// bitmap.
			if (bm != null) {
				bm.recycle();
			}

		} else {
			// decodeFile returned null, so the file could not be read as an image.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCurrentDialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
							.content(R.string.not_found_qr)
							.positiveText(R.string.ok)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									restartQRScan();
									dialog.dismiss();
								}
							}).build();
					mCurrentDialog.show();
				}
			});
		}

		return (retatainAngle);
	}

	// 按封面图片匹配书籍
	private void scanCover(Bitmap bm, String filePath) {
		// The size is fitted into a 600 by 800 box using integer ratios. A 1200 by 1600 image
		// gives ratios 2 and 2, so the height becomes 1600 / 2 = 800 and the width stays 600. A
		// 3000 by 2000 image gives ratios 5 (width) and 2 (height), so the height becomes 2000 / 5
		// = 400 and the width stays 600.
		if (coverPath.size() > 0) {

			Bitmap original = BitmapFactory
					.decodeFile(filePath);
			Log.e("bitmap", "run: "+original.getWidth()+"-------------"+original.getHeight());
			int originalWidth = 600;
			int originalHeight = 800;
			if(original.getHeight()<originalHeight&&original.getWidth()<originalWidth){
				originalHeight = original.getHeight();
				originalWidth = original.getWidth();
			}else{
				if(original.getHeight()/originalHeight>original.getWidth()/originalWidth){
					originalWidth = original.getWidth()/(original.getHeight()/originalHeight);
				}else{
					originalHeight = original.getHeight()/(original.getWidth()/originalWidth);
				}
			}

			int[] photoSourceIntArray = ImageUtils.getPixelsBGRA(ImageUtils.getBitmap(original, originalWidth, originalHeight));

			// The native query returns "index,angle", which is parsed the same way as in
			// handleResult.
			String pixelResult = OpencvUtils.queryRGBAImage(photoSourceIntArray,
					originalWidth, originalHeight, false, 2);
			Log.e("jni--local ", pixelResult);
			String[] split = pixelResult.split(",");
			int angle = Integer.valueOf(split[1]);
			if (angle >= 20) {

				if (Integer.parseInt(split[0]) < coverPath
						.size()) {
					String imagePaht = coverPath.get(Integer
							.parseInt(split[0]));
					Log.e("jni--run: ", imagePaht);
					final String finalBookGuid = imagePaht.substring(
							(imagePaht.lastIndexOf("/") + 1),
							imagePaht.length() - 4);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							goToBook(finalBookGuid);
						}
					});
				}
			}
		}
	}

	/**
	 * Takes the larger of the rounded height and width ratios. A 3000 by 2000 image with a target
	 * of 800 gives round(2.5) = 3 and round(3.75) = 4, so the result is 4. Images within the
	 * target return 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

}
