/*
 * Holds the settings of one payment option: whether money or an activation code can be paid,
 * activation and activity codes, normal and discount prices with their type codes, and an end time
 * and a system time as strings. Instances are built either by the eleven-argument constructor or
 * by the no-argument one followed by parseJson. The remaining-money type and price are set only
 * through their own setters. Subclasses supply unlock, which receives the book, the hosting
 * activity and a VIP flag.
 */
package com.syviria.dreambook.model;

import android.support.v4.app.FragmentActivity;

import com.syviria.dreammoments.util.JsonUtils;

import org.json.JSONObject;

public abstract class PurchaseMode {
	private boolean mPayMoney;
	private boolean mPayActivationCode;
	private int mActivationType;
	private int mActivityID;
	private int mActivityType;
	private int mNormalPriceType;
	private int mNormalPrice;
	private int mDiscountPriceType;
	private int mDiscountPrice;
	private String mEndTime;
	private String mSysTime;

	public int getRemainMoneyType() {
		return mRemainMoneyType;
	}

	/**
	 * Neither constructor nor parseJson sets this, so it stays 0 until setRemainMoneyType is
	 * called.
	 */
	private int mRemainMoneyType;

	public float getRemainMoneyPrice() {
		return mRemainMoneyPrice;
	}

	/**
	 * Stored as a float, unlike the int prices above, and likewise left at 0.0 until its setter
	 * runs.
	 */
	private float mRemainMoneyPrice;

	public PurchaseMode(boolean mPayMoney, boolean mPayActivationCode,
			int mActivationType, int mActivityID, int mActivityType,
			int mNormalPriceType, int mNormalPrice, int mDiscountPriceType,
			int mDiscountPrice, String mEndTime, String mSysTime) {
		this.mPayMoney = mPayMoney;
		this.mPayActivationCode = mPayActivationCode;
		this.mActivationType = mActivationType;
		this.mActivityID = mActivityID;
		this.mActivityType = mActivityType;
		this.mNormalPriceType = mNormalPriceType;
		this.mNormalPrice = mNormalPrice;
		this.mDiscountPriceType = mDiscountPriceType;
		this.mDiscountPrice = mDiscountPrice;
		this.mEndTime = mEndTime;
		this.mSysTime = mSysTime;
	}

	/**
	 * Leaves every int at 0 rather than the -1 that parseJson uses for absent keys, so a price
	 * read before parsing comes back as 0.
	 */
	public PurchaseMode() {
	}

	/**
	 * Overwrites the eleven parsed fields. Missing booleans become false and missing or
	 * non-numeric ints become -1, so {"normalPrice":30} gives normalPrice 30 and discountPrice -1.
	 * A null json fails with NullPointerException on the first call.
	 */
	public void parseJson(JSONObject json) {
		setPayMoney(json.optBoolean("payMoney", false));
		setPayActivationCode(json.optBoolean("payActivationCode", false));
		setActivationType(json.optInt("activationType", -1));
		setActivityID(json.optInt("activityId", -1));
		setActivityType(json.optInt("activityType", -1));
		setNormalPriceType(json.optInt("normalPriceType", -1));
		setNormalPrice(json.optInt("normalPrice", -1));
		setDiscountPriceType(json.optInt("discountPriceType", -1));
		setDiscountPrice(json.optInt("discountPrice", -1));
		setEndTime(JsonUtils.getString(json,"endTime"));
		setSysTime(JsonUtils.getString(json,"sysTime"));
	}

	public void setRemainMoneyType(int remainMoneyType) {
		this.mRemainMoneyType = remainMoneyType;
	}

	public void setRemainMoneyPrice(float remainMoneyPrice) {
		this.mRemainMoneyPrice = remainMoneyPrice;
	}

	public boolean isPayMoney() {
		return mPayMoney;
	}

	public void setPayMoney(boolean mPayMoney) {
		this.mPayMoney = mPayMoney;
	}

	public boolean isPayActivationCode() {
		return mPayActivationCode;
	}

	public void setPayActivationCode(boolean mPayActivationCode) {
		this.mPayActivationCode = mPayActivationCode;
	}

	public int getActivationType() {
		return mActivationType;
	}

	public void setActivationType(int mActivationType) {
		this.mActivationType = mActivationType;
	}

	public int getActivityID() {
		return mActivityID;
	}

	public void setActivityID(int mActivityID) {
		this.mActivityID = mActivityID;
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int mActivityType) {
		this.mActivityType = mActivityType;
	}

	public int getNormalPriceType() {
		return mNormalPriceType;
	}

	public void setNormalPriceType(int mNormalPriceType) {
		this.mNormalPriceType = mNormalPriceType;
	}

	public int getNormalPrice() {
		return mNormalPrice;
	}

	public void setNormalPrice(int mNormalPrice) {
		this.mNormalPrice = mNormalPrice;
	}

	public int getDiscountPriceType() {
		return mDiscountPriceType;
	}

	public void setDiscountPriceType(int mDiscountPriceType) {
		this.mDiscountPriceType = mDiscountPriceType;
	}

	public int getDiscountPrice() {
		return mDiscountPrice;
	}

	public void setDiscountPrice(int mDiscountPrice) {
		this.mDiscountPrice = mDiscountPrice;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}

	public String getSysTime() {
		return mSysTime;
	}

	public void setSysTime(String mSysTime) {
		this.mSysTime = mSysTime;
	}

	/**
	 * Each subclass carries out its own unlock for bookInfo, with activity as the host and
	 * isHasVip taken as given from the caller.
	 */
	public abstract void unlock(BookInfo bookInfo, FragmentActivity activity,
			boolean isHasVip);
}
