/*
 * Shows one tab of a bookshelf as a three-column grid whose contents depend on the type given to
 * newInstance: recently read books, liked books, or the downloaded type, for which loadBooks reads
 * nothing. loadBooks queries the shelf database on an IO thread and refills mShelfItems on the
 * main thread; the adapter, the empty-view observer and every callback share that one list.
 * Reloads come from becoming visible, resuming, two broadcasts, event-bus messages and download,
 * upload and update callbacks, while progress callbacks patch single books in place. Edit mode,
 * held in the static sIsEdit, lets books be selected into mEditItems and deleted after a
 * confirmation dialog, and drives the parent ShelfPageFragment's buttons and paging.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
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
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.adapter.ShelfAdapter;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusLoadShelfBooks;
import com.syviria.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.BusShelfUpdatePoint;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.UploadInfo;
import com.syviria.oldapp.dreambook.model.eventbus.ShelfLoginMsg;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.CollectUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.share.GuidSharePreference;
import com.syviria.oldapp.dreambook.util.shelf.ShelfBookStatusCheckHelper;
import com.syviria.oldapp.dreambook.util.upload.IUploadListener;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.dialog.ARDialog;
import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;
import com.syviria.oldapp.dreambook.view.touchhelper.SimpleItemTouchHelperCallback;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;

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

/**
 * Desc:公用的书架
 */
public class ShelfFragment extends Fragment implements View.OnClickListener, ShelfAdapter.EditListener, MXRBookUpdateManager.IBookUpdateListener, IDownloadListener, IUploadListener, OnStartDragListener {
    /**
     * MyBookBroadcastReceive listens for this action and expects the book's GUID in a "bookGuid"
     * string extra.
     */
    public static final String OPEN_BOOK_ACTION = "com.syviria.openbook.action";//receiver打开书籍的action

    private static final String TAG = "ShelfFragment";

	/**
	 * Values passed to newInstance and read into mType; loadBooks queries the database only for
	 * TYPE_READED and TYPE_LIKE.
	 */
	public static final int TYPE_READED = 0;
	public static final int TYPE_DOWNLOADED = 1; 
	public static final int TYPE_LIKE = 2;

	/**
	 * ShelfFragment的类型,根据具体类型显示
	 */
	private static final String TYPE = "type";
	/**
	 * 是否是编辑状态
	 */
	public static boolean sIsEdit = false;
	
	
	/**
	 * Set in onAttach by casting the host, so any host other than MainManageActivity makes
	 * onAttach throw ClassCastException.
	 */
	private MainManageActivity mContext;

	/**
	 * Found by tag at attach time and may be null, so the edit-mode calls below check it first.
	 */
	private ShelfPageFragment mShelfPageFragment;

    private ViewGroup mDeleteView;
    private View mEmptyView;
    private View mGoStore;

    private ImageView mImageDelete;

    /**
     * Handed to the adapter in initView; checkItem shows the delete bar only while it holds
     * entries, and deleteSelectBooks empties it.
     */
    private HashMap<String, Book> mEditItems = new HashMap<String, Book>();// 被选中的item hashMap
	/**
	 * Refilled in place by loadBooks with clear and addAll, not reassigned here, so the list given
	 * to the adapter in initView is the one that changes.
	 */
	public ArrayList<Book> mShelfItems = new ArrayList<Book>(); // 所有的书籍列表（包括未被选中和已被选中）
	public ShelfAdapter mShelfAdapter;
	public RecyclerView mShelfRecyclerView;
    private ReloadBroadcastReceiver receiver;    

    private int mType;

    /**
     * True from onViewCreated until onDestroyView; the download, upload and update callbacks
     * return early while it is false, because they touch the adapter and views.
     */
    private boolean mIsExist = false;

    //更新进度和状态
    private List<Book> mCheckedStatusBooks;

	private long startTime = 0;

    /**
     * Only the delayed load from setUserVisibleHint is posted here, so clearing all its messages
     * on hide cancels just that pending load.
     */
    Handler mHandler = new Handler();

	private PageEventModel pageEventModel;
	private ArrayList<ClickEventModel> clickarray;


    private MyBookBroadcastReceive myBookBroadcastReceive;

    // 数据变化时检查是否显示空视图
    private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        // Only the callbacks that can change the item count are overridden; range-changed and
        // moved notifications leave the empty view as it is.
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

    
    /**
     * The fragment must be built here, because onViewCreated reads the type from the arguments and
     * a fragment without them would get a null Bundle.
     */
    public static ShelfFragment newInstance(int type) {
        ShelfFragment shelfFragment = new ShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        shelfFragment.setArguments(bundle);
        return shelfFragment;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = (MainManageActivity) context;
		mShelfPageFragment = (ShelfPageFragment) mContext.getSupportFragmentManager().findFragmentByTag("ShelfPageFragment");
		MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MXRDownloadManager.getInstance(mContext).unregisterDownloadListner(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_shelf, container, false);
		
		receiver = new ReloadBroadcastReceiver();// 手动刷新书架
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(".change_percent");
		// Priority only matters for ordered broadcasts, where it places this receiver first.
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Both receivers are registered on the activity and paired with the unregister calls in
		// onDestroyView.
		getActivity().registerReceiver(receiver, intentFilter);


		//注册书架打开书籍广播
		myBookBroadcastReceive = new MyBookBroadcastReceive();
		IntentFilter intentFilter2 = new IntentFilter(OPEN_BOOK_ACTION);
		getActivity().registerReceiver(myBookBroadcastReceive, intentFilter2);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set before any listener is registered, so callbacks that arrive right after
		// registerListener are not dropped.
		mIsExist = true;
		// mType must be read before initEmptyView and initView, since both switch on it.
		mType = getArguments().getInt(TYPE);
		initEmptyView(view);
		initView(view);

		// 初始化的时候也需要设置状态
		registerListener();
	}

	@Override
	public void onDestroyView() {
		// Cleared first so callbacks arriving during teardown stop touching the views being
		// destroyed.
		mIsExist = false;
		// The flag is static, so resetting it here clears edit mode for every ShelfFragment
		// instance.
		sIsEdit = false;
		
		unregisterListener();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch lets teardown go on to super.onDestroyView.
		try {
			if (mContext != null && receiver != null) {
				mContext.unregisterReceiver(receiver);
			}
			if (mContext != null && myBookBroadcastReceive != null) {
				mContext.unregisterReceiver(myBookBroadcastReceive);
			}

		} catch (Exception e) {

		}
		
		
		super.onDestroyView();
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible the delete bar is synced with the current selection at once, and the
		// reload follows 80 ms later on mHandler.
		if (isVisibleToUser) {
			checkItem(mEditItems);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBooks();
				}
			}, 80);
		
		}else{		
			// Hiding the page drops the pending reload, so a quick swipe past a tab does not query
			// the database for it.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initEmptyView(View view) {
		mEmptyView = view.findViewById(R.id.empty_view);
		mGoStore = view.findViewById(R.id.empty_button);
		ImageView imageView = (ImageView) view.findViewById(R.id.empty_image);
		TextView textView = (TextView) view.findViewById(R.id.empty_text);
		mGoStore.setOnClickListener(this);
        // TYPE_DOWNLOADED keeps the layout's default image and text; recent reads also hide the
        // go-to-store button.
        switch (mType) {
            case TYPE_READED:
                textView.setText(getResources().getString(R.string.no_recent_read));
                mGoStore.setVisibility(View.GONE);
                break;
            case TYPE_LIKE:
                imageView.setImageResource(R.drawable.icon_not_like);
                textView.setText(getResources().getString(R.string.not_like_book));
                break;
        }
	}

    private void initView(View view) {
        mDeleteView = (ViewGroup)view.findViewById(R.id.shelf_delete);
        mImageDelete = (ImageView) view.findViewById(R.id.tv_delete);
        mShelfRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // Must be found here before showEggGuid can be called, since that method uses firstShow
        // without a null check.
        firstShow = view.findViewById(R.id.rl_firstShow);

        //初始化adapter
        mShelfAdapter = new ShelfAdapter(mContext, mShelfItems, this);
        mShelfAdapter.setEditItems(mEditItems);
        mShelfAdapter.setType(mType);
        mShelfAdapter.setEditListener(this);

        // Three books per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mShelfRecyclerView.setLayoutManager(layoutManager);
        setAdapter(mShelfRecyclerView, mShelfAdapter);
        
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mShelfAdapter, false);
        // Recent reads keep the touch helper but cannot be reordered by dragging.
        if (mType == TYPE_READED){
            ((SimpleItemTouchHelperCallback) callback).setMoveEnable(false);
        }
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mShelfRecyclerView);
        
        mImageDelete.setOnClickListener(this);
    }

	@Subscribe
	public void updateShelf(BusShelfChange busShelfChange){
		// A forced load skips every visibility check in loadBooks, so a hidden tab also reloads on
		// this event.
		Log.i("fkdyazs", "updateShelf---");
		loadBooks(true);
	}


    private void registerListener() {
        // 上传监听
        MxrUploadManger.getInstance().registerUploadListener(this);
        // 注册下载监听
        MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        //注册书籍更新监听
        MXRBookUpdateManager.getInstance().registerListener(this);


		// greenrobot EventBus throws if the same subscriber registers twice, and registerListener
		// can run again for a new view.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
    }
    
    
    private void unregisterListener() {
        MxrUploadManger.getInstance().unregisterUploadListener(this);
		MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
		MXRBookUpdateManager.getInstance().unregisterListener(toString());


		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
    }

	public void loadBooks() {
		Log.i("fkdyazs", "loadBooks---");
		loadBooks(false);
	}

    /**
     * With mastShow false the load is abandoned at any of three visibility checks: before the
     * query, after it, and on the main thread, since the page can be hidden while the database
     * read runs. Returning before onNext emits nothing, so the list and adapter stay untouched.
     */
    public void loadBooks(final boolean mastShow) {
        Observable.create(new Observable.OnSubscribe<ArrayList<Book>>() {
			@Override
            public void call(Subscriber<? super ArrayList<Book>> subscriber) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				if (!mastShow){
					if (!getUserVisibleHint()){
						return;
					}
				}

				ArrayList<Book> books = null;
				// TYPE_DOWNLOADED matches no case, so null is emitted and the observer returns
				// without changing the list.
				switch (mType){
					case TYPE_LIKE:
						books = DBBookShelfManager.getInstance().getShelfItem(mContext, mType);
						break;
					case TYPE_READED:
						List<Book> readBooks = DBBookShelfManager.getInstance().getReadBooks(mContext);
						books = new ArrayList<>();
						books.addAll(readBooks);
						break;
				}

				if (!mastShow){
					if (!getUserVisibleHint()){
						return;
					}
				}


				subscriber.onNext(books);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Book>>() {
            @Override
            public void call(ArrayList<Book> books) {
                if(books==null){
					return;
				}

            	if (!mastShow){
					if (!getUserVisibleHint()){
						return;
					}
				}

				// The list is cleared on the main thread, where the adapter reads it, and only
				// after the null and visibility checks have passed.
				mShelfItems.clear();
                if(mType == TYPE_LIKE){
                	// Liked books are narrowed to plain books before display; see
                	// filterCourseItems.
                	filterCourseItems(books);
                }
				// Moves one fixed-GUID book to the front the first time it is seen, then records
				// that in GuidSharePreference. Example: [A, G, B] with G that book and the flag
				// false gives [G, A, B]; later loads keep the database order. The break stops the
				// loop after the first match, so removing by index is not followed by further
				// iteration.
				for (int i = 0; i < books.size(); i ++){
					Book book = books.get(i);
					if(TextUtils.equals(book.getGUID(), "6C0624EC629D4B8491D9ECAD5DA38E02")){
						boolean isFirst = GuidSharePreference.getGuidBookStatus();
						if (!isFirst){
							books.remove(i);
							books.add(0, book);
							GuidSharePreference.saveGuidBookStatus(true);
						}
						break;
					}
				}
                mShelfItems.addAll(books);
                Log.i("subscribeOn","all size = "+mShelfItems.size());
                if(mShelfAdapter!=null){
                    mShelfAdapter.notifyDataSetChanged();
                    // Runs after every load so the statuses held by ShelfBookStatusCheckHelper are
                    // copied onto the books just read.
                    refreshCheckedBookData();
                }
                	
                if(!mShelfItems.isEmpty()){
                	GuidSharePreference.getGuidBookStatus();
               	}
				//如果书架全部为空清楚编辑状态
				if (mShelfItems.isEmpty() && mShelfPageFragment != null && mShelfPageFragment.currentPageShow(mType)){
					editChange(false);
				}

				// Selections in mEditItems survive a reload, so the delete bar is synced again.
				checkItem(mEditItems);
            }
        });
		
	}
    
    /**
     * Removes every book of type "4" from the given list and returns them in order; the first one
     * is renamed and given category 6666 and an empty cover path. The position of the first one is
     * only printed.
     */
    public ArrayList<Book> filterColorEggItems(ArrayList<Book> books){

        ArrayList<Book> eggItems = new ArrayList<>();
        int index = -1;
        Iterator<Book> it = books.iterator();
        while (it.hasNext()){
            Book book = it.next();
            if(book.getBookType().equals("4")){
                if(index==-1){
					index=books.indexOf(book);
				}
                eggItems.add(book);
                it.remove();
            }
        }
        MXRDebug.print("filterColorEggItems index: "+index);
        if(!eggItems.isEmpty()){          
            Book book = eggItems.get(0);
            book.setBookName("我的彩蛋");
            book.setBookCategory(6666);
            book.setCoverImagePath("");
        }

        return eggItems;
    }

	/**
	 * Keeps only books with course id 0 whose type is not "4"; e.g. a book with course id 12 and a
	 * type-"4" book are both removed. The list is changed in place through the iterator.
	 */
	public void filterCourseItems(ArrayList<Book> books){
		Book book;
		for(Iterator<Book> iterator = books.iterator();iterator.hasNext();){
			book = iterator.next();
			if(book.getCourseId()==0&& !book.getBookType().equals("4")){

			}else {
				iterator.remove();
			}
		}
	}

    View firstShow;
    /**
     * The overlay stays until touched; any touch hides it, stores false under "shelf_first" and is
     * consumed so it does not reach views below.
     */
    public void showEggGuid() {
        firstShow.setVisibility(View.VISIBLE);
        firstShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstShow.setVisibility(View.GONE);
                PreferenceKit.putBoolean(mContext, "shelf_first", false);
                return true;
            }
        });
    }


    /**
     * checkEmpty runs once here because the observer only reacts to later changes; with the list
     * still empty the empty view starts visible.
     */
    private void setAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(mObserver);
        checkEmpty();
    }

	public boolean onTouch(MotionEvent event) {
		return true;
	}

    public void clearEditItems() {
    	mEditItems.clear();
    }

    public boolean isEmpty() {
		return mShelfItems.isEmpty();
	}
    
	/**
	 * Reads mShelfItems, not the adapter's count, so it reflects the list shared with loadBooks.
	 */
	private void checkEmpty() {
		if(mShelfItems.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
		} else {
            mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap within MoreClickPreventUtil's window is ignored, which keeps two delete
		// dialogs from opening.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}

		int id = v.getId();
		if (id == R.id.empty_button) {
				mContext.showBookStoreTab();

		} else if (id == R.id.tv_delete) {
				// Pressing delete and confirming are counted separately per tab type.
				switch (mType) {
				case TYPE_READED:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfLastestReading();
					break;
				case TYPE_DOWNLOADED:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfDownloaded();
					break;
				case TYPE_LIKE:
					DataStatistics.getInstance(mContext).pressDeleteButtonnInBookshelfLike();
					break;
				}
				
				showDialog(R.string.tip_delete_book, new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						switch (mType) {
						case TYPE_READED:
							DataStatistics.getInstance(mContext).pressDeleteOKButtonInBookshelfLastestReading();
							break;
						case TYPE_DOWNLOADED:
							DataStatistics.getInstance(mContext).pressDeleteOKButtonInBookshelfDownloaded();
							break;
						case TYPE_LIKE:
							DataStatistics.getInstance(mContext).pressNoLike_DeleteButtonnInBookshelfLike();
							break;
						}
						// Deletion runs before BusShelfChange is posted, so listeners see the
						// database without the removed books.
						deleteSelectBooks();
						OttoBus.getInstance().post(new BusShelfChange());
						dialog.dismiss();
					}
				});
		}
	}

    /**
     * The dialog cannot be cancelled by back or outside touches; only its buttons close it, and
     * the positive callback must dismiss it itself.
     */
    private void showDialog(int resId, MaterialDialog.SingleButtonCallback onPositive) {
		new MaterialDialog.Builder(mContext)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.content(getResources().getString(resId))
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveText(mContext.getResources().getString(R.string.delete_book))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.onPositive(onPositive)
				.negativeText(mContext.getResources().getString(R.string.cancel))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.build()
				.show();
    }
    
    private void deleteSelectBooks() {
    	// Must run first: it reads the GUIDs from mEditItems, which the loop below empties.
    	collectCancel();
    	Iterator<Map.Entry<String, Book>> iterator = mEditItems.entrySet().iterator();
    	while(iterator.hasNext()) {
    		Map.Entry<String, Book> entry = iterator.next();
    		Book book = entry.getValue();
    		// 文件和数据库删除
    		DBBookShelfManager.getInstance().deleteBookAndData(mContext, book.getGUID());
    		// Removing through the iterator empties the map while walking it without a
    		// ConcurrentModificationException.
    		iterator.remove();
    	}
    }

	/**
	 * Collects the GUID of each selected book into an array; an empty selection passes an empty
	 * array.
	 */
	private void collectCancel() {
		ArrayList<String> bookGuids = new ArrayList<>(mEditItems.size());
    	for (Map.Entry<String, Book> entry : mEditItems.entrySet()) {
			bookGuids.add(entry.getValue().getGUID());
		}

		String[] guids = bookGuids.toArray(new String[bookGuids.size()]);
		CollectUtils.collectCancel(mContext, guids, null, null);
    }

	/**
	 * Falls back to getActivity when mContext is null and does nothing if there is no activity.
	 * Entering edit mode goes full screen, shows the delete bar only if books are already
	 * selected, shows the parent's finish button and locks ViewPager paging; leaving undoes each
	 * step and always hides the bar.
	 */
	@Override
	public void editChange(boolean change) {
		if (mContext == null){
			if (getActivity() == null){
				return;
			}else {
				mContext = (MainManageActivity)getActivity();
			}
		}
		if (change == true){
			//进入编辑状态
			sIsEdit = true;
			mContext.fullScreen();
			//如果是编辑状态，就显示删除对话框
			if(!mEditItems.isEmpty()){
				mDeleteView.setVisibility(View.VISIBLE);
			}
			if (mShelfRecyclerView != null){
				// Every adapter refresh in this class first tells the adapter whether the
				// RecyclerView is in the middle of a layout pass.
				mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
				mShelfAdapter.updataUI();
			}

			//显示ShelfPageFragment的完成按钮
			if (mShelfPageFragment != null){
				mShelfPageFragment.showFinish();
			}
		}else{
			//恢复到正常状态
			sIsEdit = false;
			mContext.exitFullScreen();
			mDeleteView.setVisibility(View.GONE);

			if (mShelfRecyclerView != null){
				mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
				mShelfAdapter.updataUI();
			}
			//显示ShelfPageFragment的编辑按钮
			if (mShelfPageFragment != null){
				mShelfPageFragment.showMenu();
			}
		}
		//需要禁止/打开Viewpager滑动
		if (mShelfPageFragment != null){
			mShelfPageFragment.setViewPageScrollEnable(!(change));
		}
	}


    @Override
    public void checkItem(HashMap<String, Book> editItems) {
		// checkItem can run from setUserVisibleHint before initView has found the delete bar.
		if(mDeleteView == null) return;
    	if (editItems.isEmpty()) {
            mDeleteView.setVisibility(View.GONE);
		} else {
            mDeleteView.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public void clickBook(Book book) {
    	// Moves the clicked book to the front by equals-based removal and re-insertion; e.g.
    	// clicking C in [A, B, C] gives [C, A, B].
    	if (mShelfItems.contains(book)) {
			mShelfItems.remove(book);
		}
		MobclickAgent.onEvent(mContext, "x_arsj_sjts");
		// One analytics event is chosen: books needing an update win over load state 4, which wins
		// over load state 3.
		if (book.isNeedUpdate()) {
			MobclickAgent.onEvent(mContext,"x_arsj_sjts_gx");
		}else {
			if (book.getLoadState() == 4) {
				MobclickAgent.onEvent(mContext, "x_arsj_sjts_xz");
			}else if (book.getLoadState() == 3) {
				MobclickAgent.onEvent(mContext, "x_arsj_tsfm");
			}
		}
		mShelfItems.add(0, book);

		//点击书籍之前如果有彩蛋，先把彩蛋全部移除到书架头部的连续位置
		if(mType == TYPE_LIKE){
        	// For liked books the new order is saved with the adapter's egg books grouped where
        	// the first egg sits. Example: list [C, A, E1, B], eggs [E1, E2]: index 2, copy
        	// without E1 is [C, A, B], inserting at 2 gives [C, A, E1, E2, B]. If the first egg is
        	// not in the list, the order is saved without any eggs.
        	List<Book> eggs = mShelfAdapter.getEggItems();
        	if(eggs!=null&&!eggs.isEmpty()){
        		int indexOfEgg = mShelfItems.indexOf(eggs.get(0));
        		MXRDebug.print("filter: click to"+indexOfEgg);
        		List<Book> newItemList = new ArrayList<>();
        		newItemList.addAll(mShelfItems);
        		newItemList.remove(eggs.get(0));
        		if(indexOfEgg>=0){
        			newItemList.addAll(indexOfEgg, eggs);
        		}
        		
                DBBookShelfManager.getInstance().updateOrderIndex(mContext, newItemList);
        	}else{
        		DBBookShelfManager.getInstance().updateOrderIndex(mContext, mShelfItems);
        	}
        }

		if (mShelfRecyclerView != null){
	        mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
			mShelfAdapter.updataUI();
		}

		// A non-forced reload, so the reordered list is read back only if this page is visible.
		loadBooks();
    }

	/**
	 * The book is dropped from the helper's status list that refreshCheckedBookData reads, then
	 * its files and rows are deleted, then listeners are told the shelf changed.
	 */
	@Override
	public void onDeleteBook(Book item) {
		//移除更新机制检测到的状态
		ShelfBookStatusCheckHelper.getInstance(mContext).removeBookFromCheckedStatusBooks(item.getGUID());
		// 文件和数据库删除
		DBBookShelfManager.getInstance().deleteBookAndData(mContext, item.getGUID());

		OttoBus.getInstance().post(new BusShelfChange());
	}


    /**
     * 处理不再进行更新操作
     * 下载list更新之后的操作
     */
	@Override
    public void onUpdateQueueView() {
		Log.e("onUpdateQueueView", "onUpdateQueueView---come in");
		if (!mIsExist) {
			return;
		}
		// A static flag on MainManageActivity can suppress these queue-driven reloads.
		if (MainManageActivity.IS_SKIP_LOAD_BOOKS_SHELF) {
			// 跳过更新
			Log.e("onUpdateQueueView", "onUpdateQueueView---skip");
			return;
		}
		Log.e("onUpdateQueueView", "onUpdateQueueView---");
		loadBooks();
    }

    /**
     * 处理不再进行更新操作
     * 下载过程中,更新下载进度
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {
    	if (!mIsExist) {
			return;
		}
        // Progress comes from DownloadHelper's cache, capped at the book size, and the percent is
        // capped at 99.9 so only onDownloadSuccessful shows 100. Example: 1,000 of 4,000 bytes
        // gives 25.0; a cached 5,000 of 4,000 becomes 4,000, then 100, then 99.9.
        if (loadInfor != null) {
            long progress = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            if (progress > loadInfor.getBookSize()) {
				progress = loadInfor.getBookSize();
            }
            float percent = (progress * 100.0f) / loadInfor.getBookSize();
            if (percent > 99.9f) {
				percent = 99.9f;
            }
			changePercent(loadInfor.getBookGUID(), percent);
        }
    }

    /**
     * Every book with a matching GUID is set to load state 2 and triggers its own UI refresh.
     * Download and upload callbacks can arrive off the main thread, so the list is walked and the
     * adapter refreshed on the main thread, where reloads change the list.
     */
    private void changePercent(final String bookGuid, final float percent) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Book> iterator = mShelfItems.iterator();
				while (iterator.hasNext()) {
					Book book = iterator.next();
					if (book.getGUID().equals(bookGuid)) {
						book.setDownloadPercent(percent);
						book.setLoadState(2);
						// icon有可能为空
						if (TextUtils.isEmpty(book.getCoverImagePath())) {
							Book bookTmp = MXRDBManager.getInstance(mContext).getBook(book.getGUID());
							if (bookTmp != null) {
								book.setCoverImagePath(bookTmp.getCoverImagePath());
							}
						}
						if (mShelfRecyclerView != null){
							mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
							mShelfAdapter.updataUI();
						}
					}
				}
			}
		});
    }

    /***
     * 处理不再进行更新操作
     * 下载成功
     */
    @Override
    public void onDownloadSuccessful(final LoadInfor loadInfor) {
    	if (!mIsExist) {
			return;
		}
		// Unlike changePercent, only the first book with the GUID is marked, with state 3 and 100
		// percent, on the calling thread; only the adapter refresh is posted to the UI thread.
		if (loadInfor != null) {
			for (Book book : mShelfItems) {
				if (book != null && book.getGUID().equals(loadInfor.getBookGUID())) {
					book.setDownloadPercent(100);
					book.setLoadState(3);

					break;
				}
			}

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mShelfRecyclerView != null){
						mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
						mShelfAdapter.updataUI();
					}
				}
			});
		}
    }


    @Override
    public void onUploadProgress(String bookGuid, long uploadSize,long total, boolean isFinished) {
    	if (!mIsExist) {
			return;
		}
		// Example: 512 of 2,048 bytes uploaded gives 25.0 percent, which changePercent applies
		// with load state 2.
		float percent = ((float)uploadSize / (float)total) * 100;
		changePercent(bookGuid, percent);
    }

    @Override
    public void onUploadStateChange(List<UploadInfo> list) {
    	// TODO 这里需要判断是自己的书籍才重新加载
    	if (!mIsExist) {
			return;
		}
		Log.i("onUpdateQueueView", "onUploadStateChange---");
		loadBooks();
    }

	/**
	 * For each book the helper has checked, matching shelf books by GUID take its status and
	 * extStr2, except when that status is 1, which never overwrites. An empty helper list returns
	 * before any refresh.
	 */
	private void refreshCheckedBookData() {
		mCheckedStatusBooks = ShelfBookStatusCheckHelper.getInstance(mContext).getCheckedStatusBooks();
		if (mCheckedStatusBooks.size() == 0) {
			return;
		}

		for (Book sBook : mCheckedStatusBooks) {
			for (Book mBook : mShelfItems) {
				if (sBook.getGUID().equals(mBook.getGUID())) {
					int newStatus = sBook.getBookStatus();
					if (newStatus != 1) {
						mBook.setBookStatus(newStatus);
						mBook.setExtStr2(sBook.getExtStr2());
					}

				}
			}
		}
		if (mShelfRecyclerView != null){
			mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
			mShelfAdapter.updataUI();
		}
	}

	/**
	 * 书籍编辑里边需要添加 有更新时的书籍更新状态的展示，
	 */
	@Override
	public void onBookHasUpdate(final List<String> bookGuids) {
		if (!mIsExist) {
			return;
		}
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Books are flagged for update only while a network is available; otherwise the
				// call leaves them as they are.
				if (MethodUtil.getInstance().checkNetwork(mContext)) {
					for (String bookGuid : bookGuids) {
						for(Book book : mShelfItems) {
							if (book.getGUID().equals(bookGuid) ) {
								book.setIsNeedUpdate(true);
							}
						}
					}
					if (mShelfRecyclerView != null){
						mShelfAdapter.setIsComputingLayout(mShelfRecyclerView.isComputingLayout());
						mShelfAdapter.updataUI();
					}
				}
			}
		});
	}

	/**
	 * 长按开始拖动
	 * @param viewHolder
	 */
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// mItemTouchHelper is created in initView, so dragging requires the view to exist.
		mItemTouchHelper.startDrag(viewHolder);
	}


    private class ReloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action leads to a full reload, not a percent update.
            if (".change_percent".equals(intent.getAction())) {
            	Log.i("onUpdateQueueView","ReloadBroadcastReceiver---");
            	loadBooks();
            }
        }
    }

	@Subscribe
	public void refreshShelfBooks(BusLoadShelfBooks busLoadShelfBooks){
		Log.i("onUpdateQueueView","refreshShelfBooks---");
		loadBooks();
	}

	@Subscribe
	public void refreshUpdateRedPoint(BusShelfUpdatePoint point){
		// Forwards the GUID to ShelfPageFragment, which is not null-checked here.
		mShelfPageFragment.resetUpdateState(point.getGuid());
	}

	@Override
	public void onResume() {
		// Timing starts before the load; the load is non-forced, so a resumed but hidden tab does
		// not query.
		initStartTimeData();
		Log.i("fkdyazs", "onResume---");
		loadBooks(false);
        super.onResume();
    }

	@Override
	public void onPause() {
		// pageEventModel is created in onResume, which always precedes onPause, so it is set here.
		saveOneMinuteUserData();
		super.onPause();
	}

	private void initStartTimeData(){
		startTime = System.currentTimeMillis();
		pageEventModel = new PageEventModel();
		clickarray = new ArrayList<>();
	}

	private void saveOneMinuteUserData(){
		pageEventModel.setName("ShelfFragment");//原书架点击
		OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
	}

	//显示加载的dialog
	private Dialog mCurrentDialog = null;
	private void showLoadingDialog() {
		// Only the first call builds and shows a dialog; later calls find mCurrentDialog set and
		// do nothing.
		if (mCurrentDialog == null){
			if (mContext == null){
				return;
			}
			mCurrentDialog = new ARDialog(mContext);
			View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_book_loading_layout, null);
			mCurrentDialog.setContentView(dialogView);
			View loadingView = dialogView.findViewById(R.id.iv_loading);
			ARUtil.getInstance().startAnimDrawable(loadingView);
			mCurrentDialog.setCancelable(false);
			mCurrentDialog.setCanceledOnTouchOutside(false);
			mCurrentDialog.show();
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void loginResp(ShelfLoginMsg shelfLoginMsg){
		if (shelfLoginMsg != null){
			// Only type 4 is handled: the holder at the given adapter position is clicked again,
			// and nothing happens if that position has no bound holder.
			if (shelfLoginMsg.getType() == 4){
				int position = shelfLoginMsg.getBookPosition();
				ShelfAdapter.ShelfHodler shelfHodler = (ShelfAdapter.ShelfHodler)mShelfRecyclerView.findViewHolderForAdapterPosition(position);
				if (shelfHodler != null){
					shelfHodler.autoClick();
				}
			}
		}
	}


	public class MyBookBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null  && TextUtils.equals(intent.getAction(), OPEN_BOOK_ACTION)){
				String bookGuid = intent.getStringExtra("bookGuid");
				if (mContext == null || bookGuid == null){
					return;
				}
				// A GUID with no database record is ignored, so no loading dialog appears.
				final Book book = MXRDBManager.getInstance(mContext).getBook(bookGuid);
				if (book != null){
					showLoadingDialog();
					// The book opens after 4000 ms, with the loading dialog shown until then. The
					// post is kept if the page is hidden first.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ARUtil.getInstance().openBook(book, mContext);
							if (mCurrentDialog != null && mCurrentDialog.isShowing()){
								mCurrentDialog.dismiss();
							}
						}
					}, 4000);
				}
			}
		}
	}
    
	private ItemTouchHelper mItemTouchHelper;


	public interface MenuCallback {
		/**
		 * 批量制作
		 */
		@Deprecated
		void makeBook();
		/**
		 * 批量删除
		 */
		void edit();
		/**
		 * 购买历史
		 */
		void purchaseHistory();
		/**
		 * 更新绘本
		 */
		void updateBook();
	}
}
