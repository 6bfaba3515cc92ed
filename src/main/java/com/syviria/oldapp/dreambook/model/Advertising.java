/*
 * Holds one advertisement's display text, image references, link data and type, filled in through
 * setters and read back by getters. The type starts as UN_KNOW, and only setAdvertisingType, which
 * parses a numeric string, can change it.
 */
package com.syviria.oldapp.dreambook.model;

import android.text.TextUtils;

import com.syviria.dreambook.constant.MXRConstant;

public class Advertising {

    private String mAdvertisingID;
    private String mAdvertisingTitle;
    private String mAdvertisingIntroduction;
    private String mAdvertisingIcon;
    private String mAdvertisingBackground;
    private String mAdvertisingLinkData;
    /**
     * Set to UN_KNOW in the constructor, and the setter only ever assigns WEBSITE or APP, so
     * getAdvertisingType never returns null.
     */
    private MXRConstant.AD_TYPE mAdType;

    public Advertising (){
        mAdType = MXRConstant.AD_TYPE.UN_KNOW;
    }

    public void setAdvertisingId(String id){
        mAdvertisingID = id;
    }

    public String getAdvertisingTitle (){
        return mAdvertisingTitle;
    }

    public void setAdvertisingTitle (String title){
        mAdvertisingTitle = title;
    }

    public String getAdvertisingIntroduction (){
        return mAdvertisingIntroduction;
    }

    public void setAdvertisingIntroduction (String introduction){
        mAdvertisingIntroduction = introduction;
    }

    public String getAdvertisingIcon (){
        return mAdvertisingIcon;
    }

    public void setAdvertisingIcon (String icon){
        mAdvertisingIcon = icon;
    }

    public String getAdvertisingBackground (){
        return mAdvertisingBackground;
    }

    public void setAdvertisingBackground (String bg){
        mAdvertisingBackground = bg;
    }

    public MXRConstant.AD_TYPE getAdvertisingType (){
        return mAdType;
    }

    /**
     * Only "1" (WEBSITE) and "2" (APP) change the type. Any other value leaves the previous type
     * in place, so a later bad value does not undo an earlier good one: "2" followed by "7" keeps
     * APP.
     */
    public void setAdvertisingType (String type){
        if (TextUtils.isDigitsOnly(type)){//如果是整数
            try{
                // isDigitsOnly also passes "" and digit strings too large for an int, such as
                // "99999999999". parseInt throws NumberFormatException for both, the catch absorbs
                // it, and the type stays unchanged.
                int value = Integer.parseInt(type);
                switch (value){
                    case 1://网页
                        mAdType = MXRConstant.AD_TYPE.WEBSITE;
                        break;
                    case 2://APP
                        mAdType = MXRConstant.AD_TYPE.APP;
                        break;
                    default:
                        break;
                }
            }catch (Exception exception){
            }
        }
    }

    public String getAdvertisingLinkData (){
        return mAdvertisingLinkData;
    }

    public void setAdvertisingLinkData (String data){
        mAdvertisingLinkData = data;
    }
}
