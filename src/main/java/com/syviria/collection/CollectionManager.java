package com.syviria.collection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * The application's handle on data collection (MXRDataCollect): init and start when the app
 * starts, stop when it ends, and the page and link records under the names the screens use.
 */
public class CollectionManager {

    private static CollectionManager instance;

    public static synchronized CollectionManager getInstance() {
        if (instance == null) {
            instance = new CollectionManager();
        }
        return instance;
    }

    public void init(Context context) {
        MXRDataCollect.getInstance().init(context);
    }

    /**
     * Starts a collection session.
     */
    public void start() {
        MXRDataCollect.getInstance().startSession();
    }

    /**
     * Ends the session: what is still open is written and everything collected is uploaded; the
     * periodic upload stops.
     */
    public void stop() {
        MXRDataCollect.getInstance().stopSession();
        DataCollectService.uploadCollectData();
        DataCollectService.cancelUploadDataTask();
    }

    /** A page of the book is shown. */
    public void startPage(String guid, int pageNo) {
        MXRDataCollect.getInstance().readBookStart(guid, pageNo);
    }

    /** The page of the book shown now is left. */
    public void finishPage(String guid) {
        MXRDataCollect.getInstance().readBookStop(guid);
    }

    /** The page of the book shown now is done with: its reading time is written. */
    public void collect(String guid) {
        MXRDataCollect.getInstance().readBookStop(guid);
    }

    /** A tap on an ad (moduleType 1). */
    public void collect(int moduleEntityId, int moduleType, int actionType, int userId, String linkName, int linkType, String createTime) {
        MXRDataCollect.getInstance().addStatisticsLink(moduleEntityId, moduleType, actionType, userId, linkName, linkType, createTime);
    }

    /** A tap on a banner (2) or a zone (4). */
    public void addRecord(int moduleEntityId, int moduleType, int actionType, int userId, String linkName, int linkType, String createTime) {
        MXRDataCollect.getInstance().addStatisticsLink(moduleEntityId, moduleType, actionType, userId, linkName, linkType, createTime);
    }

    /** A tap on a publisher's banner. */
    public void recordEvent(int moduleEntityId, int moduleType, int actionType, int userId, String linkName, int linkType, String createTime) {
        MXRDataCollect.getInstance().addStatisticsLink(moduleEntityId, moduleType, actionType, userId, linkName, linkType, createTime);
    }

    /**
     * A reader screen opens: collection is set up and a session runs, unless one already does.
     */
    public void startCollect(Activity activity) {
        MXRDataCollect collect = MXRDataCollect.getInstance();
        if (collect.getContext() == null) {
            collect.init(activity);
        }
        if (TextUtils.isEmpty(collect.getSessionID())) {
            collect.startSession();
        }
    }

    /** The reader leaves the book: the page shown now is written. */
    public void stopCollect(String guid) {
        MXRDataCollect.getInstance().readBookStop(guid);
    }

    /** A hot spot of the book (hotType tells video, audio, image, web page apart) is opened. */
    public void record(String hotId, String guid, int isOnline, int hotType) {
        MXRDataCollect.getInstance().readHotStart(hotId, guid, isOnline, hotType);
    }

    /** A hot spot is opened by a tap on its button. */
    public void recordClick(String hotId, String guid, int isOnline, int hotType) {
        MXRDataCollect.getInstance().readHotStart(hotId, guid, isOnline, hotType);
    }

    /** The hot spot of this type that is open ends (its audio or video finished or paused). */
    public void addRecord(int isOnline, int hotType) {
        MXRDataCollect.getInstance().readHotStop(isOnline, hotType);
    }
}
