package com.syviria.dreambook.model;

import android.util.Log;

/**
 * A model tied to one marker. Its response event asks the context to show it, but only when the
 * context implements ARInterface.
 */
public class CommonModel3D extends BaseModel {
   
	/**
     * 激活状态为无色模型
     * */
    public static final String STYTLE_COLOR_EGG = "0";
    /**
           * 激活状态为有色模型课本
     * */
    public static final String STYTLE_COURSE = "1";
    /**
     * marker 识别区域 id bookid + markerid
     * */
    private String mMarkerID;
    /**
     * 模型的上部文字
     * */
    private String caption;
    /**
                * 模型的状态(0为无色彩的模型蛋模型，1为有色的课本)
     * */
    private String exhibitionStyle = STYTLE_COLOR_EGG;
    
    /**
     * Responding shows the model. Not responding calls hideModel, whose body is empty, so nothing
     * is hidden here.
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
      	  // Contexts that do not implement ARInterface are ignored silently, and the model is not
      	  // shown.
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

	/**
	 * 返回模型的caption
	 * @return the caption
	 */
	public String getCaption() {
	    // Never returns null, so callers can put the caption straight into text.
	    if(caption == null){
	        return "";
	    }
		return caption;
	}

	/**
	 * 设置模型的caption
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * 获取模型的类型
	 * @return the exhibitionStyle
	 */
	public String getExhibitionStyle() {
		return exhibitionStyle;
	}

	/**
	 * 设置模型的类型
	 * @param exhibitionStyle 
	 *              
	 * 模型的状态为0 ：为无色彩的模型蛋模型
           * 模型的状态为1 ：为有色的课本
	 */
	public void setExhibitionStyle(String exhibitionStyle) {
		// The value is not checked. Any string other than "0" or "1" is stored as given; the
		// default is STYTLE_COLOR_EGG.
		this.exhibitionStyle = exhibitionStyle;
	}

}
