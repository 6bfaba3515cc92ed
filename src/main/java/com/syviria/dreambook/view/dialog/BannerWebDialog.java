/*
 * WebView dialog for banner pages that exposes Java objects to the page's JavaScript under the
 * names JUMP, COMMON and LOAD. Each time the dialog starts, it sends the logged-in user id into
 * the page through SetUserID. If a DIY upload result is pending, it also loads the upload-success
 * URL for that upload and resets the holder. The last URL loaded is kept in pendingUrl so the page
 * can ask for a reload. Script callbacks let the page read the user id, open a book detail or book
 * list, start DIY creation, reload, or prompt a login.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.activity.DIYBookActivity;
import com.syviria.dreambook.activity.LoginActivity;
import com.syviria.oldapp.dreambook.manager.TagListManager;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookTag;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.diy.DiyUploadHolder;
import com.syviria.dreambook.util.db.MXRDBManager;

public class BannerWebDialog extends WebsiteViewDialog {
	/**
	 * The last URL sent to the WebView in onStart, replayed by the reload callback.
	 */
	private String pendingUrl;

	public BannerWebDialog(Context context, String urlStr) {
		super(context, urlStr);
	}

	@Override
	protected void initWebView() {
		super.initWebView();
		webView.addJavascriptInterface(new Jump(), "JUMP");
		webView.addJavascriptInterface(new Common(), "COMMON");
		// JUMP and LOAD are separate instances of the same class, so the page reaches identical
		// methods under either name.
		webView.addJavascriptInterface(new Jump(), "LOAD");
	}

	@Override
	protected void onStart() {
		super.onStart();
		int userId = MXRDBManager.getInstance(getContext()).getLoginUserID();
		if (MethodUtil.getInstance().isUserLogin(context)) {
			// The id is quoted, so the page receives it as a string: user 42 gives
			// javascript:SetUserID('42').
			pendingUrl = String.format("javascript:SetUserID('%d')", userId);
			webView.loadUrl(pendingUrl);
		}
		// Runs after the user id call, so when an upload is pending, pendingUrl ends up as the
		// success URL.
		if(DiyUploadHolder.getInstance().getUploadResult() != null){
			pendingUrl = URLS.JYS_UPLOAD_SUCCESS + DiyUploadHolder.getInstance().getUploadId();
			webView.loadUrl(pendingUrl);
			// Resetting the holder stops a later onStart from loading the success page again.
			DiyUploadHolder.getInstance().reset();
		}
	}

	public class Common {
		@JavascriptInterface
		public void needLogin() {
			User me = MXRDBManager.getInstance(getContext()).getUserIfExist();
			// A missing user or a user id of 0 both count as logged out.
			if (me == null || me.getUserID() == 0) {
				// 提示登陆
				((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
				final MaterialDialog dialog = MaterialDialogUtil.getDialogCtrlView(getContext());
				// Cannot be dismissed by back or outside touch; the user must choose log in or
				// cancel.
				dialog.setCancelable(false);
				dialog.setContent(R.string.competition_after_login);
				dialog.setActionButton(DialogAction.POSITIVE, getContext().getResources().getText(R.string.confirm_message));
				dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), LoginActivity.class);
						intent.putExtra("type", 1);
						getContext().startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
						dialog.dismiss();
					}
				});
				dialog.setActionButton(DialogAction.NEGATIVE, getContext().getResources().getText(R.string.cancel_message));
				dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				}
				});
			}
		}
	}

	public class Jump {
		@JavascriptInterface
		public int getUserID() {
			return MXRDBManager.getInstance(getContext()).getLoginUserID();
		}

		@JavascriptInterface
		public void goToBookDetail(String guid) { // 前往绘本详情页
			// Failures are ignored, and a null book opens nothing.
			BookDetailUtils.getBookDetail(guid, new BookDetailUtils.BookDetail() {
				@Override
				public void onDetailFailed(VolleyError error) {

				}

				@Override
				public void onDetailSuccess(Book book) {
					if (book != null) {
						Intent intent = new Intent(getContext(), BookDetailActivity.class);
						intent.putExtra("bookGUID", book.getGUID());
						intent.putExtra("download_source_type", 11);
						getContext().startActivity(intent);

					}
				}
			}, false);
		}

		@JavascriptInterface
		public void goToDIY() { // 前往绘本列表
			Intent intent = new Intent(getContext(), BooksActivity.class);
			// Tag 10000. If the tag is not cached, the name falls back to the diybooks string.
			intent.putExtra("tagId", 10000);
			BookTag bookTag = TagListManager.getInstance(getContext()).getBookTag(
					10000);
			if (bookTag != null) {
				intent.putExtra("tagName", bookTag.getTagName());
			} else {
				intent.putExtra("tagName", context.getResources().getString(R.string.diybooks));
			}
			intent.putExtra("download_source_type", 4);
			getContext().startActivity(intent);
		}

		@JavascriptInterface
		public void goToDIY(String type) {
			Intent intent = new Intent(getContext(), DIYBookActivity.class);
			intent.putExtra("bookSource", 1);
			intent.putExtra("bookSourceContent", type);
			DiyUploadHolder.getInstance().setBookSource(type);
			getContext().startActivity(intent);
		}
		
		@JavascriptInterface
		public void reload() {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(pendingUrl);
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {						
							webView.clearHistory();						
						}
					}, 1000);
				}
			});
		}

	}
}
