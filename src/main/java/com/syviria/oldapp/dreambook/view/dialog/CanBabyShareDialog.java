/*
 * A title-less DialogFragment with a close button and a share button. Share dismisses the dialog
 * and then calls goCustomShareSDKActivity on the host given through setContext, or on the attached
 * activity when that is a BaseARActivity. When neither is available, share only closes the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;

public class CanBabyShareDialog extends DialogFragment implements View.OnClickListener {
    private BaseARActivity context;

    /**
     * The host that opens the share screen. The field is not restored if the fragment is
     * recreated; the share button then uses the activity the dialog is attached to.
     */
    public void setContext(BaseARActivity context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the content view is added, which is why it
        // happens here ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_canbaby_share_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_share_close).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(MoreClickPreventUtil.isDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_share_close) {
            dismiss();

        }else if(id == R.id.btn_share){
            // The explicitly set host takes priority, and the attached activity is used only if it
            // has the required type.
            BaseARActivity host = context != null ? context
                    : getActivity() instanceof BaseARActivity ? (BaseARActivity) getActivity() : null;
            dismiss();
            if (host != null) host.goCustomShareSDKActivity();
        }
    }
}
