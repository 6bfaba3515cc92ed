/*
 * Client for a coin web service where each public method calls one named service operation at a
 * single endpoint through ARUtil and reads the JSON reply's HResult field. Calls made with
 * connServer4 get an encrypted string that is decrypted with Cryption before parsing; calls made
 * with connServerByPost get JSON that is parsed directly. The synchronous methods swallow JSON
 * errors and return a default (0, null or -1), while the two listener-based methods start a new
 * thread per call and report through callbacks on that thread. The purchase-history query builds a
 * StoreBook list through parseBooks and lets parse errors reach the caller.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.text.TextUtils;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.PurchaseHistory;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 金币服务
 *
 */
public class CoinServer {
    public final int ACCESS_COMPLETED = 0;
    /**
     * Every operation below is posted to this one endpoint; connServer4 calls also pass the
     * operation name with "Result" appended, e.g. "MyCoin_All_QueryResult".
     */
    private static final String URL = URLS.BASIC_URL + "/coinservice/default.asmx";
    private static final String MYCOIN_GETCOIN_WAY = "MyCoin_GetCoinWay";
    private static final String MY_CONIN_QUERY = "MyCoin_All_Query";  //查询用户金币方法名
    private static final String MYCOIN_SIGNIN_ADD = "MyCoin_SignIn_Add"; //每日签到增加金币
    private static final String MYCOIN_READ_QUERY = "MyCoin_Read_Query"; //阅读等级查询服务
    private static final String MYCOIN_READ_ADD = "MyCoin_Read_Add";
    private static final String MYCOIN_SHARE_ADD = "MyCoin_Share_Add"; //分享增加金币
    private static final String PURCHASE_HISTORY_ADD = "PurchaseHistory_Add";
    private static final String PURCHASE_HISTORY_QUERY = "PurchaseHistory_Query";
    
    /**
     * Called from the worker thread started by getMyCoin(listener, userId, deviceId), so UI work
     * needs a thread switch; exactly one method fires per request when the listener is non-null.
     */
    public interface IServerGetTotalCoinListener{
    	void onGetTotalCoinCompleted(float totalCoin);
    	void onGetAllCoinFailed(String msg);
    }
    
	/**
	 * Called from the worker thread started by addPurchaseHistory; exactly one method fires per
	 * request when the listener is non-null.
	 */
	public interface IServerAddPurchaseHistoryListener {
		void onAddPurchaseHistoryCompleted();

		void onAddPurchaseHistoryFailed(String msg);
	}
    
    /** 
     * 获取用户当前币数
     * @param args 参数  要求：只收 用户名、设备号
     * @return 金币数，失败时为0
     */
    public int getMyCoin(String args[]) {   
        // Stays 0 on an empty reply, unparsable decrypted text, a nonzero HResult, a missing or
        // empty ResultData, or a missing coinNumByAll, so 0 cannot be told apart from a real zero
        // balance.
        int coin = 0;        
        String encryptStr = ARUtil.getInstance().connServer4(URL, MY_CONIN_QUERY, ARUtil.getInstance().getArgsValue(args),
                MY_CONIN_QUERY+"Result", 1);        
        if (!TextUtils.isEmpty(encryptStr)) {
            encryptStr = Cryption.decryption(encryptStr);
            try {
                JSONObject json = new JSONObject(encryptStr);
                // getInt throws when HResult is absent; the empty catch then leaves coin at 0.
                int code = json.getInt("HResult");
                if(code == 0){
                    // Only the first ResultData element is read; an empty array throws and is
                    // swallowed.
                    json = json.getJSONArray("ResultData").getJSONObject(0);
                    coin = json.optInt("coinNumByAll");
                }
            } catch (JSONException e) {
                
            } 
        }
        return coin;
    }
    
    
    /**
     * 获取相关金币获取项
     * @param args 参数
     * @return 第一条结果数据，失败时为null
     */
    public JSONObject getCoinDetail(String args[]){
        JSONObject item = null;
        // Unlike the encrypted queries, this reply is parsed as plain JSON with no decryption
        // step.
        String JsonData = ARUtil.getInstance().connServerByPost(URL, MYCOIN_GETCOIN_WAY,args,1);
        if(!TextUtils.isEmpty(JsonData)){
            try {
                JSONObject json = new JSONObject(JsonData);
                int code = json.getInt("HResult");
                if(code == 0){
                    // Returns the first ResultData object; null on a nonzero HResult, an empty
                    // reply or any JSON error.
                    item = json.getJSONArray("ResultData").getJSONObject(0);
                }
            } catch (JSONException e) {
               
            }
        }
        return item;
    }
    
    /**
	 * 采用拉的方式获取自己的金币，结果通过监听器回调
	 * @param iServerGetTotalCoinListener 回调监听
	 * @param userId 用户名
	 * @param deviceId 设备号
	 */
	public void getMyCoin(final IServerGetTotalCoinListener iServerGetTotalCoinListener,
			final String userId, final String deviceId) {
		
		// Nothing is returned; the result reaches the caller only through the listener, called on
		// this new thread.
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				String args[] = new String[]{userId, deviceId};
				String jsonCallBack = ARUtil.getInstance().connServerByPost(URL, MY_CONIN_QUERY,args,1);
				boolean callBackOK = false;
				int hResult = 0;
				// Kept when the reply is empty; otherwise replaced by ResultMessage, which
				// optString turns into "" when absent.
				String errorMsg = "json is null";
				float coin = 0;
				if(!TextUtils.isEmpty(jsonCallBack)){
					MXRDebug.print(jsonCallBack);
					try {
						JSONObject jsonObject = new JSONObject(jsonCallBack);
						// A missing HResult defaults to -1, so it counts as failure and ResultData
						// is not read.
						hResult = jsonObject.optInt("HResult", -1);
						errorMsg = jsonObject.optString("ResultMessage");
						// A positive HResult still parses the coins, but the result is later
						// reported as a failure.
						if(hResult >= 0){
							JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
				            for(int i = 0; i < jsonArray.length(); i++){
				            	jsonObject = jsonArray.optJSONObject(i);
				            	if(jsonObject != null){
				            		String coinStr = jsonObject.optString("coinNumByAll", "");
				            		// isDigitsOnly rejects "12.5" or "-3", so such entries are
				            		// skipped and the loop moves on; the first all-digit value
				            		// wins, e.g. entries "abc" then "120" give coin 120.
				            		if(!TextUtils.isEmpty(coinStr) && TextUtils.isDigitsOnly(coinStr)){
				            			coin = Float.parseFloat(coinStr);
				            			callBackOK = true;
				            			break;
				            		}
				            	}
				            	
				            }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
				// Success needs both a non-negative HResult and a digit-only coin; then HResult 0
				// calls completed, while e.g. HResult 2 with coin "50" calls onGetAllCoinFailed
				// with the server message.
				if(callBackOK){
					if(hResult == 0){
						if(iServerGetTotalCoinListener != null){
							iServerGetTotalCoinListener.onGetTotalCoinCompleted(coin);
						}
					} else {
						if(iServerGetTotalCoinListener != null){
							iServerGetTotalCoinListener.onGetAllCoinFailed(errorMsg);
						}
					}
				} else {
					// Also reached on invalid JSON; errorMsg is then "json is null" or the server
					// message, if it was read before the exception.
					if(iServerGetTotalCoinListener != null){
						iServerGetTotalCoinListener.onGetAllCoinFailed(errorMsg);
					}
				}
				
				
			}
		}).start();
    }
    
    /**
     * 查询用户等级
     * @param args  1.用户名 2.设备号
     * @return 第一条结果数据，失败时为null
     */
    public JSONObject getMyLevel(String args[]) {
        // Same encrypted flow as getMyCoin(String[]), but returns the first ResultData object or
        // null.
        JSONObject myLevelItem = null;
        
        String encryptStr = ARUtil.getInstance().connServer4(URL, MYCOIN_READ_QUERY, ARUtil.getInstance().getArgsValue(args)
                , MYCOIN_READ_QUERY+"Result",1);
        if (!TextUtils.isEmpty(encryptStr)) {
            encryptStr = Cryption.decryption(encryptStr);
            try {
                JSONObject json = new JSONObject(encryptStr);
                int code = json.getInt("HResult");
                if( code == 0){
                    myLevelItem = json.getJSONArray("ResultData").getJSONObject(0);
                }
            } catch (JSONException e) {
               
            }
        }     
        return  myLevelItem;
    }
    
    
    /**
     * 签到增加金币 
     * 1.用户名
     * 2.设备号
     * @return 服务器返回的HResult；-1 请求或解析失败
     */
    public int getCoinBySign(String args[]) {
        final String methodName = MYCOIN_SIGNIN_ADD;
        // -1 is returned only when the reply is empty or not parsable; otherwise the server's
        // HResult is returned as is, nonzero values included.
        int code  = -1;
        // The result name becomes "MyCoin_SignIn_AddResult".
        String encryptStr = ARUtil.getInstance().connServer4(URL, methodName, ARUtil.getInstance().getArgsValue(args)
                , methodName+"Result",1);
        if (!TextUtils.isEmpty(encryptStr)) {          
            encryptStr = Cryption.decryption(encryptStr);
            try {
                JSONObject json = new JSONObject(encryptStr);
                code = json.getInt("HResult");              
            } catch (JSONException e) {
            }
        }
        return code;

    }

    /**
     * 分享增加金币
     * 1.用户名
     * 2.设备号
     * @param args
     * @return 服务器返回的HResult；-1 请求或解析失败
     */
    public int getCoinByShare(String args[]) {
        final String methodName = MYCOIN_SHARE_ADD;
        // Same flow as getCoinBySign, using the share operation.
        int code =-1;
        String encryptStr = ARUtil.getInstance().connServer4(URL, methodName, ARUtil.getInstance().getArgsValue(args)
                , methodName+"Result",1);
        if (!TextUtils.isEmpty(encryptStr)) {          
            encryptStr = Cryption.decryption(encryptStr);
            try {
                JSONObject json = new JSONObject(encryptStr);
                code = json.getInt("HResult");              
            } catch (JSONException e) {
            }
        }
        return code;
    }
    
    /**
     * 阅读增加金币
     * 1.用户名
     * 2.设备号
     * @param args
     * @return 服务器返回的HResult；-1 请求或解析失败
     */
    public int getCoinByRead(String args[],HttpCallbackInterface httpCallbackInterface) {
    	// Runs before the request, so a null httpCallbackInterface throws NullPointerException
    	// before any network call; no later state is set here, so any change after the request is
    	// left to the caller.
    	httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);
        int code = -1;
        String encryptStr = ARUtil.getInstance().connServer4(URL, MYCOIN_READ_ADD, ARUtil.getInstance().getArgsValue(args)
                , MYCOIN_READ_ADD+"Result",1);
        if (!TextUtils.isEmpty(encryptStr)) {          
            encryptStr = Cryption.decryption(encryptStr);
            try {
                JSONObject json = new JSONObject(encryptStr);
                code = json.getInt("HResult");              
            } catch (JSONException e) {
            }
        }
        return code;

    }
    
    /**
     * 添加购书记录
     * @param purchaseHistory
     */
	public void addPurchaseHistory(
			final IServerAddPurchaseHistoryListener iServerAddPurchaseHistoryListener,
			final PurchaseHistory purchaseHistory) {
		// The PurchaseHistory getters run on the worker thread, so a null purchaseHistory fails
		// there rather than in the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String userName = purchaseHistory.getUserId();
				String deviceId = purchaseHistory.getDeviceId();
				String bookGuid = purchaseHistory.getGuid();
				// The used coin count is sent as text; args order is user, device, book GUID,
				// amount.
				String money = String.valueOf(purchaseHistory.getUsedCoinNum());
				
				String[] args = new String[] { userName, deviceId, bookGuid, money };
				String jsonCallBack = ARUtil.getInstance().connServerByPost(URL,
						PURCHASE_HISTORY_ADD, args, 1);
				boolean callBackOK = false;
				int hResult = 0;
				String errorMsg = "json is null";
				if (!TextUtils.isEmpty(jsonCallBack)) {
					MXRDebug.print(jsonCallBack);
					try {
						JSONObject jsonObject = new JSONObject(jsonCallBack);
						hResult = jsonObject.optInt("HResult", -1);
						errorMsg = jsonObject.optString("ResultMessage");
						// Success here needs only a non-negative HResult; ResultData is never
						// read.
						if (hResult >= 0) {
							callBackOK = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// HResult 0 calls completed; a positive HResult, a negative one, an empty reply or
				// invalid JSON each call failed.
				if (callBackOK) {
					if (hResult == 0) {
						if (iServerAddPurchaseHistoryListener != null) {
							iServerAddPurchaseHistoryListener.onAddPurchaseHistoryCompleted();
						}
					} else {
						if (iServerAddPurchaseHistoryListener != null) {
							iServerAddPurchaseHistoryListener.onAddPurchaseHistoryFailed(errorMsg);
						}
					}
				} else {
					if (iServerAddPurchaseHistoryListener != null) {
						iServerAddPurchaseHistoryListener.onAddPurchaseHistoryFailed(errorMsg);
					}
				}
			}
		}).start();
	}
    
    /**
     * 根据用户名获取购书记录json
     * @param userId
     * @param deviceId
     * @param pageIndex
     * @return 购书记录json
     * @throws JSONException
     * @throws MXRException
     */
    public String getPurchaseHistoryJson(String userId, String deviceId, int pageIndex) throws JSONException, MXRException {
    	String[] params = new String[] {userId, deviceId};
    	// The raw reply is returned without decryption or an HResult check and may be empty.
    	String result = ARUtil.getInstance().connServerByPost(URL, PURCHASE_HISTORY_QUERY, params, 1);
    	return result;
    }
    
    /**
     * 根据用户名获取购书记录
     * @param userId
     * @param deviceId
     * @param pageIndex
     * @return 购书记录列表
     * @throws JSONException
     * @throws MXRException
     */
    public ArrayList<StoreBook> getPurchaseHistory(String userId, String deviceId, int pageIndex) throws JSONException, MXRException {
   	 	// The page index is sent as the third string argument.
   	 	String pageIndexStr = String.valueOf(pageIndex);
        String[] params = new String[] {userId, deviceId, pageIndexStr};
        String result = ARUtil.getInstance().connServerByPost(URL, PURCHASE_HISTORY_QUERY, params, 1);
       // An empty reply becomes MXRException; JSON errors below propagate as JSONException, unlike
       // the synchronous coin methods, which swallow them.
       if(TextUtils.isEmpty(result)){
           throw new MXRException("json is null");
       }
       
       JSONObject jsonObject = null;
       ArrayList<StoreBook> list = new ArrayList<StoreBook>();
       
       jsonObject = new JSONObject(result);

       if(jsonObject != null){
           // HResult is not checked; a missing ResultData throws JSONException.
           JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
           if(jsonArray != null){
               parseBooks(list, jsonArray);
           }
       }
       
       // An empty ResultData gives an empty list.
       return list;
   }
    /**
     * 解析书籍列表
     * @param list
     * @param jsonArray
     * @throws JSONException
     */
    private void parseBooks(List<StoreBook> list, JSONArray jsonArray) throws JSONException{
       // Builds one StoreBook per element, in array order; bookName, bookGuid, bookIconUrl and
       // publisherName are required, and a missing one throws and aborts the whole call, while
       // totalSize defaults to 0 and bookFileList and bookDesc to "".
       JSONObject itemObj;
       StoreBook storeBook;
       for(int i = 0; i < jsonArray.length(); i++){
           itemObj = jsonArray.getJSONObject(i);
           storeBook = new StoreBook();
           storeBook.setBookName(itemObj.getString("bookName"));
           storeBook.setGUID(itemObj.getString("bookGuid"));
           storeBook.setBookIconPath(itemObj.getString("bookIconUrl"));
           storeBook.setBookSize(itemObj.optLong("totalSize", 0));
           storeBook.setPublisher(itemObj.getString("publisherName"));
           storeBook.setFileListURL(itemObj.optString("bookFileList",""));
           storeBook.setBookDesc(itemObj.optString("bookDesc", ""));
           // The price is read as text and parsed, e.g. "12.50" gives 12.5 and a missing price
           // gives 0.0; a non-numeric string throws NumberFormatException, which is not a
           // JSONException.
           storeBook.setBookPrice(Double.parseDouble(itemObj.optString("bookPrice", "0")));
           list.add(storeBook);
       }
    
   	}

}
