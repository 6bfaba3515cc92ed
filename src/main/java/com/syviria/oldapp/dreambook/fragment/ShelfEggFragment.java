/*
 * Shows the color-egg books read from the local database in a three-column grid, and lets the user
 * reorder them by dragging, select several in edit mode and delete them after a confirmation
 * dialog. The list mShelfItems and the selection map mEditItems are the same objects the adapter
 * holds, so changes made here and changes made by the adapter are seen by both. Download, upload
 * and update-check callbacks find matching books in that list, change their state and then refresh
 * the adapter. Lifecycle order matters: onAttach sets mContext, onViewCreated registers listeners
 * and builds the adapter, and onResume reloads the data. Menu and EventBus callbacks start edit
 * mode, the update-all dialog or other screens.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.PurchaseHistoryActivity;
import com.syviria.oldapp.dreambook.adapter.ShelfAdapter;
import com.syviria.oldapp.dreambook.adapter.ShelfEggAdapter;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.BusShelfUpdatePoint;
import com.syviria.oldapp.dreambook.model.EventAction;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.UploadInfo;
import com.syviria.oldapp.dreambook.model.eventbus.ShelfLoginMsg;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.upload.IUploadListener;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;
import com.syviria.oldapp.dreambook.view.touchhelper.SimpleItemTouchHelperCallback;
import com.syviria.oldapp.dreambook.view.widget.ShelfMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShelfEggFragment extends Fragment implements ShelfFragment.MenuCallback,  View.OnClickListener,
        MXRBookUpdateManager.IBookUpdateListener, OnStartDragListener, ShelfAdapter.EditListener, IUploadListener, IDownloadListener {

    /**
     * Static, so the flag is shared by every instance and can be read from other classes;
     * editChange sets it to true on entering edit mode and to false on leaving it.
     */
    public static boolean sIsEdit;
    private MainManageActivity mContext;
    /**
     * Selected books in edit mode. The same map object is handed to the adapter in initView, so
     * selections the adapter records appear here. deleteSelectBooks empties it entry by entry.
     */
    private HashMap<String, Book> mEditItems = new HashMap<String, Book>();
    private ShelfPageFragment mShelfPageFragment;
    private ShelfEggAdapter mShelfAdapter;
    private RecyclerView mShelfRecyclerView;
    private ShelfMenu mShelfMenu;
    /**
     * Backing list for the adapter. It is filled in place (clear and addAll) and never replaced,
     * so the adapter keeps pointing at current data.
     */
    private ArrayList<Book> mShelfItems = new ArrayList<Book>();
    private ImageView mImageDelete;
    private ViewGroup mDeleteView;
    private ItemTouchHelper mItemTouchHelper;
    private View mEmptyView;
    private View mGoStore;
    /**
     * Passed to the adapter and checked in clickBook. The value 2 is also the shelf-type argument
     * used there for the order-index lookup.
     */
    private int mType = 2;
    /**
     * Holds the update-all dialog so that dismissDialog can close an earlier one before a new one
     * is shown.
     */
    private Dialog mCurrentDialog;

    public static ShelfEggFragment newInstance() {
        ShelfEggFragment eggFragment = new ShelfEggFragment();
        Bundle bundle = new Bundle();
        eggFragment.setArguments(bundle);
        return eggFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainManageActivity, otherwise this cast throws. The page fragment is
        // looked up by tag and may be null, which is why editChange checks it before each use.
        mContext = (MainManageActivity) context;
        mShelfPageFragment = (ShelfPageFragment) mContext.getSupportFragmentManager().findFragmentByTag("ShelfPageFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListner(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf_egg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are registered before the views exist, so the later calls in this lifecycle
        // step build the grid that the callbacks refresh.
        registerListener();
        initEmptyView(view);
        initView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so database changes made while another screen was in front show
        // up here.
        loadEggBooks();
    }

    private void registerListener() {
        // EventBus throws if a subscriber registers twice, so registration only happens after the
        // isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MxrUploadManger.getInstance().registerUploadListener(this);
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        MXRBookUpdateManager.getInstance().registerListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterListener() {
        EventBus.getDefault().unregister(this);
        MxrUploadManger.getInstance().unregisterUploadListener(this);
        MXRDownloadManager.getInstance(mContext).unregisterDownloadListner(this);
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Public entry point for other classes; it runs the same asynchronous reload that onResume
     * uses.
     */
    public void loadBooks() {
        loadEggBooks();
    }

    private void loadEggBooks() {
        // Runs the database query on an IO thread and delivers the result on the main thread,
        // because the adapter and its list may only be touched on the UI thread.
        Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                subscriber.onNext(MXRDBManager.getInstance(mContext).getColorEggsIndex());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Book>>() {
                    @Override
                    public void call(List<Book> books) {
                        mShelfItems.clear();
                        mShelfItems.addAll(books);
                        // notifyDataSetChanged reaches mObserver.onChanged, which runs checkEmpty,
                        // so the empty view follows each reload without a separate call.
                        mShelfAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * The empty-state button is wired to this fragment's onClick, where it switches the host to
     * the book store tab.
     */
    private void initEmptyView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mGoStore = view.findViewById(R.id.empty_button);
        ImageView iv = (ImageView) view.findViewById(R.id.empty_image);
        TextView tv = (TextView) view.findViewById(R.id.empty_text);
        mGoStore.setOnClickListener(this);
    }

    private void initView(View view) {
        mShelfMenu = new ShelfMenu(mContext, this);
        mShelfMenu.setEggActivity(true);
        mDeleteView = (ViewGroup) view.findViewById(R.id.shelf_delete);
        mImageDelete = (ImageView) view.findViewById(R.id.tv_delete);
        mShelfRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter receives the fragment's own list and, on the next line, its selection map,
        // rather than copies of them.
        mShelfAdapter = new ShelfEggAdapter(mContext, mShelfItems, this);
        mShelfAdapter.setEditItems(mEditItems);
        mShelfAdapter.setType(mType);
        mShelfAdapter.setEditListener(this);
        // Grid with three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mShelfRecyclerView.setLayoutManager(layoutManager);
        mShelfRecyclerView.setAdapter(mShelfAdapter);
        // The observer must be registered after the adapter exists; from then on each full
        // refresh, insert or removal re-checks whether the empty view is shown.
        mShelfAdapter.registerAdapterDataObserver(mObserver);
        SimpleItemTouchHelperCallback dragCallBack = new SimpleItemTouchHelperCallback(mShelfAdapter, true);
        mItemTouchHelper = new ItemTouchHelper(dragCallBack);
        // Dragging is started through onStartDrag, which the adapter calls with the ViewHolder to
        // move.
        mItemTouchHelper.attachToRecyclerView(mShelfRecyclerView);
        mImageDelete.setOnClickListener(this);
    }

    public boolean onTouch(MotionEvent e) {
        return true;
    }

    /**
     * The empty view is visible only while mShelfItems has no books; it is driven by mObserver
     * after each data change.
     */
    private void checkEmpty() {
        if (mShelfItems.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null or empty GUID. Otherwise it loads the book from the database, finds
     * its position in mShelfItems through Book equality, and passes the child view at that
     * position to the adapter as if the book had been tapped.
     */
    public void openSearchEgg(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            Book book = MXRDBManager.getInstance(mContext).getBook(guid);
            int index = mShelfItems.indexOf(book);
            View v = mShelfRecyclerView.getChildAt(index);
            mShelfAdapter.clickBook(v, book);
        }
    }

    public void clearEditItems() {
        mEditItems.clear();
    }

    public boolean isEmpty() {
        return mShelfItems.isEmpty();
    }

    @Override
    public void onClick(final View v) {

        // Rapid repeated taps are ignored, so a second tap cannot open a second delete dialog.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_delete) {
            // On confirm, the selected books are deleted first and the list is reloaded
            // afterwards, so the database query no longer returns them. The BusShelfChange post
            // tells other shelf views about the change.
            showDialog(R.string.tip_delete_book, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    deleteSelectBooks();
                    OttoBus.getInstance().post(new BusShelfChange());
                    dialog.dismiss();
                    loadEggBooks();
                }
            });
        } else if (id == R.id.tv_finish) {
            // Leaves edit mode and then clears the selection, so the next edit session starts with
            // nothing selected.
            editChange(false);
            mEditItems.clear();
        } else if (id == R.id.empty_button) {
            mContext.showBookStoreTab();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only its two buttons close
     * it. The positive label is always the delete text, whatever msgId is.
     */
    private void showDialog(int msgId, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(getResources().getString(msgId))
                .contentColor(getResources().getColor(R.color.text_normal_color))
                .positiveText(getResources().getString(R.string.delete_book))
                .positiveColor(getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(callback)
                .negativeText(getResources().getString(R.string.cancel))
                .negativeColor(getResources().getColor(R.color.text_assistant_color))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        MaterialDialog dlg=builder.build();

        dlg.show();
    }

    private void deleteSelectBooks() {
        // collectCancel reads mEditItems, so it must run before the loop below empties the map; in
        // the reverse order it would receive an empty array.
        collectCancel();
        DBBookShelfManager dbBookShelfManager = DBBookShelfManager.getInstance();
        Iterator<Map.Entry<String, Book>> it = mEditItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Book> entry = it.next();
            Book bookshelf = entry.getValue();
            dbBookShelfManager.deleteBookAndData(mContext, bookshelf.getGUID());
            // Removing through the iterator empties the shared map as the loop goes, so the
            // adapter's selection is cleared as well.
            it.remove();
        }
    }

    private void collectCancel() {
        // Gathers the GUID of each selected book into an array; with two books selected, a
        // two-element array is passed to CollectUtils.
        ArrayList<String> collectBook = new ArrayList<>(mEditItems.size());
        Iterator<Map.Entry<String, Book>> it = mEditItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Book> entry = it.next();
            Book bookshelf = entry.getValue();
            collectBook.add(bookshelf.getGUID());
        }
        String[] books = new String[collectBook.size()];
        collectBook.toArray(books);
        CollectUtils.collectCancel(mContext, books, null, null);
    }

    @Override
    public void editChange(boolean status) {

        // Returns only when there is neither a stored context nor an attached activity; otherwise
        // a null mContext is filled from getActivity before the UI calls below.
        if (mContext == null && getActivity() == null) {
            return;
        } else if(mContext==null){
            mContext= (MainManageActivity) getActivity();
        }

        if (status) {
            sIsEdit = true;
            mContext.fullScreen();
            // When entering edit mode the delete bar appears only if a selection already exists;
            // later, checkItem shows or hides it as selections change.
            if (!mEditItems.isEmpty()) {
                mDeleteView.setVisibility(View.VISIBLE);
            }
            mShelfAdapter.updataUI();
            if (mShelfPageFragment != null) {
                mShelfPageFragment.showFinish();
            }
        } else {
            sIsEdit = false;
            mContext.exitFullScreen();
            mDeleteView.setVisibility(View.GONE);
            mShelfAdapter.updataUI();
            if (mShelfPageFragment != null) {
                mShelfPageFragment.showMenu();
            }
        }
        // Paging between shelf tabs is turned off while editing and turned back on when editing
        // ends.
        if (mShelfPageFragment != null) {
            mShelfPageFragment.setViewPageScrollEnable(!status);
        }
    }

    /**
     * Called by the adapter with the current selection. The null check covers calls that arrive
     * before initView has found the delete bar.
     */
    @Override
    public void checkItem(HashMap<String, Book> editItems) {
        if (mDeleteView == null) {
            return;
        }
        if (editItems.isEmpty()) {
            mDeleteView.setVisibility(View.GONE);
        } else {
            mDeleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clickBook(Book book) {
        // Removing before inserting at the front moves the book to position 0 instead of adding a
        // second entry; this relies on Book equality.
        if (mShelfItems.contains(book)) {
            mShelfItems.remove(book);
        }
        mShelfItems.add(0, book);

        if (mType == 2) {
            DBBookShelfManager dbBookShelfManager = DBBookShelfManager.getInstance();
            // Reads the type-2 shelf from the database and takes the first row's order index; with
            // a value of 10, the list is saved starting from 9. This expects the query to return
            // at least one row, since get(0) on an empty list throws.
            ArrayList<Book> list = dbBookShelfManager.getShelfItem(mContext, 2);
            int maxOrderIndex = list.get(0).getOrderIndex();
            DBBookShelfManager.getInstance().updateOrderIndexEgg(mContext, mShelfItems, maxOrderIndex - 1);
            OttoBus.getInstance().post(new BusShelfChange());
        }
        mShelfAdapter.updataUI();
    }

    /**
     * The book is dropped from the update-check set before its data is deleted. mShelfItems is not
     * changed here; other shelf views learn of the change from the BusShelfChange post.
     */
    @Override
    public void onDeleteBook(Book book) {
        ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .removeBookFromCheckedStatusBooks(book.getGUID());
        // 从数据库删除
        DBBookShelfManager.getInstance()
                .deleteBookAndData(mContext, book.getGUID());
        // 通知书架变化
        OttoBus.getInstance().post(new BusShelfChange());
    }

    @Override
    public void onUpdateQueueView() {
        // The activity's static flag lets it suppress this reload; when the flag is set, only a
        // log line is written.
        if (MainManageActivity.IS_SKIP_LOAD_BOOKS_SHELF) {
            Log.i("onUpdateQueueView", "onUpdateQueueView---skip egg");
        } else {
            Log.i("onUpdateQueueView", "onUpdateQueueView---refresh egg");
            loadEggBooks();
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (loadInfor != null) {
            // The cached byte count is capped at the book size before the division. For example,
            // 600 cached bytes for a 500-byte book become 500, which gives 100 percent.
            long mConfirmDownLoadSize = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            if (mConfirmDownLoadSize > loadInfor.getBookSize()) {
                mConfirmDownLoadSize = loadInfor.getBookSize();
            }
            float downPercent = mConfirmDownLoadSize * 100.0f / loadInfor.getBookSize();
            // Progress is held at 99.9 so that only onDownloadSuccessful shows 100 percent
            // together with the finished state 3.
            if (downPercent > 99.9f) {
                downPercent = 99.9f;
            }
            changePercent(loadInfor.getBookGUID(), downPercent);
        }
    }

    /**
     * Updates every book whose GUID matches and sets load state 2. Uploads also pass through here,
     * so they get the same state. A missing cover path is filled from the database copy. The
     * callbacks arrive on download and upload threads, so the list is walked and each match's
     * adapter refresh made on the UI thread, where reloads change the list.
     */
    private void changePercent(final String bookGuid, final float percent) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<Book> it = mShelfItems.iterator();
                while (it.hasNext()) {
                    Book book = it.next();
                    if (!book.getGUID().equals(bookGuid)) {
                        continue;
                    } else {
                        book.setDownloadPercent(percent);
                        book.setLoadState(2);
                        if (TextUtils.isEmpty(book.getCoverImagePath())) {
                            Book bookNew = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
                            if (bookNew != null) {
                                book.setCoverImagePath(bookNew.getCoverImagePath());
                            }
                        }
                        mShelfAdapter.updataUI();
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        // Each matching book is marked as 100 percent and load state 3; the adapter refresh is
        // then posted to the UI thread.
        if (loadInfor != null) {
            Iterator<Book> it = mShelfItems.iterator();
            while (it.hasNext()) {
                Book book = it.next();
                if (book.getGUID().equals(loadInfor.getBookGUID())) {
                    book.setDownloadPercent(100.0f);
                    book.setLoadState(3);
                }
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShelfAdapter.updataUI();
                }
            });
        }
    }

    @Override
    public void onUploadProgress(String guid, long sent, long total, boolean finish) {
        // Both values are cast to float before dividing, so integer division does not truncate to
        // zero. For example, 256 of 1024 bytes gives 0.25, which becomes 25 percent.
        float percent = (float) sent / (float) total;
        percent *= 100;
        changePercent(guid, percent);
    }

    @Override
    public void onUploadStateChange(List<UploadInfo> infos) {
        // Any change in upload state triggers a full reload from the database rather than an edit
        // of single rows.
        loadEggBooks();
    }

    @Override
    public void onBookHasUpdate(final List<String> guids) {
        // Runs on the UI thread and only when the network check passes; with no network, no book
        // is flagged.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MethodUtil.getInstance().checkNetwork(mContext)) {
                    // Each GUID scans the whole list, so every book with a matching GUID is
                    // flagged, and the adapter is refreshed once after all GUIDs are processed.
                    for (String guid : guids) {
                        Iterator<Book> it = mShelfItems.iterator();
                        while (it.hasNext()) {
                            Book book = it.next();
                            if (book.getGUID().equals(guid)) {
                                book.setIsNeedUpdate(true);
                            }
                        }
                    }
                    mShelfAdapter.updataUI();
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a drag gesture begins; the ItemTouchHelper built in initView
        // then moves the row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Object action) {
        if (action instanceof EventAction) {
            EventAction event = (EventAction) action;
            if (event.action == 1) {
                DataStatistics.getInstance(mContext).pressRenewbooks();
                showUpdateAllBookDialog();
            } else if (event.action == 2) {
                editChange(true);
            }
        }
    }

    /**
     * Each ShelfMenu callback from here on records a statistics event before doing its action.
     */
    @Override
    public void edit() {
        DataStatistics.getInstance(mContext).pressEditButton();
        editChange(true);
    }


    @Override
    public void updateBook() {
        DataStatistics.getInstance(mContext).pressRenewbooks();
        showUpdateAllBookDialog();
    }

    @Override
    public void purchaseHistory() {
        DataStatistics.getInstance(mContext).myBuyHistroy();
        // Starts the purchase history screen with request code 1.
        startActivityForResult(new Intent(mContext, PurchaseHistoryActivity.class), 1);
    }

    @Override
    public void makeBook() {
        DataStatistics.getInstance(mContext).pressDIYbookButton();
        startActivity(new Intent(mContext, DIYBookActivity.class));
    }

    public void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    public void showUpdateAllBookDialog() {
        // Closes any update dialog that is still open, so only one is on screen at a time.
        dismissDialog();
        List<Book> checkedStatusBooks = ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .getCheckedStatusBooks();
        // No dialog is shown when there are no books with a pending update.
        if (!checkedStatusBooks.isEmpty()) {
            // The message is filled with the count of egg-type books from filterEggSize, not the
            // full size of the checked list.
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            ((MaterialDialog) mCurrentDialog).setContent(getResources().getString(R.string.shelf_book_update, filterEggSize(checkedStatusBooks)));
            ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(R.string.cancel));
            ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick())
                                return;
                            mCurrentDialog.dismiss();
                        }
                    });
            ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.all_update));
            ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MoreClickPreventUtil.isDoubleClick())
                                return;
                            // updateAllBook runs before the dismiss, so the updates are already
                            // started when the dialog closes; a double tap is ignored.
                            updateAllBook();
                            mCurrentDialog.dismiss();
                        }
                    });
            mCurrentDialog.show();
        }
    }

    private int filterEggSize(List<Book> books) {
        // Counts the books whose type equals "4", ignoring case, by starting from the full size
        // and subtracting each other book. For example, 5 books of which 2 have type "4" give 5 -
        // 3 = 2.
        int size = books.size();
        for (Book book : books) {
            if (!"4".equalsIgnoreCase(book.getBookType())) {
                size--;
            }
        }
        return size;
    }

    private void updateAllBook() {
        // Walks a fresh copy of the checked list, so the removals updateBook makes through the
        // helper do not change the list being iterated. Only books whose type is exactly "4" are
        // updated.
        List<Book> books = new ArrayList<Book>();
        books.addAll(ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .getCheckedStatusBooks());

        for (Book book : books) {
            if ("4".equals(book.getBookType())) {
                updateBook(book);
            }
        }
    }

    private void updateBook(Book book) {
        if (book == null) {
            return;
        }
        // Copies the create date from the database row onto the book; when no row exists, the
        // book's own date is kept.
        Book bookDb = MXRDBManager.getInstance(mContext).getBook(book.getGUID());

        if (bookDb != null) {
            book.setCreateDate(bookDb.getCreateDate());
        }

        // 去除检测
        ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .removeBookFromCheckedStatusBooks(book.getGUID());

        // The update flag is cleared and BusShelfUpdatePoint is posted so other views can drop
        // their update markers for this GUID.
        book.setIsNeedUpdate(false);
        resetUpdateState(book.getGUID());
        // 修改对应的所有状态为当前更新状态
        OttoBus.getInstance().post(new BusShelfUpdatePoint(book.getGUID()));

        // A book counts as fully downloaded when its load state is 3 or its percent is at least
        // 100; that result decides the boolean passed to ctrlRemoveItem.
        if (book.getLoadState() == 3
                || book.getDownloadPercent() >= 100f) {
            MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(book.getGUID(), true);
        } else {
            MXRDownloadManager.getInstance(mContext).ctrlRemoveItem(book.getGUID(), false);
        }
    }

    /**
     * Public, so other classes can drop a GUID from the helper's checked-status set.
     */
    public void resetUpdateState(String guid) {
        // 去除检测
        ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .removeBookFromCheckedStatusBooks(guid);

        List<Book> checkedStatusBooks = ShelfBookStatusCheckHelper
                .getInstance(mContext)
                .getCheckedStatusBooks();
        checkedStatusBooks.isEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResp(ShelfLoginMsg msg) {
        // Only login messages of type 5 are handled. The stored position is used to find the row's
        // holder and replay its click.
        if (msg != null && msg.getType() == 5) {
            int position = msg.getBookPosition();
            ShelfEggAdapter.ShelfEggHodler vh = (ShelfEggAdapter.ShelfEggHodler) mShelfRecyclerView.findViewHolderForAdapterPosition(position);
            // findViewHolderForAdapterPosition gives null when that row has no bound view, and in
            // that case nothing is clicked.
            if (vh != null) {
                vh.autoClick();
            }
        }
    }

    /**
     * Re-checks the empty state after full refreshes, inserts and removals. Moves and item changes
     * are not overridden, and a drag reorder does not change the number of books.
     */
    private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkEmpty();
        }
    };
}
