/*
 * Runs a book detail screen. initIntent reads the launch extras, and initView then binds every
 * view, sets up the toolbar and zone list, and attaches a layout listener that keeps a floating
 * copy of the comment header in sync. setTag turns JSON tag strings into tappable rows, and each
 * row opens an introduction dialog for its book type. initIntent has to run before initView,
 * because initView reads isPurchaseType to decide whether the bottom bar shows, and that field
 * stays false until initIntent fills it. The rest of the fields are view references that initView
 * fills, or extras that initIntent copies.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for title_left in initView, and the other
 * interfaces let it receive callbacks as a listener for downloads, updates, labels and comments.
 */
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {
    private String mBookGUID;
    private StoreBook mStoreBook;
    //是否为vip 付费
    private boolean isPurchaseType;
    /**
     * Read only by the toolbar navigation handler: true finishes with RESULT_OK plus the book
     * GUID, and false finishes with result code 1000 and no data.
     */
    private boolean isGrade = false;

    private Toolbar mToolbar;
    // banner
    private View mIvShare;
    private ImageView mIvVideo, mIvIsli, mImgEgg, mIvGuide;
    private LinearLayout mLoadFailed;
    private TextView mTvLoadFailed;
    private RelativeLayout mRlLoading;
    private FrameLayout mLContent;
    private RelativeLayout bdVip;
    private TextView bdVipContent;
    // 书籍信息
    private LinearLayout mLlBookInfo;
    private ImageView mIvBookCover;
    private TextView mTvBookName;
    private TextView mTvNeedBook;
    private GoldenStarView mRbZan;
    private TextView mTvReadCount, mTvPublisher, mTvDownloadedCount;

    // 管理
    private TextView mTvDetail, mTvComment;
    private LinearLayout mTvDetailLinear, mTvCommentLinear;
    private View tv_detail_line, tv_comment_line;
    private LinearLayout llTag, llAll;
    private View themeBanner;
    private TextView title_left, title_text;

    // 图书详情
    private LinearLayout mLlDetail;
    private TextView mTvBookContents, mTvDeclare;
    private RelativeLayout mrlCheck;
    private CheckBox mCheckbox;
    private RecyclerView mRvBookTag;
    private LinearLayout mTvJoinTalk;
    private LinearLayout mLlQuestion;
    /**
     * Filled from the boolean extra "source_from", which defaults to false.
     */
    private boolean isZhuanqu;//是否是专区进入的

    // 阅读推荐
    private LinearLayout mLlReadRecommendContent;
    private TextView mTvRecommendChangeList;

    private ImageView mIvRecommendBookIcon1;
    private TextView mTvRecommendBookTitle1;
    private TextProgressBar mCpDownloadState1;
    private ImageView mIvRecommendVip1;

    private ImageView mIvRecommendBookIcon2;
    private TextView mTvRecommendBookTitle2;
    private TextProgressBar mCpDownloadState2;
    private ImageView mIvRecommendVip2;

    private ImageView mIvRecommendBookIcon3;
    private TextView mTvRecommendBookTitle3;
    private TextProgressBar mCpDownloadState3;
    private ImageView mIvRecommendVip3;

    // 问卷调查
    private LinearLayout mLlQuestionStart;

    //专区开通会员
    private LinearLayout mLlZone;
    private LinearLayout mZoneList;
    private TextView zonePayTxt;
    private LinearLayout zoneBottomll;

    // 评论
    private LinearLayout mLlComment, mLlInsideFloat, mLlCommentContainer, mTvNoComment;
    private TextView mTvLookMore;

    // 底部
    private LinearLayout mLlDetailBottom;

    private ImageView mIvCollect;
    private ImageView mIvBuy;
    private TextView mTvBottomBuyBook, mTvBottomBuyVip;
    private DownloadProgressBar mPbDownload;
    private ImageView mIvActivity;

    // 其他
    private LinearLayout mLlOutsideFloat, mLlBottomVipBuy;
    private FrameLayout mFlDownload;
    /**
     * The fields from here to mIsUnitFree are copied straight from intent extras in initIntent,
     * with defaults of false, 0 or null when an extra is absent.
     */
    private boolean mNeedActivate;
    private boolean mIsFromMagicLamp;
    private int mDownloadSourceType;
    private ZonePay mZonePay;
    /**
     * Kept in a field so a tap on a tag can check whether a dialog is already showing and skip
     * opening a second one.
     */
    private BookDetailTypeIntroductionDialog bookDetailTypeIntroductionDialog;

    private int mIsUnitFree;

    /**
     * Subtracted from the inner header's screen Y in dealFloat and added back to the floating
     * header's top on Lollipop and later; while it is 0, both adjustments do nothing.
     */
    private int mStatusBarHeight;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsing_toolbar_layout;
    private LinearLayout llSelectFragment;

    /**
     * Each list entry must be a JSON object string with "icon", "name" and "type" keys; one row is
     * inflated per valid entry and appended to llTag.
     */
    public void setTag(List<String> tagList) {
        // Clears rows from a previous call first, so calling this again replaces the tags instead
        // of adding duplicates.
        llTag.removeAllViews();

        // A null or empty list hides the whole tag area through llAll.
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {

                String tag = tagList.get(i);
                // Empty strings are skipped silently and produce no row.
                if (!TextUtils.isEmpty(tag)) {

                    try {
                        // getString throws if any of the three keys is missing, so such an entry
                        // goes to the catch block and no row is added for it.
                        JSONObject object = new JSONObject(tag);
                        String icon = object.getString("icon");
                        String name = object.getString("name");
                        String type = object.getString("type");

                        View tagView = View.inflate(this, R.layout.book_tag_item, null);

                        TextView tv_title = (TextView) tagView.findViewById(R.id.tv_title);
                        ImageView iv_icon = (ImageView) tagView.findViewById(R.id.iv_icon);

                        // Only types "1", "2" and "3" change this icon and fill typeInfo; any
                        // other type keeps this icon and gets a TypeInfo with no title or items
                        // set.
                        int default_icon = R.drawable.icon_bookdetail_intro1;
                        // Declared final so the click listener below can capture this row's own
                        // TypeInfo; each tag opens the dialog content for its own type.
                        final BookDetailTypeIntroductionDialog.TypeInfo typeInfo = new BookDetailTypeIntroductionDialog.TypeInfo();
                        List<BookDetailTypeIntroductionDialog.Item> temp = new ArrayList<>();

                        if ("1".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro1;
                            typeInfo.setTitle(getString(R.string.book_detail_type_ebook));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_1_1);
                            item.setDesc(getString(R.string.ebook_desc_1));
                            // Inserting at indexes 0, 1 and 2 into the empty list gives the same
                            // order as the plain add calls in the other branches.
                            temp.add(0, item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_1_2);
                            item1.setDesc(getString(R.string.ebook_desc_2));
                            temp.add(1, item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_1_3);
                            item2.setDesc(getString(R.string.ebook_desc_3));
                            temp.add(2, item2);

                            typeInfo.setList(temp);

                        } else if ("2".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro2;
                            typeInfo.setTitle(getString(R.string.book_detail_type_scan));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item.setDesc(getString(R.string.scan_desc_1));
                            temp.add(item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_2);
                            item1.setDesc(getString(R.string.scan_desc_2));
                            temp.add(item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_2_3);
                            item2.setDesc(getString(R.string.scan_desc_3));
                            temp.add(item2);

                            typeInfo.setList(temp);

                        } else if ("3".equals(type)) {

                            default_icon = R.drawable.icon_bookdetail_intro3;
                            typeInfo.setTitle(getString(R.string.book_detail_type_trestle));

                            BookDetailTypeIntroductionDialog.Item item = new BookDetailTypeIntroductionDialog.Item();
                            item.setImgId(R.drawable.img_bookdetail_intro_3_1);
                            item.setDesc(getString(R.string.trestle_desc_1));
                            temp.add(item);

                            BookDetailTypeIntroductionDialog.Item item1 = new BookDetailTypeIntroductionDialog.Item();
                            item1.setImgId(R.drawable.img_bookdetail_intro_2_1);
                            item1.setDesc(getString(R.string.trestle_desc_2));
                            temp.add(item1);

                            BookDetailTypeIntroductionDialog.Item item2 = new BookDetailTypeIntroductionDialog.Item();
                            item2.setImgId(R.drawable.img_bookdetail_intro_3_3);
                            item2.setDesc(getString(R.string.trestle_desc_3));
                            temp.add(item2);

                            typeInfo.setList(temp);

                        }


                        // The URL icon from the JSON is loaded into the row, and default_icon is
                        // passed as the type-specific fallback image.
                        LoadImageHelper.loadURLImage(iv_icon, icon, default_icon);
                        tv_title.setText(name);

                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Ignores a tap that comes too soon after the previous one, so a
                                // quick double tap cannot build two dialogs.
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                // A new dialog is only built when none exists or the last one has
                                // been dismissed; a tap while one is showing does nothing.
                                if (bookDetailTypeIntroductionDialog == null || !bookDetailTypeIntroductionDialog.isShowing()) {
                                    bookDetailTypeIntroductionDialog = new BookDetailTypeIntroductionDialog(BookDetailOldActivity.this, typeInfo);
                                    bookDetailTypeIntroductionDialog.setCancelable(true);
                                    bookDetailTypeIntroductionDialog.setCanceledOnTouchOutside(true);
                                    bookDetailTypeIntroductionDialog.show();
                                }

                            }
                        });

                        llTag.addView(tagView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


            }

            // The tag area becomes visible once the list is non-empty, even if every entry was
            // skipped or failed to parse and no row was added.
            llAll.setVisibility(View.VISIBLE);
        } else {
            llAll.setVisibility(View.GONE);
        }


    }

    /**
     * Copies all launch parameters into fields; extras that are missing fall back to the defaults
     * given here.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mBookGUID = intent.getStringExtra("bookGUID");
            mNeedActivate = intent.getBooleanExtra("needActivate", false);
            mIsFromMagicLamp = intent.getBooleanExtra("is_from_magic_lamp", false);
            mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
            isZhuanqu = intent.getBooleanExtra("source_from", false);
            mIsUnitFree = intent.getIntExtra("isUnitFree", 0);
            // The default is true, so the purchase bar shows unless a caller passes false on
            // purpose.
            isPurchaseType = intent.getBooleanExtra("purchaseType", true);
            // This is null when the caller passes no "zonePay" extra.
            mZonePay = (ZonePay) intent.getSerializableExtra("zonePay");
        }
        // A null or empty GUID shows a toast and finishes the activity; finish() only schedules
        // the close, so the caller still runs after this method returns.
        if (TextUtils.isEmpty(mBookGUID)) {
            Toast.makeText(this, getString(R.string.book_missing), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reports 0 until mStoreBook is set, so callers can ask for progress before the book has
     * loaded.
     */
    private float getDownloadPercent() {
        if (mStoreBook != null) {
            return mStoreBook.getDownloadPercent();
        } else {
            return 0;
        }
    }

    /**
     * Binds every view field by id and then runs the setup steps that depend on those fields, so
     * every field must be bound before the calls at the end.
     */
    private void initView() {

        // banner
        collapsing_toolbar_layout = findViewById(R.id.collapsing_toolbar_layout);

        appBarLayout = findViewById(R.id.barLayout);

        llSelectFragment = findViewById(R.id.ll_select_fragment);

        themeBanner = findViewById(R.id.themeBanner);
        title_left = findViewById(R.id.title_left);
        title_text = findViewById(R.id.title_text);

        // The banner view shows only on API 20 and above and is removed from layout on API 19 and
        // below.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        title_left.setOnClickListener(this);

        // 内容
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        llTag = (LinearLayout) findViewById(R.id.ll_tag);

        // banner
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvShare = findViewById(R.id.iv_share);
        mIvVideo = (ImageView) findViewById(R.id.iv_video);
        mIvIsli = (ImageView) findViewById(R.id.iv_isli);
        mImgEgg = (ImageView) findViewById(R.id.iv_egg);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);//logo
        // The logo image is always hidden here, whatever the layout declares.
        mIvGuide.setVisibility(View.GONE);
        mLoadFailed = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        mLContent = (FrameLayout) findViewById(R.id.fl_content);

        // 书籍信息
        mLlBookInfo = (LinearLayout) findViewById(R.id.ll_book_info);

        mIvBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        mTvBookName = (TextView) findViewById(R.id.tv_book_name);
        mTvNeedBook = (TextView) findViewById(R.id.tv_need_book);
        mRbZan = (GoldenStarView) findViewById(R.id.rb_aixin);
        mTvReadCount = (TextView) findViewById(R.id.tv_count_read);
        mTvPublisher = (TextView) findViewById(R.id.tv_publisher);
        mTvDownloadedCount = (TextView) findViewById(R.id.tv_count_downloaded);

        bdVipContent = (TextView) findViewById(R.id.bd_vip_content);
        bdVip = (RelativeLayout) findViewById(R.id.bd_vip);
        //判断是否是会员 ,是会员就是续费,不是就是开通会员
        if (DBUserManager.getInstance().getVipFlag(this) == 0) {
            bdVipContent.setText(getString(R.string.vip_book_detail_open_up));
        } else {
            bdVipContent.setText(getString(R.string.vip_book_detail_renew));
        }

        mTvDetail = (TextView) findViewById(R.id.tv_detail);
        mTvDetailLinear = (LinearLayout) findViewById(R.id.tv_detail_linear);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mTvCommentLinear = (LinearLayout) findViewById(R.id.tv_comment1_linear);
        tv_detail_line = findViewById(R.id.tv_detail_line);
        tv_comment_line = findViewById(R.id.tv_comment_line);


        // 图书详情
        mLlDetail = (LinearLayout) findViewById(R.id.ll_detail);
        mTvBookContents = (TextView) findViewById(R.id.tv_book_contents);
        mTvDeclare = (TextView) findViewById(R.id.tv_declare);
        mrlCheck = (RelativeLayout) findViewById(R.id.rl_layout_check);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox_show_declare);
        mRvBookTag = (RecyclerView) findViewById(R.id.rv_book_tag);

        mTvJoinTalk = (LinearLayout) findViewById(R.id.tv_join_talk);
        mLlQuestion = (LinearLayout) findViewById(R.id.ll_question);
        // Called after mRvBookTag is bound, because initRecyclerView sets up the tag list.
        initRecyclerView();

        // 阅读推荐
        mLlReadRecommendContent = (LinearLayout) findViewById(R.id.ll_read_recommend_content);
        mTvRecommendChangeList = (TextView) findViewById(R.id.tv_recommend_change_list);
        // The recommendation icons are RoundedImageView in the layout but are stored through the
        // plain ImageView type.
        mIvRecommendBookIcon1 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon1);
        mTvRecommendBookTitle1 = (TextView) findViewById(R.id.tv_recommend_book_title1);
        mCpDownloadState1 = (TextProgressBar) findViewById(R.id.cp_download_state1);
        mIvRecommendVip1 = (ImageView) findViewById(R.id.recommend_vip1);

        mIvRecommendBookIcon2 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon2);
        mTvRecommendBookTitle2 = (TextView) findViewById(R.id.tv_recommend_book_title2);
        mCpDownloadState2 = (TextProgressBar) findViewById(R.id.cp_download_state2);
        mIvRecommendVip2 = (ImageView) findViewById(R.id.recommend_vip2);

        mIvRecommendBookIcon3 = (RoundedImageView) findViewById(R.id.iv_recommend_book_icon3);
        mTvRecommendBookTitle3 = (TextView) findViewById(R.id.tv_recommend_book_title3);
        mCpDownloadState3 = (TextProgressBar) findViewById(R.id.cp_download_state3);
        mIvRecommendVip3 = (ImageView) findViewById(R.id.recommend_vip3);

        // 问卷调查
        mLlQuestionStart = (LinearLayout) findViewById(R.id.ll_question_start);

        // 专区开通会员
        mLlZone = (LinearLayout) findViewById(R.id.ll_zone);
        mZoneList = (LinearLayout) findViewById(R.id.zoneList);

        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLlInsideFloat = (LinearLayout) findViewById(R.id.ll_inside_float);
        mLlCommentContainer = (LinearLayout) findViewById(R.id.ll_comment_container);
        mTvNoComment = (LinearLayout) findViewById(R.id.no_comment_linear);
        mTvLookMore = (TextView) findViewById(R.id.tv_look_more);
        // 底部
        mLlDetailBottom = (LinearLayout) findViewById(R.id.detail_bottom_layout);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvBuy = (ImageView) findViewById(R.id.iv_buy);
        mPbDownload = (DownloadProgressBar) findViewById(R.id.pb_download);
        mIvActivity = (ImageView) findViewById(R.id.iv_activity);
        mLlOutsideFloat = (LinearLayout) findViewById(R.id.ll_outside_float);
        mLlBottomVipBuy = findViewById(R.id.ll_bottom_vip_buy);
        mTvBottomBuyBook = findViewById(R.id.tv_bottom_buy_book);
        mTvBottomBuyVip = findViewById(R.id.tv_bottom_vip_buy);
        mFlDownload = findViewById(R.id.fl_download);

        zoneBottomll = (LinearLayout) findViewById(R.id.zone_bottom_layout);
        zonePayTxt = (TextView) findViewById(R.id.zone_buy_txt);

        // These run last because they use the toolbar, zone and float views bound above; showFloat
        // in particular needs mLlInsideFloat, mLlComment and mLlOutsideFloat.
        initToolbar();
        initZoneList();
        showFloat();
        // The bottom bar's visibility is fixed once here from the intent value, and nothing in
        // this class changes it again.
        if (isPurchaseType) {
            mLlDetailBottom.setVisibility(View.VISIBLE);
        } else {
            mLlDetailBottom.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the toolbar title before installing it as the support action bar, and routes the
     * navigation icon through the handler below.
     */
    private void initToolbar() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                // An event is posted to EventBus subscribers before the activity finishes.
                EventBus.getDefault().post(new LaunchAdsModel());

                // The result picks what the caller receives: RESULT_OK with the "BookGUID" extra
                // when isGrade is set, and otherwise the custom code 1000.
                if (isGrade) {
                    Intent intent = new Intent();
                    intent.putExtra("BookGUID", mBookGUID);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(1000);
                    finish();
                }
            }
        });
    }

    /**
     * The listener is never removed, so dealFloat runs after every global layout pass of the
     * window's view tree, including the passes caused by scrolling the collapsing app bar.
     */
    private void showFloat() {
        ViewTreeObserver viewTreeObserver = mLlInsideFloat.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealFloat();
            }
        });
    }

    /**
     * Shows the floating comment header when the inner one scrolls above the toolbar line, and
     * hides it otherwise, including whenever the comment section itself is not visible.
     */
    private void dealFloat() {
        if (mLlComment.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mLlInsideFloat.getLocationOnScreen(location);
            // For example, with toolbar_top at 144 px and a 72 px status bar, an inner header at
            // screen Y 200 gives 200 - 72 = 128, which is below 144, so the floating header shows;
            // at Y 300 it gives 228 and the header stays hidden.
            int dimension = (int) (getResources().getDimension(R.dimen.toolbar_top));
            if (location[1] - mStatusBarHeight < dimension) {
                int top;
                // In the example above, the top is 144 + 72 = 216 px on Lollipop and later, and
                // only 144 px on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    top = dimension + mStatusBarHeight;
                } else {
                    top = dimension;
                }
                mLlOutsideFloat.setVisibility(View.VISIBLE);
                // Calling layout directly places the view without changing its layout params, and
                // the parent's next layout pass can move it back; that is why this runs again on
                // every global layout.
                mLlOutsideFloat.layout(0, top, mLlOutsideFloat.getWidth(), top + mLlOutsideFloat.getHeight());
            } else {
                mLlOutsideFloat.setVisibility(View.GONE);
            }
        } else {
            mLlOutsideFloat.setVisibility(View.GONE);
        }
    }

}
