/*
 * Builds a title bar from the scan_title_view layout, with a left button, a title text and a right
 * button, all hidden until a setter makes them visible. The view registers itself as click
 * listener on both buttons. Its onClick routes each tap, by view id, to the listener stored by the
 * latest setLeftButton or setRightButton call. The remove methods clear the text and the listener,
 * while the hidden and show methods only toggle visibility and keep the listener.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.dreambook.R;

/**
 * 类说明： Title栏（左: 按钮、 中：标题 、 右：按钮）
 */
public class TitleViewScan extends FrameLayout implements View.OnClickListener {
	
	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTitle;
 
	/**
	 * Held until replaced or cleared by removeLeftButton; while null, a left tap does nothing.
	 */
	private OnAboutLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;

	public static interface OnAboutLeftButtonClickListener {
		void onClick(View view);
	}
	public static interface OnRightButtonClickListener {
		void onClick(View view);
	}
	
	/**
	 * 设置左点击Button，并设置点击事件   
	 * 函数描述：@param stringId
	 * 函数描述：@param listener
	 * 返回类型:void
	 */
	public void setLeftButton(int stringId, OnAboutLeftButtonClickListener listener) {
		// The id is applied as the button's background, not as its text.
		mLeftBtn.setBackgroundResource(stringId);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = listener;
	}
	
	/**
	 * 隐藏部分左点击Btn 
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void removeLeftButton() {
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.INVISIBLE);
		// Dropping the listener means a later showLeftButton gives a visible button whose taps do
		// nothing until setLeftButton runs again.
		mOnLeftButtonClickListener = null;
	}
	
	/**
	 * 隐藏左边Btn 
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void hiddenLeftButton() { 
		// Unlike removeLeftButton, the listener and text survive, so showLeftButton restores the
		// same behaviour.
		mLeftBtn.setVisibility(View.INVISIBLE); 
	}
	
	/**
	 * 显示左边Btn  
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void showLeftButton() { 
		mLeftBtn.setVisibility(View.VISIBLE); 
	}
	 
	public void setRightButton(String text, OnRightButtonClickListener listener) {
		mRightBtn.setText(text);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = listener;
	}
	
	/**
	 * 设置右点击Button图标背景控制   
	 * 函数描述：@param imgstringID
	 * 返回类型:void
	 */
	public void setRightButton(int imgstringID) {
		// Only the look changes; whatever right listener was set before stays in force.
		mRightBtn.setBackgroundResource(imgstringID);
		mRightBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置右点击Button图标背景   
	 * 函数描述：@param stringID
	 * 函数描述：@param listener
	 */
	public void setRightButton(int stringID, OnRightButtonClickListener listener) {
		mRightBtn.setBackgroundResource(stringID);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = listener;
	}
	
	/**
	 * 设置右点击Button图标背景   
	 * 函数描述：@param stringID
	 * 函数描述：@param width
	 * 函数描述：@param height
	 * 函数描述：@param listener
	 */
	public void setRightButton(int stringID, int width, int height, OnRightButtonClickListener listener) {
		mRightBtn.setBackgroundResource(stringID);
		// TextView sizes are exact pixel values here, e.g. 96 and 48 fix the button at 96 by 48 px
		// whatever its text.
		mRightBtn.setWidth(width);
		mRightBtn.setHeight(height);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = listener;
	}
	
	/**
	 * 隐藏部分右点击Btn 
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void removeRightButton() {
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		mOnRightButtonClickListener = null;
	}
	
	/**
	 * 隐藏右边Btn 
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void hiddenRightButton() { 
		mRightBtn.setVisibility(View.INVISIBLE); 
	}
	
	/**
	 * 显示右边Btn  
	 * 函数描述：void
	 * 返回类型:void
	 */
	public void showRightButton() { 
		mRightBtn.setVisibility(View.VISIBLE); 
	}

	public TitleViewScan(Context context) {
		this(context, null);
	}

	public TitleViewScan(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleViewScan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scan_title_view, this, true);
		mLeftBtn = (Button) findViewById(R.id.scan_left_btn);
		// INVISIBLE hides the button but keeps its layout space; a setter or show method must make
		// it visible.
		mLeftBtn.setVisibility(View.INVISIBLE);
		// Both buttons share this view as click handler; onClick tells them apart by id.
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (Button) findViewById(R.id.scan_right_btn);
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.scan_title_text);
		mTitle.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置标题   
	 * 函数描述：@param titile
	 * 返回类型:void
	 */
	public void setTitle(String titile) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(titile);
	}
	
	/**
	 * 设置标题   
	 * 函数描述：@param resId
	 * 返回类型:void
	 */
	public void setTitle(int resId) {
		mTitle.setVisibility(View.VISIBLE);
		// Only this overload forces black text; setTitle(String) keeps whatever color the title
		// already has.
		mTitle.setTextColor(Color.rgb(0, 0, 0));
		mTitle.setText(resId);
	}
	
	/**
	 * 设置标题背景   
	 * 函数描述：@param res
	 * 返回类型:void
	 */
	public void setbackground(int res) {
		mTitle.setVisibility(View.VISIBLE);
		// The background goes on the title text view, not on the whole bar.
		mTitle.setBackgroundResource(res);
	}
	
	@Override
	public void onClick(View v) {
		// A tap on a side with no stored listener is ignored.
		switch (v.getId()) {
		case R.id.scan_left_btn:
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onClick(v);
			}
			break;
		case R.id.scan_right_btn:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onClick(v);
			}
			break;
		default:
			break;
		} 
		
	}
}
