/*
 * Builds the app's MaterialDialog prompts from static factory methods that start from a Builder
 * carrying mostly shared content, button and background colors, then add text, custom layouts and
 * button handlers. Most factories also store the dialog they build or show in the static
 * mMaterialDialog, so dismiss() acts only on whichever dialog was stored last. The mobile-network
 * download prompts first read the multi-process preference flag allow_network_2g3g and, when it is
 * true, skip the dialog and call the caller's callback at once. Button handlers hand work to the
 * host activity when the Context is the expected activity type, to UpdateService, or to activities
 * started from the Context.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MethodUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.BindPhoneActivity;
import com.syviria.oldapp.dreambook.activity.DreamMoneyActivity;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.dreambook.activity.SettingActivity;
import com.syviria.oldapp.dreambook.adapter.MyLessonAdapter;
import com.syviria.oldapp.dreambook.adapter.ShelfAdapter;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.view.dialog.LoginTipDialog;
import com.syviria.oldapp.dreambook.view.widget.JustifyTextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 公用diaolog
 */
public class MaterialDialogUtil {
	/**
	 * Last dialog stored by the factories below; each storing call overwrites it, so an earlier
	 * dialog can no longer be reached through dismiss(). The Builder-returning methods and the
	 * LoginTipDialog path never write it.
	 */
	private static MaterialDialog mMaterialDialog;
	
	/**
	 * Closes the stored dialog only if it is showing; before any factory has run the field is null
	 * and the call does nothing.
	 */
	public static void dismiss(){
		if( mMaterialDialog != null && mMaterialDialog.isShowing()) {
			mMaterialDialog.dismiss();
		}
	}
	
	/**
	 * Returns an unbuilt Builder so the caller can add title, text and buttons before build() or
	 * show(); nothing is stored in mMaterialDialog.
	 */
	public static Builder getDialogBuilder(Context context) {
		return new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.titleGravity(GravityEnum.CENTER)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white));
	}
	
	/***
	 * 可支持控制view让开发者自己控制对话框消失时间
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getDialogCtrlView(Context context) {
		// Same styling as getDialogBuilder, but built at once and stored; no buttons or text are
		// set, so the caller adds them through getBuilder() and decides when to dismiss.
		mMaterialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.titleGravity(GravityEnum.CENTER)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white))
				.build();
		
		return mMaterialDialog;
	}
	
	public static MaterialDialog getSingleActivateDialog(Context context) {
		// Outside touches never cancel this dialog while cancelable is left at the Builder
		// default, so a tap beside it keeps it on screen.
		mMaterialDialog = new Builder(context)
				.canceledOnTouchOutside(false)
				.titleGravity(GravityEnum.CENTER)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white))
				.build();
		
		return mMaterialDialog;
	}
	
	/**
	 * 获得下载需要的对话框
	 *
	 * @param context
	 * @param content
	 * @return
	 */
	public static MaterialDialog getDialogDownload(Context context, String content) {
		// Uses a custom layout instead of plain content, so the message goes into the
		// JustifyTextView below rather than through content().
		MaterialDialog dialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.titleGravity(GravityEnum.CENTER)
				.customView(R.layout.justify_text_view_layout, false)
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white))
				.build();
		
		// The cast and setText need the layout to contain a JustifyTextView with id jt_content; if
		// findViewById finds nothing, setText throws a NullPointerException.
		JustifyTextView textView = (JustifyTextView) dialog.getCustomView().findViewById(R.id.jt_content);
		textView.setText(content);
		
		mMaterialDialog = dialog;
		return dialog;
	}
	
	/**
	 * 删除书本时的对话框
	 *
	 * @param mContext
	 * @return
	 */
	public static MaterialDialog getBookDeleteDialog(Context mContext, Book mBook) {
		// When the caller's Book has no name, the name is looked up in the local database by GUID
		// and written into that same Book object, so the caller sees it afterwards; a null Book or
		// a GUID with no database row leaves it unchanged.
		if (mBook != null) {
			if(TextUtils.isEmpty(mBook.getBookName())) {
				Book book = MXRDBManager.getInstance(mContext).getBook(mBook.getGUID());
				if(book != null) {
					mBook.setBookName(book.getBookName());
				}
			}
		}
		
		// The message is a fixed string resource; the Book matters only to the delete button's
		// handler.
		mMaterialDialog = new Builder(mContext)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.content(R.string.new_delete_message)
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveText(mContext.getResources().getString(R.string.delete_yes))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.onPositive(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										// Deletion runs only when a Book was given and the Context
										// is a MainManageActivity; from any other host the delete
										// button calls nothing here.
										if (mBook != null) {
											if (mContext instanceof MainManageActivity) {
												((MainManageActivity) mContext).deleteBookByPosition(mBook.getGUID());
											}
										}
									}
								})
				.negativeText(mContext.getResources().getString(R.string.delete_no))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.onNegative(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										// The cancel button only closes the dialog, so nothing is
										// deleted on this path.
										dialog.dismiss();
									}
								})
				.build();
		return mMaterialDialog;
		
	}
	
	/**
	 * 删除加页对话框
	 *
	 * @param mContext
	 * @return
	 */
	public static MaterialDialog getAddPageDeleteDialog(Context mContext) {
		mMaterialDialog = new Builder(mContext)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.content(R.string.delete_add_page)
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveText(mContext.getResources().getString(R.string.delete))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.onPositive(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										// Page deletion is handed to the hosting BaseARActivity;
										// with any other kind of Context the button makes no call.
										if (mContext instanceof BaseARActivity) {
											((BaseARActivity) mContext).responseDeleteAddPage();
										}
									}
								})
				.negativeText(mContext.getResources().getString(R.string.cancel_message))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.onNegative(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										dialog.dismiss();
									}
								})
				.build();
		return mMaterialDialog;
	}
	
	/**
	 * 获取绘本激活对话框
	 *
	 * @param mContext
	 * @param msg
	 * @return
	 */
	public static MaterialDialog getBookActivationDialog(Context mContext, String msg) {
		// Shows the caller's message as plain content; here the cancel button, not the confirm
		// button, is the one that calls back into the host.
		mMaterialDialog = new Builder(mContext)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.content(msg)
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveText(mContext.getResources().getString(R.string.confirm_message))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.onPositive(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
									}
								})
				.negativeText(mContext.getResources().getString(R.string.cancel_message))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.onNegative(new SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										// Cancelling calls MsgEnableTrackWhenGame on a hosting
										// BaseARActivity; other hosts get no call.
										if (mContext instanceof BaseARActivity) {
											((BaseARActivity) mContext).MsgEnableTrackWhenGame();
										}
									}
								})
				.build();
		return mMaterialDialog;
	}
	
	/**
	 * 获得非WiFi网络下载需要显示的对话框
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getNoWifiDownloadDialog(Context context) {
		// Base for the mobile-network prompts: colors and cancel flags only, with no text or
		// buttons, so callers extend it through getBuilder().
		mMaterialDialog = new MaterialDialog.Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		return mMaterialDialog;
	}
	
	/**
	 * 获得非WiFi网络下载需要显示的对话框
	 *
	 * @param mContext
	 * @param callback
	 */
	public static void getNoWifiDownloadDialog(final Context mContext, final SingleButtonCallback callback) {
		// Passes a null later-callback, so pressing the later button only closes the prompt.
		getNoWifiDownloadDialog(mContext, callback, null);
	}

	/**
	 * The same dialog; laterCallback (may be null) runs after "download later" closed it.
	 */
	public static void getNoWifiDownloadDialog(final Context mContext, final SingleButtonCallback callback,
			final SingleButtonCallback laterCallback) {
		// A true allow_network_2g3g flag in the multi-process preferences means mobile downloads
		// are already allowed; the default false means the user is asked.
		if (mContext.getSharedPreferences("ecnu", mContext.MODE_MULTI_PROCESS).getBoolean("allow_network_2g3g", false)) {
			// When the prompt is skipped, the callback runs right away with a null dialog and a
			// null action, so callbacks used here must not dereference either argument.
			callback.onClick(null, null);
		} else {
			// With a non-Activity Context or a finishing Activity nothing is shown and neither
			// callback is called, so the caller gets no answer in that case.
			if (mContext instanceof Activity) {
				if (!((Activity) mContext).isFinishing()) {
					// Takes the base prompt's builder, adds the mobile-network warning and three
					// buttons, and show() displays it; the returned dialog replaces
					// mMaterialDialog.
					mMaterialDialog = getNoWifiDownloadDialog(mContext).getBuilder()
							.content(mContext.getString(R.string.network_2g_3g))
							.positiveColor(mContext.getResources().getColor(R.color.text_assistant_color))
							.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
							.neutralColor(mContext.getResources().getColor(R.color.text_assistant_color))
							.positiveText(mContext.getString(R.string.download_now))
							.onPositive(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									// Each handler closes the prompt before acting, so the
									// download starts or the settings screen opens with the dialog
									// already gone.
									dialog.dismiss();
									callback.onClick(dialog, which);
								}
							})
							.negativeText(mContext.getString(R.string.download_later))
							.onNegative(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									// Later passes the dialog and its action to laterCallback only
									// when one was supplied.
									if (laterCallback != null) {
										laterCallback.onClick(dialog, which);
									}
								}
							})
							.neutralText(R.string.download_setting)
							.onNeutral(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									// The neutral button opens SettingActivity and reports nothing
									// to either callback.
									mContext.startActivity(new Intent(mContext, SettingActivity.class));
								}
							})
							.show();
				}
			}
		}
	}
	
	/**
	 * 获得非WiFi网络下载需要显示的对话框
	 *
	 * @param context
	 * @param callback
	 * @return
	 */
	public static MaterialDialog getNoWifiDownloadDialog2(final Context context, final SingleButtonCallback callback) {
		// Variant that reports through one callback on each path: POSITIVE when mobile downloads
		// are already allowed, the pressed button's action once the dialog is used, and NEGATIVE
		// when no dialog can be shown.
		if (context.getSharedPreferences("ecnu", context.MODE_MULTI_PROCESS).getBoolean("allow_network_2g3g", false)) {
			callback.onClick(null, DialogAction.POSITIVE);
		} else {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					// Back and outside touches cannot cancel this dialog, so it closes only
					// through one of its three buttons, each of which forwards to the callback.
					mMaterialDialog = getNoWifiDownloadDialog(context).getBuilder()
							.content(context.getString(R.string.network_2g_3g))
							.canceledOnTouchOutside(false)
							.cancelable(false)
							.positiveColor(context.getResources().getColor(R.color.text_assistant_color))
							.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
							.neutralColor(context.getResources().getColor(R.color.text_assistant_color))
							.positiveText(context.getString(R.string.download_now))
							.onPositive(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									// The callback tells the buttons apart by the DialogAction it
									// receives: POSITIVE for download now, NEGATIVE for later,
									// NEUTRAL for settings.
									callback.onClick(dialog, which);
								}
							})
							.negativeText(context.getString(R.string.download_later))
							.onNegative(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									callback.onClick(dialog, which);
								}
							})
							.neutralText(R.string.download_setting)
							.onNeutral(new SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									dialog.dismiss();
									callback.onClick(dialog, which);
								}
							})
							.show();
					// Only this path returns a dialog; the other paths return null after calling
					// back, so callers must null-check the result.
					return mMaterialDialog;
				}
			}
			// Reached for a non-Activity Context or a finishing Activity: the callback gets
			// NEGATIVE with a null dialog.
			callback.onClick(null, DialogAction.NEGATIVE);
		}
		return null;
	}
	
	/**
	 * 获取编辑文本框的对话框
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getEditDialog(Context context) {
		// Title plus the edit_layout custom view wrapped in a scroll view (the true flag); no
		// buttons are set, so the caller adds them and reads the input from the custom view.
		mMaterialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.title(R.string.require_link)
				.titleGravity(GravityEnum.CENTER)
				.customView(R.layout.edit_layout, true)
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		return mMaterialDialog;
	}
	
	/**
	 * 获取新消息对话框
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getNewMessageDialog(Context context) {
		// Red centered title over the material_content_layout custom view; the two buttons get
		// text but no handlers here.
		mMaterialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.title(R.string.new_message)
				.titleGravity(GravityEnum.CENTER)
				.titleColor(context.getResources().getColor(R.color.red))
				.customView(R.layout.material_content_layout, true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveText(context.getResources().getString(R.string.go_ahead))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeText(context.getResources().getString(R.string.see_later))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		
		return mMaterialDialog;
	}
	
	/**
	 * 需要实体书的dialog
	 */
	public static MaterialDialog getNeedEntityBookDialog(Context context, String msg) {
		// Final so the close-icon listener below can dismiss this exact dialog instance.
		final MaterialDialog materialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.customView(R.layout.material_needentity_dialog, true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveText(context.getResources().getString(R.string.direct_download))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeText(context.getResources().getString(R.string.buying_entity))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		
		ImageView btnClose = (ImageView) materialDialog.getCustomView().findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A repeated tap reported by the shared click guard is dropped, so one press
				// cannot run the close twice.
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				
				materialDialog.dismiss();
			}
		});
		
		// The caller's message goes into the custom layout's txt_content view rather than the
		// Builder's content.
		TextView txtContent = (TextView) materialDialog.getCustomView().findViewById(R.id.txt_content);
		txtContent.setText(msg);
		
		mMaterialDialog = materialDialog;
		return materialDialog;
	}
	
	/**
	 * 创建书本空间不足的dialog
	 */
	public static MaterialDialog getBookNotEnoughMemDialog(Context context, final AtomicBoolean checked) {
		
		// Both buttons get their own MemoryNotEnoughCallback built on the caller's AtomicBoolean,
		// so whichever button is pressed sees the current state of the toggle below.
		MaterialDialog dialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.customView(R.layout.material_not_enough_book_layout, true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveText(context.getResources().getString(R.string.confirm_message))
				.onPositive(new MemoryNotEnoughCallback(context, checked))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeText(context.getResources().getString(R.string.cancel_message))
				.onNegative(new MemoryNotEnoughCallback(context, checked))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		
		// Both lookups assume the custom layout defines iv_check and ll_not_tip; the row listener
		// below needs both non-null.
		final ImageView ivCheck = (ImageView) dialog.getCustomView().findViewById(R.id.iv_check);
		final LinearLayout llNoTip = (LinearLayout) dialog.getCustomView().findViewById(R.id.ll_not_tip);
		
		try {
			TextView tvContent = (TextView) dialog.getCustomView().findViewById(R.id.tv_content);
		} catch (Exception e) {
		}
		// Tapping the row flips the shared flag and swaps the icon to match: true shows
		// continue_selected, false shows continue_select. The icon's first look comes from the
		// layout, not from the flag's initial value.
		llNoTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				
				if (checked.get()) {
					checked.set(false);
					ivCheck.setBackgroundResource(R.drawable.continue_select);
				} else {
					checked.set(true);
					ivCheck.setBackgroundResource(R.drawable.continue_selected);
				}
			}
		});
		
		mMaterialDialog = dialog;
		return dialog;
	}
	
	/***
	 * 获取一个按钮的对话框
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getSingleButton(Context context) {
		
		// One confirm button with no handler; a negative color is set for callers that add a
		// second button.
		mMaterialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveText(context.getResources().getString(R.string.confirm_message))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.build();
		
		return mMaterialDialog;
	}
	
	/**
	 * 获取多次激活对话框
	 *
	 * @param context
	 * @return
	 */
	public static MaterialDialog getMultiActivateDialog(Context context) {
		// Outside touches never cancel it, and only a go-to-shelf positive button is set, with no
		// handler, so the caller wires its action.
		mMaterialDialog = new Builder(context)
				.canceledOnTouchOutside(false)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveText(context.getResources().getString(R.string.go_shelf))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.build();
		return mMaterialDialog;
	}
	
	/**
	 * 我的书架书本的状态
	 *
	 * @param context
	 * @param book
	 * @param editListener
	 * @return 如果状态不正常，弹出对话框并返回true
	 */
	public static boolean showBookStatusDialogIfNeed(final Context context, final Book book, final ShelfAdapter.EditListener editListener) {
		// Returns true only when the book's status needs a prompt and the prompt was shown. Starts
		// from the stored control-view dialog and adds a cancel button; only the status cases
		// below add text and a positive action and call show().
		MaterialDialog dialog = getDialogCtrlView(context);
		dialog.getBuilder()
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.onNegative(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.negativeText(context.getResources().getString(R.string.cancel_message))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color));
		
		// Stays false for any status other than 2 or 3; then nothing is shown and false tells the
		// caller no prompt appeared.
		boolean showDailog = false;
		switch (book.getBookStatus()) {
			// Status 2: the positive button asks UpdateService to download from the Book's extStr2
			// value passed as the url extra.
			case 2:
				dialog.getBuilder().content(context.getResources().getString(R.string.need_upgrade))
						.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
						.onPositive(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								String downloadUrl = book.getExtStr2();
								// A null or empty URL cannot start a download, so a failure toast
								// with 2000 as its duration argument is shown instead.
								if (!TextUtils.isEmpty(downloadUrl)) {
									Intent intent = new Intent(context, UpdateService.class);
									intent.putExtra("url", downloadUrl);
									context.startService(intent);
								} else {
									MethodUtil
											.getInstance()
											.showCustomToast(
													context,
													context.getString(R.string.app_download_failed),
													2000);
								}
							}
						})
						.positiveText(context.getResources().getString(R.string.upgrade_now))
						.show();
				showDailog = true;
				break;
			// Status 3: the positive button hands the Book to the listener's onDeleteBook; a null
			// listener makes the button do nothing.
			case 3:
				dialog.getBuilder()
						.content(context.getResources().getString(R.string.need_delete))
						.onPositive(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								if (editListener != null) {
									editListener.onDeleteBook(book);
								}
							}
						})
						.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
						.positiveText(context.getResources().getString(R.string.delete))
						.show();
				showDailog = true;
				break;
		}
		// The stored dialog is replaced even when the status needed no prompt.
		mMaterialDialog = dialog;
		return showDailog;
	}
	
	/**
	 * 我的书架书本的状态
	 *
	 * @param context
	 * @param book
	 * @param editListener
	 * @return 如果状态不正常，弹出对话框并返回true
	 */
	public static boolean showBookStatusDialogIfNeed(final Context context, final Book book, final MyLessonAdapter.EditListener editListener) {
		// Same flow and return value as the ShelfAdapter overload; only the listener type that
		// receives onDeleteBook for status 3 differs.
		MaterialDialog dialog = getDialogCtrlView(context);
		dialog.getBuilder()
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.onNegative(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.negativeText(context.getResources().getString(R.string.cancel_message))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color));
		
		boolean showDailog = false;
		switch (book.getBookStatus()) {
			case 2:
				dialog.getBuilder().content(context.getResources().getString(R.string.need_upgrade))
						.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
						.onPositive(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								String downloadUrl = book.getExtStr2();
								if (!TextUtils.isEmpty(downloadUrl)) {
									Intent intent = new Intent(context, UpdateService.class);
									intent.putExtra("url", downloadUrl);
									context.startService(intent);
								} else {
									MethodUtil
											.getInstance()
											.showCustomToast(
													context,
													context.getString(R.string.app_download_failed),
													2000);
								}
							}
						})
						.positiveText(context.getResources().getString(R.string.upgrade_now))
						.show();
				showDailog = true;
				break;
			case 3:
				dialog.getBuilder()
						.content(context.getResources().getString(R.string.need_delete))
						.onPositive(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								if (editListener != null) {
									editListener.onDeleteBook(book);
								}
							}
						})
						.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
						.positiveText(context.getResources().getString(R.string.delete))
						.show();
				showDailog = true;
				break;
		}
		mMaterialDialog = dialog;
		return showDailog;
	}
	
	/**
	 * 扫码拓展，带一个按钮
	 *
	 * @param context
	 * @return
	 */
	public static Builder getScanSingleButtonBuilder(Context context) {
		// Unbuilt one-button builder with outside-touch cancel off; nothing is stored, so
		// dismiss() cannot reach a dialog the caller shows from it.
		return new Builder(context)
				.canceledOnTouchOutside(false)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.backgroundColor(context.getResources().getColor(R.color.white));
	}
	
	/**
	 * 扫码拓展，带两个按钮
	 *
	 * @param context
	 * @return
	 */
	public static Builder getScanTwoButtonBuilder(Context context) {
		// Two-button form of the scan builder: adds the negative color, keeps outside-touch cancel
		// off and stores nothing.
		return new Builder(context)
				.canceledOnTouchOutside(false)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white));
	}
	
	/**
	 * 扫码拓展，带两个按钮
	 *
	 * @param mContext
	 * @param callback
	 */
	public static void getScanTwoButtonBuilder(Activity mContext, SingleButtonCallback callback) {
		// Passes a null negative callback, so later only closes the prompt.
		getScanTwoButtonBuilder(mContext, callback, null);
	}
	
	/**
	 * 扫码拓展，带两个按钮
	 *
	 * @param mContext
	 * @param callback
	 * @param negativeCallback
	 */
	public static void getScanTwoButtonBuilder(final Activity mContext, final SingleButtonCallback callback, final SingleButtonCallback negativeCallback) {
		// A null Activity returns before anything runs, so no callback is called.
		if (mContext == null) {
			return;
		}
		// Same mobile-network flag check as getNoWifiDownloadDialog; when it is set, the callback
		// gets a null dialog and null action immediately.
		if (mContext.getSharedPreferences("ecnu", mContext.MODE_MULTI_PROCESS).getBoolean("allow_network_2g3g", false)) {
			callback.onClick(null, null);
		} else {
			// There is no isFinishing check on this path; the dialog is built, stored and then
			// shown, so the stored reference is the one on screen.
			mMaterialDialog = getScanTwoButtonBuilder(mContext)
					.content(mContext.getString(R.string.network_2g_3g))
					.positiveColor(mContext.getResources().getColor(R.color.text_assistant_color))
					.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
					.neutralColor(mContext.getResources().getColor(R.color.text_assistant_color))
					.positiveText(mContext.getString(R.string.download_now))
					.onPositive(new SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
							callback.onClick(dialog, which);
						}
					})
					.negativeText(mContext.getString(R.string.download_later))
					.onNegative(new SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
							// Later forwards to negativeCallback only when one was supplied.
							if (negativeCallback != null) {
								negativeCallback.onClick(dialog, which);
							}
						}
					})
					.neutralText(R.string.download_setting)
					.onNeutral(new SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
							// The neutral button opens SettingActivity and calls neither callback.
							mContext.startActivity(new Intent(mContext, SettingActivity.class));
						}
					})
					.build();
			mMaterialDialog.show();
		}
	}
	
	
	
	
	
	/**
	 * 通用带两个按钮的提示框
	 */
	public static Builder getCommonTwoButtonBuilder(Context context) {
		// Unbuilt builder styled like getDialogBuilder; callers add text and handlers before
		// showing, and nothing is stored.
		return new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.titleGravity(GravityEnum.CENTER)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.backgroundColor(context.getResources().getColor(R.color.white));
	}
	
	
	
	/**
	 * 绑定手机弹框
	 * @param context
	 * @return
	 */
	public static boolean showBindPhoneDialog(final Context context) {
		// When the network check returns null the prompt is skipped and true is returned, meaning
		// no dialog was shown.
		if (ConnectServerFacade.getInstance().checkNetwork(context) == null) {
			return true;
		}
		// With no stored user the method also returns true without a prompt.
		final User user = MXRDBManager.getInstance(context).getUserIfExist();
		if(user != null){
			// Bind state comes from the database_isBind preferences under the user ID followed by
			// phone, so user ID 42 reads key 42phone; a missing key yields -1.
			int isBind = context.getSharedPreferences("database_isBind", Context.MODE_PRIVATE).getInt(user.getUserID() + "phone", -1);
			// The prompt needs all four: a logged-in user, a stored bind value of zero or less, an
			// empty bind phone on the User, and the app-wide shown flag still false.
			if(MethodUtil.getInstance().isUserLogin(context) && isBind <= 0 && TextUtils.isEmpty(user.getBindPhone()) && !MainApplication.isShowBindPoneDailog){
				mMaterialDialog = getNoWifiDownloadDialog(context).getBuilder()
						.title(context.getResources().getString(R.string.info_message))
						.content(context.getResources().getString(R.string.bind_phone_info_tips))
						.positiveText(context.getResources().getString(R.string.to_bind_phone))
						.negativeText(context.getResources().getString(R.string.cancel_message))
						.onPositive(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								DataStatistics.getInstance(context).mySettingPhoneNoRelation();
								Intent phone = new Intent(context, BindPhoneActivity.class);
								phone.putExtra("show_skip", false);
								phone.putExtra("userId", user.getUserID()); 
								context.startActivity(phone);
								// Either button sets the app-wide flag, so the check above fails
								// on later calls for as long as the flag stays true.
								MainApplication.isShowBindPoneDailog = true;
								dialog.dismiss();
							}
						})
						.onNegative(new SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								DataStatistics.getInstance(context).mySettingPhoneNoCancel();
								MainApplication.isShowBindPoneDailog = true;
								dialog.dismiss();
							}
						})
						.show();
				// False signals that the bind prompt is on screen; every other path returns true.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 未登录弹框
	 * @param mContext
	 */
	public static void showLoginDialog(final Context mContext, final int LOGIN, String msg) {
        // The Context is cast to Activity when login is chosen, so callers must pass an Activity;
        // LOGIN becomes the request code handed back to that Activity's onActivityResult.
        final LoginTipDialog loginTipDialog = new LoginTipDialog(mContext);
		loginTipDialog.show();
		loginTipDialog.setLoginTipInterface(new LoginTipDialog.LoginTipInterface() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(mContext, MobileQuickLoginActivity.class);
				((Activity) mContext).startActivityForResult(intent, LOGIN);
				((Activity) mContext).overridePendingTransition(R.anim.anim_login_up, 0);
				loginTipDialog.dismiss();
			}

			@Override
			public void onClose() {
				loginTipDialog.dismiss();
			}
		});
	}
    /**
     * 通知是否去登陆的弹框
     * @param mContext
     * @param LOGIN
     */
	public static void showLoginDialog(final Context mContext, final int LOGIN, final View.OnClickListener listener) {
		// Neither back nor outside touch cancels this prompt, so the user must pick login or
		// cancel.
		final MaterialDialog materialDialog = new Builder(mContext)
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.build();
		// Title, buttons and handlers are added through the built dialog's builder, whose show()
		// then displays the prompt.
		materialDialog.getBuilder()
				.title(R.string.need_login_dati)
				.positiveText(R.string.goto_login)
				.onPositive(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent intent = new Intent(mContext, MobileQuickLoginActivity.class);
						((Activity) mContext).startActivityForResult(intent, LOGIN);
						((Activity) mContext).overridePendingTransition(R.anim.anim_login_up, 0);
						materialDialog.cancel();
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						materialDialog.cancel();
						// Only the cancel path notifies the caller's listener, passing a null
						// View; a null listener throws here.
						listener.onClick(null);
					}
				})
				.show();
		mMaterialDialog = materialDialog;
	}
    /**
     * 通知是否去做任务的弹框
     * @param mContext
     * @param TASK
     */
	public static void showGotioMyTaskDialog(final Context mContext, final int TASK) {
		// TASK is the request code used when DreamMoneyActivity is started for a result, and the
		// Context must be an Activity for that cast.
		final MaterialDialog materialDialog = new Builder(mContext)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.contentColor(mContext.getResources().getColor(R.color.text_normal_color))
				.positiveColor(mContext.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(mContext.getResources().getColor(R.color.text_assistant_color))
				.title(R.string.need_task)
				.build();
		materialDialog.getBuilder()
				.positiveText(R.string.goto_task)
				.onPositive(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent intent = new Intent(mContext, DreamMoneyActivity.class);
						((Activity) mContext).startActivityForResult(intent, TASK);
						((Activity) mContext).overridePendingTransition(R.anim.anim_login_up, 0);
						materialDialog.cancel();
					}
				}).negativeText(R.string.cancel)
				.onNegative(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						materialDialog.cancel();
					}
				}).show();
		mMaterialDialog = materialDialog;
	}
	/***
	 * 人气不够弹框
	 * @param context
	 */
	public static void showPopularNoEnoughDialog(final Context context) {
		// Prompt with an invite button and a cancel button; only cancel closes the dialog from its
		// handler.
		final MaterialDialog materialDialog = new Builder(context)
				.cancelable(true)
				.canceledOnTouchOutside(true)
				.contentColor(context.getResources().getColor(R.color.text_normal_color))
				.positiveColor(context.getResources().getColorStateList(R.color.dialog_button_color_selector))
				.negativeColor(context.getResources().getColor(R.color.text_assistant_color))
				.title(R.string.need_to_share)
				.build();
		materialDialog.getBuilder()
				.positiveText(R.string.invite)
				.onPositive(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
					}
				})
				.negativeText(R.string.cancel)
				.onNegative(new SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						materialDialog.cancel();
					}
				})
				.show();
		mMaterialDialog = materialDialog;
	}
}
