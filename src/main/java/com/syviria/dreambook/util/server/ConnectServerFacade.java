/*
 * Gives the app one shared entry point for its server calls. getInstance builds a single instance,
 * and its constructor creates one object for each server area: messages, books, files, coins,
 * device and book store. Most public methods pass their arguments to the matching object and hand
 * back its result unchanged. A few methods do their own work: checkNetwork finds a connected
 * network, and parseBanners turns a decoded answer into banners. Book ratings and reading times
 * are first stored in SharedPreferences and sent later by the collect methods, which need a
 * connected network and remove stored data only after the server accepts it.
 */
package com.syviria.dreambook.util.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookDetail;
import com.syviria.dreambook.model.BookStoreTagStruct;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.Message;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.PromptBox;
import com.syviria.dreambook.model.PurchaseHistory;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class ConnectServerFacade {

    public static final String ANDROID = "android";
    public static final String VERSION = "2.5.119";

    /**
     * The single shared instance, created on the first call to getInstance and returned on every
     * later call.
     */
    private static ConnectServerFacade mConnectServerFacade = null;
    /**
     * The constructor fills all seven server fields; each forwarding method below creates its
     * server again if that field is null before calling it.
     */
    private OldBookServer mOldBookServer = null;
    private MessageServer mMessageServer = null;
    private NewBookServer mNewBookServer = null;
    private FileServer mFileServer = null;
    private CoinServer mCoinServer = null;
    private BaseServer mBaseServer = null;
    private BookStoreServer mBookStoreServer = null;

    /**
     * Private, so instances come only from getInstance. It builds every server object up front, so
     * a new facade starts with no null server fields.
     */
    private ConnectServerFacade() {
        mMessageServer = new MessageServer();
        mNewBookServer = new NewBookServer();
        mFileServer = new FileServer();
        mCoinServer = new CoinServer();
        mOldBookServer = new OldBookServer();
        mBaseServer = new BaseServer();
        mBookStoreServer = new BookStoreServer();
    }

    /**
     * The first null check runs without a lock for the common case. The second runs inside the
     * class lock, so two threads racing on the first call still construct only one facade.
     */
    public static ConnectServerFacade getInstance() {
        if (mConnectServerFacade == null) {
            synchronized(ConnectServerFacade.class) {
                if (mConnectServerFacade == null) {
                    mConnectServerFacade = new ConnectServerFacade();
                }
            }
        }
        return mConnectServerFacade;
    }

    /**
     * Returns the first NetworkInfo whose state is CONNECTED. It returns null when the context is
     * null, no ConnectivityManager is available, or nothing is connected, and the collect methods
     * treat null as offline and send nothing.
     */
    public NetworkInfo checkNetwork(Context context) {
        NetworkInfo info = null;
        if (context == null) {
            return info;
        }

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            NetworkInfo[] networkInfos = conMan.getAllNetworkInfo();
            if (networkInfos != null) {
                // Follows the order of the array from getAllNetworkInfo, so when several networks
                // are connected, whichever comes first is returned.
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return networkInfos[i];
                    }
                }
            }
        }
        return info;
    }

    /**
     * 设备信息上传
     */
    public void uploadDevice(Context context) {
        // This guard is used by every forwarding method: the server object is rebuilt if its field
        // is null, and then the call and its result pass through untouched.
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        mOldBookServer.uploadDevice(context);
    }

    /**
     * 反馈
     * @param content
     * @param contactWay
     * @param userID
     * @param deviceID
     */
    public boolean feedBack(String content, String contactWay, String userID,
            String deviceID) {
        // Returns NewBookServer's success flag as is; the four strings are not checked here.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.feedBack(content, contactWay, userID, deviceID);
    }

    /**
     * The double comes straight from NewBookServer.ranking; UUID, userID and the volume count are
     * passed in the given order.
     */
    public double ranking(String UUID, String userID, int bookVolumeCount) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.ranking(UUID, userID, bookVolumeCount);
    }

    /**
     * 通过平面码获取获取预览Book
     * @param bookGUID
     */
    public ResBookInfo getPreviewBookFromPlanarBarcode(String bookGUID) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getPreviewBookFromPlanarBarcode(bookGUID);
    }

    /**
     * Passes the GUID and the barcode through unchanged; nothing is cached here, so each call
     * reaches NewBookServer again.
     */
    public ResBookInfo getBookDownloadBefore(String bookGUID, String BarCode) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getBookDownloadBefore(bookGUID, BarCode);
    }

    /**
     * 通过平面码获取获取Book
     * @param bookGUID
     * @return
     */
    public Book getBookFromPlanarBarcode(String bookGUID) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getBookFromPlanarBarcode(bookGUID);
    }

    /**
     * 扫描主图获取Book
     * @param barcode
     * @return List<Book>
     */
    public List<Book> getBookFromBarcode(String barcode) {
        // The list returned by NewBookServer is passed back without copying or filtering.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getBookFromBarcode(barcode);
    }

    /**
     * 上传数据给服务器
     *
     * @param downloadBook
     * @param addUGC
     * @param clickCount
     * @param openBook
     * @return
     */
    public boolean sendDataCollection(String downloadBook, String addUGC,
            String clickCount, String openBook) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.sendDataCollection(downloadBook, addUGC, clickCount, openBook);
    }

    /**
     * 获取绘本的版本号是否有升级，有升级调用getDetailBook接口获取绘本内容
     * @param bookID
     */
    public boolean hasUpdatedDetailBook(String bookID) {
        // Goes to OldBookServer, not NewBookServer; a true result is the cue for the caller to
        // fetch the content with getDetailBook.
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        return mOldBookServer.hasUpdatedDetailBook(bookID);
    }

    /**
     * 根据书的唯一标识获取具体本
     * @param bookId
     * @return
     */
    public BookDetail getDetailBook(String bookId) {
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        return mOldBookServer.getDetailBook(bookId);
    }

    /**
     * 搜索书籍
     *
     * @param context
     * @param bookName
     * @return
     * @throws MXRException 
     * @throws JSONException 
     */
    public List<StoreBook> searchBooks(Context context, String bookName, String pressID, String uuid, int pageIndex) throws JSONException, MXRException {
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.searchBooks(context, bookName, pressID, uuid, pageIndex);
    }
    
    /**
     * 根据GUID获取书籍
     * @param guid
     * @param uuid
     * @return
     */
    public Book searchBook(String guid, String uuid) {
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.searchBook(guid, uuid);
    }

    /**
     * 获取书城标签
     * @param templateID
     */
    public void getBookStoreTag(String templateID, HttpCallbackInterface httpCallbackInterface) {
        // Returns nothing; the tags reach the caller through httpCallbackInterface.
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        mBookStoreServer.getBookStoreTag(templateID, httpCallbackInterface);
    }
    
    public List<StoreBook> getMoreBookStoreData(Context context, String groupType, String tagID, int pageIndex) throws JSONException, MXRException {
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getMoreBookStoreData(context, groupType, tagID, pageIndex);
    }
    
    /**
     * 获取相关书籍属性列表
     * @param tagID
     * @param propertyList
     * @param pageIndex
     * @param userID
     * @param uuid
     * @param httpCallbackInterface
     * @return
     * @throws JSONException 
     * @throws MXRException 
     */
    public List<StoreBook> getBookDataByProperty(Context context, String tagID, String propertyList, int pageIndex, String userID, String uuid,
            HttpCallbackInterface httpCallbackInterface) throws JSONException, MXRException {
        // Takes both a Context and a callback, and still returns the list directly; exceptions
        // from BookStoreServer propagate.
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getBookDataByProperty(context, tagID, propertyList, pageIndex, userID, uuid, httpCallbackInterface);
    }
    /**
     * 获取书城标签成功的数据
     * @param tagID
     * @param httpCallbackInterface
     * @return
     */
    public BookStoreTagStruct getBookStoreTagStruct(String tagID, HttpCallbackInterface httpCallbackInterface) {
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getBookStoreTagStruct(tagID, httpCallbackInterface);
    }
    
    public void getBookStoreDataByTag(MXRConstant.FRAGMENT_TYPE fragmentType, String tagID, HttpCallbackInterface httpCallbackInterface) {
        // No value comes back; fragmentType and tagID go to BookStoreServer, and the result is
        // handed to the callback.
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        mBookStoreServer.getBookStoreDataByTag(fragmentType, tagID, httpCallbackInterface);
    }
    /**
     * 最新更新书籍列表(新品)
     * @param httpCallbackInterface
     * @param currPage 
     * @throws MXRException 
     * @throws JSONException 
     */
    public List<StoreBook> getNewBooks(HttpCallbackInterface httpCallbackInterface, int currPage) throws JSONException, MXRException{
        // Precondition: httpCallbackInterface must also be a Context, because it is cast and
        // passed both as the Context and as the callback. Any other implementation throws
        // ClassCastException here.
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getNewBooks((Context) httpCallbackInterface, httpCallbackInterface, currPage);
    }
    
    /**
     * 最新更新书籍列表(热门)
     * @param httpCallbackInterface
     * @param pageIndex 
     * @return
     * @throws MXRException 
     * @throws JSONException 
     */
    public List<StoreBook> getPopularBooks(HttpCallbackInterface httpCallbackInterface, int pageIndex) throws JSONException, MXRException{
        // Uses the same cast as getNewBooks, so the callback object must also be a Context.
        if (mBookStoreServer == null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getPopularBooks((Context) httpCallbackInterface, httpCallbackInterface, pageIndex);
    }

    /**
     * 发送试读邮件
     * @param email
     * @param guid
     * @return
     */
    public boolean sendMail(String email, String guid) {
        // The trial-reading mail goes through OldBookServer, and its success flag is returned as
        // is.
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        return mOldBookServer.sendMail(email, guid);
    }

    /**
     * 获取启动页Banner数据
     */
    public List<Advertising> getAdvertistingData() {
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        return mOldBookServer.getAdvertistingData();
    }
    
    /**
     * 获取出版社Banner
     * @param context
     * @param tagID
     * @return
     */
    public List<PressBanner> getPressBanner(Context context, String tagID) {
        // The tagID selects the press whose banners BookStoreServer fetches; the list comes back
        // unchanged.
        if (mBookStoreServer== null) {
            mBookStoreServer =new BookStoreServer();
        }
        return mBookStoreServer.getPressBanner(context, tagID);
    }

    /**
     * 获取个人消息 通知
     * @param userID
     * @param type
     * @param phoneID
     * @param userType
     * @return
     */
    public List<Message> getMessages(int userID, String type, String phoneID, int userType) {
        // Returns what MessageServer.getMessages gives: null when the server answer is empty,
        // otherwise a list, which may be partial after a parse error.
        if (mMessageServer == null) {
            mMessageServer = new MessageServer();
        }
        return mMessageServer.getMessages(userID, type, phoneID, userType);
    }

    /**
     * 检测升级
     * @return
     */
    public String[] getNewVersion() {
        // The string array from NewBookServer is returned as is; its layout is not checked here.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getNewVersion();
    }

    /**
     * 拼接最终地址（各部分加密并Base64编码后用“-”拼接起来）
     *
     * @param baseUrl
     * @param userID
     * @param phoneID
     * @param userType
     * @param name
     * @return
     */
    public String getFinalUrl(String baseUrl, int userID, String phoneID, int userType, String name) {
        // -userID-phoneID-userType-name
        return new StringBuilder(String.valueOf(baseUrl)).append("-")
                                     .append(Base64.encode(Cryption.encryption(String.valueOf(userID), true)))
                                     .append("-")
                                     .append(Base64.encode(Cryption.encryption(phoneID, true)))
                                     .append("-")
                                     .append(Base64.encode(Cryption.encryption(String.valueOf(userType), true)))
                                     .append("-")
                                     .append(Base64.encode(Cryption.encryption(name, true)))
                                     .toString();
    }
    
    /**
     * Only the book-store server is asked to stop its requests. If that field is null, nothing
     * happens and no server object is created.
     */
    public void stopHttpPost() {
        if (mBookStoreServer != null) {
            mBookStoreServer.stopHttpPost();
        }
    }

    /**
     * 用户注册
     * @return
     */
    public User uploadUserRegisterInfo(String[] arg) {
        // The arg array is passed through as is; the order and meaning of its entries are not
        // checked here.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.uploadUserRegisterInfo(arg);
    }
    
    /**
     * 用户信息上传
     * @return
     */
    public User uploadUserLoginInfo(String[] arg) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.uploadUserLoginInfo(arg);
    }

    public String uploadUserLoginOther(String[] args) {
        // Unlike the other login calls, this one returns NewBookServer's answer as a String rather
        // than a User.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.uploadUserLoginOther(args);
    }
    
    /**
     * 上传头像
     * @param args
     * @return
     */
    public String uploadUserIcon(String[] args) {
        // FileServer returns the decrypted server answer, or the empty or null result unchanged
        // when the call got nothing back.
        if (mFileServer == null) {
            mFileServer = new FileServer();
        }
        return mFileServer.uploadUserIcon(args);
    }

    /**
     * 上传应用截图
     * @param args
     * @return
     */
    public String uploadAppScreenShots(String args) {
        // Takes a single string, which FileServer wraps in a one-element argument array. It
        // returns the pictureID of the first ResultData entry, or null.
        if (mFileServer == null) {
            mFileServer = new FileServer();
        }
        return mFileServer.uploadAppScreenShots(args);
    }

    /**
     *  获取三方登录第三方头像地址
     */
    public String getThirdImgPath(String[] args) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getThirdImgPath(args);
    }
    
    /**
     * 用户信息编辑
     * @return
     */
    public User uploadUserEditInfo(String[] arg) {
        // Unlike registration and login, editing user info goes through OldBookServer.
        if (mOldBookServer == null) {
            mOldBookServer = new OldBookServer();
        }
        return mOldBookServer.uploadUserEditInfo(arg);
    }
    
    
    /**
     * 找回密码
     * @param arg
     * @return
     */
    public User findPassword(String[] arg) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.findPassword(arg);
    }
    
    /**
     * 通用请求接口（此接口主要用在方法参数较单一或不定的情况下）
     * @param methodName
     * @param args
     */
    public String requestServer(String methodName, String[] args) {
        // Generic path: methodName picks the server operation and args are sent in order;
        // uploadBannerClick reuses it with a fixed name.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServer(methodName, args);
    }
    
    /**
     * 通用请求接口（此接口主要用在方法参数较单一或不定的情况下）
     * @param methodName
     * @param args
     * @param version
     */
    public String requestServerByPost(String methodName, String[] args, int version) {
        // Like requestServer, but the extra version number is handed to NewBookServer for the POST
        // request.
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServerByPost(methodName, args, version);
    }
    
    /**
     * 通用请求接口（针对返回值无需特殊处理情况）
     * @param methodName
     * @param args
     * @return
     */
    public String requestServerForActivation(String methodName, String[] args) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServerForActivation(methodName, args);
    }

    /**
     * 通过扫描二维码获取信息
     * @param methodName
     * @param args
     * @return
     */
    public String requestServerForInformationByPageUrl(String methodName, String[] args) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServerForInformationByPageUrl(methodName, args);
    }
    
    /**
     * 获取应用搜索框热词
     * @param methodName
     * @param args
     * @return
     */
    public String requestServerForHotSearchWords(String methodName, String[] args) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServerForHotSearchWords(methodName, args);
    }
    
    /**
     * 获取彩蛋热词
     * @param methodName
     * @param args
     * @return
     */
    public String requestServerForColorEgg(String methodName, String[] args) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.requestServerForColorEgg(methodName, args);
    }
    
    /**
     * 获取用户分享的内容
     * @param requestParam
     * @return
     */
    public String getShareContent(String[] requestParam) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getShareContent(requestParam );
    }

    /**
     * 获取提示框
     * @param context
     * @param requestParam
     * @return
     */
    public PromptBox getPromptBox(Context context, String[] requestParam) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.getPromptBox(context, requestParam);
    }
    
    public String uploadMyPreference(String[] args, JSONObject jsonObject) {
        if (mNewBookServer == null) {
            mNewBookServer = new NewBookServer();
        }
        return mNewBookServer.uploadMyPreference(args, jsonObject);
    }
    
    /**
     * 获取服务器端deviceID
     * @param listener
     * @param deviceType
     * @param deviceMsg
     */
    public void getDeviceID(BaseServer.IServerGetDeviceListener listener, String deviceType, String deviceMsg) {
        // No return value; the device ID is delivered to listener by BaseServer.
        if (mBaseServer == null) {
            mBaseServer = new BaseServer();
        }
        mBaseServer.getDeviceID(listener, deviceType, deviceMsg);
    }
    
    /**
     * 关联userID和deviceID
     * @param args
     * @return
     */
    public boolean linkUserToDevice(String[] args) {
        if (mBaseServer == null) {
            mBaseServer = new BaseServer();
        }
        return mBaseServer.linkUserToDevice(args);
    }

    /**
     * 获取当前币信息
     * @param args
     * @return
     */
    public int getMyCoin(String[] args) {
        // There are two getMyCoin overloads: this one returns the total as an int, while the one
        // below delivers it to a listener.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getMyCoin(args);
    }
    
    /**
     * 获取当前币信息(回调形式)
     * @param listener
     * @param userID
     * @param deviceID
     */
    public void getMyCoin(CoinServer.IServerGetTotalCoinListener listener, String userID, String deviceID) {
        // Returns nothing; the total reaches listener through CoinServer.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        mCoinServer.getMyCoin(listener, userID, deviceID);
    }

    /**
     * 获取我的等级
     * @param args
     * @return
     */
    public JSONObject getMyLevel(String[] args) {
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getMyLevel(args);
    }

    /**
     * 获取币详细信息
     * @param args
     * @return
     */
    public JSONObject getCoinDetail(String[] args) {
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getCoinDetail(args);
    }

    /**
     * 通过“签到”获取QB币
     * @param args
     * @return
     */
    public int getCoinBySign(String[] args) {
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getCoinBySign(args);
    }

    /**
     * 通过“分享”获得QB币
     * @param args
     * @return
     */
    public int getCoinByShare(String[] args) {
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getCoinByShare(args);
    }

    /**
     * 通过“阅读” 获取币
     * @param args
     * @return
     */
    public int getCoinByRead(String[] args, HttpCallbackInterface httpCallbackInterface) {
        // The only coin-earning call that also takes a callback, which is passed to CoinServer
        // alongside args.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getCoinByRead(args, httpCallbackInterface);
    }

    /**
     * 购买记录添加(购买记录接口)
     * @param listener
     * @param purchaseHistory
     */
    public void addPurchaseHistory(CoinServer.IServerAddPurchaseHistoryListener listener, PurchaseHistory purchaseHistory) {
        // The purchase record goes to CoinServer unchanged, and the outcome reaches listener.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        mCoinServer.addPurchaseHistory(listener, purchaseHistory);
    }
    
    /**
     * 获取已购买书籍信息
     * @param userID
     * @param deviceID
     * @param pageIndex
     * @throws JSONException
     * @throws MXRException
     */
    public ArrayList<StoreBook> getPurchaseHistory(String userID, String deviceID, int pageIndex) throws JSONException, MXRException {
        // Exceptions from CoinServer propagate; pageIndex is passed as given.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getPurchaseHistory(userID, deviceID, pageIndex);
    }
        
    /**
     * 获取已购买服务器端返回的json串
     * @param userID
     * @param deviceID
     * @param pageIndex
     * @throws JSONException
     * @throws MXRException
     */
    public String getPurchaseHistoryJson(String userID, String deviceID, int pageIndex) throws JSONException, MXRException {
        // Uses the same arguments as getPurchaseHistory but hands back the server text instead of
        // StoreBook objects.
        if (mCoinServer == null) {
            mCoinServer = new CoinServer();
        }
        return mCoinServer.getPurchaseHistoryJson(userID, deviceID, pageIndex);
    }

    /**
     * These are SharedPreferences file names. One holds the single pending rating; the other maps
     * each book GUID to reading seconds not yet sent.
     */
    private static final String PREFS_BOOK_RECOMMEND = "book_recommend";
    private static final String PREFS_BOOK_DURATION = "book_duration";

    /**
     * Keeps the user's rating (0-10, 0: not recommended) of a book until it reaches the server;
     * one pending rating, a new one replaces it.
     */
    public void addBookRecommend(Context context, String bookGuid, float starNum, String userId) {
        // commit writes synchronously, so the rating is on disk before this returns, and the three
        // keys overwrite any earlier rating. starNum is stored as text, so 4.5f becomes "4.5" and
        // is read back with Float.parseFloat when sent.
        context.getSharedPreferences(PREFS_BOOK_RECOMMEND, Context.MODE_PRIVATE).edit()
                .putString("bookGuid", bookGuid)
                .putString("starNum", String.valueOf(starNum))
                .putString("userId", userId)
                .commit();
    }

    /**
     * The pending rating ("bookGuid", "starNum", "userId", all strings), or null when there is
     * none; bookGuid names the book the caller asks about, the map tells which book it is for.
     */
    public java.util.Map<String, Object> getBookRecommend(Context context, String bookGuid) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_BOOK_RECOMMEND, Context.MODE_PRIVATE);
        // The "bookGuid" key marks that a rating is pending; a missing starNum reads as "0".
        if (!prefs.contains("bookGuid")) {
            return null;
        }
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        map.put("bookGuid", prefs.getString("bookGuid", null));
        map.put("starNum", prefs.getString("starNum", "0"));
        map.put("userId", prefs.getString("userId", null));
        return map;
    }

    /**
     * Clears every key in the rating file, removing the pending rating whatever book it belongs
     * to.
     */
    public void DelBookRecommend(Context context) {
        context.getSharedPreferences(PREFS_BOOK_RECOMMEND, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Sends the pending rating as a comment with no text; it is dropped once the server has it. */
    public void collectBookRecommend(final Context context) {
        // Passing null for the GUID works, because the lookup does not read that argument.
        final java.util.Map<String, Object> pending = getBookRecommend(context, null);
        // With nothing pending or no connected network, it returns at once and leaves the stored
        // rating for a later call.
        if (pending == null || checkNetwork(context) == null) {
            return;
        }
        // The shared Volley queue is initialised with the application context before the request
        // is added to it.
        com.syviria.oldapp.dreambook.util.VolleyManager.getInstance().init(context.getApplicationContext());
        com.syviria.oldapp.dreambook.util.server.MxrRequest request = new com.syviria.oldapp.dreambook.util.server.MxrRequest(
                com.android.volley.Request.Method.POST, com.syviria.dreambook.constant.URLS.COMMENT_BOOK_MOBILE, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only an ErrCode of 0 clears the stored rating, and optInt also reads a
                        // missing ErrCode as 0. Any other code, or a network error, keeps the
                        // rating for the next attempt.
                        if (response.optInt("ErrCode") == 0) {
                            DelBookRecommend(context);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        com.syviria.dreambook.util.MXRDebug.printServerError(error, "URLS.COMMENT_BOOK_MOBILE");
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The body comes from the map read before sending, not from a fresh read of
                // preferences. It is sent as a comment with empty text and the rating as a float,
                // and encryptionBody turns it into the request bytes.
                java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
                params.put("BCBookGuid", pending.get("bookGuid"));
                params.put("BCUserId", pending.get("userId"));
                params.put("BCContent", "");
                params.put("starNum", Float.parseFloat((String) pending.get("starNum")));
                return encryptionBody(params);
            }
        };
        com.syviria.oldapp.dreambook.util.VolleyManager.getInstance().addRequest(request);
    }

    /** Adds reading time (seconds) to the book's total that is still to be sent. */
    public void addBookDurationData(Context context, String bookGuid, int seconds) {
        // A null GUID, or zero or negative seconds, is ignored, so a stored total never shrinks
        // here.
        if (bookGuid == null || seconds <= 0) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_BOOK_DURATION, Context.MODE_PRIVATE);
        // Adds to the stored total: 30 stored plus 20 gives 50, and a GUID seen for the first time
        // starts from 0.
        prefs.edit().putInt(bookGuid, prefs.getInt(bookGuid, 0) + seconds).commit();
    }

    /**
     * Sends every book's reading time still to be sent ([{"bookGuid", "duration"}]); the totals
     * sent are taken off once the server has them.
     */
    public void collectBookDurationData(final Context context) {
        final android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_BOOK_DURATION, Context.MODE_PRIVATE);
        // A copy of the totals taken now, so seconds added while the request is running change
        // neither what is sent nor what is later subtracted.
        final java.util.Map<String, ?> totals = new java.util.HashMap<String, Object>(prefs.getAll());
        if (totals.isEmpty() || checkNetwork(context) == null) {
            return;
        }
        // Builds one {bookGuid, duration} item per book, in HashMap iteration order.
        final java.util.List<java.util.HashMap<String, Object>> list = new ArrayList<java.util.HashMap<String, Object>>();
        for (java.util.Map.Entry<String, ?> entry : totals.entrySet()) {
            java.util.HashMap<String, Object> item = new java.util.HashMap<String, Object>();
            item.put("bookGuid", entry.getKey());
            item.put("duration", entry.getValue());
            list.add(item);
        }
        com.syviria.oldapp.dreambook.util.VolleyManager.getInstance().init(context.getApplicationContext());
        com.syviria.oldapp.dreambook.util.server.MxrRequest request = new com.syviria.oldapp.dreambook.util.server.MxrRequest(
                com.android.volley.Request.Method.POST, com.syviria.dreambook.constant.URLS.BOOK_READ_DURATION, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On an error response nothing is removed, so the same totals are sent
                        // again next time.
                        if (com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        for (java.util.Map.Entry<String, ?> entry : totals.entrySet()) {
                            // Subtracts the amount sent from the current total instead of deleting
                            // the key, so seconds added meanwhile survive. If 50 was sent and 65
                            // is now stored, 15 stays; if exactly 50 is stored, 0 remains and the
                            // key is removed. The Integer cast matches the values
                            // addBookDurationData writes with putInt.
                            int left = prefs.getInt(entry.getKey(), 0) - (Integer) entry.getValue();
                            if (left > 0) {
                                editor.putInt(entry.getKey(), left);
                            } else {
                                editor.remove(entry.getKey());
                            }
                        }
                        editor.commit();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // A network error is only logged; the stored totals stay for the next
                        // collect call.
                        com.syviria.dreambook.util.MXRDebug.printServerError(error, "URLS.BOOK_READ_DURATION");
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The list built before the request was queued is what gets encrypted and sent.
                return encryptionBody(list);
            }
        };
        com.syviria.oldapp.dreambook.util.VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Counts a banner click on the server; args are {deviceID, bannerID}.
     */
    public String uploadBannerClick(String[] args) {
        // The fixed method name goes through the generic requestServer path, and the answer string
        // is returned as is.
        return requestServer("AddBannerClickCount", args);
    }

    /**
     * The banners in a decoded answer body: an array (or {"list": array}) of objects with
     * bannerId, bannerUrl, bannerType, bannerContent and an optional BookInfo array whose first
     * book is the banner's book. Null when the body doesn't parse.
     */
    public List<PressBanner> parseBanners(String data) {
        // Any JSONException, from the body or from any banner, gives null rather than a partial
        // list. A null body becomes "" and fails to parse as an object.
        try {
            String text = data == null ? "" : data.trim();
            // A body starting with "[" is read as the array itself; anything else must be an
            // object holding the array under "list".
            org.json.JSONArray array = text.startsWith("[") ? new org.json.JSONArray(text)
                    : new JSONObject(text).getJSONArray("list");
            List<PressBanner> banners = new ArrayList<PressBanner>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                PressBanner banner = new PressBanner();
                // optString returns "" for a missing field, so a banner is still built, with empty
                // values.
                banner.setBannerID(obj.optString("bannerId"));
                banner.setBannerURL(obj.optString("bannerUrl"));
                banner.setBannerType(obj.optString("bannerType"));
                banner.setBannerContent(obj.optString("bannerContent"));
                org.json.JSONArray books = obj.optJSONArray("BookInfo");
                // Only the first BookInfo entry is used; when there is none, the banner gets no
                // book.
                if (books != null && books.length() > 0) {
                    banner.setStoreBook(com.syviria.dreambook.util.ARUtil.getInstance().parseStoreBook(books.getJSONObject(0)));
                }
                banners.add(banner);
            }
            return banners;
        } catch (JSONException e) {
            return null;
        }
    }
}
