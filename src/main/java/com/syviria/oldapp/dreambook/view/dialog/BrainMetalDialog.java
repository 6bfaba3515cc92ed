/*
 * Shows one BrainMetal medal in a dialog that cannot be cancelled by the back key or an outside
 * touch. An isHold of 0 shows the inactive icon and the go row; any other value shows the active
 * icon and the have text. The close button dismisses the dialog. The go row either finishes a
 * BrainWarMedalActivity host or opens QaListActivity for the medal's category id and dismisses.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.activity.BrainWarMedalActivity;
import com.syviria.dreambook.model.BrainMetal;
import com.syviria.react.QaListActivity;
import com.squareup.picasso.Picasso;

public class BrainMetalDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private BrainMetal brainMetal;

    /**
     * This constructor leaves the context and medal null, so no content is filled in and the go
     * row does nothing.
     */
    public BrainMetalDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    public BrainMetalDialog(Context context, BrainMetal brainMetal) {
        super(context, R.style.Dialog_Nor);
        this.mContext = context;
        this.brainMetal = brainMetal;
        // Only the close button or the go row's QA route close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_brain_metal_dialog);
        initView();
    }

    private void initView() {
        Button btn_close = (Button) findViewById(R.id.btn_close);
        ImageView iv_icon = (ImageView) findViewById(R.id.metal_dialog_icon);
        TextView tv_name = (TextView) findViewById(R.id.metal_dialog_name);
        TextView tv_desc = (TextView) findViewById(R.id.metal_dialog_desc);
        RelativeLayout rl_go = (RelativeLayout) findViewById(R.id.metal_dialog_go);
        TextView tv_have_text = (TextView) findViewById(R.id.metal_dialog_have_text);
        if(brainMetal!=null){
            if (brainMetal.isHold == 0){
                rl_go.setVisibility(View.VISIBLE);
                tv_have_text.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(brainMetal.iconInactive)){
                    // Picasso shows the fail icon while loading and on error. An empty URL skips
                    // loading, so the image from the layout stays.
                    Picasso.with(mContext).load(brainMetal.iconInactive).placeholder(R.drawable.metal_fail_icon).error(R.drawable.metal_fail_icon).into(iv_icon);
                }
            }else{
                rl_go.setVisibility(View.GONE);
                tv_have_text.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(brainMetal.iconActive)){
                    Picasso.with(mContext).load(brainMetal.iconActive).placeholder(R.drawable.metal_fail_icon).error(R.drawable.metal_fail_icon).into(iv_icon);
                }
            }
            tv_name.setText(brainMetal.name);
            tv_desc.setText(brainMetal.qaMedalConditionDesc);
        }
        btn_close.setOnClickListener(this);
        rl_go.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (MoreClickPreventUtil.isDoubleClick()) return;
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismissDialog();

        } else if(id == R.id.metal_dialog_go){
            if (brainMetal != null){
                int skipToQaClassifyId = brainMetal.skipToQaClassifyId;
                // An id of 0 finishes the host only when it is a BrainWarMedalActivity, and the
                // dialog itself is not dismissed here. Any other id opens the QA list with that
                // id.
                if (skipToQaClassifyId == 0){
                    if (mContext instanceof BrainWarMedalActivity){
                        ((BrainWarMedalActivity)mContext).finishMy();
                    }
                }else{
                    Intent intent = new Intent(mContext, QaListActivity.class);
                    // The receiving activity must read the id under this exact extra key.
                    intent.putExtra(".qa_cat_id",skipToQaClassifyId);
                    mContext.startActivity(intent);
                    dismiss();
                }
            }
        }
    }

    private void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }


}
