/*
 * Binds a list of Book objects to RecyclerView cells for a shelf screen, in grid or list layouts
 * with an optional trailing add cell. Each cell shows the book's cover, name, subtitle and
 * progress widget, chosen from its load type, load state and percent. Taps, long presses and
 * checkbox changes are all routed back to this adapter as listener. A long press turns on the
 * static edit flag in ShelfEggFragment and fills mEditItems, and checkbox toggles keep that map
 * current. Plain taps go through clickBook to login, upload control, a detail fetch then download,
 * download pause or resume, or opening the book. Drags reorder mShelfItems in place, and moveDone
 * persists the order according to mType; while a drag is active, updataUI holds refreshes until
 * onItemClear.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.adapter.ShelfAdapter.EditListener;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.ShelfEggFragment;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDetailUtils.BookDetail;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.ImageCache;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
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

public class ShelfEggAdapter extends Adapter<ShelfEggAdapter.ViewHolder>
        implements OnLongClickListener, OnCheckedChangeListener,
        OnClickListener, ItemTouchHelperAdapter, OnTouchListener, BookDetail {

    /**
     * Values for setLayoutType; onCreateViewHolder tests only for LAYOUT_TYPE_LIST, so any other
     * value gives the grid layouts.
     */
    public static final int LAYOUT_TYPE_GRID = 0;
    public static final int LAYOUT_TYPE_LIST = 1;

    /**
     * Looks up the views shared by book and folder cells and points the checkbox and long press of
     * every cell back at the one enclosing adapter.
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
            mProgress = (BookProgressGroup) itemView
                    .findViewById(R.id.book_progress);
            mCheckBox = (CheckBox) itemView
                    .findViewById(R.id.iv_check);
            mBookCategory = (ImageView) itemView
                    .findViewById(R.id.book_category);
            bookNew = (ImageView) itemView.findViewById(R.id.icon_new);
            // Each inflated layout must contain iv_check, because this call runs on the result of
            // findViewById without a check.
            mCheckBox.setOnCheckedChangeListener(ShelfEggAdapter.this);
            itemView.setOnLongClickListener(ShelfEggAdapter.this);
        }

    }

    /**
     * Holder for book cells and the add cell; it also receives the drag callbacks, which scale the
     * cell and flip the adapter's mDragging flag that updataUI reads.
     */
    public class ShelfEggHodler extends ViewHolder implements ItemTouchHelperViewHolder {
        private View itemViewOut;
        private RelativeLayout rlStates;
        private ImageView bookCollect;
        public ViewGroup mFolderConent;

        public ImageView mBookIcon;
        protected ImageView mUpdateView;

        public ShelfEggHodler(View itemView) {
            super(itemView);
            // Kept so autoClick can fire a real click that goes through the adapter's onClick,
            // including its double-click guard and tag checks.
            itemViewOut = itemView;
            rlStates = (RelativeLayout) itemView.findViewById(R.id.rl_states);
            bookCollect = (ImageView) itemView.findViewById(R.id.book_collect);
            mFolderConent = (ViewGroup) itemView
                    .findViewById(R.id.rl_content);
            mBookIcon = (ImageView) itemView
                    .findViewById(R.id.iv_content);
            mUpdateView = (ImageView) itemView.findViewById(R.id.iv_update);
            itemView.setOnClickListener(ShelfEggAdapter.this);
        }

        public void autoClick() {
            if (itemViewOut != null)
                itemViewOut.performClick();
        }

        /**
         * Drag start: the cell is enlarged to 105% and mDragging is set, so updataUI stores
         * refresh requests instead of rebinding mid-drag.
         */
        @Override
        public void onItemSelected() {
            itemView.setScaleX(1.05f);
            itemView.setScaleY(1.05f);
            mDragging = true;
        }

        /**
         * mDragging is cleared before updataUI is called; in the other order updataUI would only
         * set mHasUpdate again and the held refresh would be lost.
         */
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
     * Holder for folder cells with four cover slots, gathered into mBooksIcons in slot order 0 to
     * 3 so callers can fill them by index.
     */
    public class ShelfFolderHodler extends ViewHolder {

        public ImageView mBookIcon_0, mBookIcon_1, mBookIcon_2, mBookIcon_3;
        public ViewGroup mFolderConent;

        public ArrayList<ImageView> mBooksIcons = new ArrayList<ImageView>();

        public ShelfFolderHodler(View itemView) {
            super(itemView);
            mFolderConent = (ViewGroup) itemView
                    .findViewById(R.id.rl_content);
            mBookIcon_0 = (ImageView) itemView
                    .findViewById(R.id.iv_content_0);
            mBookIcon_1 = (ImageView) itemView
                    .findViewById(R.id.iv_content_1);
            mBookIcon_2 = (ImageView) itemView
                    .findViewById(R.id.iv_content_2);
            mBookIcon_3 = (ImageView) itemView
                    .findViewById(R.id.iv_content_3);

            mBooksIcons.add(mBookIcon_0);
            mBooksIcons.add(mBookIcon_1);
            mBooksIcons.add(mBookIcon_2);
            mBooksIcons.add(mBookIcon_3);

            itemView.setOnClickListener(ShelfEggAdapter.this);
        }
    }

    /**
     * The activity doubles as the context for resources, dialogs and managers, and it supplies
     * dismissDialog and the update and memory dialogs used by the click handlers.
     */
    protected MainManageActivity mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Stored as the same list the caller passed; onItemMove and onItemDismiss edit it in place, so
     * the caller sees the new order and removals.
     */
    private List<Book> mShelfItems;

    private EditListener mEditListener;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int SHELF_ITEM = 0;

    private final int SHELF_FOLDER_ITEM = 1;

    private final int SHELF_ADD = 2;

    private final int DURATION_TIME = 500;

    /**
     * Selected books keyed by GUID, so a book is held once however often it is checked. Supplied
     * from outside through setEditItems and read or written by showBookItem, onLongClick and
     * onCheckedChanged, so it must be set before edit mode is entered.
     */
    private HashMap<String, Book> mEditItems;

    private int mLayoutType = LAYOUT_TYPE_GRID;

    /**
     * Text size is set by the constructor to 13 dp converted to pixels for the current display.
     */
    private Paint mPaint;

    /**
     * Picks which order moveDone writes: 0 calls updateReadIndex, 1 calls updateDownloadIndex, 2
     * calls updateOrderIndexEgg with eggIndex; other values write nothing.
     */
    private int mType;

    /**
     * Only passed to updateOrderIndexEgg when mType is 2.
     */
    int eggIndex;

    // 是否在拖动
    private boolean mDragging = false;

    // 是否有数据更新
    private boolean mHasUpdate = false;

    private ArrayList<Book> mTempShelfItems = new ArrayList<>();

    /**
     * When true and not in edit mode, a trailing add cell follows the books (see getItemCount and
     * isAddPosition).
     */
    protected boolean mNeedAdd = false;

    public void setEggIndex(int eggIndex) {
        this.eggIndex = eggIndex;
    }

    /**
     * Read only when a holder is created, so holders inflated earlier keep their old layout.
     */
    public void setLayoutType(int layoutType) {
        this.mLayoutType = layoutType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * The listener receives clickBook, editChange and checkItem calls; some paths test it for null
     * and clickItemEvent calls it directly.
     */
    public void setEditListener(
            ShelfAdapter.EditListener uploadListener) {
        this.mEditListener = uploadListener;
    }

    public void setEditItems(HashMap<String, Book> editBooks) {
        this.mEditItems = editBooks;
    }

    /**
     * The drag listener given here is what onTouch calls to start a drag; the inflater is bound to
     * the activity so cells pick up its theme.
     */
    public ShelfEggAdapter(MainManageActivity activity,
                           List<Book> shelfItems, OnStartDragListener dragStartListener) {
        mContext = activity;
        this.mLayoutInflater = LayoutInflater.from(activity);
        this.mShelfItems = shelfItems;
        this.mDragStartListener = dragStartListener;

        mPaint = new Paint();
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                activity.getResources().getDisplayMetrics()));
    }

    /**
     * Only SHELF_ITEM or SHELF_ADD is returned. Example: mNeedAdd true, not editing, 5 books gives
     * positions 0 to 4 as SHELF_ITEM and position 5 as SHELF_ADD.
     */
    @Override
    public int getItemViewType(int position) {
        int type = SHELF_ITEM;
        if (isAddPosition(position)) {
            type = SHELF_ADD;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder hodler = null;
        switch (viewType) {
            case SHELF_ITEM: {
                View view = null;
                if (mLayoutType == LAYOUT_TYPE_LIST) {
                    view = mLayoutInflater.inflate(R.layout.shelf_list_item, parent,
                            false);
                } else {
                    view = mLayoutInflater.inflate(R.layout.shelf_grid_item, parent,
                            false);
                }
                hodler = new ShelfEggHodler(view);

                break;
            }
            // The add cell always uses the grid layout, even in list mode. Its text, progress and
            // checkbox are hidden, and its cover shows the shelf_add background under a
            // translucent image.
            case SHELF_ADD: {
                View view = mLayoutInflater.inflate(R.layout.shelf_grid_item, parent,
                        false);
                hodler = new ShelfEggHodler(view);
                ShelfEggHodler shelfEggHodler = (ShelfEggHodler) hodler;
                hodler.mBookName.setVisibility(View.INVISIBLE);
                hodler.mSubTitle.setVisibility(View.INVISIBLE);
                hodler.mProgress.setVisibility(View.GONE);
                shelfEggHodler.mCheckBox.setVisibility(View.GONE);

                shelfEggHodler.mBookIcon.setBackgroundResource(R.drawable.shelf_add);
                shelfEggHodler.mBookIcon.setImageResource(R.drawable.translucent_background_model);
                // Removing the long-press listener keeps the add cell from entering edit mode; its
                // tag is never set, so onLongClick would read a null book.
                shelfEggHodler.itemView.setOnLongClickListener(null);
                break;
            }
            case SHELF_FOLDER_ITEM: {
                View view = null;
                if (mLayoutType == LAYOUT_TYPE_LIST) {
                    view = mLayoutInflater.inflate(
                            R.layout.shelf_list_folder_item, parent, false);
                } else {
                    view = mLayoutInflater.inflate(
                            R.layout.shelf_grid_folder_item, parent, false);
                }
                hodler = new ShelfFolderHodler(view);
                break;
            }
        }
        return hodler;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The add cell is not bound, so its item view tag stays null; onClick reads a null tag as
        // a tap on the plus cell.
        if (isAddPosition(position)) {
            return;
        }
        final Book bookModel = mShelfItems.get(position);
        // Every position that is not the add position is bound as a ShelfEggHodler.
        showBookItem((ShelfEggHodler) holder, bookModel, position);
        if (!bookModel.hasRead() && !ShelfEggFragment.sIsEdit && bookModel.getDownloadPercent() == 100) {
            holder.bookNew.setVisibility(View.GONE);
        } else {
            holder.bookNew.setVisibility(View.GONE);
        }
    }

    /**
     * Given by the constructor; onTouch hands it the holder that should start dragging.
     */
    private OnStartDragListener mDragStartListener;

    /**
     * ACTION_DOWN marks a drag as active and asks the listener to start one for the holder stored
     * under tag_position; up or cancel clears the flag. It returns false so the view still gets
     * its normal click and long-press handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            this.mDragging = true;
            ViewHolder hodler = (ViewHolder) v.getTag(R.id.tag_position);
            mDragStartListener.onStartDrag(hodler);
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP
                || MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {
            this.mDragging = false;
        }
        return false;
    }

    /**
     * The add cell is the slot one past the last book. Example: with 3 books and mNeedAdd on
     * outside edit mode, position 3 is the add cell; in edit mode, no position is.
     */
    private boolean isAddPosition(int position) {
        return mNeedAdd && !ShelfEggFragment.sIsEdit
                && position == mShelfItems.size();
    }

    /**
     * Entry point for refreshing the whole list. During a drag, only mHasUpdate is set, and
     * ShelfEggHodler.onItemClear runs the refresh when the drag ends.
     */
    public void updataUI() {
        if (!mDragging)
            notifyDataSetChanged();
        else {
            mHasUpdate = true;
        }
    }

    /**
     * Later steps overwrite what earlier ones set. The cover, checkbox, name and tags come first,
     * then the upload or download state, then the needs-update override, and last the subtitle
     * block that reads the possibly changed load state.
     */
    private void showBookItem(ShelfEggHodler hodler, Book bookInfo, int position) {
        displayIcon(hodler.mBookIcon, bookInfo, R.drawable.book_shelf_cover);
        // The checkbox appears in edit mode for every load state except -5, and its checked state
        // mirrors membership in mEditItems.
        if (ShelfEggFragment.sIsEdit && -5 != bookInfo.getLoadState()) {
            hodler.mCheckBox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked. setChecked can fire onCheckedChanged, which must
            // then see this book and not the one the recycled checkbox held before.
            hodler.mCheckBox.setTag(bookInfo);
            if (mEditItems.get(bookInfo.getGUID()) != null) {
                hodler.mCheckBox.setChecked(true);
            } else {
                hodler.mCheckBox.setChecked(false);
            }
        } else {
            hodler.mCheckBox.setVisibility(View.GONE);
        }

        hodler.mBookName.setText(bookInfo.getBookName());
        // The plain tag feeds onClick and onLongClick, tag_position also holds the book, and
        // tag_position_shelf_egg holds the adapter position that clickBook sends to the login
        // screen.
        hodler.itemView.setTag(bookInfo);
        hodler.itemView.setTag(R.id.tag_position, bookInfo);
        hodler.itemView.setTag(R.id.tag_position_shelf_egg, position);
        if (bookInfo.getLoadType() == Book.LOAD_TYPE_UPLOAD) {
            uploadState(hodler, bookInfo);
        } else {
            downloadState(hodler, bookInfo);
        }
        //需要更新的时候直接暂停
        if (bookInfo.isNeedUpdate()) {
            // A book that needs an update never keeps running: load state 2 is set to 1 and its
            // download paused. The state is then forced to -2 for both the model and the widget.
            // Since -2 matches none of the subtitle branches below, it falls to the last branch,
            // which only hides bookCollect.
            if (bookInfo.getLoadState() == 2) {
                bookInfo.setLoadState(1);
                MXRDownloadManager
                        .getInstance(mContext).ctrlDownloadToPause(
                        bookInfo.getGUID(), true);
            }
            bookInfo.setLoadState(-2);
            hodler.mProgress.setVisibility(View.VISIBLE);
            hodler.mProgress.setLoadState(
                    -2,
                    bookInfo.getLoadType());

        }

        // Example: state 4 at 0% shows bookCollect and the not_downlaod text; states 0 and 1 show
        // the pause text; state 2 under 100% shows the downloading text; any other case leaves the
        // subtitle set by downloadState or uploadState.
        if ((bookInfo.getDownloadPercent() == 0)
                && (bookInfo.getLoadState() == 4)) {
            hodler.bookCollect.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getResources().getString(
                    R.string.not_downlaod));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
            hodler.rlStates.setVisibility(View.VISIBLE);
        } else if ((bookInfo.getLoadState() == 1)
                || (bookInfo.getLoadState() == 0)) {
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getResources().getString(
                    R.string.pause));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
        } else if (bookInfo.getLoadState() == 2
                && (bookInfo.getDownloadPercent() < 100)) {
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getText(R.string.downloading));
            hodler.mSubTitle.setVisibility(View.VISIBLE);
        } else {
            hodler.bookCollect.setVisibility(View.GONE);

        }

    }

    private void downloadState(ShelfEggHodler hodler, Book bookModel) {
        // The widget gets load type 1. Below 100% the progress and load state are shown and the
        // subtitle text is set but left invisible; at 100% the subtitle reports reading progress.
        float progress = bookModel.getDownloadPercent();

        hodler.mProgress.setLoadType(1);

        if (progress < 100) {

            hodler.mProgress.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setVisibility(View.INVISIBLE);
            hodler.mProgress.setProgress(progress);
            hodler.rlStates.setVisibility(View.VISIBLE);
            hodler.mSubTitle.setText(mContext.getText(R.string.downloading));

            hodler.mProgress.setLoadState(bookModel.getLoadState(),
                    bookModel.getLoadType());

        } else {
            int totalProgress = 0;
            // Reading progress is read hot points over total, truncated to int: 2 of 3 gives 66. A
            // book with zero hot points reports 0 instead of dividing by zero.
            if (bookModel.getHotPoints() != 0) {
                totalProgress = (int) (bookModel.getReadedHotPoints() * 100.0f / bookModel
                        .getHotPoints());
            }
            // Only state -2 (set for books needing an update) keeps the widget visible once the
            // download is complete.
            if (bookModel.getLoadState() == -2) {
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(bookModel.getLoadState(),
                        bookModel.getLoadType());
            } else {
                hodler.mProgress.setVisibility(View.GONE);
            }

            hodler.mSubTitle.setVisibility(View.VISIBLE);
            hodler.rlStates.setVisibility(View.VISIBLE);
            // A read book in state -4 shows state_audit; an unread book shows not_read. Otherwise
            // the read-finish text and percent show, but only book types "0" and "5" keep the
            // subtitle and state row visible.
            if (bookModel.getLoadState() == -4 && bookModel.hasRead()) {
                hodler.mBookName.setText(bookModel.getBookName());
                hodler.mSubTitle.setText(mContext.getString(R.string.state_audit));
            } else if (!bookModel.hasRead()) {
                hodler.mSubTitle.setText(mContext.getString(R.string.not_read));
            } else {
                if ("0".equals(bookModel.getBookType()) || "5".equals(bookModel.getBookType())) {
                    hodler.mSubTitle.setVisibility(View.VISIBLE);
                    hodler.rlStates.setVisibility(View.VISIBLE);
                } else {
                    hodler.mSubTitle.setVisibility(View.INVISIBLE);
                    hodler.rlStates.setVisibility(View.GONE);
                }
                hodler.mBookName.setText(bookModel.getBookName());
                hodler.mSubTitle.setText(mContext.getString(R.string.read_finish)
                        + totalProgress + "%");
            }
        }
    }

    /**
     * 上传状态的显示逻辑
     */
    private void uploadState(ShelfEggHodler hodler, Book bookModel) {
        // The widget gets load type 2 and the subtitle starts hidden; only state -4 makes it
        // visible with the state_audit text. States -5, -4 and -3 show the widget in that state,
        // and all other states are drawn from the percent.
        float progress = bookModel.getDownloadPercent();
        hodler.mSubTitle.setVisibility(View.INVISIBLE);
        hodler.mProgress.setLoadType(2);
        switch (bookModel.getLoadState()) {
            case -5:
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(
                        -5,
                        bookModel.getLoadType());
                break;
            case -4:
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(
                        -4,
                        bookModel.getLoadType());
                hodler.mSubTitle.setText(mContext.getString(R.string.state_audit));
                hodler.mSubTitle.setVisibility(View.VISIBLE);
                break;
            case -3:
                hodler.mProgress.setVisibility(View.VISIBLE);
                hodler.mProgress.setLoadState(
                        -3,
                        bookModel.getLoadType());
                break;
            default:
                if (progress < 100) {
                    hodler.mProgress.setVisibility(View.VISIBLE);
                    // Here the widget is first fed state 1; showBookItem's needs-update step,
                    // which runs after this method, then replaces it with -2.
                    if (bookModel.getLoadState() == 2 && bookModel.isNeedUpdate()) {
                        bookModel.setLoadState(1);
                        MXRDownloadManager
                                .getInstance(mContext).ctrlDownloadToPause(
                                bookModel.getGUID(), true);
                    }
                    hodler.mProgress.setProgress(progress);
                    hodler.mProgress.setLoadState(bookModel.getLoadState(),
                            bookModel.getLoadType());
                } else {
                    // At 100% the widget is hidden but still set to state 3.
                    hodler.mProgress.setVisibility(View.GONE);
                    hodler.mProgress.setLoadState(3,
                            bookModel.getLoadType());
                }
                break;
        }
    }

    private void displayIcon(ImageView imageView, Book book, int resId) {
        // Three cases: an empty cover path shows the placeholder resId; a tag list equal to the
        // string 10000 with a path not starting with "http" loads a local bookCover.png through
        // getCoverBitmap; all others go to Picasso with the icon's real path.
        if (!TextUtils.isEmpty(book.getCoverImagePath())) {
            if (StringKit.isNotEmpty(book.getBookTagList()) && book.getBookTagList().equals(String.valueOf(10000)) && !book.getCoverImagePath().startsWith("http")) {
                // A pending Picasso load for this recycled view is cancelled first, so it cannot
                // finish later and replace the local bitmap or placeholder.
                PicassoManager.getInstance().cancelRequest(imageView);
                imageView.setImageBitmap(getCoverBitmap(ARUtil.getInstance().getUserPicture(book.getGUID()) + "bookCover.png"));
            } else {
                PicassoManager.getInstance().displayBookIcon(mContext, book.getBookIconRealPath(), imageView);
            }
            
        } else {
            PicassoManager.getInstance().cancelRequest(imageView);
            imageView.setImageResource(resId);
        }
    }

    // 从缓存中读取bitmap，缓存中没有去创建bitmap并存入缓存
    public Bitmap getCoverBitmap(String pathName) {
        // The cache is keyed by the full path. On a miss, the image is built, its corners rounded
        // by the login_register_5 dimension, and the result stored. When building returns null,
        // rounding is skipped and null is returned, so the ImageView is cleared.
        Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(pathName);
        if (bitmap == null) {
            bitmap = ARUtil.getInstance().createChangedImage(pathName);
            if (bitmap != null) {
                RoundRectangleTransform roundTrans = new RoundRectangleTransform(mContext.getResources().getDimension(R.dimen.login_register_5));
                bitmap = roundTrans.transform(bitmap);
            }
            ImageCache.getInstance().addBitmapToCache(pathName, bitmap);
        }
        return bitmap;
    }

    /**
     * The add cell is counted only when mNeedAdd is set, edit mode is off, and at least one book
     * exists. Example: 4 books gives 5 cells, and 0 books gives 0, with no add cell.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (mNeedAdd && !ShelfEggFragment.sIsEdit && !mShelfItems.isEmpty()) {
            count = mShelfItems.size() + 1;
        } else {
            count = mShelfItems.size();
        }
        return count;
    }

    /**
     * Reads the static flag in ShelfEggFragment, so it reports the same value for every adapter.
     */
    public boolean isEdit() {
        return ShelfEggFragment.sIsEdit;
    }

    /**
     * Gates run in order: a null book, the unlock check, then the needs-update dialog flow. After
     * them the load state decides: 2 pauses at once and redraws the tapped cell's widget, 0 and 1
     * resume through onPaused, and 4 starts or resumes by percent; any other state does nothing.
     */
    public void clickDownloadEvent(View view, final Book book) {
        if (book == null) {
            return;
        }
        if (!bookUnlock(book)) {
            return;
        }
        // With no network only a toast shows. Off Wi-Fi the user confirms first, and on Wi-Fi the
        // update dialog opens directly. The method returns in all three cases, so no download
        // action follows.
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                    mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext,
                        mContext.getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                        new SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                mContext.showNeedUpdateBookDialog(book);
                            }
                        });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }
            return;
        }
        switch (book.getLoadState()) {
            case 2:
                book.setLoadState(1);
                // The view is the tapped cell root, so book_progress is looked up inside that cell
                // to show the paused state without waiting for a rebind.
                BookProgressGroup bpg = (BookProgressGroup) view.findViewById(R.id.book_progress);
                bpg.setLoadState(1, book.getLoadType());
                MXRDownloadManager
                        .getInstance(mContext).ctrlDownloadToPause(
                        book.getGUID(), true);
                break;
            case 1:
            case 0:
                onPaused(book);
                break;
            case 4:
                if (book.getDownloadPercent() <= 0) {
                    needDownload(book);
                } else {
                    onPaused(book);
                }
                break;
        }
    }

    /**
     * Variant without a view, used by onDetailSuccess: after the same gates, only load state 4 is
     * handled, starting at 0% and resuming above it.
     */
    public void clickDownloadEvent(final Book book) {
        if (book == null) {
            return;
        }
        if (!bookUnlock(book)) {
            return;
        }
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                    mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext,
                        mContext.getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                        new SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                mContext.showNeedUpdateBookDialog(book);
                            }
                        });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }
            return;
        }
        if (4 == book.getLoadState()) {
            if (book.getDownloadPercent() <= 0) {
                needDownload(book);
            } else {
                onPaused(book);
            }
        }
    }

    private void needDownload(final Book book) {
        // Without write permission to external storage, the permission is requested with code 101
        // and this tap ends with nothing downloaded.
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 缺少权限
            AndPermission.with(mContext).requestCode(101).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
            return;
        }
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                mContext);
        // The null check comes first, so info is non-null when its type is read in the Wi-Fi
        // branch. The disk-space check comes next, so a full disk stops the download on any
        // network.
        if (info == null) {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error),
                    Toast.LENGTH_SHORT);
        } else if (FileOperator.isOutOfDiskSpace()) {
            MaterialDialog dialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            dialog.getBuilder()
                    .content(R.string.out_of_disk_space)
                    .positiveText(
                            mContext.getResources().getString(R.string.i_see))
                    .onPositive(new SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            mContext.dismissDialog();
            MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                    new SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            if (mEditListener != null) {
                                mEditListener.clickBook(book);
                            }
                            // The Book object is passed here as well, unlike the three-argument
                            // call in onPaused.
                            MXRDownloadManager
                                    .getInstance(mContext)
                                    .ctrlPauseOrWaitToDownload(book.getGUID(),
                                            true, 1, true, book);
                        }
                    });
        } else {
            if (mEditListener != null) {
                mEditListener.clickBook(book);
            }
            MXRDownloadManager.getInstance(mContext)
                    .ctrlPauseOrWaitToDownload(book.getGUID(), true, 1, true, book);

        }
    }


    /**
     * Same checks as needDownload without the permission step: network, disk space, then a
     * confirmation off Wi-Fi. The listener is notified before the download manager call.
     */
    private void onPaused(final Book book) {
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                mContext);
        if (info == null) {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error),
                    Toast.LENGTH_SHORT);
        } else if (FileOperator.isOutOfDiskSpace()) {
            MaterialDialog dialog = MaterialDialogUtil.getDialogCtrlView(mContext);
            dialog.getBuilder()
                    .content(R.string.out_of_disk_space)
                    .positiveText(
                            mContext.getResources().getString(R.string.i_see))
                    .onPositive(new SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            mContext.dismissDialog();
            MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                    new SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            if (mEditListener != null) {
                                mEditListener.clickBook(book);
                            }
                            MXRDownloadManager.getInstance(mContext)
                                    .ctrlPauseOrWaitToDownload(book.getGUID(),
                                            true, 1);
                        }
                    });
        } else {
            if (mEditListener != null) {
                mEditListener.clickBook(book);
            }
            MXRDownloadManager.getInstance(mContext)
                    .ctrlPauseOrWaitToDownload(book.getGUID(), true, 1);

        }
    }

    /**
     * Upload counterpart of clickDownloadEvent, with the same needs-update flow. State 2 pauses
     * the upload before its dialog opens, so it stays paused whichever button is chosen; states 0
     * and 1 resume after the network checks. No disk-space check is made here.
     */
    private void clickUploadEvent(View view, final Book book) {
        if (book == null) {
            return;
        }
        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                    mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext,
                        mContext.getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                        new SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                mContext.showNeedUpdateBookDialog(book);
                            }
                        });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }
            return;
        }
        switch (book.getLoadState()) {
            case 2:
                book.setLoadState(1);
                MxrUploadManger.getInstance().ctrlUploadToPause(
                        book.getGUID());

                final MaterialDialog mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(mContext);

                mCurrentDialog
                        .setContent(R.string.upload_content_cancel);
                mCurrentDialog
                        .setActionButton(DialogAction.POSITIVE,
                                mContext.getResources().getText(
                                        R.string.upload_cancel));
                mCurrentDialog
                        .getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each dialog button has its own double-click guard, so a fast
                                // second tap cannot send a second cancel request or pause call.
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                ctrlUploadToCancel(book.getGUID());
                                mCurrentDialog.dismiss();
                            }
                        });
                mCurrentDialog.setActionButton(DialogAction.NEGATIVE,
                        mContext.getResources().getText(
                                R.string.upload_pause));
                mCurrentDialog
                        .getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                MxrUploadManger.getInstance()
                                        .ctrlUploadToPause(book.getGUID());
                                mCurrentDialog.dismiss();
                            }
                        });
                mCurrentDialog.show();
                break;
            case 1:
            case 0:
                // Same network gate as the download path: a toast with no network, a confirmation
                // off Wi-Fi, and a direct resume on Wi-Fi.
                NetworkInfo info2 = ConnectServerFacade.getInstance()
                        .checkNetwork(mContext);
                if (info2 == null) {
                    MethodUtil.getInstance().showCustomToast(mContext,
                            mContext.getString(R.string.network_error),
                            Toast.LENGTH_SHORT);
                } else if (info2.getType() != ConnectivityManager.TYPE_WIFI) {
                    mContext.dismissDialog();
                    MaterialDialogUtil.getNoWifiDownloadDialog(
                            mContext, new SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    DialogAction which) {
                                    MxrUploadManger.getInstance()
                                            .ctrlPauseOrWaitToUpload(
                                                    book.getGUID());
                                }
                            });
                } else {
                    MxrUploadManger.getInstance()
                            .ctrlPauseOrWaitToUpload(book.getGUID());
                }
                break;
        }
    }

    /**
     * It returns true when the book has any progress, does not need external unlock, or is already
     * activated. Example: at 0%, needing external unlock and not activated, it starts UnlockBook
     * with mode 1 and returns false, so the caller stops.
     */
    private boolean bookUnlock(Book book) {
        if (book.getDownloadPercent() != 0)
            return true;
        if (!book.isExternalUnlock()) {
            return true;
        }

        if (DBActivationManager.getInstance().isBookActivated(mContext,
                book.getGUID())) {
            return true;
        }

        UnlockBook uk = new UnlockBook(mContext, book);
        uk.unlockBook(1);
        return false;
    }

    /**
     * Posts userID and bookGUID to DIY_UPLOAD_CANCEL_COIN. On success it decrypts the response's
     * Body field, shows usedCoinNum in a dialog and removes the item from the upload manager. A
     * JSONException skips the removal, and a network error is only logged.
     */
    private void ctrlUploadToCancel(final String guid) {
        NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                mContext);
        if (info == null) {
            MethodUtil.getInstance().showCustomToast(mContext,
                    mContext.getString(R.string.network_error),
                    Toast.LENGTH_LONG);
        } else {
            MxrRequest request = new MxrRequest(Request.Method.POST,
                    URLS.DIY_UPLOAD_CANCEL_COIN, null,
                    new Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Error responses are handed to ResponseHelper, and nothing here runs
                            // for them.
                            if (ResponseHelper.isErrorResponse(response,
                                    mContext)) {
                                return;
                            }
                            String decrypted = null;
                            decrypted = Cryption.decryption(response
                                    .optString("Body"));
                            try {
                                JSONObject jsonObject = new JSONObject(decrypted);
                                int coinNum = jsonObject
                                        .optInt("usedCoinNum");
                                final MaterialDialog dialogCoinCancel = MaterialDialogUtil.getDialogCtrlView(mContext);
                                dialogCoinCancel
                                        .getBuilder()
                                        .content(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.cancel_upload_message,
                                                        coinNum))
                                        .positiveText(
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.i_see))
                                        .onPositive(
                                                new SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(
                                                            MaterialDialog dialog,
                                                            DialogAction which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                MxrUploadManger.getInstance()
                                        .ctrlRemoveItem(guid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MXRDebug.print("error");
                }
            }) {
                @Override
                public byte[] getBody() {
                    // The body is built when Volley asks for it, so the login user ID is read at
                    // send time; encryptionBody turns the map into the request bytes.
                    HashMap<String, Object> params = new HashMap<String, Object>();

                    MXRDBManager manager = MXRDBManager.getInstance(mContext);
                    String userID = String.valueOf(manager.getLoginUserID());
                    params.put("userID", userID);
                    params.put("bookGUID", guid);
                    return encryptionBody(params);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        }
    }

    /**
     * Handles taps on fully downloaded books. The needs-update check comes before the edit-mode
     * check, so it still runs in edit mode. If no memory dialog or status dialog takes over, the
     * book is opened, the listener told, and every cell rebound.
     */
    public void clickItemEvent(Book book) {
        if (book == null) {
            return;
        }

        if (book.isNeedUpdate()) {
            NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                    mContext);
            if (info == null) {
                MethodUtil.getInstance().showCustomToast(mContext,
                        mContext.getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            } else if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                mContext.dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(mContext,
                        new SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                                mContext.showNeedUpdateBookDialog(book);
                            }
                        });
            } else {
                mContext.showNeedUpdateBookDialog(book);
            }
            return;
        }

        if (ShelfEggFragment.sIsEdit)
            return;

        // 书籍类型为1或4且内存不足时弹出提示对话框
        if (("1".equals(book.getBookType()) || "4".equals(book.getBookType()))
                && !((MainApplication) mContext.getApplicationContext())
                .hasEnoughMemory()
                && ARUtil.getInstance().canShowNotTipDialog(mContext)) {
            mContext.showBookNotEnoughMemDialog(book);
        } else {
            // When a status dialog is shown for the book, the open is left to that dialog.
            if (MaterialDialogUtil.showBookStatusDialogIfNeed(mContext, book, mEditListener)) {
                return;
            }
            ARUtil.getInstance().openBook(book, mContext);
            mEditListener.clickBook(book);
            notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        // The double-click guard runs first, and only views with id shelf_item_root are handled.
        if (MoreClickPreventUtil.isDoubleClick())
            return;
        if (view.getId() == R.id.shelf_item_root) {
            // A null tag means the add cell, which was never bound; the tap is only counted as a
            // plus click.
            if (view.getTag() == null) {
                DataStatistics.getInstance(mContext).clickShelfPlus();//点击书架+号
                return;
            }
            Book book = (Book) view.getTag();
            if (ShelfEggFragment.sIsEdit) {
                // In edit mode the tap clicks the cell's checkbox instead, which fires
                // onCheckedChanged and updates the selection.
                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.iv_check);
                checkBox.performClick();
            } else {
                clickBook(view, book);
            }
        }
    }

    /**
     * Login is checked first. A missing position tag is sent as -1. Below 100%, upload-type books
     * (LOAD_TYPE_UPLOAD) go to the upload handler. Books at 0% fetch details first and continue in
     * onDetailSuccess. Partly downloaded books go to the download handler. At 100% the book is
     * opened.
     */
    public void clickBook(View view, Book book) {
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            Object positionObj = view.getTag(R.id.tag_position_shelf_egg);
            // The tag holds the Integer position from showBookItem, and the toString and parse
            // round trip gives back the same int.
            int position = positionObj != null ? Integer.parseInt(positionObj.toString()) : -1;
            MethodUtil.getInstance().goLoginForShelf(mContext, 5, position);
            return;
        }

        if (100 > book.getDownloadPercent()) {
            if (book.getLoadType() == Book.LOAD_TYPE_UPLOAD) {
                clickUploadEvent(view, book);
            } else {
                if (book.getDownloadPercent() <= 0) {
                    NetworkInfo info = ConnectServerFacade.getInstance().checkNetwork(
                            mContext);
                    if (info == null) {
                        // With no network, a centered toast shows and the detail fetch is skipped.
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.shelf_network_bad), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        // This adapter receives the result as the BookDetail callback. For a 0%
                        // book the unlock check first runs after the fetch, inside
                        // clickDownloadEvent.
                        BookDetailUtils.getBookDetail(book.getGUID(), this, false);
                    }

                } else {
                    clickDownloadEvent(view, book);
                }

            }
        } else {
            clickItemEvent(book);
        }
    }

    /**
     * Forcing state 4 sends the view-less clickDownloadEvent into its state-4 branch. Example: a
     * fresh book at 0% goes to state 4 and then to needDownload.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            book.setLoadState(4);
            clickDownloadEvent(book);
        }
    }

    /**
     * A failed detail fetch is ignored: no message is shown and the tap has no effect.
     */
    @Override
    public void onDetailFailed(VolleyError error) {

    }

    /**
     * Removing first and then inserting at the target moves one item. Example: [A,B,C,D] with 0 to
     * 2 gives [B,C,A,D]. Returning true accepts the move; it is written to storage only in
     * moveDone.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        mShelfItems.add(toPosition, mShelfItems.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removes the book from the shared list only; no database call is made here.
     */
    @Override
    public void onItemDismiss(int position) {
        mShelfItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Called when a drag ends, and writes the current order of mShelfItems once instead of on
     * every onItemMove step.
     */
    @Override
    public void moveDone() {
        switch (mType) {
            case 0:
                DBBookShelfManager.getInstance().updateReadIndex(mContext,
                        mShelfItems);
                break;
            case 1:
                DBBookShelfManager.getInstance()
                        .updateDownloadIndex(mContext, mShelfItems);
                break;
            case 2:
                DBBookShelfManager.getInstance().updateOrderIndexEgg(mContext, mShelfItems, eggIndex);
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Counts the long press, then turns on the static edit flag, which every adapter reading
        // ShelfEggFragment.sIsEdit sees.
        DataStatistics.getInstance(mContext).longPressBookEditor();//长按书籍，进入编辑模式
        ShelfEggFragment.sIsEdit = true;

        // do 显示编辑 item
        Book book = (Book) v.getTag();
        if (ShelfEggFragment.sIsEdit) {
            mEditItems.put(book.getGUID(), book);
        }

        // do 显示批操作
        if (mEditListener != null)
            mEditListener.editChange(ShelfEggFragment.sIsEdit);

        // notify
        notifyDataSetChanged();

        // Returns true, so the release after the long press does not also count as a tap.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // This runs for user toggles, for performClick from onClick, and for setChecked during
        // binding. Keying by GUID keeps repeated puts or removes harmless.
        Book book = (Book) checkBox.getTag();
        if (book != null) {
            if (isChecked) {
                mEditItems.put(book.getGUID(), book);
            } else {
                mEditItems.remove(book.getGUID());
            }
        }

        // The listener gets the whole selection map after every change, including when the
        // checkbox had no book tag.
        if (mEditListener != null)
            mEditListener.checkItem(mEditItems);
    }

}
