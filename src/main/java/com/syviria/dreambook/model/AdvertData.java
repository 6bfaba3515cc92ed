/*
 * Serializable pair of an advert id and an int key, held with plain getters and setters.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

public class AdvertData implements Serializable{
	
	private static final long serialVersionUID = -10330003510086189L;
	
	private int adverId;
	private int key;
	public int getAdverId() {
		return adverId;
	}
	public int getKey() {
		return key;
	}
	public void setAdverId(int adverId) {
		this.adverId = adverId;
	}
	public void setKey(int key) {
		this.key = key;
	}
	
	
}
