/*
 * Shows the quiz home screen. A header holds the user's name and avatar, a win/draw/lose record, a
 * medal rating and two featured category covers, and a two-column grid below lists the other
 * categories. onCreate creates the handler and a StoreBook, then initViews binds the views, shows
 * any category list cached under ".brain_cat_list", and starts refreshUserInfo, loadBannerInfo and
 * loadCatList. Sharing runs as a timed chain: the share tap saves dreamLayout to a PNG and posts
 * MSG_DRAW_TWO_DIMENSION_CODE. That step loads the QR image, waits, saves screenLayout and posts
 * MSG_DRAW_SHARE_IMAGE, which passes both files to ShareUtil. onResume reloads the banner only
 * when the ".brain_refresh" flag is set.
 */
package com.syviria.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.dreambook.R;
import com.syviria.dreambook.adapter.BrainCatAdapter;
import com.syviria.dreambook.core.ImageLoader;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BrainHomeCat;
import com.syviria.dreambook.model.BrainHomeInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.react.QaListActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题-头脑争霸-首页 (the Q&A home that ads and the book city open as "/oldApp/QAActivity")
 */
@Route(path = "/oldApp/QAActivity")
public class BrainWarActivity extends ToolbarActivity implements View.OnClickListener, MxrSafeHandler.HandlerUser {

    /**
     * Message ids for the share chain, handled in handleMessage: 4 is the first step (QR image and
     * screen snapshot) and 3 is the last (hand off to ShareUtil).
     */
    private static final int MSG_DRAW_SHARE_IMAGE = 3;
    private static final int MSG_DRAW_TWO_DIMENSION_CODE = 4;

    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 800 ms of it.
     */
    private long lastClickTime;

    private int userId;

    private LinearLayout headerBanner;
    private ImageView headImage;
    private TextView nameText;
    private TextView scoreText;
    private RatingBar medalRating;
    private LinearLayout medalLayout;
    private RelativeLayout randomPkLayout;

    private ImageView cover1Image;
    private ImageView cover2Image;

    /**
     * Stays null until a banner response is parsed, and a parse that returns null resets it to
     * null; the medal click is ignored while it is null.
     */
    private BrainHomeInfo bannerInfo;
    /**
     * Holds the full category list, the two featured covers included, while the adapter gets only
     * the entries after them; onClick reads indexes 0 and 1 from here.
     */
    private List<BrainHomeCat> catList = new ArrayList<>();
    private BrainHomeCat cat1;
    private BrainHomeCat cat2;

    private XRecyclerView recyclerView;
    private BrainCatAdapter adapter;

    /**
     * Created in onCreate and set to null in onDestroy, so code that runs after a delay checks it
     * for null before sending.
     */
    private MxrSafeHandler handler;

    private ImageView shareButton;
    private MaterialProgressBar progressBar;
    /**
     * screenLayout and dreamLayout are the two views that are snapshotted to PNG files for
     * sharing; the TextViews and ImageViews below fill screenLayout.
     */
    private LinearLayout screenLayout;
    private LinearLayout dreamLayout;
    private ImageView screenHeadImage;
    private TextView screenHeadName;
    private TextView winText;
    private TextView drawText;
    private TextView loseText;
    private ImageView metalImage;
    private TextView metalNumText;
    private ImageView qrcodeView;

    /**
     * One instance is reused for every share, and MSG_DRAW_SHARE_IMAGE overwrites its fields
     * before each call to shareExam.
     */
    private StoreBook storeBook;

    /**
     * Snapshots the given view, or the window's decor view when view is null, and writes it as a
     * PNG to path, creating missing parent folders; any exception during the write is caught and
     * ignored.
     */
    private void saveViewToFile(View view, String path) {
        // 得到 View 的快照
        Bitmap bitmap = null;
        if (view == null) {
            View screenView = getWindow().getDecorView();
            screenView.setDrawingCacheEnabled(false);
            screenView.buildDrawingCache();
            bitmap = screenView.getDrawingCache();
        } else {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // The cache bitmap is copied before the cache is disabled, because disabling the
            // drawing cache destroys the bitmap it holds.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        }
        // 保存快照到文件
        if (bitmap != null) {
            try {
                File file = new File(path);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream output = new FileOutputStream(file);
                // PNG is lossless, so the quality value 75 is ignored by Bitmap.compress.
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, output);
                output.flush();
                output.close();
            } catch (Exception e) {

            }
        }
    }

    private void initViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.brain_war_recyclerView);
        // Pull-to-refresh and load-more are off, so the grid is filled only from the cache below
        // and from loadCatList.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);

        // The header is inflated without a parent and added as an XRecyclerView header, so it
        // scrolls together with the two-column grid.
        View bannerView = LayoutInflater.from(this).inflate(R.layout.activity_brain_war_head, null, false);
        headerBanner = (LinearLayout) bannerView.findViewById(R.id.brain_war_top_banner);
        headImage = (ImageView) bannerView.findViewById(R.id.war_top_head);
        nameText = (TextView) bannerView.findViewById(R.id.war_top_name);
        scoreText = (TextView) bannerView.findViewById(R.id.war_top_score_text);
        medalLayout = (LinearLayout) bannerView.findViewById(R.id.medal_layout);
        medalRating = (RatingBar) bannerView.findViewById(R.id.medal_rating);

        randomPkLayout = (RelativeLayout) bannerView.findViewById(R.id.random_pk_layout);

        cover1Image = (ImageView) bannerView.findViewById(R.id.brain_home_cover_head1);
        cover2Image = (ImageView) bannerView.findViewById(R.id.brain_home_cover_head2);

        recyclerView.addHeaderView(bannerView);

        progressBar = (MaterialProgressBar) findViewById(R.id.exam_home_progressBar);
        shareButton = (ImageView) findViewById(R.id.iv_head_share);
        screenLayout = (LinearLayout) findViewById(R.id.screen_layout);
        dreamLayout = (LinearLayout) findViewById(R.id.screen_layout_dream);
        screenHeadImage = (ImageView) findViewById(R.id.screen_head_image);
        screenHeadName = (TextView) findViewById(R.id.screen_head_name);
        winText = (TextView) findViewById(R.id.screen_win);
        drawText = (TextView) findViewById(R.id.screen_draw);
        loseText = (TextView) findViewById(R.id.screen_lose);
        metalImage = (ImageView) findViewById(R.id.screen_metal_img);
        metalNumText = (TextView) findViewById(R.id.screen_metal_num);
        qrcodeView = (ImageView) findViewById(R.id.iv_share_qrcode);

        shareButton.setOnClickListener(this);
        randomPkLayout.setOnClickListener(this);

        cover1Image.setOnClickListener(this);
        cover2Image.setOnClickListener(this);
        medalLayout.setOnClickListener(this);

        adapter = new BrainCatAdapter(this);
        recyclerView.setAdapter(adapter);

        // The list saved by an earlier successful loadCatList, shown at once so the screen is not
        // empty while the network request is pending.
        List<BrainHomeCat> tempList = (List<BrainHomeCat>) FileKit.getObject(this, ".brain_cat_list");
        // More than two entries are required: two fill the covers and at least one is left for the
        // grid. With 5 categories, 2 become covers and 3 go to the grid.
        if (tempList != null && tempList.size() > 2) {
            // catList takes a copy before tempList is shortened, so the cover clicks can still
            // read entries 0 and 1.
            catList = new ArrayList<>();
            catList.addAll(tempList);
            cat1 = tempList.get(0);
            cat2 = tempList.get(1);

            if (!TextUtils.isEmpty(cat1.pic)) {
                ImageLoader.getInstance().display(cat1.pic, cover1Image);
            }
            if (!TextUtils.isEmpty(cat2.pic)) {
                ImageLoader.getInstance().display(cat2.pic, cover2Image);
            }
            // Removing index 0 twice drops both featured entries, so [A,B,C,D] becomes [C,D].
            tempList.remove(0);
            tempList.remove(0);
            adapter.setData(tempList);
            adapter.notifyDataSetChanged();
        }

        // The user info is read from the local database right away, while the banner and category
        // requests finish later in their Volley callbacks.
        refreshUserInfo();
        loadBannerInfo();
        loadCatList();
    }

    private void refreshUserInfo() {
        // When no user is stored, nothing is set, and the header and share name keep their layout
        // defaults.
        User user = MXRDBManager.getInstance(this).getUserIfExist();

        if (user != null) {
            String userName = user.getName();
            nameText.setText(userName);
            // The name is written both to the header and to the share layout, so the shared image
            // carries it.
            screenHeadName.setText(userName);
            String userImage = user.getImagePath();
            if (!TextUtils.isEmpty(userImage)) {
                if (userImage.equals("register") || userImage.equals("login")) { // 游客模式，没有头像
                    headImage.setImageResource(R.drawable.head_default);
                } else {
                    // A remote avatar loads through Picasso, which shows the default head both
                    // while it loads and if the load fails.
                    Picasso.with(this).load(userImage).
                            placeholder(R.drawable.head_default).
                            error(R.drawable.head_default).
                            into(headImage);
                }
            } else { // 如果没有用户头像，显示默认的头像
                headImage.setImageResource(R.drawable.head_default);
            }
        }
    }

    /*保存梦想规划截图；移交积分榜截图的绘制*/
    private void saveDreamScreenshot() {
        //保存梦想截图
        dreamLayout.setDrawingCacheEnabled(true);
        // First step of the share chain. It writes dreamLayout to EXAM_HONE_DREAM and posts the
        // next step only after the file is written; if an exception is thrown, the chain stops
        // there.
        dreamLayout.buildDrawingCache();
        // The bitmap is copied before the cache is disabled, because disabling the cache releases
        // the bitmap it holds.
        Bitmap bitmap = Bitmap.createBitmap(dreamLayout.getDrawingCache());
        dreamLayout.setDrawingCacheEnabled(false);
        if (bitmap != null) {
            try {
                File file = new File(MXRConstant.EXAM_HONE_DREAM);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream output = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, output);
                output.flush();
                output.close();
                handler.sendEmptyMessage(MSG_DRAW_TWO_DIMENSION_CODE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests the user's record. On a response that passes ResponseChecker, it decodes the "Body"
     * string into a JSON object and parses it with BrainHomeInfo.parseItem. The values go into the
     * header and into the share layout. The method is public and is called again from onResume.
     */
    public void loadBannerInfo() {
        JsonRequest request = new JsonRequest(Request.Method.GET,
                URLS.BRAIN_HOME_BANNER,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response, BrainWarActivity.this)) {
                            String info = ResponseDecoder.decode(response.optString("Body"));
                            try {
                                JSONObject o = new JSONObject(info);
                                bannerInfo = BrainHomeInfo.parseItem(o);
                                if (bannerInfo != null) {
                                    // The header string is formatted from win, draw and lose, in
                                    // that order.
                                    scoreText.setText(getString(R.string.exam_home_brain_score, bannerInfo.win, bannerInfo.draw, bannerInfo.lose));
                                    medalRating.setRating(bannerInfo.medalCount);
                                    // The share layout gets separate labels; for example, win 5
                                    // gives "5胜", and medalCount 3 below gives "×3".
                                    winText.setText(bannerInfo.win + "胜");
                                    drawText.setText(bannerInfo.draw + "平");
                                    loseText.setText(bannerInfo.lose + "负");
                                    metalNumText.setText("×" + bannerInfo.medalCount);
                                }
                            } catch (JSONException e) {
                                // Malformed body JSON is only printed, and the views keep their
                                // earlier values.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged, so the header keeps what it showed
                        // before.
                        MXRDebug.print("error");
                    }
                });
        RequestQueueManager.getInstance().addRequest(request);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs the share chain's steps on the activity's handler after saveDreamScreenshot has
        // posted the first one.
        switch (msg.what) {
            case MSG_DRAW_TWO_DIMENSION_CODE:
                // The QR bitmap from EXAM_qrcode must be in qrcodeView before screenLayout is
                // snapshotted, so that it appears in the shared image.
                qrcodeView.setImageBitmap(MethodUtil.getInstance().loadBitmap(MXRConstant.EXAM_qrcode));
                progressBar.setVisibility(View.VISIBLE);
                // A new plain Handler is used here rather than the field, so onDestroy's
                // removeCallbacksAndMessages does not cancel this runnable; this is why it checks
                // the field for null before sending.
                Handler lazyhandler = new Handler();
                lazyhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Writes screenLayout to EXAM_HOME_TEXT_OUT; saveViewToFile ignores write
                        // errors, so the final step is posted either way.
                        saveViewToFile(screenLayout, MXRConstant.EXAM_HOME_TEXT_OUT);
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_DRAW_SHARE_IMAGE);
                        }
                    }
                }, 500); //截屏时，延迟0.5s，保证界面更新了
                break;
            case MSG_DRAW_SHARE_IMAGE:
                progressBar.setVisibility(View.GONE);

                // The reused StoreBook is set up as an exam share with an empty name, GUID and
                // icon path and with the exam description text.
                storeBook.setSdkShareType(1); // 标记一下
                storeBook.setBookIconRealPath("");
                storeBook.setBookDesc(getString(R.string.exam_dynamic));
                storeBook.setBookName("");
                storeBook.setGUID("");
                // These settings go on the shared ShareUtil instance. shareExam then gets the
                // screen snapshot path, the share title and the dream snapshot path.
                ShareUtil.getInstance().setShareLink("");
                ShareUtil.getInstance().setSupportShareQrCode(true);
                ShareUtil.getInstance().shareExam(BrainWarActivity.this, storeBook, MXRConstant.EXAM_HOME_TEXT_OUT, " ", MXRConstant.SHARE_TITLE, "",
                        MXRConstant.EXAM_HONE_DREAM, null, "exam");
                break;
        }
    }

    /**
     * Requests the category list. On a valid response it decodes "Body" into a JSON array and
     * parses it with BrainHomeCat.parseList. It then fills the covers and grid the same way as the
     * cache block in initViews. A list of two or fewer entries is ignored, and the screen keeps
     * what it shows.
     */
    public void loadCatList() {
        JsonRequest request = new JsonRequest(Request.Method.GET,
                URLS.BRAIN_HOME_CAT,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!ResponseChecker.hasError(response, BrainWarActivity.this)) {
                            String info = ResponseDecoder.decode(response.optString("Body"));
                            try {
                                JSONArray o = new JSONArray(info);
                                List<BrainHomeCat> tempList = BrainHomeCat.parseList(o);
                                if (tempList != null && tempList.size() > 2) {
                                    catList = new ArrayList<>();
                                    catList.addAll(tempList);
                                    // The full list is saved before the two featured entries are
                                    // removed, because initViews expects the cache to start with
                                    // the two covers and removes them itself.
                                    FileKit.save(BrainWarActivity.this, tempList, ".brain_cat_list");
                                    cat1 = tempList.get(0);
                                    cat2 = tempList.get(1);

                                    if (!TextUtils.isEmpty(cat1.pic)) {
                                        ImageLoader.getInstance().display(cat1.pic, cover1Image);
                                    }

                                    if (!TextUtils.isEmpty(cat2.pic)) {
                                        ImageLoader.getInstance().display(cat2.pic, cover2Image);
                                    }

                                    // Drops the two cover entries, so the grid shows entries from
                                    // the third one on.
                                    tempList.remove(0);
                                    tempList.remove(0);

                                    adapter.setData(tempList);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged, so the cached list shown by initViews stays on
                        // screen.
                        MXRDebug.print("error");
                    }
                });
        RequestQueueManager.getInstance().addRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Taps within 800 ms of the last accepted tap are dropped. For example, a second tap 500
        // ms after the first does nothing, and lastClickTime is not updated by it.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_head_share:
                    // The progress bar is shown now and hidden only by MSG_DRAW_SHARE_IMAGE at the
                    // end of the chain.
                    progressBar.setVisibility(View.VISIBLE);
                    // This local Handler hides the handler field inside this case.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveDreamScreenshot();
                        }
                    }, 500); //截屏时，延迟0.5s，保证界面更新了
                    break;
                case R.id.random_pk_layout:
                    DataStatistics.getInstance(this).addUmengAction("logRandomPkClick");
                    Intent intent = new Intent(this, PKSearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.brain_home_cover_head1:
                    // Uses the same more-than-two check as the code that fills the covers, so
                    // covers 1 and 2 open the categories at catList indexes 0 and 1.
                    if (catList != null && catList.size() > 2) {
                        Intent it1 = new Intent(this, QaListActivity.class);
                        it1.putExtra(".qa_cat_id", catList.get(0).classifyId);
                        it1.putExtra(".qa_cat_name", catList.get(0).name);
                        startActivity(it1);
                    }
                    break;
                case R.id.brain_home_cover_head2:
                    if (catList != null && catList.size() > 2) {
                        Intent it2 = new Intent(this, QaListActivity.class);
                        it2.putExtra(".qa_cat_id", catList.get(1).classifyId);
                        it2.putExtra(".qa_cat_name", catList.get(1).name);
                        startActivity(it2);
                    }
                    break;
                case R.id.medal_layout:
                    // The medal page opens only after a banner has been parsed, and it receives
                    // medalCount under ".metal_count".
                    if (bannerInfo != null) {
                        Intent it3 = new Intent(this, BrainWarMedalActivity.class);
                        it3.putExtra(".metal_count", bannerInfo.medalCount);
                        startActivity(it3);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brain_war);

        // The handler must exist before any share tap, because saveDreamScreenshot sends to it.
        handler = new MxrSafeHandler(this);

        storeBook = new StoreBook();

        userId = MXRDBManager.getInstance(this).getLoginUserID();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed and the field is set to null, so the delayed runnable in
        // handleMessage sees null and sends nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset to false before the reload, so each time it is set it causes one
        // banner reload.
        boolean isRefresh = PreferenceUtil.getBoolean(this, ".brain_refresh", false);
        if (isRefresh) { // 如果是true，则刷新
            PreferenceUtil.putBoolean(this, ".brain_refresh", false);
            loadBannerInfo();
        }
    }
}
