/*
 * Shows a free-book offer for the book passed in the launching intent, and lets the user share it
 * to one of four channels. onCreate binds the views, reads the book, asks the server for the offer
 * info, and fills in the cover, title and user name. The cover is downloaded and blurred on a
 * worker thread, then posted back to the UI thread. The info reply fills the rule and message text
 * and stores freeGetInfo. Tapping a share row records the channel and posts a save request; its
 * reply starts the share. Taps do nothing until freeGetInfo has been set.
 */
package com.syviria.dreambook.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookFreeGetInfo;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.dreambook.view.widget.ObservableScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the four share rows registered in initViews.
 */
public class BookFreeGetActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar toolbar;
    //图片相关
    private ImageView coverImageView;              //封面
    private ImageView blurImageView;
    private TextView bookNameView;                 //书名
    /**
     * Written on the download thread and read inside runOnUiThread, so the view only gets it after
     * blurBitmap has finished.
     */
    private Bitmap blurredBitmap;                      //高斯模糊封面
    private FinalBitmap bitmapLoader;
    /**
     * Kept in 0..255 and applied as the toolbar background alpha.
     */
    private int scrollAlpha;                           //界面滑动透明度
    /**
     * Measured in initToolbar and added to the toolbar height on Lollipop and later.
     */
    private int statusBarHeight;
    private BookInfo bookInfo;
    /**
     * Null until the info reply is parsed, so updateRuleViews sets empty text before then.
     */
    private String noListMsg;
    private String noListRule;
    private TextView bookInfoView;
    private TextView ruleView;
    private TextView nicknameView;
    /**
     * Null until the info reply parses cleanly; submitShare returns early while it is null.
     */
    private BookFreeGetInfo freeGetInfo;
    LinearLayout weiboLayout;
    LinearLayout wechatMomentsLayout;
    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    /**
     * Empty until a share row is tapped; onClick sets it before submitShare, and the save reply
     * reads it when it arrives.
     */
    String shareChannel="";

    /**
     * 对bitmap做高斯模糊
     *
     * @param bitmap 源图
     * @param radius 模糊半径
     * @return 模糊后的bitmap
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // The copy serves as the output buffer; the blurred pixels are copied into it, and the
        // caller receives the copy rather than the source.
        Bitmap bitmapCp = Bitmap.createBitmap(bitmap);// SRC->CP

            // The U8_4 element below means the intrinsic expects four 8-bit channels per pixel.
            RenderScript rs = RenderScript.create(this);
            //创建Blur模糊处理实例
            ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 设置输入
            Allocation input = Allocation.createFromBitmap(rs, bitmap);

            // Input and output allocations are built from bitmaps of the same size, so forEach
            // maps pixel to pixel.
            Allocation output = Allocation.createFromBitmap(rs, bitmapCp);
            //半径越大模糊化程度就越高
            scriptBlur.setRadius(radius);
            // 设置Input数据源
            scriptBlur.setInput(input);
            //处理后的结果
            scriptBlur.forEach(output);
            //将output计算的结果交付给bitmapCp
            output.copyTo(bitmapCp);

            //销毁RenderScript对象
            if (android.os.Build.VERSION.SDK_INT >= 23)
                RenderScript.releaseAllContexts();
            else
                rs.destroy();

        return bitmapCp;
    }

    /**
     * 获取界面传递的数据
     */
    private void loadIntentData() {
        // Later steps dereference bookInfo without a null check, so the intent must carry a
        // BookInfo extra under this key.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("BookInfo");
        // Reuses the FinalBitmap loader held by the application.
        bitmapLoader = ((MainApplication) getApplication()).getFinalBitmap();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        blurImageView= (ImageView) findViewById(R.id.iv_blur);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        bookInfoView= (TextView) findViewById(R.id.tv_free_book_info);
        nicknameView= (TextView) findViewById(R.id.tv_free_book_nickname);
        ruleView= (TextView) findViewById(R.id.tv_free_book_rule);
        coverImageView = (ImageView) findViewById(R.id.iv_book_cover);
        weiboLayout= (LinearLayout) findViewById(R.id.ll_show_weibo);
        wechatMomentsLayout= (LinearLayout) findViewById(R.id.ll_show_wechatmonents);
        wechatLayout= (LinearLayout) findViewById(R.id.ll_show_wechat);
        qqLayout= (LinearLayout) findViewById(R.id.ll_show_qq);
        // Runs after findViewById because initToolbar uses the toolbar field.
        initToolbar();
        weiboLayout.setOnClickListener(this);
        wechatMomentsLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar() {
        ObservableScrollView observableScrollView = (ObservableScrollView) findViewById(R.id.osv_content);
        statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // In onCreate the toolbar has usually not been laid out yet, so getHeight returns 0 and
        // the dimension resource supplies the height.
        int toolBarHeight = toolbar.getHeight() != 0 ? toolbar.getHeight() : (int) getResources().getDimension(R.dimen.login_register_56);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The toolbar grows by the status bar height, and the top padding keeps its title and
            // icon below the status bar.
            flParams.height = toolBarHeight + statusBarHeight;
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        } else {
            flParams.height = toolBarHeight;
        }
        toolbar.setTitle(R.string.free_get);
        // The background starts fully transparent; the scroll listener below raises its alpha.
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        observableScrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Negative scroll values, such as overscroll, are treated as 0.
                scrollY = scrollY < 0 ? 0 : scrollY;
                // The alpha grows linearly with scroll. If the dimension is 100 px, a scroll of 50
                // gives 50*255/100 = 127, and any scroll of 100 or more is clamped to 255. The
                // multiplication runs before the integer division, so small scroll values are not
                // rounded down to 0.
                scrollAlpha = scrollY * 255 / (int)getResources().getDimension(R.dimen.login_register_100);
                if (scrollAlpha > 255)
                    scrollAlpha = 255;
                if (scrollAlpha < 0)
                    scrollAlpha = 0;
                toolbar.getBackground().setAlpha(scrollAlpha);
            }
        });
    }

    /**
     * 显示图鉴信息
     */
    private void showBookInfo() {
        //显示封面
        loadBlurredCover();
        // The cover URL is the encoded path followed by a date string from the create date.
        // loadBlurredCover builds the same URL for the blurred copy.
        bitmapLoader.display(coverImageView, MethodUtil.getInstance().encode(bookInfo.getCoverImagePath()) +
                ARUtil.getInstance().getDateString(bookInfo.getCreateDate()));
        //显示书名
        if (!TextUtils.isEmpty(bookInfo.getBookName())) {
            bookNameView.setText(bookInfo.getBookName());
        }
        //显示昵称
        nicknameView.setText(MXRDBManager.getInstance(this).getLoginUserName());
    }

    /**
     * 加载并显示模糊化后的封面
     */
    private void loadBlurredCover() {
        // Network access is not allowed on the main thread, so the download and the blur both run
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(MethodUtil.getInstance()
                            .encode(bookInfo.getCoverImagePath()) +
                            ARUtil.getInstance().getDateString(bookInfo.getCreateDate()));
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode; the null check then
                    // leaves the blurred view empty.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap != null) {
                        blurredBitmap = blurBitmap(bitmap,25);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the UI thread, so the bitmap is set
                                // through runOnUiThread.
                                blurImageView.setImageBitmap(blurredBitmap);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 更新界面显示
     */
    public void updateRuleViews(){
        // Called only from the info reply, after both strings have been read.
        ruleView.setText(noListRule);
        bookInfoView.setText(noListMsg);
    }

    /**
     * 请求免费领取信息
     */
    public void requestFreeGetInfo() {
        // The JSON argument is null; the request body comes from the getBody override below.
        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, URLS.SHARE_BOOKFREEGET_INFO, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // An error-flagged reply shows a toast and leaves freeGetInfo null, so
                        // sharing stays disabled.
                        if (ResponseChecker.isError(jsonObject)) {
                            Toast.makeText(BookFreeGetActivity.this, getString(R.string.server_request_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The Body field is decoded before any JSON parsing.
                        String result = ResponseDecoder.decode(jsonObject.optString("Body"));
                        MXRDebug.print(result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // getString throws when a key is missing. The catch then skips the
                            // freeGetInfo assignment, so submitShare keeps returning early.
                            noListRule =object.getString("noListRule");
                            noListMsg=object.getString("noListMsg");
                            // The same decoded text is parsed twice: org.json supplies the two
                            // strings, and fastjson maps the whole object onto BookFreeGetInfo.
                            freeGetInfo=com.alibaba.fastjson.JSONObject.parseObject(result,BookFreeGetInfo.class);
                            updateRuleViews();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                Toast.makeText(BookFreeGetActivity.this, getString(R.string.server_request_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>(16);
                // awardType 4 is also sent in the save request, so both calls refer to the same
                // award type.
                params.put("awardType", 4);
                // getBody runs when the queue sends the request, by which time loadIntentData has
                // set bookInfo.
                params.put("bookGuid", bookInfo.getGUID());
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(jsonRequest);
    }
    /**
     * 提交分享信息并发起分享
     */
    public void submitShare(){
        // Stops taps made before the info reply, or after a failed one, from building a request
        // out of null fields.
        if (freeGetInfo == null) {
            return;
        }

        JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, URLS.SHARE_BOOKFREEGET_SAVE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (ResponseChecker.isError(jsonObject)) {
                            Toast.makeText(BookFreeGetActivity.this, getString(R.string.server_request_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                         String result= ResponseDecoder.decode(jsonObject.optString("Body"));
                        // Every double quote is removed before the result goes to the share call,
                        // e.g. "abc" wrapped in quotes becomes abc.
                        String replaceResult=result.replace("\"","");
                        MXRDebug.print(result);


                        // The StoreBook keeps the book's converted fields but takes its
                        // description from the offer message, with share type 1.
                        StoreBook book= ConversionUtils.bookToStoreBook(bookInfo);
                        book.setBookDesc(freeGetInfo.getNoListMsg());
                        book.setSdkShareType(1);
                        // The share uses the invitation book's cover and a title made of the
                        // inviter's user name plus a fixed invitation phrase. It goes to whichever
                        // channel shareChannel holds when this reply arrives.
                        ShareUtil.getInstance().share(BookFreeGetActivity.this, book, freeGetInfo.
                                getInvitationBookModel().getBookCover(), replaceResult, freeGetInfo.getInviterModel().getUserName()+"送你一本书，立即领取", shareChannel);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("error");
                Toast.makeText(BookFreeGetActivity.this, getString(R.string.server_request_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body copies the inviter and invitation-book fields from freeGetInfo as they
                // are when the request is sent.
                Map<String, Object> params = new HashMap<>(16);
                params.put("userName",freeGetInfo.getInviterModel().getUserName());
                params.put("userLogo",freeGetInfo.getInviterModel().getLogo());
                params.put("activityId",freeGetInfo.getInviterModel().getActivityId());
                params.put("message",freeGetInfo.getNoListMsg());
                params.put("phone",freeGetInfo.getInviterModel().getPhone());
                params.put("age",freeGetInfo.getInviterModel().getAge());
                params.put("price",freeGetInfo.getInviterModel().getAwardPrice());
                params.put("sex",freeGetInfo.getInviterModel().getSex());
                params.put("activityName",freeGetInfo.getInviterModel().getActivityName());
                params.put("awardBookGuid", freeGetInfo.getInvitationBookModel().getBookGuid());
                params.put("awardType",4);
                params.put("bookCover", freeGetInfo.getInvitationBookModel().getBookCover());
                params.put("bookName", freeGetInfo.getInvitationBookModel().getBookName());
                return buildBody(params);
            }
        };
        RequestQueueManager.getInstance().add(jsonRequest);
    }

    @Override
    public void onClick(View view) {
        // Each of the four rows maps to the share SDK's platform name for its channel.
        switch (view.getId()){
            case R.id.ll_show_wechat:
                shareChannel=Wechat.NAME;
                break;
            case R.id.ll_show_qq:
                shareChannel=QQ.NAME;
                break;
            case R.id.ll_show_weibo:
                shareChannel=SinaWeibo.NAME;
                break;
            case R.id.ll_show_wechatmonents:
                shareChannel=WechatMoments.NAME;
                break;
        }
        // The share is submitted again on every tap; a second tap before the first reply changes
        // shareChannel for both replies.
        submitShare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews can find its views.
        setContentView(R.layout.activity_book_free_get_layout);
        initViews();
        // Must come before the next two calls, which read bookInfo; initViews does not need it.
        loadIntentData();
        // The request is only queued here, so showBookInfo fills the cover and title before the
        // offer text arrives.
        requestFreeGetInfo();
        showBookInfo();

    }
}
