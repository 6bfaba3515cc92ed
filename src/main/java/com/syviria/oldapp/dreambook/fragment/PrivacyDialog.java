/*
 * Shows the privacy notice as a non-cancelable dialog fragment. The link starts
 * X5PrivacyWebActivity on top of it. The agree button writes 1 under the "privacy" preference and
 * dismisses. Every dismissal reaches onDismiss, which passes it to whatever listener was set with
 * setDismissListener.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.X5PrivacyWebActivity;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * The privacy notice a signed-in user sees once on the main screen. Agreeing stores the "privacy"
 * count that MainManageActivity checks, so the notice does not come back; the link opens the
 * privacy page. Closing it tells the dismiss listener.
 */
public class PrivacyDialog extends DialogFragment {

    public interface onPrivacyDismissListener {
        void onDismiss();
    }

    /**
     * May stay null, in which case onDismiss skips the callback; only the listener held at the
     * moment of dismissal is called.
     */
    private onPrivacyDismissListener dismissListener;

    public void setDismissListener(onPrivacyDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps no longer close it, so the agree button is the way out of
        // the notice.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        view.findViewById(R.id.tv_privacy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), X5PrivacyWebActivity.class));
            }
        });
        view.findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is written before dismiss, so it has already been stored when the
                // dismiss listener runs.
                PreferenceKit.putInt(getActivity(), "privacy", 1);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
