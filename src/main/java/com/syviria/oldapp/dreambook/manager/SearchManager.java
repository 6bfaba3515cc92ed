/*
 * Runs paged keyword searches against the store server through Volley and hands the decrypted
 * results to an ILoadData listener. searchAll builds the query URL and picks the endpoint from the
 * type. The isSearch flag allows one request at a time per instance. The reply's Body field is
 * decrypted, then routed by type to a book, zone or course parser or passed whole to loadALL.
 * Failures go to loadNoResults.
 */
package com.syviria.oldapp.dreambook.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager {

    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * True while a request is pending; both the response and the error listener clear it.
     */
    private boolean isSearch = false;
    private String TAG = SearchManager.class.getSimpleName();

    /**
     * @param type 搜索类型，为空时搜索全部
     * @param page 页数
     */
    public void searchAll(int page, String search_content, final String type, final ILoadData iLoadData) {
        // A call made while a request is still pending is dropped with no callback, so the
        // listener hears nothing for it.
        if (isSearch) {
            return;
        }

        isSearch = true;

        // A null or empty type selects the all-results endpoint, matching how its reply is handled
        // below.
        String url = TextUtils.isEmpty(type) ? URLS.GET_SEARCH_ALL : URLS.GET_SEARCH_ALL_DETAIL;

        // For page 2, keyword cat and type book, the detail URL gets
        // ?page=2&keyWord=cat&pageSize=10&type=book; without a type the last parameter is left
        // off.
        StringBuffer stringBuffer = new StringBuffer(url);
        try {
            stringBuffer.append("?page=" + page);
            stringBuffer.append("&keyWord=" + URLEncoder.encode(search_content, "utf-8"));
            stringBuffer.append("&pageSize=" + PAGE_SIZE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringBuffer.append(TextUtils.isEmpty(type) ? "" : "&type=" + type);

        Log.d(TAG, "searchAll: "+stringBuffer.toString());

        MxrRequest request = new MxrRequest(Request.Method.GET, stringBuffer.toString(), null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before any parsing, so a later search is allowed even if the
                        // parsing below throws.
                        isSearch = false;
                        // On an error response, isSearch is already cleared and the listener gets
                        // the same empty results as on a request error.
                        if (ResponseHelper.isErrorResponse(response)) {
                            loadNoResults(iLoadData);
                            return;
                        }

                        // The payload is read from the encrypted Body field and decrypted before
                        // parsing. It is parsed as GsSearchAll even when a type is set, though
                        // only the no-type branch passes that object on.
                        String test = response.optString("Body");
                        String body = Cryption.decryption(test);
                        Log.d(TAG, "onResponse: " + body);

                        GsSearchAll searchAll = JSON.parseObject(body, GsSearchAll.class);

                        if (TextUtils.isEmpty(type)) {
                            if (iLoadData != null)
                                iLoadData.loadALL(body, searchAll);
                        } else {
                            // A type other than book, zone or course gets no callback at all.
                            switch (type) {
                                case "book":
                                    parsebook(body, iLoadData);
                                    break;
                                case "zone":
                                    parseZone(body, iLoadData);
                                    break;
                                case "course":
                                    GsSearchClass gsSearchClass = JSON.parseObject(body, GsSearchClass.class);
                                    // The next-page flag is read from the parsed object's course
                                    // section, so the reply must contain one.
                                    parseCourse(iLoadData, gsSearchClass, gsSearchClass, gsSearchClass.getCourse().isHasNextPage());
                                    break;
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isSearch = false;
                        MXRDebug.print("error");
                        loadNoResults(iLoadData);
                    }
                }

        );

        VolleyManager.getInstance().addRequest(request);
    }

    /** A failed search gives the listener empty results of every kind. */
    private void loadNoResults(ILoadData iLoadData) {
        if (iLoadData != null) {
            iLoadData.loadALL("", null);
            iLoadData.loadBookData(null);
            iLoadData.loadClassData(null, false);
            iLoadData.loadZoneData(null);
        }
    }

    /**
     * Forwards the parsed course result and its next-page flag to the listener.
     */
    private void parseCourse(ILoadData iLoadData, GsSearchClass body, GsSearchClass gsSearchClass, boolean hasNextPage) {
        iLoadData.loadClassData(gsSearchClass, hasNextPage);
    }


    /**
     * Reads zones from the list array; an absent or empty array returns without calling the
     * listener.
     */
    private void parseZone(String resultBody, ILoadData iLoadData) {
        try {
            JSONObject jsonObject = new JSONObject(resultBody);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            ArrayList<SpecialTopic> specialTopics = new ArrayList<>();


            for (int i = 0; i < jsonArray.length(); i++) {
                //zone[i]
                JSONObject zoneObject = jsonArray.getJSONObject(i);
                SpecialTopic specialTopic = new SpecialTopic();
                specialTopic.setRecommendId(zoneObject.getInt("zoneId"));
                specialTopic.setSpecialTopicName(JSONObjectHelper.optString(
                        zoneObject, "zoneName"));
                specialTopic.setSpecialTopicImage(JSONObjectHelper.optString(
                        zoneObject, "zoneCover"));
                specialTopic.setCouponFlag(JSONObjectHelper.optString(
                        zoneObject, "couponFlag"));
                specialTopic.setVipFlag(zoneObject.getInt("vipFlag"));
                specialTopics.add(specialTopic);
                // Called inside the loop, so the listener gets the same growing list once per
                // zone: for three zones, with one, then two, then three items. A missing zoneId or
                // vipFlag throws and stops the loop, leaving the listener with the zones sent so
                // far.
                iLoadData.loadZoneData(specialTopics);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads books from the content array through ARUtil.parseStoreBook; an absent or empty array
     * returns without a callback.
     */
    private void parsebook(String resultBody, ILoadData iLoadData) {
        List<StoreBook> storeBooks = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(resultBody);

            JSONArray body = jsonObject.optJSONArray("content");

            boolean isLast = jsonObject.optBoolean("last");

            if (body == null || body.length() == 0) {
                return;
            }
            for (int i = 0; i < body.length(); i++) {
                JSONObject object = body.optJSONObject(i);
                StoreBook storeBook = ARUtil.getInstance().parseStoreBook(object);
                storeBooks.add(storeBook);
                // As in parseZone, the listener is called after each book with the same growing
                // list.
                iLoadData.loadBookData(storeBooks);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Receives search results; searchAll calls it from its Volley listeners.
     */
    public interface ILoadData {
        void loadFailue();

        void loadZoneData(ArrayList<SpecialTopic> specialTopics);

        void loadBookData(List<StoreBook> storeBooks);

        void loadALL(String resultBody, GsSearchAll searchAll);

        void loadClassData(GsSearchClass gsSearchClass, boolean hasNextPage);
    }


}
