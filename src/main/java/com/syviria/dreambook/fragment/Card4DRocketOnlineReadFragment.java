package com.syviria.dreambook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.view.NormalBookOnLineReadFragment;

/**
 * Online (camera) reader of the 4D rocket card book. Unity plays the card's encyclopedia audio;
 * the fragment shows whether that audio is playing, and Unity tells it when the audio ends
 * (BaseARActivity.MsgPlayBaiKeAudio calls setAudioState(false)).
 */
public class Card4DRocketOnlineReadFragment extends NormalBookOnLineReadFragment {

	private ImageView mAudioStateView = null;
	private boolean mAudioPlaying = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (mRootView != null) {
			mAudioStateView = new ImageView(inflater.getContext());
			mAudioStateView.setId(R.id.iv_card_audio_state);
			mAudioStateView.setImageResource(R.drawable.card_audio_state);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mRootView.addView(mAudioStateView, params);
			showAudioState();
		}
		return view;
	}

	/**
	 * @param playing true while the card's encyclopedia audio plays
	 */
	public void setAudioState(boolean playing) {
		mAudioPlaying = playing;
		showAudioState();
	}

	public boolean isAudioPlaying() {
		return mAudioPlaying;
	}

	private void showAudioState() {
		if (mAudioStateView != null) {
			mAudioStateView.setSelected(mAudioPlaying);
			mAudioStateView.setVisibility(mAudioPlaying ? View.VISIBLE : View.GONE);
		}
	}
}
