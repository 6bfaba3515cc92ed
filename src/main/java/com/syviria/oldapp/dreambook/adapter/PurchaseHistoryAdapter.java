/*
 * Lists the user's purchased books, each row showing a cover, name, size, publisher, description,
 * download-state control and unlock-type badge, with an optional footer row for paging. When
 * setShowFooterView(true) is set, getItemCount adds one slot, and getItemViewType makes the slot
 * at index mList.size() the footer. The footer shows either a "no more" view or a loading view
 * depending on mIsEndPage. Taps on a whole row go to OnItemClickListener. Taps on the progress
 * control come back to this adapter's onClick, which reads the row index from the view tag and
 * starts unlock-and-download for that book. mList holds the list passed in, not a copy, so changes
 * to it appear at the next bind.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.dreambook.model.PurchaseBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.dreambook.view.CircleProgress;

import java.util.List;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private AppCompatActivity mContext=null;
    private List<PurchaseBook> mList=null;
    private OnItemClickListener onItemClickListener;

    /**
     * Time of the last accepted tap on a progress control, used by the 500 ms throttle in onClick.
     */
    private long mCurrentTime=0;
    private static final int FOOT_TYPE = 1;

    private static final int ITEM_TYPE=0;
    private boolean mShowFooterView=false;

    /**
     * Starts true and no method here changes it, so the footer shows the "no more" view.
     */
    private boolean mIsEndPage = true;
    public PurchaseHistoryAdapter(AppCompatActivity context,List<PurchaseBook> list){
        mContext=context;
        mList=list;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup loadingView;
        public ViewGroup noMoreView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = (ViewGroup) itemView.findViewById(R.id.rl_loading);
            noMoreView = (ViewGroup) itemView.findViewById(R.id.rl_noMore);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view=null;
        // The footer is inflated without a parent, so it is given explicit full-width, wrap-height
        // layout params.
        if(viewType == FOOT_TYPE){
            view = LayoutInflater.from(mContext).inflate(R.layout.search_foot_item,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder= new FooterViewHolder(view);
        }else{
            view=LayoutInflater.from(mContext).inflate(R.layout.purchase_history_listview_item,null);
            holder= new BookItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // An index equal to the list size exists only when getItemCount has added the footer slot.
        if (position == mList.size()) {
            return FOOT_TYPE;
        }
        return ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof BookItemViewHolder) {
            BookItemViewHolder bookItemViewHolder = (BookItemViewHolder) holder;
            PurchaseBook purchaseBook = mList.get(position);

            bookItemViewHolder.date1.setText(ARUtil.getInstance().stringFilter(purchaseBook.getBookName()));//名字
            // Converts bytes to megabytes with two decimals: 5,242,880 / 1024² = 5.00, shown as
            // "5.00MB".
            bookItemViewHolder.date2.setText(String.format("%.2f", purchaseBook.getBookSize() / Math.pow(1024, 2)) + "MB");//大小
            bookItemViewHolder.date3.setText(purchaseBook.getPublisherName());//出版商
            if (!TextUtils.isEmpty(purchaseBook.getBookDesc())) {//文本
                bookItemViewHolder.txtDesc.setText(purchaseBook.getBookDesc());
            } else {
                bookItemViewHolder.txtDesc.setText(R.string.book_describe);
            }

            // State 2 shows the download percentage instead of a state type, and state 4 is drawn
            // like -1. Any other value leaves the control as it was last bound.
            switch (purchaseBook.getLoadState()) {
                case -1:
                    bookItemViewHolder.mCircleProgress.setStateType(-1);
                    break;
                case 0:
                    bookItemViewHolder.mCircleProgress.setStateType(0);
                    break;
                case 1:
                    bookItemViewHolder.mCircleProgress.setStateType(1);
                    break;
                case 2:
                    bookItemViewHolder.mCircleProgress.setProgress(purchaseBook.getDownloadPercent());
                    break;
                case 3:
                    bookItemViewHolder.mCircleProgress.setStateType(3);
                    break;
                case 4:
                    bookItemViewHolder.mCircleProgress.setStateType(-1);
                    break;
            }
            // Types 1, 2 and 4 show a badge with the remaining unlock count, and types 0 and 3
            // show the other layout. Any other value leaves the recycled views as they were.
            switch (purchaseBook.getUnlockType()) {
                case 0:
                    bookItemViewHolder.linearMxb.setVisibility(View.GONE);
                    bookItemViewHolder.linearLayout.setVisibility(View.VISIBLE);
                    break;
                case 1://MXB
                    bookItemViewHolder.purchaseType.setImageResource(R.drawable.buy_mxb);
                    bookItemViewHolder.linearMxb.setVisibility(View.VISIBLE);
                    bookItemViewHolder.linearLayout.setVisibility(View.GONE);
                    bookItemViewHolder.surplusTimes.setText(String.valueOf(purchaseBook.getSurplusUnlockTimes()));
                    break;
                case 2:
                    bookItemViewHolder.purchaseType.setImageResource(R.drawable.buy_lock_times);
                    bookItemViewHolder.linearMxb.setVisibility(View.VISIBLE);
                    bookItemViewHolder.linearLayout.setVisibility(View.GONE);
                    bookItemViewHolder.surplusTimes.setText(String.valueOf(purchaseBook.getSurplusUnlockTimes()));
                    break;
                case 3:
                    bookItemViewHolder.linearMxb.setVisibility(View.GONE);
                    bookItemViewHolder.linearLayout.setVisibility(View.VISIBLE);
                    break;
                case 4://MXZ
                    bookItemViewHolder.purchaseType.setImageResource(R.drawable.buy_mxz);
                    bookItemViewHolder.linearMxb.setVisibility(View.VISIBLE);
                    bookItemViewHolder.linearLayout.setVisibility(View.GONE);
                    bookItemViewHolder.surplusTimes.setText(String.valueOf(purchaseBook.getSurplusUnlockTimes()));
                    break;
            }
            // The position is stored in the tag so the shared onClick can find the book; it is the
            // position at bind time.
            bookItemViewHolder.mCircleProgress.setOnClickListener(this);
            bookItemViewHolder.mCircleProgress.setTag(position);

            PicassoManager.getInstance().displayBookIcon(purchaseBook.getCoverImagePath(), bookItemViewHolder.img);
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (mIsEndPage) {
                footerViewHolder.loadingView.setVisibility(View.GONE);
                footerViewHolder.noMoreView.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.loadingView.setVisibility(View.VISIBLE);
                footerViewHolder.noMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mShowFooterView) {
            return mList.size()+1;
        }else{
            return mList.size();
        }

    }
    public class BookItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView img=null;
        private TextView date1=null,date2=null,date3=null;
        private TextView txtDesc=null,freeText=null;
        private ImageView purchaseType=null;
        private CircleProgress mCircleProgress=null;
        private TextView surplusTimes=null;
        private LinearLayout linearMxb;
        private LinearLayout linearLayout;
        public BookItemViewHolder(View itemView) {
            super(itemView);
            img = (ImageView)itemView.findViewById(R.id.scan_book_icon);
            date1 = (TextView)itemView.findViewById(R.id.scan_book_title);
            date2 = (TextView)itemView.findViewById(R.id.scan_book_size);
            date3 = (TextView)itemView.findViewById(R.id.scan_book_press);
            txtDesc=(TextView)itemView.findViewById(R.id.scan_book_desc);
            purchaseType=(ImageView)itemView.findViewById(R.id.iv_buy_way);
            linearMxb=(LinearLayout)itemView.findViewById(R.id.line_mxb);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linearLayout=(LinearLayout)itemView.findViewById(R.id.tv_surplus_inear);
            mCircleProgress=(CircleProgress)itemView.findViewById(R.id.cp_download_state);
            surplusTimes=(TextView)itemView.findViewById(R.id.tv_surplus);
            freeText=(TextView)itemView.findViewById(R.id.free_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // getAdapterPosition gives -1 if the holder is no longer bound, and that value
                    // is passed on as is; the listener must be set before any row tap.
                    onItemClickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // mCurrentTime changes only on accepted taps. For example, after a tap at 1000 ms, a tap
        // at 1300 ms is ignored, and a tap at 1600 ms is accepted because 600 ≥ 500.
        if (System.currentTimeMillis() - mCurrentTime < 500) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if(v.getId()==R.id.cp_download_state){
            // The tag was set to an Integer in onBindViewHolder, so parsing its text gives back
            // the row index.
            int pos=Integer.parseInt(v.getTag().toString());
            PurchaseBook purchaseBook=mList.get(pos);
            if(purchaseBook!=null){
                new UnlockBook(mContext,purchaseBook).unLockAndDownload(2);
            }
        }
    }

    /**
     * Changes only the flag; the list is not refreshed here, so the footer appears or disappears
     * at the next notify.
     */
    public void setShowFooterView(boolean isShowFooterView){
        this.mShowFooterView=isShowFooterView;
    }
    public interface OnItemClickListener{
        public void onClick(View view,int position);
    }
}
