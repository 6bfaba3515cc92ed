/*
 * Runs the camera and gallery barcode scanning screen for books. A decoded code is classified in
 * onScanResult. A worker thread then resolves it to one book or a list of books, using server
 * lookups, cached file lists or the activation helper. The result is posted back to
 * handleScanResult on the UI thread. That method compares each scanned book with its local
 * database record (download percent, load state, activation) and opens a dialog or screen; the
 * dialog buttons restart scanning, open the bookshelf or a reader, or start downloads through
 * handleBookDownload and handleBooksDownload. The fields scannedBook, scannedBooks,
 * activationMode, activationCode and remainingCount carry state between the scan thread, the
 * ActivationHelper callbacks and the dialog handlers. The fromwhere extra then decides whether a
 * finished action opens the bookshelf, returns RESULT_OK or keeps scanning.
 */
package com.syviria.dreambook.activity;

import com.syviria.dreambook.util.MXRFileListManager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.image.PurchaseManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ActivationHelper;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.BookAccessManager;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.URLParse;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.oldapp.dreambook.util.BarCodeBookUtils;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.DBSerialManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.view.dialog.CoverDialog;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.zbar.Image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three ActivationHelper listener interfaces so the helper built in initPresenters
 * can report counts, scanned books, activation results and coin shortages back to this screen;
 * View.OnClickListener serves the gallery button that initToolbar wires to this instance.
 */
public class ScanActivity extends BaseScanActivity implements View.OnClickListener,
        ActivationHelper.ActivationListener,
        ActivationHelper.ScanResultListener,
        ActivationHelper.ActivationCallback {
    /**
     * Launching screen taken from the fromwhere extra. The code compares it with fromDeblocking,
     * fromPrivateLetter, bookStore and fromBook to hide the gallery button, to scan a passed image
     * at start, and to choose between opening the bookshelf, returning RESULT_OK or keeping the
     * scanner open after a download is queued.
     */
    private String fromWhere;
    /**
     * Read from is_external_unlock with a default of true. A false value switches onBooksScanned
     * and onBooksActivated to the internal flow, which offers only the first book for activation
     * and closes the screen afterwards, instead of the normal result dialogs.
     */
    private boolean externalUnlock;
    /**
     * Empty until a QR code carries a cid or a_c value. Only onScanResult assigns it, so the mode
     * stays in force for every later scan in this activity and steers activateBook,
     * handleSingleBookResult, handleScanResult and both download methods.
     */
    private String activationMode = "";
    /**
     * Built in initPresenters with this activity as its context; it receives the cid and a_c
     * checks and the activate calls, and onDestroy passes null to its setContext.
     */
    private ActivationHelper activationHelper;
    /**
     * Source of preview and custom-book information; onScanResult calls its lookups only on the
     * worker thread, where they may return results directly.
     */
    private BarCodeBookUtils resBookRepository;
    private String privateLetterImagePath;
    private int totalCount;
    /**
     * Set by onCountsLoaded and used only as a format argument for the dialog texts; in
     * showInternalActivateDialog a value of 0 also removes the activate button.
     */
    private int remainingCount;
    private boolean previewFlag = false;
    /**
     * Taken from the qid and type values of a new-preview QR code and passed together to
     * getNewPreviewInfo.
     */
    private String qrId;
    private String qrType;
    /**
     * Target book GUID from the BookGUID extra. It rejects a mismatched book when unlocking from
     * fromDeblocking, is sent with checkActivationCode, and is searched for in onBookListLoaded.
     */
    private String bookGuid;
    /**
     * Written on the worker thread before the UI runnable that calls handleResFile is posted, so
     * the runnable reads the value from the same scan.
     */
    private ResFile resFile;
    /**
     * Chosen from the shape of a non-activation QR code in onScanResult; every path that reads it
     * assigns it first, so a value left over from an earlier scan is never acted on.
     */
    private ScanType scanType;
    /**
     * Result of the latest scan. The worker thread fills these two fields, a posted runnable
     * passes them to handleScanResult, which stores them again, and onBooksActivated later reads
     * scannedBooks. onScanResult clears both before each new code so an earlier result cannot leak
     * into the next one.
     */
    private Book scannedBook;
    private List<Book> scannedBooks;
    /**
     * Either qr or isbn, set by the branch of onScanResult that handled the code. When neither a
     * book nor a list comes back, handleScanResult uses it to choose the unrecognised-QR or
     * unrecognised-ISBN message, and shows nothing while it is still empty.
     */
    private String codeType = "";
    /**
     * The a_c value from the last activation QR code, stored even when it is empty; it is handed
     * to activationHelper.activate and activateWithFlag, and stays null until such a code is
     * scanned.
     */
    private String activationCode;
    private boolean offlineUnlock = false;
    private String fetchedResult = "";

    /**
     * Time of the last accepted tap on the gallery button, for the 800 ms guard in onClick; it
     * starts at 0, so the first tap always passes.
     */
    private long lastClickTime;
    /**
     * Time of the last accepted decode, for the 1000 ms guard in onScanResult; it starts at 0, so
     * the first code always passes.
     */
    private long lastScanTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag that onResume checks. handleResFile sets it before opening a web page,
        // so only a return from such a page restarts the scanner, and a value left from an earlier
        // visit has no effect.
        PreferenceUtil.putBoolean(this, ".scan_back_restart", false);

        // The order matters: initToolbar assigns actionButton, which readIntentExtras hides for
        // fromDeblocking; initPresenters creates the helpers before any scan can use them; and
        // handlePrivateLetterImage runs last because it may start scanning a file straight away.
        initToolbar();
        readIntentExtras();
        initPresenters();
        handlePrivateLetterImage();
    }

    private void initPresenters() {
        activationHelper = new ActivationHelper(this);
        resBookRepository = new BarCodeBookUtils();
    }

    private void readIntentExtras() {
        bookGuid = getIntent().getStringExtra("BookGUID");
        fromWhere = getIntent().getStringExtra("fromwhere");
        // An unlock launched from fromDeblocking hides the gallery button, so only the camera can
        // supply the code there.
        if ("fromDeblocking".equals(fromWhere)) {
            actionButton.setVisibility(View.GONE);
        }
        // Defaults differ on purpose in the code: a missing is_external_unlock extra means the
        // external flow, and a missing offline flag means false.
        externalUnlock = getIntent().getBooleanExtra("is_external_unlock", true);
        offlineUnlock = getIntent().getBooleanExtra(".is_offline_unlock", false);
    }

    /**
     * 启动相册，获取用户主动传的图片
     */
    private void pickImageFromGallery() {
        // Request code 1 is the one onActivityResult matches to read the picked image back. When
        // no installed activity can handle ACTION_GET_CONTENT, the exception is only logged and
        // the user sees nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Log.e("DreamBook", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
        }
    }

    private void handlePrivateLetterImage() {
        // A private-letter launch may carry an image path; when it is present and non-empty, that
        // image is decoded at once instead of waiting for the camera.
        if ("fromPrivateLetter".equals(fromWhere)) {
            privateLetterImagePath = getIntent().getStringExtra("private_letter_image_path");
            if (!TextUtils.isEmpty(privateLetterImagePath)) {
                scanImagePath(privateLetterImagePath);
            }
        }
    }

    /**
     * Returns the larger of the two rounded size ratios, or 1 when the image already fits both
     * limits. With 800 for both limits, a 3200 x 2400 image gives a height ratio of round(3.0) = 3
     * and a width ratio of round(4.0) = 4, so 4 is returned. A 1000 x 700 image gives round(1.25)
     * = 1 and round(0.875) = 1, so it is decoded at full size.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth,
                                      int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据二维码图片的路径，识别二维码
     */
    private int scanBitmapFile(String path, final int request_image_size) {
        Bitmap barcode = null;
        // Set bitmap options to scale the image decode target
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds only fills outWidth and outHeight without
        // allocating pixels. The sample size is then computed from those values, and the second
        // decode loads the scaled bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Adjust the options.inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                request_image_size, request_image_size);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        barcode = BitmapFactory.decodeFile(path, options);
        // A path that cannot be decoded returns 0 without touching the scanner; the caller passes
        // that value on to sendRecognizeMessage like any other result.
        if (barcode == null) {
            return 0;
        }
        int width = barcode.getWidth();
        int height = barcode.getHeight();
        // Copies the packed ARGB pixels into one int array of width times height, wraps it as an
        // RGB4 zbar image and converts it to Y800 before scanImage. For an 800 x 600 bitmap that
        // is 480000 ints.
        int[] data = new int[width * height];
        barcode.getPixels(data, 0, width, 0, 0, width, height);
        Image zbarimage = new Image(width, height, "RGB4");
        zbarimage.setData(data);

        // Uses the base class's imageScanner, the same one camera frames go to; scanImagePath
        // clears the camera preview callback before starting the thread that calls this method.
        int ret = imageScanner.scanImage(zbarimage.convert("Y800"));
        if (barcode != null) {
            // Recycling frees the bitmap's pixel memory once its data has been copied into the
            // zbar image.
            barcode.recycle();
        }
        return ret;
    }

    @Override
    public void onCountsLoaded(int total, int remaining) {
        // Stores the counts reported by the activation helper; they only feed dialogs built later,
        // so a dialog shows the values that arrived before it was built.
        totalCount = total;
        remainingCount = remaining;
    }

    @Override
    public void onBooksScanned(Book book, List<Book> bookList) {
        // In the internal flow only the first book is offered for activation, and an empty or null
        // list ends silently with no dialog. The books are kept in the fields because
        // onBooksActivated reads scannedBooks, not its own arguments.
        if (!externalUnlock) {
            scannedBook = book;
            scannedBooks = bookList;
            if (scannedBooks == null || scannedBooks.size() <= 0) {
                return;
            }
            showInternalActivateDialog(scannedBooks.get(0));
        } else {
            handleScanResult(book, bookList);
        }
    }

    @Override
    public void onBooksActivated(final Book book, final List<Book> bookList) {
        // All work is posted to the UI thread because it shows a Toast, changes the result and
        // finishes. The loops below use scannedBooks as stored by onBooksScanned or
        // handleScanResult, so that field must hold the activated books when this is called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!externalUnlock) {
                    // Internal activation returns RESULT_OK to the caller, marks access and writes
                    // local records for the first book only, then shows the success toast and
                    // closes the screen.
                    setResult(RESULT_OK);
                    BookAccessManager.getInstance().markAccessed(ScanActivity.this, scannedBooks.get(0).getGUID());
                    activateBook(scannedBooks.get(0));
                    Toast.makeText(ScanActivity.this, getString(R.string.activate_success),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // External activation handles every scanned book. A local record in load state
                    // 4 with nothing downloaded yet goes through the four-argument
                    // ctrlDownloadByGuid with 18 and true; any other local record goes through the
                    // two-argument form; a book with no local record is added to the download flow
                    // with 17.
                    for (Book b : scannedBooks) {
                        BookAccessManager.getInstance().markAccessed(ScanActivity.this, b.getGUID());
                        activateBook(b);

                        Book localBook = MXRDBManager.getInstance(ScanActivity.this).getBook(b.getGUID());
                        if (localBook != null) {
                            if (localBook.getLoadState() == 4
                                    && localBook.getDownloadPercent() <= 0) {
                                MXRDownloadManager.getInstance(ScanActivity.this)
                                        .ctrlDownloadByGuid(b.getGUID(), false, 18, true);
                            } else {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlDownloadByGuid(b.getGUID(), false);
                            }
                        } else {
                            MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(b, false, 17);
                        }
                    }

                    // From the book store the user is taken to the bookshelf; any other caller
                    // gets RESULT_OK. Both paths close the scan screen.
                    if ("bookStore".equals(fromWhere)) {
                        goToBookshelf();
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 在图书列表中查找当前图书，找到则提交下载记录。
     *
     * @param bookList 图书集合
     */
    public void onBookListLoaded(List<Book> bookList) {
        // Performs a linear search for bookGuid that skips null entries. A match submits the
        // download record for that book, while no match, an empty list or a null list shows the
        // unrecognised-QR dialog, whose button restarts scanning.
        if (bookList != null && bookList.size() > 0) {
            Book findBook = null;
            boolean findFlag = false;
            for (int i = 0; i < bookList.size(); i++) {
                findBook = bookList.get(i);
                if (findBook != null) {
                    if (findBook.getGUID().equals(bookGuid)) {
                        findFlag = true;
                        break;
                    }
                }
            }
            // findFlag decides the outcome, not findBook, because findBook still holds the last
            // element when the loop ends without a match.
            if (findFlag) {
                submitDownloadRecord(findBook);
            } else {
                switchContent(false);
                dismissDialog();
                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                        .content(R.string.qr_not_recoginze)
                        .positiveText(R.string.rescan)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                restartScan();
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            }
        } else {
            switchContent(false);
            dismissDialog();
            dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                    .content(R.string.qr_not_recoginze)
                    .positiveText(R.string.rescan)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            restartScan();
                            materialDialog.dismiss();
                        }
                    })
                    .build();
            dialog.show();

        }
    }

    /**
     * 接收码已经达到最大值
     */
    @Override
    public void onBookListResult(List<Book> resultBookList) {
        // A null list is ignored. Exactly one book gets the single-book limit dialog, and any
        // other size gets the multi-book dialog with the list size as its count; an empty list
        // therefore shows a count of 0.
        if (resultBookList != null) {
            if (resultBookList.size() == 1) {
                showSingleCodeExceedDialog(resultBookList.get(0));
            } else {
                showMultiCodeExceedDialog(resultBookList);
            }
        }
    }

    @Override
    public void initViews() {
        // Replaces any open dialog with the incorrect-activation-code message; the rescan button
        // keeps the screen open, while the other button dismisses the dialog and finishes.
        dismissDialog();
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(ScanActivity.this)
                .content(R.string.activate_code_in_correct)
                .positiveText(R.string.rescan)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.exit_scan)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public void initCamera() {

    }

    @Override
    public void onPreviewState(boolean showPreview, boolean restartScan) {
        // Switches between the result view and the camera view as the helper asks, and restarts
        // decoding only when asked, so the helper can change the view without resuming the
        // scanner.
        switchContent(showPreview);
        if (restartScan) {
            restartScan();
        }
    }

    /**
     * 打开兑换优惠券
     */
    private void openExchangeCoupons(int coinNum) {
        // The coin count travels with type 1 to the coupon exchange screen, and the scan screen
        // finishes, so leaving the coupon screen does not come back here.
        Intent intent = new Intent(this, ExchangeCouponsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("coinNum", coinNum);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNeedCoins(int coins) {
        // The activation helper reports a coin shortage here, and the count goes straight to the
        // coupon exchange screen.
        openExchangeCoupons(coins);
    }

    /**
     * 打开预览
     */
    private void openPreviewDownload(ResFile resFile) {
        // The ResFile is passed whole as the .res_file extra, and the scan screen finishes once
        // the preview download screen starts.
        Intent intent = new Intent(this, ScanPreviewDownloadActivity.class);
        intent.putExtra(".res_file", resFile);
        startActivity(intent);
        finish();
    }

    /**
     * 处理内部激活的结果
     */
    private void showInternalActivateDialog(final Book book) {
        dismissDialog();
        // When no uses remain the dialog has only a cancel button, which also finishes the screen.
        // Otherwise the activate button calls activationHelper.activate with the book GUID and the
        // stored activationCode, which is still null if no a_c code has been scanned.
        if (remainingCount == 0) {
            dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                    .content(R.string.internal_activate_content, book.getBookName(), remainingCount)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            finish();
                        }
                    })
                    .build();
        } else {
            dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                    .content(R.string.internal_activate_content, book.getBookName(), remainingCount)
                    .positiveText(R.string.immediately_activate)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            activationHelper.activate(book.getGUID(), activationCode);
                            materialDialog.dismiss();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            finish();
                        }
                    })
                    .build();
        }
        dialog.show();
    }

    /**
     * 多本图书，码已达到上限。
     */
    private void showMultiCodeExceedDialog(final List<Book> bookList) {
        dismissDialog();
        // Shown when the code has reached its limit for several books; the list size and
        // remainingCount fill the message, rescan restarts decoding, and the feedback button opens
        // the phone dialer.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_code_exceed, bookList.size(), remainingCount)
                .positiveText(R.string.rescan)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.i_feedback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // ACTION_DIAL opens the dialer with the number and needs no call permission.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
                        startActivity(intent);
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，激活成功，自动下载
     */
    private void showActivatedAndDownloadingDialog(final List<Book> bookList) {
        dismissDialog();
        // Used after several books were activated and queued; going to the shelf opens the
        // bookshelf and closes this screen, while cancel keeps scanning.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_downloading, bookList.size(), remainingCount)
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，已激活，已下载
     */
    private void showActivatedAndDownloadedDialog(final List<Book> bookList) {
        // Same buttons as the downloading variant, for the case where every activated book is
        // already complete locally.
        dismissDialog();
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_downloaded, bookList.size(), remainingCount)
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 处理扫描的图书。
     */
    private void activateBook(Book b) {
        // Writes a local purchase record and an activation record with state 0 for one book. In
        // cid mode this happens only when the book is free by scan, and in a_c mode it always
        // happens. With no activation mode nothing is written, which is why callers can call it on
        // every path.
        if ("cid".equals(activationMode)) {
            if (b.isFreeByScan()) {
                PurchaseBook pb = ConversionUtils.bookToPurchaseBook(b);
                PurchaseManager.getInstance().savePurchaseBook(pb);
                BookActivation activation = new BookActivation();
                activation.setBookGUID(b.getGUID());
                activation.setActivatState(0);
                DBActivationManager.getInstance().saveBookActivation(this, activation);
            }
        } else if ("a_c".equals(activationMode)) {
            PurchaseBook pb = ConversionUtils.bookToPurchaseBook(b);
            PurchaseManager.getInstance().savePurchaseBook(pb);
            BookActivation activation = new BookActivation();
            activation.setBookGUID(b.getGUID());
            activation.setActivatState(0);
            DBActivationManager.getInstance().saveBookActivation(this, activation);
        }
    }

    /**
     * 单本图书 已激活已下载
     */
    private void showSingleActivatedDownloaded(final Book book) {
        dismissDialog();
        // Start read opens the book through ARUtil and closes the scan screen; cancel dismisses
        // the dialog and resumes decoding.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_downloaded, book.getBookName(), remainingCount)
                .positiveText(R.string.start_read)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ARUtil.getInstance().openBook(book, ScanActivity.this);
                        finish();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，暂停下载或已收藏。
     */
    private void showMultiPauseDialog(final List<Book> bookList, final boolean isCollect) {
        dismissDialog();
        // isCollect chooses the text and button label: false gives the paused text with
        // continue-download, true the collected text with download-now. The download button always
        // passes true as isCollection and hands isCollect on as handleBooksDownload's isFirst
        // argument.
        int resId = R.string.multi_book_pause;
        int buttonId = R.string.go_on_download;
        if (isCollect) {
            resId = R.string.multi_book_collect;
            buttonId = R.string.now_download;
        }
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(resId)
                .positiveText(buttonId)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBooksDownload(bookList, true, isCollect);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，已激活，暂停下载。
     */
    private void showMultiActivatedPauseDialog(
            final List<Book> bookList) {
        dismissDialog();
        // Continue-download resumes every book through the collection branch of
        // handleBooksDownload with isFirst false, then restarts decoding.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_pause, bookList.size(), remainingCount)
                .positiveText(R.string.go_on_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBooksDownload(bookList, true, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 单本图书，扫码状态。码已达到上限。
     */
    private void showSingleCodeExceedDialog(final Book b) {
        dismissDialog();
        // Same layout as the multi-book limit dialog, with the book name in the message and the
        // dialer behind the feedback button.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_code_exceed, b.getBookName(), remainingCount)
                .positiveText(R.string.rescan)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.i_feedback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
                        startActivity(intent);
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 单本图书，激活成功，自动下载
     */
    private void showSingleActivatedDownloadingDialog(final Book book) {
        dismissDialog();
        // Shown after a single book was activated and queued; the shelf button leaves for the
        // bookshelf and closes this screen.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_downloading, book.getBookName(), remainingCount)
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，已激活，未下载。
     */
    private void showMultiActivatedNotDownloadedDialog(final List<Book> bookList) {
        dismissDialog();
        // Download queues all books through the non-collection branch of handleBooksDownload.
        // Cancel from fromBook returns RESULT_OK and finishes before the restart call.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_activated_and_no_downloaded, bookList.size(),
                        remainingCount)
                .positiveText(R.string.immediately_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBooksDownload(bookList, false, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if ("fromBook".equals(fromWhere)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书已下载
     */
    private void showMultiBookDownloadedDialog(final List<Book> bookList) {
        dismissDialog();
        // Every scanned book is already complete locally; the shelf button leaves this screen and
        // cancel keeps scanning.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_book_downloaded)
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，本地都没有，未下载。
     */
    private void showMultiNoBookDialog(final List<Book> bookList) {
        dismissDialog();
        // None of the books has a local record; download queues them all through the
        // non-collection branch and restarts decoding.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_no_book, bookList.size())
                .positiveText(R.string.immediately_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBooksDownload(bookList, false, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 多本图书，正在下载。
     */
    private void showMultiBookDownloadingDialog(final List<Book> bookList) {
        dismissDialog();
        // Shown for mixed local states outside a_c mode, after activateDownloadedBooks has queued
        // the books that had no local record.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.multi_book_downloading, bookList.size())
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 单本图书，扫码状态。未下载。
     */
    private void showSingleNoBookDialog(final Book b) {
        dismissDialog();
        // Download passes isCollection false and isStartNow false, so from a screen other than
        // bookStore or fromBook the scanner stays open after the book is queued.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_no_book, b.getBookName())
                .positiveText(R.string.immediately_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBookDownload(b, false, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 单本图书，已激活未下载。
     */
    private void showSingleActivatedNotDownloadedDialog(final Book b) {
        dismissDialog();
        // The button passes isStartNow true, so once handleBookDownload's checks pass an ordinary
        // caller also gets RESULT_OK and the screen closes. Cancel behaves like the multi-book
        // variant.
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_no_downloaded, b.getBookName(),
                        remainingCount)
                .positiveText(R.string.activate_and_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBookDownload(b, false, true);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if ("fromBook".equals(fromWhere)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 处理码的接口回来之后的情况
     */
    private void handleScanResult(final Book book, List<Book> bookList) {
        // Stores the result in the shared fields first, because onBooksActivated and the dialog
        // handlers read scannedBooks later; the view switches back before a dialog is chosen.
        scannedBook = book;
        scannedBooks = bookList;
        switchContent(false);
        // A list takes priority over a single book; when both are null only codeType picks the
        // message.
        if (scannedBook != null || scannedBooks != null) {
            if (scannedBooks != null) {
                // An empty list means the lookup answered but matched nothing, so the
                // unrecognised-QR text is shown here even for barcode scans.
                if (scannedBooks.isEmpty()) {
                    dismissDialog();
                    dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                            .content(R.string.qr_not_recoginze)
                            .positiveText(R.string.rescan)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    restartScan();
                                    materialDialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                } else {
                    if (scannedBooks.size() == 1) {
                        // When unlocking one specific book, a single scanned book with another
                        // GUID is rejected before anything is recorded or downloaded. Example:
                        // with bookGuid A and a scan returning B, the mismatch dialog appears and
                        // the method returns.
                        if ("fromDeblocking".equals(fromWhere) && StringKit.isNotEmpty(bookGuid)) {
                            if (!scannedBooks.get(0).getGUID().equals(bookGuid)) {
                                dismissDialog();
                                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                                        .content(R.string.unlock_not_matching)
                                        .positiveText(R.string.rescan)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                restartScan();
                                                materialDialog.dismiss();
                                            }
                                        })
                                        .build();
                                dialog.show();
                                return;
                            }

                        }
                        // A single book is compared with its local record. A download percent of
                        // 100 or more counts as complete. Otherwise load state 1 leads to the
                        // paused dialog, 4 to the collected dialog (both to the activated-pause
                        // dialog in a_c mode), and any other state to the downloading dialog.
                        // Without a local record, handleSingleBookResult decides by activation
                        // mode.
                        Book localBook = MXRDBManager.getInstance(this).getBook(scannedBooks.get(0).getGUID());
                        if (localBook != null) {
                            if (localBook.getDownloadPercent() >= 100) {

                                // In a_c mode a complete book that is not activated locally is
                                // activated from the first book of the list argument.
                                // activateWithFlag is called only when that book has a locked
                                // page, and any exception is swallowed, so the
                                // activated-downloaded dialog is always shown.
                                if ("a_c".equals(activationMode)) {
                                    boolean isActivated = DBActivationManager.getInstance().isBookActivated(this, localBook.getGUID());
                                    if (!isActivated && bookList != null) {
                                        try {
                                            if (bookList.size() != 0) {
                                                Book book1 = bookList.get(0);
                                                if ("a_c".equals(activationMode) && !TextUtils
                                                        .isEmpty(book1.getLockedPage())) {
                                                    activationHelper.activateWithFlag(book1.getGUID(), activationCode, false);
                                                }
                                                DBActivationManager.getInstance().activateBook(this, book1);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }

                                    showSingleActivatedDownloaded(localBook);
                                } else {
                                    // Outside a_c mode a complete but unactivated book is sent
                                    // with unlock type 0 to submitDownloadRecordAndShow, which
                                    // shows the downloaded dialog only when the server accepts; an
                                    // activated book shows it at once.
                                    boolean isActivated = DBActivationManager.getInstance().isBookActivated(this, localBook.getGUID());
                                    if (!isActivated) {
                                        localBook.setUnlockType(0);
                                        submitDownloadRecordAndShow(localBook);
                                    } else {
                                        showSingleDownloadedDialog(scannedBooks.get(0));
                                    }
                                }
                            } else {
                                if (1 == localBook.getLoadState()) {
                                    if ("a_c".equals(activationMode)) {
                                        showSingleActivatedPauseDialog(localBook);
                                    } else {
                                        showPauseOrCollectDialog(localBook, false);
                                    }
                                } else if (4 == localBook.getLoadState()) {
                                    // For state 4 the scanned book's unlock type is copied onto
                                    // the local record, so the dialog's download call works with
                                    // the type from the scan instead of the stored one.
                                    localBook.setUnlockType(scannedBooks.get(0).getUnlockType());
                                    if ("a_c".equals(activationMode)) {
                                        showSingleActivatedPauseDialog(localBook);
                                    } else {
                                        showPauseOrCollectDialog(localBook, true);
                                    }
                                } else {
                                    if ("a_c".equals(activationMode)) {
                                        showSingleActivatedDownloadingDialog(localBook);
                                    } else {
                                        showSingleDownloadingDialog(localBook);
                                    }
                                }
                            }
                        } else {
                            handleSingleBookResult(scannedBooks.get(0));
                        }
                    } else {
                        // The multi-book path makes up to three passes over the list, each reading
                        // the local database again: all complete, none stored locally, then paused
                        // or collected. The first pass that matches shows its dialog and returns.
                        // Example: three books all at 100 percent give the downloaded dialog; two
                        // books with no local record give the no-book dialog.
                        int total = 0;
                        int downloading = 0;
                        int pause = 0;
                        int downloaded = 0;
                        // 是否全部已下载完成
                        for (Book scannedBook : scannedBooks) {
                            Book b = MXRDBManager.getInstance(this).getBook(scannedBook.getGUID());
                            if (b != null) {
                                if (b.getDownloadPercent() >= 100) {
                                    downloaded = 1;
                                } else {
                                    downloaded = 0;
                                    break;
                                }
                            } else {
                                downloaded = 0;
                                break;
                            }
                        }
                        // downloaded ends as 1 only when every book has a local record at 100
                        // percent or more; a missing or incomplete book resets it to 0 and stops
                        // the loop. Example: percents 100 and 100 give 1; 100 and 40 give 0.
                        if (downloaded == 1) {
                            if ("a_c".equals(activationMode)) {
                                showActivatedAndDownloadedDialog(scannedBooks);
                            } else {
                                showMultiBookDownloadedDialog(scannedBooks);
                            }
                            return;
                        }
                        // 是否本地全部没有
                        for (Book scannedBook : scannedBooks) {
                            Book b = MXRDBManager.getInstance(this).getBook(scannedBook.getGUID());
                            if (b == null) {
                                total = 1;
                            } else {
                                total = 0;
                                break;
                            }
                        }
                        // total ends as 1 only when no scanned book has a local record. In a_c
                        // mode activation records are saved for all of them before the dialog
                        // offers the download.
                        if (total == 1) {
                            if ("a_c".equals(activationMode)) {
                                activateBooks(scannedBooks);
                                showMultiActivatedNotDownloadedDialog(scannedBooks);
                            } else {
                                showMultiNoBookDialog(scannedBooks);
                            }
                            return;
                        }
                        // 是否全部为下载中或已删除
                        for (Book scannedBook : scannedBooks) {
                            Book b = MXRDBManager.getInstance(this).getBook(scannedBook.getGUID());
                            if (b != null) {
                                if (1 == b.getLoadState()) {
                                    downloading = 1;
                                } else if (4 == b.getLoadState()) {
                                    pause = 1;
                                } else {
                                    downloading = 0;
                                    break;
                                }
                            } else {
                                downloading = 0;
                                break;
                            }
                        }
                        // When every book is in state 1 the paused dialog offers to continue; when
                        // every book is in state 4 the collected dialog offers to start. In a_c
                        // mode both cases use the activated-pause dialog.
                        if (downloading == 1) {
                            if ("a_c".equals(activationMode)) {
                                showMultiActivatedPauseDialog(scannedBooks);
                            } else {
                                showMultiPauseDialog(scannedBooks, false);
                            }
                        } else if (pause == 1) {
                            if ("a_c".equals(activationMode)) {
                                showMultiActivatedPauseDialog(scannedBooks);
                            } else {
                                showMultiPauseDialog(scannedBooks, true);
                            }
                        } else {
                            // Mixed states end here; activateDownloadedBooks queues only the books
                            // that have no local record, and then the downloading dialog is shown.
                            if ("a_c".equals(activationMode)) {
                                activateDownloadedBooks(scannedBooks);
                                showActivatedAndDownloadingDialog(scannedBooks);
                            } else {
                                activateDownloadedBooks(scannedBooks);
                                showMultiBookDownloadingDialog(scannedBooks);
                            }
                        }
                    }
                }
            } else {
                // A single book with no list, as posted by postScanResult or the QR branch, gets
                // the same local-state checks as above without any activation-mode handling.
                if (scannedBook != null) {
                    Book localBook = MXRDBManager.getInstance(this).getBook(scannedBook.getGUID());
                    if (localBook != null) {
                        if (localBook.getDownloadPercent() >= 100) {
                            showSingleDownloadedDialog(localBook);
                        } else {
                            if (1 == localBook.getLoadState()) {
                                showPauseOrCollectDialog(localBook, false);
                            } else if (4 == localBook.getLoadState()) {
                                showPauseOrCollectDialog(localBook, true);
                            } else {
                                showSingleDownloadingDialog(localBook);
                            }
                        }
                    } else {
                        handleSingleBookResult(scannedBook);
                    }
                }
            }
        } else {
            if ("qr".equals(codeType)) {
                dismissDialog();
                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                        .content(R.string.qr_not_recoginze)
                        .positiveText(R.string.rescan)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                restartScan();
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            } else if ("isbn".equals(codeType)) {
                dismissDialog();
                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                        .content(R.string.isbn_not_recoginze)
                        .positiveText(R.string.rescan)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                restartScan();
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            }
        }
    }

    /**
     * Acts only on scanned books that have no local record. Outside a_c mode, a book that is free
     * by scan or has unlock type 0 is activated and queued with 18, and any other is queued
     * paused; in a_c mode every such book is activated and queued with 17.
     */
    private void activateDownloadedBooks(List<Book> scannedBooks) {
        for (Book b : scannedBooks) {
            Book localBook = MXRDBManager.getInstance(ScanActivity.this).getBook(b.getGUID());
            if (localBook == null) {
                if (!"a_c".equals(activationMode)) {
                    if (b.isFreeByScan() || b.getUnlockType() == 0) {
                        activateBook(b);
                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(b, false, 18);
                    } else {
                        MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddPauseItemToFlow(b);

                    }
                } else {
                    activateBook(b);
                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(b, false, 17);
                }
            }
        }
    }

    /**
     * Saves an activation record with state 0 for every book, without the purchase record that
     * activateBook also writes.
     */
    private void activateBooks(List<Book> scannedBooks) {
        for (Book b : scannedBooks) {
            BookActivation activation = new BookActivation();
            activation.setBookGUID(b.getGUID());
            activation.setActivatState(0);
            DBActivationManager.getInstance().saveBookActivation(ScanActivity.this, activation);
        }
    }

    @Override
    protected boolean onScanResult(int type, final String content) {
        // Only these five type codes are handled; any other decode skips all work and still
        // returns true. The switch below treats 64 as a QR code and the other four as ISBN
        // barcodes when it sets codeType.
        if (type == 64 || type == 13
                || type == 14 || type == 10
                || type == 128) {
            scannedBook = null;
            scannedBooks = null;
            // With no network connection the scanner restarts at once and a toast is shown; no
            // lookup begins and the scan time is not recorded.
            if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
                restartScan();
                MethodUtil.getInstance().showToast(this, R.string.network_no_connect);
            } else {
                long times = System.currentTimeMillis();
                // A decode within 1000 ms of the last accepted one is dropped. Example: after a
                // code is accepted at t = 5000, one at 5600 is ignored and one at 6100 is
                // processed.
                if (times - lastScanTime < 1000) {
                    return true;
                }
                lastScanTime = times;
                // Stop camera preview and show result view.
                stopPreview();
                scanController.playBeepSoundAndVibrate();
                stopScanAnimation();
                switchContent(true);
                // The lookups below return their results directly, so they run on a new thread,
                // and every view or dialog change is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jo;
                        try {
                            // Content that is not JSON throws and is caught below, which is the
                            // normal path for barcodes and URL QR codes. The String named type is
                            // local to this block and does not affect the int type switched on
                            // afterwards.
                            jo = new JSONObject(content);
                            String type = jo.optString("type");
                            String bookguid = jo.optString("bookguid");
                            // A diybook JSON code fetches the book information, fills scannedBook
                            // from it and saves its file list. Only when a file list path comes
                            // back is the result posted and the thread ended; otherwise processing
                            // continues into the type switch.
                            if ("diybook".equals(type)) {
                                MXRFileListManager bt = new MXRFileListManager();
                                ResBookInfo resBook =
                                        resBookRepository.getDiyBookDownloadBefore(bookguid);
                                if (resBook != null) {
                                    fillBookFromResInfo(resBook);
                                    String filePath = bt.convert2Json(resBook, true);
                                    if (!TextUtils.isEmpty(filePath)) {
                                        bt.saveFileList(ScanActivity.this, resBook.getBookGuid(),
                                                filePath);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                switchContent(false);
                                                handleScanResult(scannedBook, scannedBooks);
                                            }
                                        });

                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            scannedBook = null;
                            e.printStackTrace();
                        }
                        // Switches on the decoder's int type from the method argument, not on the
                        // JSON field read above.
                        switch (type) {
                            case 10:
                            case 13:
                            case 14:
                            case 128: {
                                // codeType is set before the lookup, so handleScanResult can
                                // choose the ISBN message if the list later turns out to be null.
                                codeType = "isbn";
                                scannedBooks =
                                        ConnectServerFacade.getInstance().getBookFromBarcode(content);
                                if (scannedBooks == null || scannedBooks.size() <= 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            switchContent(false);
                                            dismissDialog();
                                            dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                                                    .content(R.string.isbn_not_recoginze)
                                                    .positiveText(R.string.rescan)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                            restartScan();
                                                            materialDialog.dismiss();
                                                        }
                                                    })
                                                    .build();
                                            dialog.show();
                                        }
                                    });

                                    return;
                                }

                                final MXRFileListManager bt = new MXRFileListManager();

                                // Each book whose file list is not loaded yet gets it fetched in
                                // the background. The result is posted below without waiting for
                                // these fetches, and a failed fetch is only logged.
                                for (final Book b : scannedBooks) {
                                    if (!bt.isLoaded(ScanActivity.this, b.getGUID())) {
                                        BookDownloadListUtils.getBookDownloadList(b.getGUID(), new
                                                BookDownloadListUtils.BookDownLoadList() {
                                                    @Override
                                                    public void onListFailed(VolleyError error) {
                                                        error.printStackTrace();
                                                    }

                                                    @Override
                                                    public void onListSuccess(String fetchedResult) {
                                                        if (fetchedResult != null) {
                                                            bt.saveFileList(ScanActivity.this,
                                                                    b.getGUID(), fetchedResult);
                                                        }
                                                    }
                                                }, true);

                                    }
                                }
                                // scannedBook is cleared so handleScanResult takes the list path
                                // for a barcode.
                                scannedBook = null;
                                break;
                            }
                            case 64: {
                                codeType = "qr";
                                @SuppressWarnings("unchecked")
                                HashMap<String, String> qrMap = (HashMap<String, String>)
                                        URLParse.URLRequest(content);
                                // An activation QR code hands control to the activation helper and
                                // the thread returns without posting handleScanResult. cid is
                                // checked first, so a code carrying both keys uses its cid value.
                                if (qrMap.containsKey("cid") || qrMap.containsKey("a_c")) {
                                    String cid = qrMap.get("cid");
                                    if (!TextUtils.isEmpty(cid)) {
                                        activationMode = "cid";
                                        activationHelper.checkCid(cid, externalUnlock);
                                        return;
                                    }
                                    String a_c = qrMap.get("a_c");
                                    // activationCode is stored before the emptiness check. When
                                    // both values are empty, control falls through to the common
                                    // post with a null book and list, which shows the
                                    // unrecognised-QR dialog.
                                    activationCode = a_c;
                                    if (!TextUtils.isEmpty(a_c)) {
                                        activationMode = "a_c";
                                        activationHelper.checkActivationCode(bookGuid, a_c);
                                        return;
                                    }
                                } else {
                                    // Other QR codes are split on commas and classified in order:
                                    // the fixed preview page address with at least two parts, more
                                    // than five parts with "1" in the fifth, at least two parts,
                                    // and finally the new-preview host with a qid value. Example:
                                    // "a,G,b,c,1,V" has six parts with parts[4] = "1", so it is an
                                    // audit code for GUID G with parts[5] = "V"; "a,G" is a
                                    // publish code.
                                    String[] parts = content.split(",");
                                    if (content.contains("http://www.scanbooks.example:2628/DreamBrowser.html") && parts.length >= 2) {
                                        scanType = ScanType.TYPE_PREVIEW_TEST;
                                    } else if (parts.length > 5 && "1".equals(parts[4])) {
                                        scanType = ScanType.TYPE_AUDIT;
                                    } else if (parts.length >= 2) {
                                        scanType = ScanType.TYPE_PUBLISTH;
                                    } else if (content.contains("qr.scanbooks.example")
                                            && qrMap.containsKey("qid")) {
                                        scanType = ScanType.TYPE_NEW_PREVIEW;
                                        qrId = qrMap.get("qid");
                                        qrType = qrMap.get("type");
                                    } else {
                                        // A code that matches none of the shapes shows the
                                        // unrecognised-QR dialog and ends the thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                switchContent(false);
                                                dismissDialog();
                                                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                                                        .content(R.string.qr_not_recoginze)
                                                        .positiveText(R.string.rescan)
                                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                                restartScan();
                                                                materialDialog.dismiss();
                                                            }
                                                        })
                                                        .build();
                                                dialog.show();
                                            }
                                        });
                                        return;
                                    }
                                    // This type is reached only with fewer than two parts, so
                                    // parts[1] is not read on this path. The preview information
                                    // goes to handleResFile, or the unrecognised-QR dialog appears
                                    // when it is null.
                                    if (scanType == ScanType.TYPE_NEW_PREVIEW) {
                                        resFile = resBookRepository.getNewPreviewInfo(qrId, qrType, null, null);
                                        if (resFile != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    switchContent(false);
                                                    dismissDialog();
                                                    handleResFile(resFile);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    switchContent(false);
                                                    dismissDialog();
                                                    dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                                                            .content(R.string.qr_not_recoginze)
                                                            .positiveText(R.string.rescan)
                                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                                    restartScan();
                                                                    materialDialog.dismiss();
                                                                }
                                                            })
                                                            .build();
                                                    dialog.show();
                                                }
                                            });
                                        }
                                        return;
                                    } else {
                                        // For the other three types parts[1] is the book GUID. A
                                        // local record skips every server lookup, and that record
                                        // is posted as the single-book result.
                                        scannedBook = MXRDBManager.getInstance(ScanActivity.this).getBook(parts[1]);
                                        if (scannedBook == null) {
                                            final MXRFileListManager bt = new MXRFileListManager();
                                            switch (scanType) {
                                                case TYPE_PREVIEW_TEST:
                                                    previewFlag = true;
                                                    // Preview test codes save the preview marker and the
                                                    // file list, and fill scannedBook only when a file
                                                    // list path came back.
                                                    ResBookInfo book = resBookRepository.getPreviewBookFromPlanarBarcode(parts[1]);
                                                    if (book != null) {
                                                        MethodUtil.getInstance().saveAuditOrPreview(ScanActivity.this,
                                                                book.getBookGuid());
                                                        String filePath = bt.convert2Json(book, true);
                                                        if (!TextUtils.isEmpty(filePath)) {
                                                            bt.saveFileList(ScanActivity.this,
                                                                    book.getBookGuid(), filePath);
                                                            fillBookFromResInfo(book);
                                                        }
                                                    }
                                                    break;
                                                case TYPE_AUDIT:
                                                    previewFlag = true;
                                                    // Audit codes look up with parts[1] and parts[5],
                                                    // and fill scannedBook even when no file list path
                                                    // is produced.
                                                    ResBookInfo book1 = ConnectServerFacade.getInstance().getBookDownloadBefore(parts[1], parts[5]);
                                                    if (book1 != null) {
                                                        MethodUtil.getInstance().saveAuditOrPreview
                                                                (ScanActivity.this, book1.getBookGuid());
                                                        fillBookFromResInfo(book1);
                                                        String filePath = bt.convert2Json(book1, true);
                                                        if (!TextUtils.isEmpty(filePath)) {
                                                            bt.saveFileList(ScanActivity.this,
                                                                    book1.getBookGuid(), filePath);
                                                        }
                                                    }
                                                    break;
                                                case TYPE_PUBLISTH:
                                                    previewFlag = false;
                                                    // Publish codes take the first barcode match as the
                                                    // book. If its file list is not loaded yet, the
                                                    // result is posted from the fetch callback through
                                                    // postScanResult, as the book on a non-empty list
                                                    // and null otherwise, and the thread returns. A book
                                                    // whose list is already loaded falls through to the
                                                    // common post.
                                                    List<Book> bookList =
                                                            ConnectServerFacade.getInstance().getBookFromBarcode(parts[1]);
                                                    if (bookList != null && bookList.size() > 0) {
                                                        scannedBook = bookList.get(0);
                                                    }
                                                    if (scannedBook != null && !bt.isLoaded(ScanActivity.this,
                                                            scannedBook.getGUID())) {
                                                        final Book publishBook = scannedBook;
                                                        // cache download
                                                        BookDownloadListUtils.getBookDownloadList
                                                                (publishBook.getGUID(), new
                                                                        BookDownloadListUtils
                                                                                .BookDownLoadList() {
                                                                            @Override
                                                                            public void onListFailed
                                                                                    (VolleyError error) {
                                                                                error
                                                                                        .printStackTrace();
                                                                                postScanResult(null);
                                                                            }

                                                                            @Override
                                                                            public void onListSuccess
                                                                                    (String
                                                                                             fetchedResult) {
                                                                                if (!TextUtils.isEmpty(fetchedResult)) {
                                                                                    bt.saveFileList(ScanActivity.this,
                                                                                            publishBook.getGUID(), fetchedResult);
                                                                                    postScanResult(publishBook);
                                                                                } else {
                                                                                    postScanResult(null);
                                                                                }
                                                                            }
                                                                        }, true
                                                                );
                                                        return;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                                // QR results are single-book only, so the list is cleared before
                                // the common post.
                                scannedBooks = null;
                                break;
                            }
                            default:
                                break;
                        }
                        // Common exit: whatever the branches left in scannedBook and scannedBooks
                        // is handed to handleScanResult on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult(scannedBook, scannedBooks);
                            }
                        });
                    }
                }).start();
            }

        }
        // Returns true for every type, including codes ignored above and scans dropped by the
        // network or time checks.
        return true;

    }

    /**
     * 处理扫描结果
     * @param diyBook diyBook
     */
    private void handleResFile(ResFile diyBook) {
        // Preview types 0 to 2 open the download preview screen and finish. Types 6 and 8 open the
        // URL from getFileName in a web view and set the flag that onResume uses to restart
        // scanning on return. Type 7 shows that file in a cover dialog, and any other value does
        // nothing.
        int resType = diyBook.getPreviewType();
        switch (resType) {
            case 0:
            case 1:
            case 2:
                openPreviewDownload(diyBook);
                break;
            case 6:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", diyBook.getFileName());
                startActivity(intent);
                PreferenceUtil.putBoolean(this, ".scan_back_restart", true);
                break;
            case 7:
                dialog = new CoverDialog(this, diyBook.getFileName(), 0, 0);
                dialog.show();
                break;
            case 8:
                Intent wIntent = new Intent(this, WebViewActivity.class);
                wIntent.putExtra("url", diyBook.getFileName());
                startActivity(wIntent);
                PreferenceUtil.putBoolean(this, ".scan_back_restart", true);
                break;
            default:
                break;
        }
    }

    /**
     * Always passes a null list, so handleScanResult treats a non-null book as a single-book
     * result and a null one as unrecognised.
     */
    private void postScanResult(final Book book) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleScanResult(book, null);
            }
        });
    }

    /**
     * Always replaces scannedBook with a new Book, so a null argument still leaves an empty
     * non-null book; every filled book has its serial lock cleared.
     */
    private void fillBookFromResInfo(ResBookInfo book) {
        scannedBook = new Book();
        if (book != null) {
            scannedBook.setGUID(book.getBookGuid());
            scannedBook.setBookName(book.getBookName());
            scannedBook.setBookType(book.getBookType());
            scannedBook.setDescription(book.getBookDesc());
            scannedBook.setCreateDate(book.getCreateTime());
            scannedBook.setBookSize(book.getTotalSize());
            scannedBook.setCoverImagePath(book.getBookIconUrl());
            scannedBook.setISBN(book.getBarCode());
            scannedBook.setPressID(book.getPublishID());
            scannedBook.setBookTagList(book.getBookTagList());
            scannedBook.setBookListID(book.getBookListID());
            scannedBook.setSerialLock(false);
        }
    }

    /**
     * 提交单本书的下载记录，并且弹出已下载的提示。
     */
    public void submitDownloadRecordAndShow(final Book book) {
        // The t query value is the current time in milliseconds, so each request URL differs. The
        // body is built in getBody when the queue sends the request, so it reads the logged-in
        // user and device id at that moment.
        JsonRequest stringRequest = new JsonRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD
                + "?t=" + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                MXRDebug.print("onResponse");
                // A server error removes the local purchase record for the book, resyncs purchases
                // for the current user and device, and shows the error message from the response
                // header; a failure to read the header only prints the stack trace.
                if (ResponseChecker.hasError(jsonObject)) {
                    PurchaseManager.getInstance().removePurchaseBook(book.getGUID());
                    int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceID = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf
                            (userId));
                    PurchaseManager.getInstance().syncPurchases(deviceID, String.valueOf(userId), true, null);
                    try {
                        ResponseHeader rh = ResponseChecker.getHeader(jsonObject);
                        MethodUtil.getInstance().showToast(ScanActivity.this, rh.getErrMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On success a purchase record is saved unless the book's unlock type is 1 or
                    // 4, with the type normalised by getUnlockType. An activation record is then
                    // saved for any nonzero type, or for a type 0 book that is free by scan.
                    if (book.getUnlockType() != 1 && book
                            .getUnlockType() != 4) {
                        PurchaseBook pb = ConversionUtils.bookToPurchaseBook(book);
                        pb.setUnlockType(getUnlockType(book));
                        PurchaseManager.getInstance().savePurchaseBook(pb);
                    }
                    if (book.getUnlockType() != 0) {
                        BookActivation activation = new BookActivation();
                        activation.setBookGUID(book.getGUID());
                        activation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this, activation);
                    } else if (book.isFreeByScan()) {
                        BookActivation activation = new BookActivation();
                        activation.setBookGUID(book.getGUID());
                        activation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this, activation);
                    }
                    showSingleDownloadedDialog(book);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; no dialog appears, so the screen stays as it
                // was when the request left.
                MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body carries deviceID, bookGUID, the normalised unlockType, the codeID
                // stored by PurchaseManager for the book, and userId, serialised by buildBody.
                int unlockType = getUnlockType(book);
                HashMap<String, Object> hashMap = new HashMap<>();
                int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                String deviceID = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf
                        (userId));
                hashMap.put("deviceID", deviceID);
                hashMap.put("bookGUID", book.getGUID());
                hashMap.put("unlockType", unlockType);
                hashMap.put("codeID", PurchaseManager.getInstance().getCodeId(book.getGUID()));
                hashMap.put("userId", userId);

                return buildBody(hashMap);
            }
        };
        RequestQueueManager.getInstance().add(stringRequest);
    }

    /**
     * 提交单本书的下载记录
     */
    public void submitDownloadRecord(final Book book) {
        // Sends the same request and saves the same records as submitDownloadRecordAndShow, but on
        // success it broadcasts the remaining count and closes the screen instead of showing a
        // dialog.
        JsonRequest stringRequest = new JsonRequest(Request.Method.POST, URLS.ADD_DOWNLOAD_RECORD
                + "?t=" + System.currentTimeMillis(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                MXRDebug.print("onResponse");
                // A server error removes the purchase record and resyncs purchases, without any
                // message to the user.
                if (ResponseChecker.hasError(jsonObject)) {
                    PurchaseManager.getInstance().removePurchaseBook(book.getGUID());
                    int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                    String deviceID = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf
                            (userId));
                    PurchaseManager.getInstance().syncPurchases(deviceID, String.valueOf(userId), true, null);
                } else {
                    if (book.getUnlockType() != 1 && book
                            .getUnlockType() != 4) {
                        PurchaseBook pb = ConversionUtils.bookToPurchaseBook(book);
                        pb.setUnlockType(getUnlockType(book));
                        PurchaseManager.getInstance().savePurchaseBook(pb);
                    }
                    if (book.getUnlockType() != 0) {
                        BookActivation activation = new BookActivation();
                        activation.setBookGUID(book.getGUID());
                        activation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this, activation);
                    } else if (book.isFreeByScan()) {
                        BookActivation activation = new BookActivation();
                        activation.setBookGUID(book.getGUID());
                        activation.setActivatState(0);
                        DBActivationManager.getInstance().saveBookActivation(ScanActivity.this, activation);
                    }
                    try {
                        // The Body field is decoded with ResponseDecoder and parsed; lastCount, or
                        // 0 when absent, is broadcast with the GUID under the .scan_unlock_book
                        // action and the screen finishes. If the decoded body is not valid JSON,
                        // the broadcast is skipped and the screen stays open.
                        String body = ResponseDecoder.decode(jsonObject.optString("Body"));
                        JSONObject bo = new JSONObject(body);
                        int surplusTimes = bo.optInt("lastCount");
                        // send broadcast to notify current book
                        Intent intent = new Intent(".scan_unlock_book");
                        intent.putExtra("guid", book.getGUID());
                        intent.putExtra("surplusTimes", surplusTimes);
                        sendBroadcast(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, "URLS.ADD_DOWNLOAD_RECORD");
            }
        }) {
            @Override
            public byte[] getBody() {
                int unlockType = getUnlockType(book);
                HashMap<String, Object> hashMap = new HashMap<>();
                int userId = MXRDBManager.getInstance(ScanActivity.this).getLoginUserID();
                String deviceID = DBUserManager.getInstance().getDeviceId(ScanActivity.this, String.valueOf
                        (userId));
                hashMap.put("deviceID", deviceID);
                hashMap.put("bookGUID", book.getGUID());
                hashMap.put("unlockType", unlockType);
                hashMap.put("codeID", PurchaseManager.getInstance().getCodeId(book.getGUID()));
                hashMap.put("userId", userId);

                return buildBody(hashMap);
            }
        };
        RequestQueueManager.getInstance().add(stringRequest);
    }

    /**
     * An unlock type from a stored purchase record wins over the book's own, and 3 is sent as 0.
     * Example: a purchase record with 3 gives 0; no record and a book type of 2 gives 2.
     */
    private int getUnlockType(Book book) {
        int unlockType;
        PurchaseBook pb;
        pb = PurchaseManager.getInstance().getPurchaseBook(book.getGUID());
        if (pb != null) {
            unlockType = pb.getUnlockType();
        } else {
            unlockType = book.getUnlockType();
        }
        if (unlockType == 3) {
            unlockType = 0;
        }
        return unlockType;
    }

    /**
     * 单本书扫码处理
     *
     * @param book book
     */
    private void handleSingleBookResult(final Book book) {
        // In cid mode activateBook runs first, so a book that is free by scan is already activated
        // and gets the download dialog. An unactivated book with unlock type 0 gets it too.
        // Otherwise a book with no locked page opens the book detail screen with source 18 and
        // this screen finishes, and one with a locked page gets the download dialog.
        if ("cid".equals(activationMode)) {
            activateBook(book);
            if (DBActivationManager.getInstance().isBookActivated(this, book.getGUID())) {
                showSingleNoBookDialog(book);
            } else {
                if (book.getUnlockType() == 0) {
                    showSingleNoBookDialog(book);
                } else {
                    if (TextUtils.isEmpty(book.getLockedPage())) {
                        Intent i = new Intent(ScanActivity.this, BookDetailActivity.class);
                        i.putExtra("bookGUID", book.getGUID());
                        i.putExtra("download_source_type", 18);
                        startActivity(i);
                        finish();
                    } else {
                        showSingleNoBookDialog(book);
                    }
                }
            }
        } else if ("a_c".equals(activationMode)) {
            // In a_c mode the activated-not-downloaded dialog is shown; its button downloads with
            // isStartNow true.
            showSingleActivatedNotDownloadedDialog(book);
        } else {
            // With no activation mode activateBook writes nothing. A book whose serial number is
            // locked opens the book detail screen, and an empty or unlocked serial number gets the
            // download dialog.
            activateBook(book);
            String serialNum = book.getSerialNum();
            if (TextUtils.isEmpty(serialNum)) {
                showSingleNoBookDialog(book);
            } else {
                if (DBSerialManager.getInstance().isSerialLocked(this, serialNum)) {
                    Intent i = new Intent(ScanActivity.this, BookDetailActivity.class);
                    i.putExtra("bookGUID", book.getGUID());
                    i.putExtra("download_source_type", 18);
                    startActivity(i);
                    finish();
                } else {
                    showSingleNoBookDialog(book);
                }
            }
        }
    }

    /**
     * 显示单本书扫码，暂停还是收藏的页面。
     *
     * @param book         book
     * @param isCollection 是否收藏图书
     */
    private void showPauseOrCollectDialog(final Book book, final boolean isCollection) {
        // isCollection only chooses the text and button label; the download button always calls
        // handleBookDownload with isCollection true and isStartNow false.
        dismissDialog();
        int resId = R.string.single_book_pause;
        int buttonId = R.string.go_on_download;
        if (isCollection) {
            resId = R.string.single_book_collect;
            buttonId = R.string.now_download;
        }
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(resId, book.getBookName())
                .positiveText(buttonId)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        handleBookDownload(book, true, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 显示单本书扫码，已激活、暂停下载的页面。
     *
     * @param book book
     */
    private void showSingleActivatedPauseDialog(final Book book) {
        dismissDialog();
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_activated_and_pause, book.getBookName(), remainingCount)
                .positiveText(R.string.go_on_download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // The book is activated locally before downloading when needed, and any
                        // exception from that step is swallowed so the download still starts
                        // through the collection branch.
                        boolean isActivated = DBActivationManager.getInstance().isBookActivated(ScanActivity.this, book.getGUID());
                        if (!isActivated) {
                            try {
                                if (book != null) {
                                    DBActivationManager.getInstance().activateBook(ScanActivity.this, book);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                        handleBookDownload(book, true, false);
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 显示单本书扫码，已下载。
     */
    private void showSingleDownloadedDialog(final Book b) {
        // The negative button here is labelled rescan instead of cancel, and the positive one
        // opens the book in the reader and closes this screen.
        dismissDialog();
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_book_downloaded, b.getBookName())
                .positiveText(R.string.start_read)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ARUtil.getInstance().openBook(b, ScanActivity.this);
                        finish();
                        materialDialog.dismiss();
                    }
                })
                .negativeText(R.string.rescan)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 显示单本图书，正在下载
     */
    private void showSingleDownloadingDialog(final Book book) {
        dismissDialog();
        dialog = MaterialDialogUtil.getScanTwoButtonBuilder(this)
                .content(R.string.single_book_downloading, book.getBookName())
                .positiveText(R.string.go_shelf)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        goToBookshelf();
                        materialDialog.dismiss();
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        restartScan();
                        materialDialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 处理单本书扫码的下载与跳转事件。
     *
     * @param book       book
     * @param isStartNow 是否开始下载
     */
    private void handleBookDownload(final Book book, boolean isCollection, boolean isStartNow) {

        // isCollection resumes an existing download by GUID instead of adding a new item, and
        // isStartNow closes the screen with RESULT_OK for ordinary callers. With no network only a
        // toast is shown, and restarting the scanner is left to the caller; a full disk shows a
        // dialog whose button restarts it.
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(this);
        if (info == null) {
            // 无网络
            MethodUtil.getInstance().showToast(this, R.string.network_no_connect);
        } else {
            if (FileOperator.isOutOfDiskSpace()) {
                dismissDialog();
                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                        .content(R.string.out_of_disk_space)
                        .positiveText(R.string.i_see)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                restartScan();
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            } else {
                // Off Wi-Fi the same steps run only after the user confirms in the no-Wi-Fi
                // dialog; the other button returns RESULT_OK from fromBook and restarts scanning.
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    dismissDialog();
                    MaterialDialogUtil.getNoWifiDownloadDialog(this,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog,
                                                    DialogAction dialogAction) {
                                    if (isCollection) {
                                        BookAccessManager.getInstance().markAccessed(ScanActivity.this, book.getGUID());
                                        activateBook(book);
                                        // A collected book in state 4 with nothing downloaded yet
                                        // is added with priority; any other book in this branch is
                                        // resumed by GUID with 17 in a_c mode and 18 otherwise.
                                        if (book.getLoadState() == 4 && book
                                                .getDownloadPercent() <= 0) {
                                            if ("a_c".equals(activationMode)) {
                                                if (book.isFreeByScan()) {
                                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlowForPriority(book, false, 18);
                                                } else {
                                                    // A book that is not free by scan in a_c mode needs
                                                    // the helper's activation first; the return skips
                                                    // the navigation and the scanner restart below.
                                                    activationHelper.activate(book.getGUID(), activationCode);
                                                    return;
                                                }
                                            } else {
                                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlowForPriority(book, false, 18);
                                            }
                                        } else {
                                            if ("a_c".equals(activationMode)) {
                                                MXRDownloadManager.getInstance(ScanActivity.this)
                                                        .ctrlDownloadByGuid(book.getGUID(), false, 17);
                                            } else {
                                                MXRDownloadManager.getInstance(ScanActivity.this)
                                                        .ctrlDownloadByGuid(book.getGUID(), false, 18);
                                            }
                                        }
                                    } else {
                                        if ("a_c".equals(activationMode)) {
                                            if (book.isFreeByScan()) {
                                                BookAccessManager.getInstance().markAccessed(ScanActivity.this, book.getGUID());
                                                activateBook(book);
                                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(book, false,
                                                        18);
                                            } else {
                                                activationHelper.activate(book.getGUID(), activationCode);
                                                return;
                                            }
                                        } else {
                                            BookAccessManager.getInstance().markAccessed(ScanActivity.this,
                                                    book.getGUID());
                                            activateBook(book);
                                            MXRDownloadManager.getInstance(ScanActivity.this)
                                                    .ctrlAddItemToFlow(book, false, 18);
                                        }
                                    }
                                    // After queuing, the caller decides the exit: the book store
                                    // goes to the bookshelf, fromBook returns RESULT_OK, and
                                    // others close only when isStartNow is true. restartScan runs
                                    // on every path.
                                    if ("bookStore".equals(fromWhere)) {
                                        goToBookshelf();
                                        finish();
                                    } else if ("fromBook".equals(fromWhere)) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        if (isStartNow) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                    restartScan();
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    if ("fromBook".equals(fromWhere)) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    restartScan();
                                }
                            }
                    );

                } else {
                    // On Wi-Fi the same steps run directly, without a confirmation dialog.
                    if (isCollection) {
                        BookAccessManager.getInstance().markAccessed(this, book.getGUID());
                        activateBook(book);
                        if (book.getLoadState() == 4 && book.getDownloadPercent() <=
                                0) {
                            if ("a_c".equals(activationMode)) {
                                if (book.isFreeByScan()) {
                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlowForPriority(book, false, 18);
                                } else {
                                    activationHelper.activate(book.getGUID(), activationCode);
                                    return;
                                }
                            } else {
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlowForPriority(book, false, 18);
                            }
                        } else {
                            if ("a_c".equals(activationMode)) {
                                MXRDownloadManager.getInstance(this).ctrlDownloadByGuid(book.getGUID(), false, 17);
                            } else {
                                MXRDownloadManager.getInstance(this).ctrlDownloadByGuid(book.getGUID(), false, 18);
                            }
                        }
                    } else {
                        if ("a_c".equals(activationMode)) {
                            if (book.isFreeByScan()) {
                                BookAccessManager.getInstance().markAccessed(this, book.getGUID());
                                activateBook(book);
                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(book, false,
                                        18);
                            } else {
                                activationHelper.activate(book.getGUID(), activationCode);
                                return;
                            }
                        } else {
                            BookAccessManager.getInstance().markAccessed(this, book.getGUID());
                            activateBook(book);
                            MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(book, false, 18);
                        }
                    }
                    if ("bookStore".equals(fromWhere)) {
                        goToBookshelf();
                        finish();
                    } else if ("fromBook".equals(fromWhere)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (isStartNow) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    restartScan();
                }
            }
        }
    }

    /**
     * 处理多本书扫码的下载与跳转事件
     *
     * @param bookList 图书集合
     */
    private void handleBooksDownload(final List<Book> bookList, boolean isCollection, final boolean
            isFirst) {

        // isFirst is passed to ctrlDownloadByGuid in the collection branch. With no network only a
        // toast is shown. On the Wi-Fi path this method does not call restartScan; the dialog
        // handlers that call it do so after it returns.
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(this);
        if (info == null) {
            // 无网络
            MethodUtil.getInstance().showToast(this, R.string.network_no_connect);
        } else {
            if (FileOperator.isOutOfDiskSpace()) {
                dismissDialog();
                dialog = MaterialDialogUtil.getScanSingleButtonBuilder(ScanActivity.this)
                        .content(R.string.out_of_disk_space)
                        .positiveText(R.string.i_see)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                restartScan();
                                materialDialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();
            } else {
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    dismissDialog();
                    // Off Wi-Fi the books are queued only after confirmation; the other button
                    // returns RESULT_OK from fromBook and restarts scanning.
                    MaterialDialogUtil.getNoWifiDownloadDialog(this, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    if (isCollection) {
                                        for (Book b : bookList) {
                                            BookAccessManager.getInstance().markAccessed(ScanActivity.this, b.getGUID());
                                            // Only books that are free by scan or have unlock type
                                            // 0 are activated and resumed; the rest are only
                                            // marked as accessed.
                                            if (b.isFreeByScan() || b.getUnlockType() == 0) {
                                                activateBook(b);
                                                if ("a_c".equals(activationMode)) {
                                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlDownloadByGuid(b.getGUID(), false,
                                                            17, isFirst);
                                                } else {
                                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlDownloadByGuid(b.getGUID(), false,
                                                            18, isFirst);
                                                }
                                            }
                                        }
                                    } else {
                                        for (Book b : bookList) {
                                            BookAccessManager.getInstance().markAccessed(ScanActivity.this, b.getGUID());
                                            if (b.isFreeByScan() || b.getUnlockType() == 0) {
                                                activateBook(b);
                                                if ("a_c".equals(activationMode)) {
                                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(b, false,
                                                            17);
                                                } else {
                                                    MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddItemToFlow(b, false,
                                                            18);
                                                }
                                            } else {
                                                // Books that are neither free by scan nor unlock
                                                // type 0 are added in the paused state instead of
                                                // being skipped.
                                                MXRDownloadManager.getInstance(ScanActivity.this).ctrlAddPauseItemToFlow(b);
                                            }
                                        }

                                    }
                                    if ("bookStore".equals(fromWhere)) {
                                        goToBookshelf();
                                        finish();
                                    } else if ("fromBook".equals(fromWhere)) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    restartScan();
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    if ("fromBook".equals(fromWhere)) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    restartScan();
                                }
                            }
                    );
                } else {
                    // The Wi-Fi path runs the same loops as the confirmed path above, without the
                    // dialog.
                    if (isCollection) {
                        for (Book b : bookList) {
                            BookAccessManager.getInstance().markAccessed(ScanActivity.this, b.getGUID());
                            if (b.isFreeByScan() || b.getUnlockType() == 0) {
                                activateBook(b);
                                if ("a_c".equals(activationMode)) {
                                    MXRDownloadManager.getInstance(this).ctrlDownloadByGuid(b.getGUID(), false, 17,
                                            isFirst);
                                } else {
                                    MXRDownloadManager.getInstance(this).ctrlDownloadByGuid(b.getGUID(), false, 18,
                                            isFirst);
                                }
                            }
                        }
                    } else {
                        for (Book b : bookList) {
                            BookAccessManager.getInstance().markAccessed(this, b.getGUID());
                            if (b.isFreeByScan() || b.getUnlockType() == 0) {
                                activateBook(b);
                                if ("a_c".equals(activationMode)) {
                                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(b, false, 17);
                                } else {
                                    MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(b, false, 18);
                                }
                            } else {
                                MXRDownloadManager.getInstance(this).ctrlAddPauseItemToFlow(b);
                            }
                        }
                    }
                    // There is no isStartNow here, so callers other than bookStore and fromBook
                    // keep the scanner open after the books are queued.
                    if ("bookStore".equals(fromWhere)) {
                        goToBookshelf();
                        finish();
                    } else if ("fromBook".equals(fromWhere)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * 跳转到书架
     */
    private void goToBookshelf() {
        // Opens the main screen on its bookshelf page; callers finish this activity themselves
        // after the call.
        Intent intent = new Intent(this, MainManageActivity.class);
        intent.putExtra("Message", false);
        intent.putExtra("shelf_page_bookshelf", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The base teardown runs first, then the helper gets null in place of the activity it was
        // built with.
        activationHelper.setContext(null);
    }

    @Override
    protected void onResume() {
        // Consumes the restart flag set by handleResFile and clears it, so only the first resume
        // after a web page restarts decoding.
        if (PreferenceUtil.getBoolean(this, ".scan_back_restart")) {
            restartScan();
            PreferenceUtil.putBoolean(this, ".scan_back_restart", false);
        }
        super.onResume();
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        toolbar.setTitle(getResources().getString(R.string.scan_code));
        // The toolbar back arrow reports RESULT_CANCELED, the same as the system back key in
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // actionButton is assigned here, so readIntentExtras can hide it only when it runs after
        // this method.
        actionButton = (Button) findViewById(R.id.btn_photos);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Code 1 is the gallery pick from
        // pickImageFromGallery, resolved to a file path by ARUtil and decoded, and an empty path
        // is ignored. Code 2 lets the activation helper continue. super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (null != data) {
                        String sdCardPath = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
                        if (!TextUtils.isEmpty(sdCardPath)) {
                            scanImagePath(sdCardPath);
                        }
                    }
                    break;
                case 2:
                    activationHelper.continueActivation();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps within 800 ms of the last accepted one are ignored. Example: taps at 0 and 500 ms
        // open the gallery once, and a tap at 900 ms opens it again.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.btn_photos:
                DataStatistics.getInstance(ScanActivity.this).pressScanGallery();
                pickImageFromGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the dialog on show (for the photo picker dialogs, which live in another package).
     */
    public void dismissCurrentDialog() {
        // Public wrapper over the base class's dismissDialog, which is not reachable from outside
        // this class.
        dismissDialog();
    }

    /**
     * 扫描二维码图片
     *
     * @param path path
     */
    public void scanImagePath(final String path) {
        // Stops the scan animation, shows the result view, marks the preview as stopped and clears
        // the camera preview callback before decoding the file. The decode runs on a new thread
        // with an 800 pixel target, and its result goes to sendRecognizeMessage. It is used by
        // both the gallery pick and the private-letter start.
        stopScanAnimation();
        switchContent(true);
        previewing = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = scanBitmapFile(path, 800);
                // 得到识别结果
                sendRecognizeMessage(code);
            }
        }).start();

    }


    /**
     * Starts the download of one book picked from the multi-book list (MultiLoadTipAdapter); its
     * button shows the waiting state until the list is refreshed.
     */
    public void downloadBook(List<Book> bookList, Book book, Button button) {
        // The button is disabled and shows the waiting text before the download starts. isStartNow
        // is true, so once the network and disk checks pass an ordinary caller gets RESULT_OK and
        // the screen closes.
        button.setEnabled(false);
        button.setAlpha(0.5f);
        button.setText(R.string.state_waiting);
        handleBookDownload(book, false, true);
    }

    /** Opens a downloaded book from the multi-book list in AR and leaves the scan screen. */
    public void goToARActivity(Book book) {
        // Opens the chosen book in the reader and closes the scan screen at once.
        ARUtil.getInstance().openBook(book, this);
        finish();
    }
}
