package com.syviria.dreambook.model;

import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;

/**
 * Per-book recognition settings kept as string codes, with defaults shown on each field. The
 * setters store any string without checking it.
 */
public class Environment {
    /**
     * 模板ID
     */
    private String templateID;

    /**
     * 预览页的Guid
     * */
    private String mPreviewPageImageID = "";

    /**
     * 图书类型
     * */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
    
    /**
     *追踪模式（1为常用模式2为特殊模式待定）必填项
     * */
    private String trackMode = "1";
    
    /**
     *是否切换（0为不切换1为切换）默认为0
     * */
    private String modelSwitching = "0";
    
    /**
     *  提示类型（0一直显示常量，1为间隔显示常量，2为蓝色识别图标）默认为0
     * */
    private String promptType = "0";
    
    /**
     * 识别类型（0为imageID，1为barCode）默认为0
     * */
    private String recognitionType = "0";
    
    /**
     * 4D翻页卡识别
     * CardType 为 (0为非4D翻页卡，1为4D翻页卡)默认为0
     * */
    private String card4DType = "0";
    /**
     * 是否存在3D模型(0为不存在，1为存在)默认为1 
     * */
    private String existModel = "1";
    /**
     * 是否连续扫描(0为连续，1为一次)默认为0
     * */
    private String continuousScan = "0";
    
    /**
     * 是否有进度条(待定)
     * */
    private String mProgressbar = "0";
    
    /**
     * Resets only the mode type and preview id. The id becomes null, not the initial "", and all
     * other settings keep their values.
     */
    public void clear()
    {
        mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
        mPreviewPageImageID = null;
    }

    public MXRConstant.BOOK_MODE_TYPE getBookModeType()
    {
        return mBookModeType;
    }

    public String getCard4DType() {
        return card4DType;
    }

    public String getContinuousScan() {
        return continuousScan;
    }

    public String getExistModel() {
        return existModel;
    }

    public String getModelSwitching() {
        return modelSwitching;
    }

    /**
     * "" before any set, and may be null after clear or a null set.
     */
    public String getPreviewPageImageID() {
        return mPreviewPageImageID;
    }

    public String getProgressBar() {
        return mProgressbar;
    }

    public String getPromptType() {
        return promptType;
    }

    public String getRecognitionType() {
        return recognitionType;
    }

    /**
     * Null until setTemplateID is called.
     */
    public String getTemplateID() {
        return templateID;
    }

    public String getTrackMode() {
        return trackMode;
    }

    /**
     * Logs only the preview id, at verbose level under "DreamBook".
     */
    public void print() 
    {
        Log.v("DreamBook", "mPreviewPageImageID:" + mPreviewPageImageID);
    }
    
    public void setBookModeType(int type)
    {
        // Only 1 maps to NEW_BOOK. Every other int, including 0 and negative values, gives
        // OLD_BOOK.
        switch(type)
        {
        // 1为新书，其余为老书
        case 1:
            mBookModeType = MXRConstant.BOOK_MODE_TYPE.NEW_BOOK;
            break;
            
        default:
            mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;
            break;
        
        }
    }
    /**
     *   4D翻页卡识别
     *   CardType 为 (0为非4D翻页卡1为4D翻页卡)
     * */
    public void setCard4DType(String card4DType) {
        this.card4DType = card4DType;
    }

    /**
     *是否连续扫描(0为连续1为一次)
     * */
    public void setContinuousScan(String continuousScan) {
        this.continuousScan = continuousScan;
    }

    /**
     *是否存在3D模型(0为不存在1为存在)
     * */
    public void setExistModel(String existModel) {
        this.existModel = existModel;
    }

    /**
    *是否切换（0为不切换1为切换）
     * */
    public void setModelSwitching(String modelSwitching) {
        this.modelSwitching = modelSwitching;
    }

    /**
     * 设置预览图片
     * */
    public void setPreviewPageImageID(String previewPageImageID)
    {
        this.mPreviewPageImageID = previewPageImageID;
    }

    /**
    *是否有进度条 (0为没有，默认为0)
     * */
    public void setProgressBar(String mProgressbar) {
        this.mProgressbar = mProgressbar;
    }

    /**
     * 提示类型（0一直显示常量1间隔显示常量2蓝色识别标志）
     * */
    public void setPromptType(String promptType) {
        this.promptType = promptType;
    }

    /**
    *识别类型（0为imageID1为barCode）
     * */
    public void setRecognitionType(String recognitionType) {
        this.recognitionType = recognitionType;
    }

    /**
     *设置模板ID
     * */
    public void setTemplateID(String templateID)
    {
        this.templateID = templateID;
    }

    /**
     *追踪模式（1为常用模式2为特殊模式待定）
     * */
    public void setTrackMode(String trackMode) {
        this.trackMode = trackMode;
    }
    
    

    private String projectName;
    private String resolution;
    private String splashImage;
    private boolean isFullScreen = false;
    private String guid;
    private int trackModeType;
    private String nickName;

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSplashImage(String splashImage) {
        this.splashImage = splashImage;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public void setTrackModeType(int trackModeType) {
        this.trackModeType = trackModeType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
