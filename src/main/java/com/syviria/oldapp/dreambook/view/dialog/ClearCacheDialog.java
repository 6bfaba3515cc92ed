/*
 * newInstance stores whether the box is offered in the fragment's arguments, so the choice
 * survives the fragment being recreated. onCreateView reads that flag back to show or hide the
 * box. onClick records the box first, opens the cache screen only for "clear", and then closes.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.activity.ClearCacheActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * Low-storage prompt. "Clear" opens the cache screen; with the "don't remind me" box shown and
 * ticked, the prompt stays off (preference is_clear_cache) from then on.
 */
public class ClearCacheDialog extends DialogFragment implements View.OnClickListener {

    private static final String KEY_SHOW_NO_REMIND = "show_no_remind";
    private static final String PREF_IS_CLEAR_CACHE = "is_clear_cache";

    private CheckBox mNoRemind;

    public static ClearCacheDialog newInstance(boolean showNoRemind) {
        ClearCacheDialog dialog = new ClearCacheDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_NO_REMIND, showNoRemind);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to come before the dialog is built, which is why it is called in onCreate
        // and not in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clear_cache_layout, container, false);
        mNoRemind = (CheckBox) view.findViewById(R.id.cb_no_remind);
        // Missing arguments count as false and hide the box.
        boolean showNoRemind = getArguments() != null && getArguments().getBoolean(KEY_SHOW_NO_REMIND);
        mNoRemind.setVisibility(showNoRemind ? View.VISIBLE : View.GONE);
        Button confirm = (Button) view.findViewById(R.id.btn_confirm);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // The box counts on either button. For example, shown, ticked and "cancel" still writes
        // false and then just closes. A hidden box is never read, even if it is checked.
        if (mNoRemind.getVisibility() == View.VISIBLE && mNoRemind.isChecked()) {
            PreferenceKit.putBoolean(getContext(), PREF_IS_CLEAR_CACHE, false);
        }
        if (v.getId() == R.id.btn_confirm) {
            startActivity(new Intent(getContext(), ClearCacheActivity.class));
        }
        // Closing this way doesn't throw if the host's state has already been saved.
        dismissAllowingStateLoss();
    }
}
