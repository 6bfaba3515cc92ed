/*
 * Hosts a lucky-bag web page and bridges it to native recharge, much like the first-charge screen.
 * The page address comes from the "url" extra, or a built-in activity page when that extra is
 * absent or empty. Page script calls punchFromWeb with a JSON order; the activity stores the book
 * guids and starts SelectRechargeActivity for a result. The outcome arrives through
 * onActivityResult or a PayCallbackEvent, and each reports to the page through onMobilePunchResult
 * with 1, 0 or 2. On success orderLuckyBagBooks moves the books to the front of the shelf and
 * queues their downloads. Back first walks the page's own history.
 */
package com.syviria.bookhome.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.syviria.bookhome.R;
import com.syviria.bookhome.present.ShowFirstGiftPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.oldapp.dreambook.activity.SelectRechargeActivity;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.CollectionManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/bookCity/SwingLuckyBagActivity")
public class SwingLuckyBagActivity extends BaseActivity<ShowFirstGiftPresenter> implements X5WebView.X5WebViewInterface {


    public static final String COINPRICE = "CoinPrice";
    private LoadingDialog loadingDialog;
    protected X5WebView webLayout;
    private List<String> bookGuids = new ArrayList<>();
    /**
     * Address from the launching intent; a null or empty value selects the default page.
     */
    String url = null;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_show_first;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so payment events are handled only while
        // this screen exists.
        EventBus.getDefault().register(this);
        webLayout = findViewById(R.id.webLayoutFinal);
        webLayout.addJavascriptInterface(new BaseForJs(context), "BASE");
        webLayout.addJavascriptInterface(this, "punch");
        webLayout.setX5WebViewInterface(this);
        url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0)
            webLayout.loadUrl(UrlConfig.userLoginConfig(url, true));
        else
            webLayout.loadUrl(UrlConfig.userLoginConfig(URLS.ACTIVATION_URL + "/vue/#/punch/limitactive", true));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; only when there is none left does it post a
        // LaunchAdsModel and close the screen.
        if (webLayout.canGoBack()) {
            webLayout.goBack();
        } else {
            LaunchAdsModel model = new LaunchAdsModel();
            EventBus.getDefault().post(model);
            super.onBackPressed();
        }
    }

    @Override
    public ShowFirstGiftPresenter obtainPresenter() {
        return new ShowFirstGiftPresenter(context);
    }

    @JavascriptInterface
    public void punchFromWeb(String jsonOrder) {

        JSONObject object = null;
        try {
            object = new JSONObject(jsonOrder);
            String price = object.getString("price");
            String id = object.getString("luckyPackageId");
            JSONArray jsonArray = object.getJSONArray("bookGuids");
            // Clearing first means an empty guid array leaves nothing to reorder or download on
            // success.
            bookGuids.clear();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String bookId = (String) jsonArray.get(i);
                    bookGuids.add(bookId);
                }
            }
            Intent rechargeActivityIntent = new Intent(context, SelectRechargeActivity.class);
            CoinPrice coinPrice = new CoinPrice();
            coinPrice.setCoinPrice(Integer.parseInt(price));
            if (id != null && id.length() > 0) {
                coinPrice.setListId(Integer.parseInt(id));
            }
            rechargeActivityIntent.putExtra(COINPRICE, coinPrice);
            rechargeActivityIntent.putExtra("fromLuckyBag", true);
            // Request code 100 must match in onActivityResult for RESULT_OK to count as a success.
            startActivityForResult(rechargeActivityIntent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 (RESULT_CANCELED) reports 2 for any request; RESULT_OK (-1) counts as a
        // success only for request 100.
        if (resultCode == 0) {
            webLayout.loadUrl("javascript:onMobilePunchResult(2)");
        } else if (resultCode == -1 && requestCode == 100) {
            // 充值成功
            webLayout.loadUrl("javascript:onMobilePunchResult(1)");
            orderLuckyBagBooks(bookGuids);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PayCallbackEvent event) {
        // Delivered on the main thread, so the WebView can be called directly; a failed payment
        // reports 0.
        if (event.isPaySucceed()) {
            webLayout.loadUrl("javascript:onMobilePunchResult(1)");
            orderLuckyBagBooks(bookGuids);
        } else {
            webLayout.loadUrl("javascript:onMobilePunchResult(0)");
        }
    }

    /**
     * Refreshes the collection list, then for each guid in order removes that book's existing
     * shelf entry, inserts it at index 0 and asks the download manager to start or queue its
     * download. It then saves the new order. Guids [A, B] on shelf [X, A] give [A, X] and then [B,
     * A, X], so the last guid ends first.
     */
    private void orderLuckyBagBooks(List<String> bookGuids) {
        CollectionManager collectionManager = new CollectionManager(context);
        collectionManager.getCollectList();
        //充值成功，将书籍移到书架最前并开始下载
        if (bookGuids != null && bookGuids.size() > 0) {
            ArrayList<Book> shelfBooks = DBBookShelfManager.getInstance().getShelfItem(context, 2);
            for (int i = 0; i < bookGuids.size(); i++) {
                Book book = MXRDBManager.getInstance(context).getBook(bookGuids.get(i));
                if (book != null && shelfBooks.contains(book)) {///先删除这本书
                    shelfBooks.remove(book);
                }
                shelfBooks.add(0, book);

                // The download call uses the guid directly, so it runs for each guid whether or
                // not a local Book was found.
                MXRDownloadManager.getInstance(context).ctrlPauseOrWaitToDownload(bookGuids.get(i), false, 1);
            }
            DBBookShelfManager.getInstance().updateOrderIndex(context, shelfBooks);
        }
    }



    @Override
    public void onPageLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "loading");
        }
    }

    @Override
    public void onPageFinished() {
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts a LaunchAdsModel on each back key-down, whether or not onBackPressed then goes
        // back in the page history instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LaunchAdsModel model = new LaunchAdsModel();
            EventBus.getDefault().post(model);
        }
        return super.onKeyDown(keyCode, event);
    }
}
