/*
 * Drives an overlay hint panel on the AR screen: it picks the hint image for the hint type, wires
 * the panel's buttons and manages a back button with a balloon beside it. A requested balloon is
 * hidden by a Timer after BALLOON_DURATION, and the timer thread posts that change through the
 * hosting MXRARActivity's runOnUiThread. Tapping the panel toggles the back button together with
 * the activity's own header, and hiding the panel stops the timer. The back and send buttons also
 * hand control to the activity, which must be the Context for those actions and for the balloon to
 * disappear.
 */
package com.syviria.dreambook.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.constant.MXRConstant;

import java.util.Timer;
import java.util.TimerTask;

public class ARHintView implements View.OnClickListener{

	private Context mContext = null;
	private MXRConstant.HINT_TYPE mHintType = MXRConstant.HINT_TYPE.HAND_DRAW_BOOK;
	private boolean mIsNeddShowBalloon = true;
	private View mParentView = null;
	private View mBackBalloonView = null;
	private View mBackView = null;
	private View mSendView = null;
	private ImageView mContentView = null;
	/**
	 * At most one timer is live: startTimer cancels the previous one, so repeated shows restart
	 * the five-second window instead of stacking tasks.
	 */
	private Timer mBalloonTimer = null;
	private final int BALLOON_DURATION = 5 * 1000;// 5 second
	
	
	public ARHintView(Context context, View parentView, MXRConstant.HINT_TYPE hintType, boolean isNeddShowBalloon) {
		mContext = context;
		mParentView = parentView;
		mHintType = hintType;
		mIsNeddShowBalloon = isNeddShowBalloon;
		initView(parentView);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(View parentView) {
		if(mParentView != null && mParentView.getVisibility() != View.VISIBLE) {
			mParentView.setVisibility(View.VISIBLE);
		}
		
		// The parent receives clicks too; onClick treats the id fl_hint_view as the tap-to-toggle
		// area.
		mParentView.setOnClickListener(this);
		
		mSendView = parentView.findViewById(R.id.iv_send);
		mContentView = (ImageView) parentView.findViewById(R.id.iv_content);
		
		// Only the hand-draw hint wires the send button; the other listed types hide it.
		switch(mHintType) {
			case HAND_DRAW_BOOK:
				mContentView.setBackgroundResource(R.drawable.hand_draw_hint);
				mSendView.setOnClickListener(this);
				break;
			case PUZZLE_BOOK:
				mContentView.setBackgroundResource(R.drawable.puzzle_hint);
				mSendView.setVisibility(View.GONE);
				break;
			case FOUR_D_BOOK:
				mContentView.setBackgroundResource(R.drawable.four4_hint);
				mSendView.setVisibility(View.GONE);
				break;
		}
		
		View cancelView = parentView.findViewById(R.id.iv_cancel);
		View closeView = parentView.findViewById(R.id.btn_close);
		cancelView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		
		mBackView = parentView.findViewById(R.id.iv_back);
		mBackView.setOnClickListener(this);
		mBackBalloonView = parentView.findViewById(R.id.tv_back_balloon);
		
		if(!mIsNeddShowBalloon) {
			mBackBalloonView.setVisibility(View.GONE);
		} else {
			mBackBalloonView.setVisibility(View.VISIBLE);
			startTimer();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void resetView(MXRConstant.HINT_TYPE hintType, boolean isNeddShowBalloon) {
		mHintType = hintType;
		mIsNeddShowBalloon = isNeddShowBalloon;
		
		// Views are refreshed only while the panel is hidden. If it is still showing, just the
		// stored type and balloon flag change, and they take effect at the next reset after
		// hideARHintView.
		if(mParentView != null && mParentView.getVisibility() != View.VISIBLE) {
			mParentView.setVisibility(View.VISIBLE);
			switch(mHintType) {
				case HAND_DRAW_BOOK:
					mContentView.setBackgroundResource(R.drawable.hand_draw_hint);
					// Shown again because an earlier puzzle or 4D hint may have set it to GONE.
					mSendView.setVisibility(View.VISIBLE);
					mSendView.setOnClickListener(this);
					break;
				case PUZZLE_BOOK:
					mContentView.setBackgroundResource(R.drawable.puzzle_hint);
					mSendView.setVisibility(View.GONE);
					break;
				case FOUR_D_BOOK:
					mContentView.setBackgroundResource(R.drawable.four4_hint);
					mSendView.setVisibility(View.GONE);
					break;
			}
			
			// Restores the back button that a tap on the panel may have hidden.
			if(mBackView.getVisibility() != View.VISIBLE) {
				mBackView.setVisibility(View.VISIBLE);
			}
			
			if(!mIsNeddShowBalloon) {
				mBackBalloonView.setVisibility(View.GONE);
			} else {
				mBackBalloonView.setVisibility(View.VISIBLE);
				startTimer();
			}
		}
	}
	
	/**
	 * Showing restores only the back button and does not bring the balloon back. Hiding cancels
	 * the pending timer and hides the balloon along with the button.
	 */
	public void setHeadViewVisible(boolean visible) {
		if(visible) {
			if(mBackView.getVisibility() != View.VISIBLE) {
				mBackView.setVisibility(View.VISIBLE);
			}
		} else {
			if(mBackView.getVisibility() != View.GONE) {
				mBackView.setVisibility(View.GONE);
			}
			
			stopTimer();
			
			if(mBackBalloonView.getVisibility() != View.GONE) {
				mBackBalloonView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Keeps the activity's online header and this view's back button in the same state.
	 */
	private void setViewVisible(boolean visible) {
		if (mContext instanceof MXRARActivity) {
			((MXRARActivity) mContext).setOnLineHeadVisible(visible);
		}
		
		setHeadViewVisible(visible);
	}
	
	@Override
	public void onClick(View v) {
		if(v != null) {
			switch(v.getId()) {
				case R.id.iv_back:
					// Back closes the hint first and then finishes the hosting activity.
					hideARHintView();
					if (mContext instanceof MXRARActivity) {
						((MXRARActivity) mContext).finish();
					}
					break;
					
				case R.id.fl_hint_view:
					// The back button's visibility stands for the header state: GONE means hidden,
					// so this tap shows it.
					if(mBackView.getVisibility() == View.GONE) {
						setViewVisible(true);
					} else {
						setViewVisible(false);
					}
					break;
					
				case R.id.btn_close:
				case R.id.iv_cancel:
					hideARHintView();
					break;
					
				case R.id.iv_send:
					hideARHintView();
					if (mContext instanceof MXRARActivity) {
						((MXRARActivity) mContext).goMailSendActivity();
					}
					break;
			}
		}
	}

	public void hideARHintView() {
		// The visibility check makes repeated calls no-ops. Stopping the timer keeps the pending
		// task from touching the balloon once the panel is gone.
		if(mParentView != null && mParentView.getVisibility() != View.GONE) {
			mParentView.setVisibility(View.GONE);
			stopTimer();
		}
	}
	
	private void startTimer() {
		stopTimer();
		mBalloonTimer = new Timer();
		mBalloonTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the Timer's own thread, so the view change is posted to the
				// UI thread. With any other kind of context the balloon stays visible.
				if(mContext instanceof MXRARActivity) {
					((MXRARActivity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBackBalloonView.setVisibility(View.GONE);
						}
					});
				}
			}
		}, BALLOON_DURATION);
	}

	private void stopTimer() {
		if(mBalloonTimer != null) {
			mBalloonTimer.cancel();
			mBalloonTimer = null;
		}
	}

}
