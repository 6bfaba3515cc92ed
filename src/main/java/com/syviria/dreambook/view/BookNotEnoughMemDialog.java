/*
 * Shows a confirmation dialog about a book. It has no title and cannot be cancelled by back or
 * outside touch. It offers OK, Cancel and a "don't remind me" toggle. The toggle only flips
 * mIsChecked and its icon; the preference is written only when OK or Cancel is pressed while the
 * box is ticked. OK then dismisses the dialog and either opens mBook through ARUtil, or, inside
 * MXRARActivity, switches that activity to its online fragment.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.ARUtil;

public class BookNotEnoughMemDialog extends Dialog implements View.OnClickListener {
	private Context mContext = null;
	private Book mBook = null;
	private boolean mIsClickModel4D = false;
	private ImageView mCheckView = null;
	private boolean mIsChecked = false;

	public BookNotEnoughMemDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Needs a real context and book because OK uses both; the dialog can be closed only through
	 * its buttons.
	 */
	public BookNotEnoughMemDialog(Context context, Book book, boolean isClick4D) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		mBook = book;
		this.mIsClickModel4D = isClick4D;
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		// Runs in the constructor so it comes before setContentView in onCreate; requesting a
		// window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_not_enough_book_layout);
		initView();
	}

	private void initView() {
		View btnOK = findViewById(R.id.btn_confirm);
		View btnCancel = findViewById(R.id.btn_cancel);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		View notTipView = findViewById(R.id.ll_not_tip);
		notTipView.setOnClickListener(this);
		mCheckView = (ImageView) findViewById(R.id.iv_check);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.btn_confirm:
				// Saved before dismissing, so the ticked choice is kept whichever button closes
				// the dialog.
				if (mIsChecked) {
					saveSharedPreferences();
				}
				dismissDialog();

				// Both activity types share the same ARUtil.openBook path; a context of any other
				// type gets only the dismissal.
				if (mContext instanceof BookDetailActivity) {
					goMXRARActivity();
				} else if (mContext instanceof MainManageActivity) {
					goMXRARActivity();
				} else if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).goOnlineFragment();
				}

				break;
			case R.id.btn_cancel:
				if (mIsChecked) {
					saveSharedPreferences();
				}
				dismissDialog();
				break;
			case R.id.ll_not_tip:
				if (mIsChecked) {
					mIsChecked = false;
					mCheckView.setBackgroundResource(R.drawable.continue_select);
				} else {
					mIsChecked = true;
					mCheckView.setBackgroundResource(R.drawable.continue_selected);
				}
				break;
			default:
				break;
			}
		}
	}

	private void saveSharedPreferences() {
		// commit() writes synchronously on the calling thread, which here is the click handler's.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("ecnu", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (editor != null) {
			editor.putBoolean("notTip", false);
			editor.commit();
		}
	}

	private void dismissDialog() {
		// Guarded so a late second click after dismissal does not call dismiss() again.
		if (isShowing()) {
			dismiss();
		}
	}

	private void goMXRARActivity() {
		ARUtil.getInstance().openBook(mBook, mContext);
	}
}
