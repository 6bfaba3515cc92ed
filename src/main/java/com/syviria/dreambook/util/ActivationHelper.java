/*
 * Wraps the scanning screen's code checks. The public calls go straight to ScanUtil's requests,
 * and ScanUtil reports back through the three callback interfaces this class implements. Each
 * callback is forwarded to the activity only when that activity implements the matching listener
 * (ActivationListener, ScanResultListener or ActivationCallback), so a screen that implements none
 * of them gets no results. The login step is the exception: it always starts the login screen from
 * the activity, and the activity must handle that result before calling continueActivation.
 */
package com.syviria.dreambook.util;

import android.app.Activity;
import android.content.Intent;

import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.util.ScanUtil;

import java.util.List;

/**
 * The scanning screen's activation (a_c) and channel (cid) codes: ScanUtil's requests, with its
 * answers handed to the screen's listeners. A channel code that needs a login opens the login
 * screen for request code 2; the screen then calls continueActivation.
 */
public class ActivationHelper extends ScanUtil
        implements ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack {

    public interface ActivationListener {
        void onCountsLoaded(int total, int remaining);

        void onBookListResult(List<Book> resultBookList);

        /** The activation code does not belong to the book. */
        void initViews();

        void onPreviewState(boolean showPreview, boolean restartScan);

        void onNeedCoins(int coins);
    }

    public interface ScanResultListener {
        void onBooksScanned(Book book, List<Book> bookList);
    }

    public interface ActivationCallback {
        void onBooksActivated(Book book, List<Book> bookList);

        /** The activation failed. */
        void initCamera();
    }

    private final Activity activity;

    public ActivationHelper(Activity activity) {
        super(activity);
        this.activity = activity;
        // Registers this object as ScanUtil's callbacks, so the overrides below receive its
        // answers.
        setCallBacks(this);
    }

    public void checkCid(String cid, boolean externalUnlock) {
        scanCustom(cid, externalUnlock);
    }

    public void checkActivationCode(String bookGuid, String activationCode) {
        activateStateCheck(bookGuid, activationCode);
    }

    public void activate(String bookGuid, String activationCode) {
        activateBook(bookGuid, activationCode);
    }

    /**
     * Same as activate, but passes notify on to ScanUtil's three-argument activateBook.
     */
    public void activateWithFlag(String bookGuid, String activationCode, boolean notify) {
        activateBook(bookGuid, activationCode, notify);
    }

    /** After the login: binds the waiting channel code. */
    public void continueActivation() {
        channelBinding();
    }

    @Override
    public void onShowRsltView(Book book, List<Book> books) {
        if (activity instanceof ScanResultListener) {
            ((ScanResultListener) activity).onBooksScanned(book, books);
        }
    }

    @Override
    public void onCodeExceed(List<Book> books) {
        if (activity instanceof ActivationListener) {
            ((ActivationListener) activity).onBookListResult(books);
        }
    }

    @Override
    public void onGetCodeTimes(int usedTimes, int lastTimes) {
        // The listener gets the total and what is left: with 3 uses spent and 2 left, it receives
        // onCountsLoaded(5, 2).
        if (activity instanceof ActivationListener) {
            ((ActivationListener) activity).onCountsLoaded(usedTimes + lastTimes, lastTimes);
        }
    }

    @Override
    public void onLoading(boolean isImportFile, boolean restartScan) {
        // isImportFile is passed through unchanged as showPreview.
        if (activity instanceof ActivationListener) {
            ((ActivationListener) activity).onPreviewState(isImportFile, restartScan);
        }
    }

    @Override
    public void onBookNotMatch() {
        if (activity instanceof ActivationListener) {
            ((ActivationListener) activity).initViews();
        }
    }

    @Override
    public void onGoExchangeCoupons(int money) {
        if (activity instanceof ActivationListener) {
            ((ActivationListener) activity).onNeedCoins(money);
        }
    }

    @Override
    public void onLogin() {
        Intent intent = new Intent(activity, MobileQuickLoginActivity.class);
        // The activity's onActivityResult must recognise request code 2 to know when to call
        // continueActivation.
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivateAndDownload(Book book, List<Book> books) {
        if (activity instanceof ActivationCallback) {
            ((ActivationCallback) activity).onBooksActivated(book, books);
        }
    }

    @Override
    public void onActivateFailed() {
        if (activity instanceof ActivationCallback) {
            ((ActivationCallback) activity).initCamera();
        }
    }
}
