/*
 * Loads and shows purchase and download options for one store book. getMxz sends the encrypted,
 * Base64-encoded login user ID to the user-info endpoint, decrypts the response Body, reads
 * userMXZ, and passes it with mZonePay to showPayDialog. getVipPrices parses the decrypted price
 * list into VipPrice objects and shows the recharge dialog only for exactly three entries.
 * updateDownloadButtonState and dealScanReadNeedDownloadView set the DownloadProgressBar from
 * mStoreBook's load state, book type, price, purchase log and unlock type. mStoreBook, mBookGUID,
 * the views and mZonePay must be set before these methods run.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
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

public class BookDetailActivity extends AppCompatActivity
        implements View.OnClickListener, IDownloadListener, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, BookLabelAdapter.LabelItemClickListener,
        BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * Price used in the purchase text; in the unlock-type-8 branch, zero means the book is shown
     * as a free download.
     */
    private int mNormalPrice;
    private LinearLayout mLlBottomVipBuy;
    /**
     * Supplies load state, book type, price, VIP flag and unlock type to both download-view
     * methods, so it must be non-null before they run.
     */
    private StoreBook mStoreBook;
    /**
     * Key passed to PurchaseLogsManager.hasPurchased to decide whether a priced book counts as
     * bought.
     */
    private String mBookGUID;
    private FrameLayout mFlDownload;
    private DownloadProgressBar mPbDownload;
    private VipRechargeDialog vipRechargeDialog;
    /**
     * Read when the getMxz response arrives; showPayDialog dereferences it only when the user is
     * logged in.
     */
    private ZonePay mZonePay;
    /**
     * Replaced with a new list on every successful price response, not appended to.
     */
    private ArrayList<VipPrice> vipPriceArrayList;// VIP 价格

    /**
     * Handed to each ZonePayDialog through setmHandler; it starts as null and keeps that value
     * unless it is assigned before showPayDialog runs.
     */
    private MxrHandler mHandler = null;

    // 获取梦想值
    public void getMxz() {
        // The loading dialog is closed on the network-error path, the server-error path and after
        // a successful parse.
        startLoadingDialog();

        MXRDBManager dbManager = MXRDBManager.getInstance(this);
        String userID = String.valueOf(dbManager.getLoginUserID());
        byte[] key = Cryption.encryption(userID, true);
        String userIdEncrypt = Base64.encode(key);

        // Removing any CR and LF characters from the Base64 text keeps the ID usable as one URL
        // segment appended to GET_USER_INFO.
        userIdEncrypt = userIdEncrypt.replace("\r", "");
        userIdEncrypt = userIdEncrypt.replace("\n", "");

        String url = URLS.GET_USER_INFO + userIdEncrypt;

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Checked before the Body is read, so an error response only shows a toast
                        // and closes the loading dialog.
                        boolean isError = ResponseHelper.isErrorResponse(response, BookDetailActivity.this);
                        if (isError) {
                            Toast.makeText(BookDetailActivity.this, "访问异常，请重试", Toast.LENGTH_SHORT).show();
                            stopLoadingDialog();
                            return;
                        }
                        String body = response.optString("Body");
                        // The Body field holds encrypted text; only the decrypted string is parsed
                        // as JSON.
                        String decryptBody = Cryption.decryption(body);
                        try {
                            JSONObject obj = new JSONObject(decryptBody);
                            // optInt yields 0 when userMXZ is absent, so the dialog then shows a
                            // value of 0.
                            int mxz = obj.optInt("userMXZ");
                            showPayDialog(mxz, mZonePay);
                            stopLoadingDialog();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingDialog();
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * When the user is not logged in, the login screen opens with request code 1 and type 1, and
     * pay is not touched. Otherwise the price fields from pay and the fetched mxz value fill a new
     * ZonePayDialog.
     */
    public void showPayDialog(int mxz, ZonePay pay) {
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.anim_login_up, 0);
        } else {
            ZonePayDialog dialog = ZonePayDialog.newInstance();
            dialog.setPrice(pay.getPrice(), pay.getPriceOld(), pay.getPriceType(),
                    pay.getBookAveragePrice(), pay.getBookNum(), mxz);

            dialog.setmTagId(pay.getId());
            dialog.setmTagName(pay.getName());
            dialog.setmHandler(mHandler);
            dialog.setCouponId(pay.getCouponId());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "zonePayDialog");
            // Committing with state loss allowed lets the dialog be added even if the response
            // arrives after the activity has saved its state.
            ft.commitAllowingStateLoss();
            ft.show(dialog);
        }
    }

    /**
     * @deprecated 获取VIP 价格
     */
    @Deprecated
    public void getVipPrices() {

        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.VIP_GET_PRICE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        boolean isError = ResponseHelper.isErrorResponse(response, BookDetailActivity.this);
                        if (isError) {
                            Toast.makeText(getApplicationContext(), R.string.network_poor, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String body = response.optString("Body");
                        String decryptBody = Cryption.decryption(body);
                        try {
                            // A fresh list is made before parsing, so a failed parse can leave a
                            // partly filled list.
                            vipPriceArrayList = new ArrayList<>();
                            JSONArray arry = new JSONArray(decryptBody);
                            if (arry.length() > 0) {
                                for (int i = 0; i < arry.length(); i++) {
                                    JSONObject objectData = arry.getJSONObject(i);
                                    VipPrice vipPrice = new VipPrice();
                                    // getInt throws JSONException when type, price, priceId,
                                    // isDiscount or isHasGoods is missing, which ends the loop and
                                    // skips the dialog; the opt* fields fall back to defaults
                                    // instead.
                                    vipPrice.setType(objectData.getInt("type"));
                                    vipPrice.setPrice(objectData.getInt("price"));

                                    vipPrice.setPriceId(objectData.getInt("priceId"));
                                    vipPrice.setPriceBindId(JSONObjectHelper.optString(objectData, "priceBindId"));
                                    int isDiscount = objectData.getInt("isDiscount");
                                    vipPrice.setIsDiscount(isDiscount);
                                    // discountPrice is read only for discounted entries; for
                                    // example, isDiscount 0 leaves the discount price unset.
                                    if (isDiscount != 0) {
                                        vipPrice.setDiscountPrice(objectData.getInt("discountPrice"));
                                    }

                                    vipPrice.setPresentDays(objectData.optInt("presentDays"));
                                    vipPrice.setDiscountPriceBindId(objectData.optString("discountPriceBindId"));
                                    vipPrice.setDiscountPriceId(objectData.optInt("discountPriceId"));

                                    vipPrice.setIsHasGoods(objectData.getInt("isHasGoods"));
                                    vipPrice.optAwardList(objectData.optJSONArray("awardList"));
                                    vipPriceArrayList.add(vipPrice);
                                }
                                // The dialog appears only when exactly three prices were parsed;
                                // two or four entries fill the list but show nothing.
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
                Toast.makeText(getApplicationContext(), R.string.network_poor, Toast.LENGTH_SHORT).show();

            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 显示VIP充值窗口
     */
    public void showVipRechargeDialog(ArrayList<VipPrice> vipPriceArrayList) {
        // A new dialog is built on every call and replaces the stored reference that the listener
        // callbacks dismiss.
        vipRechargeDialog = new VipRechargeDialog(this, vipPriceArrayList);
        vipRechargeDialog.show();
        vipRechargeDialog.setClickListener(new VipRechargeDialog.ClickListenerInterface() {
            @Override
            public void doIntent(VipPrice vipPrice) {
                // The chosen VipPrice is serialized with Gson and passed as vipContent, with
                // request code 6 for the result.
                ARouter.getInstance().build("/userinfo/VipRechargeActivity")
                        .withString("vipContent", new Gson().toJson(vipPrice))
                        .navigation(BookDetailActivity.this, 6);
                vipRechargeDialog.dismiss();
            }

            @Override
            public void doClose() {
                vipRechargeDialog.dismiss();
            }
        });

    }

    /**
     * Set only by dealScanReadNeedDownloadView in the unlock-type-8 branch: true for activated or
     * VIP-free books, false when payment is needed, and unchanged when the price is zero or
     * another unlock type applies.
     */
    boolean isFreeBuy;

    private void updateDownloadButtonState() {
        int state = mStoreBook.getLoadState();
        int isVip = mStoreBook.getIsVipBook();

        // Looked up once per call and shared by the branches for states 1, 2 and 3.
        boolean hasPurchased = PurchaseLogsManager.getInstance().hasPurchased(mBookGUID);

        switch (state) {
            // States 4 and -1 both rebuild the download view; states not listed in the switch
            // leave the views unchanged.
            case 4:
            case -1:
                dealNeedDownloadView();
                break;
            case 1:
                // A book of type "110" with a positive price updates progress only after purchase;
                // if it has not been bought, the bar keeps its previous look.
                if ("110".equals(mStoreBook.getBookType()) && mStoreBook.getBookPrice() > 0) {
                    if (hasPurchased) {
                        mPbDownload.setStateType(1);
                        mPbDownload.setProgress(getDownloadPercent(), isVip);
                    }
                } else {
                    mPbDownload.setStateType(1);
                    mPbDownload.setProgress(getDownloadPercent(), isVip);
                }

                break;
            case 2:
                Log.i("mFlDownload", "1");
                if ("110".equals(mStoreBook.getBookType()) && (mStoreBook.getBookPrice() > 0)) {
                    if (hasPurchased) {
                        mPbDownload.setStateType(2);
                        mPbDownload.setProgress(getDownloadPercent(), isVip);
                    }
                } else {
                    mPbDownload.setStateType(2);
                    mPbDownload.setProgress(getDownloadPercent(), isVip);
                }
                // State 2 always shows the download frame and hides the VIP buy bar, even when the
                // progress update above was skipped.
                mFlDownload.setVisibility(View.VISIBLE);

                mLlBottomVipBuy.setVisibility(View.GONE);

                break;
            case 0:
                mPbDownload.setStateType(0);
                mPbDownload.setProgress(getDownloadPercent(), isVip);
                break;
            case 3:

                // An unbought, priced "110" book goes to the scan-read view; otherwise state 3
                // shows full progress.
                if ("110".equals(mStoreBook.getBookType()) && (mStoreBook.getBookPrice() > 0) && !hasPurchased) {
                    //扫读未购买书籍
                    dealScanReadNeedDownloadView();
                } else {
                    mPbDownload.setStateType(3);
                    mPbDownload.setProgress(100, isVip);
                }
                break;
            case -2:
                mPbDownload.setStateType(-2);
                // State -2 resets progress to 0.
                mPbDownload.setProgress(0, isVip);
                break;

        }
    }

    private void dealScanReadNeedDownloadView() {
        // A fresh content view is inflated without attaching it, because the progress bar takes it
        // as its initial view.
        View view = LayoutInflater.from(this).inflate(R.layout.book_detail_download_content_layout, mFlDownload, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_detail_download);
        TextView tvb = (TextView) view.findViewById(R.id.tv_detail_download);
        // 解锁类型为 8 时按价格、激活和 VIP 情况显示
        if (mStoreBook.getUnlockType() == 8) {
            // The order of checks decides the label. Zero price wins over activation, and
            // activation wins over the VIP flag. For example, a VIP book with mNormalPrice 0 shows
            // plain free_download without the VIP suffix, and isFreeBuy keeps its old value.
            if (mNormalPrice == 0) {
                iv.setVisibility(View.GONE);
                tvb.setText(R.string.free_download);
            } else if (DBActivationManager.getInstance().isBookActivated(this, mStoreBook.getGUID())) {
                //激活书籍
                iv.setVisibility(View.GONE);
                tvb.setText(R.string.free_download);
                isFreeBuy = true;
            } else {
                if (mStoreBook.getIsVipBook() == 1) {
                    //vip免费
                    iv.setVisibility(View.GONE);
                    tvb.setText(R.string.free_download);
                    tvb.append(getString(R.string.vip_book_free));
                    isFreeBuy = true;
                } else {
                    //非激活  非vip  需要购买的
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.detail_download_mxz);
                    // The button text is formatted with mNormalPrice, and state -1 marks the bar
                    // as needing purchase.
                    tvb.setText(getString(R.string.detail_download_mxz_buy, mNormalPrice));
                    mPbDownload.setStateType(-1);
                    isFreeBuy = false;
                }
            }
            mPbDownload.setInitialView(view);
            // Progress is set to 0 after the initial view is installed, for every unlock-type-8
            // case.
            mPbDownload.setProgress(0f, mStoreBook.getIsVipBook());
        } else {
            // Any other unlock type shows the enter-read text with state 3 and full progress,
            // whatever the price or activation.
            iv.setVisibility(View.GONE);
            tvb.setText(R.string.enter_read);
            mPbDownload.setInitialView(view);
            mPbDownload.setStateType(3);
            mPbDownload.setProgress(100, mStoreBook.getIsVipBook());
        }

    }

}
