/*
 * Lists the books of one classification tag and drives their unlock-and-download flow. onCreate
 * reads the tag id, tag name and download source type from the intent. initView hosts a
 * ClassificationDetailsNewPageFragment set up with those values, plus a two-entry spinner that
 * switches the fragment between all and free books. A download press either fetches book details
 * first, continuing in onDetailSuccess, or goes straight to a login check; both paths end in
 * unlockBook, deferred to the login callback when no user is signed in. mStoreBook and
 * mDownloadSourceType carry the pressed book across the asynchronous detail request.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.fragment.ClassificationDetailsNewPageFragment;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.SpinerPopWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书列表界面
 */
@Route(path = "/oldApp/ClassificationDetailNewActivity")
public class ClassificationDetailNewActivity extends ToolbarActivity implements View.OnClickListener,BookDetailUtils.BookDetail {
	
	private Dialog mCurrentDialog;
	
	/** Toolbar **/
	private Toolbar mToolbar;
	
	/** Data **/
	private StoreBook mStoreBook;
	/**
	 * Starts from the intent extra, default 0, is replaced on each download press, and is read
	 * back in onDetailSuccess.
	 */
	private int mDownloadSourceType;

	private List<String> list;

	private Dialog mToastDialog;
	private UnlockBook mUnlockBook;

	private TextView mTvClassifyName;
    /**
     * Starts as a bare Fragment that is never added, so the first switchFragment call hides it and
     * adds the real page.
     */
    private Fragment currentFragment = new Fragment();
	
	private ClassificationDetailsNewPageFragment classificationDetailsPageFragment;

	private TextView bookType;
	private LinearLayout bookTypeSelect;
	private SpinerPopWindow<String> mSpinerPopWindow;
	/**
	 * Intent extra keys read in onCreate for the tag id, default 0, and the displayed tag name.
	 */
	public static final String TAG_ID = "tagId";
	public static final String TAG_NAME = "tagName";
	private int mTagId;
	private String mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification_detail_new);
		Intent intent = getIntent();
		mTagId = intent.getIntExtra(TAG_ID, 0);
		mName = intent.getStringExtra(TAG_NAME);
		mDownloadSourceType = intent.getIntExtra("download_source_type",0);
		initView();
	}

	/**
	 * initView
	 */
	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				finish();
			}
		});
		mTvClassifyName = (TextView) findViewById(R.id.tv_classify_name);
		mTvClassifyName.setText(mName);
        bookTypeSelect = (LinearLayout) findViewById(R.id.ac_classify_book_type_select);
		bookTypeSelect.setOnClickListener(this);
        bookType = (TextView)findViewById(R.id.ac_classify_book_type);
		list = new ArrayList<>();
		// The listener below tells the entries apart by their text, not by their position.
		list.add("全部");
		list.add("免费");
		mSpinerPopWindow = new SpinerPopWindow<String>(this,list, itemClickListener);
		
		
		classificationDetailsPageFragment = new ClassificationDetailsNewPageFragment();
		classificationDetailsPageFragment.setTagId(mTagId);
		classificationDetailsPageFragment.setmTagName(mName);
		Bundle bundle = new Bundle();
		bundle.putInt("download_source_type", mDownloadSourceType);
		classificationDetailsPageFragment.setArguments(bundle);
		switchFragment(classificationDetailsPageFragment).commitAllowingStateLoss();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
			mSpinerPopWindow.dismiss();
			bookType.setText(list.get(position));
			if(classificationDetailsPageFragment != null && classificationDetailsPageFragment.isVisible()){
				// The all entry maps to isFree 1 and any other entry to 0; the fragment reloads
				// only when this differs from its current mIsFree, so picking the active filter
				// again does nothing.
				boolean isFrist =  list.get(position).equals("全部");
				int isFree;
				if(isFrist){
					isFree = 1;
				}else {
					isFree = 0;
				}
				if(isFree!=classificationDetailsPageFragment.mIsFree) {
					classificationDetailsPageFragment.reloadBookDatasFromSpinner(isFree);
				}
			}
		}
	};

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();

	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null book is ignored; otherwise navigation is left to ARUtil with the given type.
	 */
	public void goBookDetailActivity(StoreBook book, int type) {
		if (book != null) {
			ARUtil.getInstance().goBookDetailActivity(this, book, type, false);
		}
	}


	/**
	 *更新提示Dialog
	 * @param url
	 * @param des
	 * @param isCompulsive
	 */
	public void showDownloadAppDialog(final String url, String des, boolean isCompulsive) {
		// Does nothing for an empty URL. A non-compulsive update shows the fixed
		// download_app_content text and ignores des, while a compulsive one shows des. The dialog
		// cannot be cancelled, and only the positive button starts UpdateService with the URL.
		if (!TextUtils.isEmpty(url)) {
			mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
			String key_messge = !isCompulsive ? getResources().getString(R.string.download_app_content) : des;
			((MaterialDialog)mCurrentDialog).getBuilder().cancelable(false)
					.title(getResources().getString(R.string.update_message))
					.titleGravity(GravityEnum.CENTER)
					.content(key_messge)
					.positiveText(getResources().getString(R.string.update_now))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
							Intent intent = new Intent(ClassificationDetailNewActivity.this, UpdateService.class);
							intent.putExtra("url", url);
							startService(intent);
						}
					})
					.negativeText(getResources().getString(R.string.update_later))
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	public void showToastDialog(String des) {
		if (TextUtils.isEmpty(des)) {
			return;
		}
		// Keeps the dialog returned by MethodUtil in mToastDialog.
		mToastDialog = MethodUtil.getInstance().showToast(this, des);
	}

	public void downloadPress(final StoreBook storeBook, final int downloadSourceType) {
		// Stored so that onDetailSuccess still sees the pressed book's load state and source type
		// after the detail request returns.
		mStoreBook = storeBook;
		mDownloadSourceType = downloadSourceType;
		// Load states -1 and 4 go through BookDetailUtils, whose result arrives in onDetailSuccess
		// or onDetailFailed; any other state skips the detail fetch.
		if (storeBook.getLoadState() == -1 || storeBook.getLoadState() == 4) {  //下载更新操作
			//判断是否弹出更新提示
			BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
			DataStatistics.getInstance(this).Reading_page_pressDownload();
        } else {
			// Without a signed-in user, the unlock runs from the loginSuccess callback instead of
			// right away.
			if(!MethodUtil.getInstance().isUserLogin(this)) {
				MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
					@Override
					public void loginSuccess() {
						unlockBook(storeBook, downloadSourceType);
					}
				});
			} else {
				unlockBook(storeBook, downloadSourceType);
			}
		}
	}

	@Override
	public void onDetailSuccess(Book book) {
		if(book != null){
			// The fetched book is converted to a StoreBook, and load state 4 from the pressed book
			// is copied onto it so that unlockBook receives that state.
			final StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
			if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
				storeBook.setLoadState(4);
			}
			if (!MethodUtil.getInstance().isUserLogin(this)) {
				MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
					@Override
					public void loginSuccess() {
						unlockBook(storeBook, mDownloadSourceType);
					}
				});
			} else {
				unlockBook(storeBook, mDownloadSourceType);
			}
		}
	}

	@Override
	public void onDetailFailed(VolleyError error) {
		// A failed detail request only shows a short toast; no unlock is attempted.
		Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onClick(View view) {
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		if (view.getId() == R.id.ac_classify_book_type_select){
			// The dropdown is sized to the selector's width and anchored below it.
			mSpinerPopWindow.setWidth(bookTypeSelect.getWidth());
			mSpinerPopWindow.showAsDropDown(bookTypeSelect);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Fragment 切换
	 */
	private FragmentTransaction switchFragment(Fragment fragment) {
		// Returns an uncommitted transaction, so the caller must commit it. A fragment not yet
		// added is added into ac_book_list_frame under its class name after the current one is
		// hidden. An added one is shown while the current one is hidden, and in both cases it
		// becomes currentFragment.
		Fragment from = currentFragment;
		Fragment to = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!to.isAdded()) { //先判断是否被add过
			if (from != null) {
				transaction.hide(from);
			}
			transaction.add(R.id.ac_book_list_frame, to, to.getClass().getName()); //隐藏from,添加to
		} else {
			transaction.hide(from).show(to); //隐藏current,显示to;
		}
		currentFragment = fragment;
		return transaction;
	}

	public void unlockBook(BookInfo bookInfo, int downloadType) {
		// Each call makes a new UnlockBook, replacing the one held in mUnlockBook, and starts its
		// unlock-and-download with the given type.
		mUnlockBook = new UnlockBook(this, bookInfo);
		mUnlockBook.unLockAndDownload(downloadType);
	}
}
