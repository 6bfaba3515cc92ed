/*
 * Fills a book detail screen from a StoreBook and runs two background jobs for it. setDetailData
 * copies the book's fields into views, decides which buttons and bottom bars show, rebuilds the
 * six-entry resource count list, and posts a delayed message that MxrHandler hands back to the
 * activity. setBlurBackground downloads the cover on a worker thread, shrinks and blurs it, and
 * sets it as the content background on the UI thread. checkFileList fetches the book's file list
 * on its own thread, saves or merges it, then signals mLock and blocks on mSetDetailDataLock until
 * another thread notifies it.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.volley.VolleyError;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.BookLabelAdapter;
import com.syviria.oldapp.dreambook.adapter.BookResNumberAdapter;
import com.syviria.oldapp.dreambook.manager.PurchaseLogsManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.oldapp.dreambook.util.ImageUtil;
import com.syviria.oldapp.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MXRCaiDanManager;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;
import com.syviria.oldapp.dreambook.view.widget.GoldenStarView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements several listener and callback interfaces so the activity itself is the target for
 * download, update, color egg, label click, detail and comment events.
 */
public class BookDetailActivity extends AppCompatActivity
        implements View.OnClickListener,
        IDownloadListener, MXRBookUpdateManager.IBookUpdateListener, MXRCaiDanManager.IColorEggListener,
        BookLabelAdapter.LabelItemClickListener,
        BookDetailUtils.BookDetail, BookDetailCommentSnippet.BookCommentOperateListener {

    /**
     * What setDetailData sends, one second after it finishes, to register the guide listener
     * through mHandler.
     */
    private static final int MSG_ID_REGISTER_GUIDE_LISTENER = 14;

    private String mBookGUID;
    private StoreBook mStoreBook;
    private ImageView mIvBookCover;
    private TextView mTvDeclare;
    private LinearLayout mLlDetailBottom;
    private ImageView mIvIsli;
    private ImageView mIvBuy;
    private TextView mTvBookContents;
    private TextView mTvBookMating;
    private TextView mTvNeedBook;
    private GoldenStarView mRbZan;//点赞
    private ImageView mIvVideo;
    private ImageView mImgEgg;
    private View mIvShare;
    private FrameLayout mLContent;
    private LinearLayout mLlQuestionStart;
    private BookResNumberAdapter resNumberAdapter;

    private List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
    private LinearLayout zoneBottomll;


    private Book mBook;//DB中书本对象

    /**
     * Starts true and is set false for book type "4"; nothing shown here sets it back, so once
     * false the buy button stays hidden.
     */
    private boolean mIsNeedShowBuy = true;

    /**
     * checkFileList calls notify on this lock to wake the thread waiting for the file list update.
     */
    private final Object mLock = new Object();
    /**
     * checkFileList's worker waits on this lock after signalling mLock, and stays blocked until
     * another thread calls notify on it.
     */
    private final Object mSetDetailDataLock = new Object();
    /**
     * Written by the download list callback and read right after the request call; a null response
     * leaves the earlier value in place.
     */
    private String fileJson;
    /**
     * Gets "\n" + publisher + " /" appended on each setDetailData call with a non-empty publisher,
     * so for publisher "X" and a null start it becomes "\nX /".
     */
    private String matingStr;
    /**
     * Set on the blur worker thread and read inside the Runnable posted to the UI thread.
     */
    private Bitmap mBlurBitmap;
    /**
     * When true, setDetailData always shows the detail bottom bar and hides the zone bar, whatever
     * the unlock state.
     */
    private boolean isPurchaseType;

    /**
     * Holds the activity only through a SoftReference, so a queued message does not keep it
     * strongly reachable; messages that arrive after it is cleared are dropped.
     */
    private static class MxrHandler extends Handler {
        private SoftReference<Activity> contextSoftRef = null;


        public MxrHandler(Activity context) {
            this.contextSoftRef = new SoftReference<Activity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() == null){
                return;
            }
            ((BookDetailActivity)this.contextSoftRef.get()).onMXRHandler(msg);
        }
    }
    private MxrHandler mHandler = null;

    /**
     * Must run after mStoreBook and the views are set, since every step reads one or the other.
     */
    private void setDetailData() {
        setDetailDataNum();
        // A negative praise count is clamped to 0, so -3 is stored as 0.
        if(mStoreBook.getPraiseTimes() < 0){
            mStoreBook.setPraiseTimes(0);
        }
        // Type "1" saves the mail URL per book GUID; type "4" turns off the buy button for this
        // and later calls.
        if ("1".equals(mStoreBook.getBookType())){
            ARUtil.getInstance().saveHandDrawMailURL(this,mBookGUID,mStoreBook.getBookMailUrl());
        }else if ("4".equals(mStoreBook.getBookType())){
            mIsNeedShowBuy = false;
        }
        // The buy button hides if any one holds: type "200", buying turned off, or an empty mail
        // URL.
        if ("200".equals(mStoreBook.getBookType()) || !mIsNeedShowBuy || TextUtils.isEmpty(mStoreBook.getBookMailUrl())){
            mIvBuy.setVisibility(View.GONE);
        }
        // The same URL, the encoded cover path plus a date string from the create date, is built
        // again in setBlurBackground.
        String url = MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate());
        // Skips the image load once the activity is destroyed.
        if(!isDestroyed()) {
            LoadImageHelper.loadURLRoundImageBorder(mIvBookCover, url, R.drawable.book_cover_white_bg);
        }
        // The collect state is set to 1 only when the book is in the DB, mBook is loaded, it is
        // marked added to the shelf, and bit 0 of shelfType is set. For example shelfType 3 passes
        // and 2 does not. When the book is missing from the DB the state is set to 0; otherwise it
        // is left unchanged.
        boolean isBookExist = MXRDBManager.getInstance(this).isBookExist(mBookGUID);
        if (isBookExist){
            //图书已存在
            if (null != mBook) {
                boolean isAddToShelf = ARUtil.getInstance().getIsAddShelf(this,mBookGUID);
                if (isAddToShelf && (mBook.getShelfType() & 1) != 0){
                    setBtnCollectState(1);
                }
            }
        }else {
            //绘本库中无此书
            setBtnCollectState(0);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookName())){
            mTvNeedBook.setText(mStoreBook.getBookName());
        }
        if (!TextUtils.isEmpty(mStoreBook.getPublisher())) {
            String publisher = mStoreBook.getPublisher();
            int length = publisher.length();

            matingStr = (matingStr == null ? "" : matingStr) + "\n"+mStoreBook.getPublisher()+" /";
        }
        mTvBookMating.setText(matingStr);
        if (mStoreBook.isNeedShowPublisherInfo() == 1){
            mTvDeclare.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mStoreBook.getBookDesc())) {
            // Strips the "#r#n" markers from the description text before showing it.
            mTvBookContents.setText(mStoreBook.getBookDesc().replace("#r#n",""));
        }
        // Stars are halved and rounded, so 7 stars becomes 3.5 and fills 4; 0 fills none.
        mRbZan.setStarFillCount(this,Math.round(mStoreBook.getStars()/2f));
        updateDownloadButtonState();
        // The question section shows only for a nonzero qaId.
        if (mStoreBook.getQaId() == 0){
            mLlQuestionStart.setVisibility(View.GONE);
        }else {
            mLlQuestionStart.setVisibility(View.VISIBLE);
        }

         // The video icon is hidden for types "200" and "110" and shown for all others.
         if ("200".equals(mStoreBook.getBookType()) || "110".equals(mStoreBook.getBookType())){
            mIvVideo.setVisibility(View.GONE);
        }else {
            mIvVideo.setVisibility(View.VISIBLE);
        }

        // Null-checked before use, unlike the other views here.
        if (mIvIsli != null){
            if (mStoreBook.isSupportIsli()){
                mIvIsli.setVisibility(View.VISIBLE);
            }else {
                mIvIsli.setVisibility(View.GONE);
            }
        }

        // The color egg icon shows only for type "4".
        if (!"4".equals(mStoreBook.getBookType())){
            mImgEgg.setVisibility(View.GONE);
        }else {
            mImgEgg.setVisibility(View.VISIBLE);
        }

        mIvShare.setVisibility(View.VISIBLE);
        // true unless the load state is -1 or 4
        boolean isFinished = !(mStoreBook.getLoadState() == -1 || mStoreBook.getLoadState() == 4);
        // Any one of these shows the detail bottom bar. In the else branch unlockType is already
        // nonzero, so the zone bar is made visible. For example, load state -1, unlockType 1, not
        // purchased and not a purchase type gives the zone bar.
        if (isPurchaseType || isFinished || mStoreBook.getUnlockType() == 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
            zoneBottomll.setVisibility(View.GONE);
            mLlDetailBottom.setVisibility(View.VISIBLE);
        }else {
            mLlDetailBottom.setVisibility(View.GONE);
            if (mStoreBook.getUnlockType() != 0 || PurchaseLogsManager.getInstance().hasPurchased(mStoreBook.getGUID())){
                zoneBottomll.setVisibility(View.VISIBLE);
            }

        }

        // Cleared first so that calling this method again replaces the six entries instead of
        // adding duplicates. The order is audio, video, image, model, spine2d, link, and each
        // resNum is a count turned into a string.
        resList.clear();
        Map<String,String> audioTemp = new HashMap<String, String>();
        audioTemp.put("type","audio");
        audioTemp.put("resNum",""+mStoreBook.getAudioNumber());
        resList.add(audioTemp);
        Map<String,String> vedioTemp = new HashMap<String, String>();
        vedioTemp.put("type","video");
        vedioTemp.put("resNum",""+mStoreBook.getVideoNumber());
        resList.add(vedioTemp);
        Map<String,String> imgTemp = new HashMap<String, String>();
        imgTemp.put("type","image");
        imgTemp.put("resNum",""+mStoreBook.getImageNumber());
        resList.add(imgTemp);
        Map<String,String> model3DTemp = new HashMap<String, String>();
        model3DTemp.put("type","model");
        model3DTemp.put("resNum",""+mStoreBook.getModelNumber());
        resList.add(model3DTemp);
        Map<String,String> spine2D = new HashMap<String, String>();
        spine2D.put("type","spine2d");
        spine2D.put("resNum",""+mStoreBook.getTwoDimensionalNumber());
        resList.add(spine2D);
        Map<String,String> urlTemp = new HashMap<String, String>();
        urlTemp.put("type","link");
        urlTemp.put("resNum",""+mStoreBook.getUrlNumber());
        resList.add(urlTemp);
        resNumberAdapter.myNotify(resList);

        // Posts MSG_ID_REGISTER_GUIDE_LISTENER with a 1000 ms delay; nothing is posted when the
        // handler is null.
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(MSG_ID_REGISTER_GUIDE_LISTENER ,1000);
        }
    }

    private void  setBlurBackground(){
       // Network and decoding run off the UI thread. Only the background update is posted back
       // with runOnUiThread, because views must be changed on the UI thread. Any exception is
       // printed and the background stays as it was.
       final Thread thread =  new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) +
                            ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream localInputStream = connection.getInputStream();
                    Bitmap bitmap = getFitSampleBitmap(localInputStream);
                    localInputStream.close();
                    if (bitmap != null) {
                        // Blurs with radius 25 on the worker thread and keeps the result in
                        // mBlurBitmap for the posted Runnable.
                        mBlurBitmap = ImageUtil.blur(BookDetailActivity.this, bitmap, 25.0f);
                        BookDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable drawable = new BitmapDrawable(mBlurBitmap);
                                mLContent.setBackground(drawable);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * The stream is read fully into bytes first, because decoding happens twice and a stream can
     * be read only once. The first pass decodes bounds only. The second uses a fixed inSampleSize
     * of 2, so a 1000x800 image comes back as 500x400. Empty input yields a null bitmap, which the
     * caller checks.
     */
    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] bytes = readStream(inputStream);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize=2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
    }


    /**
     * 把输入流转化为byte数组
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        // Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
        // caller's stream is closed on return.
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * 检查文件列表
     */
    private void checkFileList() {
        // Runs on its own thread because it makes requests, writes files and can block on
        // mSetDetailDataLock.
        Thread checkFileListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When the book needs an update, its saved download progress is deleted first, so
                // a new download does not resume from the old data.
                if (null != mBook && mBook.isNeedUpdate()) {
                    //更新图书，或出现重新加载时，要删除之前的下载进度数据
                    DownloadHelper.getInstance().deleteProgressDataByID(mBookGUID);
                }
                MXRFileListManager manager = new MXRFileListManager();
                boolean needGetServerData = false;
                boolean loaded = manager.isLoaded(BookDetailActivity.this, mBookGUID);
                // If the list is not loaded yet, or what is stored is a preview list, the server
                // list is saved as is. Otherwise the server list is merged into the stored one
                // with updateFileList.
                if (!loaded ||
                        manager.isPreviewBook(BookDetailActivity.this, mBookGUID)) {
                    //文件列表未加载或者是预览的文件列表
                    BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                        @Override
                        public void onListSuccess(String s) {
                            if (s != null){
                                fileJson = s;
                            }
                        }

                        @Override
                        public void onListFailed(VolleyError error) {
                            error.printStackTrace();
                        }
                    },true);
                    if (!TextUtils.isEmpty(fileJson)) {
                        manager.saveFileList(BookDetailActivity.this, mBookGUID, fileJson);
                        needGetServerData = true;
                    }
                } else {
                    // In this branch loaded is always true, since the first condition failed.
                    if (loaded) {
                        BookDownloadListUtils.getBookDownloadList(mBookGUID, new BookDownloadListUtils.BookDownLoadList() {
                            @Override
                            public void onListSuccess(String s) {
                                if (s != null){
                                    fileJson = s;
                                }
                            }

                            @Override
                            public void onListFailed(VolleyError error) {
                                error.printStackTrace();
                            }
                        },true);
                        if (!TextUtils.isEmpty(fileJson)) {
                            String serverData = fileJson;
                            String appData = manager.getFileListContent(BookDetailActivity.this, mBookGUID);
                            manager.updateFileList(BookDetailActivity.this, appData, serverData, mBookGUID);
                            needGetServerData = true;
                        }
                    }
                }
                // Signals only when a list is now stored and server data was applied in this run.
                // notify wakes at most one thread that is already waiting on mLock. This thread
                // then waits on mSetDetailDataLock; an interrupt is printed and ends the run.
                if (manager.isLoaded(BookDetailActivity.this, mBookGUID) && needGetServerData) {
                    synchronized (mLock) {
                        mLock.notify();    //唤醒线程列表更新的线程
                    }
                    synchronized (mSetDetailDataLock){
                        try {
                            mSetDetailDataLock.wait();             //挂起线程
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        checkFileListThread.start();
    }

}
