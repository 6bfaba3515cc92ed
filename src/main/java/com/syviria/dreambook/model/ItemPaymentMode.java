/*
 * Describes how a book can be paid for or unlocked, built from a server JSON object by parseItem.
 * The booleans, ints and book GUID come through JsonHelper. sysTime and endTime are read as
 * strings through JsonUtils and turned into long timestamps by MethodUtil.date2TimeStamp. After
 * parsing, the object is read and changed only through its getters and setters.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.JsonHelper;
import com.syviria.dreammoments.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图书付费方式
 *
 */
public class ItemPaymentMode implements Serializable{
	private static final long serialVersionUID = -10330003510086189L;
	/**
	 * The -1 defaults hold for instances made with the constructor, and for any field that
	 * parseItem does not reach because an earlier step threw; otherwise JsonHelper's result
	 * replaces them.
	 */
	private int activationType = -1;
	private int activityId = -1;
	private int activityType = -1;
	private String bookGuid;
	private int discountPrice = -1;
	private int discountPriceType = -1;
	private long endTime;
	private boolean isFreeByScan;
	private int normalPrice = -1;
	private int normalPriceType = -1;
	private boolean payActivationCode;
	private boolean payMoney;
	private long sysTime;
	private int unlockType = -1;		//解锁方式
	
	
	/**
	 * Returns null only for a null argument; the steps run in order inside one try, so a failure
	 * stops at that field and leaves every later one at its default.
	 */
	public static ItemPaymentMode parseItem(JSONObject jSONObject) {
		ItemPaymentMode paymentMode = null;
		if(jSONObject == null){
			return null;
		}
		paymentMode = new ItemPaymentMode();
		try {
			// payMoney and payActivationCode are read as separate flags, so the object can report
			// both ways of paying at once.
			paymentMode.payMoney = JsonHelper.getBoolean(jSONObject, "payMoney");
			paymentMode.payActivationCode = JsonHelper.getBoolean(jSONObject, "payActivationCode");
			paymentMode.unlockType = JsonHelper.getInt(jSONObject, "unlockType");
			paymentMode.activationType = JsonHelper.getInt(jSONObject, "activationType");
			// Both timestamps go through the same string-to-time conversion; if it throws,
			// activityId and every field after it keep their defaults.
			paymentMode.sysTime = MethodUtil.getInstance().date2TimeStamp(JsonUtils.getString(jSONObject, "sysTime"));
			paymentMode.endTime = MethodUtil.getInstance().date2TimeStamp(JsonUtils.getString(jSONObject, "endTime"));
			paymentMode.activityId = JsonHelper.getInt(jSONObject, "activityId");
			paymentMode.activityType = JsonHelper.getInt(jSONObject, "activityType");
			paymentMode.normalPriceType = JsonHelper.getInt(jSONObject, "normalPriceType");
			paymentMode.normalPrice = JsonHelper.getInt(jSONObject, "normalPrice");
			paymentMode.discountPriceType = JsonHelper.getInt(jSONObject, "discountPriceType");
			// Prices are stored as plain ints with no unit conversion, each next to the type int
			// read just before it.
			paymentMode.discountPrice = JsonHelper.getInt(jSONObject, "discountPrice");
			paymentMode.bookGuid = JsonHelper.getString(jSONObject, "bookGuid");
			paymentMode.isFreeByScan = JsonHelper.getBoolean(jSONObject, "isFreeByScan");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paymentMode;
	}
	
	public int getActivationType() {
		return activationType;
	}
	public int getActivityId() {
		return activityId;
	}
	public int getActivityType() {
		return activityType;
	}
	public String getBookGuid() {
		return bookGuid;
	}
	public int getDiscountPrice() {
		return discountPrice;
	}
	public int getDiscountPriceType() {
		return discountPriceType;
	}
	public long getEndTime() {
		return endTime;
	}
	public int getNormalPrice() {
		return normalPrice;
	}
	public int getNormalPriceType() {
		return normalPriceType;
	}
	public long getSysTime() {
		return sysTime;
	}
	public int getUnlockType() {
		return unlockType;
	}
	public boolean isFreeByScan() {
		return isFreeByScan;
	}
	
	
	public boolean isPayActivationCode() {
		return payActivationCode;
	}
	public boolean isPayMoney() {
		return payMoney;
	}
	public void setActivationType(int activationType) {
		this.activationType = activationType;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public void setBookGuid(String bookGuid) {
		this.bookGuid = bookGuid;
	}
	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}
	public void setDiscountPriceType(int discountPriceType) {
		this.discountPriceType = discountPriceType;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setFreeByScan(boolean isFreeByScan) {
		this.isFreeByScan = isFreeByScan;
	}
	public void setNormalPrice(int normalPrice) {
		this.normalPrice = normalPrice;
	}
	public void setNormalPriceType(int normalPriceType) {
		this.normalPriceType = normalPriceType;
	}
	public void setPayActivationCode(boolean payActivationCode) {
		this.payActivationCode = payActivationCode;
	}
	public void setPayMoney(boolean payMoney) {
		this.payMoney = payMoney;
	}
	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}
	public void setUnlockType(int unlockType) {
		this.unlockType = unlockType;
	}
	
}
