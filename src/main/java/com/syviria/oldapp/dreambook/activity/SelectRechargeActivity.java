/*
 * Lets the user pay a price passed in by Intent through one of three channels (Alipay, WeChat or
 * QQ wallet), then reacts to the Alipay result. getData copies the Intent extras into mostly
 * static fields before initView reads them. A press on the recharge button passes the double-click
 * and agreement checks, records the click, and calls the order method for the chosen channel. Each
 * order method builds a GET URL whose query depends on the first true entry flag, decrypts the
 * response's "Body" field and hands it to that channel's SDK. onPaySucceed picks a dialog or
 * finishes depending on the same flags, and the static paySuccessHandle reads the static orderNo
 * and mCoinPrice.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.alipay.AliPay;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.server.RequestHelper;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.manager.RechargeManager;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.CourseBuyCallBackEvent;
import com.syviria.oldapp.dreambook.model.WxSignInfo;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.ToastDialog;
import com.syviria.oldapp.dreambook.view.dialog.UnitPaySuccessDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipProtocolDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipReceiveOrRechargeDialog;
import com.syviria.oldapp.dreambook.view.dialog.VipRechargeFailDialog;
import com.qqpay.QQPay;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.sourceforge.simcpux.wxapi.WechatPay;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Serves as the click listener for every clickable view and registers itself in aipay as AliPay's
 * payment callback, so onPaySucceed, onCancel and onPayFailed run for Alipay payments started
 * here.
 */
public class SelectRechargeActivity extends ToolbarActivity implements View.OnClickListener, AliPay.PaySucceedCallBack {

    public static final String TAG = "SelectRechargeActivity";
    /**
     * The three values mRechargeType can hold; onClick compares against them to pick which order
     * method to call.
     */
    private static final int AIPAY = 0;
    private static final int WECHAT = 1;
    private static final int QQ = 2;
    public static final String COINPRICE = "CoinPrice";
    /**
     * Static so the static paySuccessHandle can read its list id. It is filled from the Intent in
     * getData, and initView dereferences it at once, so the Intent must carry a CoinPrice under
     * COINPRICE.
     */
    private static CoinPrice mCoinPrice;
    /**
     * Set only from the orderSign of an Alipay order response. Because it is static, it keeps its
     * last value across instances until another Alipay order overwrites it. paySuccessHandle does
     * nothing while it is empty.
     */
    public static String orderNo = "";
    /**
     * Entry flags copied from the Intent in getData; being static they are shared by every
     * instance. The order methods, onClick and onPaySucceed test them in a fixed order (VIP,
     * first-charge bag, lucky bag, unit list), so when several are true the earliest one wins.
     */
    public static Boolean fromVipRecharge = false;
    public static Boolean fromFirstChargeBag = false;
    public static Boolean fromLuckyBag = false;
    public static Boolean fromUnitListFragment = false;
    /**
     * Sent encrypted as vipDays on VIP orders, and read by onPaySucceed to pick the period text in
     * the success message.
     */
    public static int vipDays = 0;
    /**
     * Sent as itemId only on orders from the course unit list.
     */
    public static int courseId = 0;

    private ViewGroup mGroupAipay;
    private ViewGroup mGroupWechat;
    private ViewGroup mGroupQQ;
    private ImageView mChoiceAipay;
    private ImageView mChoiceWechat;
    private ImageView mChoiceQQ;
    private TextView mTvPrice;
    private Button mBtnRecharge;
    /**
     * Updated only by the three channel rows in onClick; read when the recharge button is pressed.
     */
    private int mRechargeType = AIPAY;//默认选择支付宝支付
    private RelativeLayout mRlLoading;
    private View mContentView;
    private RadioButton agreeView;
    private LinearLayout vipProtocolLinear;
    private TextView payTipView, vipProtocol;
    /**
     * Instance copy of the "presentDays" extra; initView shows the gift tip only when it is above
     * zero.
     */
    private int presentDays = 0;
    private VipRechargeFailDialog vipRechargeFailDialog;
    private ToastDialog toastDialog;
    /**
     * Holds the agreement state that the recharge button checks. The RadioButton's own checked
     * state is kept in step with it by hand in onClick.
     */
    private GlobalValue globalValue;
    private UnitPaySuccessDialog unitPaySuccessDialog;
    private VipReceiveOrRechargeDialog vipReceiveOrRechargeDialog;
    /**
     * Created anew on each QQ recharge press, before getQQOrder runs, so the response listener in
     * getQQOrder finds it set.
     */
    QQPay qqPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recharge);
        // Must run before initView, which reads mCoinPrice, presentDays and fromVipRecharge.
        getData();
        initView();
    }

    private void initView() {
        mGroupAipay = (ViewGroup) findViewById(R.id.rl_aipay);
        mGroupWechat = (ViewGroup) findViewById(R.id.rl_wechat);
        mGroupQQ = (ViewGroup) findViewById(R.id.rl_qq);
        mChoiceAipay = (ImageView) findViewById(R.id.aipay_choice);
        mChoiceWechat = (ImageView) findViewById(R.id.wechat_choice);
        mChoiceQQ = (ImageView) findViewById(R.id.qq_choice);
        mTvPrice = (TextView) findViewById(R.id.recharge_price);
        mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
        mContentView = findViewById(R.id.recharge_content);
        mRlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        // Shows the coin price from the Intent's CoinPrice, prefixed with a currency sign.
        mTvPrice.setText("\uffe5" + mCoinPrice.getCoinPrice());
        mToolbar.setTitle(R.string.recharge_2);
        agreeView = findViewById(R.id.sr_agree);
        vipProtocolLinear = findViewById(R.id.vip_protocol_linear);
        vipProtocol = findViewById(R.id.vip_server_protocol);
        globalValue = new GlobalValue();
        agreeView.setOnClickListener(this);
        // Agreement starts accepted, so the button and globalValue both begin true and the first
        // press on the recharge button is not blocked.
        agreeView.setChecked(true);
        globalValue.setCheck(true);
        payTipView = (TextView) findViewById(R.id.sr_pay_tip);
        // Example: presentDays 7 fills the give-VIP string with 7; at 0 the tip keeps its layout
        // text.
        if(this.presentDays > 0){
            payTipView.setText(getString(R.string.selectRechargeActivity_give_vip, this.presentDays));
        }
        mGroupAipay.setOnClickListener(this);
        mGroupWechat.setOnClickListener(this);
        mGroupQQ.setOnClickListener(this);
        mBtnRecharge.setOnClickListener(this);
        vipProtocol.setOnClickListener(this);

        // The protocol row and the gift tip only show for VIP recharges; every other entry hides
        // both.
        if(!fromVipRecharge) {
            vipProtocolLinear.setVisibility(View.GONE);
            payTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Missing extras fall back to false or 0. A missing CoinPrice leaves mCoinPrice null.
     */
    private void getData(){
        Intent intent = getIntent();
        this.fromVipRecharge = intent.getBooleanExtra("fromVipRecharge", false);
        this.fromFirstChargeBag = intent.getBooleanExtra("fromFirstChargeBag", false);
        this.fromLuckyBag = intent.getBooleanExtra("fromLuckyBag", false);
        this.fromUnitListFragment = intent.getBooleanExtra("fromUnitListFragment", false);
        this.courseId = intent.getIntExtra("courseId", 0);
        this.vipDays = intent.getIntExtra("vipDays", 0);
        this.presentDays = intent.getIntExtra("presentDays", 0);
        mCoinPrice = (CoinPrice) intent.getSerializableExtra(COINPRICE);
    }

    /**
     * Always shows the loading overlay. With true the content stays visible under it, and with
     * false the content is hidden. Every caller here passes true.
     */
    private void startLoadingAni(boolean isFullScreen) {
        if (isFullScreen) {
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }

        mRlLoading.setVisibility(View.VISIBLE);
    }


    private void stopLoadingAni(boolean isFullScreen) {
        // Acts only while the overlay is showing, so a second call after the overlay is gone
        // changes nothing.
        if (mRlLoading.getVisibility() == View.VISIBLE) {
            if (isFullScreen) {
                mContentView.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.GONE);
            }
            mRlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 获取支付宝订单号
     */
    private void getAlipayOrder() {

        //检测是否有网络为
        if (ConnectServerFacade.getInstance().checkNetwork(SelectRechargeActivity.this) == null) {
            // With no network, shows a toast and returns before the overlay appears, so nothing
            // needs to be hidden.
            MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getString(R.string.network_error));
            return;
        }
        startLoadingAni(true);//加载的时候显示的动画
            //对列表ID进行加密
        String pid2 = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getListId()), true));
        String price = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getCoinPrice()), true));
        String vipDays = Base64.encode(Cryption.encryption(String.valueOf(this.vipDays), true));
        String courseId = Base64.encode(Cryption.encryption(String.valueOf(this.courseId), true));


        String url = "";

        if(fromVipRecharge){//如果从VIP充值进来

            // VIP orders put the encrypted price, not the list id, in pid and add the encrypted
            // vipDays.
            url = String.format("%s?pid=%s&vipDays=%s", URLS.COIN_ALIPAY_ORDER, price, vipDays);
        }else if(fromFirstChargeBag){//如果是从首充礼包的面板进来的

            // The bag and unit-list branches send the encrypted price as both pid and price, plus
            // an encrypted type number. Example: with only fromLuckyBag true, the query is
            // pid=price&price=price&type=encrypted "3".
            String orderType = Base64.encode(Cryption.encryption(String.valueOf(1), true));
            url = String.format("%s?pid=%s&price=%s&type=%s", URLS.COIN_ALIPAY_ORDER, price, price, orderType);
        }else if(fromLuckyBag){//如果是从幸运福袋的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(3), true));
            url = String.format("%s?pid=%s&price=%s&type=%s", URLS.COIN_ALIPAY_ORDER, price, price, orderType);
        }else if(fromUnitListFragment){//如果是从课程单元列表中的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(2), true));
            url = String.format("%s?pid=%s&price=%s&type=%s&itemId=%s", URLS.COIN_ALIPAY_ORDER, price, price, orderType, courseId);
        }else{

            // Plain recharges send only the encrypted list id as pid.
            url = String.format("%s?pid=%s", URLS.COIN_ALIPAY_ORDER, pid2);
        }

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The overlay is hidden before the error check, so success and
                        // server-error responses both clear it.
                        stopLoadingAni(true);
                        if (ResponseHelper.isErrorResponse(response, SelectRechargeActivity.this)) {
                            return;
                        }
                        //解密返回的Body
                        String orderNum = Cryption.decryption(response.optString("Body"));

                        try {//解析body中的订单签名
                            // The order sign is saved in the static orderNo for paySuccessHandle
                            // and then opens Alipay. If the decrypted body is not JSON, only a
                            // stack trace is printed, no payment starts, and orderNo keeps its
                            // earlier value.
                            orderNo = new JSONObject(orderNum).optString("orderSign");
                            aipay(orderNo);// 打开支付宝付款界面
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures hide the overlay, toast a generic error and log the Volley
                // message. No retry is made.
                stopLoadingAni(true);
                MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getResources().getString(R.string.network_bad));
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }


    /**
     * Same flow as getAlipayOrder against URLS.MXZ_RODER_NUM, but the decrypted body is a WeChat
     * signing object and orderNo is not touched.
     */
    private void getWechatOrder() {
        //检测是否有网络为
        if (ConnectServerFacade.getInstance().checkNetwork(SelectRechargeActivity.this) == null) {
            MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getString(R.string.network_error));
            return;
        }
        startLoadingAni(true);//加载的时候显示的动画
        String pid2 = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getListId()), true));
        String vipDays = Base64.encode(Cryption.encryption(String.valueOf(this.vipDays), true));
        String price = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getCoinPrice()), true));
        String courseId = Base64.encode(Cryption.encryption(String.valueOf(this.courseId), true));

        String url = "";

        if(fromVipRecharge){

            url = String.format("%s?pid=%s&vipDays=%s", URLS.MXZ_RODER_NUM, price, vipDays);
        }else if(fromFirstChargeBag){//如果是从首充礼包的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(1), true));
            url = String.format("%s?pid=%s&price=%s&type=%s", URLS.MXZ_RODER_NUM, price, price, orderType);
        }else if(fromLuckyBag){//如果是从幸运福袋的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(3), true));
            url = String.format("%s?pid=%s&price=%s&type=%s", URLS.MXZ_RODER_NUM, price, price, orderType);
        }else if(fromUnitListFragment){//如果是从课程单元列表中的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(2), true));
            url = String.format("%s?pid=%s&price=%s&type=%s&itemId=%s", URLS.MXZ_RODER_NUM, price, price, orderType, courseId);
        }else{

            url = String.format("%s?pid=%s", URLS.MXZ_RODER_NUM, pid2);
        }

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopLoadingAni(true);
                        if (ResponseHelper.isErrorResponse(response, SelectRechargeActivity.this)) {
                            return;
                        }
                        //解密返回的Body
                        String s = Cryption.decryption(response.optString("Body"));

                        // fastjson maps the decrypted body onto WxSignInfo, which is handed
                        // straight to the WeChat SDK.
                        WxSignInfo signInfo = JSON.parseObject(s, WxSignInfo.class);

                        wechatPay(signInfo);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAni(true);
                MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getResources().getString(R.string.network_bad));
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }


    /**
     * QQ充值获取订单号
     */
    private void getQQOrder() {
        //检测是否有网络为
        if (ConnectServerFacade.getInstance().checkNetwork(SelectRechargeActivity.this) == null) {
            MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getString(R.string.network_error));
            return;
        }
        startLoadingAni(true);//加载的时候显示的动画
        String pid2 = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getListId()), true));
        String vipDays = Base64.encode(Cryption.encryption(String.valueOf(this.vipDays), true));
        String price = Base64.encode(Cryption.encryption(String.valueOf(mCoinPrice.getCoinPrice()), true));
        String courseId = Base64.encode(Cryption.encryption(String.valueOf(this.courseId), true));
        String url = "";

        if(fromVipRecharge){

            // The QQ URLs are built by concatenation. The first value is appended straight to
            // URLS.QQ_PAT_ORDER with no separator, while the rest use the same parameter names as
            // the other two channels.
            url = URLS.QQ_PAT_ORDER + price + "&vipDays=" + vipDays;
        }else if(fromFirstChargeBag){//如果是从首充礼包的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(1), true));
            url = URLS.QQ_PAT_ORDER + price + "&price=" + price + "&type=" + orderType;
        }else if(fromLuckyBag){//如果是从幸运福袋的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(3), true));
            url = URLS.QQ_PAT_ORDER + price + "&price=" + price + "&type=" + orderType;
        }else if(fromUnitListFragment){//如果是从课程单元列表中的面板进来的

            String orderType = Base64.encode(Cryption.encryption(String.valueOf(2), true));
            url = URLS.QQ_PAT_ORDER + price + "&price=" + price + "&type=" + orderType + "&itemId=" + courseId;
        }else{

            url = URLS.QQ_PAT_ORDER + pid2;
        }

        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopLoadingAni(true);
                        if (ResponseHelper.isErrorResponse(response, SelectRechargeActivity.this)) {
                            return;
                        }
                        //解密返回的Body
                        String s = Cryption.decryption(response.optString("Body"));
                        MXRDebug.print(s);
                        // The decrypted body goes to the QQ SDK unparsed. This relies on qqPay
                        // having been assigned in onClick before this request was sent.
                        qqPay.sendQQPay(s,true);//发送到qq支付界面
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAni(true);
                MethodUtil.getInstance().showToast(SelectRechargeActivity.this, getResources().getString(R.string.network_bad));
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 支付宝支付
     * 打开支付宝支付界面
     */
    private void aipay(String url) {
        // The parameter carries the order sign from the server, not a web address. Each call
        // builds a new AliPay with this activity as its callback.
        AliPay aliPay = new AliPay(this);
        aliPay.setPaySucceedCallBack(this);
        aliPay.pay(url);
    }

    private void wechatPay(WxSignInfo signInfo) {
        WechatPay wechatPay = new WechatPay(SelectRechargeActivity.this);
        wechatPay.sendReq(signInfo,true);
    }

    @Override
    public void onClick(View v) {
        // The double-click guard covers every view here, including the channel rows and the
        // agreement button.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_aipay) {

            // Each channel row sets mRechargeType and shows the chosen icon on that row only, so
            // exactly one row looks selected.
            mRechargeType = AIPAY;
            mChoiceAipay.setImageResource(R.drawable.icon_recharge_choice);
            mChoiceWechat.setImageResource(R.drawable.icon_recharge_unchoice);
            mChoiceQQ.setImageResource(R.drawable.icon_recharge_unchoice);

        } else if (id == R.id.rl_wechat) {

            mRechargeType = WECHAT;
            mChoiceAipay.setImageResource(R.drawable.icon_recharge_unchoice);
            mChoiceWechat.setImageResource(R.drawable.icon_recharge_choice);
            mChoiceQQ.setImageResource(R.drawable.icon_recharge_unchoice);

        } else if (id == R.id.rl_qq) {

            mRechargeType = QQ;
            mChoiceAipay.setImageResource(R.drawable.icon_recharge_unchoice);
            mChoiceWechat.setImageResource(R.drawable.icon_recharge_unchoice);
            mChoiceQQ.setImageResource(R.drawable.icon_recharge_choice);

        } else if (id == R.id.btn_recharge) {

            // Blocks any purchase while the agreement flag is false, whatever the entry flags.
            if(null != globalValue && !globalValue.isCheck()){

                Toast.makeText(this, R.string.choose_vip_protocol, Toast.LENGTH_SHORT).show();

                return;
            }

            MobclickAgent.onEvent(this, "VIP_ConfirmPurchase_click");

            // The tracking code passed to saveClickBuy follows the entry flags. Only the two bag
            // entries also send the list id, and unit-list entries fall through to the last
            // branch.
            if(fromVipRecharge){
                DataCollection.getInstance().saveClickBuy(1, 0, this);
            }else if(fromFirstChargeBag){
                DataCollection.getInstance().saveClickBuy(4, this.mCoinPrice.getListId(), this);
            }else if(fromLuckyBag){
                DataCollection.getInstance().saveClickBuy(3, this.mCoinPrice.getListId(), this);
            }else{
                DataCollection.getInstance().saveClickBuy(2, 0, this);
            }

            if (mRechargeType == AIPAY) {

                getAlipayOrder();
            } else if (mRechargeType == WECHAT) {

                // WeChat needs the client installed. When ShareSDK reports it missing, only a
                // toast is shown and no order is requested.
                boolean hasWechat = ShareSDK.getPlatform(Wechat.NAME).isClientValid();

                if (hasWechat) {

                    getWechatOrder();
                } else {

                    Toast.makeText(SelectRechargeActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            } else if (mRechargeType == QQ) {

                qqPay = new QQPay(this);
                // The QQ client is checked through the new QQPay; when the check fails no order is
                // requested.
                boolean hasQQ = qqPay.checkQQ();

                if (hasQQ) {

                    getQQOrder();
                } else {

                    Toast.makeText(this, "对不起，当前不支持QQ钱包支付", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(id == R.id.sr_agree){

            // A RadioButton cannot be unchecked by clicking it, so the handler sets its state from
            // the flipped globalValue flag to make it act as a toggle.
            boolean ischeck = globalValue.isCheck();

            if(ischeck){
                agreeView.setChecked(false);
            }else{
                agreeView.setChecked(true);
            }

            globalValue.setCheck(!ischeck);

        }else if(id == R.id.vip_server_protocol){

            // Opens the protocol text in a dialog fragment; nothing about the agreement state
            // changes.
            VipProtocolDialog vipProtocolDialog = VipProtocolDialog.newInstance();
            vipProtocolDialog.show(getSupportFragmentManager(), "vipProtocol");
        }
    }

    @Override
    public void onPaySucceed() {

        // Posted to the UI thread so the dialogs, setResult and finish run there whatever thread
        // the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(fromVipRecharge){

                    String content_two = getString(R.string.recharge_success_content_two);
                    String contentOne = "";

                    // Picks the period text: 30 gives one month, 90 gives three months, and any
                    // other value, 0 included, gives one year.
                    if(SelectRechargeActivity.vipDays == 30){

                        String vip = getString(R.string.vip_one_month);
                        contentOne = getString(R.string.recharge_success_content_one, vip);
                    }else if(SelectRechargeActivity.vipDays == 90){

                        contentOne = getString(R.string.recharge_success_content_one, getString(R.string.vip_three_month));
                    }else{

                        contentOne = getString(R.string.recharge_success_content_one, getString(R.string.vip_one_year));
                    }

                    // The period line is passed as the dialog's title and the fixed second line as
                    // its message.
                    showVipRechargeSuccessDialog(contentOne,content_two,SelectRechargeActivity.this);
                }else if(fromFirstChargeBag || fromLuckyBag){

                    showFirstPackagePaySuccessDialog(SelectRechargeActivity.this);
                }else if(fromUnitListFragment){

                    showCoursePaySuccessDialog();
                }else{

                    // Plain recharges show no dialog: they report the order, return RESULT_OK,
                    // notify RechargeManager listeners and close.
                    paySuccessHandle();
                    setResult(RESULT_OK);
                    RechargeManager.getInstance().notifyRecharge();
                    finish();
                }
            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPayFailed() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only VIP entries show a failure dialog; for every other entry a failed payment
                // leaves the screen as it is.
                if(fromVipRecharge){
                    showVipRechargeFailedDialog(SelectRechargeActivity.this);
                }
            }
        });
    }

    /**
     * 显示课程单元购买成功的Dialog
     */
    public void showCoursePaySuccessDialog() {
        // The screen stays open until the dialog's close action, which runs the finishing steps.
        unitPaySuccessDialog = new UnitPaySuccessDialog(this);
        unitPaySuccessDialog.show();
        unitPaySuccessDialog.setClickListener(new UnitPaySuccessDialog.ClickListenerInterface() {
            @Override
            public void doClose() {
                /**
                 通知课程列表的更新
                 */
                CourseBuyCallBackEvent courseBuyCallBackEvent = new CourseBuyCallBackEvent();
                courseBuyCallBackEvent.setPaySuccess(true);
                // Posts a successful CourseBuyCallBackEvent on the Otto bus so subscribers to it
                // can react to the purchase.
                OttoBus.getInstance().post(courseBuyCallBackEvent);

                paySuccessHandle();
                setResult(RESULT_OK);
                RechargeManager.getInstance().notifyRecharge();
                finish();
            }
        });
    }


    /**
     * 显示VIP充值成功的Dialog
     */
    public void showVipRechargeSuccessDialog(String title, String message, Context context) {
        // Confirming runs the finishing steps and closes the screen. Closing only dismisses the
        // dialog and leaves the activity open.
        vipReceiveOrRechargeDialog = new VipReceiveOrRechargeDialog(context, title, message, true);
        vipReceiveOrRechargeDialog.show();
        vipReceiveOrRechargeDialog.setClickListener(new VipReceiveOrRechargeDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                paySuccessHandle();
                setResult(RESULT_OK);
                RechargeManager.getInstance().notifyRecharge();
                finish();
                // Dismissed after finish so the dialog does not outlive the closing activity's
                // window.
                vipReceiveOrRechargeDialog.dismiss();
            }

            @Override
            public void doClose() {
                vipReceiveOrRechargeDialog.dismiss();
            }
        });
    }

    /**
     * 显示VIP充值失败的Dialog
     */
    public void showVipRechargeFailedDialog(Context context) {
        // Shows the failure dialog with no listener; the screen stays open.
        vipRechargeFailDialog = new VipRechargeFailDialog(context);
        vipRechargeFailDialog.show();
    }


    //首充礼包或幸运福袋支付成功之后的处理
    public void showFirstPackagePaySuccessDialog(Context context){
        // Shows no dialog: it runs the same finishing steps as a plain recharge at once.
        paySuccessHandle();
        setResult(RESULT_OK);
        RechargeManager.getInstance().notifyRecharge();
        finish();
    }


    /**
     * 再充值成功时的动作
     */
    public static void paySuccessHandle (){
        // With no stored Alipay order sign there is nothing to report, so no request is made.
        if("".equals(orderNo)) return;
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_COUPON_PRESENT, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG,"onResponse  "+response.toString());
                // Server-side errors are only logged. The caller has already finished the activity
                // and does not wait for this result.
                if (ResponseHelper.isErrorResponse(response)) {
                    Log.e(TAG,"error ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                // Network errors are passed to MxrRequest.timeOutError with the application
                // context, since no activity may be alive by then.
                MxrRequest.timeOutError(MainApplication.getApplication(), error);
            }
        }){
            @Override
            public byte[] getBody() {
                // The payload carries the request header text under "mxr-key", the list id and the
                // order sign, and is encrypted with encryptionBody. The values are read when
                // Volley builds the body, not when paySuccessHandle runs.
                HashMap<String, Object> map = new HashMap<>();
                map.put("mxr-key", RequestHelper.getHeader(MainApplication.getApplication()).toString());
                map.put("priceId", mCoinPrice.getListId());
                map.put("orderNo", orderNo);
                Log.d(TAG,"priceId = "+mCoinPrice.getListId()+", orderNo = "+orderNo);
                return encryptionBody(map);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }


    /*VIP协议判断*/
    public class GlobalValue {
        private boolean isCheck;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
