/*
 * Static helpers for the coupon screens. Each request method builds a URL or body, queues an
 * MxrRequest through VolleyManager, decrypts the response "Body", and reports through an ILoadData
 * or ILoadNum callback. Coupon lists are parsed with fastjson into CouponModel lists, and paged
 * requests use a fixed page size of 20. skipSpecialPage picks a target screen from the coupon
 * type. showCouPonTips and dismissCOUponTips share a date preference and a show flag, so the
 * expiring-coupon hint appears at most once per calendar day.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.SpecialTopicActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.react.ReactUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券相关业务
 */
public class CouponManager {

    private static final String TAG = "CouponManager";

    /**
     * 所有优惠券
     */
    public static void requestAllData(int page, final ILoadData iLoadData) {
        JSONObject datajson = new JSONObject();
        try {
            // A failed put is only printed, and the request still goes out with whatever fields
            // were added.
            datajson.put("mxr-key", ReactUtils.getMxrKey())
                    .put("pageNo", page)
                    .put("pageSize", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "requestAllData: pageNo=" + page + ", pageSize=" + PAGE_SIZE);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.USER_COUPON_LIST,
                datajson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Here a server-reported error ends with no callback at all, while a transport
                // error calls loadData(null); callers must treat a null list as a failure.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String data = Cryption.decryption(response.optString("Body"));
                Log.d(TAG, "onResponse: " + data);
                List<CouponModel> list = com.alibaba.fastjson.JSONObject.parseArray(data, CouponModel.class);
                iLoadData.loadData(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                iLoadData.loadData(null);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 请求20条优惠券
     */
    public static void requestData(boolean available, int type, int type1, final int page,
                                   final ILoadData iLoadData, int zoneId, int availableType, int conditionNum) {
        // Example: available=true, page=2, availableType=1, zoneId=-1, conditionNum=0 gives
        // "?available=true&pageNo=2&availableType=1&pageSize=20"; a zoneId of -1 and a
        // conditionNum of 0 or less both leave their parameter out.
        String url = URLS.USER_COUPON_LIST + "?available=" + available + "&pageNo=" + page +
                "&availableType=" + availableType + "&pageSize=" + PAGE_SIZE +
                (-1 == zoneId ? "" : "&zoneId=" + zoneId);
        if (conditionNum > 0)
            url += "&conditionNum=" + conditionNum;
        Log.d(TAG, "requestData: "+url);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Server errors and transport errors both go to netError, so the caller can tell a
                // failure apart from an empty list.
                if (ResponseHelper.isErrorResponse(response)) {
                    iLoadData.netError();
                    return;
                }
                String data = Cryption.decryption(response.optString("Body"));
                Log.d(TAG, "onResponse: " + data);
                List<CouponModel> list = com.alibaba.fastjson.JSONObject.parseArray(data, CouponModel.class);
                iLoadData.loadData(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                iLoadData.netError();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 领取优惠券
     */
    public static void getCoupon(final int couponId, final ILoadData iLoadData) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_COUPON_ADD, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String data = response.optString("Body");
                // Success is reported as loadData(null) with no coupon data; an error of either
                // kind produces no callback.
                iLoadData.loadData(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("couponId", couponId);
                return encryptionBody(map);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 根据优惠券内容跳转继续查看页
     * 如果zoneIds包含多个专区,按多专区组合的优惠券处理,跳转到特色专题页
     */
    public static void skipSpecialPage(Context context, CouponModel coupon) {
        int couponType = coupon.getType();
        String zoneIds = coupon.getZoneIds();
        // A coupon spanning several zones goes to the special-topic page whatever its own type is;
        // e.g. zoneIds "3,7" splits into two parts, so couponType becomes 2.
        if (zoneIds != null && zoneIds.split(",").length > 1) {
            couponType = 2;
        }
        Intent intent = null;
        switch (couponType) {
            case 1:
                intent = new Intent(context, MainManageActivity.class);
                intent.putExtra("Message", false);
                intent.putExtra("cards_4d_dabaike_type", true);
                break;
            case 2:
                intent = new Intent(context, SpecialTopicActivity.class);
                intent.putExtra("couponId", coupon.getCouponId());
                break;
            case 3:
                intent = new Intent(context, BooksActivity.class);
                // zoneIds must hold exactly one integer here; null or any other text makes
                // Integer.parseInt throw.
                intent.putExtra("tagId", Integer.parseInt(zoneIds));
                intent.putExtra("tagName", " ");
                intent.putExtra("special_icon", "icon");
                intent.putExtra("special_desc", " ");
                intent.putExtra("couponId", coupon.getCouponId());
                intent.putExtra("download_source_type", 6);
                break;
            // Any other type leaves the intent null, so no screen is opened.
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Used by both paged list requests and in their log lines.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 显示优惠券
     */
    public static void showCouPonTips(final Context context, final TextView txt) {
        try {
            // With no date stored yet, the comparison with today's date fails and the server is
            // asked for the count.
            final String dateRecord = PreferenceKit.getString(context, PreferenceKit.Key_COUPON_DATE, "");
            final boolean isShow = PreferenceKit.getBoolean(context, PreferenceKit.Key_COUPON_SHOW, true);
            // A ParseException from the date formatting skips the whole method, leaving the view
            // and preferences unchanged.
            final String today = DateUtil.formatDate(new Date(), "yyyyMMdd");
            // The count is fetched only when the show flag is set and no hint was recorded today;
            // otherwise the hint is hidden and the show flag is turned on again for the next call.
            if (isShow && !dateRecord.equals(today)) {
                // The answer arrives asynchronously; on a server or transport error onNum is never
                // called, the view keeps its state and today is not recorded, so the next call
                // retries.
                getExpiringNum(new ILoadNum() {
                    @Override
                    public void onNum(int num) {
                        if (num > 0) {
                            txt.setVisibility(View.VISIBLE);
                            txt.setText(context.getResources().getString(R.string.tips_coupons));
                            //表示显示提示,记录好不弹个了
                            PreferenceKit.putString(context, PreferenceKit.Key_COUPON_DATE, today);
                        } else {
                            // If no coupons are expiring but an earlier hint is still visible, it
                            // is hidden and today is recorded, so it stays hidden for the rest of
                            // the day.
                            if (txt.getVisibility() == View.VISIBLE) {
                                txt.setVisibility(View.GONE);
                                //表示显示提示,记录好不弹个了
                                PreferenceKit.putString(context, PreferenceKit.Key_COUPON_DATE, today);
                                PreferenceKit.putBoolean(context, PreferenceKit.Key_COUPON_SHOW, true);
                            }
                        }
                    }
                });
            } else {
                txt.setVisibility(View.GONE);
                PreferenceKit.putBoolean(context, PreferenceKit.Key_COUPON_SHOW, true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public static void dismissCOUponTips(Context context) {
        // Affects only the next showCouPonTips call, which hides the hint and sets this flag back
        // to true.
        PreferenceKit.putBoolean(context, PreferenceKit.Key_COUPON_SHOW, false);
    }

    /**
     * 拉取专区优惠券列表
     */
    public static void getZoneCouponList(final int zoneId, final ILoadData iLoadData) {
        // Both failure kinds go to netError, as in requestData.
        String url = URLS.ZONE_COUPON_LIST + "?zoneId=" + zoneId;
        Log.d(TAG, "getZoneCouponList: "+url);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    iLoadData.netError();
                    return;
                }
                String data = Cryption.decryption(response.optString("Body"));
                Log.d(TAG, "getZoneCouponList: " + data);
                List<CouponModel> list = com.alibaba.fastjson.JSONObject.parseArray(data, CouponModel.class);
                iLoadData.loadData(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                iLoadData.netError();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 拉取即将到期券数量
     */
    public static void getExpiringNum(final ILoadNum iLoadData) {
        String url = URLS.EXPIRING_COUPONNUM;
        Log.d(TAG, "getExpiringNum: "+url);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String data = Cryption.decryption(response.optString("Body"));
                Log.d(TAG, "onResponse: " + data);
                // The decrypted body must be a plain integer, otherwise parseInt throws; a server
                // error or transport error produces no onNum call.
                iLoadData.onNum(Integer.parseInt(data));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 回调
     */
    public interface ILoadData {
        /**
         * The list may be null: requestAllData passes null after a transport error, and getCoupon
         * always passes null on success.
         */
        void loadData(List<CouponModel> list);

        void netError();
    }

    /**
     * 回调
     */
    public interface ILoadNum {
        void onNum(int num);
    }
}
