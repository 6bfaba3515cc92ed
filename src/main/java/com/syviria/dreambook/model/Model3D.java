/*
 * Holds the settings of one 3D model on an AR marker as strings, with caption and day-and-night
 * values returned as empty strings when unset. responseEvent asks the inherited mContext to show
 * the model when that context implements ARInterface. noResponseEvent calls a hide step that does
 * nothing.
 */
package com.syviria.dreambook.model;

import android.util.Log;

public class Model3D extends BaseModel{

    private String mMarkerID = null;

    /** "0": 默认状态 */
    private String mCameraBackground = "0";

    /**
     * Defaults to "0" like the camera background; the common model type defaults to an empty
     * string and the day-and-night value to null.
     */
    private String mMovemode = "0";

    private String mCommonModelType = "";

    private String mDayAndNight;

    /*标题：模型名称*/
    private String caption;

    public Model3D() {
    }

	@Override
	public void noResponseEvent() {
        hideModel();
	}

	@Override
	public void responseEvent() {
        showModel();		
	}

    public String getCameraBackground() {
        return mCameraBackground;
    }

    public String getMovemode() {
        return mMovemode;
    }
    
    public String getCommonModelType() {
        return mCommonModelType;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public String getCaption() {
        return caption==null?"":caption;
    }
    
    public String getDayAndNight() {
        return mDayAndNight==null?"":mDayAndNight;
    }

    public void setCameraBackground(String cameraBackground) {
        this.mCameraBackground = cameraBackground;
    }

    public void setMovemode(String movemode) {
        this.mMovemode = movemode;
    }
    
    public void setCommonModelType(String commonModelType) {
        this.mCommonModelType = commonModelType;
    }

    public void setMarkerID(String markerID) {
        this.mMarkerID = markerID;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDayAndNight(String dayAndNight) {
        this.mDayAndNight = dayAndNight;
    }

    /*调用Interface接口中的显示模型函数*/
    private void showModel() {
        // A context that does not implement ARInterface is skipped without notice, so
        // responseEvent then has no effect.
        if( mContext instanceof ARInterface ) {
            ARInterface arInterface = (ARInterface)mContext;
            arInterface.showModel( this );
        }
    }
    
    /*隐藏模型：空实现*/
    private void hideModel() {
    }

    @Override
    public void print() {
        super.print();
        Log.v("DreamBook", "mMarkerID:" + mMarkerID);
    }


}
