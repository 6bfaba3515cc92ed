/*
 * Handles a button click on a low-memory dialog by writing a notTip flag of false to the ecnu
 * preferences, but only when a shared AtomicBoolean is true.
 */
package com.syviria.dreambook.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryNotEnoughCallback implements MaterialDialog.SingleButtonCallback {

	private AtomicBoolean checked;
	private Context context;

	public MemoryNotEnoughCallback(Context context, AtomicBoolean checked) {
		this.checked = checked;
		this.context = context;
	}

	private void saveSharedPreferences(Context context) {
		SharedPreferences.Editor sp = context.getSharedPreferences("ecnu", Context.MODE_PRIVATE).edit();
		if (sp != null) {
			sp.putBoolean("notTip", false);
			// commit writes synchronously, and its result is not checked.
			sp.commit();
		}
	}

	/** 内存不足按钮点击监听*/
	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		// The AtomicBoolean passed in by the caller is read at click time, and the clicked button
		// is ignored, so every button behaves alike.
		if (checked.get()) {
			saveSharedPreferences(context);
		}
	}
	
	public static class SubMemoryNotEnoughCallback extends MemoryNotEnoughCallback{
		/**继承自父类的保存偏好配置以及点击的按钮监听*/
		public SubMemoryNotEnoughCallback(Context context, AtomicBoolean checked) {
			super(context, checked);
		}
		
	}
	
}
