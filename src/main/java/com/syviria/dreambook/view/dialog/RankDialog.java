/*
 * Builds the rank dialog from its arguments Bundle: newInstance stores the title and rank name
 * there, and onCreateView reads them back into the two text views.
 */
package com.syviria.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * Shows the user's reading rank: the dialog title and the rank's name; the close icon closes it.
 */
public class RankDialog extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_RANK_TITLE = "rankTitle";

    public static RankDialog newInstance(Context context, String title, int userId, String rankTitle) {
        RankDialog dialog = new RankDialog();
        // The texts go in the arguments rather than fields, so they are still there when the
        // system re-creates the fragment after a configuration change or process death.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_RANK_TITLE, rankTitle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, to take effect; it drops the
        // title bar and uses the transparent theme.
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rank, container, false);
        ((TextView) view.findViewById(R.id.tv_rank_dialog_title)).setText(getArguments().getString(KEY_TITLE));
        ((TextView) view.findViewById(R.id.tv_rank_title)).setText(getArguments().getString(KEY_RANK_TITLE));
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes even when the host's state has already been saved, where a plain dismiss
                // would throw; the dismissal may then be lost if that state is restored.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
