/*
 * Handles the purchase and download controls of a book detail screen. Balance and VIP price
 * lookups go out as Volley requests; the user id is encrypted and Base64-encoded into the balance
 * URL, and each response "Body" is decrypted before JSON parsing. The parsed results open either a
 * zone pay dialog or a VIP recharge dialog. The download button methods read the StoreBook's load
 * state, unlock type, price and VIP flag, plus local activation and purchase records, and set the
 * DownloadProgressBar's state and progress from them. mStoreBook and the bound views must be set
 * before those methods run.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.ZonePay;
import com.syviria.oldapp.dreambook.model.personal.VipPrice;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeDialog;
import com.syviria.oldapp.dreambook.view.dialog.ZonePayDialog;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.DownloadProgressBar;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * The listener interfaces let this screen receive download, update, colour-egg, label, detail and
 * comment callbacks from the helpers it uses.
 */
public class BookDetailOldActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener,
        MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener, BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {
    /**
     * Passed to ZonePayDialog so the dialog can post its results back to this screen.
     */
    private MxrHandler mHandler = null;
    private String mBookGUID;                          //  当前书籍的id
    private LinearLayout mLlBottomVipBuy;
    private DownloadProgressBar mPbDownload;       //  用于处理下载的draw方法
    private FrameLayout mFlDownload;
    /**
     * Book price in MXZ; dealScanReadNeedDownloadView treats 0 as a free book.
     */
    private int mNormalPrice;
    private StoreBook mStoreBook;                      //  所有的根关书籍信息都在此类中
    /**
     * Tag pricing read by getMxz's response handler; it must be set before the response arrives,
     * because showPayDialog dereferences it when the user is logged in.
     */
    private ZonePay mZonePay;
    private ArrayList<VipPrice> vipPriceArrayList;
    private VipRechargeDialog vipRechargeDialog;
    /**
     * Written only by dealScanReadNeedDownloadView; its free-price branch leaves the earlier value
     * in place.
     */
    boolean isFreeBuy;

    /**
     * Fetches the user's MXZ balance and then opens the pay dialog with it. The loading dialog
     * started here is stopped on an error response or after a successful parse.
     */
    public void getMxz() {
        startLoadingDialog();
        String gg = String.valueOf(MXRDBManager.getInstance(BookDetailOldActivity.this).getLoginUserID());
        byte[] ggByte = Cryption.encryption(gg, true);
        // Base64 output can contain line breaks, so CR and LF are removed to keep the encoded id
        // inside a single URL path segment.
        String Url = URLS.GET_USER_INFO + Base64.encode(ggByte).replace("\r", "").replace("\n", "");
        MxrRequest request = new MxrRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                    Toast.makeText(BookDetailOldActivity.this, "访问异常，请重试", Toast.LENGTH_SHORT)
                            .show();
                    stopLoadingDialog();
                    return;
                }
                String bodyResult = response.optString("Body");
                String data = Cryption.decryption(bodyResult);
                try {
                    JSONObject object_json = new JSONObject(data);
                    // optInt returns 0 when "userMXZ" is absent, so the dialog then shows a zero
                    // balance.
                    int mxz = object_json.optInt("userMXZ");
                    showPayDialog(mxz, mZonePay);
                    stopLoadingDialog();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Logged-out users are sent to quick login instead, with request code 1 and a slide-up
     * animation; no dialog is shown on that path.
     */
    public void showPayDialog(int userMXZ, ZonePay mZonePay) {
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            Intent i = new Intent(this, MobileQuickLoginActivity.class);
            i.putExtra("type", 1);
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.anim_login_up, 0);
        } else {
            ZonePayDialog dialog = ZonePayDialog.newInstance();
            dialog.setPrice(mZonePay.getPrice(), mZonePay.getPriceOld(), mZonePay.getPriceType(), mZonePay.getBookAveragePrice(), mZonePay.getBookNum(), userMXZ);
            dialog.setmTagId(mZonePay.getId());
            dialog.setmTagName(mZonePay.getName());
            dialog.setmHandler(mHandler);
            dialog.setCouponId(mZonePay.getCouponId());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dialog, "zonePayDialog");
            // commitAllowingStateLoss does not throw when the network callback arrives after the
            // activity has saved its state, but the dialog can then be lost on restore.
            transaction.commitAllowingStateLoss();
            transaction.show(dialog);
        }
    }

    /**
     * 获取vip金额信息
     */
    @Deprecated
    public void getVipPrices() {
        // Downloads the VIP price tiers and shows the recharge dialog from them.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.VIP_GET_PRICE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, BookDetailOldActivity.this)) {
                    Toast.makeText(BookDetailOldActivity.this.getApplicationContext(),
                            R.string.network_poor, Toast.LENGTH_SHORT).show();
                    return;
                }
                String bodyResult = response.optString("Body");
                String data = Cryption.decryption(bodyResult);
                try {
                    VipPrice vipPrice;
                    // The list is replaced on every successful response, so tiers from an earlier
                    // call never build up.
                    vipPriceArrayList = new ArrayList<>();
                    JSONArray vipPriceArray = new JSONArray(data);
                    if (vipPriceArray.length() > 0) {
                        for (int i = 0; i < vipPriceArray.length(); i++) {
                            JSONObject vipPriceJson = vipPriceArray.getJSONObject(i);
                            vipPrice = new VipPrice();
                            // type, price, priceId, isDiscount and isHasGoods use getInt, so a
                            // missing key throws and drops the whole response into the catch. The
                            // other fields use opt and fall back to defaults.
                            vipPrice.setType(vipPriceJson.getInt("type"));
                            vipPrice.setPrice(vipPriceJson.getInt("price"));
                            vipPrice.setPriceId(vipPriceJson.getInt("priceId"));
                            vipPrice.setPriceBindId(JSONObjectHelper.optString(vipPriceJson, "priceBindId"));
                            int isDiscount = vipPriceJson.getInt("isDiscount");
                            vipPrice.setIsDiscount(isDiscount);
                            // discountPrice is read only for discounted tiers. For example,
                            // isDiscount 1 reads it, while isDiscount 0 leaves the VipPrice
                            // default in place.
                            if (isDiscount != 0) {//折扣
                                vipPrice.setDiscountPrice(vipPriceJson.getInt("discountPrice"));
                            }
                            vipPrice.setPresentDays(vipPriceJson.optInt("presentDays"));
                            vipPrice.setDiscountPriceBindId(vipPriceJson.optString("discountPriceBindId"));
                            vipPrice.setDiscountPriceId(vipPriceJson.optInt("discountPriceId"));
                            vipPrice.setIsHasGoods(vipPriceJson.getInt("isHasGoods"));
                            JSONArray awardArray = vipPriceJson.optJSONArray("awardList");
                            vipPrice.optAwardList(awardArray);
                            vipPriceArrayList.add(vipPrice);
                        }
                        // The dialog opens only when exactly three tiers were parsed; two or four
                        // tiers parse but show nothing.
                        if (vipPriceArrayList.size() == 3) {
                            showVipRechargeDialog(vipPriceArrayList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                Toast.makeText(BookDetailOldActivity.this.getApplicationContext(),
                        R.string.network_poor, Toast.LENGTH_SHORT).show();

            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * The dialog is stored in a field so the listener callbacks can dismiss it.
     */
    public void showVipRechargeDialog(ArrayList<VipPrice> vipPriceArrayList) {
        vipRechargeDialog = new VipRechargeDialog(BookDetailOldActivity.this, vipPriceArrayList);
        vipRechargeDialog.show();
        vipRechargeDialog.setClickListener(new VipRechargeDialog.ClickListenerInterface() {
            @Override
            public void doClose() {
                vipRechargeDialog.dismiss();
            }

            @Override
            public void doIntent(VipPrice vipPriceDetail) {
                // The chosen tier is serialized to JSON with Gson and handed to the recharge
                // route. Request code 6 lets the result come back to this activity.
                ARouter.getInstance()
                        .build("/userinfo/VipRechargeActivity")
                        .withString("vipContent", new Gson().toJson(vipPriceDetail))
                        .navigation(BookDetailOldActivity.this, 6);
                vipRechargeDialog.dismiss();
            }
        });
    }

    /**
     * Builds the button content for a book that has been scanned for reading but not bought.
     * Passing mFlDownload with attach=false gives the inflated view that parent's layout params
     * without adding it to the frame.
     */
    private void dealScanReadNeedDownloadView() {
        View downLoadForMXZView = LayoutInflater.from(BookDetailOldActivity.this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView downLoadForMXZImageView = (ImageView) downLoadForMXZView.findViewById(R.id.iv_detail_download);
        TextView downLoadForMXZText = (TextView) downLoadForMXZView.findViewById(R.id.tv_detail_download);
        // For unlock type 8, the checks run in order: zero price, local activation, VIP book, then
        // paid. The first match decides the label, so an activated VIP book shows plain free
        // download without the VIP suffix.
        if (mStoreBook.getUnlockType() == 8) {
            if (mNormalPrice == 0) {
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(BookDetailOldActivity.this, mStoreBook.getGUID())) {  //  免费激活书籍
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
                isFreeBuy = true;
            } else if (mStoreBook.getIsVipBook() == 1) {
                downLoadForMXZImageView.setVisibility(View.GONE);
                downLoadForMXZText.setText(R.string.free_download);
                downLoadForMXZText.append(getString(R.string.vip_book_free));
                isFreeBuy = true;
            } else {
                downLoadForMXZImageView.setVisibility(View.VISIBLE);
                downLoadForMXZImageView.setImageResource(R.drawable.detail_download_mxz);
                downLoadForMXZText.setText(getString(
                        R.string.detail_download_mxz_buy, mNormalPrice));
                // State -1 marks the button as a purchase; the label formats mNormalPrice into the
                // MXZ buy text.
                mPbDownload.setStateType(-1);
                isFreeBuy = false;
            }
            mPbDownload.setInitialView(downLoadForMXZView);
            mPbDownload.setProgress(0.0f, mStoreBook.getIsVipBook());
        } else {
            // Any other unlock type is offered as direct reading: state 3 at 100 percent.
            downLoadForMXZImageView.setVisibility(View.GONE);
            downLoadForMXZText.setText(R.string.enter_read);
            mPbDownload.setInitialView(downLoadForMXZView);
            mPbDownload.setStateType(3);
            mPbDownload.setProgress(100.0f, mStoreBook.getIsVipBook());
        }
    }

    /**
     * Maps StoreBook.getLoadState() onto the progress bar. A book of type "110" with a price above
     * 0 that PurchaseLogsManager has no record of is treated specially in states 1, 2 and 3.
     */
    private void updateDownloadButtonState() {
        int stateType = mStoreBook.getLoadState();
        int isVipBook = mStoreBook.getIsVipBook();
        boolean hasPurshased = PurchaseLogsManager.getInstance().hasPurchased(mBookGUID);
        switch (stateType) {
            case -2:
                mPbDownload.setStateType(-2);
                mPbDownload.setProgress(0.0f, isVipBook);
                break;
            case -1:
            case 4:
                // States -1 and 4 share the needs-download rendering.
                dealNeedDownloadView();
                break;
            case 0:
                mPbDownload.setStateType(0);
                mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                break;
            case 1:
                // A paid, unpurchased "110" book in state 1 leaves the bar unchanged. For example,
                // price 5 with no purchase record skips both calls below.
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0 && !hasPurshased) {
                    break;
                }
                mPbDownload.setStateType(1);
                mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                break;
            case 2:
                Log.i("mFlDownload", "1");
                // This is the negation of the state 1 check. The bar updates only when the book is
                // free, not type "110", or already bought, but the download frame is shown and the
                // VIP buy bar hidden in every case.
                if (!"110".equals(mStoreBook.getBookType()) || mStoreBook.getBookPrice() <= 0 || hasPurshased) {
                    mPbDownload.setStateType(2);
                    mPbDownload.setProgress(getDownloadPercent(), isVipBook);
                }
                mFlDownload.setVisibility(View.VISIBLE);
                mLlBottomVipBuy.setVisibility(View.GONE);
                break;
            case 3:
                // A paid, unpurchased "110" book in state 3 gets the scan-read purchase view
                // instead of the finished state at 100 percent.
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0 && !hasPurshased) {
                    dealScanReadNeedDownloadView();
                    break;
                }
                mPbDownload.setStateType(3);
                mPbDownload.setProgress(100f, isVipBook);
                break;
            // Unknown states leave the button as it is.
            default:
                break;
        }
    }
}
