/*
 * Holds one app-wide Volley RequestQueue behind a lazily created singleton. The queue is made by
 * init or, if init was never called, by the first addRequest, using the application context. The
 * cancel, start and stop methods do nothing while no queue exists.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syviria.dreambook.MainApplication;

/***
 * 封装Volley操作
 * 
 * 
 */
public class VolleyManager {
	private RequestQueue mRequestQueue;
	private static VolleyManager sVolleyManager;

	private VolleyManager() {
		
	}

	/**
	 * Creates the instance on the first call; the queue itself is not built until init or
	 * addRequest runs.
	 */
	public static VolleyManager getInstance() {
		if (sVolleyManager == null) {
			sVolleyManager = new VolleyManager();
		}
		return sVolleyManager;
	}

	/**
	 * A second call keeps the first queue, so the context passed first is the one used.
	 */
	public void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * 添加请求
	 * 
	 * @param request
	 */
	public void addRequest(Request request) {
		
		// Uses the application context when init was never called.
		if (null == mRequestQueue) {
			init(MainApplication.getApplication());
			start();
		}
		
		mRequestQueue.add(request);
	}

	/**
	 * 取消队列中所有请求
	 */
	public void cancelAll() {
		if (mRequestQueue != null) {
			// The filter accepts every request, so all requests are cancelled whatever their tag.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	/**
	 * 取消带tag的请求
	 */
	public void cancelAll(Object tag) {
		if (mRequestQueue != null) {
			// Cancels only the requests whose tag equals the given one.
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * 开启队列
	 */
	public void start() {
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}
	}

	/**
	 * 关闭队列
	 */
	public void stop() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
}
