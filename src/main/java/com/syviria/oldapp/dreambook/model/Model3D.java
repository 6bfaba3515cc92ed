/*
 * Adds marker, display and download-URL fields to BaseModel and ties the response events to
 * showing or hiding the model. responseEvent asks the context to show this model when the context
 * implements ARInterface; noResponseEvent calls hideModel. The caption and day/night getters turn
 * null into an empty string, while camera background and move mode start as "0".
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.BaseModel;

import android.util.Log;

public class Model3D extends BaseModel {
	private String mMarkerID = null;
	private String mCameraBackground = "0";
	private String mMovemode = "0";
	private String mCommonModelType = "";
	private String caption;
	private String mDayAndNight;
    private String resStoreDowUrl;

    public String getResStoreDowUrl() {
        return resStoreDowUrl;
    }

    public void setResStoreDowUrl(String resStoreDowUrl) {
        this.resStoreDowUrl = resStoreDowUrl;
    }

    public Model3D() {
		super();
	}

	public String getMarkerID() {
		return mMarkerID;
	}

	public void setMarkerID(String markerID) {
		mMarkerID = markerID;
	}

	@Override
	public void responseEvent() {
		showModel();
	}

	@Override
	public void noResponseEvent() {
		hideModel();
	}

	@Override
	public void print() {
		// Logs the base fields first, then the marker ID.
		super.print();

		Log.v("DreamBook", "mMarkerID:" + mMarkerID);
	}

	private void showModel() {
		// Does nothing when the context is null or not an ARInterface, so the model appears only
		// inside hosts that implement it.
		if (null != mContext && mContext instanceof ARInterface) {
			ARInterface activity = (ARInterface) mContext;
			activity.showModel(this);
		}
	}

	private void hideModel() {
	}

	public String getCameraBackground() {
		return mCameraBackground;
	}

	public void setCameraBackground(String mCameraBackground) {
		this.mCameraBackground = mCameraBackground;
	}

	public String getMovemode() {
		return mMovemode;
	}

	public void setMovemode(String mMovemode) {
		this.mMovemode = mMovemode;
	}

	public String getCommonModelType() {
		return mCommonModelType;
	}

	public void setCommonModelType(String shipinType) {
		this.mCommonModelType = shipinType;
	}

	public String getCaption() {
		// Null becomes "", so callers can use the result without a null check.
		return caption == null ? "" : caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDayAndNight() {
		return mDayAndNight == null ? "" : mDayAndNight;
	}

	public void setDayAndNight(String dayAndNight) {
		this.mDayAndNight = dayAndNight;
	}
}
