package com.syviria.dreambook.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.dreambook.fragment.CardOffLineReadFragment;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.view.NormalBookOnLineReadFragment;

/**
 * AR reader of a flash-card book: the offline side shows the cards (CardOffLineReadFragment), the
 * camera side the 4D rocket scene for encyclopedia cards. The card type comes with the intent
 * (EXTRA_CARD_TYPE, a MXRConstant.CARD_TYPE name). While the reader leaves the cards alone, the
 * card book timer turns to the next card; any tap or audio stops it.
 */
public class FlashCardsActivity extends BaseARActivity {

	public static final String EXTRA_CARD_TYPE = "cardType";
	/** A card left alone this long turns to the next one. */
	private static final long CARD_BOOK_INTERVAL = 8000L;
	/** The right/wrong answer background shows this long. */
	private static final long ANSWER_BG_DURATION = 1000L;

	private MXRConstant.CARD_TYPE mCardType = MXRConstant.CARD_TYPE.BAIKE;
	private final Handler mCardHandler = new Handler();
	/** The audio that the tracked card plays by itself; the timer waits until it has finished. */
	private Audio mTrackEventAudio = null;
	private View mAnswerBackground = null;

	private final Runnable mNextCardRunnable = new Runnable() {
		@Override
		public void run() {
			if (mOffLineReadFragment == null) {
				return;
			}
			if (mTrackEventAudio != null && isPlayingAudio()) {
				startCardBookTimer();
				return;
			}
			mTrackEventAudio = null;
			if (mPhotos != null && mOffLineReadFragment.getCurrentIndex() < mPhotos.size() - 1) {
				mOffLineReadFragment.flipToNext();
				startCardBookTimer();
			}
		}
	};

	private final Runnable mHideAnswerRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAnswerBackground != null) {
				mAnswerBackground.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_layout);
		String cardType = getIntent().getStringExtra(EXTRA_CARD_TYPE);
		if (cardType != null) {
			try {
				mCardType = MXRConstant.CARD_TYPE.valueOf(cardType);
			} catch (IllegalArgumentException e) {
				mCardType = MXRConstant.CARD_TYPE.UN_KNOW;
			}
		}
		init(null);
	}

	@Override
	protected void onDestroy() {
		mCardHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public MXRConstant.CARD_TYPE getCardType() {
		return mCardType;
	}

	/**
	 * Shows the cards once the book is loaded and starts the card book timer.
	 */
	public void setCardFragment() {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		showOffLineReadFragment(transaction);
		transaction.commitAllowingStateLoss();
		startCardBookTimer();
	}

	public void stopCardBookTimer() {
		mCardHandler.removeCallbacks(mNextCardRunnable);
	}

	private void startCardBookTimer() {
		mCardHandler.removeCallbacks(mNextCardRunnable);
		mCardHandler.postDelayed(mNextCardRunnable, CARD_BOOK_INTERVAL);
	}

	public void setTrackEventAudio(Audio audio) {
		mTrackEventAudio = audio;
	}

	/**
	 * A picture taken for the current card replaces its picture.
	 */
	public void changeContentView(Bitmap bitmap) {
		if (mOffLineReadFragment instanceof CardOffLineReadFragment) {
			((CardOffLineReadFragment) mOffLineReadFragment).setCardPicture(bitmap);
		}
	}

	/**
	 * Shown while the right or wrong answer sound starts.
	 */
	public void showAnswerBG() {
		if (mAnswerBackground == null) {
			ViewGroup content = (ViewGroup) findViewById(R.id.content);
			if (content == null) {
				return;
			}
			mAnswerBackground = new View(this);
			mAnswerBackground.setBackgroundResource(R.color.closurea_answer_bg);
			content.addView(mAnswerBackground, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mAnswerBackground.bringToFront();
		mAnswerBackground.setVisibility(View.VISIBLE);
		mCardHandler.removeCallbacks(mHideAnswerRunnable);
		mCardHandler.postDelayed(mHideAnswerRunnable, ANSWER_BG_DURATION);
	}

	/**
	 * A null transaction comes from the cards' back button: the cards close with the screen.
	 */
	@Override
	public void hideFragments(FragmentTransaction transaction) {
		if (transaction == null) {
			stopCardBookTimer();
			finish();
			return;
		}
		if (mOnLineReadFragment != null) {
			transaction.hide(mOnLineReadFragment);
		}
		if (mOffLineReadFragment != null) {
			transaction.hide(mOffLineReadFragment);
		}
	}

	@Override
	protected void setTabSelection() {
		resetState();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
			stopCardBookTimer();
			showOnLineReadFragment(transaction);
		} else {
			showOffLineReadFragment(transaction);
			startCardBookTimer();
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void showOffLineReadFragment(FragmentTransaction transaction) {
		if (mOffLineReadFragment == null) {
			mOffLineReadFragment = new CardOffLineReadFragment();
			transaction.add(R.id.content, mOffLineReadFragment);
		} else {
			transaction.show(mOffLineReadFragment);
		}
	}

	@Override
	protected void showOnLineReadFragment(FragmentTransaction transaction) {
		if (mOnLineReadFragment == null) {
			if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE || mCardType == MXRConstant.CARD_TYPE.BAIKE) {
				mOnLineReadFragment = new Card4DRocketOnlineReadFragment();
			} else {
				mOnLineReadFragment = new NormalBookOnLineReadFragment();
			}
			transaction.add(R.id.content, mOnLineReadFragment);
		} else {
			transaction.show(mOnLineReadFragment);
		}
	}
}
