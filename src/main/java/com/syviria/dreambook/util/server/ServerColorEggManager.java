/*
 * Requests "eggs" from the server through the "GetEggsByRandom" operation and turns each
 * "ResultData" item into a Book. getEggsByRandom joins the GUIDs of the books the caller already
 * has and sends them as a single parameter through ConnectServerFacade.requestServerForColorEgg on
 * a new thread. The outcome goes to the listener on that worker thread. A shared instance comes
 * from getInstance, though the constructor is public as well.
 */
package com.syviria.dreambook.util.server;

import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.MXRDebug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩蛋管理
 */
public class ServerColorEggManager {

    /**
     * 访问完成
     */
    public final int ACCESS_COMPLETED = 0;

    /**
     * 服务器请求获取彩蛋回调接口
     */
    public interface IServerGetEggByRandomListener {
        /**
         * 访问完成
         * @param eggList 彩蛋列表
         */
        public void onAccessGetEggCompleted(List<Book> eggList);

        /**
         * 访问失败
         * @param reason 失败原因
         */
        public void onAccessGetEggFailed(String reason);
    }

    /**
     * Created by the first getInstance call; instances built with the public constructor are
     * separate from this one.
     */
    private static ServerColorEggManager sServerColorEggManager = null;

    /**
     * 返回ServerColorEggManager实例
     * @return ServerColorEggManager
     */
    public static ServerColorEggManager getInstance() {
        if (sServerColorEggManager == null) {
            sServerColorEggManager = new ServerColorEggManager();
        }
        return sServerColorEggManager;
    }

    public ServerColorEggManager() {

    }

    
    /**
     * Puts a comma after each GUID, so two books give "g1,g2,". It returns null for a null or
     * empty list, which the caller avoids by checking first.
     */
    private String getArgs(List<Book> bookList) {
        if (bookList != null && bookList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Book book : bookList) {
                sb.append(book.getGUID());
                sb.append(",");
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 服务器随机请求彩蛋
     * @param listener 服务器获取彩蛋回调接口
     * @param bookList 当前已经拥有的书籍列表
     */
    public void getEggsByRandom(final IServerGetEggByRandomListener listener, final List<Book> bookList) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starts as an empty string so that a null or empty book list still sends one
                // parameter instead of null.
                String bookListStr = "";
                if(bookList != null && bookList.size() > 0){
                    bookListStr = getArgs(bookList);
                }
                String[] params = new String[] { bookListStr };
                String json = ConnectServerFacade.getInstance().requestServerForColorEgg("GetEggsByRandom", params);
                boolean isCompleted = true;
                int code = 0;
                String reason = "json is null";
                List<Book> eggList = null;
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        JSONObject jObject = new JSONObject(json);
                        code = jObject.optInt("HResult", -1);
                        reason = jObject.optString("ResultMessage");
                        // Any non-negative code parses the list, but only code 0 is reported as
                        // success below; a positive code reaches onAccessGetEggFailed even when
                        // the list parsed.
                        if (code >= ACCESS_COMPLETED) {
                            eggList = new ArrayList<Book>();
                            JSONArray jArray = jObject.getJSONArray("ResultData");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                Book book = new Book();
                                // Fields use the opt getters, so a missing key leaves an empty
                                // string, or 0 for "TotalSize", instead of failing the item.
                                book.setBookID(jObj.optString("BookID"));
                                book.setGUID(jObj.optString("BookGUID"));
                                book.setISBN(jObj.optString("BarCode"));
                                book.setCoverImagePath(jObj.optString("bookIconURL"));
                                book.setBookName(jObj.optString("BookName"));
                                book.setTotalSize(jObj.optLong("TotalSize"));
                                book.setPressID(jObj.optString("PressID"));
                                book.setPressName(jObj.optString("PressName"));
                                book.setBookType(jObj.optString("BookType"));
                                book.setCreateDate(jObj.optString("CreateDate"));
                                book.setFileListURL(jObj.optString("bookFileList"));
                                eggList.add(book);
                            }
                        } else {
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    // With no reply, the failure reason is the default "json is null".
                    isCompleted = false;
                }

                if (isCompleted) {
                    if (code == ACCESS_COMPLETED) {
                        if (listener != null) {
                            listener.onAccessGetEggCompleted(eggList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAccessGetEggFailed(reason);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessGetEggFailed(reason);
                    }
                }
            }
        }).start();
    }
}
