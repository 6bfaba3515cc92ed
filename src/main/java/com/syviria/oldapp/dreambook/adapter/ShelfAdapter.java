/*
 * Binds a list of Book entries into RecyclerView cells for the bookshelf, in a grid or list
 * layout, with an optional add-book cell after the last book, and routes taps on those cells into
 * download, upload, open-book or edit-selection flows. Binding reads each Book's load type, load
 * state and percentages to set progress widgets and subtitles, and it can also rewrite a Book's
 * load state and pause its transfer when the book needs an update. Edit mode is the static flag
 * ShelfFragment.sIsEdit, which other code shares. The selected books live in the map given to
 * setEditItems, keyed by GUID, and the owning screen hears about taps, checks and edit toggles
 * through EditListener. Drag reordering changes the item list in place, and moveDone stores the
 * new order for the current shelf type; a refresh requested during a drag waits until the drag
 * ends.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.ShelfEggActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.ImageCache;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.RoundRectangleTransform;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.oldapp.dreambook.view.touchhelper.ItemTouchHelperAdapter;
import com.syviria.oldapp.dreambook.view.touchhelper.ItemTouchHelperViewHolder;
import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;
import com.syviria.oldapp.dreambook.view.widget.BookProgressGroup;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance is the click, long-click, checked-change and touch listener for every
 * holder it creates. Handlers therefore find the book and position through view tags rather than
 * through fields.
 */
public class ShelfAdapter extends RecyclerView.Adapter<ShelfAdapter.ViewHolder>
        implements View.OnLongClickListener, CompoundButton.OnCheckedChangeListener
        , View.OnClickListener, ItemTouchHelperAdapter, View.OnTouchListener
        , BookDetailUtils.BookDetail {
    private final static String TAG = "ShelfAdapter";
    /**
     * Values for setLayoutType. Only LAYOUT_TYPE_LIST changes which layout is inflated; any other
     * value gives the grid layouts.
     */
    public final static int LAYOUT_TYPE_GRID = 0;
    public final static int LAYOUT_TYPE_LIST = 1;
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on to choose
     * the layout and holder class.
     */
    private final int SHELF_ITEM = 0;
    private final int SHELF_FOLDER_ITEM = 1;
    private final int SHELF_ADD = 2;
    private final int DURATION_TIME = 500;
    private int mLayoutType = LAYOUT_TYPE_GRID;
    /**
     * Set by onTouch on ACTION_DOWN and by onItemSelected, and cleared on ACTION_UP, ACTION_CANCEL
     * and in onItemClear. While it is true, updataUI only records a pending refresh.
     */
    private boolean mDragging = false;    //当前是否在拖动
    /**
     * Set by updataUI when it is called during a drag. onItemClear runs that refresh once and then
     * clears the flag.
     */
    private boolean mHasUpdate = false;   //是否有刷新操作

    protected MainManageActivity mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * This is the caller's list, changed in place by onItemMove and onItemDismiss, so the owner
     * sees reorders and removals without copying.
     */
    private List<Book> mShelfItems;
    /**
     * Selection map keyed by book GUID, supplied through setEditItems. showBookItem, onLongClick
     * and onCheckedChanged use it without a null check, so it must be set before edit mode can be
     * entered.
     */
    private HashMap<String, Book> mEditItems;
    /**
     * When true and edit mode is off, one add-book cell follows the books; getItemCount and
     * isAddPosition both depend on it.
     */
    protected boolean mNeedAdd = false;
    private EditListener mEditListener;
    /**
     * Shelf kind that moveDone compares with the ShelfFragment type constants to decide which
     * stored order index to write.
     */
    private int mType;
    private OnStartDragListener mDragStartListener;
    private Paint mPaint;
    /**
     * Books grouped under the category-6666 shelf entry. Their read, download and update flags
     * drive that entry's state, and clickBook opens ShelfEggActivity at the list index of the
     * first one.
     */
    private List<Book> eggItems;
    /**
     * Holds the last value read from the "newEgg" preference in onBindViewHolder. clickBook and
     * clickSearchBook write false to that preference.
     */
    private boolean newEgg = false;

    public ShelfAdapter(MainManageActivity context, List<Book> items, OnStartDragListener dragStartListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mShelfItems = items;
        mDragStartListener = dragStartListener;
        mPaint = new Paint();
        // Converts 13dp to pixels for the current screen density; for example, at density 3.0 this
        // gives 39px.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Only onCreateViewHolder reads this, so holders that already exist keep their old layout
     * until they are created again.
     */
    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setEditListener(EditListener editListener) {
        mEditListener = editListener;
    }

    public void setEditItems(HashMap<String, Book> editItems) {
        mEditItems = editItems;
    }

    public List<Book> getEggItems() {
        return eggItems;
    }

    public void setEggItems(List<Book> eggItems) {
        this.eggItems = eggItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell sits at index mShelfItems.size(), just past the last book; every other
        // position holds a book.
        if (isAddPosition(position)) {
            return SHELF_ADD;
        } else {
            return SHELF_ITEM;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For a viewType not listed below, holder stays null.
        ViewHolder holder = null;
        View view;
        switch (viewType) {
            case SHELF_ITEM:
                if (mLayoutType == LAYOUT_TYPE_LIST) {
                    view = mLayoutInflater.inflate(R.layout.shelf_list_item, parent, false);
                } else {
                    view = mLayoutInflater.inflate(R.layout.shelf_grid_item, parent, false);
                }
                // ShelfHodler registers this adapter as the root click listener, and the
                // ViewHolder constructor adds the long-click and checkbox listeners.
                holder = new ShelfHodler(view);
                break;
            case SHELF_FOLDER_ITEM:
                if (mLayoutType == LAYOUT_TYPE_LIST) {
                    view = mLayoutInflater.inflate(R.layout.shelf_list_folder_item, parent, false);
                } else {
                    view = mLayoutInflater.inflate(R.layout.shelf_grid_folder_item, parent, false);
                }
                holder = new ShelfFolderHodler(view);
                break;
            case SHELF_ADD:
                // The add cell reuses the grid book layout with its texts, progress and checkbox
                // hidden and the add image as the icon background. Removing the long-click
                // listener stops it from turning on edit mode. It never gets a tag, and onClick
                // treats a null tag as the add entry.
                view = mLayoutInflater.inflate(R.layout.shelf_grid_item, parent, false);
                holder = new ShelfHodler(view);
                ShelfHodler hodler = (ShelfHodler) holder;
                holder.mBookName.setVisibility(View.INVISIBLE);
                holder.mSubTitle.setVisibility(View.INVISIBLE);
                holder.mProgress.setVisibility(View.GONE);
                hodler.mCheckBox.setVisibility(View.GONE);
                hodler.mBookIcon.setBackgroundResource(R.drawable.shelf_add);
                hodler.mBookIcon.setImageResource(R.drawable.translucent_background_model);
                hodler.itemView.setOnLongClickListener(null);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The add cell has no Book behind it. Its position equals the list size, so reading the
        // list at that index would go out of range.
        if (isAddPosition(position)) {
            return;
        }
        Book book = mShelfItems.get(position);
        switch (getItemViewType(position)) {
            case SHELF_ITEM:
                showBookItem((ShelfHodler) holder, book, position);
                // For the category-6666 entry, the badge decision looks at its eggItems: eggNew
                // becomes true when any one of them is fully downloaded and unread while edit mode
                // is off, and the stored "newEgg" flag is the other condition.
                if (book.getBookCategory() == 6666 && eggItems != null) {
                    boolean eggNew = false;
                    newEgg = PreferenceKit.getBoolean(mContext, "newEgg");
                    for (Book subBook : eggItems) {
                        if (!subBook.hasRead() &&
                                !ShelfFragment.sIsEdit && subBook.getDownloadPercent() >= 100) {
                            eggNew = true;
                            break;
                        }
                    }
                    if (eggNew || newEgg) {
                        holder.bookNew.setVisibility(View.GONE);
                    } else {
                        holder.bookNew.setVisibility(View.GONE);
                    }
                } else if (!book.hasRead() &&
                        !ShelfFragment.sIsEdit && book.getDownloadPercent() >= 100) {
                    holder.bookNew.setVisibility(View.GONE);
                } else {
                    holder.bookNew.setVisibility(View.GONE);
                }
                break;
            case SHELF_FOLDER_ITEM:
                break;
            case SHELF_ADD:
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN starts a drag through mDragStartListener, using the holder stored under
        // tag_position on the touched view, so that tag must be set on any view this listener is
        // attached to. Returning false lets the touch go on to click and long-click handling.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            mDragging = true;
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_position);
            mDragStartListener.onStartDrag(holder);
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP
                || MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return false;
    }

    /**
     * True only for the slot just past the last book, and only when the add cell is enabled and
     * edit mode is off. This matches the extra slot that getItemCount counts.
     */
    private boolean isAddPosition(int position) {
        return mNeedAdd && !ShelfFragment.sIsEdit && position == mShelfItems.size();
    }

    /**
     * The owner sets this while the RecyclerView is computing a layout. RecyclerView rejects
     * data-change notifications during layout computation, so updataUI then posts the refresh
     * instead of calling it directly.
     */
    public boolean mIsComputingLayout = false;

    public void setIsComputingLayout(boolean isComputingLayout) {
        mIsComputingLayout = isComputingLayout;
    }

    /**
     * Refreshes every cell. During a drag it only sets mHasUpdate so the dragged cell is not
     * rebound, and onItemClear calls this method again when the drag ends.
     */
    public void updataUI() {
        if (!mDragging) {
            if (mIsComputingLayout) {
                // new Handler() attaches to the calling thread's looper, so this must be called on
                // a thread that has one, normally the main thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else {
                notifyDataSetChanged();
            }
        } else {
            mHasUpdate = true;
        }
    }

    /**
     * Fills one book cell in order: cover, edit checkbox, name and tags, then the upload or
     * download state, then changes for books that need an update, then a final subtitle and
     * collect-icon pass keyed by load state. Later steps overwrite the visibility and text set by
     * earlier ones, so this order decides what the user sees.
     */
    private void showBookItem(ShelfHodler hodler, Book book, int position) {
        // 设置Book图标
        displayIcon(hodler.mBookIcon, book, R.drawable.book_shelf_cover);

        // 显示编辑模式下的对勾图标
        if (!ShelfFragment.sIsEdit || -5 == book.getLoadState() || book.getBookCategory() == 6666) {
            // The checkbox stays hidden outside edit mode, for load state -5 and for the
            // category-6666 entry. The tag is set in both branches so onCheckedChanged can always
            // find the book.
            hodler.mCheckBox.setTag(book);
            hodler.mCheckBox.setVisibility(View.GONE);
        } else {
            hodler.mCheckBox.setVisibility(View.VISIBLE);
            hodler.mCheckBox.setTag(book);
            // The checked state is restored from mEditItems on every bind, because a recycled
            // holder would otherwise show the previous book's selection.
            if (mEditItems.get(book.getGUID()) != null) {
                hodler.mCheckBox.setChecked(true);
            } else {
                hodler.mCheckBox.setChecked(false);
            }
        }


        // Book图标下面的文字说明
        hodler.mBookName.setText(book.getBookName());
        // onClick and onLongClick read the Book back from this tag.
        hodler.itemView.setTag(book);
        hodler.itemView.setTag(R.id.tag_position_shelf_ar_book, position); // 条目位置，跳转登录时使用
        // LOAD_TYPE_UPLOAD is shown as an upload, every other type as a download.
        if (book.getLoadType() == Book.LOAD_TYPE_UPLOAD) {
            uploadState(hodler, book);
        } else {
            downloadState(hodler, book);
        }
        // For the category-6666 entry, the first sub-book that needs an update puts the entry into
        // state -2 and shows the progress widget in that state; the loop then stops.
        if (book.getBookCategory() == 6666 && eggItems != null) {
            for (Book subBook : eggItems) {
                if (subBook.isNeedUpdate()) {
                    book.setLoadState(-2);
                    hodler.mProgress.setVisibility(View.VISIBLE);
                    hodler.mProgress.setLoadState(-2, book.getLoadType());
                    if (book.getLoadState() == 2) {
                        book.setLoadState(1);
                    }
                    break;
                }
            }

        } else if (book.isNeedUpdate()) {
            if (book.getLoadState() == 2) {
                book.setLoadState(1);
                MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
            }
            book.setLoadState(-2);
            hodler.mProgress.setVisibility(View.VISIBLE);
            hodler.mProgress.setLoadState(-2, book.getLoadType());
            hodler.rlStates.setVisibility(View.GONE);
        }
        // Final subtitle pass. State 4 at 0% shows the collect icon and the not-downloaded text
        // with the reading bar hidden; states 0 and 1 show the paused text; state 2 below 100%
        // shows the downloading text; any other case hides the collect icon. This replaces the
        // subtitle text that downloadState wrote.
        if (book.getBookCategory() == 6666) {    //彩蛋 图片处理
            hodler.bookCollect.setVisibility(View.GONE);
            hodler.rlStates.setVisibility(View.GONE);
        } else if (book.getDownloadPercent() == 0 && book.getLoadState() == 4) {
            hodler.bookCollect.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getResources().getString(R.string.not_downlaod));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
            hodler.vPro.setProgress(0);
            hodler.vPro.setVisibility(View.GONE);
            hodler.rlStates.setVisibility(View.VISIBLE);
        } else if (book.getLoadState() == 1 || book.getLoadState() == 0) {
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getResources().getString(R.string.pause));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
        } else if (book.getLoadState() == 2 && book.getDownloadPercent() < 100f) {
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getText(R.string.downloading));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
        } else hodler.bookCollect.setVisibility(View.GONE);
    }

    // 显示下载状态：下载进度,未下载，已下载，暂停
    private void downloadState(ShelfHodler hodler, Book book) {
        // 下载已完成度
        float percent = book.getDownloadPercent();
        // Below 100% the cell shows the transfer percent and state in the progress widget. At 100%
        // it shows reading progress instead.
        hodler.mProgress.setLoadType(1);
        hodler.vPro.setProgress(0);
        hodler.vPro.setVisibility(View.GONE);
        if (percent < 100) {
            hodler.mProgress.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setVisibility(View.INVISIBLE);
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getText(R.string.downloading));
            hodler.mProgress.setProgress(percent);
            hodler.mProgress.setLoadState(book.getLoadState(), book.getLoadType());
        } else {
            // Reading percentage from hot points, skipped when there are none so there is no
            // division by zero. For example, 3 of 8 points read gives (int)(300 / 8.0) = 37.
            int readPercent = 0;
            if (book.getHotPoints() != 0) {
                readPercent = (int) (book.getReadedHotPoints() * 100.f / book.getHotPoints());
            }
            // On a completed book, state -2 keeps the progress widget visible so the update state
            // is drawn.
            if (book.getLoadState() == -2) {
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(book.getLoadState(), book.getLoadType());
            } else {
                hodler.mProgress.setVisibility(View.GONE);
            }
            hodler.mSubTitle.setVisibility(View.VISIBLE);
            hodler.rlStates.setVisibility(View.VISIBLE);
            // A read book in state -4 shows the audit text with no reading bar.
            if (book.getLoadState() == -4 && book.hasRead()) {
                hodler.mBookName.setText(book.getBookName());
                hodler.mSubTitle.setText(mContext.getString(R.string.state_audit));
                hodler.vPro.setProgress(0);
                hodler.vPro.setVisibility(View.GONE);
            } else if (!book.hasRead()) {
                hodler.mSubTitle.setText(mContext.getString(R.string.not_read));
                hodler.vPro.setProgress(0);
                hodler.vPro.setVisibility(View.GONE);
            } else {
                // For a read book, only book types "0", "113" and "5" keep the subtitle and state
                // row visible. Other types hide them, though the text and bar below are still
                // updated.
                if ("0".equals(book.getBookType()) || "113".equals(book.getBookType()) || "5".equals(book.getBookType())){
                    hodler.mSubTitle.setVisibility(View.VISIBLE);
                    hodler.rlStates.setVisibility(View.VISIBLE);
                } else {
                    hodler.mSubTitle.setVisibility(View.INVISIBLE);
                    hodler.rlStates.setVisibility(View.GONE); }
                hodler.mBookName.setText(book.getBookName());
                hodler.mSubTitle.setText(mContext.getString(R.string.read_finish) + readPercent + "%");
                hodler.vPro.setProgress(readPercent);
                // A 0% reading bar is hidden rather than drawn empty.
                if (readPercent==0){
                    hodler.vPro.setVisibility(View.GONE);
                } else { hodler.vPro.setVisibility(View.VISIBLE); }
            }
        }
        // The category-6666 entry shows neither the subtitle nor the state row, whatever the
        // branches above set.
        if (book.getBookCategory() == 6666) {  //Egg 处理
            hodler.mSubTitle.setVisibility(View.INVISIBLE);
            hodler.rlStates.setVisibility(View.GONE);
        }
    }

    /**
     * Measures a view that has no parent yet and returns its width. Missing layout params default
     * to MATCH_PARENT width and WRAP_CONTENT height. Passing spec 0 acts as an UNSPECIFIED parent,
     * so MATCH_PARENT and WRAP_CONTENT widths measure without a limit and only a fixed width is
     * exact. The height is EXACTLY when positive and UNSPECIFIED otherwise.
     */
    public static int measureView(View viewToMeasure) {  //测量View的宽度
        ViewGroup.LayoutParams lp = viewToMeasure.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int heightSpec;
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        viewToMeasure.measure(widthSpec, heightSpec);
        return viewToMeasure.getMeasuredWidth();
    }

    // 显示上传状态
    private void uploadState(ShelfHodler hodler, Book book) {
        // Upload states -5, -4 and -3 each get their own progress-widget state, and -4 also shows
        // the audit text and state row. Any other state shows percent progress below 100 and marks
        // the widget as finished (3) at 100.
        int state = book.getLoadState();
        float percent = book.getDownloadPercent();
        hodler.mSubTitle.setVisibility(View.INVISIBLE);
        hodler.rlStates.setVisibility(View.INVISIBLE);
        hodler.mProgress.setLoadType(2);
        switch (state) {
            case -5:
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(-5, book.getLoadType());
                break;
            case -4:  // 审核中
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(-4, book.getLoadType());
                hodler.mSubTitle.setText(mContext.getString(R.string.state_audit));
                hodler.mSubTitle.setVisibility(View.VISIBLE);
                hodler.rlStates.setVisibility(View.VISIBLE);
                break;
            case -3:
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(-3, book.getLoadType());
                break;
            default:
                if (percent < 100) {
                    hodler.mProgress.setVisibility(View.VISIBLE);
                    // A running upload (2) that needs an update is moved to paused before its
                    // progress is drawn, so the widget shows it as paused.
                    if (book.getLoadState() == 2 && book.isNeedUpdate()) {
                        book.setLoadState(1);
                        MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
                    }
                    hodler.mProgress.setProgress(percent);
                    hodler.mProgress.setLoadState(book.getLoadState(), book.getLoadType());
                } else  {// 已完成
                    hodler.mProgress.setVisibility(View.GONE);
                    hodler.mProgress.setLoadState(3, book.getLoadType());
                }
                break;
        }

        if (book.getBookCategory() == 6666) {
            hodler.mSubTitle.setVisibility(View.INVISIBLE);
            hodler.rlStates.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses the cover source. A local user image is used when the tag list is exactly "10000"
     * and the cover path is not an http URL; otherwise Picasso loads getBookIconRealPath; with no
     * cover path the default resource is used. Pending Picasso requests are cancelled before an
     * image is set directly, so a late load from a recycled cell cannot replace it.
     */
    private void displayIcon(ImageView bookImage, Book book, int defaultResId){
        if (!TextUtils.isEmpty(book.getCoverImagePath())) {
            if (StringKit.isNotEmpty(book.getBookTagList()) && book.getBookTagList().equals(String.valueOf(10000)) && !book.getCoverImagePath().startsWith("http")) {// 使用用户图片作为封面
                PicassoManager.getInstance().cancelRequest(bookImage);
                String coverPath = ARUtil.getInstance().getUserPicture(book.getGUID()) + "bookCover.png";
                Bitmap coverBitmap = getCoverBitmap(coverPath);
                bookImage.setImageBitmap(coverBitmap);
            } else {
                PicassoManager.getInstance().displayBookIcon(mContext, book.getBookIconRealPath(), bookImage);
            }
        } else {
            PicassoManager.getInstance().cancelRequest(bookImage);
            bookImage.setImageResource(defaultResId);
        }
        // The category-6666 entry ignores the cover chosen above and shows a guide image, using
        // the dark version in edit mode.
        if (book.getBookCategory() == 6666){
            if(isEdit()){
                bookImage.setImageResource(R.drawable.guide_picture_dark);
            } else {
                bookImage.setImageResource(R.drawable.guide_picture);
            }
        }
    }

    /**
     * 通过指定图片路径获取其对应的圆角图片
     * @param picPath 图片路径
     * @return 圆角图片
     */
    public Bitmap getCoverBitmap(String picPath) {
        // Looks in the memory cache first, keyed by the path. On a miss it builds the image,
        // rounds its corners with the login_register_5 dimension as radius, and stores the result.
        // It returns null when the image cannot be created.
        Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(picPath);
        if (null == bitmap) {
            bitmap = ARUtil.getInstance().createChangedImage(picPath);
            if (null != bitmap) {
                RoundRectangleTransform rr = new RoundRectangleTransform(mContext
                        .getResources().getDimension(R.dimen.login_register_5));
                bitmap = rr.transform(bitmap);
            }
            ImageCache.getInstance().addBitmapToCache(picPath, bitmap);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        // The add cell is counted only when it is enabled, edit mode is off and at least one book
        // exists, so an empty shelf shows no add cell.
        if (mNeedAdd && !ShelfFragment.sIsEdit && !mShelfItems.isEmpty()) {
            return mShelfItems.size() + 1;
        } else {
            return mShelfItems.size();
        }
    }

    /**
     * 判断当前是否是书架编辑状态
     */
    public boolean isEdit(){
    	// Reads the static flag in ShelfFragment, so every adapter sees the same edit mode.
    	return ShelfFragment.sIsEdit;
    }

    /**
     * Book 下载、暂停、启动下载事件点击事件
     */
    public void clickDownloadEvent(View view, final Book book) {
        if (book == null) {
            return;
        }
        if (!bookUnlock(book)) return;
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.showNeedUpdateBookDialog(book);
                    }
                });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }

            return;
        }

        int loadState = book.getLoadState();
        switch (loadState) {
            case 0:
            case 1:   // 暂停中
                onPaused(book);
                break;
            case 2:   // 下载状态, 转为暂停
                // Pausing updates the Book and the tapped view's progress widget at once, then
                // asks the manager to pause. The tapped view must contain book_progress.
                book.setLoadState(1);
                BookProgressGroup progressGroup = (BookProgressGroup) view.findViewById(R.id.book_progress);
                progressGroup.setLoadState(1, book.getLoadType());
                MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(book.getGUID(), true);
                break;
            case 4:  // 未下载
                // State 4 with some data already downloaded is treated as a resume rather than a
                // fresh download.
                if (book.getDownloadPercent() <= 0) {
                    needDownload(book);
                } else {
                    onPaused(book);
                }
                break;
        }
    }

    /**
     * Book 下载、暂停、启动下载事件点击事件
     */
    public void clickDownloadEvent(final Book book) {
        if (book == null) {
            return;
        }
        if (!bookUnlock(book)) return;
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.showNeedUpdateBookDialog(book);
                    }
                });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }

            return;
        }

        int loadState = book.getLoadState();
        switch (loadState) {
            case 4:  // 未下载
                if (book.getDownloadPercent() <= 0) {
                    needDownload(book);
                } else {
                    onPaused(book);
                }
                break;
        }
    }

    /**
     * Starts a fresh download after checking, in order, storage permission, network, free disk
     * space and Wi-Fi. Without permission it only requests it (code 101) and returns, so the user
     * has to tap again after granting it. On a network other than Wi-Fi, the download starts only
     * inside the dialog callback.
     */
    private void needDownload(final Book book){ //需要存储权限才能下载
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(mContext)
                    .requestCode(101)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .send();
            return;
        }
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
        if (info == null) {  //没有网络
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else if (FileOperator.isOutOfDiskSpace()){  //磁盘空间不足
            MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder()
                    .content(R.string.out_of_disk_space)
                    .positiveText(mContext.getResources()
                            .getString(R.string.i_see))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            mContext.dismissDialog();
            MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (mEditListener != null) {
                        mEditListener.clickBook(book);
                    }
                    MXRDownloadManager.getInstance(mContext)
                            .ctrlPauseOrWaitToDownload(book.getGUID(), true,
                                    1,true, book);
                }
            });
        } else {
            // The listener is told about the book before the download manager is asked to start
            // it.
            if (mEditListener != null) {
                mEditListener.clickBook(book);
            }
            MXRDownloadManager.getInstance(mContext)
                    .ctrlPauseOrWaitToDownload(book.getGUID(), true,
                            1,true, book);
        }
    }
    /**
     * 继续下载暂停的书籍
     */
    private void onPaused(final Book book) {
        // Resumes a paused download. It runs the same network, disk-space and Wi-Fi checks as
        // needDownload, but has no permission check and uses the three-argument
        // ctrlPauseOrWaitToDownload.
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
        if (info == null) {  //没有网络
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else if (FileOperator.isOutOfDiskSpace()){  //磁盘空间不足
            MaterialDialogUtil.getDialogCtrlView(mContext).getBuilder()
                    .content(R.string.out_of_disk_space)
                    .positiveText(mContext.getResources()
                            .getString(R.string.i_see))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            mContext.dismissDialog();
            MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (mEditListener != null) {
                        mEditListener.clickBook(book);
                    }
                    MXRDownloadManager.getInstance(mContext)
                            .ctrlPauseOrWaitToDownload(book.getGUID(), true,
                                    1);
                }
            });
        } else {
            if (mEditListener != null) {
                mEditListener.clickBook(book);
            }
            MXRDownloadManager.getInstance(mContext)
                    .ctrlPauseOrWaitToDownload(book.getGUID(), true,
                            1);
        }
    }

    /**
     * Upload counterpart of clickDownloadEvent. The update check runs first. Then state 0 or 1
     * resumes the upload, through the non-Wi-Fi prompt when on mobile data, and state 2 pauses it
     * and offers a dialog to cancel the upload or keep it paused.
     */
    private void clickUploadEvent(final Book book) {
        if (book == null) {
            return;
        }
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.showNeedUpdateBookDialog(book);
                    }
                });
            } else {

                mContext.showNeedUpdateBookDialog(book);
            }

            return;
        }

        final Book mBook = book;
        int loadState = book.getLoadState();
        switch (loadState) {
            case 0:
            case 1:   // 暂停中
                NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
                if (info == null) {
                    MethodUtil.getInstance().showCustomToast(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    mContext.dismissDialog();
                    MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(mBook.getGUID());
                        }
                    });
                } else {
                    MxrUploadManger.getInstance().ctrlPauseOrWaitToUpload(mBook.getGUID());
                }
                break;
            case 2:   // 处于上传状态时
                // The upload is paused before the dialog appears, so closing the dialog without
                // choosing leaves it paused.
                book.setLoadState(1);
                MxrUploadManger.getInstance().ctrlUploadToPause(mBook.getGUID());
                final MaterialDialog mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
                mCurrentDialog.setContent(R.string.upload_content_cancel);
                mCurrentDialog.setActionButton(DialogAction.POSITIVE, mContext.getResources().getText(R.string.upload_cancel));
                mCurrentDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // MoreClickPreventUtil drops a repeated tap, so the cancel request is not
                        // sent twice.
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        ctrlUploadToCancel(mBook.getGUID());
                        mCurrentDialog.dismiss();
                    }
                });
                mCurrentDialog.setActionButton(DialogAction.NEGATIVE, mContext.getResources().getText(R.string.upload_pause));
                mCurrentDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (MoreClickPreventUtil.isDoubleClick()) {
                            return;
                        }
                        MxrUploadManger.getInstance().ctrlUploadToPause(mBook.getGUID());
                        mCurrentDialog.dismiss();
                    }
                });
                mCurrentDialog.show();
                break;
            default:
                break;
        }
    }
    /**
     * 判断 Book 是否可以解锁
     */
    private boolean bookUnlock(Book book) {
        if (book.getDownloadPercent() != 0) {  //已下载过的 本地已解锁
            return true;
        } else if (!book.isExternalUnlock()) {  //不是外部解锁
            return true;
        } else if (DBActivationManager.getInstance().isBookActivated(mContext, book.getGUID())) { //激活码已经解锁
            return true;
        } else {
            new UnlockBook(mContext, book).unlockBook(1);
            return false;
        }
    }

    /**
     * Cancels an upload on the server. It needs a network, posts userID and bookGUID through
     * encryptionBody, decrypts the response Body with Cryption, shows the usedCoinNum message and
     * then removes the upload item locally. An error response, or a body that is not JSON, leaves
     * the local item in place.
     */
    private void ctrlUploadToCancel(String guid) {
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
        if (info == null) {
            MethodUtil.getInstance().showCustomToast(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
            return;
        }
        final String guidFinal = guid;
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.DIY_UPLOAD_CANCEL_COIN, null
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response, mContext)) {
                    return;
                }
                // The payload is an encrypted string under "Body", so it is decrypted before it is
                // parsed.
                String body = response.optString("Body");
                body = Cryption.decryption(body);
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when the field is missing, so the message then shows 0.
                    int usedCoinNum = json.optInt("usedCoinNum");
                    MaterialDialog mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);
                    mCurrentDialog.getBuilder()
                            .content(mContext.getResources().getString(R.string.cancel_upload_message, usedCoinNum))
                            .positiveText(mContext.getResources().getString(R.string.i_see))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    MxrUploadManger.getInstance().ctrlRemoveItem(guidFinal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged; no message is shown and the upload item stays.
                MXRDebug.print("error");

            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userID", MXRDBManager.getInstance(mContext).getLoginUserID());
                params.put("bookGUID", guidFinal);
                return encryptionBody(params);
            }

        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Book 中心区域点击事件
     */
    public void clickItemEvent(final Book book) {
        if (book == null) {
            return;
        }
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mContext.showNeedUpdateBookDialog(book);
                    }
                });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }

            return;
        }

        if (ShelfFragment.sIsEdit) {      // 编辑状态下
            return;
        } else if(("1".equals(book.getBookType()) || "4".equals(book.getBookType()))
                && !((MainApplication)mContext.getApplicationContext()).hasEnoughMemory()
                && ARUtil.getInstance().canShowNotTipDialog(mContext)) {
            mContext.showBookNotEnoughMemDialog(book);
        } else {
            // 书籍显示状态弹框
            if (MaterialDialogUtil.showBookStatusDialogIfNeed(mContext, book, mEditListener)) {
                return;
            }
            // 打开书籍
            ARUtil.getInstance().openBook(book, mContext);
            mEditListener.clickBook(book);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // A repeated tap within MoreClickPreventUtil's window is ignored.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.shelf_item_root) {
            if (v.getTag() == null) { // 添加图书入口
                DataStatistics.getInstance(mContext).clickShelfPlus();
                if (mContext instanceof MainManageActivity) {
                    mContext.showBookStoreTab();
                }
            } else { // 显示正常书籍
                Book book = (Book) v.getTag();
                if (isEdit()) { // 编辑状态, 选中
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.iv_check);
                    checkBox.performClick();
                } else { // 非编辑状态
                    clickBook(v, book);
                }
            }
        }
    }

    /**
     * Routes a tap made outside edit mode. The category-6666 entry clears "newEgg" and opens
     * ShelfEggActivity. A signed-out user is sent to login with the cell position. Otherwise the
     * download percent decides what happens next.
     */
    private void clickBook(View v, Book book){
        if(book.getBookCategory() == 6666){
            PreferenceKit.putBoolean(mContext, "newEgg",false);
            Intent intent = new Intent(mContext, ShelfEggActivity.class);
            // eggIndex is the position of the first egg item within mShelfItems, or -1 if that
            // item is not in this list. eggItems must be non-null and non-empty here.
            intent.putExtra("eggIndex", mShelfItems.indexOf(eggItems.get(0)));
            mContext.startActivity(intent);
        } else {

            if (!MethodUtil.getInstance().isUserLogin(mContext)) {
                // The position comes from the tag_position_shelf_ar_book tag set in showBookItem
                // and is parsed from its string form; it stays -1 when the tag is absent.
                Object posObj = v.getTag(R.id.tag_position_shelf_ar_book);
                int position = -1;
                if (posObj != null) {
                    position = Integer.parseInt(posObj.toString());
                }
                MethodUtil.getInstance().goLoginForShelf(mContext, 4, position);
            } else if (book.getDownloadPercent() < 100f) {
                // Under 100 percent: LOAD_TYPE_UPLOAD goes to the upload handler, never-downloaded
                // books fetch their details first (onDetailSuccess then starts them), and partly
                // downloaded ones go to the download handler; complete books open below.
                if (book.getLoadType() == Book.LOAD_TYPE_UPLOAD) {
                    clickUploadEvent(book);
                } else if (book.getDownloadPercent() <= 0){
                    NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
                    if (info == null) {
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.shelf_network_bad), Toast.LENGTH_SHORT);
                        // Centre gravity places the no-network toast in the middle of the screen.
                        toast.setGravity(Gravity.CENTER, 0 , 0);
                        toast.show();
                    }  else {
                        BookDetailUtils.getBookDetail(book.getGUID(),this,false);
                    }
                } else {
                    clickDownloadEvent(v, book);
                }
            } else {
                clickItemEvent(book);
            }
        }
    }

    /**
     * Same routing as clickBook, but with no login check and no view. Partly downloaded books use
     * the view-less clickDownloadEvent, which acts only on state 4.
     */
    public void clickSearchBook(final Book book){
        if(book.getBookCategory() == 6666){
            PreferenceKit.putBoolean(mContext, "newEgg",false);
            Intent intent = new Intent(mContext, ShelfEggActivity.class);
            intent.putExtra("eggIndex", mShelfItems.indexOf(eggItems.get(0)));
            mContext.startActivity(intent);
        } else {

            if (book.getDownloadPercent() < 100f) {
                if (book.getLoadType() == Book.LOAD_TYPE_UPLOAD) {
                    clickUploadEvent(book);
                } else if (book.getDownloadPercent() <= 0){
                    NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(mContext);
                    if (info == null) {
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.shelf_network_bad), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0 , 0);
                        toast.show();
                    }  else {
                        BookDetailUtils.getBookDetail(book.getGUID(),this,false);
                    }
                } else {
                    clickDownloadEvent(book);
                }
            } else {
                clickItemEvent(book);
            }
        }
    }
    @Override
    public void onDetailSuccess(Book book) {
        if(book!=null){
            book.setLoadState(4);
            clickDownloadEvent(book);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        mShelfItems.add(toPosition, mShelfItems.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        mShelfItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void moveDone() {
        switch (mType) {
            case ShelfFragment.TYPE_READED:
                DBBookShelfManager.getInstance().updateReadIndex(mContext, mShelfItems);
                break;
            case ShelfFragment.TYPE_DOWNLOADED:
                DBBookShelfManager.getInstance().updateDownloadIndex(mContext, mShelfItems);
                break;
            case ShelfFragment.TYPE_LIKE:
                // The liked shelf saves a copy of the list, so changes the manager makes to that
                // list do not reach mShelfItems.
                List<Book> books = new ArrayList<>();
                books.addAll(mShelfItems);
                if (eggItems != null && !eggItems.isEmpty()) {
                }
                DBBookShelfManager.getInstance().updateOrderIndex(mContext, books);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        DataStatistics.getInstance(mContext).longPressBookEditor();
        ShelfFragment.sIsEdit = true;
        Book book = (Book) v.getTag();
        if (ShelfFragment.sIsEdit && book.getBookCategory()!=6666) {
            mEditItems.put(book.getGUID(), book);
        }
        if (mEditListener != null) {
            mEditListener.editChange(ShelfFragment.sIsEdit);
        }
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Book book = (Book) buttonView.getTag();
        if(book.getBookCategory()!=6666) {
            if (isChecked && book != null) {
                mEditItems.put(book.getGUID(), book);
            } else {
                mEditItems.remove(book.getGUID());
            }
            if (mEditListener != null) {
                mEditListener.checkItem(mEditItems);
            }
        }
    }

    /**
     * Holder for the folder layouts. It exposes four content icons, in order 0 to 3, through
     * mBooksIcons, and here only the root click is wired.
     */
    public class ShelfFolderHodler extends ViewHolder {
        public ViewGroup mFolderConent;
        public ImageView mBookIcon_0;
        public ImageView mBookIcon_1;
        public ImageView mBookIcon_2;
        public ImageView mBookIcon_3;
        public ArrayList<ImageView> mBooksIcons = new ArrayList<>();

        public ShelfFolderHodler(View itemView) {
            super(itemView);
            mFolderConent = (ViewGroup) itemView.findViewById(R.id.rl_content);
            mBookIcon_0 = (ImageView) itemView.findViewById(R.id.iv_content_0);
            mBookIcon_1 = (ImageView) itemView.findViewById(R.id.iv_content_1);
            mBookIcon_2 = (ImageView) itemView.findViewById(R.id.iv_content_2);
            mBookIcon_3 = (ImageView) itemView.findViewById(R.id.iv_content_3);
            mBooksIcons.add(mBookIcon_0);
            mBooksIcons.add(mBookIcon_1);
            mBooksIcons.add(mBookIcon_2);
            mBooksIcons.add(mBookIcon_3);
            itemView.setOnClickListener(ShelfAdapter.this);
        }
    }


    /**
     * Base holder for every cell type. It finds the shared widgets and sets the adapter as
     * checkbox and long-click listener; subclasses add views specific to their layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView mBookName;
        protected TextView mSubTitle;
        protected BookProgressGroup mProgress;
        protected CheckBox mCheckBox;
        protected ImageView mBookCategory;
        protected ImageView bookNew;

        public ViewHolder(View itemView) {
            super(itemView);
            mBookName = (TextView) itemView.findViewById(R.id.tv_name);
            mSubTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            mProgress = (BookProgressGroup) itemView.findViewById(R.id.book_progress);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.iv_check);
            mBookCategory = (ImageView) itemView.findViewById(R.id.book_category);
            bookNew = (ImageView) itemView.findViewById(R.id.icon_new);
            // Every layout used with these holders must contain iv_check, because the listener is
            // set without a null check.
            mCheckBox.setOnCheckedChangeListener(ShelfAdapter.this);
            itemView.setOnLongClickListener(ShelfAdapter.this);
        }
    }

    /**
     * Holder for book cells and the add cell. As an ItemTouchHelperViewHolder it enlarges the cell
     * while it is dragged and records the drag in mDragging.
     */
    public class ShelfHodler extends ViewHolder implements ItemTouchHelperViewHolder {
        public ViewGroup mFolderConent;
        public ImageView mBookIcon;
        protected ImageView mUpdateView;
        private RelativeLayout rlStates;
        private ProgressBar vPro;
        private View itemViewOut;
        private ImageView bookCollect;

        public ShelfHodler(View itemView) {
            super(itemView);
            itemViewOut = itemView;
            vPro= (ProgressBar) itemView.findViewById(R.id.vPro);
            rlStates= (RelativeLayout) itemView.findViewById(R.id.rl_states);
            bookCollect= (ImageView) itemView.findViewById(R.id.book_collect);
            mFolderConent = (ViewGroup) itemView.findViewById(R.id.rl_content);
            mBookIcon = (ImageView) itemView.findViewById(R.id.iv_content);
            mUpdateView = (ImageView) itemView.findViewById(R.id.iv_update);
            itemView.setOnClickListener(ShelfAdapter.this);
        }

        /**
         * Simulates a tap on the cell, which goes through onClick and its double-tap guard.
         */
        public void autoClick() { // 模拟点击条目
            if (null != itemViewOut) {
                itemViewOut.performClick();
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setScaleX(1.05f);
            itemView.setScaleY(1.05f);
            mDragging = true;
        }

        @Override
        public void onItemClear() {
            mDragging = false;
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
            if (mHasUpdate) {
                updataUI();
                mHasUpdate = false;
            }
        }
    }

    /**
     * Callbacks to the owning screen: a book was tapped or started, the selection map changed,
     * edit mode was toggled, or a book is to be deleted.
     */
    public interface EditListener {
        public void clickBook(Book book);

        public void checkItem(HashMap<String, Book> items);

        public void editChange(boolean isEdit);

        public void onDeleteBook(Book deleteBook);
    }


}
