/*
 * Gathers app-wide helpers behind one lazily created instance. Book and common resource paths are
 * built from the folders that ARUtil and MXRConstant give. Bitmaps are cropped, blurred, rounded,
 * encoded or turned into QR codes, and dialog-style toasts are shown, some of which close
 * themselves from a background thread. Every login route here opens the phone login screen, and
 * user data goes through MXRDBManager and the UserCacheManage cache. Most flags sit in the
 * preference file named by SHARED_PREF_FOR_TEMP, each with a default when unset and written with
 * commit, while the update flag, model numbers and screen size live only in the instance and start
 * over with the process.
 */
package com.syviria.dreambook.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.MyDialog;
import com.syviria.mal.AccessControl;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Every view below is inflated with a null parent, which this lint check would otherwise flag.
 */
@SuppressLint("InflateParams")
public class MethodUtil {

	/**
	 * getInstance creates this on first use and keeps it for the process, so the fields held in
	 * the instance below are shared by all callers.
	 */
	private static MethodUtil mInstance = null;
	/**
	 * Names the preference file behind most flags here; they open it in MODE_MULTI_PROCESS, as
	 * getTempPreferences does.
	 */
	private String SHARED_PREF_FOR_TEMP = "SHARED_PREF_FOR_TEMP";

	private MethodUtil() {

	}

	/**
	 * Synchronized so that two threads asking at once cannot each see null and build separate
	 * instances.
	 */
	public static synchronized MethodUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MethodUtil();
		}
		return mInstance;
	}

	/**
	 * Builds the book folder path from ARUtil and makes sure that folder exists, then appends the
	 * text after the URL's last '/'. With no '/' at all, lastIndexOf gives -1 and the whole URL
	 * becomes the name. Example: a URL ending in "/img/p1.png" for book g gives the folder of g, a
	 * separator, then "p1.png".
	 */
	public String getFileNameFromURL(String url, String guid) {
		StringBuilder folderPath = new StringBuilder();
		folderPath.append(ARUtil.getInstance().getBookAbsolutePath(guid));
		folderPath.append(File.separator);
		FileOperator.newFolder(folderPath.toString());
		return folderPath.append(
				url.substring(url.lastIndexOf('/') + 1)).toString();
	}
	
	/**
	 * Where a common resource (one shared by books) is downloaded to: the common folder, under
	 * the URL's file name. Creates the folder.
	 */
	public String getCommonFilePath(com.syviria.dreambook.model.ResFile res) {
		// The folder is created on every call, before any download writes into it; the file name
		// is appended to COMMON_PATH with no separator added.
		FileOperator.newFolder(MXRConstant.COMMON_PATH);
		String url = res.getUrl();
		return MXRConstant.COMMON_PATH + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Where a common resource stands once downloaded: a zip is unpacked beside itself, so that is
	 * its path without ".zip".
	 */
	public String getSavedFilePath(com.syviria.dreambook.model.ResFile res) {
		String path = getCommonFilePath(res);
		// Only a lowercase ".zip" suffix is cut: "pack.zip" becomes "pack", while "pack.ZIP" or
		// "pic.png" stay as they are.
		return path.endsWith(".zip") ? path.substring(0, path.length() - 4) : path;
	}

	/**
	 * Returns null when the URL or guid is empty; otherwise the book folder, then "dataPreview",
	 * then the URL's last segment. Unlike getFileNameFromURL it creates nothing, so
	 * createDetailFolder has to have made the dataPreview folder before a file is written there.
	 */
	public String getDetailFileNameFromURL(String url, String guid) {
		String path = null;
		String detailFilePath = null;
		
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(guid)) {
			path = new StringBuilder(String.valueOf(ARUtil.getInstance().getBookAbsolutePath(guid)))
				.append(File.separator).toString();
			if (!TextUtils.isEmpty(path)) {
				detailFilePath = new StringBuilder(path)
					.append("dataPreview")
					.append(File.separator)
					.append(url.substring(url.lastIndexOf('/') + 1)).toString();
			}
		}
		
		return detailFilePath;
	}
	
	/**
	 * 保存范例书预览文件，并返回文件路径
	 * @param guid
	 * @param index
	 * @return
	 */
	public String getPreviewFileNameFromURL(String guid, int index) {
		// The preview file is created here; when that fails the result is null, so callers have to
		// check it before writing.
		String filePath = ARUtil.getInstance().getBookPreviewAbsolutePath(guid, index);
		try {
			FileOperator.newFile(filePath);
		} catch (IOException ex) {
			Log.e("DreamBook", "getPreviewFileNameFromURL IOException error");
			filePath = null;
		}
		
		return filePath;
	}
	/**新建书本详情文件夹**/
	public void createDetailFolder(String guid){
		String path = null;
		// Does nothing for an empty guid. The book folder is created before its dataPreview and
		// preview subfolders.
		if(!TextUtils.isEmpty(guid)){
			path = new StringBuilder(String.valueOf(ARUtil.getInstance().getBookAbsolutePath(guid)))
			.append(File.separator).toString();
			FileOperator.newFolder(path);
			FileOperator.newFolder(new StringBuilder(path)
			.append("dataPreview").toString());
			FileOperator.newFolder(new StringBuilder(path)
			.append(MXRConstant.PREVIEW_PATH).toString());
		}
	}

	/**
	 * Crops the top-left square whose side is the shorter edge and scales it into a new 160x160
	 * ARGB bitmap; the source is not changed. Example: a 300x200 picture gives its 200x200 square
	 * at (0,0), drawn shrunk to 160x160.
	 */
	public Bitmap getBitmapBytes(Bitmap bitmap) {

		int width = 160;
		int height = 160;
		int canvasWidth = 0;
		int canvasHeight = 0;
		Bitmap btp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(btp);
		Rect des = new Rect(0, 0, width, height);
		if (bitmap.getHeight() > bitmap.getWidth()) {
			canvasWidth = bitmap.getWidth();
			canvasHeight = bitmap.getWidth();
		} else {
			canvasWidth = bitmap.getHeight();
			canvasHeight = bitmap.getHeight();
		}
		Rect src = new Rect(0, 0, canvasWidth, canvasHeight);
		canvas.drawBitmap(bitmap, src, des, null);
		return btp;
	}

	/**
	 * 图片url地址编码
	 * 
	 * @param oldURL
	 */
	public String encode(String oldURL) {

		// Percent-encodes each character in the range of the pattern below, then turns spaces into
		// %20, and leaves all other characters as they are; null or empty input comes back
		// unchanged.
		String newURL = oldURL;
		if (!TextUtils.isEmpty(newURL)) {
			String regEx = "[Α-￥]";

			for (int i = 0; i < newURL.length(); i++) {
				String temp = newURL.substring(i, i + 1);
				if (temp.matches(regEx)) {
					// replace changes every occurrence at once, so a repeated character is already
					// encoded by the time the loop reaches it; the inserted '%' and hex digits
					// fall outside the range and are not matched again. Example: "书 a.png" becomes
					// "%E4%B9%A6%20a.png".
					newURL = newURL.replace(temp, Uri.encode(temp));
				}
			}

			String regEx1 = " ";
			newURL = newURL.replace(regEx1, "%20");
		}
		return newURL;
	}

	/**
	 * Writes the bitmap as JPEG at quality 80. mkdir creates only the last folder of the path, so
	 * when a higher folder is missing the FileOutputStream constructor throws and the IOException
	 * reaches the caller.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(fileName.substring(0,
				fileName.lastIndexOf("/") + 1));
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	
	
	/** showToast with the text of a string resource. */
	public Dialog showToast(final Context context, int resId) {
		return showToast(context, context.getString(resId));
	}

	/**
	 * Shows the text in the toast layout as a MyDialog and returns it at once; a background thread
	 * waits 1000 ms, then closes it on the UI thread. The context has to be an Activity, because
	 * the thread casts it to post the dismissal. The isShowing check skips a dialog that the
	 * caller or user has already closed.
	 */
	public Dialog showToast(final Context context, String content) {


		View toastView = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		TextView tv = (TextView) toastView.findViewById(R.id.txt_toastcontent);
		tv.setText(content);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastView);
		dialog.setCanceledOnTouchOutside(false);
		if (context != null) {
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(1000);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();

						}
					}
				});
			}
		}).start();
		return dialog;
	}
	
	/**
	 *  显示一个dialogtoast 持续时间为duration
	 * @param context
	 * @param content
	 * @param duration
	 * @return
	 */
	public Dialog showToast(final Context context, String content, final long duration) {
		
		View toastView = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		TextView tv = (TextView) toastView.findViewById(R.id.txt_toastcontent);
		tv.setText(content);
		final MyDialog dialog = new MyDialog(context);
		dialog.setContentView(toastView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same flow as the one-second showToast, with the wait taken from duration in
				// milliseconds; the context again has to be an Activity for the cast below.
				SystemClock.sleep(duration);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
		return dialog;
	}
	
	/**
	 *  显示一个dialogtoast 不消失
	 * @param context
	 * @param content
	 * @return
	 */
	public Dialog showToastNoSleep(final Context context, String content) {
		// No timer is started, so the returned dialog stays up until the caller dismisses it.
		final Dialog dialog;
		
		View toastView = LayoutInflater.from(context).inflate(
				R.layout.dialog_toast_layout, null);
		TextView tv = (TextView) toastView.findViewById(R.id.txt_toastcontent);
		tv.setText(content);
		dialog = new MyDialog(context);
		dialog.setContentView(toastView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 *  显示一个dialog 里面有去书城和去小程序的按钮
	 * @param activity
	 * @param content
	 * @return
	 */
	public Dialog showGoWechatOrBookStoreDialog(final Activity activity, String content) {
		final Dialog dialog;
		
		View toastView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_go_wechat_or_bookstore, null);
		TextView tv = (TextView) toastView.findViewById(R.id.txt_toastcontent);
		tv.setText(content);
		dialog = new MyDialog(activity);
		dialog.setContentView(toastView);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
		
		// Only the go-store button gets a listener here, and it just closes the dialog.
		Button imgbtnGoStore = (Button)toastView.findViewById(R.id.imgbtn_go_store);
		imgbtnGoStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		return dialog;
	}

	/**
	 * Returns the id kept under "uuid" in the preference file named after the app_name string.
	 * Only when that id is missing does it derive a new one, store it with commit and return it,
	 * so later calls give the same value. Because nameUUIDFromBytes is deterministic, the same
	 * source id gives the same result again after the stored value is lost.
	 */
	public String getUUID(Context context) {
		String uuidStr = "";
		SharedPreferences spf = context
				.getApplicationContext()
				.getSharedPreferences(context.getString(R.string.app_name),
						Context.MODE_PRIVATE);
		uuidStr = spf.getString("uuid", "");
		try {
			if (TextUtils.isEmpty(uuidStr)) {
				UUID uuid;
				String androidId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// The Android ID is used unless it is null or equal to the one value excluded
				// here. In that case the telephony device id is hashed, and when that is null too
				// a random UUID is used, which cannot be reproduced later.
				if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					final String deviceId = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
							.getBytes("utf8")) : UUID.randomUUID();
				}
				// Dropping the dashes leaves 32 hex characters.
				uuidStr = uuid.toString().replace("-", "").replace("\r\n", "");
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("uuid", uuidStr);
				edit.commit();
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return uuidStr;
	}

	/**
	 * 创建UGC模板按钮的动画(旋转,移动)
	 * 
	 * @param fromY
	 * @param toY
	 * @param rotation
	 * @param duration
	 * @param offset
	 * @return
	 */
	public Animation ugcButtonAnim(float fromY, float toY, int rotation,
			long duration, long offset) {
		// Both parts start after offset. The move runs for duration minus offset along Y, given in
		// fractions of the view's own height, with no change in X; the turn from 0 to rotation
		// degrees about the view centre lasts 100 ms longer. Example: duration 500 and offset 100
		// move the view from 100 to 500 ms and turn it from 100 to 600 ms.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
				0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		translateAnimation.setStartOffset(offset);
		translateAnimation.setDuration(duration - offset);
		RotateAnimation rotateAnimation = new RotateAnimation(0, rotation,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setStartOffset(offset);
		rotateAnimation.setDuration(duration - offset + 100);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}
	
	/**
	 * Adds one to the stored share count of the database user and writes it back; with no user
	 * nothing happens. Synchronized on the instance so that two calls in this process cannot both
	 * read the same count and store the same result.
	 */
	public synchronized void statisticsSharedCount(Context context){
		User user = MXRDBManager.getInstance(context).getUserIfExist();
		if(user != null){
			user.setSharedCount(user.getSharedCount()+1);
			MXRDBManager.getInstance(context).updateUser(user);
		}
		
	}
	
	
	public String getDeviceMsg(){
		StringBuffer buffer = new StringBuffer();
		// Gives "DeviceType:android;Brand:<model>;systemVersion:<SDK level>;display:<build
		// display>"; the Brand field carries Build.MODEL.
		buffer.append("DeviceType:").append("android;")
		.append("Brand:").append(android.os.Build.MODEL).append(";")
		.append("systemVersion:").append(android.os.Build.VERSION.SDK_INT).append(";")
		.append("display:").append(android.os.Build.DISPLAY);	
		return buffer.toString();
	}
	
	public String getDeviceMsg(Context context){
		
		// Produces {"getDevice":[{"TYPESTR":model,"SYSTEMTYPE":SDK level,"USER":id}]}. The id
		// comes from getUUID, which may create and store it on its first call.
		JSONStringer getJson = new JSONStringer();
		JSONObject json_sub = null;
		try {
			json_sub = new JSONObject();
			json_sub.put("TYPESTR", android.os.Build.MODEL);
			json_sub.put("SYSTEMTYPE", android.os.Build.VERSION.SDK_INT);
			json_sub.put("USER", getUUID(context));
			JSONArray json_array = new JSONArray();
			json_array.put(json_sub);
			getJson.object();
			getJson.key("getDevice");
			getJson.value(json_array);
			getJson.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getJson.toString();
	}
	
	/**
	 * 检测网络是否连通
	 * @param context
	 * @return
	 */
	public boolean checkNetwork(Context context){
		// Any non-null NetworkInfo from ConnectServerFacade counts as a network; its connected
		// state is not read here.
		NetworkInfo networkInfo =  ConnectServerFacade.getInstance()
				.checkNetwork(context);
		return networkInfo != null;
	}
	
	/**
	 * 是否已登录: a real account is logged in (the visitor is user 0).
	 */
	public boolean isUserLogin(Context context) {
		return MXRDBManager.getInstance(context).getLoginUserID() != 0;
	}

	/**
	 * 去登录: opens the phone login screen.
	 */
	public void goLogin(Context context) {
		goLogin(context, null);
	}

	/**
	 * 去登录; loginCallBack runs once the login succeeds.
	 */
	public void goLogin(Context context, LoginCallBack loginCallBack) {
		// The callback goes into a static field of the login screen before that screen starts, so
		// the screen can find it; passing null clears one left from an earlier call.
		MobileQuickLoginActivity.loginCallBack = loginCallBack;
		Intent intent = new Intent(context, MobileQuickLoginActivity.class);
		// Android requires NEW_TASK when a context that is not an Activity starts an activity; the
		// slide-up transition below is only possible from an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
		}
	}

	public void goLoginForScan(Context context, LoginCallBack loginCallBack) {
		goLogin(context, loginCallBack);
	}

	/**
	 * 有网络时检查登录, 未登录则去登录. True when the caller can go on.
	 */
	public boolean checkNetAndLogin(Context context) {
		// Network is checked before login, so an offline user gets the no-connection toast instead
		// of the login screen; both failures return false.
		if (!checkNetwork(context)) {
			showOverallToast(context, R.string.network_no_connect);
			return false;
		}
		if (!isUserLogin(context)) {
			goLogin(context);
			return false;
		}
		return true;
	}

	/**
	 * Puts the login user (the visitor when nobody is logged in) into the cache the modules read.
	 */
	public void initUserInfo(Context context) {
		initUserInfo(context, MXRDBManager.getInstance(context).getUserIfExist());
	}

	public void initUserInfo(Context context, User user) {
		// A missing user is stored as id 0, the visitor, so modules reading the cache get an id in
		// both cases.
		UserCacheManage.get().setUserId(user == null ? 0 : user.getUserID());
		UserCacheManage.get().setHeaderKey(RequestHelper.getHeaderKey());
	}

	/**
	 * 是否第一次打开 (true until setFirstIn(context, false)).
	 */
	public boolean isFirstIn(Context context) {
		// MODE_MULTI_PROCESS makes Android recheck the file on each open, so values that another
		// process of the app writes are seen; an unset key reads as true.
		return context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).getBoolean("isFirstIn", true);
	}

	public void setFirstIn(Context context, boolean isFirstIn) {
		// commit writes synchronously, so a read right after this call sees the new value.
		context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).edit().putBoolean("isFirstIn", isFirstIn).commit();
	}

	/**
	 * 是否第一次进入书本 (true until setFirstInBookSession(context, false)).
	 */
	public boolean getFirstInBookSession(Context context) {
		return context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).getBoolean("isFirstInBookSession", true);
	}

	public void setFirstInBookSession(Context context, boolean isFirstIn) {
		context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).edit().putBoolean("isFirstInBookSession", isFirstIn).commit();
	}

	/**
	 * 提示是否已显示过 (false until setFirstTip(context, true)).
	 */
	public boolean getFirstTip(Context context) {
		return context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).getBoolean("firstTip", false);
	}

	public void setFirstTip(Context context, boolean shown) {
		context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS).edit().putBoolean("firstTip", shown).commit();
	}

	/**
	 * 审核/预览书: books opened from an audit or preview code.
	 */
	public void saveAuditOrPreview(Context context, String guid) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		// The set from getStringSet must not be modified, so it is copied before the guid is
		// added; adding a guid that is already there changes nothing.
		java.util.Set<String> guids = new java.util.HashSet<String>(sp.getStringSet("auditOrPreview", new java.util.HashSet<String>()));
		guids.add(guid);
		sp.edit().putStringSet("auditOrPreview", guids).commit();
	}

	public boolean isAuditOrPreview(Context context, String guid) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		// The default empty set makes an unknown guid, or a file with no entry yet, read as false.
		return sp.getStringSet("auditOrPreview", new java.util.HashSet<String>()).contains(guid);
	}

	/**
	 * A toast that shows over any screen (application context).
	 */
	public void showOverallToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		// Uses the application context, so the toast is not tied to the calling screen.
		Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public Dialog showToastNoTitle(Context context, String content, long duration) {
		// Gives the same layout and timing as showToast with a duration, where duration is in
		// milliseconds.
		return showToast(context, content, duration);
	}

	/**
	 * 手机号: 11 digits starting with 1.
	 */
	public boolean isPhoneNum(String phone) {
		// Example: "13800138000" passes; a number with a country prefix or spaces, one of 10
		// digits, or null fails.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/**
	 * Only letters, digits and Chinese characters.
	 */
	public boolean checkCharAndNum(String text) {
		return text != null && text.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$");
	}

	public void hideSoftKeyBoard(Activity activity) {
		// With no focused view there is no window token to pass, so nothing is done.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 是否安装了某应用
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// getApplicationInfo throws NameNotFoundException when no such package is installed,
			// and that is read as false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public int getScreenPixelH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 大数字: 10000 and more as "1.2万".
	 */
	public String dealIntlNumber(String number) {
		try {
			// Example: "9999" comes back as it is, and "12345" is 1.2345, shown as "1.2万".
			// "100000" shows as "10万" because the pattern drops a zero decimal. Text that is not a
			// whole number, including null, is returned unchanged.
			long value = Long.parseLong(number);
			if (value < 10000) {
				return number;
			}
			return new java.text.DecimalFormat("0.#").format(value / 10000.0) + "万";
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/**
	 * The region (province) the device was found in; ARUtil.getNeedRequestPosition reads it.
	 */
	public void setCurrentRegion(Context context, String region) {
		// Written with commit to the private "ar_state" file of the application context, not to
		// the temp file.
		context.getApplicationContext().getSharedPreferences("ar_state", Context.MODE_PRIVATE).edit().putString("currentRegion", region).commit();
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" in milliseconds; 0 when it doesn't parse.
	 */
	public long date2TimeStamp(String date) {
		try {
			// Parsing uses the default time zone; null, or text that does not parse, gives 0.
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Whether a service of this app with the class name runs.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to Integer.MAX_VALUE entries so that no running service is cut off, and
		// compares full class names exactly.
		for (android.app.ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set once per process when the installed version is newer than the stored one.
	 */
	private boolean mIsUpdate = false;

	public void setUpdate(boolean isUpdate) {
		mIsUpdate = isUpdate;
	}

	public boolean isUpdate() {
		return mIsUpdate;
	}

	/**
	 * 获取当前程序的版本号; 0 if the package lookup fails.
	 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The version code stored by the last start (setVersionCode2SP); 0 when none was stored.
	 */
	public int getVersionCode2SP(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		return sp.getInt("versionCode", 0);
	}

	public void setVersionCode2SP(Context context, int versionCode) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		sp.edit().putInt("versionCode", versionCode).commit();
	}

	/**
	 * Where the launch ad image of the given publisher is kept.
	 */
	public String getLaunchIconPath(Context context, String publishId) {
		// The publisher id and ".png" are appended straight after ARUtil's path, with no separator
		// added.
		return ARUtil.getInstance().getLaunchIconPath() + publishId + ".png";
	}

	 /**
 	 * 获取当前程序的版本号名称
 	 */
 	public String getVersionName(Context context) {
 		 //获取packagemanager的实例
 		 PackageManager packageManager = context.getPackageManager();
 		 //getPackageName()是当前应用的包名
 		 PackageInfo packInfo;
		// Kept when the package lookup fails, so the method returns "1.0" in that case.
		String versionName = "1.0";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
 	}
 	
 	/**
 	 *  去水印
 	 */
	public void removeWatermark(Context context, AccessControl.IAuthorityListener authorityListener, boolean isNeedVersionControl){
		// The static settings are applied before startVerify so the check runs with them; its
		// outcome reaches the caller only through authorityListener, not through a return value.
		AccessControl ac = new AccessControl(context, "YOUR_ACCESS_CONTROL_KEY");
		AccessControl.setTimeStamp(2000000000L);// 设置有效期时间戳
		AccessControl.enableDebug(false);
		ac.setOnAuthorityListener(authorityListener);
    	ac.startVerify();// 启动验证
    }
	
	/**
	 * 获取屏幕宽度（像素）
	 * @return
	 */
	public int getScreenPixelW(Context context){
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.widthPixels; // 宽度（PX）
	}
	public void showCustomToast(Context context, String txt, int timeLong_seconds){
		// Builds a centred toast from the custom layout and shows it for Toast.LENGTH_SHORT.
		Toast toast = new Toast(context);     
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);  
		TextView txtTitle = (TextView) toastRoot.findViewById(R.id.toast_txt);
		txtTitle.setText(txt);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastRoot);     
		toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间   
		toast.show();   
	}
	
	  
	  /**
	   * Reads the stream line by line with the default charset, joins the lines with no separators
	   * and drops the first character. Example: lines "ab" and "cd" give "abcd" and then "bcd",
	   * and an empty stream gives "". A null stream, or a read error, gives null.
	   */
	  public String getStreamContent (InputStream aInputStream) {     
	        try {
	        	if(aInputStream != null){
	        		BufferedReader tBufferedReader = new BufferedReader (new InputStreamReader (aInputStream));
	                String sTempOneLine;
	                StringBuffer tStringBuffer = new StringBuffer ();
	             
	                while ((sTempOneLine = tBufferedReader.readLine ()) != null)  
	                {
	                	tStringBuffer.append (sTempOneLine);
	                }
	             
	                return tStringBuffer.delete(0, 1).toString ();    
	        	} 
	        }
	        catch (Exception e) {    
	            e.printStackTrace ();    
	        }     
	        return null;    
	  }
	  
	  public String BitmapToString(Bitmap bitmap){
		  
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		  // Quality 20 gives a small JPEG; Base64.DEFAULT inserts a line break after every 76
		  // characters of output.
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);  
		  byte[] b = baos.toByteArray();  
		  
		  return Base64.encodeToString(b, Base64.DEFAULT);
	  }
	  
	  /**
	   *  设置是否直接归书架
	   */
	  public void enableGo2ShelfDirectly(Context context, boolean enable) {
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean("CAN_GO_2_SHELF", enable);
		  editor.commit();
	  }
	  
	  /**
	   *  设置是否直接进AR
	   */
	  public void enableGo2ARDirectly(Context context, boolean enable, String guid) {
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean("CAN_GO_2_AR", enable);
		  // The guid is written only when enabling with a non-empty guid. Disabling leaves the
		  // last guid stored, so getBookGUIDForAR can still return it while canGo2ARDirectly is
		  // false.
		  if(enable && !TextUtils.isEmpty(guid)){
			  editor.putString("BOOK_GUID_FOR_GO_2_AR", guid);
		  }
		  editor.commit();
	  }
	  
	  /**
	   *  获得是否直接归书架
	   */
	  public boolean canGo2ShelfDirectly(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  return sp.getBoolean("CAN_GO_2_SHELF", false);
	  }
	  
	  /**
	   *  获得是否直接进入AR
	   */
	  public boolean canGo2ARDirectly(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  return sp.getBoolean("CAN_GO_2_AR", false);
	  }
	  
	  public String getBookGUIDForAR(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  // Gives "" when no guid was ever stored.
		  return sp.getString("BOOK_GUID_FOR_GO_2_AR", "");
	  }
	  
	  /**
	   *  启用重新下载当前书
	   */
	  public void enableRedownloadBook(Context context, String guid) {
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  SharedPreferences.Editor editor = sp.edit();
		  // The flag and the guid go out in one commit, so a reader sees both or neither.
		  editor.putBoolean("NEED_REDOWNLOAD_BOOK", true);
		  editor.putString("NEED_REDOWNLOAD_BOOK_GUID", guid);
		  editor.commit();
	  }
	  
	  /**
	   *  是否需要重新下载当前书
	   */
	  public boolean isNeedRedownloadBook(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  return sp.getBoolean("NEED_REDOWNLOAD_BOOK", false);
	  }
	  
	  public String getRedownloadBookGUID(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  return sp.getString("NEED_REDOWNLOAD_BOOK_GUID", "");
	  }
	  
	  public void disableRedownloadBook(Context context){
		  SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean("NEED_REDOWNLOAD_BOOK", false);
		  // Only the flag is cleared; getRedownloadBookGUID still returns the last guid.
		  editor.commit();
	  }
	  
	  
	/**
	 * Tells whether a "yyyy-MM-dd" string is today, comparing year, month and day in the default
	 * time zone. Empty or unparsable text gives false. parse reads only from the start of the
	 * text, so extra text after the date, such as a time, is ignored.
	 */
	public boolean isSameDate(String date) {
		boolean isSameDate = false;
		if(!TextUtils.isEmpty(date)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			Date savedDate = null;
			try {
				savedDate = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (savedDate == null) {
				return false;
			}
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(savedDate);
			Calendar cal2 = Calendar.getInstance();

			boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
					.get(Calendar.YEAR);
			boolean isSameMonth = isSameYear
					&& cal1.get(Calendar.MONTH) == cal2
							.get(Calendar.MONTH);
			isSameDate = isSameMonth
					&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
							.get(Calendar.DAY_OF_MONTH);
		}
		return isSameDate;
	}

	/**
	 * 去登录, answered in the caller's onActivityResult with requestCode.
	 */
	public void goLogin(Context context, int requestCode) {
		// With an Activity, the result comes back to its onActivityResult under requestCode. Any
		// other context starts the screen in a new task and gets no result. No login callback is
		// set here.
		Intent intent = new Intent(context, MobileQuickLoginActivity.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
			((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 书架去登录: as goLogin(context, requestCode), with the shelf position of the book the user
	 * tapped in the extra "position".
	 */
	public void goLoginForShelf(Context context, int requestCode, int position) {
		Intent intent = new Intent(context, MobileQuickLoginActivity.class);
		intent.putExtra("position", position);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
			((Activity) context).overridePendingTransition(R.anim.anim_login_up, 0);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 书的标签名: the tag ids of a book ("1,5,7") as tag names ("绘本,科普,..."), from the tag list
	 * TagListManager keeps. Ids without a known name are left out; "" when none is known.
	 */
	public String getTagList(Context context, String tagIds) {
		if (TextUtils.isEmpty(tagIds)) {
			return "";
		}
		String stored = com.syviria.oldapp.dreambook.util.PreferenceKit.getString(context,
				com.syviria.oldapp.dreambook.manager.TagListManager.KEY_TAG_LIST);
		if (TextUtils.isEmpty(stored)) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		try {
			JSONObject map = new JSONObject(stored);
			// Example: tagIds "1, 5,9" with a stored map {"1":"绘本","5":"科普"} gives "绘本,科普". Ids
			// are trimmed, and 9 has no name, so it is skipped. Only building the JSONObject can
			// throw, so stored text that is not a JSON object gives "".
			for (String id : tagIds.split(",")) {
				String name = map.optString(id.trim(), "");
				if (!TextUtils.isEmpty(name)) {
					if (names.length() > 0) {
						names.append(",");
					}
					names.append(name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return names.toString();
	}

	/**
	 * 缩略图地址: the image address asking the image server for a width x height copy.
	 */
	public String breviaryImagePath(String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		// Example: "a.png" with 100 and 80 gives "a.png?width=100&height=80"; "a.png?v=2" gives
		// "a.png?v=2&width=100&height=80". Null or empty paths are returned unchanged.
		return path + (path.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}

	/**
	 * Discount badges indexed by the discount in tenths of the full price, minus one: entry 0 is
	 * for 1 tenth and entry 8 is for 9 tenths.
	 */
	private static final int[] DISCOUNT_CORNERS = {R.drawable.upper_right_conner_1, R.drawable.upper_right_conner_2,
			R.drawable.upper_right_conner_3, R.drawable.upper_right_conner_4, R.drawable.upper_right_conner_5,
			R.drawable.upper_right_conner_6, R.drawable.upper_right_conner_7, R.drawable.upper_right_conner_8,
			R.drawable.upper_right_conner_9};

	/**
	 * 书封面右上角标: a VIP book shows the VIP badge; any other book shows the badge of its payment
	 * mode (paymentMode, or the book's own when null): scan, dream-coin price, discount in tenths
	 * while the activity runs, or free. No badge otherwise.
	 */
	public void setRightConer(com.syviria.dreambook.model.ItemPaymentMode paymentMode, com.syviria.dreambook.model.StoreBook book,
			android.widget.ImageView vipConner, android.widget.ImageView conner, Context context) {
		// A VIP book shows only the VIP badge and stops here. Past this point vipConner is hidden,
		// and a null conner leaves nothing more to set.
		if (book != null && book.isVipFlag()) {
			if (vipConner != null) {
				vipConner.setVisibility(View.VISIBLE);
			}
			if (conner != null) {
				conner.setVisibility(View.GONE);
			}
			return;
		}
		if (vipConner != null) {
			vipConner.setVisibility(View.GONE);
		}
		if (conner == null) {
			return;
		}
		// A given paymentMode wins over the book's own; with neither there is no badge.
		com.syviria.dreambook.model.ItemPaymentMode mode = paymentMode != null ? paymentMode
				: (book != null ? book.getBookPaymentMode() : null);
		int corner = 0;
		if (mode != null) {
			// An activity id of 0 goes by the payment flags. Scan plus activation code without
			// money, or activation code alone, show the scan badge. Money alone shows the coin
			// badge only when the normal price type is 2. Any other mix shows nothing.
			if (mode.getActivityId() == 0) {
				if (mode.isFreeByScan() && mode.isPayActivationCode() && !mode.isPayMoney()) {
					corner = R.drawable.upper_right_conner_scan;
				} else if (mode.isPayMoney() && !mode.isPayActivationCode() && !mode.isFreeByScan()) {
					if (mode.getNormalPriceType() == 2) {
						corner = R.drawable.upper_right_conner_mxz;
					}
				} else if (!mode.isPayMoney() && mode.isPayActivationCode() && !mode.isFreeByScan()) {
					corner = R.drawable.upper_right_conner_scan;
				}
			} else if (mode.getActivityType() == 0) {// 折扣
				// A discount shows only while the server time is before the end time. When the
				// normal and discount prices use different price types, only the generic discount
				// badge fits.
				if (mode.getSysTime() < mode.getEndTime()) {
					if (mode.getNormalPriceType() != mode.getDiscountPriceType()) {
						corner = R.drawable.upper_right_conner_discount;
					} else if (mode.getNormalPrice() > 0) {
						// The ratio is rounded half up to one decimal and read in tenths. Example:
						// 30 of 50 gives 0.6, so 6 and the sixth badge. 50 of 50 gives 10 and 2 of
						// 50 gives 0, both outside 1..9, so there is no badge.
						double ratio = (double) mode.getDiscountPrice() / mode.getNormalPrice();
						int tenths = (int) (new java.math.BigDecimal(ratio).setScale(1, java.math.BigDecimal.ROUND_HALF_UP).doubleValue() * 10);
						if (tenths >= 1 && tenths <= 9) {
							corner = DISCOUNT_CORNERS[tenths - 1];
						}
					}
				}
			} else if (mode.getActivityType() == 1) {// 免费
				corner = R.drawable.upper_right_conner_free;
			}
		}
		// corner stays 0 when no case matched, and that hides the badge.
		if (corner == 0) {
			conner.setVisibility(View.GONE);
		} else {
			conner.setVisibility(View.VISIBLE);
			conner.setImageResource(corner);
		}
	}

	/**
	 * Opens the same file in the same mode as the flag methods above do inline.
	 */
	private SharedPreferences getTempPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREF_FOR_TEMP, Context.MODE_MULTI_PROCESS);
	}

	public boolean isEmail(String text) {
		// Null or empty text is false before the platform email pattern is tried.
		return !TextUtils.isEmpty(text) && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/** Whether this device was already bound to an account on the server. */
	public boolean isDeviceBound(Context context) {
		return getTempPreferences(context).getBoolean("deviceBound", false);
	}

	public boolean hasNewColorEgg(Context context) {
		return getTempPreferences(context).getBoolean("hasNewColorEgg", false);
	}

	public void setHasNewColorEgg(Context context, boolean hasNew) {
		getTempPreferences(context).edit().putBoolean("hasNewColorEgg", hasNew).commit();
	}

	/** While paused, read pages are not collected. */
	public boolean isCollectionPaused(Context context) {
		return getTempPreferences(context).getBoolean("collectionPaused", false);
	}

	public void setCollectionPaused(Context context, boolean paused) {
		getTempPreferences(context).edit().putBoolean("collectionPaused", paused).commit();
	}

	public void setBookListShown(Context context, boolean shown) {
		getTempPreferences(context).edit().putBoolean("bookListShown", shown).commit();
	}

	/** Comment time: "刚刚" within a minute, then minutes, hours, else the date. */
	public String formatTime(long time) {
		long diff = System.currentTimeMillis() - time;
		// Durations are truncated: 90 minutes ago gives a diff of 5,400,000 ms, which divided by
		// 3,600,000 gives "1小时前". A time in the future gives a negative diff and so "刚刚"; from a
		// full day on, only the date is shown.
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	/** Coins given for activating a book (the server's "tpos" gift). */
	public int getRewardCoinNum(Context context) {
		return ARUtil.getInstance().getGiftCoinNumByKey(context, "tpos", 0);
	}

	public String getUnlockName(Context context) {
		return MXRDBManager.getInstance(context).getLoginUserName();
	}

	/** The model number (1 = first) last chosen for the book. */
	public int getModelNumber(String guid) {
		// A book with no recorded choice counts as model 1; the numbers live only in this
		// instance, so they start over with the process.
		return mModelNumbers.containsKey(guid) ? mModelNumbers.get(guid) : 1;
	}

	private java.util.Map<String, Integer> mModelNumbers = new java.util.HashMap<String, Integer>();

	/** A random model index below count; it is kept as the book's model number. */
	public int getRandomModelIndex(String guid, int count) {
		// Math.random stays below 1, so the index runs from 0 to count-1 and the stored number
		// from 1 to count. Example: count 3 gives index 0, 1 or 2 and number 1, 2 or 3.
		int index = (int) (Math.random() * count);
		mModelNumbers.put(guid, index + 1);
		return index;
	}

	public void removeBook(Context context, String guid) {
		MXRDBManager.getInstance(context).deleteBook(guid);
	}

	/** Puts the login user back into the caches; refresh asks for the server's user data. */
	public void syncUserInfo(Context context, boolean refresh) {
		initUserInfo(context);
		// The caches are filled before the refresh flag is written.
		getTempPreferences(context).edit().putBoolean("needRefreshUserData", refresh).commit();
	}

	/**
	 * Both fields stay 0 until initScreenInfo runs; until then the getters fall back to the
	 * resource display metrics.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public void initScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}

	/** The width initScreenInfo found; before it, the display's. */
	public int getScreenWidth(Context context) {
		return mScreenWidth > 0 ? mScreenWidth : getScreenPixelW(context);
	}

	public int getScreenHeight(Context context) {
		return mScreenHeight > 0 ? mScreenHeight : getScreenPixelH(context);
	}

	public Bitmap loadBitmap(String path) {
		return android.graphics.BitmapFactory.decodeFile(path);
	}

	/** A black-on-white QR code of the text, 8 pixels a module. */
	public Bitmap createQRCode(String text) {
		com.swetake.util.Qrcode qrcode = new com.swetake.util.Qrcode();
		// Uses error correction level M and byte mode, with the text encoded as UTF-8 bytes.
		qrcode.setQrcodeErrorCorrect('M');
		qrcode.setQrcodeEncodeMode('B');
		boolean[][] modules;
		try {
			modules = qrcode.calQrcode(text.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		int scale = 8;
		int margin = 2;
		// Leaves two blank modules on each side, with each module 8 pixels wide. Example: a
		// 25-module code gives (25 + 4) x 8 = 232 pixels square.
		int size = (modules.length + margin * 2) * scale;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColor(android.graphics.Color.BLACK);
		// The outer index is the column and the inner one the row, both shifted by the margin.
		for (int x = 0; x < modules.length; x++) {
			for (int y = 0; y < modules[x].length; y++) {
				if (modules[x][y]) {
					canvas.drawRect((x + margin) * scale, (y + margin) * scale, (x + margin + 1) * scale, (y + margin + 1) * scale, paint);
				}
			}
		}
		return bitmap;
	}

	/** A box blur of the bitmap with the given radius (in pixels). */
	public Bitmap blurBitmap(Bitmap source, float radius) {
		// The fractional part of the radius is dropped, and a radius below 1 is raised to 1.
		int r = Math.max(1, (int) radius);
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		// Two passes: one horizontal over each row, then one vertical over each column of the
		// first pass's output; together they average a square window of side 2r+1.
		for (int pass = 0; pass < 2; pass++) {
			boolean horizontal = pass == 0;
			int lines = horizontal ? h : w;
			int length = horizontal ? w : h;
			for (int line = 0; line < lines; line++) {
				for (int i = 0; i < length; i++) {
					int a = 0, red = 0, g = 0, b = 0, n = 0;
					// The window [i-r, i+r] is clipped to the line, and n counts only the pixels
					// inside it, so edge pixels average fewer neighbours. Example: red values 0,
					// 30, 90 with r = 1 give 15, 40 and 60 by integer division.
					for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
						int p = horizontal ? pixels[line * w + k] : pixels[k * w + line];
						a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
					}
					int index = horizontal ? line * w + i : i * w + line;
					out[index] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
				}
			}
			// The buffers swap after each pass, so the second pass reads the first pass's result,
			// and after both swaps pixels holds the final image.
			int[] t = pixels; pixels = out; out = t;
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** A view id that no other view of the app uses. */
	public static int generateViewId() {
		return View.generateViewId();
	}

	/** The content as a QR code picture of width x height. */
	public Bitmap generateBitmap(String content, int width, int height) {
		// Scaling without filtering keeps module edges sharp; a width and height that differ
		// stretch the code.
		return Bitmap.createScaledBitmap(createQRCode(content), width, height, false);
	}

	/**
	 * A share picture: the screenshot with a white strip below it that holds the QR code (a
	 * quarter of the picture's width, centred) and, when given, the logo in the code's middle.
	 */
	public Bitmap combineImages(Bitmap screenshot, Bitmap qrCode, Bitmap logo, Context context) {
		int width = screenshot.getWidth();
		// Converts 10 dp to pixels. Example: a 1080-pixel-wide screenshot at density 3 gives a
		// margin of 30 and a code size of 270, so the picture is 330 pixels taller, with the code
		// between x 405 and 675; a logo would be 54 pixels.
		int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
		int codeSize = width / 4;
		Bitmap result = Bitmap.createBitmap(width, screenshot.getHeight() + codeSize + margin * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(android.graphics.Color.WHITE);
		canvas.drawBitmap(screenshot, 0, 0, null);
		Rect codeRect = new Rect((width - codeSize) / 2, screenshot.getHeight() + margin,
				(width + codeSize) / 2, screenshot.getHeight() + margin + codeSize);
		canvas.drawBitmap(qrCode, null, codeRect, null);
		if (logo != null) {
			int logoSize = codeSize / 5;
			Rect logoRect = new Rect(codeRect.centerX() - logoSize / 2, codeRect.centerY() - logoSize / 2,
					codeRect.centerX() + logoSize / 2, codeRect.centerY() + logoSize / 2);
			canvas.drawBitmap(logo, null, logoRect, null);
		}
		return result;
	}

	/** The current time as the server writes times ("yyyy-MM-dd HH:mm:ss"). */
	public String getCurrentTime() {
		// Formats in the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/** Recording time in seconds as "mm:ss", or "HH:mm:ss" from an hour on. */
	public String formatVideoTime(int seconds) {
		// Example: 3725 gives 1, 2 and 5, so "01:02:05"; 125 gives "02:05".
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
	}

	/**
	 * A message time from the server ("yyyy-MM-dd HH:mm:ss") as the message centre shows it:
	 * "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd".
	 */
	public String dealMessageCenterTime(String time) throws ParseException {
		// A ParseException reaches the caller. DAY_OF_YEAR is compared only after the years match,
		// so the same day of another year falls into the first case.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
		}
		if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
	}

	/** Whether a file name (without extension) is a capture's name, "yyyyMMdd_HHmmss". */
	public boolean checkName(String name) {
		// Only the shape is checked: eight digits, an underscore, then six digits, as in
		// "12345678_123456". The values are not checked as a real date and time.
		return name != null && name.matches("\\d{8}_\\d{6}");
	}

	/** The bitmap with its corners rounded by the radius (pixels). */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setAntiAlias(true);
		android.graphics.RectF rect = new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle acts as a mask. With SRC_IN, the bitmap is then drawn only where
		// the mask is opaque, so the corners of the output stay transparent.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * An id made only of digits that fits in an int, as that int; any other id (null, empty, with another
	 * character, or too large for an int) gives 0.
	 */
	public static int parseTagId(String id) {
		// Example: "12a" fails the digit check; "99999999999" passes it but overflows int, so
		// parseInt throws and 0 is returned.
		if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
			return 0;
		}
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
