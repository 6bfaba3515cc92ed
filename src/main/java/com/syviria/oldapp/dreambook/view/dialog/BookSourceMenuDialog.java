/*
 * Shows a bottom sheet listing BaseAction entries, where entries whose menu flag is set become
 * section headers and the others become page rows. Taps on a page row go from the row holder to
 * the adapter's OnItemClickListener and then to the dialog's SourceClickListener. The close icon
 * and every dismissal both report through dialogClick. The orientation value picks the sheet's
 * peek and maximum height. Touch listeners on the header and the scroll view switch the sheet's
 * hideable flag, so dragging down closes it only when the header is touched or the scrolled
 * content is at its top.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部筛选栏
 */
public class BookSourceMenuDialog extends StrongBottomSheetDialog {

    private SourceClickListener sourceClickListener;
    /**
     * A value of 1 opens the sheet at half the screen height; any other value opens it at its
     * maximum height.
     */
    private int orientation = 1;

    private Context mContext;
    private LinearLayout mLlMenu;
    private NestedScrollView ns_view;
    private LinearLayout mLlSource;
    private ImageView mIvCloseMenu;
    /**
     * Holds the caller's list reference as given, and the adapter receives the same reference, so
     * a caller who edits that list sees the edits after dialogShow rebinds it.
     */
    List<BaseAction> mBaseActions = new ArrayList<>();
    BookSourceAdapter mSourceAdapter;

    public BookSourceMenuDialog(Context context, int orate, List<BaseAction> baseAction) {
        super(context);
        orientation = orate;
        mBaseActions = baseAction;
        mContext = context;
    }

    /**
     * Reacts only to the close icon and does not dismiss by itself; it leaves closing to
     * dialogClick. Once onCreate has run, the field holds the null-checking wrapper, so a click
     * never calls a null listener.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivCloseMenu) {
                //关闭筛选栏
                sourceClickListener.dialogClick();
            }

        }
    };

    public void setSourceClickListener(SourceClickListener sourceClickListener) {
        this.sourceClickListener = sourceClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_source_menu);
        mLlSource = (LinearLayout) findViewById(R.id.ll_source);
        mIvCloseMenu = (ImageView) findViewById(R.id.ivCloseMenu);
        mLlMenu = (LinearLayout) findViewById(R.id.ll_menu);
        ns_view = findViewById(R.id.ns_view);
        mIvCloseMenu.setOnClickListener(OnClick);

        // A vertical list, with the adapter built over the same list reference the dialog holds.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSourceAdapter = new BookSourceAdapter(mContext, mBaseActions);
        recyclerView.setAdapter(mSourceAdapter);

        mSourceAdapter.setOnItemClickListener(new BookSourceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAction baseAction) {
                // Reads the field at tap time, so the tap reaches whatever listener is installed
                // by then, which is the wrapper set below.
                sourceClickListener.onItemClick(baseAction);
            }
        });
        if (orientation == 1) {
            // Example with a screen 1920 px high at density 3: the peek is 960 px and the maximum
            // is 1920 - 240 = 1680 px.
            setPeekHeight(DensityUtil.getScreenHeight(mContext) / 2);
            setMaxHeight(DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 80));
        } else {
            // Peek and maximum are the same here, so the sheet opens fully expanded at screen
            // height minus 80 dp.
            setPeekHeight(DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 80));
            setMaxHeight(DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 80));
        }


        // Clears the background of the support library's sheet container, so only the dialog
        // layout's own background is drawn.
        FrameLayout bottomSheet = getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }

        // Takes the listener set before onCreate and wraps it in a forwarder that checks for null;
        // with no listener set by then, taps and closes are ignored. A listener set after onCreate
        // replaces this wrapper and loses the null checks.
        final SourceClickListener callerListener = sourceClickListener;
        setSourceClickListener(new SourceClickListener() {
            @Override
            public void dialogClick() {
                if (callerListener != null) {
                    callerListener.dialogClick();
                }
            }

            @Override
            public void onItemClick(BaseAction baseAction) {
                if (callerListener != null) {
                    callerListener.onItemClick(baseAction);
                }
            }
        });

        // Every dismissal, including the back key and outside taps, also reports dialogClick. A
        // caller that dismisses from within dialogClick after a close-icon tap therefore receives
        // dialogClick a second time.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sourceClickListener != null) {
                    sourceClickListener.dialogClick();
                }
            }
        });

        // A touch on the header row makes the sheet hideable again, so the header can be dragged
        // to close. Returning false leaves the event to the views beneath.
        mLlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!getDialogHideable()) {
                    setDialogHideable(true);
                    Log.i("SourceMenu", "顶部mLlMenu");
                }
                return false;
            }
        });


        ns_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // canScrollVertically(-1) is false when the content cannot scroll further up,
                // which means it sits at its top. The parent may then intercept, and a downward
                // drag closes the sheet. Otherwise hiding is turned off, so the gesture scrolls
                // the content instead of closing the sheet.
                if (!ns_view.canScrollVertically(-1)) {//手指不能向下拖动
                    //滚动到顶部
                    if (!getDialogHideable()) { //滚动到顶部
                        ns_view.requestDisallowInterceptTouchEvent(false); //不拦截事件
                        setDialogHideable(true);
                        Log.i("SourceMenu", "顶部ns_view");
                    }
                } else {
                    if (getDialogHideable()) {
                        setDialogHideable(false);
                    }
                }
                // Not consuming the event lets the NestedScrollView still perform its own
                // scrolling.
                return false;
            }
        });
    }

    /**
     * 子类的点击和item点击交互
     */
    public interface SourceClickListener {

        void dialogClick();

        void onItemClick(BaseAction baseAction);
    }

    /**
     * 展示当前筛选
     */

    public void dialogShow() {
        if (!isShowing()) {
            if (mSourceAdapter != null) {
                mSourceAdapter.setBookSourceData(mBaseActions);
            }
            show();
        }
    }

    /**
     * 关闭弹窗
     */
    public void dialogDismiss() {
        // Checking isShowing first makes repeated calls harmless.
        if (isShowing()) {
            dismiss();
        }
    }


    public void print(String mID, String mActionType) {
        Log.v("DreamBook", "mID:" + mID + "|" + "mActionType:" + mActionType);
    }


    /**
     * Adapter with two row kinds chosen per entry by its menu flag: header rows with an image and
     * a menu name, and page rows with a page number and a name whose background depends on their
     * neighbours.
     */
    public static class BookSourceAdapter extends RecyclerView.Adapter<BookSourceAdapter.ViewItemHolder> {

        private Context mContext;
        private List<BaseAction> baseActionList;//用于存储属性集合
        private final int MENU_ITEM = 1;
        private final int LIST_ITEM = 2;

        private OnItemClickListener onItemClickListener;

        public BookSourceAdapter(Context context, List<BaseAction> list) {
            baseActionList = list;
            mContext = context;
        }

        //提供set方法，用于对外部提供设置接口
        public void setOnItemClickListener(BookSourceAdapter.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * Replaces the list reference and redraws every row, so positions used by the click
         * handlers refer to the new list.
         */
        public void setBookSourceData(List<BaseAction> mBaseActions) {
            baseActionList = mBaseActions;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry maps to one of the two types, so onCreateViewHolder never meets an
            // unknown type from this method.
            if (baseActionList.get(position).ismMenuFlag()) {
                return MENU_ITEM;
            } else {
                return LIST_ITEM;
            }
        }

        //接口，用于item组件的的点击监听
        public interface OnItemClickListener {
            //点击在item上
            void onItemClick(BaseAction i);

        }

        /**
         * 分类属性Holder
         */

        public class BookSourceHolder extends ViewItemHolder {

            public ImageView mIvSource;
            public TextView mTvName;
            public View view;

            public BookSourceHolder(View itemView) {
                super(itemView);
                mIvSource = itemView.findViewById(R.id.iv_source);
                mTvName = itemView.findViewById(R.id.tv_name);
                view = itemView.findViewById(R.id.view);
            }
        }

        /**
         * 目录Holder
         */
        public class BookSourceListHolder extends ViewItemHolder {

            public TextView mTvPage;
            public TextView mTvName;
            private LinearLayout mllSourceItem;
            private View view_line;

            public BookSourceListHolder(View itemView) {
                super(itemView);
                mTvName = itemView.findViewById(R.id.tv_name);
                mTvPage = itemView.findViewById(R.id.tv_page);
                view_line = itemView.findViewById(R.id.view_line);
                mllSourceItem = itemView.findViewById(R.id.ll_source);
                mllSourceItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that come too soon after the previous one are dropped. NO_POSITION
                        // appears while the holder is detached or its position is pending, and
                        // then the tap is ignored. The entry is read from the current list at tap
                        // time, and the listener set by the dialog in onCreate must be present.
                        if (MoreClickPreventUtil.isDoubleClick()) return;
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        onItemClickListener.onItemClick(baseActionList.get(position));
                    }
                });


            }
        }


        @Override
        public BookSourceAdapter.ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any type other than the two constants; getItemViewType only returns
            // those two.
            BookSourceAdapter.ViewItemHolder viewHolder = null;
            View view = null;
            switch (viewType) {
                case MENU_ITEM:
                    view = LayoutInflater.from(mContext).inflate(R.layout.dialog_source_menu_item, parent, false);
                    viewHolder = new BookSourceAdapter.BookSourceHolder(view);
                    break;
                case LIST_ITEM:
                    view = LayoutInflater.from(mContext).inflate(R.layout.dialog_source_menu_adapter_item, parent, false);
                    viewHolder = new BookSourceAdapter.BookSourceListHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookSourceAdapter.ViewItemHolder holder, int position) {

            // Background rule for page rows. The plain content background is the default. The last
            // row hides its line and uses the bottom background. A row right after a header uses
            // the top background. A row right before a header hides its line and uses the bottom
            // background. A row with headers on both sides uses the all-round background. Example
            // for [Header, P1, Header, P2, P3]: P1 is all-round, P2 is top, and P3 is last, so
            // bottom.
            BaseAction myBean = baseActionList.get(position);
            if (holder instanceof BookSourceAdapter.BookSourceListHolder) {

                ((BookSourceAdapter.BookSourceListHolder) holder).mTvPage.setText("第 " + myBean.getPageIndex() + " 页");
                ((BookSourceAdapter.BookSourceListHolder) holder).mTvName.setText(myBean.getmName());
                //设置背景图
                boolean nextStatus = false;
                boolean privousStatus = false;
                ((BookSourceAdapter.BookSourceListHolder) holder).mllSourceItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_book_menu_content));

                // The last row is checked before any neighbour test, so a single row that directly
                // follows a header at the end of the list gets the bottom background, not the top
                // one.
                if (position == baseActionList.size() - 1) {
                    ((BookSourceAdapter.BookSourceListHolder) holder).view_line.setVisibility(View.GONE);
                    ((BookSourceAdapter.BookSourceListHolder) holder).mllSourceItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_book_menu_content_bottom));
                } else {
                    // Sets a flag that is later combined with the next-row check to choose the
                    // all-round background.
                    if (position - 1 >= 0 && position - 1 <= baseActionList.size() && baseActionList.get(position - 1).ismMenuFlag()) {
                        ((BookSourceAdapter.BookSourceListHolder) holder).mllSourceItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_book_menu_content_top));
                        privousStatus = true;
                    }
                    if (position + 1 < baseActionList.size() && baseActionList.get(position + 1).ismMenuFlag()) {
                        ((BookSourceAdapter.BookSourceListHolder) holder).view_line.setVisibility(View.GONE);
                        ((BookSourceAdapter.BookSourceListHolder) holder).mllSourceItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_book_menu_content_bottom));
                        nextStatus = true;
                    }
                    if (privousStatus && nextStatus) {
                        ((BookSourceAdapter.BookSourceListHolder) holder).mllSourceItem.setBackground(mContext.getResources().getDrawable(R.drawable.bg_book_menu_content_radius));
                    }
                }

            } else if (holder instanceof BookSourceAdapter.BookSourceHolder) {

                // Only the first header hides its view child. The image id is narrowed to int and
                // used as a resource id.
                if (position == 0) {
                    ((BookSourceAdapter.BookSourceHolder) holder).view.setVisibility(View.GONE);
                }
                ((BookSourceAdapter.BookSourceHolder) holder).mIvSource.setBackgroundResource((int) myBean.getmImageID());
                ((BookSourceAdapter.BookSourceHolder) holder).mTvName.setText(myBean.getmMenuName());
            }
        }

        @Override
        public int getItemCount() {
            // A null list here would fail, so the constructor and setBookSourceData need a
            // non-null list.
            return baseActionList.size();
        }

        //自定义ViewItemHolder
        public class ViewItemHolder extends RecyclerView.ViewHolder {

            public ViewItemHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
