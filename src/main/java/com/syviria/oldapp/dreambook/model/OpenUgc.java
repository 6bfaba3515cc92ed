/*
 * A Button3D that, when responded to, plays an audio clip by ID and passes itself to a
 * BaseARActivity host; when the response ends, it stops the audio. Each response builds a new
 * Audio from the audio ID set at that moment.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.Button3D;

import com.syviria.oldapp.dreambook.activity.BaseARActivity;

public class OpenUgc extends Button3D {
	private String mAudioID;
	private Audio mAudio = null;
	private String mUgcType = "0";

	public OpenUgc() {
		super();

		mAudio = null;
	}

	@Override
	public void responseEvent() {

		// The base class runs its handling before the audio and host calls here.
		super.responseEvent();

		if (null != mContext && mContext instanceof ARInterface) {
			ARInterface activity = (ARInterface) mContext;

			mAudio = new Audio();
			mAudio.setAudioID(mAudioID);

			activity.playAudio(mAudio);
		}
		if (null != mContext && mContext instanceof BaseARActivity) {
			// Copies the UGC type, "0" unless set, into the action type before the host's click
			// handler reads this button.
			setActionType(mUgcType);
			((BaseARActivity)mContext).clickCustomButton3D(this, null);
		}
	}

	@Override
	public void noResponseEvent() {

		super.noResponseEvent();

		if (null != mContext && mContext instanceof ARInterface) {

			ARInterface arInterface = (ARInterface) mContext;
			arInterface.stopAudio(false);
		}
	}

	public void setAudioID(String audioID) {
		mAudioID = audioID;
	}
	
	public void setUgcType(String ugcType){
		mUgcType = ugcType;
	}
}
