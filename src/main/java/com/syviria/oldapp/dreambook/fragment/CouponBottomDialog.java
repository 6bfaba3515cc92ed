/*
 * Shows the coupon list given to the constructor in a full-width dialog pinned to the bottom of
 * the screen. Tapping a coupon with isGet 1 closes the dialog and hands it to the CouponOnClick
 * set through setOnClick. Tapping any other coupon asks CouponManager.getCoupon to claim it; on
 * success the row is marked with isGet 1 and the list is redrawn.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.ZoneCouponAdapter;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class CouponBottomDialog extends DialogFragment implements View.OnClickListener {
    private View view;

    private RecyclerView mRvDialog;
    private ImageView mIvDialogClose;

    /**
     * The adapter draws from this same list, and claimed items are changed in place.
     */
    List couponModels;
    ZoneCouponAdapter couponAdapter;
    CouponOnClick onClick;

    /**
     * Starts with an empty list, so the dialog shows no rows.
     */
    public CouponBottomDialog() {
        this(new ArrayList());
    }

    public CouponBottomDialog(List couponModels) {
        this.couponModels = couponModels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The coupon list is not kept across recreation, so a rebuilt dialog closes itself.
        if (savedInstanceState != null) {
            dismiss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        // The parent is null because setContentView below attaches the view to the dialog.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_coupon_list, null);
        initView(contentView);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCanceledOnTouchOutside(true);
        Window window = bottomDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity and match-parent width keep the dialog at the bottom edge across the
        // whole screen.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return bottomDialog;
    }

    private void initView(View view) {
        mIvDialogClose = view.findViewById(R.id.iv_dialog_close);
        mIvDialogClose.setOnClickListener(this);
        mRvDialog = view.findViewById(R.id.rv_dialog);
        mRvDialog.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        couponAdapter = new ZoneCouponAdapter(getActivity(), couponModels, new ZoneCouponAdapter.IItemClick() {
            @Override
            public void onItemClick(CouponModel model) {
                // An isGet of 1 closes the dialog first, then notifies the listener; with no
                // listener set, the tap only closes the dialog.
                if (model.getIsGet() == 1) {
                    dismiss();
                    if (onClick != null) {
                        onClick.responseClick(model);
                    }
                } else {
                    // Any other value requests a claim by coupon id, and the list passed back to
                    // the callback is ignored.
                    CouponManager.getCoupon(model.getCouponId(), new CouponManager.ILoadData() {
                        @Override
                        public void loadData(List<CouponModel> couponModels) {
                            // The callback may arrive after the dialog is detached, so the toast
                            // is skipped when there is no activity, but the flag update and
                            // refresh still run.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "领取成功", Toast.LENGTH_SHORT).show();
                            }
                            // Setting the flag on the shared model makes the next tap of this row
                            // take the branch above instead of claiming again.
                            model.setIsGet(1);
                            couponAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void netError() {

                        }
                    });
                }
            }
        });
        mRvDialog.setAdapter(couponAdapter);
    }


    @Override
    public void onClick(View v) {
        // Taps reported as a double click are dropped before the id is checked.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_dialog_close) {
            dismiss();
        }
    }


    public CouponOnClick getOnClick() {
        return onClick;
    }

    public void setOnClick(CouponOnClick onClick) {
        this.onClick = onClick;
    }


    public interface CouponOnClick {
        public void responseClick(CouponModel model);
    }
}
