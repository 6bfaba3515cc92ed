/*
 * Runs a book search by name off the main thread and shows the answer in one list. onCreate binds
 * the views and hands mListItems to SearchAdapter once; the field is final, so later results are
 * copied into that same list rather than replacing it. A tap on the search button calls search,
 * which asks ConnectServerFacade on a worker thread and posts the answer back to the UI thread.
 * The screen tracks at most one dialog, in mCurrentDialog, and each show method closes the
 * previous one first.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.SearchAdapter;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.BookNotEnoughMemDialog;
import com.syviria.dreambook.view.DownloadAppDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The store's book search (started from the store with the extra "pressID", "-1" for all
 * publishers): the typed name goes to the search service and the books found are listed with
 * SearchAdapter, which calls back the dialog and navigation methods below.
 */
public class SearchActivity extends Activity implements View.OnClickListener {

    /**
     * The dialog this screen shows now, or null; each show method replaces it and dismissDialog
     * clears it.
     */
    private Dialog mCurrentDialog = null;
    private EditText mSearchEdit = null;
    private ListView mListView = null;
    private View mLoadingView = null;
    private TextView mNoRsltView = null;
    private SearchAdapter mAdapter = null;
    /**
     * Shared with the adapter: results are cleared and added into this list, never assigned as a
     * new one.
     */
    private final List<StoreBook> mListItems = new ArrayList<StoreBook>();
    private String mPressID = null;
    /**
     * Set in search and cleared in the posted result, both on the UI thread, so a second tap while
     * a request runs is ignored.
     */
    private boolean mIsSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        // Passed unchanged to every search; null when the starting intent carries no such extra.
        mPressID = getIntent().getStringExtra("pressID");
        mSearchEdit = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_search_result);
        mLoadingView = findViewById(R.id.rl_loading_view);
        mNoRsltView = (TextView) findViewById(R.id.no_rslt_view);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        mAdapter = new SearchAdapter(this, mListItems);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account may have changed on a screen opened from here (binding, login).
        mAdapter.resetAccountType(((MainApplication) getApplication()).getAccountType());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                search(mSearchEdit.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /** An empty name or a search still running sends nothing. */
    private void search(final String bookName) {
        if (TextUtils.isEmpty(bookName) || mIsSearching) {
            return;
        }
        mIsSearching = true;
        mLoadingView.setVisibility(View.VISIBLE);
        mNoRsltView.setVisibility(View.GONE);
        // The device id is read here, before the worker starts, and captured for it.
        final String uuid = MethodUtil.getInstance().getUUID(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<StoreBook> books = null;
                // Either exception leaves books null, which the UI step below reports as a load
                // error, the same as a null answer from the service.
                try {
                    books = ConnectServerFacade.getInstance().searchBooks(SearchActivity.this, bookName, mPressID, uuid, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MXRException e) {
                    e.printStackTrace();
                }
                final List<StoreBook> result = books;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the finishing check so the flag never stays set; a
                        // closing screen then skips all view updates.
                        mIsSearching = false;
                        if (isFinishing()) {
                            return;
                        }
                        mLoadingView.setVisibility(View.GONE);
                        if (result == null) {
                            // A failed request keeps the list on screen and says so.
                            showToastDialog(getString(R.string.get_resource_error));
                            return;
                        }
                        // A successful answer replaces the old results wholly; for example 0 books
                        // makes the no-result view VISIBLE, 3 books make it GONE.
                        mListItems.clear();
                        mListItems.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        mNoRsltView.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    public void dismissDialog() {
        // On the UI thread runOnUiThread runs the action at once, so a show method that calls this
        // sees the old dialog closed before it stores the new one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
        });
    }

    public void showToastDialog(String msg) {
        // An empty or null message keeps the current dialog open and shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    public void showBookNotEnoughMemDialog(Book book) {
        dismissDialog();
        mCurrentDialog = new BookNotEnoughMemDialog(this, book, false);
        mCurrentDialog.show();
    }

    public void showDownloadAppDialog(String url, boolean isUpdateApp) {
        dismissDialog();
        // The old dialog is closed even when the url is empty, which leaves no dialog on screen.
        if (!TextUtils.isEmpty(url)) {
            mCurrentDialog = new DownloadAppDialog(this, url, null, isUpdateApp);
            mCurrentDialog.show();
        }
    }

    public void goBindEcunAccountActivity(StoreBook storeBook, int bindDownloadType) {
        Intent intent = new Intent(this, EcnuAccountBindActivity.class);
        // The book is optional; the bind download type is always sent.
        if (storeBook != null) {
            intent.putExtra("storeBook", storeBook);
        }
        intent.putExtra("KEY_BIND_DOWNLOAD_TYPE", bindDownloadType);
        startActivity(intent);
    }

    public void goBookDetailActivity(StoreBook storeBook) {
        // A null book opens nothing.
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(this, storeBook);
        }
    }
}
