/*
 * Lists the books the server records for this user on this device, and hosts the dialogs that the
 * rows' download flows ask for. onCreate ties mBooks to PurchaseHistoryAdapter and starts
 * loadBooks, whose reply arrives on the main thread and replaces the list in one go. At most one
 * dialog is held in mCurrentDialog: each new one closes the previous one, and onDestroy closes
 * whatever is left so that no dialog outlives the screen.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.PurchaseHistoryAdapter;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.webapi.UserApi;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The books the user bought or unlocked (the server's book logs for this user and device); a book
 * that is not on the device yet can be downloaded from its row. The rows' download flows report
 * back here (showToastDialog, showBookNotEnoughMemDialog, dismissDialog).
 */
public class PurchaseHistoryActivity extends ToolbarActivity {

    private final List<PurchaseBook> mBooks = new ArrayList<>();
    private PurchaseHistoryAdapter mAdapter;
    private TextView mTipView;
    /**
     * The one dialog on screen, or null; showToastDialog and dismissDialog keep it that way.
     */
    private Dialog mCurrentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.purchase_history_title);
        }
        mTipView = (TextView) findViewById(R.id.tv_purchase_history_tip);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_purchase_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseHistoryAdapter(this, mBooks);
        recyclerView.setAdapter(mAdapter);
        loadBooks();
    }

    private void loadBooks() {
        // The device id is stored per user, so it is looked up with the logged-in user's id as a
        // string.
        int userId = MXRDBManager.getInstance(this).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        // Hand-built JSON, e.g. {"deviceID":"abc","userID":42}: the user id goes in as a number,
        // the device id as a quoted string.
        String body = "{\"deviceID\":\"" + deviceId + "\",\"userID\":" + userId + "}";
        // The request runs on the io scheduler, and onNext and the error callbacks are delivered
        // on the main thread, where the views may be touched.
        RetrofitClient.get().create(UserApi.class).loadBookLogs(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<PurchaseBook>>(this) {
                    @Override
                    public void onNext(List<PurchaseBook> books) {
                        // The reply replaces the list. A null reply leaves it empty, which shows
                        // the tip.
                        mBooks.clear();
                        if (books != null) {
                            mBooks.addAll(books);
                        }
                        mAdapter.notifyDataSetChanged();
                        mTipView.setVisibility(mBooks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onException(ServerException exception) {
                        // Shows the tip with whatever text it already has, unlike the timeout
                        // case, which switches it to the network error.
                        mTipView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSocketTimeOutError() {
                        mTipView.setText(R.string.network_error);
                        mTipView.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void showToastDialog(String message) {
        dismissDialog();
        // A plain message with an OK button that only closes it.
        mCurrentDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        mCurrentDialog.show();
    }

    public void showBookNotEnoughMemDialog(Book book) {
        showToastDialog(getString(R.string.purchase_history_no_space, book.getBookName()));
    }

    public void dismissDialog() {
        // Dismisses only a dialog still on screen and always drops the reference, so a second
        // call, or a call with nothing open, does nothing more.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
