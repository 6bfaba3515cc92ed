/*
 * Shows a first-recharge gift-bag offer and handles buying it. onCreate loads the layout,
 * registers with EventBus, wires clicks and fires a GET request whose "Body" field is decrypted
 * and parsed by Gson into firstChargeInfo, which then fills the remaining-time label, the price
 * and a gift row picked by gift count. Tapping buy opens SelectRechargeActivity with request code
 * 100. A RESULT_OK for that code, or a PayCallbackEvent reporting success, posts message 0 to
 * mHandler, which moves the offer's books to the front of the shelf order and disables the buy
 * button. firstChargeInfo is the shared state: buy does nothing until the response has set it, and
 * the handler reads its book list.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.CollectionManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.CoinPrice;
import com.syviria.oldapp.dreambook.model.FirstChargeInfo;
import com.syviria.oldapp.dreambook.model.GiftBagInfo;
import com.syviria.oldapp.dreambook.model.PayCallbackEvent;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首充礼包Activity
 */
@Deprecated
public class FirstChargeBagActivity extends Activity implements View.OnClickListener {
    private TextView activityTime;
    private TextView chargePrice;
    private TextView chargeBuy;
    private LinearLayout giftContent;
    private RelativeLayout back;
    /**
     * Reused by every setGiftContent call: each call replaces it with a new styled string before
     * setting it on that call's TextView.
     */
    private SpannableString spannableString;
    private ArrayList<GiftBagInfo> giftBagInfoList;
    private String order;
    /**
     * Created in initView, so initView must run before initGift inflates any gift row.
     */
    private LayoutInflater mLayountInflater;
    /**
     * Holds the gift row most recently inflated by initGift; each new inflation replaces the
     * reference.
     */
    private LinearLayout linearlayout;
    /**
     * Null until the gift-bag response is parsed; onClick checks it before starting a purchase,
     * and the handler reads its book GUIDs.
     */
    private FirstChargeInfo firstChargeInfo;

    /**
     * Receives message 0 from onActivityResult and from handleEvent, so both payment-success paths
     * share one completion routine; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CollectionManager collectionManager = new CollectionManager(FirstChargeBagActivity.this);
                    collectionManager.getCollectList();
                    // Books are only reordered when the offer lists at least one GUID; the button
                    // is disabled either way.
                    List<String> bookGuids = firstChargeInfo.getBookGuids();
                    if (bookGuids != null && bookGuids.size() > 0) {
                        ArrayList<Book> bookShelfList = DBBookShelfManager.getInstance().getShelfItem(FirstChargeBagActivity.this, 2);
                        // Each GUID's book is removed from the list if present and then inserted
                        // at index 0, so later GUIDs end nearer the front: GUIDs [A, B] over shelf
                        // [X, A] give [B, A, X]. Removing first keeps a book from appearing twice.
                        for (int i = 0; i < bookGuids.size(); i++) {
                            Book book = MXRDBManager.getInstance(FirstChargeBagActivity.this).getBook(bookGuids.get(i));
                            if (book != null && bookShelfList.contains(book)) {
                                bookShelfList.remove(book);
                            }
                            bookShelfList.add(0, book);
                        }
                        // Saves the rebuilt list so the new shelf order persists beyond this
                        // screen.
                        DBBookShelfManager.getInstance().updateOrderIndex(FirstChargeBagActivity.this, bookShelfList);
                    }
                    // Disabling and greying the button keeps the paid offer from being bought
                    // again from this screen.
                    chargeBuy.setEnabled(false);
                    chargeBuy.setText(R.string.zone_has_pay);
                    chargeBuy.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_charge_bag);
        // Registered before the request is sent and unregistered in onDestroy, so handleEvent can
        // receive payment results for the whole life of the screen.
        EventBus.getDefault().register(this);
        // initView must come first: setClick and the response callback both use the views and the
        // inflater it assigns.
        initView();
        setClick();
        loadChargeInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        activityTime = (TextView) findViewById(R.id.af_activity_time);
        chargePrice = (TextView) findViewById(R.id.af_activity_price);
        chargeBuy = (TextView) findViewById(R.id.af_buy);
        giftContent = (LinearLayout) findViewById(R.id.gift_content);
        back = (RelativeLayout) findViewById(R.id.af_back);
        mLayountInflater = LayoutInflater.from(this);
    }

    public void setClick() {
        chargeBuy.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so a double tap cannot start two recharge screens.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.af_buy) {
            // Before the offer has loaded there is no price, so a buy tap is ignored.
            if (firstChargeInfo != null) {
                CoinPrice coinPrice = new CoinPrice();
                // Only the offer price is carried to the recharge screen, wrapped in a CoinPrice
                // under the "CoinPrice" extra.
                coinPrice.setCoinPrice(firstChargeInfo.getPrice());
                final Intent i = new Intent(this, SelectRechargeActivity.class);
                i.putExtra("CoinPrice", coinPrice);
                i.putExtra("fromFirstChargeBag", true);
                // Request code 100 is what onActivityResult checks; changing it here requires
                // changing it there.
                startActivityForResult(i, 100);
            }
        } else if (id == R.id.af_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must hold: a cancelled payment or a result for another request code leaves
        // the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            mHandler.sendEmptyMessage(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取礼包信息
     */
    public void loadChargeInfo() {
        // GET with no request body; success and failure are split into the two listeners below.
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.FIRST_CHARGE_INFO, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Responses the helper flags as errors stop here, leaving firstChargeInfo and the
                // views untouched.
                if (ResponseHelper.isErrorResponse(response, FirstChargeBagActivity.this)) {
                    return;
                }
                // optString returns an empty string when "Body" is missing; the payload is
                // decrypted before Gson parses it into FirstChargeInfo.
                String body = response.optString("Body");
                body = Cryption.decryption(body);
                firstChargeInfo = new Gson().fromJson(body, FirstChargeInfo.class);
                String endDate = firstChargeInfo.getEndDate();
                // Without an end date the time label keeps its layout text.
                if (endDate != null) {
                    String timeString = getTimeExpend(endDate);
                    activityTime.setText(getString(R.string.remain_time, timeString));
                }
                // The price string resource formats the price from the offer.
                chargePrice.setText(getString(R.string.first_charge_price, firstChargeInfo.getPrice()));
                giftBagInfoList = firstChargeInfo.getDetails();
                // A missing details list means no gift row is added.
                if (giftBagInfoList != null) {
                    initGift(giftBagInfoList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, including timeouts, are passed to the shared MxrRequest error
                // handler.
                MxrRequest.timeOutError(FirstChargeBagActivity.this, error);
            }
        });
        // Sends the request through the app-wide Volley queue; the listeners run when the reply or
        // the error arrives.
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * 根据奖励数目获取不同数目的奖励内容初始化布局
     */
    public void initGift(ArrayList<GiftBagInfo> giftList) {
        // Only lists of exactly 3, 4 or 5 gifts are shown; any other count adds nothing. Each
        // branch inflates a layout with that many image/text slots and fills slot i from
        // giftList.get(i), then appends the row to giftContent, so every call adds one more row.
        if (giftList != null) {
            int giftNum = giftList.size();
            if (giftNum == 3) {
                // Inflating with a null parent discards the layout root's XML layout params;
                // giftContent.addView applies its default params instead.
                linearlayout = (LinearLayout) mLayountInflater.inflate(R.layout.first_charge_three_gift_layout, null);
                ImageView giftOneImg = (ImageView) linearlayout.findViewById(R.id.gift_one_img);
                TextView giftOneTxt = (TextView) linearlayout.findViewById(R.id.gift_one_txt);
                ImageView giftTwoImg = (ImageView) linearlayout.findViewById(R.id.gift_two_img);
                TextView giftTwoTxt = (TextView) linearlayout.findViewById(R.id.gift_two_txt);
                ImageView giftThreeImg = (ImageView) linearlayout.findViewById(R.id.gift_three_img);
                TextView giftThreeTxt = (TextView) linearlayout.findViewById(R.id.gift_three_txt);
                setGiftContent(giftList.get(0).getType(), giftList.get(0).getNum(), giftOneTxt, giftOneImg);
                setGiftContent(giftList.get(1).getType(), giftList.get(1).getNum(), giftTwoTxt, giftTwoImg);
                setGiftContent(giftList.get(2).getType(), giftList.get(2).getNum(), giftThreeTxt, giftThreeImg);
                giftContent.addView(linearlayout);
            } else if (giftNum == 4) {
                linearlayout = (LinearLayout) mLayountInflater.inflate(R.layout.first_charge_four_gift_layout, null);
                ImageView giftOneImg = (ImageView) linearlayout.findViewById(R.id.gift_one_img);
                TextView giftOneTxt = (TextView) linearlayout.findViewById(R.id.gift_one_txt);
                ImageView giftTwoImg = (ImageView) linearlayout.findViewById(R.id.gift_two_img);
                TextView giftTwoTxt = (TextView) linearlayout.findViewById(R.id.gift_two_txt);
                ImageView giftThreeImg = (ImageView) linearlayout.findViewById(R.id.gift_three_img);
                TextView giftThreeTxt = (TextView) linearlayout.findViewById(R.id.gift_three_txt);
                ImageView giftFourImg = (ImageView) linearlayout.findViewById(R.id.gift_four_img);
                TextView giftFourTxt = (TextView) linearlayout.findViewById(R.id.gift_four_txt);
                setGiftContent(giftList.get(0).getType(), giftList.get(0).getNum(), giftOneTxt, giftOneImg);
                setGiftContent(giftList.get(1).getType(), giftList.get(1).getNum(), giftTwoTxt, giftTwoImg);
                setGiftContent(giftList.get(2).getType(), giftList.get(2).getNum(), giftThreeTxt, giftThreeImg);
                setGiftContent(giftList.get(3).getType(), giftList.get(3).getNum(), giftFourTxt, giftFourImg);
                giftContent.addView(linearlayout);
            } else if (giftNum == 5) {
                linearlayout = (LinearLayout) mLayountInflater.inflate(R.layout.first_charge_five_gift_layout, null);
                ImageView giftOneImg = (ImageView) linearlayout.findViewById(R.id.gift_one_img);
                TextView giftOneTxt = (TextView) linearlayout.findViewById(R.id.gift_one_txt);
                ImageView giftTwoImg = (ImageView) linearlayout.findViewById(R.id.gift_two_img);
                TextView giftTwoTxt = (TextView) linearlayout.findViewById(R.id.gift_two_txt);
                ImageView giftThreeImg = (ImageView) linearlayout.findViewById(R.id.gift_three_img);
                TextView giftThreeTxt = (TextView) linearlayout.findViewById(R.id.gift_three_txt);
                ImageView giftFourImg = (ImageView) linearlayout.findViewById(R.id.gift_four_img);
                TextView giftFourTxt = (TextView) linearlayout.findViewById(R.id.gift_four_txt);
                ImageView giftFiveImg = (ImageView) linearlayout.findViewById(R.id.gift_five_img);
                TextView giftFiveTxt = (TextView) linearlayout.findViewById(R.id.gift_five_txt);
                setGiftContent(giftList.get(0).getType(), giftList.get(0).getNum(), giftOneTxt, giftOneImg);
                setGiftContent(giftList.get(1).getType(), giftList.get(1).getNum(), giftTwoTxt, giftTwoImg);
                setGiftContent(giftList.get(2).getType(), giftList.get(2).getNum(), giftThreeTxt, giftThreeImg);
                setGiftContent(giftList.get(3).getType(), giftList.get(3).getNum(), giftFourTxt, giftFourImg);
                setGiftContent(giftList.get(4).getType(), giftList.get(4).getNum(), giftFiveTxt, giftFiveImg);
                giftContent.addView(linearlayout);
            }
        }
    }

    /**
     * 根据类型和数量来判断不同类型奖励的显示
     */
    public void setGiftContent(int type, int num, TextView giftText, ImageView giftImg) {
        // Types 1 to 5 each pick an icon, a unit suffix and a string resource; other types leave
        // the slot as laid out. For type 1 with num 20 the amount is "20元", length 3, so
        // characters 0 to 3 are colored #F8E71C and the rest white, which highlights the amount
        // when the resource's text begins with its argument.
        switch (type) {
            case 1: // 优惠券
                giftImg.setBackgroundResource(R.drawable.icon_discountcoupon_firstcharge);
                // The unit is appended before measuring, so the yellow span covers the number and
                // its unit together.
                String couponNum = num + "元";
                spannableString = new SpannableString(getString(R.string.first_charge_coupon, couponNum));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, couponNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), couponNum.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftText.setText(spannableString);
                break;
            case 2: // VIP
                giftImg.setBackgroundResource(R.drawable.icon_vip_firstcharge);
                String vipNum = num + "天";
                spannableString = new SpannableString(getString(R.string.first_charge_vip, vipNum));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, vipNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), vipNum.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftText.setText(spannableString);
                break;
            case 3: // 梦币
                giftImg.setBackgroundResource(R.drawable.icon_dreamcoins_firstcharge);
                // Dream coins have no unit suffix: num 500 gives "500", so only the three digits
                // are yellow.
                String dreamcoinNum = num + "";
                spannableString = new SpannableString(getString(R.string.first_charge_dreamcoin, dreamcoinNum));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, dreamcoinNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), dreamcoinNum.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftText.setText(spannableString);
                break;
            case 4: // 书
                giftImg.setBackgroundResource(R.drawable.icon_book_firstcharge);
                String bookNum = num + "本";
                spannableString = new SpannableString(getString(R.string.first_charge_book, bookNum));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, bookNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), bookNum.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftText.setText(spannableString);
                break;
            case 5: // 蛋
                giftImg.setBackgroundResource(R.drawable.icon_egg_firstcharge);
                String eggNum = num + "个";
                spannableString = new SpannableString(getString(R.string.first_charge_egg, eggNum));
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, eggNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), eggNum.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftText.setText(spannableString);
                break;
            // Unknown gift types keep whatever icon and text the inflated layout defines.
            default:
                break;
        }
    }

    /**
     * 距离活动结束的时间
     */
    public String getTimeExpend(String endTime) {
        // Parses the end time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
        // formats the gap from now as days, hours and minutes.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff;
        long day;
        long hour;
        long min;
        Date curDate;
        Date endTimeDate;
        try {
            curDate = new Date(System.currentTimeMillis());
            endTimeDate = df.parse(endTime);
            // 时间差
            diff = endTimeDate.getTime() - curDate.getTime();
            // Whole days, then hours and minutes from what remains. Example: diff 95,440,000 ms
            // gives day 1; hour (95,440,000 − 86,400,000) / 3,600,000 = 2; min (9,040,000 −
            // 7,200,000) / 60,000 = 30, with the 40 leftover seconds truncated, so the result is
            // "1天2小时30分".
            day = diff / (1000 * 60 * 60 * 24);
            long tempDay = day * (1000 * 60 * 60 * 24);
            // Integer division truncates toward zero, so after the end time every field comes out
            // zero or negative.
            hour = (diff - tempDay) / (1000 * 60 * 60);
            long tempHour = hour * (1000 * 60 * 60);
            min = ((diff - tempDay - tempHour) / (1000 * 60));
            return day + "天" + hour + "小时" + min + "分";
        } catch (Exception e) {
            // A date that does not match the pattern yields an empty string, so the label shows
            // the resource with nothing filled in.
            return "";
        }
    }

    /**
     * EventBus接收来自支付界面的消息（支付成功）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PayCallbackEvent event) {
        // Only successful payments trigger the handler; ThreadMode.MAIN delivers the event on the
        // main thread, where the views can be changed.
        if (event.isPaySucceed()) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate so EventBus no longer holds this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
