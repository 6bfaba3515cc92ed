/*
 * Keeps the in-memory download queue of LoadInfor items, plus a second queue for the second part
 * of two-part books, and submits items as DownloadTasks to a one-thread executor. Load state 2
 * marks downloading and 0 waiting; items in state 1 or 4 are skipped whenever queues are started.
 * States are also written to the database through DownloadHelper, and
 * MXRDownloadManager.notifyUpdata runs after queue changes. The shared flags live in mState: reset
 * creates them and the executor, release shuts the executor down, and doDownload creates a new one
 * if it is gone. Most lookups wrap their loops in empty catch blocks, so an error there yields
 * null, false or nothing, silently.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.util.downloader.MXRDownloadManager;

import com.syviria.collection.MXRDataCollect;
import com.syviria.mcl.Log;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.util.MXRDebug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadFlow extends AbsDownloadFlow {

    /**
     * Order matters: index 0 is the head, and getFirstWait returns the earliest waiting item.
     */
    private List<LoadInfor> mDownloadQueue = new ArrayList<LoadInfor>();
    /**
     * Holds the second-part items, whose guid comes from DownloadHelper.getPart2Guid applied to
     * the first part's guid.
     */
    private List<LoadInfor> mSecondPartQueue = new ArrayList<LoadInfor>();
    /**
     * A pool with one thread, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mExecutorService;
    /**
     * Set through setCurrentLoadinfo and cleared by pauseDownload and release.
     */
    private LoadInfor mCurrentLoadinfo;

    public DownloadFlow(){
        reset();
    }

    /**
     * A new item starts as downloading (2) when nothing queued is downloading or waiting, and
     * otherwise waits (0). An item already queued keeps its state.
     */
    public boolean addDownloadItem(Book book,boolean isAuto,int fromFlag) {
        return addItem(book,hasDownloadingBook()? 0 : 2,isAuto,false, fromFlag);
    }

    /**
     * Picks the state the same way as addDownloadItem, but overwrites the state of a book that is
     * already queued.
     */
    public boolean addGiveDownloadItem(Book book,boolean isAuto,int fromFlag) {
        return addItem(book,hasDownloadingBook()? 0 : 2,isAuto,false, fromFlag, true);
    }

    public boolean addWaitItem(Book book, boolean isAuto, int fromFlag) {
        return addItem(book,0, isAuto,false, fromFlag, true);
    }

    /**
     * State 1 never submits a task from addItem.
     */
    public boolean addPauseItem(Book book, boolean isAuto, int fromFlag) {
        return addItem(book, 1,isAuto,false, fromFlag, true);
    }

    // True when a book in the queue is downloading (2) or waiting (0)
    private boolean hasDownloadingBook(){
        boolean flag = false;
        try {
            if(mDownloadQueue.isEmpty())return false;
            for(LoadInfor item : mDownloadQueue){
                if( (item.getLoadState() == 2) ||
                        (item.getLoadState() == 0) ){
                    flag = true;
                    break;
                }
            }
        }catch (Exception ex){
        }
        return flag;
    }

    /**
     * Queues in state 4 with fromFlag -1, so no download statistic is recorded and no task is
     * submitted.
     */
    public void addPauseItem(Book book,boolean isAuto) {
        addItem(book,4,false,isAuto, -1);
    }

    private boolean addItem(Book book,int loadState,boolean isAuto,boolean bNotify, int fromFlag){
        return addItem(book, loadState, isAuto, bNotify, fromFlag, false);
    }

    /**
     * Returns true only when a two-part book was added. Example: a new book of type "1" with
     * loadState 0 is saved, appended and submitted at once, and the method returns false. A new
     * book of type "0" is saved, becomes part 1, gets a part-2 clone in mSecondPartQueue and
     * returns true, but neither part is submitted here.
     */
    private boolean addItem(Book book, int loadState, boolean isAuto, boolean bNotify, int fromFlag, boolean updateOldLoadInfo) {
        LoadInfor oldLoadInfor = getLoadInfoByGuid(book.getGUID());
        // The duplicate check tests the state carried by the incoming book, not the state of the
        // queued item. A queued guid is replaced only when that state is 4 or -1.
        if(null != oldLoadInfor && book.getLoadState() != 4 && -1 != book.getLoadState()){
            if (updateOldLoadInfo) {
                oldLoadInfor.setLoadState(loadState);
            }
            return false;
        }

        if (fromFlag != -1) {
            MXRDataCollect.getInstance().addStatisticsDownload(book.getGUID(), 0, fromFlag);
        }
        LoadInfor loadinfor = new LoadInfor(book.getGUID(),book.getBookName(),
                book.getBookType(),book.getBookSize(),loadState,book.getFileListURL(),
                book.getCreateDate(), isAuto);

        boolean success = DownloadHelper.getInstance().saveBookToDB(book, loadState, bNotify);

        // Removing the old entry keeps one item per guid, but the replacement goes to the tail, so
        // the old position in the queue is lost.
        if(null != oldLoadInfor) {
            mDownloadQueue.remove(oldLoadInfor);
        }

        mDownloadQueue.add(loadinfor);

        boolean isBook = false;

        // Books of type "0" are downloaded in two parts
        if (success && book.getBookType().equals("0")) {
            loadinfor.setPartNum(1);
            LoadInfor secondPartLoadInfo = loadinfor.clone();
            secondPartLoadInfo.setPartNum(2);
            String bookUUid = DownloadHelper.getPart2Guid(book.getGUID());
            secondPartLoadInfo.setBookGUID(bookUUid);
            DownloadHelper.getInstance().savePartTwoInfo(secondPartLoadInfo);

            Log.i("notifyUpdata", "addItem---secondLoadInfo");
            mSecondPartQueue.add(secondPartLoadInfo);
            isBook = true;
        }

        if (!isBook && loadState != 1 && loadState != 4) {
            doDownload(loadinfor, fromFlag);
        }
        Log.i("notifyUpdata", "addItem---");
        MXRDownloadManager.getInstance(null).notifyUpdata();
        return isBook;
    }

    /**
     * Replaces the whole queue and notifies before submitting. Every item not in state 1 or 4 is
     * submitted, waiting (0) ones included, and the single thread runs them in list order.
     */
    public void addDownloadItems(List<LoadInfor> loadinforList){

        try {
            mDownloadQueue.clear();
            mDownloadQueue.addAll(loadinforList);
            Log.i("notifyUpdata", "addDownloadItems---");
            MXRDownloadManager.getInstance(null).notifyUpdata();
            for(LoadInfor loadinfor : mDownloadQueue){
                if( (loadinfor.getLoadState() == 1) ||
                        (loadinfor.getLoadState() == 4)  ){
                    continue;
                }
                doDownload(loadinfor);
            }
        }catch (Exception ex){
        }
    }

    /**
     * Same as addDownloadItems, but for the second-part queue.
     */
    public void addPartTwoItems(List<LoadInfor> loadinforList){

        try {
            mSecondPartQueue.clear();
            mSecondPartQueue.addAll(loadinforList);
            Log.i("notifyUpdata", "addPartTwoItems---");
            MXRDownloadManager.getInstance(null).notifyUpdata();
            for(LoadInfor loadinfor : mSecondPartQueue){
                if( (loadinfor.getLoadState() == 1) ||
                        (loadinfor.getLoadState() == 4)  ){
                    continue;
                }
                doDownload(loadinfor);
            }
        }catch (Exception ex){
        }
    }

    /**
     * Removes only the first item with this guid, then removes its matching part-two item.
     */
    public void removeLoadInfo(String bookGuid){
        try {
            Iterator<LoadInfor> it = mDownloadQueue.iterator();
            while(it.hasNext()){
                LoadInfor loadInfor = it.next();
                if(loadInfor.getBookGUID().equals(bookGuid)){
                    it.remove();
                    break;
                }
            }
            removePartTwoInfo(bookGuid);
        }catch (Exception ex){
        }
    }

    /**
     * Takes the first part's guid and maps it through getPart2Guid before searching.
     */
    public void removePartTwoInfo(String bookGuid) {
        try {
            String secondPartBookGuid = DownloadHelper.getPart2Guid(bookGuid);
            Iterator<LoadInfor> it = mSecondPartQueue.iterator();
            while(it.hasNext()){
                LoadInfor loadInfor = it.next();
                if(loadInfor.getBookGUID().equals(secondPartBookGuid)){
                    it.remove();
                    break;
                }
            }
        }catch (Exception ex){
        }
    }

    public LoadInfor getLoadInfoByGuid(String guid){
        LoadInfor loadInfor = null;
        try {
            for(LoadInfor item : mDownloadQueue){
                if(item.getBookGUID().equals(guid)){
                    loadInfor = item;
                    break;
                }
            }
        }catch (Exception ex){
        }
        return loadInfor;
    }

    /**
     * Expects the first part's guid and maps it through getPart2Guid before searching.
     */
    public LoadInfor getSecondLoadInfoByGuid(String firstPartBookGuid) {
        LoadInfor loadInfor = null;
        try {
            String bookGuid = DownloadHelper.getPart2Guid(firstPartBookGuid);
            for(LoadInfor item : mSecondPartQueue){
                if(item.getBookGUID().equals(bookGuid)){
                    loadInfor = item;
                    break;
                }
            }
        }catch (Exception ex){
        }
        return loadInfor;
    }

    public LoadInfor getFirstWait() {
        LoadInfor loadInfor = null;

        try {
            for(LoadInfor item : mDownloadQueue){
                if(item.getLoadState() == 0){
                    loadInfor = item;
                    break;
                }
            }
        }catch (Exception ex){
        }
        return loadInfor;
    }

    /**
     * The guids are collected first because setDownloadingtoFirstWait moves items inside
     * mDownloadQueue, and doing that inside a for-each over the same list would throw
     * ConcurrentModificationException.
     */
    public void setDownloadToWait(){
        try {
            ArrayList<String> guidList = new ArrayList<String>();
            for(LoadInfor item : mDownloadQueue){
                if(item.getLoadState() == 2){
                    guidList.add(item.getBookGUID());
                }
            }
            for(String guid:guidList)setDownloadingtoFirstWait(guid);
        } catch (Exception ex) {
        }
    }

    /**
     * The item is moved to the head and set to waiting both in memory and in the database. Then
     * its part-two entry is moved to the head of the second queue.
     */
    public void setDownloadingtoFirstWait(String guid){
        LoadInfor loadInfor = setLoadInfoToHead(guid);

        if (loadInfor != null) {
            loadInfor.setLoadState(0);

            DownloadHelper.getInstance().updateDownloadStateToDB(loadInfor.getBookGUID(),
                    0);
        }

        setSecondLoadInfoToHead(guid);
    }

    /**
     * remove followed by add(0) moves the item to the front. An unknown guid returns null and
     * leaves the queue unchanged.
     */
    public LoadInfor setLoadInfoToHead(String guid){
        LoadInfor loadinfor = getLoadInfoByGuid(guid);
        if(null == loadinfor)return null;
        mDownloadQueue.remove(loadinfor);
        mDownloadQueue.add(0, loadinfor);
        return loadinfor;
    }

    public LoadInfor setSecondLoadInfoToHead(String guid) {
        LoadInfor loadinfor = getSecondLoadInfoByGuid(DownloadHelper.getPart2Guid(guid));
        if(null == loadinfor)return null;
        mSecondPartQueue.remove(loadinfor);
        mSecondPartQueue.add(0,loadinfor);
        return loadinfor;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes alter the queue itself.
     */
    public List<LoadInfor> getDownloadQueue(){
        return mDownloadQueue;
    }

    /**
     * Returns true when at least one task was submitted from either queue. Items already
     * downloading (2) are submitted again along with waiting ones.
     */
    public boolean startDownloadQueue(){
        boolean isPartsNeedExecuteDownload = false;
        try {
            for(LoadInfor loadinfor : mDownloadQueue){
                if( (loadinfor.getLoadState() == 1) ||
                        (loadinfor.getLoadState() == 4) ){
                    continue;
                }
                doDownload(loadinfor);

                isPartsNeedExecuteDownload = true;
            }

            for (LoadInfor info : mSecondPartQueue) {
                if ( info.getLoadState() == 1 || info.getLoadState() == 4 ) {
                    continue;
                }
                doDownload(info);
                isPartsNeedExecuteDownload = true;
            }
        } catch (Exception ex) {
        }
        return isPartsNeedExecuteDownload;
    }

    /**
     * Same as startDownloadQueue(), except that fromFlag is passed to each DownloadTask.
     */
    public boolean startDownloadQueue(int fromFlag){
        boolean isPartsNeedExecuteDownload = false;
        try {
            for(LoadInfor loadinfor : mDownloadQueue){
                if( (loadinfor.getLoadState() == 1) ||
                        (loadinfor.getLoadState() == 4) ){
                    continue;
                }
                doDownload(loadinfor,fromFlag);

                isPartsNeedExecuteDownload = true;
            }

            for (LoadInfor info : mSecondPartQueue) {
                if ( info.getLoadState() == 1 || info.getLoadState() == 4 ) {
                    continue;
                }
                doDownload(info,fromFlag);
                isPartsNeedExecuteDownload = true;
            }
        } catch (Exception ex) {
        }
        return isPartsNeedExecuteDownload;
    }

    /**
     * Example: for a queue [A paused with reason 2, B waiting, C paused with reason 1], A becomes
     * 2, B stays 0, C is untouched, and A and B are submitted and written to the database.
     */
    public void restartDownloadQueue(){
        try {
            Iterator<LoadInfor> it = mDownloadQueue.iterator();
            boolean isFirst = false;
            while(it.hasNext()){
                LoadInfor loadinfor = it.next();
                if( (loadinfor.getPauseReason() == 2)||
                        (loadinfor.getLoadState() == 0) ||
                        (loadinfor.getLoadState() == 2) ){
                    if(!isFirst){
                        loadinfor.setLoadState(2);
                        isFirst = true;
                    }else{
                        loadinfor.setLoadState(0);
                    }
                    loadinfor.setPauseReason(0);
                    doDownload(loadinfor);

                    DownloadHelper.getInstance().updateDownloadStateToDB(loadinfor.getBookGUID(), loadinfor.getLoadState());
                }
            }

            // Second-part items are all set to waiting and submitted, but their states are not
            // written to the database here.
            for (LoadInfor info : mSecondPartQueue) {
                if( (info.getPauseReason() == 2)||
                        (info.getLoadState() == 0) ||
                        (info.getLoadState() == 2) ){
                    info.setLoadState(0);
                    info.setPauseReason(0);
                    doDownload(info);
                }
            }

            Log.i("notifyUpdata", "restartDownloadQueue---");
            MXRDownloadManager.getInstance(null).notifyUpdata();

        }catch (Exception ex){
        }
    }

    /**
     * After the loop only the chosen guid is in state 2. Its database write is skipped after
     * release, while demotions of other items are always written.
     */
    public void readyToDownload(String guid) {
        try {
            mState.mIsPaused = false;
            List<LoadInfor> tmp = new ArrayList<LoadInfor>();
            tmp.addAll(mDownloadQueue);
            for(LoadInfor loadInfor : tmp){
                if(loadInfor.getBookGUID().equals(guid)){
                    loadInfor.setLoadState(2);
                    if (!mState.mIsClosed) {
                        DownloadHelper.getInstance().updateDownloadStateToDB(guid, 2);
                    }
                }else{
                    if(loadInfor.getLoadState() == 2){
                        loadInfor.setLoadState(0);
                        DownloadHelper.getInstance().updateDownloadStateToDB(loadInfor.getBookGUID(), 0);
                    }
                }
            }
            Log.i("notifyUpdata", "readyToDownload---");
            MXRDownloadManager.getInstance(null).notifyUpdata();
        } catch (Exception ex) {
        }
    }

    /**
     * If release has run, reset creates a new executor. It also replaces mState, so earlier flags
     * such as mIsClosed are cleared. Tasks submitted here get fromFlag 0.
     */
    public void doDownload(LoadInfor loadinfor){
        if(null == mExecutorService){
            reset();
        }
        mState.mHasDownloading = true;
        mState.mIsPaused = false;
        mExecutorService.execute(new DownloadTask(this, loadinfor, 0));
    }

    public void doDownload(LoadInfor loadinfor, int fromFlag) {
        if(null == mExecutorService){
            reset();
        }
        mState.mHasDownloading = true;
        mState.mIsPaused = false;
        mExecutorService.execute(new DownloadTask(this, loadinfor, fromFlag));
    }

    @SuppressWarnings("rawtypes")
	@Override
    public void pauseDownload(String guid, int pauseReason) {
        if(null == mDownloadQueue){
            MXRDebug.printError("pauseDownload---mDownloadQueue == null");
            return;
        }
        try {
            // The database is marked paused before the queue is searched, so it changes even when
            // the guid is not queued.
            DownloadHelper.getInstance().updateDownloadStateToDB(guid, 1);

            mCurrentLoadinfo = null;
            mState.mIsPaused = true;
            Iterator it = mDownloadQueue.iterator();
            while(it.hasNext()){
                LoadInfor loadinfor = (LoadInfor)it.next();
                if(loadinfor.getBookGUID().equals(guid)){
                    loadinfor.setLoadState(1);
                    loadinfor.setPauseReason(pauseReason);
                    // The first waiting item is promoted to 2 in memory only. No task is submitted
                    // for it, and its state is not written to the database.
                    LoadInfor watiLoadInfo = getFirstWait();
                    if(null != watiLoadInfo){
                        watiLoadInfo.setLoadState(2);
                    }
                    if (!mState.mIsClosed) {
                        Log.i("notifyUpdata", "pauseDownload---");
                        MXRDownloadManager.getInstance(null).notifyUpdata();
                    }
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Each call creates a new State; an existing executor is kept.
     */
    public void reset() {
        mState = new AbsDownloadFlow.State();
        if(null == mExecutorService){
            mExecutorService = Executors.newFixedThreadPool(1);
        }
    }

    public void release() {
        mState.mIsClosed = true;
        mState.mIsPaused = true;
        mState.mHasDownloading = false;
        if (null != mExecutorService) {
            // shutdownNow interrupts a running task and drops queued ones. The wait lasts at most
            // one second, and setting the field to null makes the next doDownload build a new
            // executor.
            mExecutorService.shutdownNow();
            try {
                mExecutorService.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCurrentLoadinfo = null;
            mExecutorService = null;
        }
    }

    public void setDelState(boolean f) {
        mState.mIsDoDel = f;
    }

    public void setHasDownloading(boolean f) {
        mState.mHasDownloading = f;
    }

    @Override
    public State getState() {
        return mState;
    }

    public void setCurrentLoadinfo(LoadInfor loadinfor) {
        mCurrentLoadinfo = loadinfor;
    }

    @Override
    public LoadInfor getCurrentLoadinfo() {
        return mCurrentLoadinfo;
    }

    /**
     * Removes the object from both lists, whichever one holds it.
     */
    public void removeLoadInfo(LoadInfor loadInfor){
        mDownloadQueue.remove(loadInfor);
        mSecondPartQueue.remove(loadInfor);
    }

    public boolean isDownloading() {
        if (null == mExecutorService) return false;

        // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
        // getActiveCount counts only running tasks, not queued ones, and the count is approximate.
        return ((ThreadPoolExecutor) mExecutorService).getActiveCount() != 0;
    }
}
