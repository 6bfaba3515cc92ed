/*
 * Shows one publisher's book categories as a vertical list, with a horizontal banner strip as its
 * header, and opens other screens when items are tapped. The category comes from the bookCategory
 * extra. onCreate reads the extras and binds the views, then initData requests the categories. A
 * non-empty reply updates the search context fields (searchType, param, tempId) before banners are
 * requested, because the banner URL and later BooksActivity extras are built from them. Banners
 * are parsed from their reply and posted to the handler, which attaches the BannerAdapter, while
 * showState switches between the loading, failure and list views.
 */
package com.syviria.dreambook.activity;

import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.SpecialTopicActivity;
import com.syviria.oldapp.dreambook.activity.MessagePushContentActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.CollectionManager;
import com.syviria.collection.util.CollectionConfig;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BannerAdapter;
import com.syviria.dreambook.adapter.BookListAdapter2;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BookDisplaySettingDetail;
import com.syviria.dreambook.model.BookStoreCategory;
import com.syviria.dreambook.model.BookStoreModuleInfo;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.view.dialog.BannerWebDialog;
import com.syviria.dreambook.view.widget.SpaceItemDecoration;
import com.syviria.dreammoments.activity.TopicPageActivity;
import com.syviria.dreammoments.util.CategoryParser;
import com.syviria.dreammoments.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Acts as its own listener for view clicks, category and banner adapter callbacks, and handler
 * messages, so the taps and replies of this screen end up in the methods below.
 */
public class PublishingCompanyActivity extends AppCompatActivity implements View.OnClickListener, BookListAdapter2.BookListListener, BannerAdapter.BannerListener, MxrSafeHandler.HandlerUser {
  private Toolbar toolbar;
  private BookDisplaySettingDetail bookCategory;
  private TextView titleText,loadFailedText;
  private ImageView searchButton;
  private XRecyclerView bookList;
  private List<BookStoreCategory> categories;
  private BookListAdapter2 categoryAdapter;
  private int statusBarHeight;
  private int userId;
  private String deviceId;
  private int toolbarHeight;
  private MxrSafeHandler handler;
  private RecyclerView bannerList;
  private BannerAdapter bannerAdapter;
  /**
   * searchType, param, region and tempId form the search context sent with the category request
   * and passed on to BooksActivity; they start at defaults, and each non-empty category reply
   * replaces all of them except region.
   */
  private String searchType = "normal";
  private int param = 0;
  private int region = MXRConstant.REGION;
  private int tempId = MXRConstant.TEMP_ID;
  private String pendingParam = null;
  private Bitmap disabledBanner;
  private int type;
  /**
   * Time of the last accepted category or module click, shared by both click handlers so one
   * debounce window covers both.
   */
  private long lastClickTime = 0;
  private LinearLayout loadingLayout, loadFailedLayout;
  private final int requestCode = 3;
  /**
   * Reads the category to show and a type from the intent extras; fetchCategories later calls
   * getItemId on bookCategory without a null check, so the screen needs this extra.
   */
  private void loadExtras(){
    Intent intent = getIntent();
    if(intent!=null) {
      Bundle bundle = intent.getExtras();
      bookCategory = (BookDisplaySettingDetail) bundle.getSerializable("bookCategory");
      type = bundle.getInt("type");
    }
  }


  /**
   * Hides the loading, failure and list views, then shows one of them: 1 loading, 2 failure, 3
   * list; any other value leaves all three hidden.
   */
  private void showState (int state) {
    loadingLayout.setVisibility(View.GONE);
    loadFailedLayout.setVisibility(View.GONE);
    bookList.setVisibility(View.GONE);

    switch (state) {
      case 1:
        loadingLayout.setVisibility(View.VISIBLE);
        break;
      case 2:
        loadFailedLayout.setVisibility(View.VISIBLE);
        break;
      case 3:
        bookList.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Parses the decrypted banner body and posts the list to the handler as message 3; a null or
   * empty list posts nothing, so banners already shown stay as they are.
   */
  private void loadCachedBanners(String response){
    List<PressBanner> pressBannerList = ConnectServerFacade.getInstance().parseBanners(response);
    if (handler != null) {
      if (pressBannerList != null && pressBannerList.size() > 0) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = pressBannerList;
        handler.sendMessage(msg);
      }
    }
  }

  /**
   * With startUp true it resets to the normal search with param 0; otherwise it copies search,
   * tempId and param from the reply and leaves the fields unchanged when the object is null. A
   * missing or zero tempId becomes 1, so a reply with search normal and param 2 gives tempId 1 and
   * param 2.
   */
  private void applySearchParams(boolean startUp, JSONObject jsonObject) {
    if (startUp) {
      searchType = "normal";
      param = 0;
    } else {
      if (jsonObject != null) {
        searchType = JsonUtils.getString(jsonObject, "search");
        if (jsonObject.optInt("tempId") == 0) {
          tempId = 1;
        } else {
          tempId = jsonObject.optInt("tempId");
        }
        param = jsonObject.optInt("param");
      }

    }
  }

  private void initData() {
    //banner没有选择时显示的图片
    disabledBanner = BitmapFactory.decodeResource(getResources(), R.drawable.banner_disable);
    if (bookCategory != null) {
      //显示主题名字
      titleText.setText(bookCategory.getName());
    }
    // The login user ID is read before fetchCategories, since the request URL embeds both it and
    // the device ID looked up for it.
    userId = MXRDBManager.getInstance(this).getLoginUserID();
    deviceId = DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
    fetchCategories();
  }


  /**
   * Must run before initData: it creates the handler, the category list and the adapter that the
   * category and banner callbacks write to.
   */
  private void initViews() {
    //绑定布局
    loadFailedText=(TextView)findViewById(R.id.tv_load_failed);
    searchButton=(ImageView)findViewById(R.id.search_btn);
    handler = new MxrSafeHandler(this);
    categories = new ArrayList<BookStoreCategory>();
    //绑定控件
    toolbar = (Toolbar) findViewById(R.id.toolbar_bookstore);
    titleText = (TextView) findViewById(R.id.tv_share_app);
    bookList = (XRecyclerView) findViewById(R.id.xrv_book_list);
    //显示为列表
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    bookList.setLayoutManager(layoutManager);
    //实例化适配器
    categoryAdapter = new BookListAdapter2(this, categories);
    //设置适配器
    bookList.setAdapter(categoryAdapter);
    //设置分割线
    bookList.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.login_register_10)));
    // Pull-to-refresh and load-more are off, so the list holds only the single page fetched by
    // fetchCategories.
    bookList.setPullRefreshEnabled(false);
    bookList.setLoadingMoreEnabled(false);
    //设置响应接口
    categoryAdapter.setBookListListener(this);
    //设置顶部图片列表
    View bannerView = LayoutInflater.from(this).inflate(R.layout.fragment_book_store_banner, null);
    bannerList = (RecyclerView) bannerView.findViewById(R.id.rv_banner);
    LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(this);
    //drawing from left to right
    bannerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    bannerList.setLayoutManager(bannerLayoutManager);
    // Adding the banner strip as a header makes it scroll with the category list instead of
    // staying fixed.
    bookList.addHeaderView(bannerView);

    toolbar = (Toolbar) findViewById(R.id.toolbar_bookstore);
    statusBarHeight = ARUtil.getInstance().getStatusBarHeight(PublishingCompanyActivity.this);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
    // During onCreate the toolbar has not been laid out yet, so getHeight usually returns 0 and
    // the dimension resource supplies the height.
    if (toolbar.getHeight() != 0) {
      toolbarHeight = toolbar.getHeight();
    } else {
      toolbarHeight = (int) getResources().getDimension(R.dimen.login_register_56);
    }
    // From Lollipop on, the toolbar is made taller by the status bar height and padded down by the
    // same amount so its content sits below the status bar; a 24px status bar and a 56px toolbar
    // give an 80px toolbar with 24px top padding.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      layoutParams.height = statusBarHeight + toolbarHeight;
      toolbar.setPadding(0, statusBarHeight, 0, 0);
    } else {
      layoutParams.height = toolbarHeight;
    }
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The up arrow just finishes this activity rather than navigating to a parent screen.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PublishingCompanyActivity.this.finish();
      }
    });

    loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
    loadFailedLayout = (LinearLayout) findViewById(R.id.load_failed);
    //绑定响应事件
    searchButton.setOnClickListener(this);
    loadFailedText.setOnClickListener(this);
  }

  private void fetchCategories(){
    // Requests page 1 with 20 rows for the category's item ID and adds the current search context.
    // The user ID is encrypted, Base64-encoded and then URI-encoded, so the Base64 characters +, /
    // and = reach the server intact.
    String getCategoryDataUrl = String.format(URLS.GET_CATEGORY_DATA, bookCategory.getItemId()) + "?rows=20&page=1&search=" + searchType + "&param=" + param + "&region=" + region + "&topNums=20" + "&uid=" + Uri.encode(Base64.encode(ResponseDecoder.encrypt(String.valueOf(userId), true))) + "&deviceId="+deviceId;
    JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, getCategoryDataUrl, null, new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                // ResponseChecker decides whether the reply is an error; on an error nothing
                // changes here, so the view state stays as it was.
                if (ResponseChecker.hasError(response, PublishingCompanyActivity.this)) {
                  return;
                }
                String data = response.optString("Body");
                // The payload arrives encrypted in Body and is decrypted before it is parsed.
                data = ResponseDecoder.decrypt(data);
                try {
                  JSONObject json = new JSONObject(data);
                  JSONArray jsonArray = json.optJSONArray("list");
                  if (jsonArray != null && jsonArray.length() > 0) {
                    // The search context is updated before fetchBanners because the banner URL is
                    // built from tempId.
                    applySearchParams(false, json);
                    //获取banner
                    fetchBanners();
                    // Old categories are cleared only once a non-empty list has arrived, so an
                    // empty reply never blanks the screen.
                    categories.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                      JSONObject item = jsonArray.getJSONObject(i);
                      BookStoreCategory category = CategoryParser.parseCategory(item);
                      // Categories whose items are null are dropped, so the adapter only receives
                      // categories with content.
                      if(category.getItems()!=null){
                        categories.add(category);
                      }
                    }
                    categoryAdapter.notifyDataSetChanged();
                    //数据更新后从头部开始显示
                    bookList.scrollToPosition(0);
                    showState(3);

                  } else {
                    // An empty list keeps earlier categories visible and shows the failure view
                    // only when none have loaded.
                    if(categories !=null && !categories.isEmpty()){
                      showState(3);
                    } else {
                      showState(2);
                    }
                  }
                } catch (JSONException e) {
                  // A body that is not valid JSON is only logged, and the views keep whatever
                  // state they had.
                  e.printStackTrace();
                }
              }
            }, new Response.ErrorListener() {
              // A network error keeps earlier categories on screen and shows the failure view
              // only when nothing has loaded yet.
              @Override
              public void onErrorResponse(VolleyError error) {
                if (categories != null && !categories.isEmpty()) {
                  showState(3);
                } else {
                  showState(2);
                }
              }
            }
    );
    RequestQueueManager.getInstance().addRequest(jsonRequest);
  }


  private void fetchBanners(){
    // The banner list URL is the base URL with tempId appended, so it depends on the latest
    // category reply.
    JsonRequest bannerRequest = new JsonRequest(Request.Method.GET, URLS.GET_BANNER_LIST + tempId, null,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response, PublishingCompanyActivity.this)) {
                  return;
                }
                String data = response.optString("Body");
                data = ResponseDecoder.decrypt(data);
                // The decrypted body goes to loadCachedBanners, which hands any banners to the
                // handler.
                loadCachedBanners(data);
              }
            },
            new Response.ErrorListener() {
              // Banner request failures change nothing, so the current banners stay in place.
              @Override
              public void onErrorResponse(VolleyError error) {

              }
            });
    RequestQueueManager.getInstance().addRequest(bannerRequest);
  }


  /**
   * 含系列书的专题被点击
   * @param position  点击的位置
   */
  @Override
  public void onCategoryClick(int position, BookStoreCategory bsc) {
    // Clicks within 800 ms of the last accepted one are dropped: an accepted tap at 1000 ms blocks
    // a tap at 1500 ms (500 < 800) but allows one at 1900 ms. Dropped clicks do not move the
    // window.
    if (System.currentTimeMillis() - lastClickTime < 800) {
      return;
    }
    lastClickTime = System.currentTimeMillis();
    DataStatistics.getInstance(this).pressTypeButton(bsc.getModuleName());
    //特殊专题
    if (position == 3) {
      Intent intent = new Intent(this, SpecialTopicActivity.class);
      startActivity(intent);
    } else {
      //系列书
      Intent intent = new Intent(this, BooksActivity.class);
      intent.putExtra("tagId", bsc.getModuleId());
      intent.putExtra("tagName", bsc.getModuleName());
      // This carries the current search context. For example, search "normal", param 0 and tempId
      // 1 give "&region=" + region + "&search=normal&param=0&tempId=1".
      intent.putExtra("homePageParam", "&region=" + region + "&search=" + searchType + "&param=" + param + "&tempId=" + tempId);
      intent.putExtra("homePage", true);
      intent.putExtra("download_source_type", 5);
      startActivity(intent);
    }
  }

  /**
   * 专题下面的书被点击
   * @param moduleType
   * @param bsmi
   */
  @Override
  public void onModuleItemClick(int moduleType, BookStoreModuleInfo bsmi) {
    // Shares lastClickTime with onCategoryClick, so a category tap also blocks module taps for 800
    // ms.
    if (System.currentTimeMillis() - lastClickTime < 800) {
      return;
    }
    lastClickTime = System.currentTimeMillis();
    // Types 1 and 2 both open the book detail for the item ID, type 3 opens the series list, and
    // any other type does nothing.
    switch (moduleType) {
      case 1:
        DataStatistics.getInstance(this).addUmengAction("logBookClick");
        //书籍详情
        Intent intent1 = new Intent(this, BookDetailActivity.class);
        intent1.putExtra("bookGUID", bsmi.getItemId());
        intent1.putExtra("download_source_type", 7);
        startActivity(intent1);
        break;
      case 2:
        DataStatistics.getInstance(this).addUmengAction("logBookClick");
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bookGUID", bsmi.getItemId());
        intent.putExtra("download_source_type", 7);
        startActivity(intent);
        break;
      case 3:
        DataStatistics.getInstance(this).pressPressButton(bsmi.getItemName());
        //系列书
        Intent serialIntent = new Intent(this, BooksActivity.class);
        // An item id that is empty, has any non-digit character or does not fit in an int is sent as tag 0.
        serialIntent.putExtra("tagId", MethodUtil.parseTagId(bsmi.getItemId()));//标签ID
        serialIntent.putExtra("tagName", bsmi.getItemName());
        serialIntent.putExtra("special_icon", bsmi.getItemIcon());
        serialIntent.putExtra("special_desc", bsmi.getItemDesc());
        serialIntent.putExtra("download_source_type", 6);
        startActivity(serialIntent);
        break;
    }
  }

  @Override
  public void handleMessage(Message msg) {
    // Only message 3, posted by loadCachedBanners, is handled. The first such message builds the
    // BannerAdapter from the posted list and attaches it; later ones only call
    // notifyDataSetChanged on the existing adapter.
    switch (msg.what) {
      case 3: {
        if (bannerAdapter != null) {
          bannerAdapter.notifyDataSetChanged();
        } else {
          // msg.obj is cast to ArrayList, so the list posted by loadCachedBanners must be an
          // ArrayList or this cast throws.
          bannerAdapter = new BannerAdapter(this, (ArrayList<PressBanner>) msg.obj);
          bannerAdapter.setBannerListener(this);
          if (bannerList != null) {
            bannerList.setAdapter(bannerAdapter);
          }
        }
      }
      break;
    }
  }

  @Override
  public void onBannerItemClick(View v) {
    // The tapped banner is carried in the view's tag; a missing tag, or a banner of type FAIL,
    // means the tap is ignored.
    PressBanner bannerItem = (PressBanner) v.getTag();

    if (null == bannerItem || bannerItem.getBannerType() == MXRConstant.BANNER_TYPE.FAIL) {
      return;
    }
    // Before routing, the click is recorded three ways: an analytics action, an upload of the
    // device ID and banner ID, and a collection event.
    DataStatistics.getInstance(this).addUmengAction("logBannerClick", bannerItem.getBannerID());
    String content = bannerItem.getBannerContent();
    if (bannerItem != null) {
      String fid = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
      String deviceId = DBUserManager.getInstance().getDeviceId(this, fid);
      ConnectServerFacade.getInstance().uploadBannerClick(new String[]{deviceId, bannerItem.getBannerID()});

      // The banner ID must be a decimal integer here, since Integer.parseInt throws on anything
      // else; the same holds for the content of SPECIAL_TOPIC banners and of QA banners other than
      // "0".
      CollectionManager.getInstance().recordEvent(Integer.parseInt(bannerItem.getBannerID()), 2, 0,
              MXRDBManager.getInstance(this).getLoginUserID(), "", -1, CollectionConfig.getInstance().formatTime(System.currentTimeMillis()));
      // Routes by banner type: web and unknown banners open a web page, TOPIC a topic page, BANNER
      // a book detail, QA a quiz, SPECIAL_TOPIC a series list and SEARCH a search filled with the
      // content; other types open nothing.
      switch (bannerItem.getBannerType()) {
        case UN_KNOW:
        case WEB: {
          if (this instanceof FragmentActivity) {
            String originalUrlString = UrlHelper.addVersionAndType(this, content);
            String signedString = UrlHelper.addVersionAndType(this, originalUrlString);

            // The message ID defaults to a single quote and keeps that value if extracting or
            // decrypting the para value throws.
            String msgId = "'";
            try {
              // Takes the text after para= up to the next & or the end of the URL and decrypts it;
              // a URL ending in ?para=abc&v=2 yields abc before decryption.
              String msgString = signedString.substring(signedString.indexOf("para=") + 5);
              int separator = msgString.indexOf("&");
              if (separator == -1) {
                separator = msgString.length();
              }
              msgString = msgString.substring(0, separator);
              msgId = ResponseDecoder.decrypt(msgString);
            } catch (Exception e) {
            }

            // The page opens in the push-content screen in plain URL mode, with both the signed
            // URL and the decrypted message ID.
            Intent intent = new Intent(this, MessagePushContentActivity.class);
            intent.putExtra("mCurrentPage", 4);
            intent.putExtra("mTitleName", "详情");
            intent.putExtra("comeFrom", "just_url");
            intent.putExtra("mMsgId", msgId);
            intent.putExtra("MessageUrl", signedString);
            startActivity(intent);

          } else {
            BannerWebDialog bannerWebDialog = new BannerWebDialog(this, content);
            bannerWebDialog.show();
          }
        }
        break;
        case TOPIC: {
          Intent topicIntent = new Intent(PublishingCompanyActivity.this, TopicPageActivity.class);
          topicIntent.putExtra("topicName", bannerItem.getBannerContent());
          startActivity(topicIntent);
        }
        break;
        case BANNER: {
          // A banner with empty content opens nothing; otherwise its content is used as the book
          // GUID.
          if (!TextUtils.isEmpty(bannerItem.getBannerContent())) {
            StoreBook book = new StoreBook();
            book.setGUID(bannerItem.getBannerContent());
            ARUtil.getInstance().goBookDetailActivity(this, book, 11, false);
          }
        }
        break;
        case QA: {
          String retString = bannerItem.getBannerContent();
          // Content "0" opens the brain war screen for any user; any other value is read as a quiz
          // ID and opens the exam only for a logged-in user, otherwise nothing happens here.
          if ("0".equals(retString)) {
            Intent brainWarIntent = new Intent(PublishingCompanyActivity.this, BrainWarActivity.class);
            startActivity(brainWarIntent);
          } else {
            if (MethodUtil.getInstance().isUserLogin(this)) {
              Intent questionExamActivityIntent = new Intent(PublishingCompanyActivity.this, ExamActivity.class);
              questionExamActivityIntent.putExtra("qaId", Integer.parseInt(retString));
              startActivity(questionExamActivityIntent);
            }
          }
        }
        break;
        case SPECIAL_TOPIC: {
          Intent specialTopicIntent = new Intent(this, BooksActivity.class);
          specialTopicIntent.putExtra("tagId", Integer.parseInt(content));//标签ID
          specialTopicIntent.putExtra("message_center_param", "letter");
          specialTopicIntent.putExtra("download_source_type", 6);
          startActivity(specialTopicIntent);
        }
        break;
        case SEARCH:
          Intent searchtIntent = new Intent(PublishingCompanyActivity.this, BookSearchActivity.class);
          searchtIntent.putExtra("pressID", "-1");
          searchtIntent.putExtra("searchKey", content);
          startActivity(searchtIntent);
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The search button opens the search screen without a search key; the failure text retries
    // loading.
    switch (v.getId()) {
      case R.id.search_btn:
        Intent search = new Intent(this, BookSearchActivity.class);
        search.putExtra("pressID", "-1");
        startActivity(search);
        break;
      case R.id.tv_load_failed:
        // Retrying requests banners with the current tempId and then the categories; a non-empty
        // category reply requests banners again with the tempId it sets.
        fetchBanners();
        fetchCategories();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews looks up views, and initViews must run before
    // initData, which writes to those views and starts the request.
    setContentView(R.layout.publishing_company);
    loadExtras();
    initViews();
    initData();
  }
}
