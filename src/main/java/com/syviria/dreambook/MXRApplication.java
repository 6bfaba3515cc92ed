/*
 * Starts process-wide services when the app launches, then keeps shared in-memory session flags
 * and cached data that other code reads and writes through this Application object. onCreate turns
 * off debug logging, starts JPush and ShareSDK, uploads device info on a background thread when a
 * network is available, creates the app folders and a .nomedia file, and caches a memory check.
 * All values are plain fields that nothing here writes to storage, so they last only as long as
 * the process.
 */
package com.syviria.dreambook;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 项目初始化时的操作
 *
 */
public class MXRApplication extends Application {
    /**
     * Created lazily by getFinalBitmap and then reused, so every caller that goes through the
     * getter shares one image loader.
     */
    private FinalBitmap mFinalBitmap = null;
    private boolean mIsUnityInit = false;
    private boolean mHasMessage = false;
    private boolean mIsLogout = false;
    /**
     * Starts as UN_KNOW. resetData sets it back to that value and also clears the Ecun binding
     * flag.
     */
    private MXRConstant.ACCOUNT2_TYPE mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
    private boolean mIsBindEcunAccount = false;
    private Book mExternalBook = null;
    private ArrayList<Book> mAppBookList = null;
    private boolean mIsEditUserName = false;
    /**
     * Filled once at the end of onCreate. hasEnoughMemory returns this cached result and does not
     * check again.
     */
    private boolean mHasEnoughMemory = false;
    private boolean mIsUserChanged = false;
    private String mUUID = null;
    private ArrayList<String> mKeywordList = null;
    /**
     * The camera reset flag and the first-open flag start true. The other flags start false or
     * null.
     */
    private boolean mIsResetCamera = true;
    private boolean mIsNeedNotify = false;
    private boolean mIsFirstIn = true;
    @Override
    public void onCreate() {
        super.onCreate();
        MXRDebug.enableDebug(false);
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(this);
        // 设置对ShareSDK进行初始化
         ShareSDK.initSDK(this);
        //上传设备信息
        if (MethodUtil.getInstance().checkNetwork(this)) {
            // The upload runs on its own thread because Android rejects network I/O on the main
            // thread. It is skipped when checkNetwork reports no connection, and onCreate does not
            // wait for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectServerFacade.getInstance().uploadDevice(getApplicationContext());
                }
            }).start();
        }
        //建文件夹
        FileOperator.newFolder(MXRConstant.APP_ROOT_PATH);
        // The app root folder is created on the line above, before the other folders, so the
        // .nomedia file below can be placed inside it.
        FileOperator.newFolder(MXRConstant.IMAGE_ROOT_PATH);
        FileOperator.newFolder(ARUtil.getInstance().getBookstoreFolder());
        FileOperator.newFolder(ARUtil.getInstance().getAvatarAbsolutePath());
        //建一个隐藏文件
        try {
            // A .nomedia file makes Android's media scanner skip this folder tree, which keeps the
            // app's images out of the gallery. A failure only logs an error, and startup
            // continues.
            FileOperator.newFile(MXRConstant.APP_ROOT_PATH + ".nomedia");
        } catch (Resources.NotFoundException e) {
            Log.e("DreamBook", "MXRApplication onCreate NotFoundException error.");
        } catch (IOException e) {
            Log.e("DreamBook", "MXRApplication onCreate IOException error.");
        }
        // Runs once per process start, so later changes in free memory are not reflected by
        // hasEnoughMemory.
        mHasEnoughMemory = ARUtil.getInstance().hasEnoughMemory();
    }
    /**
     * 获取finalBitmap
     * @return
     */
    public FinalBitmap getFinalBitmap() {
        // The Application itself is passed as the context on first use. Later calls return the
        // same instance.
        if (mFinalBitmap == null) {
            mFinalBitmap = FinalBitmap.create(this);
        }
        return mFinalBitmap;
    }
    /**
     * 设置unity已经加载
     */
    public void setIsUnityInit() {
        mIsUnityInit = true;
    }
    /**
     * unity是否加载
     * @return
     */
    public boolean getIsUnityInit() {
        return mIsUnityInit;
    }
    /**
     * 是否有新消息
     * @param hasMessage
     */
    public void setHasMessage(boolean hasMessage) {
        mHasMessage = hasMessage;
    }
    /**
     * 用户是否已切换
     * @return
     */
    public boolean isUserChanged() {
        return mIsUserChanged;
    }
    /**
     * 设置用户是否已切换
     * @param isUserChanged
     */
    public void setUserChanged(boolean isUserChanged) {
        mIsUserChanged = isUserChanged;
    }
    /**
     * 检测是否有推送
     * @return
     */
    public boolean hasMessage() {
        return mHasMessage;
    }
    /**
     * 设置注销标识
     * @param isLogout
     */
    public void setIsLogout(boolean isLogout) {
        mIsLogout = isLogout;
    }
    /**
     * 是否注销
     * @return
     */
    public boolean isLogout() {
        return mIsLogout;
    }
    /**
     * 设置账号类型
     * @param account2Type
     */
    public void setAccountType(MXRConstant.ACCOUNT2_TYPE account2Type) {
        mAccount2Type = account2Type;
    }
    /**
     * 获取账号类型
     * @return
     */
    public MXRConstant.ACCOUNT2_TYPE getAccountType() {
        return mAccount2Type;
    }
    /**
     * 设置是否绑定Ecun
     * @param isBind
     */
    public void setIsBindEcunAccount(boolean isBind) {
        mIsBindEcunAccount = isBind;
    }
    /**
     * 是否绑定Ecun
     * @return
     */
    public boolean isBindEcunAccount() {
        return mIsBindEcunAccount;
    }
    /**
     * 设置是否编辑用户名
     * @param IsEditUserName
     */
    public void setIsEditUserName(boolean IsEditUserName){
    	this.mIsEditUserName = IsEditUserName;
    }
    /**
     * 获取是否编辑用户名
     * @return
     */
    public boolean isEditUserName(){
    	return mIsEditUserName;
    }
    /**
     * 重置数据
     */
    public void resetData() {
        // Resets only the account type and the Ecun binding. Logout, user-changed, UUID and the
        // cached lists keep their values.
        mAccount2Type = MXRConstant.ACCOUNT2_TYPE.UN_KNOW;
        mIsBindEcunAccount = false;
    }
    
    /**
     * 外部打开的书籍 
     * @param book
     */
    public void setExternalBook(Book book){
        mExternalBook = book;
    }
    
    /**
     * 获取外部打开的书籍  
     * @return
     */
    public Book getExternalBook(){
        return mExternalBook;
    }
    
    
    /**
     * 缓存  查找AR书城列表
     * @param bookList
     */
    public void setAppBooks(ArrayList<Book> bookList) {
        // Stores the caller's list reference as is, so later changes to that list are visible
        // through getAppBooks.
        mAppBookList = bookList;
    }
    
    /**
     * 获取查找AR书城列表
     * @return 
     */
    public ArrayList<Book> getAppBooks(){
        return mAppBookList;
    }
    
    /**
     * 	是否有足够的内存
     * @return mHasEnoughMemory
     */
    public boolean hasEnoughMemory(){
    	return mHasEnoughMemory ;
    }
    /**
     * 设置关键字列表
     * @param list
     */
    public void setKeywords(ArrayList<String> list) {
        mKeywordList = list;
    }
    /**
     * 获取关键字列表
     * @return
     */
    public ArrayList<String> getKeywordList() {
        return mKeywordList;
    }
    /**
     * 设置UUID
     * @param context
     */
    public void setUUID(Context context) {
        String uuidString = MethodUtil.getInstance().getUUID(context);
        // TextUtils.isEmpty covers both null and empty strings. A failed lookup therefore leaves
        // any earlier UUID in place, and getUUID returns null until a non-empty value has been
        // stored.
        if (!TextUtils.isEmpty(uuidString)) {
            mUUID = uuidString;
        }
    }
    /**
     * 获取UUID
     * @return
     */
    public String getUUID() {
        return mUUID;
    }
    /**
     * 获取重新初始化相机
     * @return
     */
    public boolean getIsResetCamera() {
        return mIsResetCamera;
    }
    /**
     * 设置重新初始化相机
     * @param IsResetCamera
     */
    public void setIsResetCamera(boolean IsResetCamera) {
        this.mIsResetCamera = IsResetCamera;
    }
    /**
     * 获取推送通知标识
     * @return
     */
    public boolean isNeedNotify() {
        return mIsNeedNotify;
    }
    /**
     * 设置推送通知标识
     * @param isNeedNotify
     */
    public void setIsNeedNotify(boolean isNeedNotify) {
        mIsNeedNotify = isNeedNotify;
    }
    /**
     * 设置第一次打开
     * @param isFirstIn
     */
    public void setFirstIn(boolean isFirstIn) {
		// Starts true in each new process, because nothing here saves the value.
		this.mIsFirstIn = isFirstIn;
	}
    /**
     * 是否是第一次打开
     * @return
     */
	public boolean isFirstIn() {
		return mIsFirstIn;
	}
}
