/*
 * Runs the VIP membership purchase screen. It reads a VipPrice from the "vipContent" intent extra
 * (JSON parsed with Gson), works out the charged price and day count, shows any gifts, and lets
 * the user pick a payment channel and tick the agreement box. On confirm it asks the server for an
 * order, sending the price and days each encrypted with Cryption and Base64-encoded. It then hands
 * the decrypted reply to the chosen payment SDK. Outcomes arrive as PayStatus events on EventBus,
 * handled on the main thread by onPayResult; that handler is registered at the end of initData and
 * unregistered in onDestroy.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alipay.AliPay;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.RechargeManager;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.oldapp.dreambook.model.WxSignInfo;
import com.syviria.oldapp.dreambook.model.personal.PayStatus;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipProtocolDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeFailDialog;
import com.syviria.user.R;
import com.syviria.user.dialog.VipReceiveOrRechargeDialog;
import com.syviria.user.model.entity.VipNoticeDetail;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.presenter.VipRechargePresenter;
import com.qqpay.QQPay;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.sourceforge.simcpux.wxapi.WechatPay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

@Route(path = "/userinfo/VipRechargeActivity")
public class VipRechargeActivity extends BaseActivity<VipRechargePresenter> implements View.OnClickListener {

    /*0表示支付宝，1表示微信，2表示QQ支付，3表示招行一网通*/
    private static final int AIPAY = 0, WECHAT = 1, QQ = 2, CMB = 3;
    protected TextView titleText;
    protected TextView tvVipContent;
    protected TextView tvVipPrice;
    protected ImageView srAgree;
    protected LinearLayout llVipGift;
    protected LinearLayout llGiftList;
    protected ImageView iconWechat;
    protected TextView wechatName;
    protected ImageView wechatChoice;
    protected RelativeLayout rlWechat;
    protected ImageView iconAipay;
    protected TextView aipayName;
    protected ImageView aipayChoice;
    protected RelativeLayout rlAipay;
    protected ImageView iconQq;
    protected TextView qqName;
    protected ImageView qqChoice;
    protected RelativeLayout rlQq;
    protected ImageView iconCmb;
    protected TextView cmbName;
    protected ImageView cmbChoice;
    protected RelativeLayout rlCmb;
    protected TextView btnRecharge;
    protected TextView vipServerProtocol;
    protected LinearLayout vipProtocolLinear;
    protected LinearLayout rechargeContent;
    protected LinearLayout confirmContent;
    protected RelativeLayout rlLoading;
    /**
     * Static, so it is shared by every instance of this activity. It holds the last Alipay
     * orderSign written by getAlipayOrder's response callback.
     */
    public static String orderNo = "";
    /**
     * Created on each confirm click with QQ selected. getQQOrder's response callback calls
     * sendQQPay on it, so it must be assigned before that request is sent.
     */
    QQPay qqPay;
    /**
     * Starts at 0 (AIPAY). Confirming without tapping any channel row therefore orders through
     * Alipay.
     */
    private int mRechargeType = 0;
    /**
     * Parsed from the intent in initData. initVipInfo and onPayResult read it; it is null if the
     * extra was absent.
     */
    private VipPrice vipPrice;
    /**
     * Paid days only, without present days. onPayResult uses it to pick the success text, e.g. 30
     * gives the one-month wording.
     */
    private int vipDaysForDialog;
    /**
     * Paid days plus present days, e.g. 30 + 5 = 35. This total is what each order request sends
     * as vipDays.
     */
    private int vipDays;
    /**
     * The amount shown and sent to the server, chosen in initVipInfo from first-recharge, normal
     * or discount price.
     */
    private int price;
    /**
     * Kept between events so a second cancel result does not stack another toast dialog on one
     * already showing.
     */
    private ToastDialog toastDialog;

    private VipRechargeFailDialog vipRechargeFailDialog;
    private VipReceiveOrRechargeDialog vipReceiveOrRechargeDialog;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_vip_recharge;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.vip_recharge_title);

        tvVipContent = findViewById(R.id.tv_vip_content);
        tvVipPrice = findViewById(R.id.tv_vip_price);
        llGiftList = findViewById(R.id.ll_gift_list);
        llVipGift = findViewById(R.id.ll_vip_gift);
        iconWechat = findViewById(R.id.icon_wechat);
        wechatName = findViewById(R.id.wechat_name);
        wechatChoice = findViewById(R.id.wechat_choice);
        rlWechat = findViewById(R.id.rl_wechat);
        rlWechat.setOnClickListener(this);
        iconAipay = findViewById(R.id.icon_aipay);
        aipayName = findViewById(R.id.aipay_name);
        aipayChoice = findViewById(R.id.aipay_choice);
        rlAipay = findViewById(R.id.rl_aipay);
        rlAipay.setOnClickListener(this);
        iconQq = findViewById(R.id.icon_qq);
        qqName = findViewById(R.id.qq_name);
        qqChoice = findViewById(R.id.qq_choice);
        rlQq = findViewById(R.id.rl_qq);
        rlQq.setOnClickListener(this);
        iconCmb = findViewById(R.id.icon_cmb);
        cmbName = findViewById(R.id.cmb_name);
        cmbChoice = findViewById(R.id.cmb_choice);
        rlCmb = findViewById(R.id.rl_cmb);
        rlCmb.setOnClickListener(this);
        btnRecharge = findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);
        srAgree = findViewById(R.id.sr_agree);
        // The agreement state lives in the view tag as 1 (agreed) or 0. The tag must already hold
        // an integer from the layout, since getTag().toString() is called without a null check.
        // onClick's confirm branch reads the same tag.
        srAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too quickly after the previous one, so a fast double tap
                // does not flip the box twice and land back where it started.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (Integer.parseInt(srAgree.getTag().toString()) == 1) {
                    srAgree.setTag(0);
                    srAgree.setBackgroundResource(R.drawable.icon_recharge_unchoice);
                } else {
                    srAgree.setTag(1);
                    srAgree.setBackgroundResource(R.drawable.icon_recharge_choice);
                }
            }
        });
        vipServerProtocol = findViewById(R.id.vip_server_protocol);
        vipProtocolLinear = findViewById(R.id.vip_protocol_linear);
        rechargeContent = findViewById(R.id.recharge_content);
        confirmContent = findViewById(R.id.confirm_content);
        rlLoading = findViewById(R.id.rl_loading);
        // With no extra, Gson returns null from fromJson. vipPrice stays null, and initVipInfo
        // reports that with an error toast instead of filling the screen.
        String vipContent = getIntent().getStringExtra("vipContent");
        vipPrice = new Gson().fromJson(vipContent, new TypeToken<VipPrice>() {
        }.getType());
        initVipInfo();
        // onPayResult only receives PayStatus events after this point. The matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Derives vipDays, vipDaysForDialog and price from vipPrice and fills the header texts. When
     * vipPrice is null it shows an error toast and leaves these fields at 0.
     */
    private void initVipInfo() {
        if (vipPrice == null) {
            ToastUtil.showSuggestionErrorToast2(this, "error").show();
            return;
        }
        vipDays = vipPrice.getDays() + vipPrice.getPresentDays();

        vipDaysForDialog = vipPrice.getDays();

        // Price priority: a positive first-recharge price wins whatever the discount flag says.
        // Otherwise isDiscount 0 selects the normal price and any other value the discount price.
        // Example: first 6, price 30, discount 25, flag 1 gives 6; with first 0 it gives 25.
        if (vipPrice.getFirstRechargePrice() > 0) {
            price = vipPrice.getFirstRechargePrice();
        } else if (vipPrice.getIsDiscount() == 0) {
            price = vipPrice.getPrice();
        } else {
            price = vipPrice.getDiscountPrice();
        }

        // Type 2 shows the three-month label and 3 the one-year label. Every other value,
        // including unknown ones, falls back to the one-month label.
        if (vipPrice.getType() == 2) {
            tvVipContent.setText(R.string.vip_3_month);
        } else if (vipPrice.getType() == 3) {
            tvVipContent.setText(R.string.vip_1_year);
        } else {
            tvVipContent.setText(R.string.vip_1_month);
        }
        // The price is an int, so it shows as a whole number appended to the unit string.
        tvVipPrice.setText(getString(R.string.vip_unit) + price);

        // The gift section appears only for a non-null, non-empty award list. Otherwise it is set
        // to GONE so it takes no space.
        if (vipPrice.getAwardList() != null && vipPrice.getAwardList().size() > 0) {
            llVipGift.setVisibility(View.VISIBLE);
            addGiftLayoutView(llGiftList, vipPrice.getAwardList());
        } else {
            llVipGift.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, so calling this again replaces the gifts instead of adding
     * duplicates. Each item is inflated with a null parent, so the item root's own layout params
     * are not applied, and it is then added in list order.
     */
    private void addGiftLayoutView(LinearLayout resultLayout, List<VipNoticeDetail> awardList) {
        resultLayout.removeAllViews();
        for (int i = 0; i < awardList.size(); i++) {
            View picView = LayoutInflater.from(context).inflate(R.layout.item_vip_recharge_image, null);
            setInfo(picView, awardList.get(i));
            resultLayout.addView(picView);
        }
    }

    /**
     * Fills one inflated gift item with the award image URL, passing default_pic to the loader as
     * the image resource, and the award name.
     */
    private void setInfo(View picView, VipNoticeDetail vipNoticeDetail) {
        ImageView rivGiftImage = picView.findViewById(R.id.riv_gift_image);
        TextView riv_gift_name = picView.findViewById(R.id.tv_gift_name);
        LoadImageHelper.loadURLImage(rivGiftImage, vipNoticeDetail.getAwardImage(),R.drawable.default_pic);

        riv_gift_name.setText( vipNoticeDetail.getAwardName());
    }

    @Override
    public VipRechargePresenter obtainPresenter() {
        return new VipRechargePresenter(context);
    }

    /**
     * Handles the four channel rows, the confirm button and the protocol link. The shared
     * double-tap guard applies to all of them.
     */
    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Each channel branch marks its own choice icon selected and the other three normal. This
        // keeps exactly one channel shown as selected, and records the matching type constant.
        if (id == R.id.rl_cmb) {/*招行一网通*/
            cmbChoice.setImageResource(R.drawable.ic_btn_choice_sel);
            aipayChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            wechatChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            qqChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            mRechargeType = CMB;
        } else if (id == R.id.rl_aipay) {/*支付宝支付*/
            aipayChoice.setImageResource(R.drawable.ic_btn_choice_sel);
            wechatChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            qqChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            cmbChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            mRechargeType = AIPAY;
        } else if (id == R.id.rl_wechat) {/*微信支付*/
            aipayChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            wechatChoice.setImageResource(R.drawable.ic_btn_choice_sel);
            qqChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            cmbChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            mRechargeType = WECHAT;
        } else if (id == R.id.rl_qq) {/*QQ支付*/
            aipayChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            wechatChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            qqChoice.setImageResource(R.drawable.ic_btn_choice_sel);
            cmbChoice.setImageResource(R.drawable.ic_btn_choice_nor);
            mRechargeType = QQ;
        } else if (id == R.id.btn_recharge) {/*确认充值*/
            // Blocks purchase while the agreement tag is "0", the same value the toggle in
            // initData sets when unticked.
            if (srAgree != null && "0".equals(srAgree.getTag().toString())) {
                ToastUtil.showSuggestionErrorToast2(this, getString(com.syviria.oldapp.dreambook.R.string.choose_vip_protocol)).show();
                return;
            }
            // Checks the network before logging analytics, so offline taps are not counted as
            // purchase intents.
            if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
                ToastUtil.showSuggestionErrorToast2(this, getString(com.syviria.oldapp.dreambook.R.string.network_error)).show();
                return;
            }
            MobclickAgent.onEvent(this, "VIP_ConfirmPurchase_click");
            //购买意图统计
            DataCollection.getInstance().saveClickBuy(1, 0, this);
            if (mRechargeType == AIPAY) {
                getAlipayOrder();
            } else if (mRechargeType == WECHAT) {
                // Checks through ShareSDK that the WeChat client is valid before requesting an
                // order, so no order is created when WeChat cannot be launched.
                if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    getWechatOrder();
                } else {
                    ToastUtil.showSuggestionErrorToast2(this, getString(R.string.vip_install_wx)).show();
                }
            } else if (mRechargeType == QQ) {
                // checkQQ gates the order request; when it fails, only a toast is shown.
                qqPay = new QQPay(this);
                if (!qqPay.checkQQ()) {
                    ToastUtil.showSuggestionErrorToast2(this, getString(R.string.vip_not_support_qq_pay)).show();
                } else {
                    getQQOrder();
                }
            }
        } else if (id == R.id.vip_server_protocol) {
            VipProtocolDialog vipProtocolDialog = VipProtocolDialog.newInstance();
            vipProtocolDialog.show(getSupportFragmentManager(), "vipProtocol");
        }
    }

    /**
     * Shows the overlay that covers the screen while an order request is in flight.
     */
    private void startLoadingAni(boolean hasAnimation) {
        rlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay only if it is visible. Every response and error callback calls this first,
     * so the overlay never outlives a request.
     */
    private void stopLoadingAni(boolean hasAnimation) {
        if (rlLoading.getVisibility() == View.VISIBLE) {
            rlLoading.setVisibility(View.GONE);
        }
    }

    /*微信支付*/
    private void getWechatOrder() {
        // Repeats the network check done in onClick, so this method also guards itself when called
        // on its own.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            ToastUtil.showSuggestionErrorToast2(this, getString(com.syviria.oldapp.dreambook.R.string.network_error)).show();
            return;
        }
        startLoadingAni(true);

        String vipDaysString = String.valueOf(vipDays);
        String priceString = String.valueOf(price);

        // Both values are sent as text: e.g. price 30 becomes "30", is encrypted, then
        // Base64-encoded into the pid parameter. vipDays goes the same way.
        byte[] vipDaysByte = Cryption.encryption(vipDaysString, true);
        String encryptedVipDays = Base64.encode(vipDaysByte);
        byte[] priceByte = Cryption.encryption(priceString, true);
        String encryptedPrice = Base64.encode(priceByte);

        String url = String.format("%s?pid=%s&vipDays=%s", URLS.MXZ_RODER_NUM, encryptedPrice, encryptedVipDays);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopLoadingAni(true);
                // ResponseHelper decides whether the reply is an error and handles it. In that
                // case no payment is started.
                if (ResponseHelper.isErrorResponse(response, VipRechargeActivity.this))
                    return;

                // The server's "Body" field is encrypted. After decryption it is parsed with
                // fastjson into the signing data WechatPay needs.
                String body = response.optString("Body");
                String data = Cryption.decryption(body);
                WxSignInfo wxSignInfo = JSON.parseObject(data, WxSignInfo.class);
                wechatPay(wxSignInfo);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoadingAni(true);
                ToastUtil.showSuggestionErrorToast2(VipRechargeActivity.this, getResources().getString(com.syviria.oldapp.dreambook.R.string.network_bad)).show();
                MXRDebug.print(volleyError.getMessage());
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Sends the payment request to WeChat with the server-provided sign info, passing false as the
     * second argument.
     */
    private void wechatPay(WxSignInfo wxSignInfo) {
        WechatPay wechatPay = new WechatPay(this);
        wechatPay.sendReq(wxSignInfo, false);
    }

    /*阿里支付*/
    private void getAlipayOrder() {
        // Same network guard and overlay as the WeChat path; only the endpoint and the reply
        // handling differ.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            ToastUtil.showSuggestionErrorToast2(this, getString(com.syviria.oldapp.dreambook.R.string.network_error)).show();
            return;
        }
        startLoadingAni(true);
        String priceString = String.valueOf(price);
        byte[] priceByte = Cryption.encryption(priceString, true);
        String encrypthedPrice = Base64.encode(priceByte);

        String vipDaysString = String.valueOf(vipDays);
        byte[] vipDaysByte = Cryption.encryption(vipDaysString, true);
        String encrypthedVipDays = Base64.encode(vipDaysByte);

        // Uses the same pid and vipDays query shape as the WeChat order, sent to the Alipay order
        // endpoint.
        String url = String.format("%s?pid=%s&vipDays=%s", URLS.COIN_ALIPAY_ORDER, encrypthedPrice, encrypthedVipDays);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopLoadingAni(true);
                if (ResponseHelper.isErrorResponse(response, VipRechargeActivity.this))
                    return;

                String body = response.optString("Body");
                String data = Cryption.decryption(body);

                // The decrypted body must be JSON with an "orderSign" field. On a parse error the
                // trace is printed, no payment starts, and the overlay is already hidden.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    orderNo = jsonObject.optString("orderSign");
                    aipay(orderNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoadingAni(true);
                ToastUtil.showSuggestionErrorToast2(VipRechargeActivity.this, getResources().getString(com.syviria.oldapp.dreambook.R.string.network_bad)).show();
                MXRDebug.print(volleyError.getMessage());
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Starts Alipay with the order string and turns its three callbacks into PayStatus codes: 0
     * for success, 1 for failure, 2 for cancel. These are the codes onPayResult branches on.
     */
    private void aipay(String orderNo) {
        AliPay aipay = new AliPay(context);
        aipay.setPaySucceedCallBack(new AliPay.PaySucceedCallBack() {

            @Override
            public void onPaySucceed() {
                EventBus.getDefault().post(new PayStatus(0, ""));
            }

            @Override
            public void onPayFailed() {
                EventBus.getDefault().post(new PayStatus(1, ""));
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new PayStatus(2, ""));
            }
        });
        aipay.pay(orderNo);
    }

    /*QQ钱包支付*/
    private void getQQOrder() {
        // Same guard and encryption steps as the other order methods.
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            ToastUtil.showSuggestionErrorToast2(this, getString(com.syviria.oldapp.dreambook.R.string.network_error)).show();
            return;
        }
        startLoadingAni(true);

        String vipDaysString = String.valueOf(vipDays);
        String priceString = String.valueOf(price);
        byte[] vipDaysByte = Cryption.encryption(vipDaysString, true);
        String encrypthedVipDays = Base64.encode(vipDaysByte);
        byte[] priceByte = Cryption.encryption(priceString, true);
        String encrypthedPrice = Base64.encode(priceByte);
        // Built by concatenation, not String.format. URLS.QQ_PAT_ORDER must therefore already end
        // at the point where the price value begins.
        String url = URLS.QQ_PAT_ORDER + encrypthedPrice + "&vipDays=" + encrypthedVipDays;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopLoadingAni(true);
                if (ResponseHelper.isErrorResponse(response, VipRechargeActivity.this))
                    return;

                // The decrypted body is passed to QQPay unparsed. qqPay is the instance created in
                // onClick just before this request was sent.
                String body = response.optString("Body");
                String data = Cryption.decryption(body);
                MXRDebug.print(data);
                Log.d("PID-1", "LALA:" + android.os.Process.myPid());

                qqPay.sendQQPay(data, false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoadingAni(true);
                ToastUtil.showSuggestionErrorToast2(VipRechargeActivity.this, getResources().getString(com.syviria.oldapp.dreambook.R.string.network_bad)).show();
                MXRDebug.print(volleyError.getMessage());
            }
        });

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Runs on the main thread whatever thread posted the event, so it can show dialogs and finish
     * the activity directly. It relies on vipPrice being non-null for the success branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayStatus payStatus) {
        // Success first posts a PayCallbackEvent on OttoBus, so other listeners learn of the
        // payment before this screen reacts.
        if (payStatus.getErrCode() == 0) {
            PayCallbackEvent payCallbackEvent = new PayCallbackEvent();
            payCallbackEvent.setPaySucceed(true);
            OttoBus.getInstance().post(payCallbackEvent);
            // With isHasGoods 0 a success dialog is shown. Any other value sets RESULT_OK and
            // finishes at once without a dialog.
            if (vipPrice.getIsHasGoods() == 0) {
                String thought = "";
                String vipType = "";
                thought = getString(com.syviria.oldapp.dreambook.R.string.recharge_success_content_two);
                // Example: days 90 plus 10 present gives vipDaysForDialog 90 and the three-month
                // wording. Any value other than 30 or 90 falls to the one-year wording.
                if (vipDaysForDialog == 30) {
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.vip_one_month);
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.recharge_success_content_one, vipType);
                } else if (vipDaysForDialog == 90) {
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.vip_three_month);
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.recharge_success_content_one, vipType);
                } else {
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.vip_one_year);
                    vipType = getString(com.syviria.oldapp.dreambook.R.string.recharge_success_content_one, vipType);
                }
                showVipRechargeSuccessDialog(vipType, thought, this);
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            // Code 2 (cancel) shows a toast dialog, reusing the current one if it is still
            // showing. Every other non-zero code opens the failure dialog, and exceptions from
            // showing it are only printed.
            if (payStatus.getErrCode() == 2) {
                if (toastDialog == null || !toastDialog.isShowing()) {
                    toastDialog = new ToastDialog(this, getString(R.string.vip_cancel_pay));
                    toastDialog.show();
                }
            } else {
                try {
                    showVipRechargeFailedDialog(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates and shows the success dialog, then attaches its confirm listener.
     */
    public void showVipRechargeSuccessDialog(String vipType, String thought, Context context) {
        vipReceiveOrRechargeDialog = new VipReceiveOrRechargeDialog(context, vipType, thought, true);
        vipReceiveOrRechargeDialog.show();
        vipReceiveOrRechargeDialog.setClickListener(new VipReceiveOrRechargeDialog.ClickListenerInterface() {
            // On confirm it sets RESULT_OK and notifies RechargeManager before finishing, then
            // dismisses the dialog so it does not outlive the activity.
            @Override
            public void doConfirm() {
                setResult(Activity.RESULT_OK);
                RechargeManager.getInstance().notifyRecharge();
                finish();
                vipReceiveOrRechargeDialog.dismiss();
            }
        });
    }

    /**
     * Builds a new failure dialog on every call and keeps a reference to it in the field.
     */
    public void showVipRechargeFailedDialog(Context context) {
        vipRechargeFailDialog = new VipRechargeFailDialog(context);
        vipRechargeFailDialog.show();
    }
}
