package com.syviria.collection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syviria.collection.constant.SDKURLS;
import com.syviria.collection.model.BookDownloadEntity;
import com.syviria.collection.model.BookHotRead;
import com.syviria.collection.model.BookReadTime;
import com.syviria.collection.model.LinkEntity;
import com.syviria.collection.model.ShareEntity;
import com.syviria.collection.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.VolleyManager;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * The data-collection module: one session per start of the app, in which it records the pages
 * read (readBookStart/readBookStop), the hot spots opened (readHotStart/readHotStop), downloads,
 * shares and link taps into the database. DataCollectService uploads the records with the
 * device and user information below.
 */
public class MXRDataCollect {

    /** Record types, as the upload's customInfo "type" carries them. */
    private static final int TYPE_READ_TIME = 1;
    private static final int TYPE_HOT_READ = 2;
    /** status of a record whose end was seen. */
    private static final int STATUS_FINISHED = 1;

    private static MXRDataCollect instance;

    private Context context;
    private String sessionID = "";
    private long reportTime;
    /** Where the device is, from the IP look-up of the session start; "" until it answers. */
    private String province = "";
    private String city = "";

    /** The page being read: written when it is left. */
    private BookReadTime currentRead;
    /** The hot spot open now: written when it is closed. */
    private BookHotRead currentHot;

    public static synchronized MXRDataCollect getInstance() {
        if (instance == null) {
            instance = new MXRDataCollect();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        ActiveAndroid.initialize(this.context);
    }

    /**
     * Starts a new collection session: the records from now on carry a new session id.
     */
    public void startSession() {
        sessionID = UUID.randomUUID().toString();
        reportTime = System.currentTimeMillis();
        lookUpRegion();
    }

    /**
     * Asks the IP service (SDKURLS.MYIP) where the device's address is:
     * {"code":0,"data":{"region":..,"city":..}}.
     */
    private void lookUpRegion() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, SDKURLS.MYIP + getIp(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (response.optInt("code", -1) == 0 && data != null) {
                            province = data.optString("region");
                            city = data.optString("city");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.w("MXRDataCollect", "region look-up failed: " + error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Ends the session: the page and hot spot still open are written.
     */
    public void stopSession() {
        if (currentHot != null) {
            readHotStop(currentHot.getIsOnline(), currentHot.getHotType());
        }
        if (currentRead != null) {
            readBookStop(currentRead.getBookGUID());
        }
    }

    public Context getContext() {
        return context;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * A page of the book is shown; the page shown before is written first.
     */
    public synchronized void readBookStart(String guid, int pageNo) {
        if (currentRead != null) {
            readBookStop(currentRead.getBookGUID());
        }
        BookReadTime read = new BookReadTime();
        read.setType(TYPE_READ_TIME);
        read.setSessionId(sessionID);
        read.setReadSessionId(UUID.randomUUID().toString());
        read.setBookGUID(guid);
        read.setAccount(String.valueOf(getUserId()));
        read.setPageNo(pageNo);
        read.setStartTime(now());
        currentRead = read;
    }

    /**
     * The page of this book shown now is left: its reading time is written.
     */
    public synchronized void readBookStop(String guid) {
        BookReadTime read = currentRead;
        if (read == null || !TextUtils.equals(read.getBookGUID(), guid)) {
            return;
        }
        currentRead = null;
        read.setEndTime(now());
        read.setStatus(STATUS_FINISHED);
        read.save();
    }

    /**
     * A hot spot of the book (hotType: 2 video, 3 audio, 4 image, 5 web page ...) is opened.
     * isOnline is 1 when it is played from the server.
     */
    public synchronized void readHotStart(String hotId, String guid, int isOnline, int hotType) {
        BookHotRead hot = new BookHotRead();
        hot.setType(TYPE_HOT_READ);
        hot.setSessionId(sessionID);
        hot.setReadSessionId(currentRead != null ? currentRead.getReadSessionId() : "");
        hot.setHotId(hotId);
        hot.setAccount(String.valueOf(getUserId()));
        hot.setStartTime(now());
        hot.setIsOnline(isOnline);
        hot.setGuid(guid);
        hot.setHotType(hotType);
        currentHot = hot;
    }

    /**
     * The hot spot of this type that is open is closed: its time is written. Nothing is written
     * when no hot spot of this type was opened.
     */
    public synchronized void readHotStop(int isOnline, int hotType) {
        BookHotRead hot = currentHot;
        if (hot == null || hot.getHotType() != hotType) {
            return;
        }
        currentHot = null;
        hot.setIsOnline(isOnline);
        hot.setEndTime(now());
        hot.setStatus(STATUS_FINISHED);
        hot.save();
    }

    /**
     * A book download started (status 0) or ended; sourceType tells which screen started it.
     */
    public void addStatisticsDownload(String guid, int status, int sourceType) {
        addStatisticsDownloadWhenServerError(sessionID, UUID.randomUUID().toString(), guid,
                String.valueOf(getUserId()), status, sourceType);
    }

    public void addStatisticsDownloadWhenServerError(String sessionId, String downloadSessionId, String guid, String account, int status, int sourceType) {
        BookDownloadEntity entity = new BookDownloadEntity();
        entity.setSessionId(sessionId);
        entity.setDownloadSessionId(downloadSessionId);
        entity.setGuid(guid);
        entity.setAccount(account);
        entity.setStatus(status);
        entity.setSourceType(sourceType);
        entity.save();
    }

    public void addStatisticsShareWhenServerError(String sessionId, String shareSessionId, String account, String shareTime, int shareType, int shareChannel, int status) {
        ShareEntity entity = new ShareEntity();
        entity.setSessionId(sessionId);
        entity.setShareSessionId(shareSessionId);
        entity.setAccount(account);
        entity.setShareTime(shareTime);
        entity.setShareType(shareType);
        entity.setShareChannel(shareChannel);
        entity.setStatus(status);
        entity.save();
    }

    /**
     * A tap on a link: moduleType tells the kind of thing (1 ad, 2 banner, 4 zone ...), linkType -1
     * means none. createTime is the formatted time of the tap.
     */
    public void addStatisticsLink(int moduleEntityId, int moduleType, int actionType, int userId, String linkName, int linkType, String createTime) {
        LinkEntity entity = new LinkEntity();
        entity.setModuleEntityId(moduleEntityId);
        entity.setModuleType(moduleType);
        entity.setActionType(actionType);
        entity.setUserId(userId);
        entity.setLinkName(linkName);
        entity.setLinkType(linkType);
        entity.setProvince(getProvince());
        entity.setCity(getCity());
        entity.setIp(getIp());
        entity.setCreateTime(createTime);
        entity.setStartTime(MethodUtil.getInstance().timestamp2Date(reportTime));
        entity.save();
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getUserId() {
        return MXRDBManager.getInstance(context).getLoginUserID();
    }

    public String getRegAccount() {
        String account = MXRDBManager.getInstance(context).getLoginUserAccount();
        return account == null ? "" : account;
    }

    public int getAccountType() {
        return MXRDBManager.getInstance(context).getLoginAccountType();
    }

    /**
     * The account when it is a mobile number, else "".
     */
    public String getPhoneNo() {
        String account = getRegAccount();
        return account.matches("1\\d{10}") ? account : "";
    }

    /**
     * Province and city of the device, from the region look-up; "" until it has answered.
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getClientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The channel the app was published in, from the manifest's UMENG_CHANNEL_VALUE.
     */
    public String getChannelNo() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL_VALUE") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL_VALUE"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The mobile operator's name, "" without a SIM.
     */
    public String getIsp() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name == null ? "" : name;
    }

    /**
     * "WIFI", "MOBILE" ... for the active network, "" without one.
     */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    /**
     * The device's IPv4 address on its network, "" when it has none.
     */
    public String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Time of this upload.
     */
    public long getReportTime() {
        return System.currentTimeMillis();
    }

    private String now() {
        return MethodUtil.getInstance().timestamp2Date(System.currentTimeMillis());
    }
}
