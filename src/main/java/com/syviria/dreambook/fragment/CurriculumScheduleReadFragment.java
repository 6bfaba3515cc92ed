package com.syviria.dreambook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.syviria.dreambook.view.NormalBookOnLineReadFragment;

/**
 * Online (camera) reader of a curriculum schedule book. Unity asks for the answer view
 * (BaseARActivity.MsgShowAnserView); a tap closes it. Until the book is unlocked only the free
 * pages scan; BaseARActivity reports the unlock with the book's marker count.
 */
public class CurriculumScheduleReadFragment extends NormalBookOnLineReadFragment
		implements View.OnClickListener {

	private View mAnswerView = null;
	private View mLockView = null;
	/** Markers that may be scanned; -1 until the book is unlocked. */
	private int mUnlockedMarkerCount = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (mRootView != null) {
			View overlay = inflater.inflate(R.layout.layout_curriculum_schedule_overlay, mRootView, false);
			mRootView.addView(overlay);
			mAnswerView = overlay.findViewById(R.id.curriculum_answer_view);
			mLockView = overlay.findViewById(R.id.curriculum_lock_view);
			mAnswerView.setOnClickListener(this);
			mLockView.setVisibility(isBookUnlocked() ? View.GONE : View.VISIBLE);
		}
		return view;
	}

	public void showAnswerView() {
		if (mAnswerView != null) {
			mAnswerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param markerCount every marker of the book, all of which may now be scanned
	 */
	public void onBookUnlocked(int markerCount) {
		mUnlockedMarkerCount = markerCount;
		if (mLockView != null) {
			mLockView.setVisibility(View.GONE);
		}
	}

	public boolean isBookUnlocked() {
		return mUnlockedMarkerCount >= 0;
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getId() == R.id.curriculum_answer_view) {
			mAnswerView.setVisibility(View.GONE);
			return;
		}
		super.onClick(v);
	}
}
