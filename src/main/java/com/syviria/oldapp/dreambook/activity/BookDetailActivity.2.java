/*
 * Shows the detail screen for one store book. initIntent reads the launch extras and closes the
 * screen when no book GUID arrives. initView binds the layout's views, wires the horizontal
 * resource-number list and its edge arrows, and shows or hides the bottom purchase bar from the
 * purchase-type flag. setTag turns JSON tag strings into clickable chips, and each chip opens a
 * type introduction dialog. initView reads isPurchaseType, so initIntent has to run first; setTag
 * needs llTag and llAll, so initView has to run before it.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.adapter.BookResNumberAdapter;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.view.BookDetailTypeIntroductionDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import com.syviria.oldapp.dreambook.view.widget.GoldenStarView;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 图书详情页
*
*/
public class BookDetailActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * GUID of the book being shown, read from the "bookGUID" extra; when it is null or empty,
     * initIntent shows a toast and finishes the activity.
     */
    private String mBookGUID;
    /**
     * Read from the "purchaseType" extra, which defaults to true when absent; initView uses it to
     * show or hide mLlDetailBottom.
     */
    private boolean isPurchaseType;

    /**
     * Loaded book model; while it is null, getDownloadPercent reports 0.
     */
    private StoreBook mStoreBook;

    /**
     * Taken from the "download_source_type" extra, and 0 when the extra is missing.
     */
    private int mDownloadSourceType;


    private TextProgressBar mCpDownloadState1;
    private TextProgressBar mCpDownloadState2;
    private TextProgressBar mCpDownloadState3;

    /**
     * Rows of string maps backing the resource-number list; this same list object is handed to
     * BookResNumberAdapter in initView.
     */
    private List<Map<String, String>> resList = new ArrayList<>();

    /**
     * Set from the "is_from_magic_lamp" extra, false by default.
     */
    private boolean mIsFromMagicLamp;
    /**
     * Set from the "source_from" extra, false by default.
     */
    private boolean isZhuanqu;

    private Toolbar mToolbar;
    private LinearLayout mLlBookInfo;
    private LinearLayout mLlDetail;
    private LinearLayout mLlQuestion;
    private LinearLayout mLlReadRecommendContent;
    private LinearLayout mLlQuestionStart;
    private LinearLayout mLlZone;
    private LinearLayout mLlComment;
    private LinearLayout mLlDetailBottom;
    private LinearLayout mLlInsideFloat;
    private LinearLayout mLlOutsideFloat;
    private LinearLayout mLlBottomVipBuy;
    private LinearLayout mLlInfo;


    private TextView mTvBookMating;
    private TextView bdVipContent;
    private RelativeLayout bdVip;

    private View themeBanner;
    private TextView title_left;
    private TextView title_text;
    private RecyclerView mRvResNum;
    private ImageView iv_first;
    private ImageView iv_last;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private ImageView mIvVideo;
    private ImageView mImgEgg;
    private ImageView mIvGuide;
    /**
     * Set from the "needActivate" extra, false by default.
     */
    private boolean mNeedActivate;
    private BookResNumberAdapter resNumberAdapter;
    private TextView mTvBookName;
    private View mIvShare;
    private LinearLayout mTvJoinTalk;
    private TextView mTvRecommendChangeList;
    private TextView mTvLookMore;
    private TextView mTvBottomBuyBook;
    private TextView mTvBottomBuyVip;
    private TextView mTvNeedBook;
    private ImageView mIvActivity;
    private CheckBox mCheckbox;
    private LinearLayout llTag;
    private LinearLayout llAll;
    private ImageView mIvCollect;
    private ImageView mIvBuy;
    private LinearLayout mZoneList;
    private DownloadProgressBar mPbDownload;
    private GoldenStarView mRbZan;


    private ImageView mIvBookCover;
    private TextView mTvBookContents;
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    private RecyclerView mRvBookTag;
    private TextView mTvDeclare;
    private FrameLayout mFlDownload;
    private ImageView mIvIsli;
    private ImageView mIvRecommendBookIcon1;
    private ImageView mIvRecommendBookIcon2;
    private ImageView mIvRecommendBookIcon3;
    private ImageView mIvRecommendVip1;
    private ImageView mIvRecommendVip2;
    private ImageView mIvRecommendVip3;
    private TextView mTvRecommendBookTitle1;
    private TextView mTvRecommendBookTitle2;
    private TextView mTvRecommendBookTitle3;
    private LinearLayout mTvNoComment;
    private RelativeLayout mrlCheck;
    private RelativeLayout mRlLoading;
    private FrameLayout mLContent;

    /**
     * Set from the "isUnitFree" int extra, 0 by default.
     */
    private int mIsUnitFree;

    // 评论
    private LinearLayout mLlCommentContainer;


    private LinearLayout zoneBottomll;


    /**
     * Deserialized from the "zonePay" extra; it stays null when the extra is absent.
     */
    private ZonePay mZonePay;
    private TextView zonePayTxt;
    /**
     * Holds the most recently created type introduction dialog; it is shared by all tag chips, so
     * while one chip's dialog is showing, taps on other chips do nothing.
     */
    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;
    /**
     * Read by the resource list's scroll listener: while it is 0 the right arrow can be re-shown,
     * and any other value leaves the arrow's visibility unchanged.
     */
    private int totalVisit;

    /**
     * Rebuilds the tag strip from scratch on every call by clearing llTag first. Each entry is
     * parsed as JSON holding icon, name and type, and becomes one inflated chip. Empty strings are
     * skipped, and an entry that fails to parse or lacks a key is logged and skipped without
     * stopping the loop.
     */
    @Override
    public void setTag(List<String> tagList) {
        // 每项为 JSON：icon、name、type
        // type 1:电子书 2:扫读型 3:栈桥型 4:二次元

        llTag.removeAllViews();
        // A null or empty list hides the whole llAll section; any non-empty list shows it, even
        // when no entry yields a chip.
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                String jsonStr = tagList.get(i);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // getString throws JSONException when a key is missing, which sends
                        // control to the catch below and drops just this entry.
                        String icon = jsonObject.getString("icon");
                        String name = jsonObject.getString("name");
                        String type = jsonObject.getString("type");
                        // Inflated with a null parent, so the chip is attached only by the addView
                        // call at the end of the loop body.
                        View view = View.inflate(this, R.layout.book_tag_item, null);
                        TextView tv = (TextView) view.findViewById(R.ViewIds.tv_title);
                        ImageView iconView = (ImageView) view.findViewById(R.ViewIds.iv_icon);

                        // Declared final because the chip's click listener captures it and passes
                        // it to the dialog later.
                        final BookDetailTypeIntroductionDialog.TypeInfo typeInfo = new BookDetailTypeIntroductionDialog.TypeInfo();
                        List<BookDetailTypeIntroductionDialog.Item> list = new ArrayList<>();
                        // Starts as the type "1" icon, so a type outside "1" to "4" still gets
                        // this drawable, but its typeInfo keeps no title and no item list.
                        int drawableId = R.drawable.icon_bookdetail_intro1;
                        if ("1".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro1;
                            typeInfo.setTitle(getString(R.string.book_detail_type_ebook));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_1_1);
                            item1.setDesc(getString(R.string.ebook_desc_1));
                            // The indexed adds 0, 1 and 2 on an empty list give the same order as
                            // plain appends, so all four type branches build a three-item list in
                            // display order.
                            list.add(0, item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_1_2);
                            item2.setDesc(getString(R.string.ebook_desc_2));
                            list.add(1, item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_1_3);
                            item3.setDesc(getString(R.string.ebook_desc_3));
                            list.add(2, item3);
                            typeInfo.setList(list);
                        } else if ("2".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro2;
                            typeInfo.setTitle(getString(R.string.book_detail_type_scan));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item1.setDesc(getString(R.string.scan_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_2);
                            item2.setDesc(getString(R.string.scan_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_2_3);
                            item3.setDesc(getString(R.string.scan_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        } else if ("3".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro3;
                            typeInfo.setTitle(getString(R.string.book_detail_type_trestle));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_3_1);
                            item1.setDesc(getString(R.string.trestle_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item2.setDesc(getString(R.string.trestle_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_3_3);
                            item3.setDesc(getString(R.string.trestle_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        } else if ("4".equals(type)) {
                            drawableId = R.drawable.icon_bookdetail_intro4;
                            typeInfo.setTitle(getString(R.string.book_detail_type_2dspine));
                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_4_1);
                            item1.setDesc(getString(R.string.spine_desc_1));
                            list.add(item1);
                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_4_2);
                            item2.setDesc(getString(R.string.spine_desc_2));
                            list.add(item2);
                            BookDetailTypeIntroductionDialog.Item item3 = new BookDetailTypeIntroductionDialog.Item();
                            item3.setImgId(R.drawable.img_bookdetail_intro_4_3);
                            item3.setDesc(getString(R.string.spine_desc_3));
                            list.add(item3);
                            typeInfo.setList(list);
                        }

                        // The per-type drawable chosen above is passed to the image helper
                        // together with the icon URL from the JSON.
                        LoadImageHelper.loadURLImage(iconView, icon, drawableId);
                        tv.setText(name);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Drops a tap that MoreClickPreventUtil treats as a repeat, so a
                                // fast double tap cannot open the dialog twice.
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                // A new dialog is built only when none exists or the last one is
                                // no longer showing, so repeated taps never stack dialogs; each
                                // new one carries this chip's typeInfo.
                                if (bookDetailTypeIntroductionDialog == null || !bookDetailTypeIntroductionDialog.isShowing()) {
                                    bookDetailTypeIntroductionDialog = new BookDetailTypeIntroductionDialog(BookDetailActivity.this, typeInfo);
                                    // The dialog can be dismissed with the back key and, per the
                                    // next line, by touching outside it.
                                    bookDetailTypeIntroductionDialog.setCancelable(true);
                                    bookDetailTypeIntroductionDialog.setCanceledOnTouchOutside(true);
                                    bookDetailTypeIntroductionDialog.show();
                                }
                            }
                        });
                        // Chips are appended in list order, so the first tag string becomes the
                        // leftmost chip.
                        llTag.addView(view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            llAll.setVisibility(View.VISIBLE);
        } else {
            llAll.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the launch extras into fields, using the defaults shown when an extra is absent. A
     * null intent leaves mBookGUID null, which the emptiness check then treats like a missing
     * GUID.
     */
    private void initIntent() {
        // 初始化Intent
        Intent intent = getIntent();
        if (intent != null) {
            mBookGUID = intent.getStringExtra("bookGUID");
            mNeedActivate = intent.getBooleanExtra("needActivate", false);
            mIsFromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
            mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
            isZhuanqu = intent.getBooleanExtra("source_from", false);
            mIsUnitFree = intent.getIntExtra("isUnitFree", 0);
            // Defaults to true, so callers that omit the extra get the purchase bar shown.
            isPurchaseType = intent.getBooleanExtra("purchaseType", true);
            mZonePay = (ZonePay) intent.getSerializableExtra("zonePay");
        }
        // finish() only schedules the activity to close; this method still returns normally, so
        // code that runs after it keeps executing with an empty mBookGUID.
        if (TextUtils.isEmpty(mBookGUID)) {
            Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 获取下载进度
     */
    private float getDownloadPercent() {
        // Falls back to 0 while no book has been set, so callers get a number before loading
        // finishes.
        if (mStoreBook != null) {
            return mStoreBook.getDownloadPercent();
        }
        return 0;
    }

    /**
     * Looks up every view the screen uses and sets their first visibility states. It also creates
     * the resource-number adapter over resList and ends by calling the toolbar, zone-list and
     * float setup methods. Each setup method runs after all findViewById calls, so it can use any
     * field bound here.
     */
    private void initView() {
        iv_first = (ImageView) findViewById(R.ViewIds.iv_first);
        iv_last = (ImageView) findViewById(R.ViewIds.iv_last);
        mRvResNum = (RecyclerView) findViewById(R.ViewIds.rv_res_num);
        // Horizontal and not reversed, so item 0 sits at the left edge.
        mRvResNum.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        resNumberAdapter = new BookResNumberAdapter(this, resList);
        mRvResNum.setAdapter(resNumberAdapter);
        // 滑动停止时根据首尾可见项显示或隐藏左右箭头
        mRvResNum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept inside this listener object: each onScrolled call overwrites it, and
            // onScrollStateChanged reads it once the list stops.
            boolean isSlidingToLast = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dx means the last movement went toward the end of the list; a dx of 0
                // or less clears the flag.
                if (dx > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The arrows are updated only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both lookups count only fully visible items and return
                    // RecyclerView.NO_POSITION (-1) when none is fully visible; in that case the
                    // left arrow is shown.
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // For example, with 10 items and items 0 to 3 fully visible when the list
                    // settles, the first position is 0, so the left arrow is hidden.
                    if (firstVisiblePosition == 0) {
                        iv_first.setVisibility(View.INVISIBLE);
                    } else {
                        iv_first.setVisibility(View.VISIBLE);
                    }
                    // With 10 items, settling on items 6 to 9 after a forward swipe hides the
                    // right arrow (9 == 10 - 1). After a backward swipe, or short of the end, the
                    // arrow is shown again only while totalVisit is 0.
                    if (lastVisiblePosition == itemCount - 1 && isSlidingToLast) {
                        iv_last.setVisibility(View.INVISIBLE);
                    } else if (totalVisit == 0) {
                        iv_last.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        collapsing_toolbar_layout = (CollapsingToolbarLayout) findViewById(R.ViewIds.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.ViewIds.barLayout);
        themeBanner = findViewById(R.ViewIds.themeBanner);
        title_left = (TextView) findViewById(R.ViewIds.title_left);
        title_text = (TextView) findViewById(R.ViewIds.title_text);
        // themeBanner is shown on API levels above 19 and removed from the layout on level 19 and
        // below.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }
        // Clicks on title_left go to this activity's onClick.
        title_left.setOnClickListener(this);
        llAll = (LinearLayout) findViewById(R.ViewIds.ll_all);
        llTag = (LinearLayout) findViewById(R.ViewIds.ll_tag);
        mToolbar = (Toolbar) findViewById(R.ViewIds.toolbar);
        mIvShare = findViewById(R.ViewIds.iv_share);
        mIvVideo = (ImageView) findViewById(R.ViewIds.iv_video);
        mIvIsli = (ImageView) findViewById(R.ViewIds.iv_isli);
        mImgEgg = (ImageView) findViewById(R.ViewIds.iv_egg);
        mIvGuide = (ImageView) findViewById(R.ViewIds.iv_guide);
        // The guide image starts hidden, whatever visibility the layout gives it.
        mIvGuide.setVisibility(View.GONE);
        mLoadFailed = (LinearLayout) findViewById(R.ViewIds.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.ViewIds.tv_load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.ViewIds.rl_loading);
        mLContent = (FrameLayout) findViewById(R.ViewIds.fl_content);
        mLlBookInfo = (LinearLayout) findViewById(R.ViewIds.ll_book_info);
        mIvBookCover = (ImageView) findViewById(R.ViewIds.iv_book_cover);
        mTvBookName = (TextView) findViewById(R.ViewIds.tv_book_name);
        mTvNeedBook = (TextView) findViewById(R.ViewIds.tv_need_book);
        mRbZan = (GoldenStarView) findViewById(R.ViewIds.rb_aixin);
        mTvBookMating = (TextView) findViewById(R.ViewIds.tv_book_mating);
        bdVipContent = (TextView) findViewById(R.ViewIds.bd_vip_content);
        bdVip = (RelativeLayout) findViewById(R.ViewIds.bd_vip);
        // A VIP flag of 0 selects the vip_book_detail_open_up text; any other value selects the
        // renew text.
        if (DBUserManager.getInstance().getVipFlag(this) == 0) {
            bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
        } else {
            bdVipContent.setText(getString(R.string.vip_book_detail_renew));
        }
        mLlDetail = (LinearLayout) findViewById(R.ViewIds.ll_detail);
        mTvBookContents = (TextView) findViewById(R.ViewIds.tv_book_contents);
        mTvDeclare = (TextView) findViewById(R.ViewIds.tv_declare);
        mrlCheck = (RelativeLayout) findViewById(R.ViewIds.rl_layout_check);
        mCheckbox = (CheckBox) findViewById(R.ViewIds.checkbox_show_declare);
        mRvBookTag = (RecyclerView) findViewById(R.ViewIds.rv_book_tag);
        mTvJoinTalk = (LinearLayout) findViewById(R.ViewIds.tv_join_talk);
        mLlQuestion = (LinearLayout) findViewById(R.ViewIds.ll_question);
        initRecyclerView();
        mLlReadRecommendContent = (LinearLayout) findViewById(R.ViewIds.ll_read_recommend_content);
        mTvRecommendChangeList = (TextView) findViewById(R.ViewIds.tv_recommend_change_list);
        // The field is typed as ImageView, but the cast needs the layout to declare a
        // RoundedImageView here, or a ClassCastException is thrown; the same holds for the two
        // icons below.
        mIvRecommendBookIcon1 = (RoundedImageView) findViewById(R.ViewIds.iv_recommend_book_icon1);
        mTvRecommendBookTitle1 = (TextView) findViewById(R.ViewIds.tv_recommend_book_title1);
        mCpDownloadState1 = (TextProgressBar) findViewById(R.ViewIds.cp_download_state1);
        mIvRecommendVip1 = (ImageView) findViewById(R.ViewIds.recommend_vip1);
        mIvRecommendBookIcon2 = (RoundedImageView) findViewById(R.ViewIds.iv_recommend_book_icon2);
        mTvRecommendBookTitle2 = (TextView) findViewById(R.ViewIds.tv_recommend_book_title2);
        mCpDownloadState2 = (TextProgressBar) findViewById(R.ViewIds.cp_download_state2);
        mIvRecommendVip2 = (ImageView) findViewById(R.ViewIds.recommend_vip2);
        mIvRecommendBookIcon3 = (RoundedImageView) findViewById(R.ViewIds.iv_recommend_book_icon3);
        mTvRecommendBookTitle3 = (TextView) findViewById(R.ViewIds.tv_recommend_book_title3);
        mCpDownloadState3 = (TextProgressBar) findViewById(R.ViewIds.cp_download_state3);
        mIvRecommendVip3 = (ImageView) findViewById(R.ViewIds.recommend_vip3);
        mLlQuestionStart = (LinearLayout) findViewById(R.ViewIds.ll_question_start);
        mLlZone = (LinearLayout) findViewById(R.ViewIds.ll_zone);
        mZoneList = (LinearLayout) findViewById(R.ViewIds.zoneList);
        mLlComment = (LinearLayout) findViewById(R.ViewIds.ll_comment);
        mLlInsideFloat = (LinearLayout) findViewById(R.ViewIds.ll_inside_float);
        mLlCommentContainer = (LinearLayout) findViewById(R.ViewIds.ll_comment_container);
        // The comment container starts hidden.
        mLlCommentContainer.setVisibility(View.GONE);
        mTvNoComment = (LinearLayout) findViewById(R.ViewIds.no_comment_linear);
        mTvLookMore = (TextView) findViewById(R.ViewIds.tv_look_more);
        mLlDetailBottom = (LinearLayout) findViewById(R.ViewIds.detail_bottom_layout);
        mIvCollect = (ImageView) findViewById(R.ViewIds.iv_collect);
        mIvBuy = (ImageView) findViewById(R.ViewIds.iv_buy);
        mPbDownload = (DownloadProgressBar) findViewById(R.ViewIds.pb_download);
        mIvActivity = (ImageView) findViewById(R.ViewIds.iv_activity);
        mLlOutsideFloat = (LinearLayout) findViewById(R.ViewIds.ll_outside_float);
        mLlBottomVipBuy = (LinearLayout) findViewById(R.ViewIds.ll_bottom_vip_buy);
        mTvBottomBuyBook = (TextView) findViewById(R.ViewIds.tv_bottom_buy_book);
        mTvBottomBuyVip = (TextView) findViewById(R.ViewIds.tv_bottom_vip_buy);
        mFlDownload = (FrameLayout) findViewById(R.ViewIds.fl_download);
        zoneBottomll = (LinearLayout) findViewById(R.ViewIds.zone_bottom_layout);
        zonePayTxt = (TextView) findViewById(R.ViewIds.zone_buy_txt);
        mLlInfo = (LinearLayout) findViewById(R.ViewIds.ll_info);
        // These calls come after every view lookup so they can read any of the fields bound above.
        initToolbar();
        initZoneList();
        showFloat();
        // isPurchaseType must already have been set by initIntent; otherwise the field's default
        // false hides the bottom bar.
        if (isPurchaseType) {
            mLlDetailBottom.setVisibility(View.VISIBLE);
        } else {
            mLlDetailBottom.setVisibility(View.GONE);
        }
    }
}
