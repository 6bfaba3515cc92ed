package com.syviria.oldapp.dreambook.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.fragment.CardOffLineReadFragment;

/**
 * AR reader of flash-card books. The card type comes in the extra "card_type"
 * (MXRConstant.CARD_TYPE); the pages are shown by a CardOffLineReadFragment. When a card is
 * recognised its own audio plays, and the card book timer says it again every few seconds until
 * the reader does something else; right and wrong answers flash the answer background.
 */
public class FlashCardsActivity extends MXRARActivity {
    public static final String EXTRA_CARD_TYPE = "card_type";
    /** Time between two repeats of a recognised card's audio. */
    private static final long CARD_AUDIO_REPEAT_MS = 5000;
    /** How long the answer background stays. */
    private static final long ANSWER_BG_MS = 1000;

    private final Handler mCardHandler = new Handler();
    private Audio mTrackEventAudio = null;

    private final Runnable mCardBookTimer = new Runnable() {
        @Override
        public void run() {
            if (mTrackEventAudio != null) {
                playAudio(mTrackEventAudio);
            }
        }
    };

    public MXRConstant.CARD_TYPE getCardType() {
        MXRConstant.CARD_TYPE type = (MXRConstant.CARD_TYPE) getIntent().getSerializableExtra(EXTRA_CARD_TYPE);
        return type == null ? MXRConstant.CARD_TYPE.UN_KNOW : type;
    }

    /** A recognised card's audio plays: it is repeated by the card book timer. */
    public void setTrackEventAudio(Audio audio) {
        mTrackEventAudio = audio;
        mCardHandler.removeCallbacks(mCardBookTimer);
        mCardHandler.postDelayed(mCardBookTimer, CARD_AUDIO_REPEAT_MS);
    }

    public void stopCardBookTimer() {
        mCardHandler.removeCallbacks(mCardBookTimer);
        mTrackEventAudio = null;
    }

    /** Shows the card pages once the book is loaded. */
    public void setCardFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        showOffLineReadFragment(transaction);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void showOffLineReadFragment(FragmentTransaction transaction) {
        if (mOffLineReadFragment == null) {
            mOffLineReadFragment = new CardOffLineReadFragment();
            transaction.add(R.id.content, mOffLineReadFragment);
        } else {
            super.showOffLineReadFragment(transaction);
        }
    }

    /** A photo just taken becomes the current card's picture. */
    public void changeContentView(Bitmap photo) {
        if (mOffLineReadFragment instanceof CardOffLineReadFragment) {
            ((CardOffLineReadFragment) mOffLineReadFragment).changeContentView(photo);
        }
    }

    /** Flashes the answer background behind the pages while the right/wrong sound starts. */
    public void showAnswerBG() {
        final View content = findViewById(R.id.content);
        content.setBackgroundResource(R.color.closurec_answer_bg);
        mCardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.setBackgroundResource(0);
            }
        }, ANSWER_BG_MS);
    }

    @Override
    protected void onDestroy() {
        mCardHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
