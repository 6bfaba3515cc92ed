package com.syviria.dreambook.model;

import android.util.Log;

/**
 * 用户添加的上传图片、音频、视频的Model
 * */

public class CustomModel3D extends BaseModel {
   
    /**激活状态为自定义模型
     * */
    public static final String CUSTOM_MODEL = "2";
    /**
     * marker 识别区域 id bookid + markerid
     * */
    private String mMarkerID = null;
    /**
     * Type and change flag are plain strings, null until set, and are not checked.
     */
    private String mCustomModelType = null;
    private String mCustomModelIsChange;
    
    /**
     * Responding shows the model. noResponseEvent calls an empty hideModel.
     */
    @Override
    public void responseEvent() 
    {
        showModel();
    }
    
    @Override
    public void noResponseEvent() 
    {
        hideModel();
    }
    
    @Override
    public void print() 
    {
    	super.print();
        Log.v("DreamBook", "mMarkerID:" + mMarkerID);
    }
    
    /**
     * 
     * 显示3D模型
     * 
     */
    private void showModel() {
      	  // Only an ARInterface context can display the model; any other context is ignored.
      	  if(mContext instanceof ARInterface)
      	  {
      		  ARInterface activity = (ARInterface)mContext;
      		  activity.showModel(this);
      	  }
    }
    
    /**
     * 
     * 隐藏3D模型
     * 
     */
    private void hideModel() {

    }
    
    public String getMarkerID()
    {
        return mMarkerID;
    }

    public void setMarkerID(String markerID)
    {
        mMarkerID = markerID;
    }

    public String getCustomModelType() {
        return mCustomModelType;
    }

    public void setCustomModelType(String customModelType) {
        mCustomModelType = customModelType;
    }

    public String getCustomModelIsChange() {
        return mCustomModelIsChange;
    }

    public void setCustomModelIsChange(String customModelIsChange) {
        mCustomModelIsChange = customModelIsChange;
    }


}
