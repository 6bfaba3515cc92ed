/*
 * Dialog that shows cached advertisements in a swipeable pager with a dot indicator and a close
 * button. onCreate loads the ad list from ".file_advert" and drops the first ad already marked
 * clicked. onViewCreated then finds the views, starts the entrance animation, attaches the adapter
 * and wires the close button. Closing or tapping an ad writes click flags back to the cache file.
 * Tapping an ad also records a collection event, dismisses the dialog and hands the ad to the
 * fragment tagged "BookSecondFragment". A registered listener is told on every dismissal.
 */
package com.syviria.dreambook.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.syviria.collection.CollectionManager;
import com.syviria.collection.helper.CollectionConfig;
import com.syviria.dreambook.R;
import com.syviria.dreambook.fragment.BookSecondFragment;
import com.syviria.dreambook.model.AdvertisementModel;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class AdDialog extends DialogFragment implements View.OnClickListener {

	private ImageView closeButton;
	private ViewPager adPager;
	private CircleIndicator indicator;
	/**
	 * Filled in onCreate and read by the pager adapter. It stays null if the cache holds nothing.
	 */
	private List<AdvertisementModel> ads = null;
	private Context context;
	private BookSecondFragment bookFragment;
	/**
	 * Both animator sets are kept so that a repeated call can cancel runs still in progress.
	 */
	private AnimatorSet showAnimator;
	private AnimatorSet imageAnimator;
	private Handler handler = new Handler();
	private OnAdDialogDismissListener dismissListener;

	/** Told when the ad dialog goes away, however it was closed. */
	public interface OnAdDialogDismissListener {
		void onDismiss();
	}

	public void setDismissListener(OnAdDialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public static AdDialog newInstance() {
		AdDialog dialog = new AdDialog();

		return dialog;
	}
	
	/**
	 * 展示动画
	 */
	private void startShowAnimation(final ViewPager pager,final ImageView closeButton){
		if(showAnimator != null && showAnimator.isRunning()){
			showAnimator.cancel();
		}
		if(imageAnimator != null && imageAnimator.isRunning()){
			imageAnimator.cancel();
		}
		showAnimator = new AnimatorSet();
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(pager, "scaleX", 0.5f,1f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(pager, "scaleY", 0.5f,1f);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(pager, "alpha", 0f,1f);
		showAnimator.setDuration(300);
		showAnimator.setInterpolator(new DecelerateInterpolator());
		showAnimator.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
		
		imageAnimator = new AnimatorSet();
		ObjectAnimator imageScaleXAnimator = ObjectAnimator.ofFloat(closeButton, "scaleX", 0f,1f);
		ObjectAnimator imageScaleYAnimator = ObjectAnimator.ofFloat(closeButton, "scaleY", 0f,1f);
		imageAnimator.setInterpolator(new DecelerateInterpolator());
		imageAnimator.play(imageScaleXAnimator).with(imageScaleYAnimator);
		imageAnimator.setDuration(300);
		// bindViews hid the pager, so it is made visible just before its animation starts.
		pager.setVisibility(View.VISIBLE);
		showAnimator.start();
		showAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						closeButton.setVisibility(View.VISIBLE);
						imageAnimator.start();
					}
				}, 1000);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
	
			}
		});

	}

	private void bindViews(View view) {
		indicator = (CircleIndicator) view.findViewById(R.id.indicator);
		adPager = (ViewPager) view.findViewById(R.id.viewpager_image);
		closeButton = (ImageView) view.findViewById(R.id.btn_ad_close);
		// Both views start hidden so the animation, not the layout, reveals them.
		closeButton.setVisibility(View.GONE);
		adPager.setVisibility(View.GONE);
		startShowAnimation(adPager,closeButton);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
	}

	private void setupAdapter() {
		// The adapter inflates pages and loads images with this context, so it must be set before
		// the adapter creates any item.
		context = getActivity();
		// Ad taps pass the chosen ad to this fragment, so it must already be added under this tag.
		bookFragment = (BookSecondFragment) getFragmentManager()
				.findFragmentByTag("BookSecondFragment");
		adPager.setAdapter(new AdPagerAdapter());
		indicator.setViewPager(adPager);
	}

	private void dismissDialog() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ad_close:
			// The close path rereads the cache file rather than using the in-memory list, so every
			// cached ad gets flagged, including one dropped in onCreate.
			PreferenceUtil.putBoolean(getActivity(), "adv_click", true);
			List<AdvertisementModel> ads = (List<AdvertisementModel>) FileKit
					.getObject(getActivity(), ".file_advert");
			if (ads != null && ads.size() > 0) {
				for (AdvertisementModel ad : ads) {
					ad.setClick(true);
				}
				FileKit
						.save(getActivity(), ads, ".file_advert");
			}
			this.dismiss();
			MobclickAgent.onEvent(getActivity(), getString(R.string.mob_Home_AD_close_click));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, so the list is ready before any view or adapter work.
		ads = (List<AdvertisementModel>) FileKit.getObject(getActivity(),
				".file_advert");

		if (ads != null && ads.size() > 0) {
			for (AdvertisementModel ad : ads) {
				if (ad.isClick()) {
					// The break stops the loop right after removal, which both limits removal to
					// the first clicked ad and avoids iterating a list changed mid-loop. For
					// example, [A clicked, B clicked, C] becomes [B, C].
					ads.remove(ad);
					break;
				}
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window feature must be requested before any content is added, which is why it
		// happens here before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return inflater.inflate(R.layout.dialog_ad_layout, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// bindViews must run first, because setupAdapter and bindListeners use the pager,
		// indicator and button it finds.
		bindViews(view);
		setupAdapter();
		bindListeners();
	}

	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null list shows no pages rather than failing.
			return ads == null ? 0 : ads.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			final AdvertisementModel advertisement = ads.get(position);
			View view = LayoutInflater.from(context).inflate(
					R.layout.advert_viewpage_layout, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.adv_image);

			// With an empty banner URL no load is started, so the image keeps whatever the layout
			// gives it.
			if (!TextUtils.isEmpty(advertisement.getBannerUrl())) {
				Picasso.with(context).load(advertisement.getBannerUrl())
						.placeholder(R.drawable.default_pic)
						.error(R.drawable.default_pic).into(image);
			}
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CollectionManager.getInstance().collect(
							advertisement.getAdId(), 1, 0,
							MXRDBManager.getInstance(context).getLoginUserID(), "", -1,
							CollectionConfig.getInstance().formatTime(System.currentTimeMillis()));
					// Only this ad is flagged, and the in-memory list, which may lack the ad
					// dropped in onCreate, is what gets saved over the cache file.
					ads.get(position).setClick(true);
					FileKit.save(getActivity(), ads,
							".file_advert");
					// The dialog is dismissed before the ad is passed on to the fragment.
					dismissDialog();
					bookFragment.setAdvertisement(advertisement);
					MobclickAgent.onEvent(getActivity(), getString(R.string.mob_Home_AD_click));
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
