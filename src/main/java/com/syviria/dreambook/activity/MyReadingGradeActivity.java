/*
 * Shows the user's completed reading volume, the share of classmates beaten and a rank badge.
 * onCreate takes totalVolumeNum and defeatRatio from the launching intent. getUserGrade then turns
 * the volume into a level (one per 500), the progress within that level, a row of five dots, and
 * the current and next badge images. initView highlights fixed character ranges in five hint texts
 * and places two icons in a sixth.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 我完成的阅读量统计
 * 
 */
public class MyReadingGradeActivity extends Activity implements View.OnClickListener{
	/**
	 * Time of the last accepted tap. onClick ignores any tap within 400 ms of it.
	 */
	private long mCurrentTime = 0;
	
	private TextView mTotalVolume = null;
	
	private ProgressBar mProgressBar = null;
	
	private View mScoreParentView = null;
	private ImageView mCurrentLevelView = null;
	private ImageView mNextLevelView = null;
	private TextView mVolumeView = null;
	private TextView mScoreView = null;
	private View mDefeatNobodyView = null;
	
	private TextView mHowToGetVolumeView = null;
	
	// 功劳等级提示
	private TextView mVolume4View = null;
	private TextView mVolume5View = null;
	private TextView mVolume6View = null;
	private TextView mVolume7View = null;
	private TextView mVolume8View = null;
	
	private ImageView mImageViewCircle1 = null;  // 小圆点1
	private ImageView mImageViewCircle2 = null;  // 小圆点2
	private ImageView mImageViewCircle3 = null;  // 小圆点3
	private ImageView mImageViewCircle4 = null;  // 小圆点4
	private ImageView mImageViewCircle5 = null;  // 小圆点5
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume_get_layout);
		
		initView();
		
		// 接收传入的本次完成阅读量、战胜XX%同学
		
		int totalVolume = getIntent().getIntExtra("totalVolumeNum", 0);
		int defeatRatio = getIntent().getIntExtra("defeatRatio", 0);
		
		getUserGrade(totalVolume, defeatRatio);
		
	}
	
	private void initView() {
		View backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		
		mImageViewCircle1 = (ImageView) findViewById(R.id.iv_circle1);
		mImageViewCircle2 = (ImageView) findViewById(R.id.iv_circle2);
		mImageViewCircle3 = (ImageView) findViewById(R.id.iv_circle3);
		mImageViewCircle4 = (ImageView) findViewById(R.id.iv_circle4);
		mImageViewCircle5 = (ImageView) findViewById(R.id.iv_circle5);
		
		mCurrentLevelView = (ImageView) findViewById(R.id.iv_level1);
		
		mNextLevelView = (ImageView) findViewById(R.id.iv_level2);
		
		mTotalVolume = (TextView) findViewById(R.id.tv_total_volume);
		
		mProgressBar = (ProgressBar) findViewById(R.id.pb_level_progress);
		
		mScoreParentView = findViewById(R.id.ll_your_score_parent);
		
		mDefeatNobodyView =  (TextView) findViewById(R.id.tv_defeat_nobody);
		
		mVolumeView = (TextView) findViewById(R.id.tv_volume);
		
		mScoreView = (TextView) findViewById(R.id.tv_score);
		
		// 高亮功劳等级4
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		mVolume4View = (TextView) findViewById(R.id.tv_volume4);
		SpannableStringBuilder builder4 = new SpannableStringBuilder(mVolume4View.getText().toString());
		builder4.setSpan(colorSpan, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume4View.setText(builder4);
		
		// 高亮功劳等级5
		mVolume5View = (TextView) findViewById(R.id.tv_volume5);
		SpannableStringBuilder builder5 = new SpannableStringBuilder(mVolume5View.getText().toString());
		builder5.setSpan(colorSpan, 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume5View.setText(builder5);
		
		// 高亮功劳等级6
		mVolume6View = (TextView) findViewById(R.id.tv_volume6);
		SpannableStringBuilder builder6 = new SpannableStringBuilder(mVolume6View.getText().toString());
		builder6.setSpan(colorSpan, 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume6View.setText(builder6);
		
		// 高亮功劳等级7
		mVolume7View = (TextView) findViewById(R.id.tv_volume7);
		SpannableStringBuilder builder7 = new SpannableStringBuilder(mVolume7View.getText().toString());
		builder7.setSpan(colorSpan, 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume7View.setText(builder7);
		
		// 高亮功劳等级8
		mVolume8View = (TextView) findViewById(R.id.tv_volume8);
		SpannableStringBuilder builder8 = new SpannableStringBuilder(mVolume8View.getText().toString());
		builder8.setSpan(colorSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mVolume8View.setText(builder8);
		
		// 完成阅读量图标插入
		mHowToGetVolumeView = (TextView) findViewById(R.id.tv_how_to_get_volume);
		SpannableString spanStr = new SpannableString(mHowToGetVolumeView.getText().toString());
		ImageSpan defaultImageSpan = new ImageSpan(this, R.drawable.icon_audio);
		// The character at index 8 and the last character are each drawn as an icon in place of
		// the text, so the string needs at least 9 characters.
		spanStr.setSpan(defaultImageSpan, 8, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ImageSpan volumeSpan = new ImageSpan(this, R.drawable.gold_small);
		spanStr.setSpan(volumeSpan, spanStr.length() - 1, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mHowToGetVolumeView.setText(spanStr);
		
	}

	@Override
	public void onClick(View v) {
		if((System.currentTimeMillis() - mCurrentTime) >= 400){
			mCurrentTime = System.currentTimeMillis();
			
			if (v == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 
	 * 此方法描述的是：友盟统计调用
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 
	 * 此方法描述的是：友盟统计调用
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getUserGrade(int totalVolumeNum, int defeatRatio) {
		
		mVolumeView.setText(String.valueOf(totalVolumeNum));
		
		setScoreView(defeatRatio);
		
		int currentLevelVolume = 0;
		
		// Volume within the current 500-unit level; for example, 1230 gives 230. From 2500 up, the
		// bar counts as full at 500.
		if (totalVolumeNum < 2500) {
			currentLevelVolume = totalVolumeNum % 500;
		} else {
			currentLevelVolume = 500;
		}
		
		// For example, 1230 / 500 = 2. Totals from 2500 to 2999 give 5, which changeLevel treats
		// as the top rank.
		int level = totalVolumeNum / 500;
		
		// From 3000 up, the level is clamped to 5 and currentLevelVolume becomes 2500. The bar is
		// then set only if the progress bar's max is at least 500.
		if (level >= 6) {
			// 等级5
			level = 5;
			
			currentLevelVolume = 2500;
			
			if (mTotalVolume.getVisibility() == View.VISIBLE) {
				mTotalVolume.setVisibility(View.GONE);
			}
		}
		
		// 点的背景
		if (currentLevelVolume <= mProgressBar.getMax() * 5) {
			// Each progress unit is 5 volume, rounded half up: 230 gives 46.5, which is stored as
			// 46.
			int progress = (int) ((currentLevelVolume / 5.0) + 0.5);	// 四舍五入
			mProgressBar.setProgress(progress);
			
			setBackground(currentLevelVolume);
		}
		
		// 等级显示前后
		changeLevel(level);
	}
	
	/**
	 * 设置战胜多少同学
	 * @param defeatRatio
	 */
	private void setScoreView(int defeatRatio) {
		
		// Only mDefeatNobodyView is null-checked. A ratio of 0 shows the "defeated nobody" text;
		// any other value is shown as a percentage, so 37 becomes "37%".
		if (mDefeatNobodyView != null) {
			if (defeatRatio == 0) {
				// 显示没战胜谁
				mDefeatNobodyView.setVisibility(View.VISIBLE);
				mScoreParentView.setVisibility(View.GONE);
				
			} else {
				mDefeatNobodyView.setVisibility(View.GONE);
				mScoreParentView.setVisibility(View.VISIBLE);
				
				mScoreView.setText(defeatRatio + "%");
			}
		}
	}
	
	/**等级显示
	 * 
	 * @param level
	 */
	private void changeLevel(int level) {
		
		// Each case shows the badge for the level and the badge for the level after it. Any level
		// outside 0 to 4 falls to default, which shows the top badge and the final one.
		switch (level) {
		case 0:
			mCurrentLevelView.setImageResource(R.drawable.baiding);
			mNextLevelView.setImageResource(R.drawable.shutong);
			
			break;
		case 1:
			mCurrentLevelView.setImageResource(R.drawable.shutong);
			mNextLevelView.setImageResource(R.drawable.xiucai);
			
			break;
		case 2:
			mCurrentLevelView.setImageResource(R.drawable.xiucai);
			mNextLevelView.setImageResource(R.drawable.juren);
			
			break;
		case 3:
			mCurrentLevelView.setImageResource(R.drawable.juren);
			mNextLevelView.setImageResource(R.drawable.jinshi);
			
			break;
		case 4:
			mCurrentLevelView.setImageResource(R.drawable.jinshi);
			mNextLevelView.setImageResource(R.drawable.zhuangyuan);
			
			break;
		default:
			mCurrentLevelView.setImageResource(R.drawable.zhuangyuan);
			mNextLevelView.setImageResource(R.drawable.manji);
			
			break;
		}
		
		if (mTotalVolume.getVisibility() == View.GONE) {
			mTotalVolume.setVisibility(View.VISIBLE);
		}
		
		// Below the top level, the text shows the next threshold; for example, level 2 gives (2 +
		// 1) * 500 = 1500. Level 5 uses the fixed readed_text3.
		if (level < 5) {
			mTotalVolume.setText(getString(R.string.readed_text2, (level + 1) * 500));
		} else {
			mTotalVolume.setText(getString(R.string.readed_text3));
		}
	}
	
	/**
	 * 显示点的背景
	 * @param currentLevelVolume
	 */
	private void setBackground(int currentLevelVolume) {
		
		// One more dot turns blue for each full 100 within the level, so 230 gives two blue dots
		// and three white. A value of 500 or more matches no branch and leaves the dots as they
		// were.
		if (currentLevelVolume < 100) {
			// 都是白色点
			mImageViewCircle1.setImageResource(R.drawable.circle_white);
			mImageViewCircle2.setImageResource(R.drawable.circle_white);
			mImageViewCircle3.setImageResource(R.drawable.circle_white);
			mImageViewCircle4.setImageResource(R.drawable.circle_white);
			mImageViewCircle5.setImageResource(R.drawable.circle_white);
			
		} else if (currentLevelVolume >= 100 && currentLevelVolume < 200) {
			mImageViewCircle1.setImageResource(R.drawable.circle_blue);
			mImageViewCircle2.setImageResource(R.drawable.circle_white);
			mImageViewCircle3.setImageResource(R.drawable.circle_white);
			mImageViewCircle4.setImageResource(R.drawable.circle_white);
			mImageViewCircle5.setImageResource(R.drawable.circle_white);
			
		} else if (currentLevelVolume >= 200 && currentLevelVolume < 300) {
			mImageViewCircle1.setImageResource(R.drawable.circle_blue);
			mImageViewCircle2.setImageResource(R.drawable.circle_blue);
			mImageViewCircle3.setImageResource(R.drawable.circle_white);
			mImageViewCircle4.setImageResource(R.drawable.circle_white);
			mImageViewCircle5.setImageResource(R.drawable.circle_white);
			
		} else if (currentLevelVolume >= 300 && currentLevelVolume < 400) {
			mImageViewCircle1.setImageResource(R.drawable.circle_blue);
			mImageViewCircle2.setImageResource(R.drawable.circle_blue);
			mImageViewCircle3.setImageResource(R.drawable.circle_blue);
			mImageViewCircle4.setImageResource(R.drawable.circle_white);
			mImageViewCircle5.setImageResource(R.drawable.circle_white);
			
		} else if (currentLevelVolume >= 400 && currentLevelVolume < 500) {
			mImageViewCircle1.setImageResource(R.drawable.circle_blue);
			mImageViewCircle2.setImageResource(R.drawable.circle_blue);
			mImageViewCircle3.setImageResource(R.drawable.circle_blue);
			mImageViewCircle4.setImageResource(R.drawable.circle_blue);
			mImageViewCircle5.setImageResource(R.drawable.circle_white);
			
		}
	}
	
}
