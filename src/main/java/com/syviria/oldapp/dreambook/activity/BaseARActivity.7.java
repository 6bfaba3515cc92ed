/*
 * Base activity for the AR reading screens. It handles hotspot actions such as web links, signed
 * 3D web pages and audio by pausing the Unity view and then opening a WebsiteViewDialog or a
 * video. The open dialog is kept in mCurrentDialog so that later calls can dismiss it. loadPhotos
 * lists marker images in the book folder through FileNameSelector and maps each file to a marker
 * index and page index, using mMarkers or, for DIY books, mPageMarkers. It then sorts the images,
 * drops repeated pages, caps the list, sets the locked page and reports the outcome to mHandler
 * through sendMessage, so mHandler and mPageMarkers must be set before it runs.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.syviria.mcl.mclCamera;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookActivation;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.Page;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.model.Web3D;
import com.syviria.oldapp.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.DIYUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.ExoMediaPlayer;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MD5Util;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VideoWebUtils;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * activity基类
 * 
 */
public abstract class BaseARActivity extends AppCompatActivity implements
		OperaPopupWindow.OnItemOnClickListener, View.OnClickListener,
		ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
	/**
	 * When true, onStart requests landscape (otherwise portrait), but only if the current
	 * orientation differs.
	 */
	protected boolean mIsOrientation;// 是否横屏
	/**
	 * Passed unchanged to every WebsiteViewDialog opened here.
	 */
	private int statisticsType;// 用于统计
	/**
	 * onStart restarts the camera only when this is true and Unity is initialised, then clears it.
	 */
	private boolean mIsStop;
	/**
	 * Set to true by addPhotos for DIY books and left true even if the book type is later
	 * rewritten to NORMAL_BOOK.
	 */
	private boolean mIsDiyBook;//是否是定制书
	// -----------------------------------------------------------------------

	protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
	/**
	 * closeMultimedia resets model state only when this is non-null.
	 */
	public OnLineReadFragment mOnLineReadFragment;

	/**
	 * Book folder root; the marker folder name and the DIY marker config path are appended to it.
	 */
	protected String mBookPath;
	/**
	 * onStart posts the delayed orientation check on this view, so it must be set before onStart
	 * in offline orientation mode.
	 */
	protected View mRootView;
	/**
	 * -1 means no cap; any other value truncates mPhotos to that many entries after duplicate
	 * pages are removed.
	 */
	private int mCurrentMaxOfflineLength;

	/**
	 * The setter stores this as "bookGuid,path".
	 */
	private String panoramaPath;// 全景图path

	/***************************************************************************************/
	public Book mBook;
	/**
	 * addPhotos may replace this list with markers built from DIY page markers, and the
	 * two-argument getMarkerIndexByName can rewrite a matched marker's path.
	 */
	public ArrayList<Marker> mMarkers;// 所有marker图路径
	/**
	 * mPhotos may become a subList view after capping; mCardPhotos receives the full deduplicated
	 * list for flash-card screens.
	 */
	protected List<CustomBitmap> mPhotos, mCardPhotos;// 所有marker图
	/**
	 * For FlashCardsActivity, loadPhotos appends every entry of mMarkers on each call.
	 */
	protected ArrayList<Marker> mCardMarkers;
	/**
	 * Position in this list is the marker index and getNum is the page; setPageMarkers and
	 * addPhotos clear and refill it, so it must be non-null.
	 */
	private List<PageMarker> mPageMarkers;// diy书marker信息

	/**
	 * -1 disables locking; otherwise it holds the page of the marker whose ID matches the locked
	 * page stored in the database.
	 */
	protected int mLockedPageIndex;

	private ExoMediaPlayer mMediaPlayer;
	private boolean mIsPlayingAudio;
	/**
	 * Either a web dialog or the dialog returned by showToast; it is replaced without being
	 * dismissed on the URL-error path.
	 */
	private Dialog mCurrentDialog;
	/**
	 * Holds the ID of the last non-custom website or 3D hotspot that was opened.
	 */
	private String mActionID;
	/**
	 * isPicSupport compares lower-cased file suffixes with these entries exactly; when it is null,
	 * no file is accepted.
	 */
	private String[] EXTENSION_SUFFIX;
	/**
	 * addPhotos can change DIY_BOOK to NORMAL_BOOK when the DIY book is not the user's own.
	 */
	protected MXRConstant.BOOK_TYPE mBookType;
	/**
	 * An activation state of 0 makes setLockPageIndex clear the lock.
	 */
	private BookActivation mBookActivation;
	private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;
	/**
	 * Toggled by MsgActiveResetButton and MsgDisActiveResetButton; it gates the model reset in
	 * both closeMultimedia methods.
	 */
	private boolean canShakeActionInvoke;
	/**
	 * Receives the result codes from loadPhotos and must be created before sendMessage is called.
	 */
	private Handler mHandler;

	/**
	 * Resolves the hotspot link against the book GUID and does nothing when the result is empty.
	 * Otherwise it pauses Unity first, so that any dialog or error toast covers a paused scene.
	 */
	@Override
	public void showWebsite(Website tempWebsite) {
		statisticsHotPointClick("website");
		//解析URL.
		String url = VideoWebUtils.convertUrl(getBookGuid(), tempWebsite.getLink());
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(BaseARActivity.this, mReadType, false);
			// AR为Face模式，退出该模式
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			// A URL with no dot, such as "page1", counts as malformed: an error toast is shown and
			// Unity resumes; "a.com" passes this check.
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				resumeUnity();
				return;
			}
			if (!TextUtils.isEmpty(tempWebsite.getLinkSource())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.source_from,
								tempWebsite.getLinkSource()),
						Toast.LENGTH_SHORT).show();
			}
			// Dismisses the previous dialog before mCurrentDialog is overwritten, so the old one
			// is not left on screen.
			dismissCurrentDialog();
			if (!tempWebsite.isCustom()) {
				mActionID = tempWebsite.getID();
			}

            // A non-empty result from dealHtml is played as a video; otherwise the original URL
            // opens in a dialog.
            String webUrl = dealHtml(url);
            if(TextUtils.isEmpty(webUrl)){
                mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
                mCurrentDialog.show();
            }else{
                showVideo(webUrl);
            }
		}
	}

	/**
	 * @param url : 绘本的url.
	 * */
	public void showWebsite(final String url) {
		// Unlike the hotspot version, this calls resetState (card timer, audio, face recording),
		// reports statistics with flag true, and always uses a dialog without dealHtml.
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(BaseARActivity.this, mReadType, true);
			pauseUnity();
			resetState();
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				resumeUnity();
				return;
			}
			dismissCurrentDialog();
			mCurrentDialog = new WebsiteViewDialog(this, url, statisticsType);
			mCurrentDialog.show();
		}
	}

	@Override
	public void showWeb3DSite(Web3D tempWebsite) {
		statisticsHotPointClick("web3D");
		// 解析URL.
		String url = VideoWebUtils.convertUrl(getBookGuid(),
				tempWebsite.getUrl());
		if (!TextUtils.isEmpty(url)) {
			// 统计
			ARUtil.getInstance().sendPressWebsiteStatistics(
					BaseARActivity.this, mReadType, false);
			// AR为Face模式，退出该模式
			stopFaceRecrodVideoIfNeeded(false);
			pauseUnity();
			if (url.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(this,
						getString(R.string.url_error));
				resumeUnity();
				return;
			}
			if (!TextUtils.isEmpty(tempWebsite.getLinkSource())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.source_from,
								tempWebsite.getLinkSource()),
						Toast.LENGTH_SHORT).show();
			}
			dismissCurrentDialog();
			if (!tempWebsite.isCustom()) {
				mActionID = tempWebsite.getID();
			}
			// Sign = md5(md5("resourceNo=R&appId=A&time=T") + key); the same timeStamp and values
			// go into both the signed text and the query string, so they match.
			long timeStamp = System.currentTimeMillis();
			String Sign = null;
			String key = PreferenceKit.getString(BaseARActivity.this,
					"web3d_app_key");
			String appID = PreferenceKit.getString(BaseARActivity.this,
					"web3d_app_id");
			String temp = "resourceNo=" + tempWebsite.getResStorePath()
					+ "&appId=" + appID + "&time=" + timeStamp;
			Sign = MD5Util.md5Encode(MD5Util.md5Encode(temp) + key);
			// The parameters are appended after "?" directly to the converted URL.
			String webUrl = url + "?sign=" + Sign + "&resourceNo="
					+ tempWebsite.getResStorePath() + "&appId=" + appID
					+ "&time=" + timeStamp;
			mCurrentDialog = new WebsiteViewDialog(this, webUrl, statisticsType);
			mCurrentDialog.show();
		}
	}

	@Override
	public void pauseAudio() {
		// Only a player that is currently playing is paused; the audio view reset and the cleared
		// flag happen only in that case.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
			resetCurrentAudioView();
			mIsPlayingAudio = false;
		}
	}

	@Override
	public void restartAudio() {
		// Resumes whenever a player exists, whatever its state, and leaves mIsPlayingAudio
		// unchanged.
		if (mMediaPlayer != null) {
			mMediaPlayer.continuePlay();
			playCurrentViewAnim();
		}
	}

	/**
	 * Order: shake statistics, pause any playing audio, dismiss the showing dialog, then reset the
	 * model only if the fragment exists and the reset button is active.
	 */
	public void closeMultimedia() {
		DataStatistics.getInstance(this).BookStore_returnScan_shake();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
			setIsShowModelFalse();
		}
	}

	/**
	 * Differs from the no-argument form only in also calling MsgResetParameterWhenBack when audio
	 * was playing, so the reset can run twice.
	 */
	public void closeMultimedia(boolean isReset) {
		DataStatistics.getInstance(this).BookStore_returnScan_shake();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pauseIAudio();
			MsgResetParameterWhenBack();
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mOnLineReadFragment != null && canShakeActionInvoke) {
			MsgResetParameterWhenBack();
			setIsShowModelFalse();
		}
	}

	public void MsgActiveResetButton() {
		canShakeActionInvoke = true;
	}

	public void MsgDisActiveResetButton() {
		canShakeActionInvoke = false;
	}

	public boolean canShakeActionInvoke() {
		return canShakeActionInvoke;
	}

	/**
	 * 对子类公开一个获取所有图片的方法
	 */
	public List<CustomBitmap> getPhotos() {
		// Returns the live list, which is null before the first loadPhotos.
		return mPhotos;
	}

	public void setPageMarkers() {
		mPageMarkers.clear();
		mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(mBookPath + MXRConstant.MARKER_CONFIG_PATH));
	}

	/**
	 * index is a position in mPageMarkers; a value outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public int getPageIndexByCurrentImageIndex(int index) {
		return mPageMarkers.get(index).getNum();
	}

	/**
	 * Re-reads the marker config on each call and returns the first page marker's URL, or null if
	 * the config yields none.
	 */
	protected String getDiyBookCoverPath() {
		setPageMarkers();
		if (mPageMarkers != null && mPageMarkers.size() > 0) {
			return mPageMarkers.get(0).getURL(getGUID());
		}
		return null;
	}

	public Size getDiyBookCoverSize() {
		Size size = new Size(0, 0);
		// Full screen width; the height is the screen height minus the login_register_180
		// dimension.
		size.setWidth(MethodUtil.getInstance().getScreenPixelW(this));
		size.setHeight(MethodUtil.getInstance().getScreenPixelH(this)
				- getResources().getDimensionPixelSize(
						R.dimen.login_register_180));
		return size;
	}

	public void resetState() {
		// Flash-card screens stop their timer first; then events are ignored, audio stops and face
		// recording ends.
		if (this instanceof FlashCardsActivity) {
			((FlashCardsActivity) this).stopCardBookTimer();
		}
		noResponseEvents();
		stopAudio(true);
		stopFaceRecrodVideoIfNeeded(false);
	}


	private void loadPhotos() {
		String markerPath = mBookPath + MXRConstant.MARKERS_NAME;
		boolean isFlashBook = this instanceof FlashCardsActivity;
		if (isFlashBook) {
			if (mCardMarkers == null) {
				mCardMarkers = new ArrayList<>();
			}
			mCardMarkers.addAll(mMarkers);
		}

		if (!TextUtils.isEmpty(markerPath)) {
			File markerFolder = new File(markerPath);
			// listFiles returns null when the folder is missing, which leads to message 2.
			File[] names = markerFolder.listFiles(new FileNameSelector());
			if (names != null && names.length > 0) {

				// Hand-drawn books prefer "color_" images; falls back to all images when there are
				// none.
				if (isHandDrawBook()) {
					File[] tempCards = filterFile(names);
					if (tempCards != null && tempCards.length > 0) {
						for (File card : tempCards) {
							if (card != null) {
								Bitmap cardBitmap = ARUtil.getInstance().createMarkerImage(
										card.getAbsolutePath());
								if (cardBitmap != null) {
									String name = card.getName();
									String[] splits = name.split("\\.");
									if (splits != null && splits.length > 0) {
										// Strips "color_" from the path to find the plain marker,
										// and that marker's path is switched to the coloured file.
										int index = getMarkerIndexByName(card
												.getAbsolutePath().replace("color_", ""),
												card.getAbsolutePath());
										int pageIndex = getMarkerPageIndexByMarkerIndex(index);
										// An unknown page falls back to page 1.
										if (pageIndex == -1) {
											pageIndex = 1;
										}

										mPhotos.add(new CustomBitmap(index, String
												.valueOf(pageIndex), cardBitmap));
									}
								}
							}
						}
					} else {
						addPhotos(names);
					}

				} else {
					addPhotos(names);
				}

				// Message 2 is sent when no entries were produced; setLockPageIndex does not run
				// in that case.
				if (mPhotos == null || mPhotos.size() == 0) {
					sendMessage(2);
					return;
				}
				// 按markerIndex排序
				try {
					// Sorts ascending by marker index, so the placeholder (index names.length)
					// usually ends up last; a thrown exception is swallowed and leaves the order
					// as it was.
					Collections.sort(mPhotos, new Comparator<Object>() {
						@Override
						public int compare(Object arg0, Object arg1) {
							if (arg0 == null || arg1 == null) {
								return 0;
							}
							if (!(arg0 instanceof CustomBitmap)) {
								return 0;
							}
							int first = ((CustomBitmap) arg0).getMarkerIndex();
							int second = ((CustomBitmap) arg1).getMarkerIndex();

							return new Integer(first).compareTo(new Integer(second));
						}
					});
				} catch (Exception e) {

				}
				// pageindex相同的筛选
				List<CustomBitmap> tampData = new ArrayList<>();
				// 是否存在pageindex一样的情况
				for (int i = 0; i < mPhotos.size(); i++) {
					// For each pair i<j with equal non-null page index, the later entry j is
					// collected; e.g. pages ["1","2","1","-1"] become ["1","2","-1"].
					for (int j = mPhotos.size() - 1; j > i; j--) {
						if (mPhotos.get(i).getPageIndex() == null
								|| mPhotos.get(j).getPageIndex() == null)
							continue;
						if (TextUtils.equals(mPhotos.get(i).getPageIndex(), mPhotos.get(j).getPageIndex())) {
							tampData.add(mPhotos.get(j));
						}
					}
				}
				// removeAll matches the collected entries through equals.
				mPhotos.removeAll(tampData);

				// 所有card的数组
				if (isFlashBook) {
					if (mCardPhotos == null) {
						mCardPhotos = new ArrayList<>();
					}
					mCardPhotos.addAll(mPhotos);
				}
				// E.g. a cap of 5 with 8 entries keeps the first 5 as a subList view of the old
				// list.
				if (mCurrentMaxOfflineLength != -1 && mPhotos.size() > mCurrentMaxOfflineLength) {
					mPhotos = mPhotos.subList(0, mCurrentMaxOfflineLength);
				}
			} else {
				sendMessage(2);
				return;
			}
		}
		setLockPageIndex();
		sendMessage(1);
	}

	private void setLockPageIndex() {
		// Locking applies only to books that are neither DIY nor hand-draw-active and whose
		// activation state is not 0; every other book gets -1.
		if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK
				&& (mBookActivation == null || mBookActivation
						.getActivatState() != 0)
				&& mBookType != MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
			String endPageID = MXRDBManager.getInstance(this).getLockedPage(
					getGUID());
			if (!TextUtils.isEmpty(endPageID)) {
				// For flash cards, a locked page of "P01" returns early and leaves the lock
				// unchanged.
				if (this instanceof FlashCardsActivity) {
					if("P01".equals(endPageID)){
						return;
					}
				}
				// Activated books, and the branches with no stored page or no matching marker,
				// also leave mLockedPageIndex at its previous value.
				if (DBActivationManager.getInstance().isBookActivated(this,
						getGUID())) {
					return;
				}
				if (mMarkers != null && mMarkers.size() > 0) {
					for (int index = 0; index < mMarkers.size(); index++) {
						Marker tempMarker = mMarkers.get(index);
						if (tempMarker != null
								&& endPageID.equals(tempMarker.getMarkerID())) {
							mLockedPageIndex = tempMarker.getPageIndex();
							break;
						}
					}
				}
			}
		} else {
			mLockedPageIndex = -1;
		}
	}

	public int getLockedPageIndex() {
		return mLockedPageIndex;
	}

	private void addPhotos(File[] names) {
		try {
			if (mPhotos == null) {
				mPhotos = new ArrayList<>();
			}
			// DIY books ignore the listed files and build entries from the config file. A DIY book
			// that is not the user's own becomes NORMAL_BOOK, with synthetic markers whose IDs are
			// "0", "1", and so on.
			if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
				mIsDiyBook = true;
				mPageMarkers.clear();
				mPageMarkers.addAll(JSONBuild.getInstance().getDIYMarkers(
						mBookPath + MXRConstant.MARKER_CONFIG_PATH));
				if(!DIYUtils.isMyDiyBook(this, mBook)){
					mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
					mMarkers = new ArrayList<>();
					for (int index = 0; index < mPageMarkers.size(); index++) {
						mPhotos.add(new CustomBitmap(index, String
								.valueOf(mPageMarkers.get(index).getNum()), ARUtil
								.getInstance().createMarkerImage(
										mPageMarkers.get(index).getURL(getGUID()))));
						Marker marker = new Marker();
						marker.setMarkerId(String.valueOf(index));
						marker.setPath(mPageMarkers.get(index).getURL(getGUID()));
						Page page = new Page();
						page.setMarkerID(String.valueOf(index));
						page.setPageIndex(mPageMarkers.get(index).getNum());
						marker.setPage(page);
						mMarkers.add(marker);
					}
				}else {
					for (int index = 0; index < mPageMarkers.size(); index++) {
						mPhotos.add(new CustomBitmap(index, String
								.valueOf(mPageMarkers.get(index).getNum()), ARUtil
								.getInstance().createMarkerImage(
										mPageMarkers.get(index).getURL(getGUID()))));
					}
				}
			} else {

				for (File tempFile : names) {
					if (tempFile != null) {

						Bitmap realBitmap = ARUtil.getInstance()
								.createMarkerImage(tempFile.getAbsolutePath());

						if (realBitmap != null) {
							String name = tempFile.getName();
							String[] splits = name.split("\\.");
							if (splits != null && splits.length > 0) {
								String FullName = splits[0];
								// Files whose base name starts with "markerTemp" are skipped, and
								// their bitmap is recycled.
								if (FullName.startsWith("markerTemp")) {
									realBitmap.recycle();
									continue;
								}
								int index = getMarkerIndexByName(tempFile
										.getAbsolutePath());
								// The one-argument lookup returns -1 when no marker path matches,
								// which filters out that file; the second lookup gives the same
								// index without rewriting any path.
								if (index == -1) {
									realBitmap.recycle();
									continue;
								}
								index = getMarkerIndexByName(
										tempFile.getAbsolutePath(), null);
								int pageIndex = getMarkerPageIndexByMarkerIndex(index);

								if (pageIndex == -1) {
									pageIndex = 1;
								}
								if (mPhotos != null) {
									mPhotos.add(new CustomBitmap(index, String
											.valueOf(pageIndex), realBitmap));
								}
							}
						}
					}
				}
			}
			// Also appended in the DIY branch, where names.length is the number of image files
			// rather than the number of markers.
			mPhotos.add(new CustomBitmap(names.length, "-1", null));// 末尾无图片的占位项，pageIndex为-1
		} catch (Exception e) {
			// An exception is reported and swallowed; entries added before it remain, and the
			// placeholder may be missing.
			MobclickAgent.reportError(this, e);
		}
	}

	// 筛选以color_开头的图片
	private File[] filterFile(File[] names) {
		// Returns null rather than an empty array when nothing starts with "color_".
		if (names != null && names.length > 0) {
			List<File> temp = new ArrayList<>();
			for (File file : names) {
				String pName = file.getName();
				if (pName.startsWith("color_")) {
					temp.add(file);
				}
			}
			if (temp.size() > 0) {
				File[] t = new File[temp.size()];
				for (int index = 0; index < temp.size(); index++) {
					t[index] = temp.get(index);
				}
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns 0 both for a match on the first marker and for no match at all. A non-empty
	 * coloredPath replaces the matched marker's path.
	 */
	private int getMarkerIndexByName(String FullName, String coloredPath) {
		if (mMarkers == null || TextUtils.isEmpty(FullName)
				|| mMarkers.size() <= 0) {
			return 0;
		}
		int index = 0;
		for (Marker tempMarker : mMarkers) {
			if (tempMarker != null && FullName.equals(tempMarker.getPath())) {
				if (!TextUtils.isEmpty(coloredPath)) {
					tempMarker.setPath(coloredPath);
				}
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Returns -1 when mMarkers is empty or null, when FullName is empty, or when no path matches.
	 */
	private int getMarkerIndexByName(String FullName) {
		if (mMarkers == null || TextUtils.isEmpty(FullName)
				|| mMarkers.size() <= 0) {
			return -1;
		}
		int index = 0;
		for (Marker tempMarker : mMarkers) {
			if (tempMarker != null && FullName.equals(tempMarker.getPath())) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * DIY books read mPageMarkers by position; other books go through getMarkerByIndex. Both
	 * return -1 when nothing is found.
	 */
	public int getMarkerPageIndexByMarkerIndex(int index) {
		if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
			if (index < mPageMarkers.size() && index >= 0) {
				return mPageMarkers.get(index).getNum();
			}
		} else {
			Marker temMarker = getMarkerByIndex(index);
			if (temMarker != null && temMarker.getPage() != null) {
				return temMarker.getPage().getPageIndex();
			}
		}
		return -1;
	}

	public String getPanoramaPath() {
		return panoramaPath;
	}

	public void setPanoramaPath(String panoramaPath) {
		// mBook must be non-null; e.g. GUID "g1" with "p.jpg" stores "g1,p.jpg".
		this.panoramaPath = mBook.getGUID() + "," + panoramaPath;
	}

	private class FileNameSelector implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			String name = filename;
			// The text after the last dot is the suffix, e.g. "a.b.JPG" gives "JPG", which matches
			// "jpg". A name with no dot is tested as a whole.
			String[] splits = name.split("\\.");
			if (splits != null && splits.length > 0) {
				String postion = splits[splits.length - 1];
				return isPicSupport(postion);
			}
			return false;
		}
	}

	private boolean isPicSupport(String name) {
		if (!TextUtils.isEmpty(name) && EXTENSION_SUFFIX != null
				&& EXTENSION_SUFFIX.length > 0) {
			for (String extension_suffix : EXTENSION_SUFFIX) {
				if (!TextUtils.isEmpty(extension_suffix)
						&& name.toLowerCase(Locale.US).equals(extension_suffix)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		// The camera restarts only after a stop and once Unity is initialised.
		if(mIsStop && ((MainApplication)getApplication()).getIsUnityInit()){
			mclCamera.getInstance(getApplicationContext()).Start();
		}
		mIsStop = false;
        if(mReadType == MXRConstant.READ_TYPE.OFFLINE){
    		if(isOrientation()){
    			// After 100 ms, the current orientation is compared with mIsOrientation, and an
    			// orientation is requested only when they differ.
    			mRootView.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					if(isLandscape() != mIsOrientation){
    						if(mIsOrientation){
    							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    						}else {
    							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    						}
    					}
    				}
    			}, 100);
    		}
        }
		super.onStart();
	}

	public MXRConstant.IMAGE_ANIM_TYPE getImageAnimType() {
		return mImageAnimType;
	}

	public void sendMessage(int message){
		// msg.what carries the code from loadPhotos.
		Message msg = new Message();
		msg.what = message;
		mHandler.sendMessage(msg);
	}
}
