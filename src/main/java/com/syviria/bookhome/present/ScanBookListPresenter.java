/*
 * Loads pages of scan-book results for a ScanBookListView and flags the ones already downloaded on
 * this device. The list of downloaded books is read from DBBookShelfManager once, in the
 * constructor, and each later page is compared with that snapshot by GUID. loadMoreBook shows
 * loading, fetches the page off the main thread, marks the matches, hands the model to the view
 * and dismisses loading. On error it only dismisses loading.
 */
package com.syviria.bookhome.present;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.bookhome.networkinterface.IHomePageAllBookGet;
import com.syviria.bookhome.networkinterface.response.ScanReadItemModel;
import com.syviria.bookhome.networkinterface.response.ScanReadModel;
import com.syviria.bookhome.view.ScanBookListView;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.db.DBBookShelfManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ScanBookListPresenter extends BasePresenter{
    private ScanBookListView view;
    /**
     * Snapshot taken at construction; books downloaded later are not seen until a new presenter is
     * made.
     */
    private List<Book> downloadedBookList;

    public ScanBookListPresenter(Context context, ScanBookListView view){
        super(context);
        this.view = view;
        getLocalDownloadedBooks(context);

    }

    private void getLocalDownloadedBooks(Context context) {
        downloadedBookList = DBBookShelfManager.getInstance().getDownloadedBooks(context);
    }

    /**
     * Sets the downloaded flag on matching items in place, before the model reaches the view, and
     * never clears a flag. It returns early on a null model, no downloaded books or an empty page.
     */
    private void compareIsDownloaded(ScanReadModel scanReadModel){
        if(scanReadModel == null){
            return;
        }
        if(downloadedBookList == null || downloadedBookList.size()<=0){
            return;
        }
        List<ScanReadItemModel> scanReadItemList = scanReadModel.getList();
        if(scanReadItemList == null || scanReadItemList.size()<=0){
            return;
        }
        for(ScanReadItemModel scanReadItemModel: scanReadItemList){
            for(Book book:downloadedBookList){
                // Entries that are null, or that have an empty GUID on either side, are skipped
                // rather than matched.
                if(scanReadItemModel == null || book == null){
                    continue;
                }
                if(TextUtils.isEmpty(scanReadItemModel.getBookGuid()) || TextUtils.isEmpty(book.getGUID())){
                    continue;
                }
                // Stops at the first matching book. Example: page GUIDs A, B and C checked against
                // downloaded B and D flag only B.
                if(scanReadItemModel.getBookGuid().equals(book.getGUID())){
                    scanReadItemModel.setDownloaded(true);
                    break;
                }
            }
        }
    }


    /**
     * The view is used without a null check, so the constructor must be given a non-null view.
     */
    public void loadMoreBook(int pageIndex,int pageSize, String scanPayTagId,int sortRule,int isHot){
        view.showLoading();
        RetrofitClient.get().create(IHomePageAllBookGet.class).getMoreScanBooks(pageIndex,pageSize, scanPayTagId,sortRule,isHot)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ScanReadModel>(context)
                {
                    @Override
                    public void onNext(ScanReadModel scanReadModel)
                    {
                        compareIsDownloaded(scanReadModel);
                        view.onNoticePageRefresh(scanReadModel);
                        view.dismissLoading();
                    }

                    // Replaces the base error handling: only the loading indicator is cleared, and
                    // no page is delivered.
                    @Override
                    public void onError(Throwable e)
                    {
                        view.dismissLoading();
                    }


                });
    }

}
