/*
 * Collects the app's helpers behind one lazily created singleton. It fires and inspects the
 * actions of touched AR buttons, decodes downsampled or cached images and builds book folder
 * paths. It also keeps flags and counters in shared preference files, shares books to social
 * platforms, downloads the new APK, parses book store JSON and calls SOAP, POST and GET services.
 * Sharing keeps state in fields: a share method stores the context and listener, getShareParams
 * fills the ShareParams, and a thread it starts reads those fields to send the share.
 * connServerByPost keeps its last request so the next call or stopHttpPost can abort it.
 */
package com.syviria.dreambook.util;

import com.syviria.dreambook.constant.URLS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.ActivationActivity;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.CustomShareSDKActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.ShareActivity;
import com.syviria.dreambook.activity.ShowPhotoActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.BaseEvent;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookProperty;
import com.syviria.dreambook.model.BookStoreTagStruct;
import com.syviria.dreambook.model.BookStoreTagStructRelation;
import com.syviria.dreambook.model.BookStoreTagStructTable;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBaseAction;
import com.syviria.oldapp.dreambook.model.Group;
import com.syviria.dreambook.model.HotPoint;
import com.syviria.dreambook.model.InitAPKInterface;
import com.syviria.dreambook.model.Size;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.model.Vector2D;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.exception.ServerCanceledException;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import java.net.URLEncoder;
import java.net.HttpURLConnection;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Callers reach every method through getInstance(), so the share and HTTP fields below are one set
 * shared by all of them.
 */
public class ARUtil {
    private static ARUtil mInstance = null;
    
    /**
     * Threshold in megabytes for hasEnoughMemory, which divides the kB value it reads from
     * /proc/meminfo by 1024 before comparing against it.
     */
    private static final int ENOUGH_MEMORY = 900;
    /**
     * Fixed target file of downloadAPK and of the installer intent; it is deleted before each
     * download starts.
     */
    public static final String APK_NAME = MXRConstant.ROOT_PATH + "DreamBook.apk";
    /**
     * Shorter-side threshold in pixels above which the two path-based decoders start to
     * downsample; longer sides have their own, larger limits.
     */
    private static final int MAX_WIDTH = 500;
    
    // WebService命名空间
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Timeout in milliseconds (15 s) used for both connecting and reading in every SOAP, POST and
     * GET call of this class.
     */
    private static final int NETWORK_DELAY = 15 * 1000;
    
    /**
     * Platform chosen by the last getShareParams call; the thread started by getSharedContent
     * switches on it to pick the ShareSDK platform and where the text goes.
     */
    private MXRConstant.SHARE_TYPE mShareType;
    /**
     * Parameters created by getShareParams and completed with text or title on the share thread
     * right before they are sent.
     */
    private ShareParams mShareParams = null;
    /**
     * Jump-page link from getShareBookContent; used as the share URL and appended to the text for
     * Sina, QZone and QWeibo.
     */
    private String mBookContent = null;
    /**
     * Book name that the share thread inserts right after the first '《' of the server's share
     * text.
     */
    private String mBookName = null;
    /**
     * Set by each share method before getShareParams runs; the share thread takes the application
     * context from it to look up the platform.
     */
    private Context mContext = null;
    /**
     * Looked up anew on every share thread; the stored listener is attached to it just before
     * share is called.
     */
    private Platform mPlatform = null;
    /**
     * Listener passed to a share method; it receives the platform's callbacks for the share that
     * the thread sends.
     */
    private PlatformActionListener mPlatformActionListener = null;
    
    private FinalHttp mFinalHttp = null;
    
    /**
     * The POST started by connServerByPost, kept so the next call or stopHttpPost can abort it;
     * one field serves all callers, so starting a new post cancels any one still running.
     */
    private HttpPost mHttpRequest = null;
    
    private ARUtil() {
        mFinalHttp = new FinalHttp();
    }
    
    /**
     * Synchronized so two threads calling it first at the same moment still end up with a single
     * instance.
     */
    public synchronized static ARUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ARUtil();
        }
        
        return mInstance;
    }
    
    /**
     * Fires every non-null action of the event stored under touchedID, which is the full map key
     * here, not a button id. Returns a summary of that list: the single action with count 1, or a
     * null action with the count when there are several. Null when the id is empty, the map is
     * null, or the event has no group or no actions.
     */
    public CustomBaseAction responseEvent(Context context, String touchedID, HashMap<String, BaseEvent> eventMap) {
        CustomBaseAction customBaseAction = null;
        if (!TextUtils.isEmpty(touchedID) && (eventMap != null)) {
            BaseEvent event = eventMap.get(touchedID);
            if (event != null) {
                Group instanceGroup = event.getInstanceGroup();
                if (instanceGroup != null) {
                    ArrayList<BaseAction> actionList = instanceGroup.getActions();
                    if ((actionList != null) && (actionList.size() > 0)) {                           
                        // 将响应事件的个数和响应的一个动作对象封装起来成一个对象，把该对象传给回调方法处理
                        // 只有一个Action时Action非空，多于一个Action时，Action为空
                        customBaseAction = ((actionList.size() == 1) ? new CustomBaseAction(actionList.get(0), actionList.size()) : new CustomBaseAction(null, actionList.size()));
                        // Each action gets the context before responding because it uses it while
                        // responding; null entries are skipped but were already counted in the
                        // summary.
                        for (BaseAction action : actionList) {
                            if (action != null) {
                                action.setContext(context);
                                action.responseEvent();
                            }
                        }
                    }
                }
            }
        }
        
        return customBaseAction;
    }
    
    /**
     * Only the first action of the event is examined: when it is not a Button3D the result is null
     * even if a later entry is one.
     */
    public Button3D getFirstButton3D(HashMap<String, BaseEvent> eventMap, String touchedID) {
        Button3D button3d = null;
        if (!TextUtils.isEmpty(touchedID) && (eventMap != null)) {
            BaseEvent event = eventMap.get(touchedID);
            if (event != null) {
                Group instanceGroup = event.getInstanceGroup();
                if (instanceGroup != null) {
                    ArrayList<BaseAction> actionList = instanceGroup.getActions();
                    if ((actionList != null) && (actionList.size() > 0)) {
                        if (actionList.get(0) instanceof Button3D) {
                            button3d = (Button3D)actionList.get(0);
                        }
                    }
                }
            }
        }
        
        return button3d;
    }
    
    /**
     * Unlike responseEvent, the key is built from the guid with the "DE_EVENT_TOUCH_BUTTON+"
     * prefix; the scan stops at the first audio action and a list with none gives false.
     */
    public boolean hasAudioAction(HashMap<String, BaseEvent> eventMap, String guid) {
        boolean isAudioAction = false;
        if ((eventMap != null) && !TextUtils.isEmpty(guid)) {
            BaseEvent event = eventMap.get("DE_EVENT_TOUCH_BUTTON+" + guid);
            if (event != null) {
                Group instanceGroup = event.getInstanceGroup();
                if (instanceGroup != null) {
                    ArrayList<BaseAction> actionList = instanceGroup.getActions();
                    if ((actionList != null) && (actionList.size() > 0)) {
                        for (BaseAction action : actionList) {
                            if ((action != null) && action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO) {
                                isAudioAction = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        return isAudioAction;
    }
    
    /** The first audio action that touching this button starts, or null when it starts none. */
    public BaseAction hasAudioAction(HashMap<String, BaseEvent> eventMap, Button3D button) {
        // Same lookup as the guid overload, but hands back the matching action itself; an empty or
        // missing list falls through to null.
        if ((eventMap != null) && (button != null) && !TextUtils.isEmpty(button.getID())) {
            BaseEvent event = eventMap.get("DE_EVENT_TOUCH_BUTTON+" + button.getID());
            if (event != null && event.getInstanceGroup() != null) {
                ArrayList<BaseAction> actionList = event.getInstanceGroup().getActions();
                if (actionList != null) {
                    for (BaseAction action : actionList) {
                        if ((action != null) && action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO) {
                            return action;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the touch event holds exactly one action and that action is audio; two
     * actions, even both audio, give false. The map is read without a null check, so it must not
     * be null; a null touchedID yields a key ending in "null".
     */
    public boolean isSingleAudioAction(HashMap<String, BaseEvent> eventMap, String touchedID) {
        boolean isSingleAudioAction = false;
        
        BaseEvent event = eventMap.get("DE_EVENT_TOUCH_BUTTON+" + touchedID);
        if (event != null) {
            Group instanceGroup = event.getInstanceGroup();
            if (instanceGroup != null) {
                ArrayList<BaseAction> actionList = instanceGroup.getActions();
                if (actionList != null && actionList.size() == 1) {
                    BaseAction baseAction = actionList.get(0);
                    if (baseAction != null && baseAction.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO) {
                        isSingleAudioAction = true;
                    }
                }
            }                                               
        }
        
        return isSingleAudioAction;
    }
    
    /**
     * First 3D-model action of the button's touch event in list order, or null; the BaseAction
     * overload near the end of the class delegates here with the action's id.
     */
    public BaseAction hasModel3DAction(HashMap<String, BaseEvent> eventMap, String guid) {
        BaseAction baseAction = null;
        if ((eventMap != null) && !TextUtils.isEmpty(guid)) {
            BaseEvent event = eventMap.get("DE_EVENT_TOUCH_BUTTON+" + guid);
            if (event != null) {
                Group instanceGroup = event.getInstanceGroup();
                if (instanceGroup != null) {
                    ArrayList<BaseAction> actionList = instanceGroup.getActions();
                    if ((actionList != null) && (actionList.size() > 0)) {
                        for (BaseAction action : actionList) {
                            if ((action != null) && action.getActionType() == MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL) {
                                baseAction = action;
                                
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        return baseAction;
    }
    
    /**
     * Counterpart of responseEvent for the same full key: calls noResponseEvent on each non-null
     * action, without setting any context first.
     */
    public void noResponseEvent(String touchedID, HashMap<String, BaseEvent> eventMap) {
        if (!TextUtils.isEmpty(touchedID) && (eventMap != null)) {
            BaseEvent event = eventMap.get(touchedID);
            if (event != null) {
                Group instanceGroup = event.getInstanceGroup();
                if (instanceGroup != null) {
                    ArrayList<BaseAction> actionList = instanceGroup.getActions();
                    if ((actionList != null) && (actionList.size() > 0)) {                           
                        for (BaseAction action : actionList) {
                            if (action != null) {
                                action.noResponseEvent();
                            }
                        }
                    }
                }
            }
        }
    }
    
    // 返回缓存中的图片，没有的话新建并加入缓存
    public Bitmap createUnchangedImage(String filePath) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }
        
        // 先从LruCache中获取
        bitmap = ImageCache.getInstance().getBitmapFromMemCache(filePath);
        // LruCache中没有的话，再新建一个图片
        if (bitmap == null) {
            // A cache miss decodes with createChangedImage, which keeps alpha, and stores the
            // result under the path, so later calls for the same path get that bitmap while it
            // stays cached.
            bitmap = createChangedImage(filePath);
            if (bitmap != null) {
                ImageCache.getInstance().addBitmapToCache(filePath, bitmap);
            }
        }
        
        return bitmap;
    }
    
    // 专门用于扫描后播放图片，节约内存
    public Bitmap createUnchangedImageByScan(String filePath) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }
        
        // 先从LruCache中获取
        bitmap = ImageCache.getInstance().getBitmapFromMemCache(filePath);
        // LruCache中没有的话，再新建一个图片
        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options(); 
            // First pass reads only the image size without pixels, so the sample size can be
            // chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int minSize = Math.min(opts.outWidth, opts.outHeight);
            int maxSize = Math.max(opts.outWidth, opts.outHeight);
            
            // 计算图片缩放比例（默认是1）
            if (minSize > 1000) {
                // Much harder downsampling than createChangedImage: a shorter side over 1000
                // decodes at 1/32 per side, over 500 at 1/8, otherwise full size. Example:
                // 1200x800 has shorter side 800 > 500, so 1/8, giving 150x100.
                opts.inSampleSize = 32;
            } else if (minSize > MAX_WIDTH) {
                opts.inSampleSize = 8;
            }
            // Checked after the shorter-side rule, so it overrides it: a 4000x600 image first gets
            // 8 and then 64, decoding to 62x9.
            if (maxSize > 3000) {
                opts.inSampleSize = 64;
            }
            
            // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888, which suits
            // these photos that are only shown after a scan.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(filePath, opts);           
            if (bitmap != null) {
                ImageCache.getInstance().addBitmapToCache(filePath, bitmap);
            }
        }
        
        return bitmap;
    }
    
    // 返回经过压缩的图片
    public Bitmap createChangedImage(String filePath) {
        return createChangedImage(filePath, true);
    }
    
    // 返回经过压缩的图片
    public Bitmap createChangedImage(String filePath, boolean isAlpha) {
        // Two-pass decode: bounds first, then pixels at a sample size from the image's sides.
        // isAlpha false switches to RGB_565, true keeps the decoder's default config. A file that
        // can't be decoded leaves the sizes at -1, so no sampling is set and the second decode
        // returns null.
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int minSize = Math.min(opts.outWidth, opts.outHeight);
        int maxSize = Math.max(opts.outWidth, opts.outHeight);
        
        // 计算图片缩放比例（默认是1）
        if (minSize > 1000) {
            // Shorter side over 1000 gives 1/4 per side, over 500 gives 1/2, else full size; a
            // longer side over 4000 then forces 1/8. Example: 2000x1500 gives 1/4, 500x375;
            // 5000x800 first gets 1/2, overridden to 1/8, 625x100.
            opts.inSampleSize = 4;
        } else if (minSize > MAX_WIDTH) {
            opts.inSampleSize = 2;
        }
        if (maxSize > 4000) {
            opts.inSampleSize = 8;
        }
        
        if (!isAlpha) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, opts);
        
        return bitmap;
    }
    
    // 返回经过压缩的图片
    public Bitmap createChangedImage(InputStream inputStream) {
        // Fixed half-size sampling and RGB_565, since a stream can't be read twice for a bounds
        // pass; a null stream gives null and the stream is left open for the caller.
        Bitmap bitmap = null;
        if (inputStream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options(); 
            opts.inSampleSize = 2;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        }
        
        return bitmap;
    }
    
    /**
     * Decodes at a fixed quarter size per side in RGB_565 with no bounds pass, e.g. 1024x768
     * becomes 256x192; an empty path gives null.
     */
    public Bitmap createMarkerImage(String filePath) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            return bitmap;
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        opts.inSampleSize = 4;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(filePath, opts);
        
        return bitmap;
    }
    
    // 绘制圆角图片
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float r) {    
        // Draws a rounded rectangle of radius r into a new transparent ARGB_8888 bitmap of the
        // same size, then draws the source with SRC_IN so only pixels inside the shape survive.
        // The corners stay transparent; the source must not be null and is left as it is.
        Bitmap roundConer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);    
        Canvas canvas = new Canvas(roundConer);     
        Paint paint = new Paint();   
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());  
        RectF rectF = new RectF(rect);   
        paint.setAntiAlias(true);   
        canvas.drawARGB(0, 0, 0, 0);   
        // The colour only marks where the shape covers; with SRC_IN the source's own colours
        // replace it wherever the shape is opaque.
        paint.setColor(0xff424242);   
        canvas.drawRoundRect(rectF, r, r, paint);    
        // Set only after the shape is drawn, so the transfer mode applies to the bitmap drawn next
        // and not to the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));    
        canvas.drawBitmap(bitmap, rect, rect, paint);     
       
        return roundConer;    
    }
    
    /**
     * Folder of a book's data: APP_ROOT_PATH + guid + separator, or null for an empty guid; the
     * preview paths below start with the same prefix.
     */
    public String getBookAbsolutePath(String guid) {
        String absolutePath = null;
        
        if (!TextUtils.isEmpty(guid)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(MXRConstant.APP_ROOT_PATH);
            strBuf.append(guid);
            strBuf.append(File.separator);
            
            absolutePath = strBuf.toString();
        }
        
        return absolutePath;
    }
    
    public String getAvatarAbsolutePath() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(MXRConstant.APP_ROOT_PATH);
        strBuf.append("avatars");
        strBuf.append(File.separator);
        
        String pathStr = strBuf.toString();
        
        return pathStr;
    }
    
    /**
     * Same prefix with "dataPreview" appended and no trailing separator; null for an empty guid.
     */
    public String getBookPreviewDataPath(String guid) {
        String absolutePath = null;
        
        if (!TextUtils.isEmpty(guid)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(MXRConstant.APP_ROOT_PATH);
            strBuf.append(guid);
            strBuf.append(File.separator);
            strBuf.append("dataPreview");
            
            absolutePath = strBuf.toString();
        }
        
        return absolutePath;
    }
    
    // 预览书籍的第一张图片
    public String getBookPreviewAbsolutePath(String guid) {
        String absolutePath = null;
        
        if (!TextUtils.isEmpty(guid)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(MXRConstant.APP_ROOT_PATH);
            strBuf.append(guid);
            strBuf.append(File.separator);
            strBuf.append(MXRConstant.PREVIEW_PATH);
            // The index is fixed at 1, so this equals getBookPreviewAbsolutePath(guid, 1).
            strBuf.append(1);
            strBuf.append(".jpg");
            
            absolutePath = strBuf.toString();
        }
        
        return absolutePath;
    }
    
    /**
     * Preview image path for any index: prefix + PREVIEW_PATH + index + ".jpg", so index 3 ends in
     * PREVIEW_PATH followed by "3.jpg"; the index is not range-checked.
     */
    public String getBookPreviewAbsolutePath(String guid, int index) {
        String absolutePath = null;
        
        if (!TextUtils.isEmpty(guid)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(MXRConstant.APP_ROOT_PATH);
            strBuf.append(guid);
            strBuf.append(File.separator);
            strBuf.append(MXRConstant.PREVIEW_PATH);
            strBuf.append(index);
            strBuf.append(".jpg");
            
            absolutePath = strBuf.toString();
        }
        
        return absolutePath;
    }
    
    /**
     * Folder part shared by the preview image paths; isPreviewDownloaded lists the images found in
     * it.
     */
    private String getBookPreviewFolderPath(String guid) {
        String absolutePath = null;
        
        if (!TextUtils.isEmpty(guid)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(MXRConstant.APP_ROOT_PATH);
            strBuf.append(guid);
            strBuf.append(File.separator);
            strBuf.append(MXRConstant.PREVIEW_PATH);
            
            absolutePath = strBuf.toString();
        }
        
        return absolutePath;
    }
    
    /**
     * True only when the preview folder holds exactly as many .jpg files as previewList has
     * entries; file names are not compared with the list, only the count. A null list, an empty
     * guid or a missing folder (listFiles gives null) yields false.
     */
    public boolean isPreviewDownloaded(String guid, List<String> previewList) {
        boolean isDownloaded = false;
        if (previewList != null) {
            String previewPath = getBookPreviewFolderPath(guid);
            if (!TextUtils.isEmpty(previewPath)) {
                File previewFolderFile = new File(previewPath);
                if (previewFolderFile != null) {
                    File[] previewImgFileArr = previewFolderFile.listFiles(new FileNameSelector());
                    if (previewImgFileArr != null && previewImgFileArr.length == previewList.size()) {
                        isDownloaded = true;
                    }
                }
            }
        }
        
        return isDownloaded;
    }
    
    /**
     * Accepts names whose text after the last dot is exactly "jpg", case-sensitive: "a.jpg"
     * passes, "a.JPG" and "a.jpeg" don't. A name without a dot is tested whole, so a file named
     * "jpg" passes.
     */
    private class FileNameSelector implements FilenameFilter {       
        @Override
        public boolean accept(File dir, String filename) {
            boolean isJpgFile = false;
            String[] filenameArr = filename.split("\\.");
            if (filenameArr != null && filenameArr.length > 0) {
                String suffix = filenameArr[filenameArr.length - 1];
                isJpgFile = "jpg".equals(suffix) ? true : false;
            }
            
            return isJpgFile;
        }
    }
    
    /**
     * @param screenSize：父容器（屏幕）的像素宽和高
     * @param imgSize：图片的实际尺寸
     * @param posSize：图片内的相对位置，取值范围为-1到1
     * @return Vector2D对象：父容器中对应的二维坐标
     */
    public Vector2D getDesPosition(Size screenSize, Size imgSize, Vector2D posSize) {
        Vector2D point2D = null;
        if (imgSize != null && screenSize != null) {
            if (posSize == null) {
                posSize = new Vector2D();
            }
            float fZoom = 0.0f;
            float PointOfX = 0.0f;
            float PointOfY = 0.0f;
            // Factors that would stretch the image to the screen's width and to its height; the
            // smaller one fits the whole image inside the screen while keeping its aspect.
            float pXDown = (float)screenSize.getWidth() / imgSize.getWidth();
            float pYDown = (float)screenSize.getHeight() / imgSize.getHeight();
            if (pXDown < pYDown) {  // 按宽度缩放，图片在高度方向居中
                fZoom = pXDown;
                // Here x spans the fitted width from the left edge (pos -1 gives 0, +1 gives the
                // full width) and y is offset from the screen's middle. Example: screen 1000x2000,
                // image 500x500: zoom 2, fitted 1000x1000; pos (0,0) gives (500,1000), pos (0,1)
                // gives (500,1500).
                PointOfX = (posSize.getX() + 1) * (imgSize.getWidth() * fZoom) / 2f;
                PointOfY = (screenSize.getHeight() + posSize.getY() * (imgSize.getHeight() * fZoom)) / 2f;
            } else {    // 按高度缩放，图片在宽度方向居中
                fZoom = pYDown;
                // Mirror case, also taken when both factors are equal: y spans the fitted height
                // from the top and x is offset from the middle. Example: screen 2000x1000, image
                // 500x500: zoom 2; pos (1,0) gives x=(2000+1000)/2=1500, y=500.
                PointOfX = (screenSize.getWidth() + posSize.getX() * (imgSize.getWidth() * fZoom)) / 2f;
                PointOfY = (posSize.getY() + 1) * (imgSize.getHeight() * fZoom) / 2f;
            }
            
            point2D = new Vector2D(PointOfX, PointOfY);
        } else {
            // Without both sizes a fixed point (100,100) is returned, so callers always receive a
            // non-null vector.
            point2D = new Vector2D(100.0f, 100.0f);
        }
        
        return point2D;
    }
    
    public void savePicture(String path, Bitmap bitmap) {
        // JPEG quality 60 unless the caller picks one with the three-argument overload.
        savePicture(path, bitmap, 60);
    }
    
    public void savePicture(String path, Bitmap bitmap, int quality) {
        // Writes the bitmap as JPEG to the path, replacing any file there; an empty path or null
        // bitmap does nothing, and an IOException while opening or writing is only logged.
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return;
        }
        
        try {
            FileOutputStream fout = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fout);  
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);  
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.e("DreamBook", "savePicture error");
        }
    }
    
    public Size getMarkerSizeByPath(String path) {
        // Reads only the image header; null when the path is empty or the file can't be decoded,
        // since then the sizes are not positive.
        Size markerSize = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outHeight > 0 && opts.outWidth > 0) {
                markerSize = new Size();
                markerSize.setWidth(opts.outWidth);
                markerSize.setHeight(opts.outHeight);
            }
        }
        
        return markerSize;
    }
    
    public boolean saveHotPoint(Context context, String guid, String actionID) {
        // Awards one coin the first time a hot point, looked up by guid and actionID, is read by a
        // logged-in user. It marks the hot point read, raises the user's total and delta counts,
        // saves the user and lets an MXRARActivity context show the coin view. Returns false when
        // the hot point or user is missing, or the point was read before.
        boolean isSaved = true;
        
        String[] keys = {"guid", "actionID"};
        String[] values = {guid, actionID};
        HotPoint hotPoint = MXRDBManager.getInstance(context).getHotPoint(keys, values);
        if (hotPoint != null) {
            User user = MXRDBManager.getInstance(context).getUserIfExist();
            if (user != null) {
                // 如果没有读过的话，增加热点币
                if (!hotPoint.isReaded()) {
                    // 标识一下该热点已经读过了，防止多次增加热点币
                    hotPoint.setIsReaded(true);
                    // Stored as read before the counts change, so the next call for the same hot
                    // point finds it read and returns false without awarding again.
                    MXRDBManager.getInstance(context).updateHotPoint(hotPoint);
                    // 更新用户的热点币数量
                    int hotPointCounts = user.getHotPointCount();
                    // The delta grows without a cap, while the total stops at 10,000,000: a total
                    // of 9,999,999 becomes 10,000,000, and any higher value is set back to exactly
                    // 10,000,000.
                    int deltaHotPointCount = user.getDeltaHotPointCount();
                    user.setDeltaHotPointCount(++deltaHotPointCount);
                    if (hotPointCounts <= 9999999) {
                        user.setHotPointCount(++hotPointCounts);
                        MXRDBManager.getInstance(context).updateUser(user);
                    } else {
                        user.setHotPointCount(10000000);
                        MXRDBManager.getInstance(context).updateUser(user);
                    }
                    
                    // 显示获得热点币的提示
                    if (context instanceof MXRARActivity) {
                        ((MXRARActivity)context).showGoldView(true);
                    }
                } else {
                    isSaved = false;
                }
            } else {
                isSaved = false;
            }
        } else {
            isSaved = false;
        }
        
        return isSaved;
    }
    
    public int getHotPoint(Context context) {
        // Total coins of the logged-in user; 0 when nobody is logged in or the stored count is not
        // above zero.
        int hotPointCount = 0;
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        if (user != null && user.getHotPointCount() > 0) {
            hotPointCount = user.getHotPointCount();            
        } 
        
        return hotPointCount;
    }
    
    /** The phone number the user last logged in with by quick login, or null. */
    public String getUserPhoneNum(Context context) {
        return context.getSharedPreferences("database_isBind", Context.MODE_PRIVATE).getString("qucik_login_number", null);
    }

    public void saveButtonClickCount(Context context, MXRConstant.READ_TYPE readType) {
        // Counts one read for the current user: OFFLINE raises the offline counter, ONLINE and
        // ONLINE_PAINT share the online one. Each counter stops at 100,000,000, and the user is
        // saved even for a read type neither case handles.
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        if (user != null) {
            int counts = 0;
            switch (readType) {
                case OFFLINE:
                    counts = user.getOffLineCount();                
                    if (counts <= 99999999) {
                        user.setOffLineCount(++counts);
                    } else {
                        user.setOffLineCount(100000000);
                    }
                    
                    break;
                case ONLINE:
                case ONLINE_PAINT:
                    counts = user.getOnLineCount();                
                    if (counts <= 99999999) {
                        user.setOnLineCount(++counts);
                    } else {
                        user.setOnLineCount(100000000);
                    }
                    
                    break;
            }
            
            MXRDBManager.getInstance(context).updateUser(user);
        }
    }
    
    public String getRealPathFromURI(Activity context, Uri filePathUri) {
        // Resolves a media content Uri to a file path through MediaStore's DATA column;
        // managedQuery ties the cursor to the activity's lifecycle. A null Uri gives null.
        String picPath = null;
        if (filePathUri != null) {
            String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };
            Cursor cursor = context.managedQuery(filePathUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            cursor.getString(column_index);
            picPath = cursor.getString(column_index);
        }
        
        return picPath;
    }
    
    /**
     * Folder of the launch (splash ad) images.
     */
    public String getLaunchIconPath() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(MXRConstant.APP_ROOT_PATH);
        strBuf.append("launchIcon");
        strBuf.append(File.separator);
        return strBuf.toString();
    }

    /**
     * All "ar_state" values in this class go through the application context, so any caller's
     * context reads and writes the same file.
     */
    private SharedPreferences getStatePreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("ar_state", Context.MODE_PRIVATE);
    }

    /**
     * The last audit result of the user's self-made book (check state, message, book name,
     * message id), shown once on the main screen.
     */
    public void saveDIYBookCheckMsg(Context context, String userID, String checkState, String checkContent,
                                    String bookName, String messageID) {
        // Every key carries the user id, so each user's last audit result is kept apart; commit
        // writes to disk before returning.
        getStatePreferences(context).edit()
                .putString("diyCheckState_" + userID, checkState)
                .putString("diyCheckContent_" + userID, checkContent)
                .putString("diyCheckBookName_" + userID, bookName)
                .putString("diyCheckMessageID_" + userID, messageID)
                .commit();
    }

    /** {check state, message, book name, message id}; "" for what was not saved. */
    public String[] getDIYBookCheckMsg(Context context, String userID) {
        // Reads the four keys written by saveDIYBookCheckMsg, in the same order.
        SharedPreferences sp = getStatePreferences(context);
        return new String[] {
                sp.getString("diyCheckState_" + userID, ""),
                sp.getString("diyCheckContent_" + userID, ""),
                sp.getString("diyCheckBookName_" + userID, ""),
                sp.getString("diyCheckMessageID_" + userID, "") };
    }

    /** The last answer of the shelf's status check (updates, delisted books), as JSON. */
    public void setBookStatusData(Context context, String json) {
        getStatePreferences(context).edit().putString("bookStatusData", json).commit();
    }

    /** The store template the book city shows (1 the app's own). */
    public int getTempId(Context context) {
        return getStatePreferences(context).getInt("tempId", 1);
    }

    public void setTempId(Context context, int tempId) {
        getStatePreferences(context).edit().putInt("tempId", tempId).commit();
    }

    /**
     * Read back by isClickHomeBtn near the end of the class, which gives false until this stores a
     * value.
     */
    public void setClickHomeBtn(Context context, boolean clicked) {
        getStatePreferences(context).edit().putBoolean("clickHomeBtn", clicked).commit();
    }

    /** The grade the user chose, per user. */
    public void saveGradeID(Context context, int gradeID, int userID) {
        getStatePreferences(context).edit().putInt("gradeID_" + userID, gradeID).commit();
    }

    /** Whether the album hint still shows (true until saveHasAlbum(context, false)). */
    public boolean isAlbum(Context context) {
        return getStatePreferences(context).getBoolean("hasAlbum", true);
    }

    public void saveHasAlbum(Context context, boolean show) {
        getStatePreferences(context).edit().putBoolean("hasAlbum", show).commit();
    }

    /** Whether the reset ("复位") hint still shows (true until saveHasFuwei(context, false)). */
    public boolean isFuwei(Context context) {
        return getStatePreferences(context).getBoolean("hasFuwei", true);
    }

    public void saveHasFuwei(Context context, boolean show) {
        getStatePreferences(context).edit().putBoolean("hasFuwei", show).commit();
    }

    /** Whether the detail guide of this book type was shown already. */
    public boolean getBookDetailGuide(Context context, String bookType) {
        return getStatePreferences(context).getBoolean("bookDetailGuide_" + bookType, false);
    }

    public void setBookDetailGuide(Context context, String bookType) {
        getStatePreferences(context).edit().putBoolean("bookDetailGuide_" + bookType, true).commit();
    }

    /** True the first time the shelf opens, false from then on. */
    public boolean isFirstGoBookShelf(Context context) {
        SharedPreferences sp = getStatePreferences(context);
        // Reads and clears in one call: the first caller sees true and stores false, so every
        // later call returns false.
        boolean first = sp.getBoolean("firstGoBookShelf", true);
        if (first) {
            sp.edit().putBoolean("firstGoBookShelf", false).commit();
        }
        return first;
    }

    /** The name of the book being read. */
    public void saveBookName(Context context, String bookName) {
        getStatePreferences(context).edit().putString("bookName", bookName).commit();
    }

    /** Today as yyyy-MM-dd. */
    public String getTodayString() {
        // Formats with the device's default locale and time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** The publisher the app is set to ("-1" when none), the same value as getPressID. */
    public String getPublishID(Context context) {
        // Alias of getPressID: both read "appType" from the "ecnu" file, which setPublishID
        // writes.
        return getPressID(context);
    }

    public void setPublishID(Context context, String publishID) {
        // Writes the same "appType" key that getPressID and getPublishID read.
        context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE).edit().putString("appType", publishID).commit();
    }

    /** A book a teacher's link asked to open (opened once the book is on the shelf). */
    public void setEcunTecherOpen(Context context, boolean open, String guid) {
        // Flag and guid are written together in one commit; read back by getEcunTecherOpen and
        // getEcunTecherOpenGuid.
        getStatePreferences(context).edit().putBoolean("ecunTecherOpen", open).putString("ecunTecherOpenGuid", guid).commit();
    }

    public boolean getEcunTecherOpen(Context context) {
        return getStatePreferences(context).getBoolean("ecunTecherOpen", false);
    }

    public String getEcunTecherOpenGuid(Context context) {
        return getStatePreferences(context).getString("ecunTecherOpenGuid", "");
    }

    /**
     * Key suffixes for saveGiftCoinNum, matched to the coins array by position;
     * getGiftCoinNumByKey expects one of these names as its key.
     */
    private static final String[] GIFT_COIN_KEYS = {"tpos", "share", "register", "qrcode", "shareToFriends", "shareToMoment"};

    /** Coins the server gives per action, in the order tpos, share, register, qrcode, shareToFriends, shareToMoment. */
    public void saveGiftCoinNum(Context context, int[] coins) {
        SharedPreferences.Editor editor = getStatePreferences(context).edit();
        // Stops at the shorter of keys and coins: a four-value array stores only tpos, share,
        // register and qrcode and leaves the other two stored values as they were.
        for (int i = 0; i < GIFT_COIN_KEYS.length && i < coins.length; i++) {
            editor.putInt("giftCoin_" + GIFT_COIN_KEYS[i], coins[i]);
        }
        editor.commit();
    }

    /**
     * The "giftCoin_" prefix is added here, so pass the bare name such as "share"; defaultNum
     * comes back when nothing was saved.
     */
    public int getGiftCoinNumByKey(Context context, String key, int defaultNum) {
        return getStatePreferences(context).getInt("giftCoin_" + key, defaultNum);
    }

    /** True while no region was found for this device (see MethodUtil.setCurrentRegion). */
    public boolean getNeedRequestPosition(Context context) {
        // Both a missing and an empty "currentRegion" value count as no region found, giving true.
        return TextUtils.isEmpty(getStatePreferences(context).getString("currentRegion", null));
    }

    public void setIsAddShelf(Context context, boolean isAdd, String guid) {
        // One flag per book guid, read back by getIsAddShelf with false as default.
        getStatePreferences(context).edit().putBoolean("isAddShelf_" + guid, isAdd).commit();
    }

    public boolean getIsAddShelf(Context context, String guid) {
        return getStatePreferences(context).getBoolean("isAddShelf_" + guid, false);
    }

    /** Whether the "read online" hint still shows (true until saveOnlineLeft(context, false)). */
    public boolean isOnlineLeft(Context context) {
        return getStatePreferences(context).getBoolean("onlineLeft", true);
    }

    public void saveOnlineLeft(Context context, boolean show) {
        getStatePreferences(context).edit().putBoolean("onlineLeft", show).commit();
    }

    /**
     * Defaults to true like the other hint flags, until saveOnlineScan stores false.
     */
    public boolean isOnlineScan(Context context) {
        return getStatePreferences(context).getBoolean("onlineScan", true);
    }

    public void saveOnlineScan(Context context, boolean show) {
        getStatePreferences(context).edit().putBoolean("onlineScan", show).commit();
    }

    public int getStatusBarHeight(Context context) {
        // Looks up the platform's "status_bar_height" dimension by name and returns it in pixels;
        // 0 when the resource doesn't exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Folder of the user's own pictures of a book (e.g. its "bookCover.png"). */
    public String getUserPicture(String guid) {
        return getBookAbsolutePath(guid) + File.separator + "userPicture" + File.separator;
    }

    public String getBookstoreFolder() {
        // Folder that saveBookStoreDatas writes its numbered tab files into.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(MXRConstant.APP_ROOT_PATH);
        strBuf.append("bookstoreData");
        strBuf.append(File.separator);
        
        String pathStr = strBuf.toString();
        
        return pathStr;
    }
    
    public void changeReadPercent(Context context, String guid, String actionID) {
        // Raises the book's count of read hot points by one for a hot point not yet read, capped
        // at the book's total; the book is saved even when the cap is reached. It must run before
        // saveHotPoint marks the same point read, or its isReaded check skips the update.
        String[] keys = {"guid", "actionID"};
        String[] values = {guid, actionID};
        HotPoint hotPoint = MXRDBManager.getInstance(context).getHotPoint(keys, values);
        if (hotPoint != null && !hotPoint.isReaded()) {
            Book book = MXRDBManager.getInstance(context).getBook(guid);
            if (book != null) {
                int readedHotPoints = book.getReadedHotPoints();
                int hotPointsCount = book.getHotPoints();
                if (readedHotPoints < hotPointsCount) {
                    book.setReadedHotPoints(++readedHotPoints);
                }
                
                MXRDBManager.getInstance(context).updateBook(book);
            }
        }
    }
    
    public int getImageOrientation(String filePath) {
        // Maps the EXIF orientation tag to the degrees the image must be turned (90, 180 or 270);
        // flips, a missing tag and an unreadable file all give 0.
        int rotate = 0;
        try {
            // 图片目录
            File imageFile = new File(filePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // 获取图片的旋转方向
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                         ExifInterface.ORIENTATION_NORMAL);
 
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e("DreamBook", "ARUtil getImageOrientation IOException error.");
        } catch (Exception e) {
            Log.e("DreamBook", "ARUtil getImageOrientation Exception error.");
        }
        
        return rotate;
    }
    
    public Bitmap rotate(Bitmap bitmap, int degree) {
        // Returns the same object for 0 degrees or a null bitmap. Otherwise the input is recycled
        // once a new bitmap was made, so callers must keep only the returned one; on
        // OutOfMemoryError the input comes back unrotated.
        if ((degree == 0) || (bitmap == null)) {
            return bitmap;
        }
        
        Matrix matrix = new Matrix();    
        // Rotates about the centre; createBitmap with this matrix sizes the result to the rotated
        // bounds, so 90 degrees turns 400x300 into 300x400.
        matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != bmp2) {
                bitmap.recycle(); 
                bitmap = bmp2;
            } 
        } catch (OutOfMemoryError e) {
            Log.e("DreamBook", "ARUtil rotate OutOfMemoryError error.");
        } catch (Exception e) {
            Log.e("DreamBook", "ARUtil rotate Exception error.");
        }
        
        return bitmap;
    }
    
    public void startAnimDrawable(View view) {
        // Starts the background only when it is an AnimationDrawable; a null view or any other
        // background is ignored.
        if ((view != null) && (view.getBackground() instanceof AnimationDrawable)) {
            AnimationDrawable baseAnim = (AnimationDrawable)view.getBackground();
            baseAnim.start();
        }   
    }
    
    public void stopAnimDrawable(View view) {
        if ((view != null) && (view.getBackground() instanceof AnimationDrawable)) {
            AnimationDrawable baseAnim = (AnimationDrawable)view.getBackground();
            if (baseAnim.isRunning()) {
                baseAnim.stop();
            }
        }   
    }
    
    public ShareParams getShareParams(Context context, Bitmap bitmap, MXRConstant.SHARE_TYPE shareType,
            String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {
        // Builds a fresh ShareParams for the chosen platform and stores it with the book name,
        // jump-page link and type in the instance fields; getSharedContent then finishes and sends
        // it on a background thread. The returned object is the one that thread later fills and
        // shares.
        mShareParams = new ShareParams();
        String title = "4D书城分享";
        this.mBookName = bookName;       
        this.mBookContent = getShareBookContent(context, guid, pressID, bookType, isSerialLock, serialNum);
        switch (shareType) {
            case SINA:
                // Sina prefers the saved screenshot file; without it the cover URL is used, unless
                // the caller passed "about" as the URL, which sets no image.
                if (hasScreenShotsUrl()) {
                    mShareParams.setImagePath(MXRConstant.SHARED_PICTURE);
                } else {
                    if (!"about".equals(bookUrl)) {
                        mShareParams.setImageUrl(MethodUtil.getInstance().encode(bookUrl));
                    }
                }
                
                this.mShareType = MXRConstant.SHARE_TYPE.SINA;
                
                break;
            case WECHAT:
                // Wechat and moments get an image, the bitmap when there is one and else the URL,
                // plus share type 4 and the link as URL; their text or title is filled in later by
                // the share thread.
                if (bitmap != null) {
                    mShareParams.setImageData(bitmap);
                } else {
                    mShareParams.setImageUrl(bookUrl);
                }
                mShareParams.setShareType(4);
                mShareParams.setTitle(title);
                mShareParams.setUrl(mBookContent);
                this.mShareType = MXRConstant.SHARE_TYPE.WECHAT;
                
                break;
            case QMOMENTS:
                if (bitmap != null) {
                    mShareParams.setImageData(bitmap);
                } else {
                    mShareParams.setImageUrl(bookUrl);
                }
                mShareParams.setShareType(4);
                mShareParams.setUrl(mBookContent);
                this.mShareType = MXRConstant.SHARE_TYPE.QMOMENTS;
                
                break;
            case QZONE:
                mShareParams.setTitle(title);
                mShareParams.setTitleUrl(mBookContent);
                mShareParams.setSite("示例工作室");
                mShareParams.setSiteUrl(mBookContent);
                this.mShareType = MXRConstant.SHARE_TYPE.QZONE;
                
                break;
            // QWeibo sets no parameters here; its text and link are added on the share thread.
            case QWEIBO:
                this.mShareType = MXRConstant.SHARE_TYPE.QWEIBO;
                
                break;
        }
        
        // Starts the share asynchronously; the fields set above must already hold this call's
        // values, since the thread reads the fields rather than copies.
        getSharedContent(context, bookType, guid);
        
        return mShareParams;
    }
    
    public void shareSina(Context context, PlatformActionListener platformActionListener, String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {
        // Context and listener must be stored before getShareParams, whose thread reads them; Sina
        // passes no bitmap and relies on the screenshot file or cover URL instead.
        this.mContext = context;
        this.mPlatformActionListener = platformActionListener;
        mShareParams = 
                getShareParams(context, null, MXRConstant.SHARE_TYPE.SINA, guid, bookName, pressID, bookType, bookUrl, isSerialLock, serialNum);
    }
    
    public void shareEmail(Context context, String guid, String bookName, String pressID, String bookType, boolean isSerialLock, String serialNum) {
        // Hands the share to any app that handles ACTION_SEND: title as subject, link as text, and
        // the share bitmap saved as the JPEG at SHARED_PICTURE and attached by file Uri. The
        // context is cast to Activity; a missing handler is silently ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            
            String title = "4D书城分享";
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            String email = getShareBookContent(context, guid, pressID, bookType, isSerialLock, serialNum);
            intent.putExtra(Intent.EXTRA_TEXT, email);
            
            Bitmap bitmap = getShareBitmap(context);
            // This overwrites the screenshot file that hasScreenShotsUrl checks, so a later Sina
            // share picks up this image.
            savePicture(MXRConstant.SHARED_PICTURE, bitmap);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(MXRConstant.SHARED_PICTURE)));
            intent.setType("image/jpeg");   
            ((Activity)context).startActivity(intent);
        } catch (ActivityNotFoundException e) {
           
        }
    }
    
    public void shareQZone(Context context, PlatformActionListener platformActionListener, String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {  
        Bitmap bitmap = getShareBitmap(context);
        this.mContext = context;
        this.mPlatformActionListener = platformActionListener;
        mShareParams = 
                getShareParams(context, bitmap, MXRConstant.SHARE_TYPE.QZONE, guid, bookName, pressID, bookType, bookUrl, isSerialLock, serialNum);
    }
    
    public void shareQMoments(Context context, PlatformActionListener platformActionListener, String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {
        Bitmap bitmap = getShareBitmap(context);
        this.mContext = context;
        this.mPlatformActionListener = platformActionListener;
        mShareParams = 
                getShareParams(context, bitmap, MXRConstant.SHARE_TYPE.QMOMENTS, guid, bookName, pressID, bookType, bookUrl, isSerialLock, serialNum);
    }
    
    public void shareWechat(Context context, PlatformActionListener platformActionListener, String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {
        Bitmap bitmap = getShareBitmap(context);
        if (bitmap != null) {
            // Only Wechat converts the bitmap with MethodUtil.getBitmapBytes first; the other
            // platforms take the activity's bitmap as it is.
            bitmap = MethodUtil.getInstance().getBitmapBytes(bitmap);
        }
        
        this.mContext = context;
        this.mPlatformActionListener = platformActionListener;
        mShareParams = 
                getShareParams(context, bitmap, MXRConstant.SHARE_TYPE.WECHAT, guid, bookName, pressID, bookType, bookUrl, isSerialLock, serialNum);
    }
    
    public void shareQWeibo(Context context, PlatformActionListener platformActionListener, String guid, String bookName, String pressID, String bookType, String bookUrl, boolean isSerialLock, String serialNum) {
        Bitmap bitmap = getShareBitmap(context);
        this.mContext = context;
        this.mPlatformActionListener = platformActionListener;
        mShareParams = 
                getShareParams(context, bitmap, MXRConstant.SHARE_TYPE.QWEIBO, guid, bookName, pressID, bookType, bookUrl, isSerialLock, serialNum);
    }
    
    public void shareShortMessage(Context context, String guid, String bookName, String pressID, String bookType, boolean isSerialLock, String serialNum) {
        // Puts the title and link in the "sms_body" extra of an ACTION_SEND intent; a missing
        // handler is silently ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String note = getShareBookContent(context, guid, pressID, bookType, isSerialLock, serialNum);
            intent.putExtra("sms_body", "4D书城分享" + "\n" + note);
            intent.setType("image/jpeg");   
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
           
        }
    }
    
    private Bitmap getShareBitmap(Context context) {
        // Asks the hosting activity for its share image; any context that is neither
        // CustomShareSDKActivity nor ShowPhotoActivity is cast to ShareActivity, so callers must
        // be one of those three.
        Bitmap bitmap = null;
        if (context instanceof CustomShareSDKActivity) {
            bitmap = ((CustomShareSDKActivity)context).getShareBitmap();
        } else if (context instanceof ShowPhotoActivity) {
            bitmap = ((ShowPhotoActivity)context).getShareBitmap();
        } else {
            bitmap = ((ShareActivity)context).getShareBitmap();
        }
        
        return bitmap;
    }
    
    public void shareCopyLink(Context context, String guid, String bookName, String pressID, String bookType, boolean isSerialLock, String serialNum) {
        // Copies the jump-page link to the clipboard under the app name as label, then shows a
        // short toast.
        ClipboardManager cmb = (ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = getShareBookContent(context, guid, pressID, bookType, isSerialLock, serialNum);
        cmb.setPrimaryClip(ClipData.newPlainText(context.getText(R.string.app_name), clip));
        
        Toast.makeText(context, "已添加至剪切板", Toast.LENGTH_SHORT).show();
    }
    
    public void saveSharedPreferences(Context context, MXRConstant.HELP_TYPE helpType) {
        // Marks one help screen as seen by storing false; canShowHelp reads the same keys with
        // true as default.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        if (editor != null) {
            switch (helpType) {
                case HELP_01:
                    editor.putBoolean("help01", false);
                    break;
                case HELP_02:
                    editor.putBoolean("help02", false);
                    break;
                case HELP_03:
                    editor.putBoolean("help03", false);
                    break;
                case HELP_04:
                    editor.putBoolean("help04", false);
                    break;
            }
            
            editor.commit();
        }
    }
    
    public void saveBalloonSharedPreferences(Context context, String[] values) {       
        // One value sets only the share balloon text; two or more set the share and UGC texts from
        // the first two entries and ignore the rest.
        if ((values != null) && (values.length > 0)) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            if (editor != null) {
                if (values.length == 1) {
                    editor.putString("shareBalloon", values[0]);
                } else {
                    editor.putString("shareBalloon", values[0]);
                    editor.putString("ugcBalloon", values[1]);
                }
                editor.commit();
            }
        }
    }
    
    public List<String> getBalloonData(Context context) {
        // The built-in texts are used for whatever wasn't saved; the list always holds the share
        // text first, then the UGC text.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        String shareBalloon = sharedPreferences.getString("shareBalloon", "分享送彩蛋");
        String ugcBalloon = sharedPreferences.getString("ugcBalloon", "添加自己的内容");
        
        List<String> balloonDataList = new ArrayList<String>();
        balloonDataList.add(shareBalloon);
        balloonDataList.add(ugcBalloon);
        
        return balloonDataList;
    }
    
    public boolean canShowHelp(Context context, MXRConstant.HELP_TYPE helpType) {
        // HELP_01 to HELP_03 show until saveSharedPreferences stores false; HELP_04 gives false
        // whatever was stored, and any other type gives true.
        boolean isCanShowHelp = false;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        switch (helpType) {
            case HELP_01:
                isCanShowHelp = sharedPreferences.getBoolean("help01", true);
                break;
            case HELP_02:
                isCanShowHelp = sharedPreferences.getBoolean("help02", true);
                break;
            case HELP_03:
                isCanShowHelp = sharedPreferences.getBoolean("help03", true);
                break;
            case HELP_04:
                break;
            default:
                isCanShowHelp = true;
                break;
        }
        
        return isCanShowHelp;
    }
    
    public boolean isNeedCopy(Context context) {
        // True until saveNeedCopy has run once.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        boolean isNeedCopy = sharedPreferences.getBoolean("isNeedCopy", true);
        
        return isNeedCopy;
    }
    
    public void saveNeedCopy(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isNeedCopy", false);
        editor.commit();
    }
    
    public void saveHandDrawMailURL(Context context, String guid, String mailURL) {
        // Stores the URL under the bare guid as key in "ecnu", next to the file's other entries;
        // nothing is written unless both values are non-empty.
        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(mailURL)) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
            Editor editor = sharedPreferences.edit();
            editor.putString(guid, mailURL);
            editor.commit();
        }
    }
    
    public String getHandDrawMailURL(Context context, String guid) {
        // Null for an empty guid, "" when nothing was saved for it.
        String mailURL = null;
        if (!TextUtils.isEmpty(guid)) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
            mailURL = sharedPreferences.getString(guid, "");
        }
        
        return mailURL;
    }
    
    public String getPressID(Context context) {
        // "-1" when no press id was set through setPublishID.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        String pressID = sharedPreferences.getString("appType", "-1");
        
        return pressID;
    }
    
    public boolean canShowNotTipDialog(Context context) {
        boolean isCanShowNotTip = false;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        isCanShowNotTip = sharedPreferences.getBoolean("notTip", true);
        
        return isCanShowNotTip;
    }
    
    public String getShareBookContent(Context context, String guid, String pressID, String bookType, boolean isSerialLock, String serialNum) {
        // Builds the jump-page link: BASIC_URL/JumpPage.html with guid, PressID, a fixed appType,
        // bookType, the saved screenshot URL as pictureID, isLock 1 or 0, versions=1 and series.
        // Example: unlocked book with empty series ends in "&isLock=0&versions=1&series=".
        final StringBuffer strBuf = new StringBuffer();
        strBuf.append(URLS.BASIC_URL + "/JumpPage.html");
        strBuf.append("?guid=");
        strBuf.append(guid);
        strBuf.append("&PressID=");
        strBuf.append(pressID);
        strBuf.append("&appType=");
        strBuf.append("DreamBook(HandDraw).apk");
        strBuf.append("&bookType=");
        strBuf.append(bookType);
        strBuf.append("&pictureID=");
        strBuf.append(getInstance().getScreenShotsUrl(context));
        strBuf.append("&isLock=");
        if (isSerialLock) {
            strBuf.append(1);
        } else {
            strBuf.append(0);
        }
        strBuf.append("&versions=");
        strBuf.append(1);
        strBuf.append("&series=");
        strBuf.append(serialNum);
        
        return strBuf.toString();
    }
    
    public boolean hasEnoughMemory() {
        // Reads the first line of /proc/meminfo (total RAM in kB), splits it on whitespace and
        // turns the second token into MB. Example: "MemTotal: 1906300 kB" gives 1861, above 900,
        // so true; an IOException gives false.
        String str = "/proc/meminfo";  
        long initial_memory = 0;
        boolean enoughMemory = false;
        try {  
            FileReader localFileReader = new FileReader(str);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);  
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");  
            initial_memory = (Integer.valueOf(arrayOfString[1]).intValue() / 1024);  
            localBufferedReader.close();
            
            enoughMemory = (initial_memory > ENOUGH_MEMORY) ? true : false;
        } catch (IOException e) {  
            
        }
        
        return enoughMemory;
    }
    
    public String getDateString(String date) {
        // Turns the value into a query suffix with every space removed: "12 34" gives "?1234", and
        // null or empty gives "".
        String dateStr = "";
        if (!TextUtils.isEmpty(date)) {
            dateStr = "?" + date.replace(" ", "");
        }
        
        return dateStr;
    }
    
    public String stringFilter(String src) {
        // Replaces ASCII parentheses with full-width ones and trims: "a(b) " gives "a（b）"; null or
        // empty gives "".
        String str = "";
            
        if (!TextUtils.isEmpty(src)) {
            str = src.replace("(", "（").replace(")", "）").trim();
        }
           
        return str;
    }
    
    /**
     * Fetches the new version's APK (okdownload); progress, end and failure go to the context when
     * it is an InitAPKInterface, a finished APK is installed. The task can be cancelled.
     */
    public DownloadTask downloadAPK(String apkURL, final Context context) {
        // The old file is removed and setPassIfAlreadyCompleted(false) is set, so okdownload
        // fetches the file again instead of reporting an earlier download as done.
        FileOperator.delFile(APK_NAME);
        final File apk = new File(APK_NAME);
        // The builder takes the parent folder and file name separately, both taken from APK_NAME.
        DownloadTask task = new DownloadTask.Builder(apkURL, apk.getParentFile())
                .setFilename(apk.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                // Progress reaches the context only when it implements InitAPKInterface; the
                // arguments go total first, then current offset.
                if (context instanceof InitAPKInterface) {
                    ((InitAPKInterface) context).updateProgressBar(totalLength, currentOffset);
                }
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                // A completed download notifies the context and opens the installer. A cancel does
                // nothing, and for an InitAPKInterface context any other end reports failure,
                // except the 416 case. A context without that interface gets no failure report.
                if (cause == EndCause.COMPLETED) {
                    if (context instanceof InitAPKInterface) {
                        ((InitAPKInterface) context).downloadFinished();
                    }
                    initAPK(apk, context);
                } else if (cause != EndCause.CANCELED && context instanceof InitAPKInterface) {
                    // 416: the server has nothing left to send, the APK is already complete
                    if (realCause instanceof ServerCanceledException && ((ServerCanceledException) realCause).getResponseCode() == 416) {
                        ((InitAPKInterface) context).downloadFinished();
                        initAPK(apk, context);
                    } else {
                        ((InitAPKInterface) context).downloadFailed();
                    }
                }
            }
        });
        return task;
    }
    
    private void initAPK(File file, Context context) {
        // Opens the package installer on the file through a file Uri; FLAG_ACTIVITY_NEW_TASK lets
        // a non-activity context start it, and a missing installer is ignored.
        if (file != null) {
            //执行动作  
            Intent intent = new Intent();  
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.setAction(Intent.ACTION_VIEW);  
            //执行的数据类型  
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
            
            try {
                context.startActivity(intent);  
            } catch (ActivityNotFoundException e) {

            }
        }
    }
    
    public void saveLoginHotPoint(Context context, int loginHotPoint) {
        // Coins granted at login, kept in "ecnu" in multi-process mode like the values that
        // follow; getLoginHotPoint reads it with 0 as default.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putInt("loginHotPoint", loginHotPoint);
        editor.commit();
    }
    
    public int getLoginHotPoint(Context context) {
        int hotPoint = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        hotPoint = sharedPreferences.getInt("loginHotPoint", 0);
        
        return hotPoint;
    }
    
    public void saveIsUpdating(Context context, boolean isUpdating) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isUpdating", isUpdating);
        editor.commit();
    }
    
    public boolean getIsUpdating(Context context) {
        boolean isUpdating = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        isUpdating = sharedPreferences.getBoolean("isUpdating", false);
        
        return isUpdating;
    }
    
    public void saveScreenShotsUrl(Context context, String screenShotsUrl) {
        // Uploaded screenshot URL; getShareBookContent puts it in the link as pictureID, and it
        // reads "" when none was saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString("screenShotsUrl", screenShotsUrl);
        editor.commit();
    }
    
    public String getScreenShotsUrl(Context context) {
        String screenShotsUrl = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        screenShotsUrl = sharedPreferences.getString("screenShotsUrl", "");
        
        return screenShotsUrl;
    }
    
    public void saveIsReading(Context context, boolean isReading) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isReading", isReading);
        editor.commit();
    }
    
    public boolean isReading(Context context) {
        boolean isReading = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        isReading = sharedPreferences.getBoolean("isReading", false);
        
        return isReading;
    }
    
    public void saveBackClickTimes(Context context , int counts) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putInt("backClickCounts", counts);
        editor.commit();
    }
    
    public int getBackClickTimes(Context context) {
        int counts = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        counts = sharedPreferences.getInt("backClickCounts", 0);
        
        return counts;
    }
    
    public void savePromptBoxData(Context context, String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString("promptBoxText", data);
        editor.commit();
    }
    
    public String getPromptBoxData(Context context) {
        String data = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        data = sharedPreferences.getString("promptBoxText", "");
        
        return data;
    }
    
    public void updateStatusByShare(Context context, boolean canGetCoin) {
        // Whether a share may still earn coins; canGetCoinByShare reads it and gives true until
        // false is stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("cangetcoin", canGetCoin);
        editor.commit();
    }
    
    public boolean canGetCoinByShare(Context context) {
        boolean canGetCoin = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        canGetCoin = sharedPreferences.getBoolean("cangetcoin", true);
        
        return canGetCoin;
    }
    
    public void saveCoinNumByShare(Context context, int coinNum) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putInt("coinNumByShare", coinNum);
        editor.commit();
    }
    
    public int getCoinNumByShare(Context context) {
        // 10 coins per share when no amount was saved.
        int coinNum = 10;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        coinNum = sharedPreferences.getInt("coinNumByShare", 10);
        
        return coinNum;
    }
    
    private boolean hasScreenShotsUrl() {
        // Checks only that the local screenshot file SHARED_PICTURE exists; getShareParams uses
        // the answer to pick Sina's image.
        boolean hasExist = false;
        
        File sharedPhotoFile = new File(MXRConstant.SHARED_PICTURE);
        hasExist = sharedPhotoFile.exists();
        
        return hasExist;
    }
    
    public void deleteScreenShots() {
        // Deletes the file only when it is a regular file, after which Sina shares fall back to
        // the cover URL.
        File sharedPhotoFile = new File(MXRConstant.SHARED_PICTURE);
        if (sharedPhotoFile.exists() && sharedPhotoFile.isFile()) {
            sharedPhotoFile.delete();
        }
    }
    
    public void setEggToOpen(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_FIRST_EGG", value);
        editor.commit();
    }
    
    public boolean getEggToOpen(Context context) {
        boolean isFirstEGG = false;       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        isFirstEGG = sharedPreferences.getBoolean("IS_FIRST_EGG", false);
        
        return isFirstEGG;
    }
    
    public void setFirstToBookStoreFalse(Context context) {
        // getIsFirstToBookStore gives true until this stores false; these two use MODE_PRIVATE,
        // unlike the egg and scan keys around them.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstToBookStore", false);
        editor.commit();
    }
    
    public boolean getIsFirstToBookStore(Context context) {
        boolean isFirstToBookStore = false;       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        isFirstToBookStore = sharedPreferences.getBoolean("isFirstToBookStore", true);
        
        return isFirstToBookStore;
    }
    
    public void setBookFromScanToOpen(Context context, boolean fromScan) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("BOOK_FROM_SCAN", fromScan);
        editor.commit();
    }
    
    public boolean getBookFromScanToOpen(Context context) {
        boolean fromScan = false;       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        fromScan = sharedPreferences.getBoolean("BOOK_FROM_SCAN", false);
        
        return fromScan;
    }
    
    public void setBookNeedOpen(Context context, String guid) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString("BOOK_NEED_OPEN", guid);
        editor.commit();
    }
    
    public String getBookNeedOpen(Context context) {
        // "" when no book guid was stored by setBookNeedOpen.
        String guid = "";       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        guid = sharedPreferences.getString("BOOK_NEED_OPEN", "");
        
        return guid;
    }
    
    public void setEGGNeedOpen(Context context, String guid) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString("EGG_NEED_OPEN", guid);
        editor.commit();
    }
    
    public String getEGGNeedOpen(Context context) {
        String guid = "";       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        guid = sharedPreferences.getString("EGG_NEED_OPEN", "");
        
        return guid;
    }
    
    public void setEGGNeedOpenBeforeInitMainActivity(Context context, String guid) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString("EGG_NEED_OPEN_BEFORE_MAINACTIVITY", guid);
        editor.commit();
    }
    
    public String getEGGNeedOpenBeforeInitMainActivity(Context context) {
        String guid = "";       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        guid = sharedPreferences.getString("EGG_NEED_OPEN_BEFORE_MAINACTIVITY", "");
        
        return guid;
    }
    
    public void setDeltaHotPointFlag(Context context, int value) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putInt("isCopyGold", value);
        editor.commit();
    }
    
    public int getDeltaHotPointFlag(Context context) {
        // Reads the int stored under "isCopyGold" by setDeltaHotPointFlag; 0 when unset.
        int deltaValue = 0;       
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("ecnu", Context.MODE_MULTI_PROCESS);
        deltaValue = sharedPreferences.getInt("isCopyGold", 0);
        
        return deltaValue;
    }
    
    public StoreBook parseStoreBook(JSONObject jObject) {
        // Fills a StoreBook from one store JSON object. Required fields use getString, so the
        // first missing one throws JSONException, which is logged, and the partly filled book is
        // still returned. Optional fields use opt defaults; null input gives null.
        StoreBook storeBook = null;
        if (jObject != null) {
            storeBook = new StoreBook();
            try {
                // 每本书的基本信息：名称、介绍、图标路径、GUID、应用地址
                storeBook.setBookName(jObject.getString("BookName"));       
                storeBook.setBookId(jObject.getString("BookID"));
                storeBook.setGUID(jObject.getString("BookGUID"));
                storeBook.setBookISBN(jObject.getString("BarCode"));
                storeBook.setBookIconPath(jObject.getString("bookIconURL"));
                storeBook.setPressID(jObject.optString("PressID", "-1"));
                
                storeBook.setBookPress(jObject.getString("PressName"));
                
                storeBook.setBookSize(jObject.optLong("TotalSize", 0));
                storeBook.setPublisher(jObject.getString("MAS_FullName"));
                
                storeBook.setBookType(jObject.optString("BookType", "0"));
                
                storeBook.setCreateDate(jObject.getString("CreateDate"));
                
                storeBook.setAppDownloadPath(jObject.getString("appDownloadPath"));
                
                storeBook.setFileListURL(jObject.optString("bookFileList", ""));
                
                storeBook.setBookDesc(jObject.optString("BookDesc", ""));
                
                // 是否显示new
                String isNew = jObject.optString("New", "0");
                // isDigitsOnly("") is true, so an empty "New" reaches parseInt, throws
                // NumberFormatException and leaves isNew unset; "2" gives true, "0" false, and
                // "yes" false.
                if (TextUtils.isDigitsOnly(isNew)) {
                    int value = -1;
                    try {
                        value = Integer.parseInt(isNew);    
                        storeBook.setIsNew((value > 0) ? true : false);
                    } catch (NumberFormatException e) {
                        
                    }
                } else {
                    storeBook.setIsNew(false);
                }
                
                // 点击打开按钮，是否需要更新
                String isNeedUpdateStr = jObject.optString("appIsNeedUpdate", "0");
                // Same rules as "New": digits greater than 0 mean an update is needed, non-digit
                // text means none.
                if (TextUtils.isDigitsOnly(isNeedUpdateStr)) {
                    int value = -1;
                    try {
                        value = Integer.parseInt(isNeedUpdateStr);    
                        storeBook.setAppIsNeedUpdate((value > 0) ? true : false);
                    } catch (NumberFormatException e) {
                        
                    }
                } else {
                    storeBook.setAppIsNeedUpdate(false);
                }
                
                // 系列信息
                storeBook.setSerialNum(jObject.optString("BookSeries", ""));
                
                // 系列开锁标识
                int isLock = jObject.optInt("isLock", 1);
                // Only an explicit 0 unlocks the series; a missing or non-numeric isLock counts as
                // locked, since optInt falls back to 1.
                if (isLock != 0) {
                    storeBook.setSerialLock(true);
                } else {
                    storeBook.setSerialLock(false);
                }
                
                // 书籍价格
                String bookPriceValue = jObject.optString("bookPrice");
                // Only plain digit strings are parsed: "12" gives 12.0, while "12.5" or an empty
                // value leaves the price unset.
                if (!TextUtils.isEmpty(bookPriceValue) && TextUtils.isDigitsOnly(bookPriceValue)) {
                    storeBook.setBookPrice(Float.parseFloat(bookPriceValue));
                }
                
                // 解锁方式
                String unlockTypeStr = jObject.optString("unlockType", "0");
                // A missing or empty unlockType becomes 0.
                if (TextUtils.isEmpty(unlockTypeStr)) {
                    unlockTypeStr = "0";
                }
                storeBook.setUnlockType(Integer.parseInt(unlockTypeStr));
            } catch (JSONException e) {
                Log.e("DreamBook", "ARUtil parseStoreBook Exception error");
            }
        }
        
        return storeBook;
    }
    
    /**
     * Opens the book detail screen of the newer root for the book: downloadSourceType is where the
     * download will be counted from, fromZone marks a book opened from a zone (专区).
     */
    public void goBookDetailActivity(Context context, StoreBook item, int downloadSourceType, boolean fromZone) {
        goBookDetailActivity(context, item, downloadSourceType, fromZone, null);
    }

    /** As above, with the zone's payment (zonePay) handed to the detail screen. */
    public void goBookDetailActivity(Context context, StoreBook item, int downloadSourceType, boolean fromZone,
            com.syviria.oldapp.dreambook.model.ZonePay zonePay) {
        if (context == null || item == null) {
            return;
        }
        Intent intent = new Intent(context, com.syviria.oldapp.dreambook.activity.BookDetailActivity.class);
        intent.putExtra("bookGUID", item.getGUID());
        intent.putExtra("download_source_type", downloadSourceType);
        intent.putExtra("source_from", fromZone);
        intent.putExtra("isUnitFree", item.getIsUnitFree());
        intent.putExtra("purchaseType", item.isPurchaseType());
        if (zonePay != null) {
            intent.putExtra("zonePay", zonePay);
        }
        // Starting an activity from outside an Activity requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void goBookDetailActivity(final Context context, StoreBook item) {
        // Opens the older BookDetailActivity and passes the book's fields one by one as extras; no
        // NEW_TASK flag is added, so the context must be an Activity.
        if (context == null || item == null) {
            return;
        }
        
        Intent intent = new Intent(context, BookDetailActivity.class);
        
        intent.putExtra("bookID", item.getBookId());
        intent.putExtra("bookIconPath", item.getBookIconPath());                           
        intent.putExtra("bookGUID", item.getGUID());
        intent.putExtra("bookName", item.getBookName());
        intent.putExtra("bookSize", item.getBookSize());
        intent.putExtra("bookPublisher", item.getPublisher());
        intent.putExtra("bookType", item.getBookType());
        intent.putExtra("createDate", item.getCreateDate());
        intent.putExtra("fileListURL", item.getFileListURL());
        intent.putExtra("pressID", item.getPressID());
        intent.putExtra("isSerialLock", item.isSerialLock());
        intent.putExtra("serial_num", item.getSerialNum());
        
        context.startActivity(intent);
    }
    
    public void openBook(Book item, final Context context) {
        // Type "3" books open the AR screen only once activated. Otherwise ActivationActivity
        // opens with the guid, the book type, a marker of the calling screen and, when the file
        // list supplies one, a website. Every other type goes straight to MXRARActivity with the
        // guid.
        if ((context == null) || (item == null)) {
            return;
        }
        
        if ("3".equals(item.getBookType())) {
            // 需要验证激活才能打开
            if (!DBActivationManager.getInstance().isBookActivated(context, item.getGUID())) {
                Intent intent = new Intent();
                intent.setClass(context, ActivationActivity.class);
                intent.putExtra("bookGUID",item.getGUID());
                if (!TextUtils.isEmpty(item.getGUID())) {
                    MXRFileListManager mxrFileListManager = new MXRFileListManager();
                    String websit = mxrFileListManager.getMailUrl(context,item.getGUID());
                    if (! TextUtils.isEmpty(websit)) {
                        intent.putExtra("website", websit);
                    }
                    
                }
                intent.putExtra("bookType",item.getBookType());
                intent.putExtra("PREVIOUS_ACTIVITY", "ACTIVITY_NO_AR_ACTIVITY");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MXRARActivity.class);
                intent.putExtra("guid", item.getGUID());
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, MXRARActivity.class);
            intent.putExtra("guid", item.getGUID());
            context.startActivity(intent);
        }
    }
    
    public void parseBookStoreTagStructTables(BookStoreTagStruct bookStoreTagStruct, JSONObject jsonObject) throws JSONException {
        // Appends one table per object of "structureTable"; getJSONArray throws when the key is
        // missing, and that exception reaches the caller. A table whose property list fails is
        // logged inside and still added with what was parsed.
        if (bookStoreTagStruct == null || jsonObject == null) {
            return;
        }
        
        JSONArray bookStoreTagStructTableJsonArray = jsonObject.getJSONArray("structureTable");
        if (bookStoreTagStructTableJsonArray != null && bookStoreTagStructTableJsonArray.length() > 0) {
            JSONObject bookStoreTagStructTableJsonObj = null;
            for (int i = 0; i < bookStoreTagStructTableJsonArray.length(); i++) {
                bookStoreTagStructTableJsonObj = bookStoreTagStructTableJsonArray.getJSONObject(i);
                if (bookStoreTagStructTableJsonObj != null) {
                    BookStoreTagStructTable bsts = getInstance().parseBookStoreTagStructTable(bookStoreTagStructTableJsonObj);
                    if (bsts != null) {
                        bookStoreTagStruct.addBookStoreTagStructTable(bsts);
                    }
                }
            }
        }
    }
    
    private BookStoreTagStructTable parseBookStoreTagStructTable(JSONObject jOBProperty) {
        // A table is the levelName plus its property list; a missing "propertyList" leaves the
        // table empty but non-null.
        BookStoreTagStructTable bsts = null;
        
        if (jOBProperty != null) {
            bsts = new BookStoreTagStructTable();
            bsts.setLevelName(jOBProperty.optString("levelName"));
            try {
                JSONArray jArr = jOBProperty.getJSONArray("propertyList");
                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jOBBookProperty = jArr.getJSONObject(i);
                        BookProperty bp = parseBookProperty(jOBBookProperty);
                        if (bp != null) {
                            bsts.addItem(bp);
                        }                           
                    }
                }
            } catch (JSONException e) {
                Log.e("DreamBook", "ARUtil parseBookStoreTagStructTable JSONException error.");
            }
        }
        
        return bsts;
    }
    
    public void parseBookStoreTagStructRelations(BookStoreTagStruct bookStoreTagStruct, JSONObject jsonObject) throws JSONException {
        // Like the tables, but "structureRelation" is an array of arrays, each inner array
        // becoming one relation of properties.
        if (bookStoreTagStruct == null || jsonObject == null) {
            return;
        }
        
        JSONArray bookStoreTagStructRelationJsonArray = jsonObject.getJSONArray("structureRelation");
        if (bookStoreTagStructRelationJsonArray != null && bookStoreTagStructRelationJsonArray.length() > 0) {
            JSONArray bookStoreTagStructRelationJsonObjArray = null;
            for (int i = 0; i < bookStoreTagStructRelationJsonArray.length(); i++) {
                bookStoreTagStructRelationJsonObjArray = bookStoreTagStructRelationJsonArray.getJSONArray(i);
                if (bookStoreTagStructRelationJsonObjArray != null) {
                    BookStoreTagStructRelation bstsr = getInstance().parseBookStoreTagStructRelation(bookStoreTagStructRelationJsonObjArray);
                    if (bstsr != null) {
                        bookStoreTagStruct.addBookStoreTagStructRelation(bstsr);
                    }
                }
            }
        }
    }
    
    private BookStoreTagStructRelation parseBookStoreTagStructRelation(JSONArray jaBPL) {
        BookStoreTagStructRelation bstsr = null;
        
        if (jaBPL != null) {
            bstsr = new BookStoreTagStructRelation();
            try {
                for (int i = 0; i < jaBPL.length(); i++) {
                    JSONObject jOBBookProperty = jaBPL.getJSONObject(i);
                    BookProperty bp = parseBookProperty(jOBBookProperty);
                    if (bp != null) {
                        bstsr.addItem(bp);
                    }
                }
            } catch (JSONException e) {
                Log.e("DreamBook", "ARUtil parseBookStoreTagStructRelation JSONException error.");
            }
        }
        
        return bstsr;
    }
    
    private BookProperty parseBookProperty(JSONObject jOBBP) {
        // A missing id or name becomes "".
        BookProperty bp = null;
        if (jOBBP != null) {
            bp = new BookProperty();
            bp.setPropertyID(jOBBP.optString("propertyId", ""));
            bp.setPropertyName(jOBBP.optString("propertyName", ""));
        }
        
        return bp;
    }
    
    public boolean isInList(List<BookProperty> bpList, BookProperty bpToCompare) {
        // True when bpToCompare has an empty id, which counts as kept, or when some entry has an
        // equal id; false for a null or empty list, a null bpToCompare, or no match. Example: ids
        // [a, b] with "b" gives true, with "c" false, with "" true.
        boolean isInList = true;
        
        // 如果被比较的BookProperty的ID为空，则视为在列表中，不应该删除
        if (bpToCompare != null && TextUtils.isEmpty(bpToCompare.getPropertyID())) {
            return true;
        }
        
        if (bpList != null && bpList.size() > 0 && bpToCompare != null) {
            boolean hasBeenConfirmed = false;
            for (BookProperty bp : bpList) {
                if (bp.getPropertyID().equals(bpToCompare.getPropertyID())) {
                    hasBeenConfirmed = true;
                    break;
                }
            }
            
            if (!hasBeenConfirmed) {
                isInList = false;
            }
        } else {
            isInList = false;
        }
        
        return isInList;
    }
    
    public void saveBookStoreDatas(MXRConstant.FRAGMENT_TYPE fragmentType, String datas) {
        // Saves a store tab's JSON under bookstoreData with a fixed name per tab: recommend "1",
        // textbook "2", book "3", store "4"; other tabs, a null tab or empty data write nothing.
        if (fragmentType == null || TextUtils.isEmpty(datas)) {
            return;
        }
        
        try {
            switch (fragmentType) {
                case TEXTBOOK_4D:
                    FileOperator.newFileIfNeeded(getInstance().getBookstoreFolder() + "2", datas);
                    break;
                case BOOK_4D:
                    FileOperator.newFileIfNeeded(getInstance().getBookstoreFolder() + "3", datas);
                    break;
                case RECOMMEND_BOOK:
                    FileOperator.newFileIfNeeded(getInstance().getBookstoreFolder() + "1", datas);
                    break;
                case STORE_4D:
                    FileOperator.newFileIfNeeded(getInstance().getBookstoreFolder() + "4", datas);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void sendPressImageStatistics(Context context, MXRConstant.READ_TYPE readType, boolean isUGC) {
        // Picks one of four counters by offline or online and UGC; any read type other than
        // OFFLINE is counted as online.
        if (readType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOfflineUGCImage();
            } else {
                DataStatistics.getInstance(context).pressOfflineImage();
            }
        } else {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOnlineUGCImage();
            } else {
                DataStatistics.getInstance(context).pressOnlineImage();
            }
        }
    }
    
    public void sendPressAudioStatistics(Context context, MXRConstant.READ_TYPE readType, boolean isUGC) {
        // Same split as the image counter, for audio.
        if (readType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOfflineUGCAudio();
            } else {
                DataStatistics.getInstance(context).pressOfflineAudio();
            }
        } else {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOnlineUGCAudio();
            } else {
                DataStatistics.getInstance(context).pressOnlineAudio();
            }
        }
    }
    
    public void sendPressVideoStatistics(Context context, MXRConstant.READ_TYPE readType, boolean isUGC) {
        // Same split as the image counter, for video.
        if (readType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOfflineUGCVideo();
            } else {
                DataStatistics.getInstance(context).pressOfflineVideo();
            }
        } else {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOnlineUGCVideo();
            } else {
                DataStatistics.getInstance(context).pressOnlineVideo();
            }
        }
    }
    
    public void sendPressWebsiteStatistics(Context context, MXRConstant.READ_TYPE readType, boolean isUGC) {
        // Same split as the image counter, for website actions.
        if (readType == MXRConstant.READ_TYPE.OFFLINE) {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOfflineUGCWebsite();
            } else {
                DataStatistics.getInstance(context).pressOfflineWebsite();
            }
        } else {
            if (isUGC) {
                DataStatistics.getInstance(context).pressOnlineUGCWebsite();
            } else {
                DataStatistics.getInstance(context).pressOnlineWebsite();
            }
        }
    }
    
    public void sendPressModelStatistics(Context context, MXRConstant.READ_TYPE readType) {
        // Models have no UGC split; any type other than OFFLINE counts as online.
        if (readType == MXRConstant.READ_TYPE.OFFLINE) {
            DataStatistics.getInstance(context).pressOfflineModel();
        } else {
            DataStatistics.getInstance(context).pressOnlineModel();
        }
    }
    
    public void sendShareStatistics(Context context, int shareType) {
        // Maps 1 about, 2 store, 3 detail, 4 offline and 5 online to their counters; any other
        // value counts nothing.
        switch (shareType) {
            case 1:
                DataStatistics.getInstance(context).pressShareFromAbout();
                break;
            case 2:
                DataStatistics.getInstance(context).pressShareFromBookStore();
                break;
            case 3:
                DataStatistics.getInstance(context).pressShareFromBookDetail();
                break;
            case 4:
                DataStatistics.getInstance(context).pressShareFromOffline();
                break;
            case 5:
                DataStatistics.getInstance(context).pressShareFromOnline();
                break;
        }
    }
    
    /** The share count of sendShareStatistics(context, shareType), labelled with the shared book's guid. */
    public void sendShareStatistics(Context context, int shareType, String bookGuid) {
        String[] events = {"pressShareFromAbout", "pressShareFromBookStore", "pressShareFromBookDetail",
                "pressShareFromOffline", "pressShareFromOnline"};
        if (TextUtils.isEmpty(bookGuid)) {
            sendShareStatistics(context, shareType);
        } else if (shareType >= 1 && shareType <= events.length) {
            // The names follow the same 1-based order as the switch above, so shareType 3 sends
            // "pressShareFromBookDetail"; an out-of-range type sends nothing.
            DataStatistics.getInstance(context).addUmengAction(events[shareType - 1], bookGuid);
        }
    }

    public boolean isARMv7CPU() {
        // Runs getprop for the primary ABI and checks the first output line for "armeabi-v7a";
        // false when the command fails or prints nothing.
        boolean isARMv7 = false;
        Process process;
        InputStreamReader ir;
        try {
            process = Runtime.getRuntime().exec("getprop  ro.product.cpu.abi");
            ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);

            String abi = input.readLine();
            if (!TextUtils.isEmpty(abi) && abi.contains("armeabi-v7a")) {
                isARMv7 = true;
            }
        } catch (IOException e) {
            Log.e("DreamBook", "ARUtil isARMv7CPU IOException error.");
        }
        
        return isARMv7;
    }
    
    public void moveFileToDCIM(Context context, final String tempPath) {
        // Renames the temp video into the camera folder, or the app's image folder when that is
        // missing, under a timestamped name, then asks the media scanner to index the new path so
        // galleries list it.
        if (TextUtils.isEmpty(tempPath) || !FileOperator.isFileExist(tempPath)) {
            return;
        }
        
        File tempFile = new File(tempPath);
        String targetVideoPath = getTargetVideoPath();
        File targetFile = new File(targetVideoPath);
        tempFile.renameTo(targetFile);
        
        MediaScannerConnection.scanFile(context, new String[] {targetVideoPath}, null, new OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                               
            }
        });
    }
    
    private String getTargetVideoPath() {
        // Name of the form VID_yyyyMMdd_HHmmss.mp4; two calls in the same second give the same
        // name.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        StringBuffer strBuf = new StringBuffer();
        if (isDCIMFileExist()) {
            strBuf.append(MXRConstant.SYSTEM_CAMERA_PATH);
        } else {
            strBuf.append(MXRConstant.IMAGE_ROOT_PATH);
        }
        strBuf.append("VID_");
        strBuf.append(sdFormat.format(Calendar.getInstance().getTime()));
        strBuf.append(".mp4");
        
        return strBuf.toString();
    }
    
    public String getImagePathName() {
        // Same folder choice and naming scheme as the video path, as IMG_yyyyMMdd_HHmmss.jpg.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        StringBuffer strBuf = new StringBuffer();
        if (isDCIMFileExist()) {
            strBuf.append(MXRConstant.SYSTEM_CAMERA_PATH);
        } else {
            strBuf.append(MXRConstant.IMAGE_ROOT_PATH);
        }
        strBuf.append("IMG_");
        strBuf.append(sdFormat.format(Calendar.getInstance().getTime()));
        strBuf.append(".jpg");
        
        return strBuf.toString();
    }
    
    private boolean isDCIMFileExist() {
        return FileOperator.isFileExist(MXRConstant.SYSTEM_CAMERA_PATH);
    }
    
    public boolean canMediaPlay(Context context, final float startTime, float endTime, float videoTotalLength, MediaPlayer mediaPlayer, final int mediaType) {
        // Checks a clip's time range and, when it is valid, seeks to the start; playback begins in
        // the seek listener, and only when the player landed exactly on startTime. With endTime -1
        // the clip plays to the end and the start must not exceed the total length; otherwise the
        // start must be before the end. An invalid range shows the audio (mediaType 1) or video
        // error toast and returns false.
        boolean canPlay = true;
        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp.getCurrentPosition() == startTime) {
                    mp.start();
                }
            }
        });
        
        // 如果结束时间为-1，则表示需要从开始时间播放到视频最后
        if (endTime == -1) {
            if (startTime > videoTotalLength) { // 开始时间大于视频总长度，则不能播放
                canPlay = false;
                if (mediaType == 1) {
                    MethodUtil.getInstance().showCustomToast(context, context.getResources().getString(R.string.audio_error), 2000);
                } else {
                    MethodUtil.getInstance().showCustomToast(context, context.getResources().getString(R.string.vedio_error), 2000);
                }
            } else { // 开始时间不大于视频总长度，则能播放
                mediaPlayer.seekTo((int) startTime);
            }
        } else {
            if (startTime >= endTime) {
                canPlay = false;
                if (mediaType == 1) {
                    MethodUtil.getInstance().showCustomToast(context, context.getResources().getString(R.string.audio_error), 2000);
                } else {
                    MethodUtil.getInstance().showCustomToast(context, context.getResources().getString(R.string.vedio_error), 2000);
                }
            } else {
                mediaPlayer.seekTo((int) startTime);
            }
        }
        
        return canPlay;
    }
    
    private void getSharedContent(final Context context, final String bookType, final String bookGuid) {
        // 没有网络时不进行分享
        if (ConnectServerFacade.getInstance().checkNetwork(context) == null) {
            return;
        }
        
        new Thread(new Runnable() {
            public void run() {
                String shareURLContent = "";
                // 如果是扫描的图片，需要重新设置content内容
                if (context instanceof ShowPhotoActivity && !TextUtils.isEmpty(((ShowPhotoActivity)context).getShareContent())) {
                    shareURLContent = ((ShowPhotoActivity)context).getShareContent();
                } else {
                    String uuid = MethodUtil.getInstance().getUUID(context);
                    long loginUserID = MXRDBManager.getInstance(context).getLoginUserID();
                    String userID = String.valueOf(loginUserID);
                    String[] params = {bookType, uuid, userID, bookGuid};
                    shareURLContent = ConnectServerFacade.getInstance().getShareContent(params);
                    if (shareURLContent != null) {
                        StringBuffer strBuf = new StringBuffer(shareURLContent);
                        // Example: server text "read 《》" with book name "X" becomes "read 《X》";
                        // text without '《' is used unchanged.
                        int replaceIndex = strBuf.indexOf("《");
                        if (replaceIndex != -1) {
                            strBuf.insert(replaceIndex + 1, mBookName);
                            shareURLContent = strBuf.toString();
                        }
                    }
                }
                
                // Sina, QZone and QWeibo append the jump-page link to the text; Wechat uses the
                // text alone and moments puts it in the title; any other type falls back to
                // Wechat.
                switch (mShareType) {
                    case SINA:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), SinaWeibo.NAME);
                        mShareParams.setText(shareURLContent + mBookContent);
                        break;
                    case WECHAT:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), Wechat.NAME);
                        mShareParams.setText(shareURLContent);
                        
                        break;
                    case QMOMENTS:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), WechatMoments.NAME);
                        mShareParams.setTitle(shareURLContent);
                        
                        break;
                    case QZONE:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), QZone.NAME);
                        mShareParams.setText(shareURLContent + "\n" + mBookContent);
                        
                        break;
                    case QWEIBO:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), TencentWeibo.NAME);
                        mShareParams.setText(shareURLContent + "\n" + mBookContent);
                        
                        break;
                    default:
                        mPlatform = ShareSDK.getPlatform(mContext.getApplicationContext(), Wechat.NAME);
                        mShareParams.setText(shareURLContent);
                        
                        break;
                }
                
                mPlatform.setPlatformActionListener(mPlatformActionListener);
                mPlatform.share(mShareParams);
            }
        }).start();
    }
    
    public String getArgsValue(String[] objects) {
        // Builds {"Para1":"v1","Para2":"v2",...} from the values in order, each quoted, then
        // encrypts it with Cryption and Base64-encodes it, removing the line breaks the encoder
        // inserts. Example: ["a","b"] becomes {"Para1":"a","Para2":"b"} before encryption.
        StringBuffer jsonObj = new StringBuffer();
        jsonObj.append("{");
        for (int i = 1; i < objects.length + 1; i++) {
            jsonObj.append("\"");
            jsonObj.append("Para" + i);
            jsonObj.append("\"");
            jsonObj.append(":");
            jsonObj.append("\"");
            jsonObj.append(objects[i - 1]);
            jsonObj.append("\"");
            jsonObj.append(",");
        }
        // The comma after the last pair is replaced by the closing brace.
        jsonObj.setCharAt(jsonObj.length() - 1, '}');
        String encodeStr = Base64.encode(Cryption.encryption(jsonObj.toString(), true));
        return encodeStr.replace("\r", "").replace("\n", "");
    }
    
    public String getArgsValue1(String[] objects) {
        // Same as getArgsValue but values go in unquoted, for numbers or ready JSON: ["1","true"]
        // becomes {"Para1":1,"Para2":true}.
        StringBuffer jsonObj = new StringBuffer();
        jsonObj.append("{");
        for (int i = 1; i < objects.length + 1; i++) {
            jsonObj.append("\"");
            jsonObj.append("Para" + i);
            jsonObj.append("\"");
            jsonObj.append(":");
            jsonObj.append(objects[i - 1]);
            jsonObj.append(",");
        }
        jsonObj.setCharAt(jsonObj.length() - 1, '}');
        String encodeStr = Base64.encode(Cryption.encryption(jsonObj.toString(), true));
        return encodeStr.replace("\r", "").replace("\n", "");
    }
    
    public String getArgsValue2(String[] objects, Object obj) {
        // Quoted values as in getArgsValue, plus one more unquoted entry from obj's string form:
        // ["a"] with 5 becomes {"Para1":"a","Para2":5}.
        StringBuffer jsonObj = new StringBuffer();
        jsonObj.append("{");
        for (int i = 1; i < objects.length + 1; i++) {
            jsonObj.append("\"");
            jsonObj.append("Para" + i);
            jsonObj.append("\"");
            jsonObj.append(":");
            jsonObj.append("\"");
            jsonObj.append(objects[i - 1]);
            jsonObj.append("\"");
            jsonObj.append(",");
        }
        jsonObj.append("\"");
        jsonObj.append("Para" + (objects.length + 1));
        jsonObj.append("\"");
        jsonObj.append(":");
        jsonObj.append(obj);
        jsonObj.append("}");
        String encodeStr = Base64.encode(Cryption.encryption(jsonObj.toString(), true));
        return encodeStr.replace("\r", "").replace("\n", "");
    }
    
    public String connServer(String URL, String methodName, String args, String resultName) {
        // SOAP call to methodName at URL with args as the "para" property; returns the text of the
        // resultName property, or "" when the call or the reading of the answer throws. Empty args
        // sends the request with no properties.
        String SOAP_ACTION = NAMESPACE + methodName;
        String data = "";
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        if(!TextUtils.isEmpty(args)) {
            soapObject.addProperty("para", args);
        }
    
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = false;
        envelope.bodyOut = soapObject;
        envelope.setOutputSoapObject(soapObject);
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        HttpTransportSE aht = new HttpTransportSE(URL, NETWORK_DELAY);
    
        try {
            aht.call(SOAP_ACTION, envelope); 
            SoapObject so2 = (SoapObject) envelope.bodyIn;
            Object sp = so2.getProperty(resultName);
            data = String.valueOf(sp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return data;
    }
    
    public String connServer2(String URL, String methodName, String args, String resultName) {
        // Like connServer but adds version 1 and "datatype" set to "json" before para; all three
        // are sent only for non-empty args, and this key is lowercase, unlike connServer4's
        // "dataType".
        String SOAP_ACTION = NAMESPACE + methodName;
        String data = "";
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        if(!TextUtils.isEmpty(args)) {
            soapObject.addProperty("version", 1);
            soapObject.addProperty("datatype", "json");
            soapObject.addProperty("para", args);
        }
    
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = false;
        envelope.bodyOut = soapObject;
        envelope.setOutputSoapObject(soapObject);
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        HttpTransportSE aht = new HttpTransportSE(URL, NETWORK_DELAY);
    
        try {
            aht.call(SOAP_ACTION, envelope); 
            SoapObject so2 = (SoapObject) envelope.bodyIn;
            Object sp = so2.getProperty(resultName);
            data = String.valueOf(sp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return data;
    }
    
    public String connServer4(String URL, String methodName, String args, String resultName, int version) {
        // Same request as connServer2 with the version chosen by the caller and the "dataType"
        // key; connServer3 calls it with 1.
        String SOAP_ACTION = NAMESPACE + methodName;
        String data = "";
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        if(!TextUtils.isEmpty(args)) {
            soapObject.addProperty("version", version);
            soapObject.addProperty("dataType", "json");
            soapObject.addProperty("para", args);
        }
    
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = false;
        envelope.bodyOut = soapObject;
        envelope.setOutputSoapObject(soapObject);
        envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        HttpTransportSE aht = new HttpTransportSE(URL, NETWORK_DELAY);
    
        try {
            aht.call(SOAP_ACTION, envelope); 
            SoapObject so2 = (SoapObject) envelope.bodyIn;
            Object sp = so2.getProperty(resultName);
            data = String.valueOf(sp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        return data;
    }
    
    public String connServer3(String URL, String methodName, String args, String resultName) {
        return connServer4(URL, methodName, args, resultName, 1);
    }
    
    public String connServerByPost(String URL, String methodName, String args, String resultName, int version) {
        // POSTs version, dataType=json and para as a UTF-8 form to URL/methodName and returns the
        // body; any earlier post still running is aborted first. Null on a non-200 answer or any
        // exception, including an abort by stopHttpPost.
        String rslt = null;
        String uriAPI = URL + "/" + methodName;
        
        if (mHttpRequest != null) {
            mHttpRequest.abort();
        }
        
        mHttpRequest = new HttpPost(uriAPI);
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
        params.add(new BasicNameValuePair("version", String.valueOf(version)));
        params.add(new BasicNameValuePair("dataType", "json"));
        params.add(new BasicNameValuePair("para", args));
        
        try {
            mHttpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // 这里是设置连接请求超时时间
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, NETWORK_DELAY);
            // 这里是设置读取时间超时时间
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NETWORK_DELAY);
            HttpResponse httpResponse = httpClient.execute(mHttpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == 200) {
                // 获取返回的数据
                rslt = EntityUtils.toString(httpResponse.getEntity());
                if (!TextUtils.isEmpty(rslt)) {
                    String prefix = "\">";
                    String suffix = "</string>";
                    if (rslt.contains(prefix) && rslt.contains(suffix)) {
                        // Keeps the text between the first '">' and the last "</string>": <string
                        // xmlns="urn">abc</string> gives "abc"; a body without both markers is
                        // returned whole.
                        int firstIndex = rslt.indexOf(prefix) + 2;
                        int lastIndex = rslt.lastIndexOf(suffix);
                        rslt = rslt.substring(firstIndex, lastIndex);
                    }
                }
            } else{
                MXRDebug.printError("Error Response: " + httpResponse.getStatusLine().toString());
                
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rslt;
    }
    
    public String connServerByPost(String URL, String methodName, String[] args, int version) {
        // Convenience form: args encrypted with getArgsValue, result name methodName + "Result",
        // and a non-empty answer decrypted with Cryption; null or "" come back as they are.
        String resultName = new StringBuffer(String.valueOf(methodName)).append("Result").toString();
        String rstSrc = connServerByPost(URL, methodName, getArgsValue(args), resultName, version);
        String rst = rstSrc;
        if (!TextUtils.isEmpty(rst)) {
            rst = Cryption.decryption(rstSrc);
        }
        
        return rst;
    }
    
    /**
     * GET URL/methodName?version=..&dataType=json&para=args; the answer's text (a .asmx
     * "<string>" wrapper taken off), or null when the server can't be reached.
     */
    public String connServerGet(String URL, String methodName, String args, String resultName, int version) {
        String rslt = null;
        HttpURLConnection connection = null;
        try {
            String uriAPI = URL + "/" + methodName + "?version=" + version + "&dataType=json&para="
                    + URLEncoder.encode(args == null ? "" : args, "UTF-8");
            connection = (HttpURLConnection) new java.net.URL(uriAPI).openConnection();
            connection.setConnectTimeout(NETWORK_DELAY);
            connection.setReadTimeout(NETWORK_DELAY);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                rslt = MethodUtil.getInstance().getStreamContent(connection.getInputStream());
                String prefix = "\">";
                String suffix = "</string>";
                if (!TextUtils.isEmpty(rslt) && rslt.contains(prefix) && rslt.contains(suffix)) {
                    // Same unwrapping as connServerByPost; resultName only labels the error log
                    // line here.
                    rslt = rslt.substring(rslt.indexOf(prefix) + 2, rslt.lastIndexOf(suffix));
                }
            } else {
                MXRDebug.printError("Error Response: " + connection.getResponseCode() + " for " + resultName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // In finally, so the connection is released on success, error status and
                // exceptions alike.
                connection.disconnect();
            }
        }
        return rslt;
    }

    /**
     * The purchase records as PurchaseLogsManager keeps them (bookGUID, bookName, bookCoverURL,
     * bookDESC, publisherName, bookSize, bookFilelistURL, bookUnlockType, surplusUnlockTimes).
     */
    public List<PurchaseBook> parsePurchaseBook(String json, Context context) {
        List<PurchaseBook> books = new ArrayList<PurchaseBook>();
        if (TextUtils.isEmpty(json)) {
            return books;
        }
        // fastjson parses the whole array. An item without "bookGUID" is mapped by Gson onto
        // PurchaseBook's own field names. The rest are read key by key, with 0 for missing numbers
        // and null for missing text.
        com.alibaba.fastjson.JSONArray array = com.alibaba.fastjson.JSON.parseArray(json);
        for (int i = 0; i < array.size(); i++) {
            com.alibaba.fastjson.JSONObject item = array.getJSONObject(i);
            if (item == null) {
                continue;
            }
            if (!item.containsKey("bookGUID")) {
                // the server's answer as updateDownLoadLogs saves it: PurchaseBook written by Gson
                books.add(new com.google.gson.Gson().fromJson(item.toJSONString(), PurchaseBook.class));
                continue;
            }
            PurchaseBook book = new PurchaseBook();
            book.setGUID(item.getString("bookGUID"));
            book.setBookName(item.getString("bookName"));
            book.setCoverImagePath(item.getString("bookCoverURL"));
            book.setBookDesc(item.getString("bookDESC"));
            book.setPublisherName(item.getString("publisherName"));
            book.setBookSize(item.getLongValue("bookSize"));
            book.setFileListURL(item.getString("bookFilelistURL"));
            book.setUnlockType(item.getIntValue("bookUnlockType"));
            book.setSurplusUnlockTimes(item.getIntValue("surplusUnlockTimes"));
            books.add(book);
        }
        return books;
    }

    public void stopHttpPost() {
        // Aborts the request held in mHttpRequest, if any; a connServerByPost blocked on it then
        // ends in its exception handler and returns null.
        if (mHttpRequest != null) {
            mHttpRequest.abort();
        }
    }
    

    private ArrayList<BaseAction> getTouchActions(HashMap<String, BaseEvent> eventMap, String buttonID) {
        // Shared lookup for the helpers below: the action list of the "DE_EVENT_TOUCH_BUTTON+" +
        // id event, or null when the map, id, event or group is missing.
        if (eventMap == null || TextUtils.isEmpty(buttonID)) {
            return null;
        }
        BaseEvent event = eventMap.get("DE_EVENT_TOUCH_BUTTON+" + buttonID);
        Group instanceGroup = event == null ? null : event.getInstanceGroup();
        return instanceGroup == null ? null : instanceGroup.getActions();
    }

    private BaseAction findTouchAction(HashMap<String, BaseEvent> eventMap, String buttonID, MXRConstant.ACTION_TYPE... types) {
        // Returns the first action in list order whose type is any of the given types; list order
        // wins over type order, so with types (3D, 2D) a 2D action earlier in the list is returned
        // first.
        ArrayList<BaseAction> actions = getTouchActions(eventMap, buttonID);
        if (actions != null) {
            for (BaseAction action : actions) {
                for (MXRConstant.ACTION_TYPE type : types) {
                    if (action != null && action.getActionType() == type) {
                        return action;
                    }
                }
            }
        }
        return null;
    }

    /** Whether touching the button fires any action. */
    public boolean hasAction(HashMap<String, BaseEvent> eventMap, String buttonID) {
        ArrayList<BaseAction> actions = getTouchActions(eventMap, buttonID);
        // An event whose action list is empty counts as no action.
        return actions != null && !actions.isEmpty();
    }

    public boolean has360SceneAction(HashMap<String, BaseEvent> eventMap, String buttonID) {
        return findTouchAction(eventMap, buttonID, MXRConstant.ACTION_TYPE.DE_ACTION_360_SCENE_IMAGE) != null;
    }

    public BaseAction hasModel3DAction(HashMap<String, BaseEvent> eventMap, BaseAction button) {
        // Overload on any action's id, so a button that is not a Button3D can be asked too; a null
        // button gives null.
        return button == null ? null : hasModel3DAction(eventMap, button.getID());
    }

    /** The model (3D model or 2D animation) the button opens in a dialog; null if none. */
    public BaseAction hasDialogModel3DAction(HashMap<String, BaseEvent> eventMap, BaseAction button) {
        return button == null ? null : findTouchAction(eventMap, button.getID(),
                MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL, MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION);
    }

    /** The audio the button plays; null if none. */
    public BaseAction hasDialogAudioAction(HashMap<String, BaseEvent> eventMap, BaseAction button) {
        return button == null ? null : findTouchAction(eventMap, button.getID(), MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO);
    }

    /** Like saveHotPoint(context, guid, actionID), but only when the read scores a star. */
    public boolean saveHotPoint(Context context, String guid, String actionID, boolean score) {
        // With score false the hot point is left untouched and false is returned without looking
        // it up.
        return score && saveHotPoint(context, guid, actionID);
    }

    /** Adds coins to the login user's balance. */
    public void addCoinToUser(Context context, int coins) {
        // The coin balance is stored as text; an unparsable value counts as 0, so "abc" plus 5
        // saves "5". Nothing is done when nobody is logged in.
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        if (user != null) {
            int current = 0;
            try {
                current = Integer.parseInt(user.getMxrCoin());
            } catch (NumberFormatException e) {
                current = 0;
            }
            user.setMxrCoin(String.valueOf(current + coins));
            MXRDBManager.getInstance(context).updateUser(user);
        }
    }

    /** Opens the system cropper on the image (result code 3, the bitmap in the "data" extra); false when none is installed. */
    public boolean startPhotoZoom(Context context, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        // Needs an Activity to receive the result and a resolvable cropper; the catch still guards
        // the start itself.
        if (!(context instanceof Activity) || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            ((Activity) context).startActivityForResult(intent, 3);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean isIntelCpu() {
        // True when any supported ABI starts with "x86", which covers both x86 and x86_64.
        for (String abi : android.os.Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /** The folder of a book's own (custom) markers, with a trailing separator. */
    public String getCustomMarkerJsonPath(String bookPath) {
        // Appends a separator after bookPath, so a path that already ends in one gets two in a
        // row.
        return bookPath + File.separator + "customMarker" + File.separator;
    }

    /** The json file that lists a book's custom markers. */
    public String getCustomMarkerConfigPath(String bookPath) {
        return getCustomMarkerJsonPath(bookPath) + "config.json";
    }

    /** Width of the first photo item: the photo's aspect at the default item height of 160; the default when it has no bitmap. */
    public int calcTheFirstPhotoWidth(com.syviria.dreambook.model.CustomBitmap photo, int defaultWidth) {
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        if (bitmap == null || bitmap.getHeight() <= 0) {
            return defaultWidth;
        }
        // Example: a 400x200 photo gives 160*400/200 = 320.
        return Math.round(160f * bitmap.getWidth() / bitmap.getHeight());
    }

    /** Height of the first photo item: the photo's aspect at the default item width of 140; the default when it has no bitmap. */
    public int calcTheFirstPhotoHeight(com.syviria.dreambook.model.CustomBitmap photo, int defaultHeight) {
        Bitmap bitmap = photo == null ? null : photo.getBitmap();
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return defaultHeight;
        }
        // Example: a 400x200 photo gives 140*200/400 = 70.
        return Math.round(140f * bitmap.getHeight() / bitmap.getWidth());
    }

    /** The bitmap turned by the orientation (degrees) and scaled to width x height. */
    public Bitmap clipImage(int width, int height, Bitmap bitmap, int orientation) {
        // rotate may recycle the input, so after a non-zero orientation the original bitmap must
        // not be used; the result is scaled to exactly width x height, ignoring the aspect.
        Bitmap turned = orientation == 0 ? bitmap : rotate(bitmap, orientation);
        return Bitmap.createScaledBitmap(turned, width, height, true);
    }

    public boolean isClickHomeBtn(Context context) {
        return getStatePreferences(context).getBoolean("clickHomeBtn", false);
    }

    /** Set when the user's data must be fetched again (MethodUtil.syncUserInfo sets it too). */
    public boolean needRefreshUserData(Context context) {
        // Kept in the separate "SHARED_PREF_FOR_TEMP" file in multi-process mode, not in
        // "ar_state"; false until set.
        return context.getSharedPreferences("SHARED_PREF_FOR_TEMP", Context.MODE_MULTI_PROCESS).getBoolean("needRefreshUserData", false);
    }

    public void setNeedRefreshUserData(Context context, boolean refresh) {
        context.getSharedPreferences("SHARED_PREF_FOR_TEMP", Context.MODE_MULTI_PROCESS).edit().putBoolean("needRefreshUserData", refresh).commit();
    }

    public boolean isBuyHistoryGuideShown(Context context) {
        // False until setBuyHistoryGuideShown stores true.
        return getStatePreferences(context).getBoolean("buyHistoryGuideShown", false);
    }

    public void setBuyHistoryGuideShown(Context context, boolean shown) {
        getStatePreferences(context).edit().putBoolean("buyHistoryGuideShown", shown).commit();
    }

    /** The account last typed on the login or register screen. */
    public void saveLastAccount(Context context, String account) {
        getStatePreferences(context).edit().putString("lastAccount", account).commit();
    }

    public void saveBookType(Context context, String bookType) {
        getStatePreferences(context).edit().putString("bookType", bookType).commit();
    }

    /** "0" asks the book city to fetch its recommendations again. */
    public void saveRecommendFlag(Context context, String flag) {
        getStatePreferences(context).edit().putString("recommendFlag", flag).commit();
    }

    /** Magic glass experience mode (books of type 105). */
    public void setExperienceMode(Context context, boolean on) {
        // Stored in "ar_state" under "experienceMode"; no reader of it is in this class.
        getStatePreferences(context).edit().putBoolean("experienceMode", on).commit();
    }
}
