/*
 * Fills a grid of daily sign-in cells from a list of SignModel entries and signDayNum, the count
 * of days already signed. getView marks each position as signed, today or not yet reached, and
 * picks the text colour, background image and check icon to match. It also writes the day label,
 * the reward text and the VIP marker. Position 7 gets a streak label instead of its day number.
 * SignItemHolder inflates each cell and is kept as that view's tag.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.personal.SignModel;

import java.util.List;

public class SignGridAdapter extends BaseAdapter {

	private List<SignModel> signDataList;
	private Context mContext;
	/**
	 * Positions below this value count as signed, and the position equal to it is today.
	 */
	private int signDayNum;

	public SignGridAdapter(List<SignModel> signDataList, Context mContext,
			int signDayNum) {

		super();
		this.signDataList = signDataList;
		this.mContext = mContext;
		this.signDayNum = signDayNum;
	}

	@Override
	public int getCount() {
		return signDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return signDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignItemHolder itemHolder = new SignItemHolder();
		if (convertView == null) {
			itemHolder.getmItemView().setTag(itemHolder);
		} else {
			itemHolder = (SignItemHolder) convertView.getTag();
		}
		SignModel signModel = signDataList.get(position);
		// Default label built from the model's day. Slot 7 and today's slot overwrite it below.
		itemHolder.day.setText("第" + signModel.getSignDay() + "天");
		// Slot 7 shows the streak length. For example, 120 signed days gives "121天", 10 gives
		// "连续11天", and 3 gives the fixed "连续N天".
		if (position == 7) {
			if (signDayNum > 99) {
				itemHolder.day.setText(signDayNum + 1 + "天");
			} else if (signDayNum < 100 && signDayNum > 6) {
				itemHolder.day.setText("连续" + (signDayNum + 1) + "天");
			} else {
				itemHolder.day.setText("连续N天");
			}
		}
		// Today's label is skipped at slot 7, so that slot keeps its streak text.
		if (position == signDayNum && position != 7) {
			itemHolder.day.setText("今天");
		}

		if (position < signDayNum) {
			//已签到
			setItemBg(itemHolder.signBg, signModel,
					R.drawable.bg_sign_item, true);

			itemHolder.hasSignIcon.setVisibility(View.VISIBLE);
			itemHolder.day.setTextColor(Color.parseColor("#ffb700"));
		} else {
			//未签到的
			if (position == signDayNum) {
				//今天
				setItemBg(itemHolder.signBg, signModel,
						R.drawable.bg_sign_item, true);
				itemHolder.day.setTextColor(Color.parseColor("#ffb700"));
			} else {
				// Days not yet reached use the no-sign award image, the bg_notimeto resource and a
				// grey label.
				setItemBg(itemHolder.signBg, signModel,
						R.drawable.bg_notimeto, false);
				itemHolder.day.setTextColor(Color.parseColor("#a8a8a8"));
			}

			itemHolder.hasSignIcon.setVisibility(View.GONE);
		}

		// Types 1 to 3 show the award name, and every other type shows "+" followed by the coin
		// count.
		if (signModel.getType() < 4 && signModel.getType() > 0) {// 奖品类型
			itemHolder.coinNum.setText(signModel.getAwardName());
		} else {//星币个数
			itemHolder.coinNum.setText("+" + signModel.getCoinNum());
		}
		if (signModel.getVipFlag() == 1) {// 是否显示vip标志 0 无需显示 1 需显示
			itemHolder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			itemHolder.vipIcon.setVisibility(View.GONE);
		}
		return itemHolder.getmItemView();
	}

	/**
	 * 设置奖品背景
	 * 
	 * @param bg
	 * @param signModel
	 * @param bgId
	 * @param isSign
	 */
	private void setItemBg(ImageView bg, SignModel signModel, int bgId,
			boolean isSign) {
		// Signed days and today use the award image, later days use the no-sign award image, and
		// bgId is passed along in both cases.
		if (isSign) {
			LoadImageHelper.loadURLImage(bg, signModel.getAwardImage(), bgId);
		} else {
			LoadImageHelper.loadURLImage(bg, signModel.getNoSignAwardImage(),
					bgId);
		}
	}

	class SignItemHolder {
		private View mItemView;
		ImageView vipIcon; // vip标志
		ImageView hasSignIcon; // 已签到标志
		RelativeLayout itemBg; // 背景
		TextView coinNum; // 星币个数/ 奖品名称
		TextView day; // 第几天 特殊 则为 连续N天 或者今天
		ImageView signBg;

		public SignItemHolder() {
			// Inflated with no parent, so the layout's root params come from the grid when the
			// view is added.
			mItemView = View.inflate(mContext, R.layout.sign_new_item, null);
			vipIcon = (ImageView) mItemView.findViewById(R.id.sn_vip_icon);
			hasSignIcon = (ImageView) mItemView.findViewById(R.id.sn_have_sign_icon);
			itemBg = (RelativeLayout) mItemView.findViewById(R.id.sn_sign_bg);
			coinNum = (TextView) mItemView.findViewById(R.id.sn_icon_num);
			day = (TextView) mItemView.findViewById(R.id.sn_day);
			signBg = (ImageView) mItemView.findViewById(R.id.sign_bg);
		}

		public View getmItemView() {
			return mItemView;
		}
	}
}
