/*
 * Groups Button3D objects under a numeric marker ID, keyed by each button's own ID, along with the
 * JSON and resource paths. pushButton3D adds or replaces an entry, popButton3D removes one, and
 * toString joins the marker ID with the text of every held button. The map is a HashMap, so the
 * order of buttons in toString does not follow insertion order.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.Button3D;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONMarker {
	private int mID = 0;
	private HashMap<String, Button3D> mButton3Ds = null;

	public JSONMarker() {
		super();

		mButton3Ds = new HashMap<String, Button3D>();
	}

	public HashMap<String, Button3D> getButton3Ds() {
		return mButton3Ds;
	}

	public void pushButton3D(Button3D model3D) {
		// Null buttons and buttons without an ID are dropped silently, since the ID is the map
		// key.
		if (null == model3D || TextUtils.isEmpty(model3D.getID())) {
			return;
		}

		if (null == mButton3Ds) {
			mButton3Ds = new HashMap<String, Button3D>();
		}

		// A later button with the same ID replaces the earlier one. Pushing IDs "a", "b", "a"
		// leaves getButton3DsLength at 2.
		mButton3Ds.put(model3D.getID(), model3D);
	}

	public int getMarkerID() {
		return mID;
	}

	public void setMarkerID(int markerID) {
		mID = markerID;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("mID:");
		buffer.append(mID);

		// For example, marker 5 holding two buttons yields "mID:5|****|<first>|****|<second>",
		// with the buttons in map order.
		if (null != mButton3Ds && mButton3Ds.size() > 0) {
			Iterator<Map.Entry<String, Button3D>> iterator = mButton3Ds.entrySet()
					.iterator();
			if (null != iterator) {
				while (iterator.hasNext()) {
					Map.Entry<String, Button3D> entry = iterator.next();
					if (null != entry && entry.getValue() instanceof Button3D) {
						buffer.append("|****|");
						buffer.append(entry.getValue().toString());
					}
				}
			}
		}

		return buffer.toString();
	}

	private String mJSONPath = null;
	private String mResourcePath = null;

	public void setJSONPath(String jsonPath) {
		mJSONPath = jsonPath;
	}

	public String getResourcePath() {
		return mResourcePath;
	}

	public void setResourcePath(String resourcePath) {
		mResourcePath = resourcePath;
	}

	public String getJSONPath() {
		return mJSONPath;
	}

	public int getButton3DsLength() {
		// Counts distinct button IDs; gives 0 when the map is absent.
		return mButton3Ds == null ? 0 : mButton3Ds.size();
	}

	/** Removes the button with the ID; an unknown ID changes nothing. */
	public void popButton3D(String id) {
		if (mButton3Ds != null && !TextUtils.isEmpty(id)) {
			mButton3Ds.remove(id);
		}
	}
}
