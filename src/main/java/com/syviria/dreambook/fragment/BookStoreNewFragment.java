/*
 * Runs the book store home screen, a fragment that shows a banner carousel, a word-link marquee
 * and a list of book categories, each loaded from the server with a cached fallback. On view
 * creation it reads the logged-in user and starts banner and word-link requests. It also runs a
 * background task that shows the cached category JSON before asking the server for fresh data. The
 * search type, search param and template id fields feed every category request; the home button,
 * recommendation results, event-bus messages and search adverts reset or replace them. When an
 * invite state arrives it may show a give-book dialog or request adverts, and the advert listeners
 * then check the daily sign-in state.
 */
package com.syviria.dreambook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.CollectionManager;
import com.syviria.collection.util.CollectionConfig;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.dreambook.activity.BrainWarActivity;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import com.syviria.oldapp.dreambook.activity.RecommendActivity;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.ShenDengActivity;
import com.syviria.oldapp.dreambook.activity.SpecialTopicActivity;
import com.syviria.dreambook.activity.WordLinkActivity;
import com.syviria.dreambook.activity.X5WebPopularityActivity;
import com.syviria.oldapp.dreambook.adapter.BannerAdapter;
import com.syviria.dreambook.adapter.BookListAdapter2;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.bus.InviteStateBus;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.AdvertisementModel;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookStoreCategory;
import com.syviria.dreambook.model.BookStoreModuleInfo;
import com.syviria.dreambook.model.BusLogin;
import com.syviria.dreambook.model.BusLoginFail;
import com.syviria.dreambook.model.HomeWordLink;
import com.syviria.dreambook.model.InviteState;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.RecommendBook;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.TimeFormatter;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.dreambook.view.dialog.AdDialog;
import com.syviria.dreambook.view.dialog.BannerWebDialog;
import com.syviria.dreambook.view.dialog.GiveBookDialog;
import com.syviria.dreambook.view.dialog.SignInDialog;
import com.syviria.dreambook.view.widget.MarqueeView;
import com.syviria.dreambook.view.widget.SpaceItemDecoration;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.model.OttoEvent;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.CategoryParser;
import com.syviria.dreammoments.util.JsonUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class BookStoreNewFragment extends Fragment implements View.OnClickListener, BookListAdapter2.BookListListener, BannerAdapter.BannerListener, InviteStateBus.InviteStateListener {
    /**
     * Label shown in recommendText and passed to the recommend screen; it is set from either the
     * cached or the fresh category JSON.
     */
    private String recommendName;
    /**
     * Set only when a category response carries templateName, and then forwarded to the parent
     * fragment.
     */
    private String templateName;
    /**
     * True from initData until cached or fresh categories are applied; while it is set, the
     * category listeners hold back their network-bad toast.
     */
    private boolean isLoading;
    /**
     * Set in initViews and cleared in onDestroy; the category listeners ignore any response that
     * arrives while it is false.
     */
    private boolean isViewActive;
    private int userId;
    private String deviceId;
    private String userToken;
    private int contentHeight;
    private int statusBarHeight;
    private int toolbarHeight;
    /**
     * Set when a QA advert needs a login first; refreshUser then opens currentAd after login, and
     * a failed or cancelled login clears it.
     */
    private boolean pendingAdAction;
    /**
     * Last advert passed to dispatchAd, kept so a QA advert can be finished after login.
     */
    private AdvertisementModel currentAd;
    private RecyclerView bannerRecycler;
    private MarqueeView marqueeView;
    private LinearLayout wordLinkLayout;
    private BannerAdapter bannerAdapter;
    private BookSecondFragment secondFragment;
    private LinearLayout recommendLayout;
    private ImageView homeButton;
    private ImageView searchButton;
    private XRecyclerView bookListView;
    private Toolbar toolbar;
    private LinearLayout loadFailedLayout;
    private LinearLayout loadingLayout;
    private TextView recommendText;
    private TextView loadFailedText;
    private TextView loadFailedNetText;
    /**
     * Created in initViews and handed to bookListAdapter, so every update clears and refills this
     * same instance and then notifies the adapter. It is null before initViews, which is why the
     * listeners check for null.
     */
    private List<BookStoreCategory> categories;
    private MainManageActivity mainActivity;
    private BookListAdapter2 bookListAdapter;
    private int screenWidth;
    /**
     * Reset to 0 whenever fresh categories replace the list.
     */
    private int scrollPosition;
    /**
     * When true at onStop, the recommend flag is saved as "0"; the home button and recommendation
     * results set it, and OttoEvent template switches clear it.
     */
    private boolean needsRefresh;
    private final String defaultType = "1";
    /**
     * The file name and the word-link key are also written as literals in the cache helpers below,
     * so a rename has to update both places.
     */
    private final String bookStorePrefsName = "BookStoreData";
    private final String wordCacheKey = "BookStoreDataWord";
    private final String bannerCacheKey = "BookStoreDataBanner";
    /**
     * Must match case 3 in messageHandler, which builds or refreshes the banner adapter.
     */
    private final int bannerMessageWhat = 3;
    /**
     * Shared debounce for onClick, onCategoryClick and onModuleItemClick: a tap less than 800 ms
     * after the last accepted one, from any of the three, is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Set by getParam for a template switch; the next empty category response then clears the old
     * list instead of keeping it, and resets this flag.
     */
    private boolean clearOnEmpty = false;
    /**
     * Together with searchParam, tempId and regionId this forms the query sent by loadCategories
     * and passed on to book lists opened from categories.
     */
    private String searchType = "normal";
    private int searchParam = 0;
    private int regionId = MXRConstant.REGION;
    private int tempId = MXRConstant.TEMP_ID;
    private int userLevel = 0;
    private List<HomeWordLink> wordLinks = new ArrayList();
    /**
     * Handed to BannerAdapter when the adapter is created, so showBanners refills it in place
     * rather than replacing it.
     */
    private List<PressBanner> banners = new ArrayList();
    /**
     * Carries banner updates and the two-second offline runnables; onDestroy removes everything
     * still queued.
     */
    protected Handler messageHandler;

    /**
     * Sizes the toolbar once it has been laid out, leaving room for the status bar on API 21+.
     */
    class ToolbarSizeRunnable implements Runnable {
        ToolbarSizeRunnable() {
        }

        @Override
        public void run() {
            int height;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            // A toolbar that has not been measured yet reports height 0, so the height falls back
            // to the login_register_56 dimension.
            if (toolbar.getHeight() != 0) {
                height = toolbar.getHeight();
            } else {
                height = (int) mainActivity.getResources().getDimension(R.dimen.login_register_56);
            }
            toolbarHeight = height;
            // Below API 21 the toolbar keeps its own height. From 21 on it grows by the status bar
            // height and is padded down by the same amount, so its content sits below the status
            // bar. Example: a 24 px status bar and a 56 px toolbar give a layout height of 80,
            // padding of 24, and a contentHeight equal to the login_register_170 dimension minus
            // 80.
            if (mainActivity == null || Build.VERSION.SDK_INT < 21) {
                params.height = toolbarHeight;
                contentHeight = ((int) mainActivity.getResources().getDimension(R.dimen.login_register_170)) - toolbarHeight;
                return;
            }
            params.height = statusBarHeight + toolbarHeight;
            toolbar.setPadding(0, statusBarHeight, 0, 0);
            contentHeight = (((int) mainActivity.getResources().getDimension(R.dimen.login_register_170)) - statusBarHeight) - toolbarHeight;
        }
    }

    /**
     * Handles the advert list response. It builds one AdvertisementModel per array entry, merges
     * the list with the copy saved in .file_advert, may show AdDialog, and then starts the daily
     * sign-in check. A server error skips straight to the sign-in check.
     */
    class AdResponseListener implements Response.Listener {
        AdResponseListener() {
        }

        public void handleResponse(JSONObject response) {
            if (ResponseChecker.isError(response)) {
                checkSignIn();
                return;
            }
            String body = JsonUtils.getString(response, "Body");
            List<AdvertisementModel> entityList = new ArrayList();
            try {
                List<Integer> adIds = new ArrayList();
                JSONArray jArray = new JSONArray(ResponseDecoder.decode(body));
                // Each entry must carry integer "id" and "typeKey" values. getInt throws
                // JSONException when one is absent or not numeric, which abandons the whole batch
                // in the catch below, so neither the dialog nor checkSignIn is reached.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.optJSONObject(i);
                    AdvertisementModel entity = new AdvertisementModel();
                    entity.setAdId(jObject.getInt("id"));
                    entity.setName(JsonUtils.getString(jObject, "name"));
                    entity.setBannerUrl(JsonUtils.getString(jObject, "bannerUrl"));
                    entity.setTypeKey(jObject.getInt("typeKey"));
                    entity.setTypeValue(JsonUtils.getString(jObject, "typeValue"));
                    adIds.add(Integer.valueOf(entity.getAdId()));
                    // typeValue is a JSON object in text form whose fields depend on typeKey; when
                    // it is empty, the entity keeps only the base fields and is still added to the
                    // list.
                    if (TextUtils.isEmpty(entity.getTypeValue())) {
                        if (entity.getTypeKey() == 7) {
                        }
                    } else {
                        JSONObject typeJsonObject = new JSONObject(entity.getTypeValue());
                        // Each branch copies the fields that the matching open method reads later:
                        // key 1 the book data used by openBookAd, key 3 the class ids used by
                        // openClassAd, and so on. A key with no branch here gets no extra fields.
                        if (entity.getTypeKey() == 1) {
                            entity.setBookGuid(JsonUtils.getString(typeJsonObject, "id"));
                            entity.setBookName(JsonUtils.getString(typeJsonObject, "name"));
                            entity.setBookAuthor(JsonUtils.getString(typeJsonObject, "author"));
                            entity.setBookType(typeJsonObject.getInt("type"));
                            // Book adverts take the fragment's current regionId rather than a
                            // value from the response.
                            entity.setRegion(regionId);
                        } else if (entity.getTypeKey() == 2) {
                            entity.setTempId(typeJsonObject.getInt("tempId"));
                            entity.setTempName(JsonUtils.getString(typeJsonObject, "tempName"));
                            entity.setModuleId(typeJsonObject.getInt("moduleId"));
                            entity.setModuleName(JsonUtils.getString(typeJsonObject, "moduleName"));
                            entity.setChannelType(typeJsonObject.getInt("type"));
                            entity.setChannelSearch(JsonUtils.getString(typeJsonObject, "search"));
                            entity.setChannelParam(typeJsonObject.getInt("param"));
                        } else if (entity.getTypeKey() == 3) {
                            entity.setClass1Id(typeJsonObject.getInt("class1Id"));
                            entity.setClass1Name(JsonUtils.getString(typeJsonObject, "class1Name"));
                            // A missing or null class2Id or class3Id is stored as -1 with an empty
                            // name; openClassAd uses -1 to decide how many category levels to
                            // open.
                            if (Boolean.valueOf(typeJsonObject.isNull("class2Id")).booleanValue()) {
                                entity.setClass2Id(-1);
                                entity.setClass2Name("");
                            } else {
                                entity.setClass2Id(typeJsonObject.getInt("class2Id"));
                                entity.setClass2Name(JsonUtils.getString(typeJsonObject, "class2Name"));
                            }
                            if (Boolean.valueOf(typeJsonObject.isNull("class3Id")).booleanValue()) {
                                entity.setClass3Id(-1);
                                entity.setClass3Name("");
                            } else {
                                entity.setClass3Id(typeJsonObject.getInt("class3Id"));
                                entity.setClass3Name(JsonUtils.getString(typeJsonObject, "class3Name"));
                            }
                        } else if (entity.getTypeKey() == 4) {
                            entity.setUrl(JsonUtils.getString(typeJsonObject, "url"));
                        } else if (entity.getTypeKey() == 5) {
                            entity.setTopicId(typeJsonObject.getInt("topicId"));
                            entity.setTopicName(JsonUtils.getString(typeJsonObject, "topicName"));
                        } else if (entity.getTypeKey() == 6) {
                            entity.setSearch(typeJsonObject.optString("search"));
                            entity.setId(typeJsonObject.getInt("id"));
                            entity.setHomePageTempId(typeJsonObject.getInt("tempId"));
                            // A null publishId is stored as 0.
                            entity.setPublishId(Boolean.valueOf(typeJsonObject.isNull("publishId")).booleanValue() ? 0 : typeJsonObject.getInt("publishId"));
                            entity.setHomePageName(JsonUtils.getString(typeJsonObject, "name"));
                        } else if (entity.getTypeKey() == 8) {
                            int zoneId = typeJsonObject.getInt("zoneId");
                            String zoneName = typeJsonObject.optString("zoneName");
                            entity.setZoneId(zoneId);
                            entity.setZoneName(zoneName);
                        } else if (entity.getTypeKey() == 9) {
                            // optInt turns a missing qaId into 0, which openQaAd and refreshUser
                            // treat as the brain-war screen rather than an exam.
                            entity.setQaId(typeJsonObject.optInt("qaId"));
                            entity.setQaName(JsonUtils.getString(typeJsonObject, "qaName"));
                        }
                    }
                    entityList.add(entity);
                }
                // The saved list comes back from FileKit as a raw List. mergeAdvertisements puts
                // the saved entries first, appends only incoming ones with new ids, and sets the
                // has_new_data preference.
                List<AdvertisementModel> cachedList = (List) FileKit.getObject(getActivity(), ".file_advert");
                List<AdvertisementModel> adMergedList = mergeAdvertisements(entityList, cachedList);
                boolean has_new_data = PreferenceUtil.getBoolean(getActivity(), "has_new_data", false);
                boolean adv_click = PreferenceUtil.getBoolean(getActivity(), "adv_click", false);
                // The dialog path runs when new adverts arrived or the adv_click preference is
                // still false. Example: has_new_data false and adv_click true skip saving and the
                // dialog and go straight to checkSignIn.
                if (has_new_data || !adv_click) {
                    if (!(adMergedList == null || adMergedList.size() <= 0)) {
                        // The merged list is saved before a clicked entry is removed from it, so
                        // the file still holds every entry with its click flag.
                        FileKit.save(getActivity(), adMergedList, ".file_advert");
                        // Only the first entry with isClick set is removed. The break ends the
                        // loop right after the removal, so iteration never continues over the
                        // changed list.
                        for (AdvertisementModel bean : adMergedList) {
                            if (bean.isClick()) {
                                adMergedList.remove(bean);
                                break;
                            }
                        }
                        // Example: a merged list holding one clicked advert is empty by now and no
                        // dialog is shown; two adverts with one clicked leave one, and the dialog
                        // is added.
                        if (adMergedList.size() != 0) {
                            AdDialog newFragment = AdDialog.newInstance();
                            FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
                            ft.add(newFragment, "AdDialog");
                            // commitAllowingStateLoss lets the transaction commit even after the
                            // host activity has saved its state, where a plain commit would throw.
                            ft.commitAllowingStateLoss();
                            ft.show(newFragment);
                        }
                    }
                }
                checkSignIn();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResponse(Object o) {
            handleResponse((JSONObject) o);
        }
    }

    class AdErrorListener implements Response.ErrorListener {
        AdErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed advert request still moves on to the sign-in check, so the daily prompt
            // does not depend on the advert server.
            checkSignIn();
        }
    }

    class NetworkBadRunnable implements Runnable {
        NetworkBadRunnable() {
        }

        @Override
        public void run() {
            // Posted two seconds after reloadData finds no network. With nothing loaded yet, the
            // failure page is shown; otherwise the old list stays on screen and a network-bad
            // toast appears.
            if (categories == null || categories.isEmpty()) {
                showState(2);
                return;
            }
            showState(3);
            MethodUtil.getInstance().showToast(mainActivity, getString(R.string.network_bad), 0);
        }
    }

    /**
     * Shows the cached book store data first, then refreshes it from the network.
     */
    public class CacheLoadTask extends AsyncTask {
        /**
         * Runs on the background thread. It reads the cached category file and returns its "list"
         * array, and as side effects sets recommendName and the search fields from the same JSON.
         * A JSONException yields null, which applyCachedCategories handles like an empty cache.
         */
        protected JSONArray loadCachedJson(Object... params) {
            JSONArray jsonArray = null;
            String cachedData = CacheFiles.read(MXRConstant.BOOK_STORE_DATA_FILE);
            try {
                JSONObject jObject = new JSONObject(cachedData);
                jsonArray = jObject.optJSONArray("list");
                BookStoreNewFragment.this.recommendName = JsonUtils.getString(jObject, "recommendName");
                BookStoreNewFragment.this.applySearchParams(false, jObject);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = null;
            }
            return jsonArray;
        }

        /**
         * Runs on the main thread with the background result. An empty or missing cache falls back
         * to a network load, or, when offline, to the failure page after two seconds. A non-empty
         * cache is shown at once and isLoading is cleared; banners are then requested and, when
         * online, fresh categories replace the cached ones through CategoryResponseListener.
         */
        protected void applyCachedCategories(JSONArray result) {
            if (result == null || result.length() <= 0) {
                if (MethodUtil.getInstance().checkNetwork(BookStoreNewFragment.this.mainActivity)) {
                    BookStoreNewFragment.this.loadCategories();
                } else {
                    BookStoreNewFragment.this.messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showState(2);
                        }
                    }, 2000);
                }
            } else {
                // Clearing isLoading here lets later category errors show the network-bad toast
                // while cached content is on screen.
                BookStoreNewFragment.this.isLoading = false;
                recommendText.setText(recommendName);
                // The list is cleared and refilled in place because bookListAdapter holds this
                // same instance; assigning a new list would leave the adapter showing the old one.
                categories.clear();
                for (int i = 0; i < result.length(); i++) {
                    BookStoreCategory category = CategoryParser.parseCategory(result.optJSONObject(i));
                    // Categories whose parsed items are null are dropped, so the adapter never
                    // receives an entry without items.
                    if (category.getItems() != null) {
                        categories.add(category);
                    }
                }
                bookListAdapter.notifyDataSetChanged();
                showState(3);
                // initData has already requested banners, so this issues a second banner request
                // once the cached categories are visible.
                loadBanners();
                if (MethodUtil.getInstance().checkNetwork(BookStoreNewFragment.this.mainActivity)) {
                    loadCategories();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCachedJson(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyCachedCategories((JSONArray) o);
        }
    }

    class LoadFailedRunnable implements Runnable {
        LoadFailedRunnable() {
        }

        @Override
        public void run() {
            // Used by the retry link on the failure page when there is still no network: after two
            // seconds the failure page simply comes back.
            showState(2);
        }
    }

    class CategoryResponseListener implements Response.Listener {
        CategoryResponseListener() {
        }

        /**
         * Applies a fresh category response, ignoring any that arrive after onDestroy. Errors and
         * empty lists keep whatever is on screen and show the failure page only when nothing has
         * been loaded. A non-empty list replaces the categories, resets the scroll and is written
         * to the cache file that CacheLoadTask reads on the next start.
         */
        public void handleResponse(JSONObject response) {
            if (isViewActive) {
                if (ResponseChecker.isError(response)) {
                    ResponseChecker.handleError(response);
                    if (categories == null || categories.isEmpty()) {
                        showState(2);
                    } else {
                        showState(3);
                        // The toast is held back while isLoading is still set, and isLoading is
                        // cleared either way, so later errors do toast.
                        if (!isLoading) {
                            MethodUtil.getInstance().showToast(mainActivity, getString(R.string.network_bad), 0);
                        }
                    }
                    isLoading = false;
                    return;
                }
                String body = ResponseDecoder.decode(response.optString("Body"));
                try {
                    JSONObject object = new JSONObject(body);
                    JSONArray array = object.optJSONArray("list");
                    if (object.has("templateName")) {
                        templateName = JsonUtils.getString(object, "templateName");
                        // getParentFragment is cast to BookSecondFragment, so when the response
                        // carries templateName, this fragment has to sit inside that parent, or
                        // have no parent and get null, for the cast to succeed.
                        secondFragment = (BookSecondFragment) getParentFragment();
                        if (secondFragment != null) {
                            secondFragment.showRecommendName(templateName, tempId);
                        }
                    }
                    if (array != null && array.length() > 0) {
                        recommendName = JsonUtils.getString(object, "recommendName");
                        recommendText.setText(recommendName);
                        // The search fields come from the same response, so later category, banner
                        // and click requests use the server's tempId, search and param.
                        applySearchParams(false, object);
                        categories.clear();
                        for (int i = 0; i < array.length(); i++) {
                            BookStoreCategory category = CategoryParser.parseCategory(array.getJSONObject(i));
                            if (category.getItems() != null) {
                                categories.add(category);
                            }
                        }
                        bookListAdapter.notifyDataSetChanged();
                        // The list jumps back to the top and scrollPosition is reset, because the
                        // old offset belongs to the replaced data.
                        bookListView.scrollToPosition(0);
                        scrollPosition = 0;
                        // Only the decoded body of a non-empty response is written to the cache
                        // file, so an empty or failed response never overwrites a good cache.
                        CacheFiles.write(MXRConstant.BOOK_STORE_DATA_FILE, body);
                        showState(3);
                    } else if (clearOnEmpty) {
                        categories.clear();
                        bookListAdapter.notifyDataSetChanged();
                        clearOnEmpty = false;
                        return;
                    } else if (categories == null || categories.isEmpty()) {
                        showState(2);
                    } else {
                        showState(3);
                    }
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (homeButton != null) {
                    // The home button is hidden only for the default query. Example: search
                    // "normal" with param 0 hides it; "normal" with param 12, or any other search
                    // type, shows it so the user can return to the default.
                    if ("normal".equalsIgnoreCase(searchType) && searchParam == 0) {
                        homeButton.setVisibility(View.GONE);
                    } else {
                        homeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onResponse(Object o) {
            handleResponse((JSONObject) o);
        }
    }

    class SignInResponseListener implements Response.Listener {
        SignInResponseListener() {
        }

        /**
         * Shows the sign-in dialog at most once a day per user. When the server reports signState
         * false, today's yyyy-MM-dd date is compared with the date saved under "isShowSignDay"
         * plus userId. Example: the first check of a day shows the dialog and saves that date, a
         * second check the same day finds a match and shows nothing, and the next day shows it
         * again.
         */
        public void handleResponse(JSONObject response) {
            if (!ResponseChecker.isError(response)) {
                String body = ResponseDecoder.decode(response.optString("Body"));
                try {
                    if (!new JSONObject(body).optBoolean("signState")) {
                        String lastShownDay = PreferenceUtil.getString(BookStoreNewFragment.this.getActivity(), "isShowSignDay" + BookStoreNewFragment.this.userId, "");
                        String today = TimeFormatter.format(new Date(), "yyyy-MM-dd");
                        if (!lastShownDay.equals(today)) {
                            SignInDialog newFragment = SignInDialog.newInstance();
                            FragmentTransaction ft = BookStoreNewFragment.this.mainActivity.getSupportFragmentManager().beginTransaction();
                            ft.add(newFragment, "AdSignDialog");
                            ft.commitAllowingStateLoss();
                            ft.show(newFragment);
                            PreferenceUtil.putString(BookStoreNewFragment.this.getActivity(), "isShowSignDay" + BookStoreNewFragment.this.userId, today);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponse(Object o) {
            handleResponse((JSONObject) o);
        }
    }

    class SignInErrorListener implements Response.ErrorListener {
        SignInErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed sign-in check is only logged; no dialog appears.
            MXRDebug.print("error");
        }
    }

    class CategoryErrorListener implements Response.ErrorListener {
        CategoryErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Mirrors the error branch of CategoryResponseListener for failures at the network
            // level: failure page when nothing is loaded, otherwise the old list plus a toast
            // unless isLoading is still set.
            if (isViewActive) {
                if (BookStoreNewFragment.this.categories == null || categories.isEmpty()) {
                    showState(2);
                } else {
                    showState(3);
                    if (!isLoading) {
                        MethodUtil.getInstance().showToast(mainActivity, getString(R.string.network_bad), 0);
                    }
                }
                isLoading = false;
            }
        }
    }

    /**
     * 展示每个加载状态的界面。
     *
     * @param pagId 显示哪个加载状态
     */
    private void showState(int pagId) {
        // All three panels are hidden first, so 1 leaves only the loading panel, 2 only the
        // failure panel and 3 only the book list; any other value hides all three.
        loadingLayout.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
        bookListView.setVisibility(View.GONE);
        switch (pagId) {
            case 1:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                loadFailedLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                bookListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public BookStoreNewFragment() {
        // The Handler is created in the constructor, so it is bound to the looper of the thread
        // that builds the fragment; message 3 and the delayed runnables all run on that looper.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The first banner message creates the adapter over the shared banners list
                    // and attaches it if the recycler exists. Later messages only notify, because
                    // showBanners refills that same list in place.
                    case 3:
                        if (bannerAdapter != null) {
                            bannerAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            bannerAdapter = new BannerAdapter(mainActivity, (ArrayList) banners);
                            bannerAdapter.setBannerListener(BookStoreNewFragment.this);
                            if (bannerRecycler != null) {
                                bannerRecycler.setAdapter(bannerAdapter);
                                break;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        };
    }

    public static BookStoreNewFragment newInstance() {
        return new BookStoreNewFragment();
    }

    /**
     * Reads from the BookStoreData preferences file; it returns empty text when the fragment is
     * detached and getActivity is null, or when the key is absent.
     */
    private String readBookStoreCache(String key) {
        if (getActivity() == null) {
            return "";
        }
        return getActivity().getSharedPreferences("BookStoreData", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Returns the saved adverts followed by incoming ones whose ids are not already saved, and
     * records in has_new_data whether any were new; it removes matched entries from newItems.
     * Example: saved ids 1,2 and incoming 2,3 give 1,2,3 with has_new_data true, while incoming
     * 1,2 gives 1,2 with false. A saved entry wins over an incoming one with the same id, so its
     * click flag survives. If both lists are null, the result is empty and the flag is left as it
     * was.
     */
    private List<AdvertisementModel> mergeAdvertisements(List<AdvertisementModel> newItems, List<AdvertisementModel> existingItems) {
        List<AdvertisementModel> mergedList = new ArrayList();
        if (existingItems != null && newItems != null) {
            for (AdvertisementModel cachedItem : existingItems) {
                for (AdvertisementModel incomingItem : newItems) {
                    if (incomingItem.getAdId() == cachedItem.getAdId()) {
                        // The removal is followed by break, so the inner loop never steps past the
                        // change, and each saved entry removes at most one incoming entry with its
                        // id.
                        newItems.remove(incomingItem);
                        break;
                    }
                }
            }
            mergedList.addAll(existingItems);
            mergedList.addAll(newItems);
            if (newItems.size() == 0) {
                PreferenceUtil.putBoolean(getActivity(), "has_new_data", false);
            } else {
                PreferenceUtil.putBoolean(getActivity(), "has_new_data", true);
            }
        } else if (existingItems != null && newItems == null) {
            PreferenceUtil.putBoolean(getActivity(), "has_new_data", false);
            mergedList.addAll(existingItems);
        } else if (existingItems == null && newItems != null) {
            PreferenceUtil.putBoolean(getActivity(), "has_new_data", true);
            mergedList.addAll(newItems);
        }
        return mergedList;
    }

    private void initViews(View v) {
        // Builds the view state that everything else depends on: the categories list, its adapter
        // and the banner header. It must run before initData and bindListeners, which use these
        // fields.
        this.isViewActive = true;
        this.categories = new ArrayList();
        this.statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this.mainActivity);
        recommendText = (TextView) v.findViewById(R.id.tv_recommend);
        recommendLayout = (LinearLayout) v.findViewById(R.id.ll_recommend);
        homeButton = (ImageView) v.findViewById(R.id.home_btn);
        searchButton = (ImageView) v.findViewById(R.id.search_btn);
        homeButton.setVisibility(View.GONE);
        loadFailedLayout = (LinearLayout) v.findViewById(R.id.load_failed);
        loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loading);
        loadFailedText = (TextView) v.findViewById(R.id.tv_load_failed);
        loadFailedNetText = (TextView) v.findViewById(R.id.tv_load_failed_net);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar_bookstore);
        // Posting the sizing step to the toolbar delays it until after layout, when getHeight can
        // report the measured height.
        this.toolbar.post(new ToolbarSizeRunnable());

        bookListView = (XRecyclerView) v.findViewById(R.id.xrv_book_list);
        bookListView.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        bookListAdapter = new BookListAdapter2(mainActivity, categories);
        bookListView.setAdapter(bookListAdapter);
        bookListView.addItemDecoration(new SpaceItemDecoration((int) mainActivity.getResources().getDimension(R.dimen.login_register_10)));
        // Pull-to-refresh and load-more are both off; refreshes come from the home button, the
        // retry link and the other reload paths.
        bookListView.setPullRefreshEnabled(false);
        bookListView.setLoadingMoreEnabled(false);
        // The banner carousel and the word-link marquee live in a header view that is inflated
        // without a parent and added to the list, so they scroll with the categories.
        View headerView = LayoutInflater.from(mainActivity).inflate(R.layout.fragment_book_store_banner, null);

        bannerRecycler = (RecyclerView) headerView.findViewById(R.id.rv_banner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        bannerRecycler.setLayoutManager(layoutManager);
        // Nested scrolling is turned off for the horizontal banner list inside the vertical list.
        bannerRecycler.setNestedScrollingEnabled(false);
        marqueeView = (MarqueeView) headerView.findViewById(R.id.word_marquee_view);
        wordLinkLayout = (LinearLayout) headerView.findViewById(R.id.word_link_layout);
        bookListView.addHeaderView(headerView);
        if (mainActivity != null && Build.VERSION.SDK_INT >= 21) {
            mainActivity.setTabBarVisible(false);
        }
        // The home-button animation depends on two stored values: whether home was ever clicked,
        // and ARUtil's stored temp id, which is separate from the tempId field. Clicked before
        // with a stored id of 0: animate once and store 1. Clicked before with any other id:
        // static icon. Never clicked: always animate, storing 1 if the id was 0.
        if (ARUtil.getInstance().isClickHomeBtn(mainActivity)) {
            if (ARUtil.getInstance().getTempId(mainActivity) == 0) {
                ARUtil.getInstance().startAnimDrawable(homeButton);
                ARUtil.getInstance().setTempId(mainActivity, 1);
            } else {
                homeButton.setBackgroundResource(R.drawable.select_btn_home);
            }
        } else {
            ARUtil.getInstance().startAnimDrawable(homeButton);
            if (ARUtil.getInstance().getTempId(mainActivity) == 0) {
                ARUtil.getInstance().setTempId(mainActivity, 1);
            }
        }
    }

    private void saveBookStoreCache(String key, String data) {
        if (getActivity() != null) {
            // commit writes synchronously; nothing is written while the fragment is detached.
            getActivity().getSharedPreferences("BookStoreData", Context.MODE_PRIVATE).edit().putString(key, data).commit();
        }
    }

    private void applySearchParams(boolean isReset, JSONObject response) {
        // With isReset true, the search type goes back to "normal" and param to 0, and tempId is
        // left unchanged. Otherwise the three values come from the JSON, where an absent or zero
        // tempId becomes 1. Example: {"search":"hot","tempId":5,"param":8} sets hot, 5 and 8, and
        // {"search":"normal","tempId":0,"param":0} sets normal, 1 and 0. A null response changes
        // nothing.
        if (!isReset) {
            if (response != null) {
                searchType = JsonUtils.getString(response, "search");
                if (response.optInt("tempId") == 0) {
                    tempId = 1;
                } else {
                    tempId = response.optInt("tempId");
                }
                searchParam = response.optInt("param");
            }
        } else {
            searchType = "normal";
            searchParam = 0;
        }
    }

    private void showBanners(String data) {
        List<PressBanner> bannerList = ConnectServerFacade.getInstance().parseBanners(data);
        // Banners change only when parsing yields at least one, so empty or failed data leaves the
        // current banners on screen. The shared list is refilled before the message is sent, so
        // the handler's notify sees the new entries.
        if (this.messageHandler != null && bannerList != null && bannerList.size() > 0) {
            Message msg = new Message();
            msg.what = bannerMessageWhat;
            banners.clear();
            banners.addAll(bannerList);
            Log.d("BookStoreNewFragment", "parseBanner: " + data);
            messageHandler.sendMessage(msg);
        }
    }

    private void saveWordLinkCache(String response) {
        if (getActivity() != null) {
            // Word links are cached through PreferenceUtil under the wordCacheKey value, not in
            // the BookStoreData preferences file that holds banners.
            PreferenceUtil.putString(getActivity(), "BookStoreDataWord", response);
        }
    }

    private void showWordLinks(String data) {
        // Parses the text as a JSON array of word links. With no links the word-link row is
        // hidden; otherwise the row is shown and the marquee gets the list and a click handler.
        // Any exception, such as text that is not a JSON array, is swallowed and leaves the
        // marquee as it was.
        Log.d("BookStoreNewFragment", "parseWordLinkList: " + data);
        try {
            this.wordLinks = HomeWordLink.parseList(new JSONArray(data));
            if (this.wordLinks == null || this.wordLinks.size() == 0) {
                if (wordLinkLayout != null) {
                    wordLinkLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            if (wordLinkLayout != null) {
                wordLinkLayout.setVisibility(View.VISIBLE);
            }
            marqueeView.setWordLinks(wordLinks);
            marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(HomeWordLink entryBean) {
                    DataStatistics.getInstance(mainActivity).addUmengAction("onWordLinkClick");
                    if (entryBean != null) {
                        String message = entryBean.positionContent;
                        // The click is routed by the link's position code, with positionContent as
                        // the argument: 0 and 6 open it as a URL, 1 a topic, 2 the brain-war or
                        // exam screen, 3 a book list by tag, 4 a book detail, 5 a search, and 7
                        // the popularity page. Other codes do nothing.
                        switch (entryBean.position) {
                            case 0:
                            case 6:
                                if (mainActivity instanceof FragmentActivity) {
                                    // Version, type and user id are added to the URL before it
                                    // goes to WordLinkActivity; a host that is not a
                                    // FragmentActivity gets a BannerWebDialog with the raw content
                                    // instead.
                                    String messageWithUrlSinger = UrlHelper.addUserId(mainActivity, UrlHelper.addVersionAndType(mainActivity, message));
                                    try {
                                        int start;
                                        String otherMessageWithSign = messageWithUrlSinger.substring(messageWithUrlSinger.indexOf("para=") + 5);
                                        int endLike = otherMessageWithSign.indexOf("&");
                                        if (endLike == -1) {
                                            start = otherMessageWithSign.length();
                                        } else {
                                            start = endLike;
                                        }
                                        ResponseDecoder.decode(otherMessageWithSign.substring(0, start));
                                    } catch (Exception e) {
                                    }
                                    Intent intent = new Intent(mainActivity, WordLinkActivity.class);
                                    intent.putExtra("MessageUrl", messageWithUrlSinger);
                                    startActivity(intent);
                                    return;
                                }
                                new BannerWebDialog(mainActivity, message).show();
                                return;
                            case 1:
                                Intent intent2 = new Intent(mainActivity, TopicPageActivity.class);
                                // A topic id that is not numeric is sent as -1.
                                intent2.putExtra("topicId", StringKit.isNumeric(message) ? Integer.parseInt(message) : -1);
                                startActivity(intent2);
                                return;
                            case 2:
                                // Content "0" opens the brain-war screen without any check; any
                                // other value needs network and login first and is then parsed as
                                // the exam id.
                                if ("0".equals(message)) {
                                    Intent startBrain = new Intent(getContext(), BrainWarActivity.class);
                                    getContext().startActivity(startBrain);
                                    return;
                                } else if (MethodUtil.getInstance().checkNetAndLogin(BookStoreNewFragment.this.mainActivity)) {
                                    Intent intent5 = new Intent(mainActivity, ExamActivity.class);
                                    intent5.putExtra("qaId", Integer.parseInt(message));
                                    startActivity(intent5);
                                    return;
                                } else {
                                    return;
                                }
                            case 3:
                                Intent intentBookBall = new Intent(mainActivity, BooksActivity.class);
                                intentBookBall.putExtra("tagId", Integer.parseInt(message));
                                intentBookBall.putExtra("message_center_param", "letter");
                                intentBookBall.putExtra("download_source_type", 6);
                                startActivity(intentBookBall);
                                return;
                            case 4:
                                Intent intent4 = new Intent(mainActivity, BookDetailActivity.class);
                                intent4.putExtra("bookGUID", message);
                                startActivity(intent4);
                                return;
                            case 5:
                                Intent intent6 = new Intent(mainActivity, BookSearchActivity.class);
                                intent6.putExtra("pressID", "-1");
                                intent6.putExtra("searchKey", message);
                                startActivity(intent6);
                                return;
                            case 7:
                                mainActivity.startActivity(new Intent(mainActivity, X5WebPopularityActivity.class));
                                return;
                            default:
                                return;
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void refreshMainState() {
        // Refreshes the host activity's magic lamp helper; it runs last in onViewCreated.
        mainActivity.getMagicLampHelper().refresh();
    }

    private void loadGiveBooks() {
        // With no network nothing happens, and adverts are not requested either. A server error,
        // an empty body or a list with fewer than two entries sets .has_get_give_book and moves on
        // to loadAds. Otherwise the books are saved to .give_book_list and shown in a
        // GiveBookDialog, and no adverts are requested from here. The age parameter comes from the
        // logged-in account.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) != null) {
            String age = MXRDBManager.getInstance(getActivity()).getLoginAge();
            JsonRequest jsonRequest = new JsonRequest(0, URLS.GIVE_BOOKS_URL + "?age=" + age, null,
                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {
                            if (ResponseChecker.isError(response)) {
                                PreferenceUtil.putBoolean(mainActivity, ".has_get_give_book", true);
                                loadAds();
                                return;
                            }
                            String body = JsonUtils.getString(response, "Body");
                            if (StringKit.isEmpty(body)) {
                                PreferenceUtil.putBoolean(mainActivity, ".has_get_give_book", true);
                                loadAds();
                                return;
                            }
                            String decodedStr = ResponseDecoder.decode(body);
                            List<Book> books = new ArrayList();
                            try {
                                JSONArray arrayList = new JSONObject(decodedStr).optJSONArray("list");
                                // Example: a list of exactly one book counts as nothing to give,
                                // the same as an empty list.
                                if (arrayList == null || arrayList.length() <= 1) {
                                    PreferenceUtil.putBoolean(mainActivity, ".has_get_give_book", true);
                                    loadAds();
                                    return;
                                }
                                for (int i = 0; i < arrayList.length(); i++) {
                                    JSONObject pictureJsonObject = arrayList.optJSONObject(i);
                                    String bookId = pictureJsonObject.optString("bookGuid");
                                    String bookName = JsonUtils.getString(pictureJsonObject, "bookName");
                                    String bkMsg = JsonUtils.getString(pictureJsonObject, "bookIconUrl");
                                    int mUnlockType = pictureJsonObject.optInt("bookUnlockType");
                                    String mLockedPage = pictureJsonObject.optString("bookLockedPage");
                                    Book book = new Book();
                                    book.setGUID(bookId);
                                    book.setBookName(bookName);
                                    book.setCoverImagePath(bkMsg);
                                    book.setUnlockType(mUnlockType);
                                    book.setLockedPage(mLockedPage);
                                    // Fields this response does not supply get fixed values: type
                                    // "0", an empty file-list URL and create date, and size 0.
                                    book.setBookType("0");
                                    book.setFileListURL("");
                                    book.setCreateDate("");
                                    book.setBookSize(0L);
                                    books.add(book);
                                }
                                FileKit.save(getActivity(), books, ".give_book_list");
                                new GiveBookDialog(getActivity(), books).show();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((JSONObject) o);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadAds();
                        }
                    });
            RequestQueueManager.getInstance().addRequest(jsonRequest);
        }
    }

    private void openQaAd(AdvertisementModel entity) {
        // isLoggedIn shows a toast when offline or a login dialog when logged out. Only the
        // logged-out case sets pendingAdAction, so that refreshUser can open currentAd after
        // login; being offline while logged in leaves nothing pending. A qaId of 0 opens the
        // brain-war screen, any other id an exam.
        if (isLoggedIn()) {
            if (entity.getQaId() == 0) {
                Intent startBrain = new Intent(getContext(), BrainWarActivity.class);
                getContext().startActivity(startBrain);
            } else {
                Intent intentExam = new Intent(mainActivity, ExamActivity.class);
                intentExam.putExtra("qaId", entity.getQaId());
                startActivity(intentExam);
            }
        } else if (!MethodUtil.getInstance().isUserLogin(getActivity())) {
            pendingAdAction = true;
        }
    }

    private void loadAds() {
        // Runs only when a network is available; both listeners then call checkSignIn, unless the
        // advert JSON fails to parse.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) != null) {
            JsonRequest jsonRequest = new JsonRequest(0, URLS.ADVERT_URL, null, new AdResponseListener(), new AdErrorListener());
            RequestQueueManager.getInstance().addRequest(jsonRequest);
        }
    }

    private void openZoneBooks(AdvertisementModel adInfo) {
        // Zone adverts open the book list for the zone id with the same extras that word-link code
        // 3 uses.
        Intent zoneIntent = new Intent(mainActivity, BooksActivity.class);
        zoneIntent.putExtra("tagId", adInfo.getZoneId());
        zoneIntent.putExtra("message_center_param", "letter");
        zoneIntent.putExtra("download_source_type", 6);
        startActivity(zoneIntent);
    }

    private void initData() {
        // isLoading is set so the first load does not toast. The account is read before any
        // request because loadCategories and checkSignIn put userId and deviceId into their URLs.
        // If reading fails, userId stays 0 and deviceId stays null, which string concatenation
        // writes as "null".
        isLoading = true;
        screenWidth = mainActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        try {
            MXRDBManager user = MXRDBManager.getInstance(mainActivity);
            userId = user.getLoginUserID();
            userToken = user.getToken();
            userLevel = user.getLoginAccountType();
            deviceId = DBUserManager.getInstance().getDeviceId(mainActivity, String.valueOf(userId));
        } catch (Exception e) {
        }
        // Banners, cached categories and word links load independently; their responses can arrive
        // in any order.
        loadBanners();
        loadCachedCategories();
        loadWordLinks();
    }

    private void applySearchAd(AdvertisementModel adInfo) {
        // Takes the advert's search type, home-page temp id and id as the new query, then reloads
        // everything with them.
        searchType = adInfo.getSearch();
        tempId = adInfo.getHomePageTempId();
        if (adInfo.getSearch().equals("normal")) {
            searchParam = adInfo.getId();
        } else {
            searchParam = adInfo.getId();
        }
        reloadData();
    }

    private void startCacheLoad() {
        // The task reads the cache file off the main thread and applies it in onPostExecute.
        new CacheLoadTask().execute(new Object[0]);
    }

    private void loadCategories() {
        // Builds the category request from the shared query fields. Example: tempId 5, search
        // "normal" and param 0 give the GET_CATEGORY_DATA pattern formatted with 5, then
        // "?rows=20&page=1&search=normal&param=0&region=" plus regionId, "&topNums=20", a uid made
        // from the user id by ResponseDecoder, Base64 and Uri.encode, and "&deviceId=" plus
        // deviceId.
        String finalUrl = String.format(URLS.GET_CATEGORY_DATA, Integer.valueOf(tempId));
        finalUrl = finalUrl + "?rows=20&page=1&search=" + searchType + "&param=" + searchParam + "&region=" + regionId + "&topNums=20&uid=" + Uri.encode(Base64.encode(ResponseDecoder.encodeToBytes(String.valueOf(userId), true))) + "&deviceId=" + deviceId;
        JsonRequest jsonRequest = new JsonRequest(0, finalUrl, null, new CategoryResponseListener(), new CategoryErrorListener());
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    private void bindListeners() {
        // Wires view clicks to onClick and the list callbacks to this fragment; it runs after
        // initViews has created these views and the adapter.
        recommendLayout.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        loadFailedText.setOnClickListener(this);
        bookListAdapter.setBookListListener(this);
    }

    private void fetchBanners() {
        // The banner URL ends with the current tempId. A good response is decoded, cached under
        // bannerCacheKey and shown; a server error or a failed request shows the last cached
        // banners instead.
        JsonRequest jsonRequest = new JsonRequest(0, URLS.GET_BANNER_LIST + tempId, null,
                new Response.Listener() {
                    public void handleResponse(JSONObject response) {
                        if (ResponseChecker.isError(response)) {
                            String cachedResult = readBookStoreCache(bannerCacheKey);
                            showBanners(cachedResult);
                            return;
                        }
                        String decodedResult = ResponseDecoder.decode(response.optString("Body"));
                        saveBookStoreCache(bannerCacheKey, decodedResult);
                        showBanners(decodedResult);
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JSONObject) o);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showBanners(readBookStoreCache(bannerCacheKey));
            }
        });
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    private void fetchWordLinks() {
        // Follows the same pattern as fetchBanners for the word-link marquee, with its cache kept
        // through PreferenceUtil; the URL does not depend on tempId.
        JsonRequest jsonRequest = new JsonRequest(0, URLS.GET_WORD_LINK_LIST, null, new Response.Listener() {
            public void handleResponse(JSONObject response) {
                if (ResponseChecker.isError(response)) {
                    String cacheResult = readCachedWordLinks();
                    showWordLinks(cacheResult);
                    return;
                }
                String decodedResult = ResponseDecoder.decode(response.optString("Body"));
                saveWordLinkCache(decodedResult);
                showWordLinks(decodedResult);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showWordLinks(readCachedWordLinks());
            }
        });
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    private String readCachedWordLinks() {
        // Returns empty text when the fragment is detached.
        if (getActivity() == null) {
            return "";
        }
        return PreferenceUtil.getString(getActivity(), "BookStoreDataWord");
    }

    private void reloadData() {
        // Shows the loading panel, always requests banners, and requests categories and word links
        // only when online. When offline, NetworkBadRunnable replaces the loading panel two
        // seconds later.
        showState(1);
        boolean isConnected = MethodUtil.getInstance().checkNetwork(mainActivity);
        loadBanners();
        if (isConnected) {
            loadCategories();
            loadWordLinks();
            return;
        }
        messageHandler.postDelayed(new NetworkBadRunnable(), 2000);
    }

    /**
     * Taps are debounced by the shared lastClickTime. Example: taps at 1000, 1500 and 1900 ms open
     * the first and the third only. Module type 3 opens the special topic screen. Any other type
     * opens the book list with the current region, search, param and tempId, so that screen runs
     * the same query.
     */
    @Override
    public void onCategoryClick(int moduleType, BookStoreCategory moduleInfo) {
        if (System.currentTimeMillis() - lastClickTime >= 800) {
            lastClickTime = System.currentTimeMillis();
            DataStatistics.getInstance(mainActivity).pressTypeButton(moduleInfo.getModuleName());
            if (moduleType == 3) {
                startActivity(new Intent(mainActivity, SpecialTopicActivity.class));
                return;
            }
            Intent intent = new Intent(mainActivity, BooksActivity.class);
            intent.putExtra("tagId", moduleInfo.getModuleId());
            intent.putExtra("tagName", moduleInfo.getModuleName());
            intent.putExtra("homePageParam", "&region=" + regionId + "&search=" + searchType + "&param=" + searchParam + "&tempId=" + tempId);
            intent.putExtra("homePage", true);
            intent.putExtra("download_source_type", 5);
            startActivity(intent);
        }
    }

    /**
     * Positions 1 and 2 both open the book detail for the item id. Position 3 first records a
     * collection entry for the parsed item id, then opens the book list with the item's name, icon
     * and description; other positions do nothing.
     */
    @Override
    public void onModuleItemClick(int pos, BookStoreModuleInfo itemInfo) {
        if (System.currentTimeMillis() - lastClickTime >= 800) {
            lastClickTime = System.currentTimeMillis();
            switch (pos) {
                case 1:
                    DataStatistics.getInstance(mainActivity).BookStore_SpecialItemBookCover_Click();
                    Intent intent = new Intent(mainActivity, BookDetailActivity.class);
                    intent.putExtra("bookGUID", itemInfo.getItemId());
                    intent.putExtra("download_source_type", 7);
                    startActivity(intent);
                    return;
                case 2:
                    DataStatistics.getInstance(mainActivity).BookStore_SpecialItemBookCover_Click();
                    Intent intentLise = new Intent(mainActivity, BookDetailActivity.class);
                    intentLise.putExtra("bookGUID", itemInfo.getItemId());
                    intentLise.putExtra("download_source_type", 7);
                    startActivity(intentLise);
                    return;
                case 3:
                    String itemGUID = itemInfo.getItemId();
                    CollectionManager.getInstance().addRecord(MethodUtil.parseTagId(itemGUID), 4, 0, MXRDBManager.getInstance(mainActivity).getLoginUserID(), "", -1, CollectionConfig.getInstance().formatTime(System.currentTimeMillis()));
                    DataStatistics.getInstance(mainActivity).pressItemButton(itemInfo.getItemName());
                    Intent intent2 = new Intent(mainActivity, BooksActivity.class);
                    // tagId falls back to 0 when the item id is empty, not all digits or too large for an int.
                    int tagId = MethodUtil.parseTagId(itemInfo.getItemId());
                    intent2.putExtra("tagId", tagId);
                    intent2.putExtra("tagName", itemInfo.getItemName());
                    intent2.putExtra("special_icon", itemInfo.getItemIcon());
                    intent2.putExtra("special_desc", itemInfo.getItemDesc());
                    intent2.putExtra("download_source_type", 6);
                    startActivity(intent2);
                    return;
                default:
                    return;
            }
        }
    }

    public void showLoginDialog(final Context context) {
        // The dialog cannot be cancelled, so the user has to pick a button. Confirm starts
        // LoginActivity with type 1 and a slide-up animation; cancel also clears pendingAdAction,
        // so no advert opens after a later login. The context is cast to Activity, so it must be
        // one.
        final MaterialDialog mMaterialDialog = MaterialDialogUtil.getDialogCtrlView(context);
        mMaterialDialog.setCancelable(false);
        mMaterialDialog.setContent(R.string.operation_after_login);
        mMaterialDialog.setActionButton(DialogAction.POSITIVE, context.getResources().getText(R.string.confirm_message));
        mMaterialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setActionButton(DialogAction.NEGATIVE, context.getResources().getText(R.string.cancel_message));
        mMaterialDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAdAction = false;
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    public void dispatchAd(AdvertisementModel entity) {
        // currentAd is set before routing so refreshUser can finish a QA advert once the user logs
        // in. Type keys 1 to 9 each map to one open method; any other key does nothing.
        currentAd = entity;
        int typeKey = entity.getTypeKey();
        if (typeKey == 1) {
            openBookAd(entity);
        } else if (typeKey == 2) {
            openChannelAd(entity);
        } else if (typeKey == 3) {
            openClassAd(entity);
        } else if (typeKey == 4) {
            openWebAd(entity);
        } else if (typeKey == 5) {
            openTopicAd(entity);
        } else if (typeKey == 6) {
            openSearchAd(entity);
        } else if (typeKey == 7) {
            openShenDengAd(entity);
        } else if (typeKey == 8) {
            openZoneBooks(entity);
        } else if (typeKey == 9) {
            openQaAd(entity);
        }
    }

    /**
     * Unregisters first, so this flow runs once per registration. If the give-book step is already
     * done, adverts load; otherwise a saved give-book list is shown again, or fetched when none is
     * saved. onInviteStateChecked runs the same steps.
     */
    @Override
    public void onInviteStateLoaded(InviteState state) {
        InviteStateBus.getInstance().unregister(this);
        List<Book> gBooks;
        if (PreferenceUtil.getBoolean(getActivity(), ".has_get_give_book", false)) {
            loadAds();
        } else {
            gBooks = (List) FileKit.getObject(getActivity(), ".give_book_list");
            if (gBooks == null || gBooks.size() <= 0) {
                loadGiveBooks();
            } else {
                new GiveBookDialog(getActivity(), gBooks).show();
            }
        }
    }

    public void checkSignIn() {
        // Both values are turned into text, then encoded by ResponseDecoder and Base64 before
        // going into the query; the response listener decides whether to show the daily sign-in
        // dialog.
        String u = "" + this.userId;
        String d = "" + this.deviceId;
        u = Base64.encode(ResponseDecoder.encode(u, true));
        d = Base64.encode(ResponseDecoder.encode(d, true));
        String url = URLS.GET_SING_DAYS + "?userId=" + u + "&deviceId=" + d;
        JsonRequest jsonRequest = new JsonRequest(0, url, null, new SignInResponseListener(), new SignInErrorListener());
        RequestQueueManager.getInstance().addRequest(jsonRequest);
    }

    public void openWebAd(AdvertisementModel entity) {
        String url = entity.getUrl();
        // Only URLs that already contain "?" get the user, device, level and token parameters from
        // getFinalUrl plus "&user_id="; version and type are then added to every URL. The page
        // opens in MessagePushContentActivity as page 4 with the detail title.
        if (url.contains("?")) {
            url = ConnectServerFacade.getInstance().getFinalUrl(url, this.userId, this.deviceId, this.userLevel, this.userToken) + "&user_id=" + this.userId;
        }
        url = UrlHelper.addVersionAndType(this.mainActivity, url);
        Intent intent = new Intent();
        intent.setClass(getActivity(), MessagePushContentActivity.class);
        intent.putExtra("MessageUrl", url);
        intent.putExtra("mCurrentPage", 4);
        intent.putExtra("mTitleName", getString(R.string.detail_content));
        startActivity(intent);
    }

    @Override
    public void onInviteStateChecked(InviteState state) {
        InviteStateBus.getInstance().unregister(this);
        List<Book> gBooks;
        if (PreferenceUtil.getBoolean(getActivity(), ".has_get_give_book", false)) {
            loadAds();
        } else {
            gBooks = (List) FileKit.getObject(getActivity(), ".give_book_list");
            if (gBooks == null || gBooks.size() <= 0) {
                loadGiveBooks();
            } else {
                new GiveBookDialog(getActivity(), gBooks).show();
            }
        }
    }

    public void loadCachedCategories() {
        startCacheLoad();
    }

    public void openBookAd(AdvertisementModel entity) {
        String bookGuid = entity.getBookGuid();
        Intent intent = new Intent(mainActivity, BookDetailActivity.class);
        intent.putExtra("bookGUID", bookGuid);
        // Book adverts pass download source 10, while the other open paths pass their own values.
        intent.putExtra("download_source_type", 10);
        startActivity(intent);
    }

    public void loadBanners() {
        fetchBanners();
    }

    public void openTopicAd(AdvertisementModel entity) {
        String topicName = entity.getTopicName();
        int topicId = entity.getTopicId();
        Intent topicIntent = new Intent(mainActivity, TopicPageActivity.class);
        // Both topic name and id are passed, while word-link code 1 sends only the id.
        topicIntent.putExtra("topicName", topicName);
        topicIntent.putExtra("topicId", topicId);
        startActivity(topicIntent);
    }

    public void loadWordLinks() {
        fetchWordLinks();
    }

    public void openClassAd(AdvertisementModel entity) {
        Intent categoryIntent = new Intent(mainActivity, BooksActivity.class);
        // Picks the category depth from which ids are -1. Example: class1 3 with class2 -1 opens
        // one layer with tag and tab 3; class2 7 with class3 -1 uses tag 3 and tab 7; class3 9
        // uses tag 7 and tab 9. The advert parser stores -1 for null levels.
        if (entity.getClass2Id() == -1) {
            categoryIntent.putExtra("laypertype", "one_layer");
            categoryIntent.putExtra("tagId", entity.getClass1Id());
            categoryIntent.putExtra("tagName", entity.getClass1Name());
            categoryIntent.putExtra("tabId", entity.getClass1Id());
            categoryIntent.putExtra("tabName", entity.getClass1Name());
        } else if (entity.getClass3Id() == -1) {
            categoryIntent.putExtra("tagId", entity.getClass1Id());
            categoryIntent.putExtra("tagName", entity.getClass1Name());
            categoryIntent.putExtra("tabId", entity.getClass2Id());
            categoryIntent.putExtra("tabName", entity.getClass2Name());
        } else {
            categoryIntent.putExtra("tagId", entity.getClass2Id());
            categoryIntent.putExtra("tagName", entity.getClass2Name());
            categoryIntent.putExtra("tabId", entity.getClass3Id());
            categoryIntent.putExtra("tabName", entity.getClass3Name());
        }
        categoryIntent.putExtra("download_source_type", 4);
        startActivity(categoryIntent);
    }

    public void openChannelAd(AdvertisementModel entity) {
        // Channel type 3 goes to the special topic screen, like module type 3 in onCategoryClick.
        // Otherwise the list uses the advert's own search, param and tempId, not the fragment's
        // fields.
        if (entity.getChannelType() == 3) {
            startActivity(new Intent(mainActivity, SpecialTopicActivity.class));
            return;
        }
        Intent moduleIntent = new Intent(mainActivity, BooksActivity.class);
        moduleIntent.putExtra("tagId", entity.getModuleId());
        moduleIntent.putExtra("tagName", entity.getModuleName());
        moduleIntent.putExtra("homePageParam", "&region=" + this.regionId + "&search=" + entity.getChannelSearch() + "&param=" + entity.getChannelParam() + "&tempId=" + entity.getTempId());
        moduleIntent.putExtra("homePage", true);
        moduleIntent.putExtra("download_source_type", 4);
        startActivity(moduleIntent);
    }

    public boolean isLoggedIn() {
        // Returns true only with a network and a logged-in user. When offline it toasts and
        // returns false without asking for a login; when online but logged out it shows the login
        // dialog and returns false.
        if (ConnectServerFacade.getInstance().checkNetwork(mainActivity) == null) {
            Toast.makeText(mainActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else if (!MethodUtil.getInstance().isUserLogin(mainActivity)) {
            showLoginDialog(mainActivity);
            return false;
        } else {
            return true;
        }
        return false;
    }

    public void resetToHome() {
        // Returns to the default query: search "normal", param 0 and tempId back to
        // MXRConstant.TEMP_ID, where applySearchParams(true, ...) would keep tempId. Banners
        // always reload and categories reload only online; word links are not reloaded.
        // needsRefresh makes onStop save the recommend flag.
        DataStatistics.getInstance(mainActivity).addUmengAction("onHomeButtonClick");
        ARUtil.getInstance().setClickHomeBtn(mainActivity, true);
        homeButton.setBackgroundResource(R.drawable.select_btn_home);
        needsRefresh = true;
        searchType = "normal";
        searchParam = 0;
        tempId = MXRConstant.TEMP_ID;
        showState(1);
        loadBanners();
        if (MethodUtil.getInstance().checkNetwork(mainActivity)) {
            loadCategories();
        } else {
            // The offline fallback matches NetworkBadRunnable: failure page when nothing is
            // loaded, otherwise the old list plus a toast.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (categories == null || categories.isEmpty()) {
                        showState(2);
                        return;
                    }
                    showState(3);
                    MethodUtil.getInstance().showToast(mainActivity, getString(R.string.network_bad), 0);
                }
            }, 2000);
        }
        // The button hides itself because the default query is now active.
        if (homeButton != null) {
            homeButton.setVisibility(View.GONE);
        }
    }

    public void openShenDengAd(AdvertisementModel currAd) {
        // Takes no data from the advert; the activity opens the same way for every type 7 advert.
        Intent intent = new Intent(mainActivity, ShenDengActivity.class);
        startActivity(intent);
    }

    /**
     * Event-bus message carrying a template id; ids 0, 1 and 2 are ignored. Any other id, such as
     * 7, becomes tempId, resets search and param, and reloads banners, categories and word links
     * without showing the loading panel. clearOnEmpty lets an empty result clear the old list, and
     * needsRefresh is cleared.
     */
    @Subscribe
    public void getParam(OttoEvent event) {
        if (!(event.getTempId() == 0 || event.getTempId() == 1 || event.getTempId() == 2)) {
            tempId = event.getTempId();
            needsRefresh = false;
            clearOnEmpty = true;
            applySearchParams(true, null);
            loadBanners();
            loadCategories();
            loadWordLinks();
        }
    }

    public void openSearchAd(AdvertisementModel entity) {
        applySearchAd(entity);
    }

    /**
     * A failed login drops any advert waiting in pendingAdAction.
     */
    @Subscribe
    public void loginFailed(BusLoginFail busLoginfail) {
        pendingAdAction = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles the result of the recommend screen started from onClick with request code 0; the
     * request code itself is not checked. resultCode 0 is the platform's RESULT_CANCELED value.
     * Data returned with that result carries the chosen RecommendBook under "recommend_into",
     * whose search, param and tempId become the query before the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 && data != null) {
            needsRefresh = true;
            RecommendBook recourdBook = (RecommendBook) data.getSerializableExtra("recommend_into");
            searchType = recourdBook.getSearch();
            searchParam = recourdBook.getParam();
            tempId = recourdBook.getTempId();
            showState(1);
            loadBanners();
            if (MethodUtil.getInstance().checkNetwork(mainActivity)) {
                loadCategories();
            } else {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (categories == null || categories.isEmpty()) {
                            showState(2);
                            return;
                        }
                        showState(3);
                        MethodUtil.getInstance().showToast(mainActivity, getString(R.string.network_bad), 0);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Both onAttach overloads cast the host to MainManageActivity, so the fragment can only be
     * attached to that activity; mainActivity serves as the context for views, dialogs, intents
     * and the tab bar.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mainActivity = (MainManageActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainManageActivity) context;
    }

    /**
     * A null tag or a FAIL banner does nothing. Otherwise the click is logged, uploaded with the
     * device id, recorded as a collection entry for the numeric banner id, and routed by banner
     * type with the banner content as its argument.
     */
    @Override
    public void onBannerItemClick(View view) {
        PressBanner tag = (PressBanner) view.getTag();
        if (tag != null && tag.getBannerType() != MXRConstant.BANNER_TYPE.FAIL) {
            DataStatistics.getInstance(this.mainActivity).addUmengAction("onBannerClick", tag.getBannerID());
            String param = tag.getBannerContent();
            if (tag != null) {
                String uId = String.valueOf(MXRDBManager.getInstance(this.mainActivity).getLoginUserID());
                ConnectServerFacade.getInstance().uploadBannerClick(new String[]{DBUserManager.getInstance().getDeviceId(this.mainActivity, uId), tag
                        .getBannerID()
                });
                CollectionManager.getInstance().addRecord(Integer.parseInt(tag.getBannerID()), 2, 0, MXRDBManager.getInstance(this.mainActivity).getLoginUserID(), "", -1, CollectionConfig.getInstance().formatTime(System.currentTimeMillis()));
                Intent intentLike;
                switch (tag.getBannerType()) {
                    case WEB:
                    case UN_KNOW:
                        if (this.mainActivity instanceof FragmentActivity) {
                            String info = UrlHelper.addUserId(this.mainActivity, UrlHelper.addVersionAndType(this.mainActivity, param));
                            String guid = "'";
                            try {
                                int endLike;
                                int start;
                                // Takes the value after "para=" up to the next "&" or the end, and
                                // decodes it as the message id. Example: "...&para=abc&x=1" yields
                                // the decoded "abc". If decoding fails, the id stays "'".
                                String otherUrlInfo = info.substring(info.indexOf("para=") + 5);
                                endLike = otherUrlInfo.indexOf("&");
                                if (endLike == -1) {
                                    start = otherUrlInfo.length();
                                } else {
                                    start = endLike;
                                }
                                guid = ResponseDecoder.decode(otherUrlInfo.substring(0, start));
                            } catch (Exception e) {
                            }
                            // The message page gets the URL with version, type and user id added,
                            // plus the id decoded from it.
                            intentLike = new Intent(this.mainActivity, MessagePushContentActivity.class);
                            intentLike.putExtra("mCurrentPage", 4);
                            intentLike.putExtra("mTitleName", "详情");
                            intentLike.putExtra("comeFrom", "just_url");
                            intentLike.putExtra("mMsgId", guid);
                            intentLike.putExtra("MessageUrl", info);
                            startActivity(intentLike);
                            return;
                        }
                        new BannerWebDialog(this.mainActivity, param).show();
                        return;
                    case BANNER:
                        // Book banners open the detail screen only when the content is not empty.
                        if (!TextUtils.isEmpty(tag.getBannerContent())) {
                            StoreBook book = new StoreBook();
                            book.setGUID(tag.getBannerContent());
                            ARUtil.getInstance().goBookDetailActivity(this.mainActivity, book, 11, false);
                            return;
                        }
                        return;
                    case TOPIC:
                        intentLike = new Intent(this.mainActivity, TopicPageActivity.class);
                        intentLike.putExtra("topicName", tag.getBannerContent());
                        startActivity(intentLike);
                        return;
                    case SPECIAL_TOPIC:
                        Intent intentBookBall = new Intent(this.mainActivity, BooksActivity.class);
                        intentBookBall.putExtra("tagId", Integer.parseInt(param));
                        intentBookBall.putExtra("message_center_param", "letter");
                        intentBookBall.putExtra("download_source_type", 6);
                        startActivity(intentBookBall);
                        return;
                    case SEARCH:
                        Intent intent6 = new Intent(this.mainActivity, BookSearchActivity.class);
                        intent6.putExtra("pressID", "-1");
                        intent6.putExtra("searchKey", param);
                        startActivity(intent6);
                        return;
                    case QA:
                        // Unlike word-link code 2, content "0" here also needs network and login
                        // before the brain-war screen opens.
                        if ("0".equals(tag.getBannerContent())) {
                            if (MethodUtil.getInstance().checkNetAndLogin(this.mainActivity)) {
                                Intent quesIntent = new Intent(getContext(), BrainWarActivity.class);
                                getContext().startActivity(quesIntent);
                                return;
                            }
                            return;
                        } else if (MethodUtil.getInstance().checkNetAndLogin(this.mainActivity)) {
                            intentLike = new Intent(this.mainActivity, ExamActivity.class);
                            intentLike.putExtra("qaId", Integer.parseInt(tag.getBannerContent()));
                            startActivity(intentLike);
                            return;
                        } else {
                            return;
                        }
                    case POPULARITY:
                        startActivity(new Intent(this.mainActivity, X5WebPopularityActivity.class));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Shares the 800 ms debounce with the list callbacks, so a category tap right after a toolbar
     * tap is also dropped.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime >= 800) {
            lastClickTime = System.currentTimeMillis();
            if (v != null) {
                switch (v.getId()) {
                    case R.id.home_btn:
                        resetToHome();
                        return;
                    case R.id.tv_load_failed:
                        // Retry from the failure page: the loading panel shows, banners always
                        // reload, and categories reload when online; when offline, the failure
                        // page returns after two seconds through LoadFailedRunnable.
                        showState(1);
                        loadBanners();
                        if (MethodUtil.getInstance().checkNetwork(mainActivity)) {
                            loadCategories();
                            return;
                        }
                        messageHandler.postDelayed(new LoadFailedRunnable(), 2000);
                        return;
                    case R.id.ll_recommend:
                        DataStatistics.getInstance(this.mainActivity).BookStore_Recommend_Click();
                        Intent intent7 = new Intent(this.mainActivity, RecommendActivity.class);
                        intent7.putExtra("recommend_info", this.recommendName);
                        // Started for a result so that onActivityResult can apply the
                        // recommendation picked there.
                        startActivityForResult(intent7, 0);
                        getActivity().overridePendingTransition(R.anim.anim_recommend_up, 0);
                        return;
                    case R.id.search_btn:
                        DataStatistics.getInstance(getActivity()).pressSearch();
                        Intent intent3 = new Intent(getActivity(), BookSearchActivity.class);
                        intent3.putExtra("pressID", "-1");
                        startActivity(intent3);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_store_new, container, false);
    }

    /**
     * Clearing isViewActive turns late category responses into no-ops, and removing all callbacks
     * and messages drops pending banner updates and the two-second offline runnables.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isViewActive = false;
        this.messageHandler.removeCallbacksAndMessages(null);
        EventBus2.getInstance().unregister(this);
    }

    /**
     * The tab bar is hidden again on API 21+ each time the fragment becomes visible, as in
     * initViews.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && this.mainActivity != null && Build.VERSION.SDK_INT >= 21) {
            this.mainActivity.setTabBarVisible(false);
        }
    }

    /**
     * Pause and resume are reported to the analytics agent with the host activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.mainActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.mainActivity);
    }

    /**
     * The marquee flips only while the fragment is started; onStop stops it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.marqueeView != null) {
            this.marqueeView.startFlipping();
        }
    }

    /**
     * When the home button or a recommendation has changed the query, the recommend flag is saved
     * as "0" on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.needsRefresh) {
            ARUtil.getInstance().saveRecommendFlag(this.mainActivity, "0");
        }
        if (this.marqueeView != null) {
            this.marqueeView.stopFlipping();
        }
    }

    /**
     * The order matters: the invite-state listener is registered before loading starts, initViews
     * creates the fields that initData and bindListeners use, and the lamp refresh runs last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InviteStateBus.getInstance().register(this);
        initViews(view);
        initData();
        bindListeners();
        refreshMainState();
    }

    /**
     * After a login event the fragment takes the new user and device ids, resets search and param
     * while keeping tempId, and reloads everything. If a QA advert was waiting for the login, it
     * opens now: qaId 0 opens the brain-war screen, any other id the exam.
     */
    @Subscribe
    public void refreshUser(BusLogin busLogin) {
        this.userId = busLogin.getUserId();
        this.deviceId = busLogin.getDeviceId();
        applySearchParams(true, null);
        loadBanners();
        loadCategories();
        loadWordLinks();
        if (this.pendingAdAction && this.currentAd != null) {
            if (this.currentAd.getQaId() == 0) {
                Intent intentBrain = new Intent(getContext(), BrainWarActivity.class);
                getContext().startActivity(intentBrain);
                return;
            }
            Intent intentExam = new Intent(this.mainActivity, ExamActivity.class);
            intentExam.putExtra("qaId", this.currentAd.getQaId());
            startActivity(intentExam);
        }
    }
}
