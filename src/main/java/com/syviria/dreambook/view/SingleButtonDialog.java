/*
 * Non-cancelable transparent dialog that shows a message and a single confirm button. Confirming
 * calls exitByCameraFialed on the hosting MXRARActivity and then closes the dialog.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;

public class SingleButtonDialog extends Dialog implements View.OnClickListener {
		private String mContent = null;
		private Context mContext = null;
		private Button mConfirmButton = null;
		public SingleButtonDialog(Context context, int theme) {
			super(context, theme);
		}
	
		public SingleButtonDialog(Context context, String content) {
			super(context, R.style.Model_Dialog_Transparent);
			mContext = context;
			// Shown in tv_title once onCreate builds the view.
			mContent = content;
			Window window = getWindow();
			window.setWindowAnimations(R.style.Model_Dialog_Transparent);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setCancelable(false);
			// Neither the back key nor an outside touch closes it; only the confirm button does.
			this.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_singlebutton_layout);
			initView();
			setListener();
		}
		
		private void initView() {
			mConfirmButton = (Button) findViewById(R.id.btn_confirm);
			TextView textViewTitle = (TextView) findViewById(R.id.tv_title);
			textViewTitle.setText(mContent);
		}
		
		private void setListener() {
			mConfirmButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_confirm:
				// Dismissal sits inside the type check, so with any other context the click leaves
				// the dialog open.
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).exitByCameraFialed();
					dismissDialog();
				}
				break;

			default:
				break;
			}
		}
		
		private void dismissDialog() {
			if (this.isShowing()) {
				this.dismiss();
			}
		}
	}
