/*
 * Search screen that filters the books on the local shelf by name and shows matches in a
 * three-column grid. A search runs on the keyboard search action or when Enter is released. Each
 * run clears and refills mShelfItems, the list the adapter reads, then shows or hides an empty
 * view that offers a book-city search with the same query. Tapping a result goes through login if
 * needed, then returns the book guid to the caller and finishes. show_soft_input is set when
 * leaving for the book-city search and read in onResume to choose between focusing the field and
 * hiding the keyboard.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.base.delegate.IPresenter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.ShelfSearchAdapter;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBBookShelfManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架图书搜索页面
 */
public class ShelfBookSearchActivity extends BaseActivity implements View.OnClickListener, ShelfSearchAdapter.ClickItemInterface {
    private EditText searchBookEdit;
    protected RecyclerView mShelfSearchRecyclerView;
    private ShelfSearchAdapter shelfSearchAdapter;
    /**
     * Backing list shared with ShelfSearchAdapter; it is changed in place and the adapter is
     * notified, so it is never replaced.
     */
    private ArrayList<Book> mShelfItems = new ArrayList<>();
    private ImageView clearInput;
    private TextView cancelSearch;
    private RelativeLayout emptyView;
    /**
     * Starts true so the field gets focus; it becomes false after the user leaves for the
     * book-city search and stays false for this instance.
     */
    private boolean show_soft_input = true;

    @Override
    public IPresenter obtainPresenter() {
        return null;
    }

    /**
     * Returns 0 and initData does nothing; the layout and views are set up in onCreate through the
     * no-argument initView instead.
     */
    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return 0;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_book_search);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (show_soft_input) {
            //在书城搜索，就不自动弹出输入法
            searchBookEdit.setFocusable(true);
            searchBookEdit.requestFocus();
        } else {
            // Coming back from the book-city search, the keyboard stays closed.
            hideKeyboard(searchBookEdit);
        }

    }

    public void initView() {
        tv_search_in_bookcity = findViewById(R.id.tv_search_in_bookcity);
        tv_search_in_bookcity.setOnClickListener(this);
        searchBookEdit = findViewById(R.id.as_search_book_edit);
        clearInput = findViewById(R.id.as_clear);
        cancelSearch = findViewById(R.id.imgBtnCancel);
        mShelfSearchRecyclerView = findViewById(R.id.as_recyclerView);
        emptyView = findViewById(R.id.empty_view);
        shelfSearchAdapter = new ShelfSearchAdapter(this, mShelfItems);
        shelfSearchAdapter.setOnItemClickListener(this);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mShelfSearchRecyclerView.setLayoutManager(gridLayoutManager);
        setAdapter(mShelfSearchRecyclerView, shelfSearchAdapter);
        mShelfSearchRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false lets the grid still scroll and deliver taps after the keyboard
                // is hidden.
                return false;
            }
        });
        clearInput.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        searchBookEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchBookEdit);
                    String searchStr = searchBookEdit.getText().toString();
                    if (TextUtils.isEmpty(searchStr)) {
                        // An empty query is consumed without filtering, so the previous results
                        // and empty view stay as they were.
                        return true;
                    } else {
                        filterShelf(searchStr);
                    }
                    return true;
                }

                return false;
            }
        });

        searchBookEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    hideKeyboard(searchBookEdit);
                    String searchStr = searchBookEdit.getText().toString();
                    if (!TextUtils.isEmpty(searchStr)) {
                        filterShelf(searchStr);
                    }
                    // Returning false leaves the key event to the EditText's default handling.
                    return false;
                }
                return false;
            }
        });
        searchBookEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text to clear.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearInput.setVisibility(View.VISIBLE);
                } else {
                    clearInput.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 根据用户的输入，筛选出书架上的列表
     */
    public void filterShelf(String searchContent) {
        // The list is cleared first, so an empty query leaves an empty grid.
        mShelfItems.clear();
        if (!TextUtils.isEmpty(searchContent)) {
            // Shelf books are loaded from the database on every search, so the results reflect the
            // current shelf.
            List<Book> hotBookList = DBBookShelfManager.getInstance().getShelfItem(this, 2);
            for (Book book : hotBookList) {
                String bookName = book.getBookName();
                // Case-sensitive substring match: "Sea" matches "Under the Sea" but not "sea
                // stories". Every book name must be non-null.
                if (bookName.contains(searchContent)) {
                    mShelfItems.add(book);
                }
            }
        }
        shelfSearchAdapter.notifyDataSetChanged();
        if (mShelfItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            String more_search = getString(R.string.shelf_book_search_in_book_city);
            // The colon index is taken from the unformatted template, so it lines up with the
            // formatted text only when the colon comes before the placeholder. If the colon sits
            // at index 4, characters 0 to 4 are greyed; with no colon the index is -1 and nothing
            // is coloured.
            int startIndex = more_search.indexOf(":");
            int endIndex = startIndex + 1;
            tv_search_in_bookcity.setText(String.format(more_search, searchContent));
            SpannableStringBuilder style = new SpannableStringBuilder(tv_search_in_bookcity.getText().toString());
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_color_999999)), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_search_in_bookcity.setText(style);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Book-city search link inside the empty view. Its text is rebuilt on each empty search, and
     * tapping it opens that search with the current query.
     */
    private TextView tv_search_in_bookcity;

    /**
     * Registered on the adapter in setAdapter; each override only calls the default behaviour.
     */
    private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
        }
    };

    private void setAdapter(RecyclerView recyclerView,
                            RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(mObserver);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.as_clear) {
            // Clearing the text also hides the clear button through afterTextChanged, but the
            // current results stay.
            searchBookEdit.setText("");

        } else if (i == R.id.imgBtnCancel) {
            hideKeyboard(cancelSearch);
            finish();

        } else if (i == R.id.tv_search_in_bookcity) {
            // Set before leaving, so onResume keeps the keyboard closed when the user comes back.
            show_soft_input = false;
            String searchKey = searchBookEdit.getText().toString();
            // Uses the raw field text, which may differ from the last filtered query if the user
            // edited it after searching.
            ARouter.getInstance().build("/oldApp/BookSearchActivity")
                    .withString("searchKey", searchKey)
                    .navigation();

        }

    }

    @Override
    public void onItemClick(final Book book) {
        // A logged-out user is sent to log in first, and the item action runs only on
        // loginSuccess.
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                @Override
                public void loginSuccess() {
                    doOnItemClick(book.getGUID());
                }
            });

        } else {
            doOnItemClick(book.getGUID());
        }
    }

    private void doOnItemClick(String bookGuid) {
        hideKeyboard(cancelSearch);
        Intent intent = new Intent();
        intent.putExtra("guid", bookGuid);
        // The caller receives the guid in the intent even though the result code is
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 隐藏软键盘
     *
     * @param view 任意的View都可以
     */
    public void hideKeyboard(View view) {
        // Any view attached to this window works, because only its context and window token are
        // used.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
