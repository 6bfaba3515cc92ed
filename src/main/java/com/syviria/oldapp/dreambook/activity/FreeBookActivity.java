/*
 * Loads a list of gift books from the server, shows them in a three-column grid, and lets the user
 * either take them all or skip. initData sends a GET request through Volley, decrypts the response
 * Body, parses it with Gson into freeBooks, and enables Next once a list arrives. Next turns each
 * non-null FreeBook into a Book with placeholder fields and saves that list to a file.
 * postGiveBook then writes each book to the local databases, queues the downloads and records the
 * gift on the server, before preferences are set and MainManageActivity opens. Skip only writes
 * preferences and opens the same screen.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.FreeBookAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.FreeBook;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FreeBookActivity extends AppCompatActivity {
    TextView tvNext;
    TextView tvJump;
    LinearLayout llTag;

    RecyclerView rlView;

    /**
     * Stays null until initData parses a response; Next is disabled until then, so the click
     * handler never loops over a null list.
     */
    List<FreeBook> freeBooks;
    FreeBookAdapter adapter;
    /**
     * Filled only by the Next handler and read by postGiveBook, which skips its database steps
     * while this is null or empty.
     */
    List<Book> bookList = null;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_book);
        initView();

        initData();
    }

    private void initView() {
        rlView = findViewById(R.id.rl_view);
        tvNext = findViewById(R.id.tv_next);
        // Enabled again in initData's response handler once parsing yields a non-null list.
        tvNext.setEnabled(false);
        tvJump = findViewById(R.id.tv_jump);
        llTag = findViewById(R.id.ll_tag);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps are ignored, so the books are not converted, saved and given
                // twice.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                DataStatistics.getInstance(FreeBookActivity.this).addUmengAction("x_scaz_mflq");
                showLoading();
                bookList = new ArrayList<>();
                // Null entries are skipped, so a response of three entries with one null gives two
                // books.
                for (int i = 0; i < freeBooks.size(); i++) {
                    Book book = new Book();
                    if(freeBooks.get(i) != null){
                        book.setGUID(freeBooks.get(i).getBookGuid());
                        book.setBookName(freeBooks.get(i).getBookName());
                        book.setCoverImagePath(freeBooks.get(i).getBookIconUrl());
                        // Gift books carry no lock, file list, date or size yet, so those fields
                        // get empty or zero values here.
                        book.setUnlockType(0);
                        book.setLockedPage("");
                        book.setBookType(freeBooks.get(i).getBookType());
                        book.setFileListURL("");
                        book.setCreateDate("");
                        book.setBookSize(0);
                        bookList.add(book);
                    }
                }
                // This copy is kept under ".give_book_list"; postGiveBook saves the same list
                // again under ".give_book_download_list".
                FileKit.save(FreeBookActivity.this, bookList, ".give_book_list");
                DataStatistics.getInstance(FreeBookActivity.this).noviceBookBtn();
                // Must run after bookList is built, because postGiveBook reads it.
                postGiveBook();
                // These writes mark the gift as taken and store the literal values 193 and 3,
                // before the first-launch flag is cleared.
                PreferenceKit.putBoolean(FreeBookActivity.this, ".has_get_give_book", true);
                PreferenceKit.putInt(getBaseContext(), "version_new", 193);
                PreferenceKit.putInt(getBaseContext(), "launch_step", 3);
                MethodUtil.getInstance().setFirstIn(FreeBookActivity.this, false);
                Intent i = new Intent(getBaseContext(), MainManageActivity.class).putExtra("giveBook", true);
                startActivity(i);
                finish();
            }
        });

        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping stores false, leaves launch_step unset and never calls postGiveBook,
                // but still opens the main screen with giveBook set to true.
                PreferenceKit.putBoolean(FreeBookActivity.this, ".has_get_give_book", false);
                PreferenceKit.putInt(getBaseContext(), "version_new", 193);
                MethodUtil.getInstance().setFirstIn(FreeBookActivity.this, false);
                Intent i = new Intent(getBaseContext(), MainManageActivity.class).putExtra("giveBook", true);
                startActivity(i);
                finish();
            }
        });
    }

    private void initData() {
        showLoading();
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.BASIC_URL + "/core/tag/guides/present/book/list", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Loading is hidden on every outcome, including error responses and parse
                // failures.
                hideLoading();
                if (ResponseHelper.isErrorResponse(response)) {//判断是否错误返回
                    int errorCode = ResponseHelper.getResponseHeader(response).getErrCode();
                    // Only this error code leaves the screen; any other error returns with Next
                    // still disabled, so only Skip leads on.
                    if (errorCode == 202027) {
                        Intent i = new Intent(getBaseContext(), MainManageActivity.class);
                        startActivity(i);
                        finish();
                    }
                    return;
                }
                // The Body field holds an encrypted string, which must be decrypted before Gson
                // can parse it as a JSON array.
                String decrypt = Cryption.decryption(response.optString("Body"));
                Log.i("freebook", "onResponse: " + decrypt);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FreeBook>>() {
                    }.getType();
                    freeBooks = gson.fromJson(decrypt, type);
                    // An empty list enables Next but builds no grid. A click then saves an empty
                    // list, and postGiveBook skips the database work but still sends the record
                    // request.
                    if (null != freeBooks) {
                        tvNext.setEnabled(true);
                    }
                    if (null != freeBooks && freeBooks.size() > 0) {
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the loading dialog; Next stays disabled.
                hideLoading();
                // 网络请求失败的错误
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    private void setData() {
        // The adapter gets the same list instance that the Next handler later reads.
        adapter = new FreeBookAdapter(getBaseContext(), freeBooks);
        GridLayoutManager manager = new GridLayoutManager(getBaseContext(), 3);
        rlView.setLayoutManager(manager);
        rlView.setAdapter(adapter);
    }

    /**
     * 用户领取书籍接口
     */
    public void postGiveBook() {
        try {
            // Every call saves the file, queues downloads and updates the database only for a
            // non-empty list; the record request below is sent even when the list is empty.
            if (null != bookList && bookList.size() > 0) {
                FileKit.save(getBaseContext(), bookList, ".give_book_download_list");
                MXRDownloadManager.getInstance(getBaseContext()).ctrlAddGiveItemToFlow(bookList, false, 10, true);
                // 将赠送书籍插入数据库
                for (int m = 0; m < bookList.size(); m++) {
                    Book currentBook = bookList.get(m);
                    MXRDBManager.getInstance(FreeBookActivity.this).updateBook(currentBook);
                    DBActivationManager.getInstance().activateBook(getBaseContext(), currentBook);
                    DownloadHelper.getInstance().updateDownloadStateToDB(currentBook.getGUID(), 4);
                    // The minimum is read again on each pass, after the previous book's index was
                    // stored. With a shelf minimum of 0, the first book gets -1.
                    int minIndex = DBBookShelfManager.getInstance().getMinOrderIndex(FreeBookActivity.this);
                    currentBook.setOrderIndex(minIndex - 1);
                    DBBookShelfManager.getInstance().updateBookOrderIndex(FreeBookActivity.this, currentBook);
                }
            }
            // 插入数据库完毕
            MxrRequest request = new MxrRequest(Request.Method.GET, URLS.RECORD_GIVE_BOOKS_URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject arg0) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                }
            });
            VolleyManager.getInstance().addRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载
     */
    private void showLoading() {
        // Created once and reused across showLoading calls.
        if (loading == null)
            loading = LoadingDialog.newInstance();
        // The isAdded check stops the same fragment from being shown twice, for example when Next
        // is pressed while the first load is still showing.
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
    }

    /**
     * 关闭加载
     */
    private void hideLoading() {
        // dismissAllowingStateLoss lets the dialog close even when the response arrives after the
        // activity has saved its state, where a plain dismiss would throw.
        if (loading != null && loading.isAdded())
            loading.dismissAllowingStateLoss();
    }
}
