/*
 * Keeps a shared list of shelf books that the server marks as changed or that need a local update,
 * and persists their statuses. refreshDataFromServer sends the downloaded books to the server on
 * an IO thread. It then decrypts the reply, stores it through ARUtil, rebuilds the list with
 * parseJson and appends local updates with loadLocalUpdate. The list is read by
 * getCheckedStatusBooks and trimmed by removeBookFromCheckedStatusBooks, and ShelfUpdateManager's
 * update books are cleared along with it. recyleInstance saves the list through ARUtil, in the
 * reply's format, before dropping the instance.
 */
package com.syviria.oldapp.dreambook.util.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.manager.ShelfUpdateManager;
import com.syviria.dreambook.model.Book;
import com.syviria.jpush.MyReceiver;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.DBBookUpdateManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.webapi.BaseApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @function 书籍当前处理状态
 */
public class ShelfBookStatusCheckHelper {


    /**
     * Filled only from refresh results and local updates. The getter returns this same list, not a
     * copy.
     */
    private List<Book> checkedStatusBooks = new ArrayList<Book>();
    private static ShelfBookStatusCheckHelper shelfBookStatusCheckHelper;

    /**
     * The context is not kept.
     */
    private ShelfBookStatusCheckHelper(Context context) {

    }

    public static ShelfBookStatusCheckHelper getInstance(Context context) {
        if (shelfBookStatusCheckHelper == null) {
            shelfBookStatusCheckHelper = new ShelfBookStatusCheckHelper(context);
        }
        return shelfBookStatusCheckHelper;
    }

    public void refreshDataFromServer(final Context context) {
        // No request is made when checkNetwork returns null.
        if (ConnectServerFacade.getInstance().checkNetwork(context) == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                List<Book> mDatas = MXRDBManager.getInstance(context).getAllBooks();
                // With no books at all, the stream completes without a value, so nothing is sent.
                if (mDatas == null || mDatas.size() == 0) {
                    emitter.onComplete();
                    return;
                }
                JSONStringer stringer = new JSONStringer();
                stringer.array();
                for (Book book : mDatas) {
                    // Books with no downloaded content are left out. If every book is left out,
                    // "[]" is still sent.
                    if(book.getDownloadPercent()<=0) continue;
                    stringer.object();
                    stringer.key("bookGuid");
                    stringer.value(book.getGUID());
                    stringer.key("bookLocalTime");
                    // The request keys are bookGuid and bookLocalTime, the latter filled from the
                    // create date. The reply is read with bookGUID instead.
                    stringer.value(book.getCreateDate());
                    stringer.endObject();
                }
                stringer.endArray();
                emitter.onNext(stringer.toString());
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        if (json == null){
                            return;
                        }
                        RetrofitClient.get().create(BaseApi.class)
                                .checkBookStatus(json)
                                .subscribeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new BaseObserver<String>(context) {
                                    @Override
                                    public void onNext(String s) {
                                        String decjson = Cryption.decryption(s);
                                        ARUtil.getInstance().setBookStatusData(context,decjson);
                                        // The list and ShelfUpdateManager's update books are
                                        // emptied first, so each refresh rebuilds them from this
                                        // reply instead of adding to the previous one.
                                        checkedStatusBooks.clear();
                                        ShelfUpdateManager.getInstance().clearUpdateBook();
                                        parseJson(decjson, checkedStatusBooks);
                                        // Runs after parsing so that local updates skip books the
                                        // server already listed.
                                        loadLocalUpdate(context);
                                    }
                                });
                    }
                });
    }

    public List<Book> getCheckedStatusBooks() {
        return checkedStatusBooks;
    }

    public void clear() {
        checkedStatusBooks.clear();
    }

    public void removeBookFromCheckedStatusBooks(String bookGuid) {
        if (checkedStatusBooks.size() > 0) {
            Iterator<Book> iterable = checkedStatusBooks.iterator();
            while (iterable.hasNext()) {
                Book book = iterable.next();
                if (book.getGUID().equals(bookGuid)) {
                    // The return right after the removal ends the loop, so the iterator is never
                    // advanced after the list has changed. Only the first book with this GUID is
                    // removed.
                    checkedStatusBooks.remove(book);
                    return;
                }
            }
        }
    }

    /**
     * @param json 服务器返回数据，不包括APP本地书籍没有下载的数据
     */
    private void parseJson(String json, final List<Book> checkedStatusBooks) {
        try {

            List<String> updateBookGuids = new ArrayList<String>();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A missing bookStatus reads as 0, and such entries are ignored.
                int bookstuas = obj.optInt("bookStatus", 0);
                if (bookstuas != 0) {

                    Book book = MXRDBManager.getInstance(MainApplication.getApplication()).getBook(obj.optString("bookGUID"));
                    if (book == null || book.getShelfType() == 0 || book.getDownloadPercent() <= 0) { //本地书架不存在该书籍 || 处于预览状态
                        if (book != null) {
                            // A book that is preview-only or not downloaded is taken out of the
                            // list if it was added earlier.
                            removeBookFromCheckedStatusBooks(book.getGUID());
                        }
                        continue;
                    }
                    //检查状态为2的时候，服务器会提供该本书更新的path(更新url) 3的时候会提供书下架的原因
                    book.setBookStatus(bookstuas);
                    switch (bookstuas) {
                        case 2: //更新
                            book.setExtStr2(obj.optString("appDownloadPath"));
                            break;
                        case 3: //下架
                            book.setExtStr2(obj.optString("deleteBookReason"));
                            break;
                        // Other nonzero statuses are kept with extStr2 unchanged.
                        default:
                            break;
                    }
                    // For example, {"bookGUID":"A","bookStatus":3,"deleteBookReason":"r"} with
                    // book A downloaded on the shelf adds A with status 3 and extStr2 "r", and
                    // sets its update state to 1.
                    checkedStatusBooks.add(book);
                    updateBookGuids.add(book.getGUID());
                    //将更新标识设置为可更新状态，配合下载模块的逻辑
                    DBBookUpdateManager.getInstance().setBookUpdateState(MainApplication.getApplication(), book.getGUID(), 1);

                }

            }
            // Called with the collected GUIDs even when there are none. A JSONException part way
            // through skips this call but keeps the books already added.
            MXRBookUpdateManager.getInstance().sendListener(updateBookGuids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @添加本地更新状态
     */

    public void loadLocalUpdate(Context context) {
        List<Book> datas = DBBookShelfManager.getInstance().getShelfItem(context, 2);
        for (Book book : datas) {
            // contains relies on Book equality, so a book the server listed is not added twice.
            // Only downloaded books that report needing an update qualify.
            if (book.isNeedUpdate() && !checkedStatusBooks.contains(book)&&book.getDownloadPercent()>0) {
                ShelfUpdateManager.getInstance().addUpdateBook(book.getGUID());
                if (!checkedStatusBooks.contains(book)) {
                    checkedStatusBooks.add(book);
                }
            }
        }

    }

    public void notifyBookUpdate(Context context, String guid) {
        Intent intent = new Intent();
        // Carries {"BookGuid": guid} as JSON under MyReceiver.EXTRA_EXTRA, and any receiver
        // registered for this action gets it.
        intent.setAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject();
        try {
            json.put("BookGuid", guid);
            bundle.putString(MyReceiver.EXTRA_EXTRA, json.toString());
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void recyleInstance(Context context) {
        // Saving must come before the clear, or the stored array would be empty.
        saveBookStatusOnDestory(context);
        checkedStatusBooks.clear();
        // The next getInstance call builds a new helper with an empty list.
        shelfBookStatusCheckHelper = null;

    }

    /**
     * Writes the keys that parseJson reads, bookGUID, bookStatus and the extra for status 2 or 3,
     * through the same ARUtil call that stores the decrypted reply during a refresh.
     */
    private void saveBookStatusOnDestory(Context context) {
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.array();
            for (Book book : checkedStatusBooks) {
                stringer.object();
                stringer.key("bookGUID");
                stringer.value(book.getGUID());
                stringer.key("bookStatus");
                stringer.value(book.getBookStatus());
                switch (book.getBookStatus()) {
                    case 2:
                        stringer.key("appDownloadPath");
                        stringer.value(book.getExtStr2());
                        break;
                    case 3:
                        stringer.key("deleteBookReason");
                        stringer.value(book.getExtStr2());
                        break;
                    default:
                        break;
                }
                stringer.endObject();
            }

            stringer.endArray();
            // A JSONException skips this store, so nothing is written.
            ARUtil.getInstance().setBookStatusData(context,stringer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
