/*
 * Non-cancelable transparent dialog with confirm and cancel actions that hand control back to
 * MXRARActivity, plus a server-supplied banner. onCreate inflates the layout, wires the clicks and
 * starts a background thread that fetches a PromptBox. The result is posted to mHandler, which
 * enables the banner, stores its link and loads its image. Each of the three click handlers ends
 * by dismissing the dialog, and a banner tap opens the stored link in a WebsiteViewDialog when one
 * has arrived.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.model.PromptBox;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import net.tsz.afinal.FinalBitmap;
import com.syviria.dreambook.view.dialog.WebsiteViewDialog;

public class ShareViewDialog extends Dialog implements View.OnClickListener {
		private View mConfirmView = null;
		private View mCancelView = null;
		/**
		 * Banner link from the PromptBox. It stays null until the server reply arrives, and
		 * showWebsite ignores a null or empty value.
		 */
		private String mUrl = null;
		/**
		 * Set only by the one-argument constructor.
		 */
		private Context mContext = null;
		private ImageView mImageViewBanner = null;
		private FinalBitmap mFinalBitmap = null;
		public ShareViewDialog(Context context, int theme) {
			super(context, theme);
		}
	
		public ShareViewDialog(Context context) {
			super(context, R.style.Model_Dialog_Transparent);
			mContext = context;
			Window window = getWindow();
			window.setWindowAnimations(R.style.Model_Dialog_Transparent);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back key and outside touches do not close the dialog; only its click handlers
			// dismiss it.
			this.setCancelable(false);
			this.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_share_view_layout);
			initView();
			setListener();
			getPromptBox();
		}
		
		private void initView() {
			mFinalBitmap = ((MainApplication) mContext.getApplicationContext()).getFinalBitmap();
			mConfirmView = findViewById(R.id.btn_confirm);
			mCancelView = findViewById(R.id.btn_cancel);
			mImageViewBanner = (ImageView) findViewById(R.id.iv_share_banner);
		}
		
		private void setListener() {
			mConfirmView.setOnClickListener(this);
			mCancelView.setOnClickListener(this);
			mImageViewBanner.setOnClickListener(this);
			// setOnClickListener makes a view clickable, so clickable is switched off after it.
			// The banner stays inert until mHandler receives a PromptBox.
			mImageViewBanner.setClickable(false);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_confirm:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).resetState();
					((MXRARActivity) mContext).shareViewAppear();
				}
				break;
			case R.id.btn_cancel:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).responseBack();
				}
				break;
			case R.id.iv_share_banner:
				if (mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).pauseUnity();
				}
				// showWebsite dismisses the dialog first. The isShowing guard in dismissDialog
				// makes the later call a no-op.
				showWebsite(mContext, mUrl);
				break;
			default:
				break;
			}
			// Reached on every click path, so any handled click closes the dialog.
			dismissDialog();
		}

		private void getPromptBox() {
			// The fetch runs only when checkNetwork returns non-null; otherwise the banner stays
			// disabled.
			if (ConnectServerFacade.getInstance().checkNetwork(mContext) != null) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String[] param = new String[] { "1" };
						PromptBox promptBox = ConnectServerFacade.getInstance().getPromptBox(mContext, param);
						// The network call runs off the main thread, and its result, possibly
						// null, travels to mHandler in Message.obj.
						Message msg = Message.obtain();
						msg.obj = promptBox;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}
		
		private void dismissDialog() {
			if (this.isShowing()) {
				this.dismiss();
			}
		}
		
		public void showWebsite(Context context, String url) {
			if (!TextUtils.isEmpty(url)) {
				dismissDialog();
				WebsiteViewDialog websiteViewDialog = new WebsiteViewDialog(context, url);
				websiteViewDialog.show();
			}
		}
		
		/**
		 * A Handler built without a Looper binds to the thread that constructs the dialog. When
		 * that is the UI thread, handleMessage may touch views.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg != null) {
					PromptBox promptBox = (PromptBox) msg.obj;
					if (promptBox != null) {
						mImageViewBanner.setClickable(true);
						mUrl = promptBox.getPicLinkContent();
						// The picture URL is passed through MethodUtil's encode before FinalBitmap
						// loads it into the banner.
						mFinalBitmap.display(mImageViewBanner, MethodUtil.getInstance().encode(promptBox.getPicUrl()));		
					}
				}
			}
		};
	}
