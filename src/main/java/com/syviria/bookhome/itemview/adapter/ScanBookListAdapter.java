/*
 * Shows a list of ScanReadItemModel books as clickable rows, each with a cover, a name, a download
 * marker and an upper-right corner badge. onBindViewHolder fills the row and leaves the badge
 * choice to setRightConer, which reads the book's HomepagePaymentModel. myNotify swaps in a new
 * list and redraws all rows. The list must never be null, because getItemCount and
 * onBindViewHolder use it without a check.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepagePaymentModel;
import com.syviria.bookhome.networkinterface.response.ScanReadItemModel;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.TimeFormatUtil;
import com.syviria.network.utils.LoadImageHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ScanBookListAdapter extends RecyclerView.Adapter<ScanBookListAdapter.ScanBookListViewHolder> {

    private Context mContext;
    private List<ScanReadItemModel> itemModels;

    /**
     * This callback receives the model of the clicked row. It is set through
     * setImgSelectInterface, and clicks are ignored while it is null.
     */
    public interface ScanBookListViewHolderInterface {
        void onItemClicked(ScanReadItemModel itemModel);
    }

    private ScanBookListViewHolderInterface scanBookListViewHolderInterface;

    public void setImgSelectInterface(ScanBookListViewHolderInterface scanBookListViewHolderInterface) {
        this.scanBookListViewHolderInterface = scanBookListViewHolderInterface;
    }

    public ScanBookListAdapter(Context mContext, List<ScanReadItemModel> itemModels) {
        this.mContext = mContext;
        this.itemModels = itemModels;
    }

    public void myNotify(List<ScanReadItemModel> models) {
        itemModels = models;
        notifyDataSetChanged();
    }

    @Override
    public ScanBookListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.scan_book_list_item, null);
        return new ScanBookListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScanBookListViewHolder holder, int position) {
        final ScanReadItemModel scanReadItemModel = itemModels.get(position);
        // A null entry is skipped, which leaves the holder's views and listener as they were.
        if (scanReadItemModel != null) {
            holder.tv_book_name.setText(scanReadItemModel.getBookName());
            Date date = new Date();
            String bookUrl = scanReadItemModel.getBookUrl();
            String bookIconUrl = scanReadItemModel.getBookIconUrl();
            // The cover URL is bookUrl, then bookIconUrl, then a "?t=" query holding the current
            // time in milliseconds, so each bind requests a different URL. If either part is
            // empty, the shape_bg drawable is shown instead. The same drawable is the loader's
            // placeholder.
            if (TextUtils.isEmpty(bookUrl) || TextUtils.isEmpty(bookIconUrl)){
                holder.iv_book_cover.setImageResource(R.drawable.shape_bg);
            }else {
                LoadImageHelper.loadURLImage(holder.iv_book_cover,
                        bookUrl + bookIconUrl + "?t=" + date.getTime(),
                        R.drawable.shape_bg);
            }

            //设置是否下载
            if (scanReadItemModel.isDownloaded()) {
                // Both branches set the visibility, so a reused holder does not keep the previous
                // book's download state.
                holder.iv_down_icon.setVisibility(View.VISIBLE);
            } else {
                holder.iv_down_icon.setVisibility(View.GONE);
            }

            HomepagePaymentModel homepagePaymentModel = scanReadItemModel.getItemPaymentMode();
            // With no payment model, the corner and VIP views are hidden.
            if (homepagePaymentModel != null) {
                // A VIP flag of 1 hides the corner outright. vipIcon ends up hidden on every path
                // through this block.
                if (scanReadItemModel.getVipFlag() == 1) {
                    holder.ivConner.setVisibility(View.GONE);
                    holder.vipIcon.setVisibility(View.GONE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                    setRightConer(homepagePaymentModel, holder.ivConner, scanReadItemModel.getBookLockedPage());
                }
            } else {
                holder.ivConner.setVisibility(View.GONE);
                holder.vipIcon.setVisibility(View.GONE);
            }

            holder.rl_book_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    if (scanBookListViewHolderInterface != null) {
                        scanBookListViewHolderInterface.onItemClicked(scanReadItemModel);
                    }
                }
            });
        }
    }

    /**
     * Chooses the corner badge in three stages. An unlocking case hides it; a book with activityId
     * 0 picks between the scan and mxz badges from its payment flags; a book in an activity shows
     * a discount or free badge. Every path sets the visibility, so a reused ImageView never keeps
     * an earlier row's visibility.
     */
    private void setRightConer(HomepagePaymentModel cacheModel, ImageView ivConner, String buyPage) {
        if (cacheModel != null) {
            //（新版角标：上次读到 是否在扫码、赠书、mxz后的角标）
            if (cacheModel.getUnlockType()!=0 && !TextUtils.isEmpty(buyPage)){
                ivConner.setVisibility(View.GONE);
                return;
            }

            if (cacheModel.getActivityId() == 0) {

                // 扫码
                if (cacheModel.isFreeByScan() && cacheModel.isPayActivationCode() && !cacheModel.isPayMoney()) {
                    ivConner.setVisibility(View.VISIBLE);
                    ivConner.setImageResource(R.drawable.upper_right_conner_scan);
                } else if (cacheModel.isPayMoney() && !cacheModel.isPayActivationCode() && !cacheModel.isFreeByScan()) {


                    // Money-only books show the mxz badge only when normalPriceType is 2. Any
                    // other price type hides it.
                    if (cacheModel.getNormalPriceType() == 2) {
                        ivConner.setVisibility(View.VISIBLE);
                        ivConner.setImageResource(R.drawable.upper_right_conner_mxz);
                    } else {
                        ivConner.setVisibility(View.GONE);
                    }

                }
                //单买书，加入允许扫码 时，显示：扫码一键加书架
                else if (!cacheModel.isPayMoney() && cacheModel.isPayActivationCode() && !cacheModel.isFreeByScan()) {
                    ivConner.setVisibility(View.VISIBLE);
                    ivConner.setImageResource(R.drawable.upper_right_conner_scan);
                } else {
                    ivConner.setVisibility(View.GONE);
                }

            } else {
                if (cacheModel.getActivityType() == 0) {// 折扣
                    // The discount badge shows only while the sysTime timestamp from
                    // TimeFormatUtil.toTimeStamp is earlier than the endTime timestamp. At or
                    // after the end, the badge is hidden.
                    if (TimeFormatUtil.toTimeStamp(cacheModel.getSysTime()) < TimeFormatUtil.toTimeStamp(cacheModel.getEndTime())) {
                        // When the normal and discount price types differ, a generic discount
                        // badge is used instead of a numbered one.
                        if (cacheModel.getNormalPriceType() != cacheModel.getDiscountPriceType()) {
                            ivConner.setVisibility(View.VISIBLE);
                            ivConner.setImageResource(R.drawable.upper_right_conner_discount);
                        } else {
                            // Only a positive normal price leads to a numbered badge, which also
                            // keeps the division below from using zero.
                            if (cacheModel.getNormalPrice() > 0) {
                                ivConner.setVisibility(View.VISIBLE);
                                double unitPrice = cacheModel.getNormalPrice();
                                // getDiscountPrice must hold a numeric string here, since
                                // Double.parseDouble throws on anything else.
                                double price = Double.parseDouble(cacheModel.getDiscountPrice());
                                double a = price / unitPrice;
                                // The ratio of discount price to normal price is rounded half up
                                // to one decimal and scaled to tenths. For example, normal 20 and
                                // discount "15" give 0.75, which rounds to 0.8, so percent is 8
                                // and upper_right_conner_8 is used. A ratio that rounds to 0 or
                                // 1.0 gives 0 or 10, which matches no branch, so the view is made
                                // visible without a new image.
                                BigDecimal decimal = new BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP);
                                double result = decimal.doubleValue();
                                int percent = (int) (result * 10);
                                if (percent == 1) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_1);
                                } else if (percent == 2) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_2);
                                } else if (percent == 3) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_3);
                                } else if (percent == 4) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_4);
                                } else if (percent == 5) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_5);
                                } else if (percent == 6) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_6);
                                } else if (percent == 7) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_7);
                                } else if (percent == 8) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_8);
                                } else if (percent == 9) {
                                    ivConner.setImageResource(R.drawable.upper_right_conner_9);
                                }
                            } else {
                                ivConner.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        ivConner.setVisibility(View.GONE);
                    }
                } else if (cacheModel.getActivityType() == 1) {//免费
                    // Activity type 1 shows the free badge without any time check. Any other
                    // activity type hides the badge.
                    ivConner.setVisibility(View.VISIBLE);
                    ivConner.setImageResource(R.drawable.upper_right_conner_free);
                } else {
                    ivConner.setVisibility(View.GONE);
                }
            }
        } else {
            ivConner.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return itemModels.size();
    }

    public class ScanBookListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_book_item;
        private ImageView iv_book_cover;
        private ImageView iv_down_icon;
        private TextView tv_book_name;
        private ImageView vipIcon;
        private ImageView ivConner;

        /**
         * Each view is resolved by id once per holder. Binding relies on all six ids being present
         * in scan_book_list_item.
         */
        public ScanBookListViewHolder(View itemView) {
            super(itemView);
            rl_book_item = itemView.findViewById(R.id.rl_book_item);
            iv_book_cover = itemView.findViewById(R.id.iv_book_cover);
            iv_down_icon = itemView.findViewById(R.id.iv_down_icon);
            tv_book_name = itemView.findViewById(R.id.tv_book_name);
            vipIcon = itemView.findViewById(R.id.vipIcon);
            ivConner = itemView.findViewById(R.id.ivConner);
        }
    }
}
