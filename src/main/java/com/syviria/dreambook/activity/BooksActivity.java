/*
 * Shows a store listing of books split into category tabs, with one pager page per tab. onCreate
 * copies the launching intent's extras into fields, then initViews builds the toolbar, pager and
 * tab strip. It either uses categories passed in the intent or fetches them in loadCategories.
 * setupTabs turns the categories into the tabs list, which must stay index-aligned with
 * categories: the pager adapter counts and titles pages from tabs but builds each fragment from
 * categories. Downloads go through downloadBook, which may first request book details and then
 * continue in onDetailSuccess, using the pending book and source type it stored.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.BooksPageFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.task.BookDownloadTask;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConfigUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.view.dialog.CoinToMxzDialog;
import com.syviria.oldapp.dreambook.view.widget.StoreTabView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click handler for the retry, coin-exchange and search buttons, as the book-detail
 * callback target for BookDetailUtils, and as the tab-selection listener.
 */
public class BooksActivity extends ToolbarActivity implements View.OnClickListener, BookDetailUtils.BookDetail, StoreTabView.TabSelectListener {
    /**
     * Tab items in page order, filled only by setupTabs and read for the adapter's count and
     * titles, so entry i describes the page built from categories.get(i).
     */
    private final ArrayList<StoreTabView.TabItem> tabs = new ArrayList<>();
    /**
     * Created with the activity, so the delayed reload runnables posted by the adapter run on the
     * main thread.
     */
    private final Handler handler = new Handler();
    private Toolbar toolbar;
    /**
     * Id of the opened tag. It serves as the request id on plain pages, the one_layer filter key,
     * the id of the prepended all tab and the search scope.
     */
    private int tagId;
    private String tagName;
    /**
     * Category to preselect after a fetch on a page with no layout type; it is -1 when the extra
     * is missing.
     */
    private int tabId;
    private String tabName;
    /**
     * Read from the "laypertype" extra. When empty, the tag's own categories are fetched; when
     * "one_layer", everything is fetched with id 0 and only the tag's category is kept.
     */
    private String layoutType;
    private String specialIcon;
    private String specialDesc;
    private String homePageParam;
    private boolean homePage;
    private String messageCenterParam;
    private boolean dynamicPage;
    private boolean moneyPage;
    private boolean fromInterest;
    /**
     * Starts from the intent, is passed to each page fragment when it is built, and is overwritten
     * by every downloadBook call.
     */
    private int downloadSourceType;
    private BooksPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View loadFailedView;
    private TabLayout tabLayout;
    /**
     * Either handed over in the intent or fetched; setupTabs may insert an all entry at index 0.
     */
    private ArrayList<BookCategory> categories;
    private TextView changeMxbView;
    private Dialog updateDialog;
    /**
     * Created on the first exchange click and reused afterwards.
     */
    private CoinToMxzDialog coinDialog;
    private BookDownloadTask bookDownloader;
    /**
     * Book from the latest downloadBook call; onDetailSuccess reads it to carry load state 4 over
     * to the converted book.
     */
    private StoreBook pendingBook;

    /**
     * Success, empty, error and failure responses build tabs through setupTabs, refresh the
     * adapter and return the pager to page 0. When offline, no request is sent and the retry view
     * is shown instead.
     */
    private void loadCategories(int id, String name) {

        // A null result from checkNetwork is taken to mean no connection.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            loadFailedView.setVisibility(View.VISIBLE);
            return;
        }
        // Example: a one_layer page calls this with id 0, so the request goes to
        // URLS.GET_BOOK_CATEGORY + "?id=0".
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_BOOK_CATEGORY + "?id=" + id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        BookCategory tc;
                        // A server-side error still builds tabs from whatever categories already
                        // holds, so a page type that prepends the all tab still shows that single
                        // tab.
                        if (ResponseChecker.isError(response, BooksActivity.this)) {
                            setupTabs();
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(0);
                        } else {
                            // The Body field is decoded first and then parsed as a JSON array of
                            // BookCategory.
                            String body = ResponseDecoder.decode(response.optString("Body"));
                            List<BookCategory> list = JSON.parseArray(body, BookCategory.class);
                            // An empty list is not treated as a failure: the retry view stays
                            // hidden, and the tabs come from the existing categories plus the all
                            // tab if this page type adds one.
                            if (list == null || list.size() == 0) {
                                loadFailedView.setVisibility(View.GONE);
                                setupTabs();
                                pagerAdapter.notifyDataSetChanged();
                                viewPager.setCurrentItem(0);
                                return;
                            }
                            // The cast relies on parseArray returning an ArrayList.
                            categories = (ArrayList<BookCategory>) list;
                            tc = null;
                            // A single-layer page shows only the category of the opened tag
                            if (!TextUtils.isEmpty(layoutType) && "one_layer".equals(layoutType)) {
                                // The loop does not stop at the first match, so when several
                                // entries share tagId the last one is kept; with no match,
                                // categories ends up empty.
                                for (int i = 0; i < categories.size(); i++) {
                                    if (tagId == categories.get(i).getId()) {
                                        tc = categories.get(i);
                                    }
                                }
                                categories.clear();
                                if (tc != null) {
                                    categories.add(tc);
                                }
                                loadFailedView.setVisibility(View.GONE);
                                setupTabs();
                                pagerAdapter.notifyDataSetChanged();
                                viewPager.setCurrentItem(0);
                                return;
                            } else if (TextUtils.isEmpty(layoutType)) {
                                // Tabs are built before the search below. setupTabs may prepend
                                // the all entry into categories as well, so index i still equals
                                // pager page i. Example: all plus fetched [A, B], where B matches
                                // tabId, selects page 2.
                                setupTabs();
                                pagerAdapter.notifyDataSetChanged();
                                viewPager.setCurrentItem(0);
                                for (int i = 0; i < categories.size(); i++) {
                                    // Both id and name must match; otherwise page 0 stays
                                    // selected.
                                    if (categories.get(i).getId() == tabId && tabName.equals(categories.get(i).getName())) {
                                        viewPager.setCurrentItem(i);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs and reports the failure, then falls back to the same tab build as a
                // server-side error.
                MXRDebug.printServerError(error, URLS.GET_BOOK_CATEGORY);
                JsonRequest.handleError(BooksActivity.this, error);
                setupTabs();
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            }
        });
        // The callbacks run after this returns; until then tabs is empty and the pager has no
        // pages.
        RequestQueueManager.getInstance().add(request);
    }

    /**
     * Must run after setContentView and after onCreate has read the extras, because it uses
     * tagName, layoutType, categories and the page flags.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(tagName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        changeMxbView = (TextView) findViewById(R.id.tv_change_mxb);
        changeMxbView.setOnClickListener(this);
        // The exchange button shows only on money pages where ConfigUtil also allows the
        // conversion; the second check can hide the button but never shows it.
        if (isMoneyPage()) {
            changeMxbView.setVisibility(View.VISIBLE);
        } else {
            changeMxbView.setVisibility(View.GONE);
        }
        if (!ConfigUtil.canMxz2Mxb(this)) {
            changeMxbView.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.booksViewPager);
        pagerAdapter = new BooksPagerAdapter(getSupportFragmentManager());
        // The adapter is attached before setupWithViewPager below, so the tab strip takes its
        // titles from getPageTitle.
        viewPager.setAdapter(pagerAdapter);

        loadFailedView = findViewById(R.id.load_failed);
        findViewById(R.id.tv_load_failed).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.bookstoreTagView);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Categories supplied by the caller skip the network request.
        if (categories != null) {
            setupTabs();
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        } else {
            // Any non-empty layoutType fetches with id 0 and the all label instead of the tag's
            // own id.
            if (!TextUtils.isEmpty(layoutType)) {
                loadCategories(0, getString(R.string.press_all));
            } else {
                loadCategories(tagId, tagName);
            }
        }
    }

    /**
     * Appends one TabItem per category to tabs in the same order, keeping tabs and categories
     * aligned for the adapter.
     */
    private void setupTabs() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // The all entry uses tagId as its id, so its page lists the whole tag. Example: a home
        // page with fetched [A, B] ends with categories [all, A, B].
        if (isHomePage() || hasSpecialBanner() || hasMessageCenterParam() || isDynamicPage() || isMoneyPage()) {
            BookCategory category = new BookCategory();
            category.setId(tagId);
            category.setName(getString(R.string.press_all));
            categories.add(0, category);
        }

        StoreTabView.TabItem tab;
        int count = categories.size();
        for (int i = 0; i < count; ++i) {
            BookCategory category = categories.get(i);
            tab = new StoreTabView.TabItem();
            tab.id = category.getId();
            tab.name = category.getName();
            tabs.add(tab);
        }
        // The count includes the prepended all entry, so all plus one fetched category gives 2 and
        // shows the strip. A single tab leaves the strip as the layout set it.
        if (count > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadFailed() {
        loadFailedView.setVisibility(View.GONE);
    }

    private void openSearch() {
        // Scopes the search to the current tag through SEARCH_ID, with pressID passed as the
        // string "-1".
        Intent i = new Intent(this, BookSearchActivity.class);
        i.putExtra("pressID", "-1");
        i.putExtra("FROM_WHERE", "searchBookCategory");
        i.putExtra("SEARCH_ID", tagId);
        startActivity(i);
        overridePendingTransition(R.anim.anim_login_up, 2);
    }

    public void showLoadFailed() {
        loadFailedView.setVisibility(View.VISIBLE);
    }

    /**
     * Called through StoreTabView.TabSelectListener; index is a pager position, and the switch is
     * animated.
     */
    @Override
    public void selectTab(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * A null book is ignored.
     */
    public void openBook(StoreBook book, int sourceType) {
        if (book != null) {
            ARUtil.getInstance().goBookDetailActivity(BooksActivity.this, book, sourceType, false);
        }
    }

    /**
     * Any dialog already showing is dismissed first, and an empty url shows nothing. A non-forced
     * update shows a fixed string and ignores downloadContent, while a forced one shows
     * downloadContent. The dialog is not cancelable, so it closes only through its two buttons.
     */
    public void showUpdateDialog(final String url, final String downloadContent, final boolean forceUpdate) {
        dismissUpdateDialog();
        if (!TextUtils.isEmpty(url)) {
            // The cast below depends on getDialogCtrlView returning a MaterialDialog whose builder
            // is then reused.
            this.updateDialog = MaterialDialogUtil.getDialogCtrlView(BooksActivity.this);
            final String body;
            if (!forceUpdate) {
                body = getResources().getString(R.string.download_app_content);
            } else {
                body = downloadContent;
            }
            this.updateDialog = ((MaterialDialog) this.updateDialog).getBuilder().cancelable(false).title(getResources().getString(R.string.update_message)).titleGravity(GravityEnum.CENTER).content(body).positiveText(getResources().getString(R.string.update_now)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                    // Update now passes the url to UpdateService as the "url" extra.
                    Intent intent = new Intent(BooksActivity.this, UpdateService.class);
                    intent.putExtra("url", url);
                    startService(intent);
                }
            }).negativeText(getResources().getString(R.string.update_later)).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * The first tab with a matching id wins, so when the all tab carries tagId and a fetched
     * category shares that id, the all tab is chosen. With no match, page 0 is selected.
     */
    public void selectTabByCategoryId(int id) {
        int count = tabs.size();
        for (int i = 0; i < count; ++i) {
            StoreTabView.TabItem tab = tabs.get(i);
            if (tab.id == id) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Both fields are stored before branching, because the detail path finishes later in
     * onDetailSuccess, which reads them. A second call before the details arrive replaces them.
     */
    public void downloadBook(StoreBook book, int downloadSourceType) {
        pendingBook = book;
        this.downloadSourceType = downloadSourceType;
        // Books in these load states have their details requested before downloading
        if (book.getLoadState() == -1 || book.getLoadState() == 4) {
            BookDetailUtils.getBookDetail(book.getGUID(), this, false);
            DataStatistics.getInstance(this).addUmengAction("onBookDetailRequested");
        } else {
            bookDownloader = new BookDownloadTask(this, book);
            bookDownloader.unLockAndDownload(downloadSourceType);
        }
    }

    public boolean hasSpecialBanner() {
        // Both the description and the icon must be set; either one alone does not count as a
        // banner.
        return !TextUtils.isEmpty(specialDesc) && !TextUtils.isEmpty(specialIcon);
    }

    public boolean hasMessageCenterParam() {
        return !TextUtils.isEmpty(messageCenterParam);
    }

    public boolean isHomePage() {
        return homePage;
    }

    /** A special album: its books come with the album's picture and text on top. */
    public boolean isSpecialAlbum() {
        // Read from the intent on each call rather than stored in onCreate.
        return getIntent().getBooleanExtra("special_album", false);
    }

    /** One of the user's bought special zones, shown like a zone. */
    public boolean isMySpecialZone() {
        return getIntent().getBooleanExtra("my_special_zone", false);
    }

    public boolean isFromInterest() {
        return fromInterest;
    }

    public boolean isDynamicPage() {
        return dynamicPage;
    }

    public boolean isMoneyPage() {
        return moneyPage;
    }

    public String getHomePageParam() {
        return homePageParam;
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    public void dismissUpdateDialog() {
        if (this.updateDialog != null && this.updateDialog.isShowing()) {
            this.updateDialog.dismiss();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_load_failed: {
                hideLoadFailed();
                // With no tabs yet, retry requests the categories again; otherwise it reloads only
                // the current page, and only if its fragment is attached.
                if (tabs.isEmpty()) {
                    if (!TextUtils.isEmpty(layoutType)) {
                        loadCategories(0, getString(R.string.press_all));
                    } else {
                        loadCategories(tagId, tagName);
                    }
                } else {
                    pagerAdapter.refreshPage(viewPager.getCurrentItem());
                }
            }
            break;
            case R.id.tv_change_mxb: {
                // Logged-out users are sent to LoginActivity with type 1 and request code 1
                // instead of seeing the dialog.
                if (MethodUtil.getInstance().isUserLogin(BooksActivity.this)) {
                    if (coinDialog == null) {
                        coinDialog = CoinToMxzDialog.newInstance();
                    }
                    coinDialog.show(getSupportFragmentManager(), "coinToMxzDialog");
                } else {
                    Intent intent = new Intent(BooksActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.anim_login_up, 0);
                }
            }
            break;
            // This id belongs to the SearchView button wired in onCreateOptionsMenu; the press is
            // recorded in statistics before the search opens.
            case R.id.search_button: {
                DataStatistics.getInstance(this).pressItemListSearchButton(tagName);
                openSearch();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_books);

        // Every extra is read before initViews, which depends on them.
        Intent intent = getIntent();
        tagId = intent.getIntExtra("tagId", 0);
        tagName = intent.getStringExtra("tagName");
        tabId = intent.getIntExtra("tabId", -1);
        tabName = intent.getStringExtra("tabName");
        layoutType = intent.getStringExtra("laypertype");
        specialIcon = intent.getStringExtra("special_icon");
        specialDesc = intent.getStringExtra("special_desc");
        homePageParam = intent.getStringExtra("homePageParam");
        // A non-null list here makes initViews skip the network fetch.
        categories = intent.getParcelableArrayListExtra("subCategories");
        homePage = intent.getBooleanExtra("homePage", false);
        messageCenterParam = intent.getStringExtra("message_center_param");
        dynamicPage = intent.getBooleanExtra("dynamicPage", false);
        moneyPage = intent.getBooleanExtra("moneyPage", false);
        fromInterest = intent.getBooleanExtra("from_interest", false);
        downloadSourceType = intent.getIntExtra("download_source_type", 0);
        initViews();
        // Setting RESULT_OK at creation means the caller receives it however this screen is
        // closed.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search appears only on pages without a special banner, a message center parameter or the
        // money flag, and its button's clicks go to onClick.
        if (!hasSpecialBanner() && !hasMessageCenterParam() && !isMoneyPage()) {
            getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem itemSearch = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) itemSearch.getActionView();
            View button = searchView.findViewById(R.id.search_button);
            button.setOnClickListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the update dialog from outliving the activity.
        dismissUpdateDialog();
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        // Only a toast is shown; no download starts, and pendingBook stays stored.
        Toast.makeText(BooksActivity.this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            StoreBook newBook = ConversionUtils.bookToStoreBook(book);
            // Load state 4 on the pending book is copied to the converted book; for state -1, the
            // converted book keeps whatever state the conversion produced.
            if (pendingBook != null && pendingBook.getLoadState() == 4) {
                newBook.setLoadState(4);
            }
            bookDownloader = new BookDownloadTask(this, newBook);
            bookDownloader.unLockAndDownload(downloadSourceType);
        }
    }

    @Override
    protected void onPause() {
        // MobclickAgent.onPause and onResume are paired in onPause and onResume, as that analytics
        // library expects.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Builds pages from tabs and categories. fragments tracks the fragments currently
     * instantiated, by position, so that refreshPage and the delayed reload can reach them.
     */
    private class BooksPagerAdapter extends FragmentPagerAdapter {
        private final SparseArray<Fragment> fragments = new SparseArray<>();

        public BooksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void refreshPage(int position) {
            // Positions with no recorded fragment are skipped.
            Fragment fragment = fragments.get(position);
            if (fragment instanceof BooksPageFragment) {
                ((BooksPageFragment) fragment).reloadBooks();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Fragment fragment = (Fragment) object;
            if (fragment != null) {
                // Removing the entry keeps destroyed fragments out of the map, so a later
                // refreshPage or delayed reload finds nothing for that position.
                fragments.remove(position);
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position. Each page gets the id and name of categories at the same index, plus
            // the shared banner, message center and source type arguments.
            BooksPageFragment fragment = BooksPageFragment.newInstance();
            fragment.setTopicId(categories.get(position).getId());
            fragment.setTitle2(categories.get(position).getName());
            Bundle bundle = new Bundle();
            bundle.putString("special_icon", specialIcon);
            bundle.putString("special_desc", specialDesc);
            bundle.putString("message_center_param", messageCenterParam);
            // This is the value at build time; later downloadBook calls do not reach pages already
            // built.
            bundle.putInt("download_source_type", downloadSourceType);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).name;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // super may return a fragment re-attached from the FragmentManager rather than a new
            // one from getItem; either way it is recorded here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.append(position, fragment);
            // Reload the page shortly after it has been attached
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment f = fragments.get(position);
                    if (f != null) {
                        ((BooksPageFragment) f).reloadBooks();
                    }
                }
            }, 1200);
            return fragment;
        }
    }
}
