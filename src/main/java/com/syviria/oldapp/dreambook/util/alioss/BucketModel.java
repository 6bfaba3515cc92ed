/*
 * Describes the object-store buckets the server lists. parseList turns the JSON array into models
 * that hold each bucket's name, CDN address and endpoint. objKey and url stay empty there and are
 * filled in later through their setters once one file of a bucket is picked.
 */
package com.syviria.oldapp.dreambook.util.alioss;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储桶: a bucket of the object store, the CDN address its files are served under and its OSS
 * endpoint (server list "core/oss/buckets"). objKey/url describe one file taken from it.
 */
public class BucketModel implements Serializable {

    private String bucketName;
    private String cdn;
    private String endpoint;
    private String objKey;
    private String url;

    public static List<BucketModel> parseList(JSONArray array) {
        List<BucketModel> list = new ArrayList<BucketModel>();
        // A null array gives an empty list, and entries that are not JSON objects are skipped. A
        // missing key becomes an empty string through optString, so none of the three parsed
        // fields is null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            BucketModel model = new BucketModel();
            model.bucketName = item.optString("bucketName");
            model.cdn = item.optString("cdn");
            model.endpoint = item.optString("endpoint");
            list.add(model);
        }
        return list;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getCdn() {
        return cdn;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getObjKey() {
        return objKey;
    }

    public void setObjKey(String objKey) {
        this.objKey = objKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
