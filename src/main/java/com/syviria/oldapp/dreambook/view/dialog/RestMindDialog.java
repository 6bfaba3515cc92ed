/*
 * Shows a reminder-interval dialog whose slider offers four choices built from a base time stored
 * under "server_config_time": that value, twice it, three times it, and 0. onCreateView builds the
 * choice table and hooks up the slider. onViewCreated then moves the slider to the stored choice,
 * and each slider selection writes the chosen time back under "alarm_time".
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.dreambook.view.widget.SetTextSizeView;

/**
 * 产品提醒弹框
 *
 */

public class RestMindDialog extends DialogFragment implements SetTextSizeView.OnPointResultListener, View.OnClickListener {

  private SetTextSizeView customSeekbar;
  private Button               closeButton;
  private ImageView            closeImage;
  /**
   * Indexed by slider position. It is filled in onCreateView, so it must be set before setClick
   * runs.
   */
  private int[]                times = null;//item对应的时间

  public static RestMindDialog newInstance() {
    return new RestMindDialog();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().setCanceledOnTouchOutside(true);
    View view = inflater.inflate(R.layout.dialog_set_reminder_layout, container, false);
    closeButton = (Button)view.findViewById(R.id.btn_close);
    closeButton.setOnClickListener(this);
    customSeekbar = (SetTextSizeView)view.findViewById(R.id.setCustomSeekBar);
    int moren = PreferenceKit.getInt(getActivity(), "server_config_time");
    // With a base of 15 the choices become {15, 30, 45, 0}. The last slot is always 0, whatever
    // the base.
    times = new int[] { moren, moren * 2,  moren *3, 0 };
    customSeekbar.setScale(moren);
    customSeekbar.setOnPointResultListener(this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setClick();
  }

  @Override
  public void onClick(View v) {
    if (MoreClickPreventUtil.isDoubleClick()) {
      return;
    }

    if (v.getId() == R.id.btn_close) {
      dismiss();
    }
  }

  @Override
  public void onPointSelected(int result) {
    // The slider result is used directly as an index, so the slider's positions must map to 0..3.
    PreferenceKit.putInt(getActivity(), "alarm_time", times[result]);
  }

  /**
   * 拿到缓存的时间，并把滑块放到相应的地方
   */
  private void setClick() {
    int preferenceInt = PreferenceKit.getInt(getActivity(), "alarm_time");
    int mposition = 0;
    // Picks the last matching slot, and a stored value that matches none leaves position 0.
    // Example: with a base of 15 and a stored 45, the loop settles on position 2.
    for (int i = 0; i < times.length; i++) {
      if (preferenceInt == times[i]) {
        mposition = i;
      }
    }
    customSeekbar.setPosition(mposition);
  }
}
