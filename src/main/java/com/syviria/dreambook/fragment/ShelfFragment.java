/*
 * Shows one shelf of books in a three-column grid and keeps it in step with downloads, uploads,
 * bus events and a broadcast. The shelf type comes from the arguments. Type 0 lists read books
 * from DBBookShelfManager with drag turned off, and type 2 lists getShelfItem rows and saves their
 * order when a book is added. loadBooks reads the database on an io thread and swaps the rows into
 * shelfBookList on the main thread, then syncBookStatus merges status from BookStore. Edit mode is
 * held in the static shelfDeleteMode; books in selectedBooksByGuid are deleted after a confirm
 * dialog, and the BusShelfChange post that follows makes subscribed shelves reload through
 * updateShelf.
 */
package com.syviria.dreambook.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.adapter.ShelfBookAdapter;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusLoadShelfBooks;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.UploadInfo;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.dreambook.util.EventDispatcher;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.queue.DownloadQueue;
import com.syviria.dreambook.util.queue.DownloadQueueListener;
import com.syviria.dreambook.util.BookStore;
import com.syviria.dreambook.view.drag.ItemDragListener;
import com.syviria.dreambook.view.drag.ShelfTouchCallback;
import com.syviria.dreambook.view.widget.DividerDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShelfFragment extends Fragment
        implements View.OnClickListener, ShelfBookAdapter.ShelfBookListener,
        IDownloadListener, EventDispatcher.StatusListener, DownloadQueueListener, ItemDragListener {
    /**
     * Last book list read from BookStore by syncBookStatus.
     */
    private List<Book> shelfBooks;
    /**
     * Books picked for deletion, keyed by GUID; the map is passed to the adapter in initRecycler,
     * and the delete bar shows only while it is non-empty.
     */
    private HashMap<String, Book> selectedBooksByGuid = new HashMap<>();
    /**
     * Rows shown by the grid; it is the ArrayList passed to the adapter's constructor and is never
     * reassigned, only refilled in place.
     */
    private ArrayList<Book> shelfBookList = new ArrayList<>();
    private ArrayList<Book> otherBookList = new ArrayList<>();
    private int shelfType;
    private ShelfBookAdapter bookAdapter;
    private ShelfPageFragment shelfPage;
    private ViewGroup deleteBar;
    private ImageView deleteIcon;
    private RecyclerView recyclerView;
    /**
     * Set true in onViewCreated and false in onDestroyView, so it tracks whether the view exists
     * rather than the pager hint; the download, upload and queue callbacks do nothing while it is
     * false.
     */
    private boolean isVisibleToUser = false;
    /**
     * Static, so a single edit mode is shared by every ShelfFragment and is read from outside;
     * onDestroyView resets it.
     */
    public static boolean shelfDeleteMode = false;
    private MainManageActivity mainActivity;
    private ItemTouchHelper itemTouchHelper;
    private View emptyView, emptyButton;

    /**
     * Created with the fragment, so setUserVisibleHint can post to it even before the view exists.
     */
    Handler uiHandler = new Handler();

    /**
     * The type goes into the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ShelfFragment newInstance(int type) {
        ShelfFragment f = new ShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainManageActivity or the cast throws. shelfPage stays null when no
        // fragment is tagged ShelfPageFragment, and each use of it checks for that.
        mainActivity = (MainManageActivity) context;
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        shelfPage = (ShelfPageFragment) fm.findFragmentByTag("ShelfPageFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shelf, container, false);
        // This registration is undone in onDestroyView.
        changeReceiver = new ShelfChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(".change_percent");
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(changeReceiver, filter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isVisibleToUser = true;
        // shelfType must be read before initEmptyView and initRecycler, which branch on it;
        // loadBooks(true) loads even while the pager hint is false.
        shelfType = getArguments().getInt("type");
        initEmptyView(view);
        initRecycler(view);
        registerListeners();
        loadBooks(true);
    }

    /**
     * The dialog closes only through its buttons; the negative one just dismisses it.
     */
    private void showDeleteDialog(int title, MaterialDialog.SingleButtonCallback listener) {
        new MaterialDialog.Builder(mainActivity)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(getResources().getString(title))
                .contentColor(mainActivity.getResources().getColor(R.color.text_normal_color))
                .positiveText(mainActivity.getResources().getString(R.string.delete_book))
                .positiveColor(mainActivity.getResources().getColorStateList(R.color.dialog_button_color_selector))
                .onPositive(listener)
                .negativeText(mainActivity.getResources().getString(R.string.cancel))
                .negativeColor(mainActivity.getResources().getColor(R.color.text_assistant_color))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build()
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                // The statistics event depends on shelfType; any other type records nothing.
                switch (shelfType) {
                    case 0:
                        DataStatistics.getInstance(mainActivity).pressDeleteButtonnInBookshelfLastestReading();
                        break;
                    case 1:
                        DataStatistics.getInstance(mainActivity).pressDeleteButtonnInBookshelfDownloaded();
                        break;
                    case 2:
                        DataStatistics.getInstance(mainActivity).pressDeleteButtonnInBookshelfLike();
                        break;
                }
                showDeleteDialog(R.string.tip_delete_book, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switch (shelfType) {
                            case 0:
                                DataStatistics.getInstance(mainActivity).pressDeleteOKButtonInBookshelfLastestReading();
                                break;
                            case 1:
                                DataStatistics.getInstance(mainActivity).pressDeleteOKButtonInBookshelfDownloaded();
                                break;
                            case 2:
                                DataStatistics.getInstance(mainActivity).pressNoLike_DeleteButtonnInBookshelfLike();
                        }
                        // Deleting first and then posting BusShelfChange makes updateShelf reload
                        // the grid from the database after the rows are gone.
                        deleteSelectedBooks();
                        EventBus2.getInstance().post(new BusShelfChange());
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.empty_button:
                mainActivity.switchToBookstore();
                break;
        }
    }

    /**
     * Shows the empty view at once, since shelfBookList stays empty until the first load arrives.
     */
    private void setupRecycler(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        refreshEmptyView();
    }

    /**
     * Type 0 hides the button that opens the bookstore, type 2 changes the picture and text, and
     * other types keep the layout's defaults.
     */
    private void initEmptyView(View root) {
        emptyView = root.findViewById(R.id.empty_view);
        emptyButton = root.findViewById(R.id.empty_button);
        ImageView emptyImage = (ImageView) root.findViewById(R.id.empty_image);
        TextView emptyText = (TextView) root.findViewById(R.id.empty_text);

        emptyButton.setOnClickListener(this);
        switch (shelfType) {
            case 0:
                emptyText.setText(getResources().getString(R.string.no_recent_read));
                emptyButton.setVisibility(View.GONE);
                break;
            case 2:
                emptyImage.setImageResource(R.drawable.icon_not_like);
                emptyText.setText(getResources().getString(R.string.not_like_book));
                break;
            default:
                break;
        }
    }

    private void initRecycler(View view) {
        deleteBar = (ViewGroup) view.findViewById(R.id.shelf_delete);
        deleteIcon = (ImageView) view.findViewById(R.id.tv_delete);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        bookAdapter = new ShelfBookAdapter(mainActivity, shelfBookList, this);
        bookAdapter.setSelectedBooks(selectedBooksByGuid);
        bookAdapter.setShelfType(shelfType);
        bookAdapter.setDragListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        setupRecycler(recyclerView, bookAdapter);
        ShelfTouchCallback shelfTouchCallback = new ShelfTouchCallback(bookAdapter);
        // Type 0 rows cannot be dragged; drags started by the adapter come back to onStartDrag,
        // which hands the holder to itemTouchHelper.
        if (shelfType == 0) {
            shelfTouchCallback.setDragEnabled(false);
        }
        itemTouchHelper = new ItemTouchHelper(shelfTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        int divideWidth = getResources().getDimensionPixelSize(R.dimen.login_register_10);
        recyclerView.addItemDecoration(new DividerDecoration(
                divideWidth, getActivity().getResources().getColor(R.color.frame_line_new), getActivity()));

        deleteIcon.setOnClickListener(this);
    }

    /**
     * Registering on EventBus2 is what delivers refreshShelfBooks and updateShelf.
     */
    private void registerListeners() {
        EventBus2.getInstance().register(this);
        DownloadQueue.getInstance().addListener(this);
        MXRDownloadManager.getInstance(mainActivity).registerDownloadListener(this);
        EventDispatcher.getInstance().register(this);
    }

    private void unregisterListeners() {
        EventBus2.getInstance().unregister(this);
        DownloadQueue.getInstance().removeListener(this);
        MXRDownloadManager.getInstance(mainActivity).unregisterDownloadListener(this.toString());
        EventDispatcher.getInstance().unregister(this.toString());
    }

    private void refreshEmptyView() {
        if (shelfBookList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void refreshShelfBooks(BusLoadShelfBooks books) {
        refreshShelf();
    }

    /**
     * removeSelectedGuids must run first because the loop below empties the map; removing through
     * the iterator avoids a ConcurrentModificationException while each book's data is deleted.
     */
    private void deleteSelectedBooks() {
        removeSelectedGuids();
        Iterator<Map.Entry<String, Book>> itr = selectedBooksByGuid.entrySet().iterator();
        while (itr.hasNext()) {
            Book book = itr.next().getValue();
            DBBookShelfManager.getInstance().deleteBookAndData(mainActivity, book.getGUID());
            itr.remove();
        }
    }

    private ShelfChangeReceiver changeReceiver;

    /**
     * Field initializers run at construction, so the observer exists before setupRecycler
     * registers it. Only whole-set changes, inserts and removals toggle the empty view.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            refreshEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refreshEmptyView();
        }
    };

    /**
     * Collects the GUID of each selected book, taken from the Book rather than the map key, and
     * passes them in a single call to CollectUtils.collectCancel.
     */
    private void removeSelectedGuids() {
        ArrayList<String> tempGuids = new ArrayList<>(selectedBooksByGuid.size());
        Iterator<Map.Entry<String, Book>> iterator = selectedBooksByGuid.entrySet().iterator();
        while (iterator.hasNext()) {
            String guid = iterator.next().getValue().getGUID();
            tempGuids.add(guid);
        }
        String[] guids = tempGuids.toArray(new String[tempGuids.size()]);
        CollectUtils.collectCancel(mainActivity, guids, null, null);
    }

    /**
     * allowSyncBooks true loads regardless of the pager hint, and false loads only while
     * getUserVisibleHint is true. The check repeats before emitting and again on the main thread
     * because the hint can change while the query runs. Types other than 0 and 2 leave list null,
     * which the main-thread step ignores.
     */
    public void loadBooks(final boolean allowSyncBooks) {
        Observable.create(new Observable.OnSubscribe<ArrayList<Book>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Book>> subscriber) {
                // Lowers the io thread's priority so the database read yields to the UI.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                if (allowSyncBooks || getUserVisibleHint()) {
                    ArrayList<Book> list = null;
                    switch (shelfType) {
                        case 0:
                            List<Book> recentList = DBBookShelfManager.getInstance().getReadBooks(mainActivity);
                            list = new ArrayList<>();
                            list.addAll(recentList);
                            break;
                        case 2:
                            ArrayList<Book> unLikeList = DBBookShelfManager.getInstance().getShelfItem(mainActivity, shelfType);
                            list = unLikeList;
                            break;
                    }

                    if (allowSyncBooks || getUserVisibleHint()) {
                        subscriber.onNext(list);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Book>>() {
                    @Override
                    public void call(ArrayList<Book> books) {
                        if (books != null && (allowSyncBooks || getUserVisibleHint())) {
                            // Clearing and refilling keeps the same list object the adapter was
                            // built with.
                            shelfBookList.clear();
                            shelfBookList.addAll(books);
                            if (bookAdapter != null) {
                                bookAdapter.notifyDataSetChanged();
                                // syncBookStatus is skipped until the adapter exists.
                                syncBookStatus();
                            }

                            // An empty shelf leaves edit mode.
                            if (shelfBookList.isEmpty() && shelfDeleteMode) {
                                onEditModeChanged(false);
                            }
                            // Re-evaluated after each load so the bar matches the current
                            // selection.
                            updateDeleteBar(selectedBooksByGuid);
                        }
                    }
                });
    }

    /**
     * For each BookStore book whose GUID matches a row: status 1 on a row not marked as needing
     * update calls BookStore.updateStatus, and any other status is copied to the row together with
     * ExtStr2. Nothing is refreshed when BookStore holds no books. The double loop makes BookStore
     * size times shelf size comparisons.
     */
    private void syncBookStatus() {
        shelfBooks = BookStore.getInstance(mainActivity).getBooks();
        if (shelfBooks.size() != 0) {
            for (Book book : shelfBooks) {
                for (Book shelfBook : shelfBookList) {
                    if (book.getGUID().equals(shelfBook.getGUID())) {
                        int bookStatus = book.getBookStatus();
                        if (bookStatus == 1) {
                            if (!shelfBook.isNeedUpdate()) {
                                BookStore.getInstance(mainActivity).updateStatus(mainActivity, book.getGUID());
                            }
                        } else {
                            shelfBook.setBookStatus(bookStatus);
                            shelfBook.setExtStr2(book.getExtStr2());
                        }
                    }
                }
            }
            bookAdapter.refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateDeleteBar(selectedBooksByGuid);
            // The reload is delayed by 80 ms. Hiding removes every pending callback and message on
            // uiHandler, which cancels a reload that has not run yet.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshShelf();
                }
            }, 80);
        } else {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onUpdateQueueView() {
        if (isVisibleToUser) {
            refreshShelf();
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (!isVisibleToUser || null == loadInfor) {
            return;
        }

        // Progress comes from DownloadHelper's cache, not from loadInfor. Example: 600 bytes
        // cached of a 500-byte book clamps to 500, gives 100.0 and is cut to 99.9; 250 of 1000
        // gives 25.0.
        long downloadedLength = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
        long totalLength = loadInfor.getBookSize();

        if (downloadedLength > totalLength) {
            downloadedLength = totalLength;
        }
        float percent = downloadedLength * 100.0F / totalLength;
        // stay below 100 until the download reports success
        if (percent > 99.9f) {
            percent = 99.9f;
        }
        updateDownloadPercent(loadInfor.getBookGUID(), percent);
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (!isVisibleToUser || null == loadInfor) {
            return;
        }

        // Matching rows get 100% and load state 3, the finished state, in place of the state 2 set
        // during transfer.
        for (Book book : shelfBookList) {
            if (book == null || book.getGUID().equals(loadInfor.getBookGUID())) {
                book.setDownloadPercent(100f);
                book.setLoadState(3);
            }
        }
        // The refresh is posted to the UI thread, where the adapter is updated.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookAdapter.refresh();
            }
        });
    }

    @Override
    public void onUploadProgress(String bookGUID, long uploadedSize, long total, boolean isPaused) {
        if (!isVisibleToUser) {
            return;
        }

        // Uploads reuse the download display: 250 of 1000 bytes gives 25.0, and the row shows load
        // state 2.
        float percent = ((float) uploadedSize / total) * 100f;
        updateDownloadPercent(bookGUID, percent);
    }

    @Override
    public void onUploadFinished(List<UploadInfo> uploadInfos) {
        if (isVisibleToUser) {
            refreshShelf();
        }
    }

    @Override
    public void updateDeleteBar(HashMap<String, Book> selectedBooks) {
        if (deleteBar != null) {
            if (selectedBooks.isEmpty()) {
                deleteBar.setVisibility(View.GONE);
            } else {
                deleteBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNeedUpdate(final List<String> guids) {
        if (isVisibleToUser) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MethodUtil.getInstance().isUserLogin(mainActivity)) {
                        for (String guid : guids) {
                            for (Book book : shelfBookList) {
                                if (book.getGUID().equals(guid)) {
                                    book.setIsNeedUpdate(true);
                                }
                            }
                        }
                        bookAdapter.refresh();
                    }
                }
            });
        }
    }

    /**
     * The row itself is not removed here; the BusShelfChange post reloads the list from the
     * database.
     */
    @Override
    public void onBookRemoved(Book book) {
        BookStore.getInstance(mainActivity).remove(book.getGUID());
        DBBookShelfManager.getInstance().deleteBookAndData(mainActivity, book.getGUID());
        EventBus2.getInstance().post(new BusShelfChange());
    }

    @Override
    public void onBookAdded(Book book) {
        if (shelfBookList.contains(book)) {
            shelfBookList.remove(book);
        }
        shelfBookList.add(0, book);
        if (shelfType == 2) {
            DBBookShelfManager.getInstance().updateBookOrderIndexes(mainActivity, shelfBookList);
        }
        bookAdapter.refresh();
    }

    @Override
    public void onEditModeChanged(boolean on) {
        if (mainActivity == null) {
            if (getActivity() == null) {
                return;
            }
            mainActivity = (MainManageActivity) getActivity();
        }
        if (on) {
            shelfDeleteMode = true;
            mainActivity.hideTabBar();
            // Entering edit mode shows the delete bar only if a selection is already present.
            if (!selectedBooksByGuid.isEmpty()) {
                deleteBar.setVisibility(View.VISIBLE);
            }
            bookAdapter.refresh();
            if (shelfPage != null) {
                shelfPage.hideFinishButton();
            }
        } else {
            shelfDeleteMode = false;
            mainActivity.showTabBarWithMargin();
            deleteBar.setVisibility(View.GONE);
            bookAdapter.refresh();
            if (shelfPage != null) {
                shelfPage.showFinishButton();
            }
        }

        // Tab switching stays disabled for as long as edit mode is on, and the tab titles follow
        // the mode.
        if (shelfPage != null) {
            shelfPage.setTabsEnabled(!on);
            shelfPage.updateTabTitles(on);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    public boolean onShelfTouch(MotionEvent event) {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Resetting the static flag keeps other shelves from starting in edit mode.
        isVisibleToUser = false;
        shelfDeleteMode = false;
        unregisterListeners();
        // Any exception from unregistering, such as for a receiver that is not registered, is
        // ignored.
        try {
            getActivity().unregisterReceiver(changeReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Marks the matching book with load state 2. A missing cover path is filled from the
     * UserManager copy. The callbacks arrive on download and upload threads, so the list is walked
     * and one refresh made per matching book on the main thread, where reloads change the list.
     */
    private void updateDownloadPercent(final String bookGUID, final float percent) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Iterator<Book> iterator = shelfBookList.iterator();
                while (iterator.hasNext()) {
                    Book book = iterator.next();
                    if (book.getGUID().equals(bookGUID)) {
                        book.setDownloadPercent(percent);
                        book.setLoadState(2);
                        if (TextUtils.isEmpty(book.getCoverImagePath())) {
                            // The database lookup runs only for rows that have no cover path yet.
                            Book local = MXRDBManager.getInstance(mainActivity).getBook(book.getGUID());
                            if (local != null) {
                                book.setCoverImagePath(local.getCoverImagePath());
                            }
                        }
                        bookAdapter.refresh();
                    }
                }
            }
        });
    }

    /**
     * Empties the selection without touching the delete bar or the adapter.
     */
    public void clearSelection() {
        selectedBooksByGuid.clear();
    }

    public interface ShelfActionListener {
        void refreshShelf();

        void openDiyBook();

        void openPurchaseHistory();

        void onManageClicked();
    }

    /**
     * Reloads only while the pager hint is visible; updateShelf, which BusShelfChange triggers,
     * always reloads.
     */
    public void refreshShelf() {
        loadBooks(false);
    }

    @Subscribe
    public void updateShelf(BusShelfChange change) {
        loadBooks(true);
    }

    public boolean isShelfEmpty() {
        return shelfBookList.isEmpty();
    }

    private class ShelfChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast asks for a reload, and the reload happens only while the
            // pager hint is visible.
            if (".change_percent".equals(intent.getAction())) {
                refreshShelf();
            }
        }
    }
}
