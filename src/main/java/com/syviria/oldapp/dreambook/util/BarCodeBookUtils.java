/*
 * Fetches book data from several server endpoints and turns each decrypted JSON body into a
 * ResBookInfo, a ResFile, a list of Book objects or an error code. Each method builds an
 * MxrRequest with a success listener and an error listener and queues it through VolleyManager.
 * The blocking methods then make the caller wait on a local lock until a listener sets a done flag
 * and calls notifyAll, and they pass results back through instance fields. The two Async methods
 * return at once and report through the PreviewBookInterface set by setPreviewBookInterface.
 * Because the waiting thread only wakes when a listener runs, listeners must be delivered on a
 * different thread from the one that calls a blocking method.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.Cryption;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.LoadObject;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the latest result of each kind in a field, so a later call of the same
 * method, or of its Async twin, replaces what an earlier call left there.
 */
public class BarCodeBookUtils {
	/**
	 * Written by getBookDownloadBefore and getBookDownloadBeforeAsync.
	 */
	private ResBookInfo mAuditBook; //书籍审核
	/**
	 * Written by both planar-barcode preview methods; set to null only by the blocking one on
	 * errors.
	 */
	private ResBookInfo mPreviewBook; //平面码预览，条形码
	/**
	 * Written only by getDiyBookDownloadBefore.
	 */
	private ResBookInfo mAuditDiyBook; //DIY书的审核
	/**
	 * Written by getNewPreviewInfo, which replaces it at the start of every call.
	 */
	private ResFile mResFile;
	/**
	 * Written by the list-returning getBookFromBarcode, which resets it to null before each
	 * request.
	 */
	private List<Book> mBooks;
	/**
	 * Starts at 1 and is only changed by the int-returning getBookFromBarcode: 0 on success, the
	 * server's code on an error response, 1 on a Volley error.
	 */
	private  int errorCode=1;
	/**
	 * Shared by both Async methods. While it is null, their results are parsed and stored but
	 * reported to no one.
	 */
	private PreviewBookInterface previewBookInterface;
	/**
	 * Receives results from both async methods. The argument is null after an error response or a
	 * network error.
	 */
	public interface PreviewBookInterface{
		public void onGetResBookInfo(ResBookInfo resBookInfo);
	}


	/**
	 * 条形码-平面码预览接口; 获取识别二维码,条形码返回的urlobject,返回ResBookInfo对象
	 * @return
	 */
	public ResBookInfo getPreviewBookFromPlanarBarcode(String barCode) {
		// The listeners run later on another thread, so the done flag sits in a one-element final
		// array that the anonymous classes can write to. The loop below rechecks it, so a notify
		// that arrives before the wait starts is not lost.
		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];

		Listener<JSONObject> previewListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A response the server marks as an error is not parsed. The field is cleared and
				// the waiting caller is released while the lock is held.
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						mPreviewBook = null;
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}

				// The payload is an encrypted string under "Body", and it must be decrypted before
				// it can be parsed as a JSON object.
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					// The current time becomes the fallback creation time. The pattern does not
					// zero-pad hours, minutes or seconds, so 9 hours, 5 minutes and 7 seconds
					// format as 9:5:7.
					final SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
					String date = createDateFormat.format(new Date(System.currentTimeMillis()));
					// A new object is built for each response. If the JSON parse above fails, the
					// field keeps whatever the previous call left in it. If a later step fails,
					// the partly filled object stays.
					mPreviewBook = new ResBookInfo();
					mPreviewBook.setBookGuid(JSONObjectHelper.optString(jsonObject, "bookGuid"));
					mPreviewBook.setBarCode(JSONObjectHelper.optString(jsonObject, "barCode"));
					mPreviewBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
					// Only createDate falls back to the formatted local time. The other string
					// fields come from JSONObjectHelper.optString.
					mPreviewBook.setCreateTime(jsonObject.optString("createDate", date));
					mPreviewBook.setBookIconUrl(JSONObjectHelper.optString(jsonObject, "bookIconUrl"));
					mPreviewBook.setTotalSize(jsonObject.optLong("totalSize", 0));
					mPreviewBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
					mPreviewBook.setPublishID(JSONObjectHelper.optString(jsonObject, "publisher"));
					mPreviewBook.setBookTagList(JSONObjectHelper.optString(jsonObject, "bookTagList"));
					mPreviewBook.setBookListID(JSONObjectHelper.optString(jsonObject, "bookListID"));
					mPreviewBook.setBookReadType(jsonObject.optInt("bookReadType", 0));

					// The file URL is the marker URL cut just after its last slash. For example
					// "res/book1/markers.dat" gives "res/book1/", and a value with no slash gives
					// an empty string, because lastIndexOf returns -1 and adding 1 gives 0.
					String markersUrl = JSONObjectHelper.optString(jsonObject, "MarkersURL");
					if (!TextUtils.isEmpty(markersUrl)) {
						String fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf("/") + 1);
						mPreviewBook.setFileUrl(fileUrl);
					}

					ArrayList<ResFile> list = new ArrayList<>();

					// A missing or empty bookModels array leaves an empty file list. getJSONObject
					// throws JSONException for a non-object entry, which ends the loop, skips
					// setResFileList and goes to the catch below.
					JSONArray jsonArray = jsonObject.optJSONArray("bookModels");
					if(jsonArray != null && jsonArray.length() > 0) {
						for(int j = 0; j < jsonArray.length(); j++) {
							// Reuses jsonObject for each array entry. The top-level object is no
							// longer needed after this point.
							jsonObject = jsonArray.getJSONObject(j);

							// 跳过没有文件名的条目
							String name = jsonObject.optString("fileName");
							if (TextUtils.isEmpty(name)) {
								continue;
							}
							String md5 = jsonObject.optString("fileMD5");
							long size = jsonObject.optLong("fileSize");
							int fileState = jsonObject.optInt("fileState", 0);
							int type = jsonObject.optInt("fileType");

							ResFile file = new ResFile();
							file.setFileName(name);
							// The URL field gets the bare file name. Together with fileUrl above,
							// it is all the location data this code stores for the file.
							file.setUrl(name);
							file.setMd5(md5);
							file.setSize(size);
							file.setFileType(type);
							file.setFileState(fileState);
							list.add(file);
						}
					}
					mPreviewBook.setResFileList(list);

					// Each successful parse writes an activation record with state 0 for the
					// book's GUID through DBActivationManager, using the application instance as
					// the context.
					BookActivation bookActivation = new BookActivation();
					bookActivation.setBookGUID( mPreviewBook.getBookGuid());
					bookActivation.setActivatState( 0);
					DBActivationManager.getInstance().saveBookActivation( MainApplication.INSTANCE, bookActivation);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached after success and after a JSONException alike, so the caller is always
				// released once a non-error response arrives.
				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// A network or HTTP failure reported by Volley gives a null result and releases the
		// waiter, just as an error response does.
		ErrorListener previewErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					mPreviewBook = null;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// The barcode is appended directly to the endpoint path, with no query parameter and no
		// encoding.
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_PREVIEW_BOOK_FROM_PLANAR_BARCODE+barCode, null, previewListener, previewErrorListener);

		// The request must be queued before the wait below. Otherwise no listener would ever set
		// done.
		VolleyManager.getInstance().addRequest(request);

		synchronized (syncObject) {
			try {
				// Blocks the calling thread until one of the listeners above calls notifyAll.
				// An error response or a Volley error sets mPreviewBook to null.
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				// When interrupted, the method stops waiting and returns the field as it stands,
				// which may be a previous result. The listener can still overwrite the field
				// later.
				e.printStackTrace();
			}
		}

		// Null after an error response or a Volley error. Otherwise it is the object built by the
		// listener.
		return mPreviewBook;
	}
	/**
	 * 条形码-平面码预览接口; 获取识别二维码,条形码返回的urlobject,返回ResBookInfo对象
	 *
	 */
	public void getPreviewBookFromPlanarBarcodeAsync(String barCode) {
		// No thread waits on this lock. Results reach the caller only through
		// previewBookInterface.
		final Object syncObject = new Object();

		Listener<JSONObject> previewListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						syncObject.notifyAll();
					}
					// On an error response the callback gets null, but mPreviewBook keeps its
					// previous value.
					if(previewBookInterface!=null){
						previewBookInterface.onGetResBookInfo(null);
					}
					return;
				}
				// The parsing below matches the blocking preview method field for field, including
				// the createDate fallback and the marker URL cut.
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					final SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
					String date = createDateFormat.format(new Date(System.currentTimeMillis()));
					// The field is replaced before the callback runs, so code that reads
					// mPreviewBook afterwards sees the same object the callback received.
					mPreviewBook = new ResBookInfo();
					mPreviewBook.setBookGuid(JSONObjectHelper.optString(jsonObject, "bookGuid"));
					mPreviewBook.setBarCode(JSONObjectHelper.optString(jsonObject, "barCode"));
					mPreviewBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
					mPreviewBook.setCreateTime(jsonObject.optString("createDate", date));
					mPreviewBook.setBookIconUrl(JSONObjectHelper.optString(jsonObject, "bookIconUrl"));
					mPreviewBook.setTotalSize(jsonObject.optLong("totalSize", 0));
					mPreviewBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
					mPreviewBook.setPublishID(JSONObjectHelper.optString(jsonObject, "publisher"));
					mPreviewBook.setBookTagList(JSONObjectHelper.optString(jsonObject, "bookTagList"));
					mPreviewBook.setBookListID(JSONObjectHelper.optString(jsonObject, "bookListID"));

					mPreviewBook.setBookReadType(jsonObject.optInt("bookReadType", 0));

					String markersUrl = JSONObjectHelper.optString(jsonObject, "MarkersURL");
					if (!TextUtils.isEmpty(markersUrl)) {
						String fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf("/") + 1);
						mPreviewBook.setFileUrl(fileUrl);
					}

					ArrayList<ResFile> list = new ArrayList<>();

					JSONArray jsonArray = jsonObject.optJSONArray("bookModels");
					if(jsonArray != null && jsonArray.length() > 0) {
						for(int j = 0; j < jsonArray.length(); j++) {
							// A non-object entry throws JSONException here. The file list is then
							// never set, but the callback below still fires.
							jsonObject = jsonArray.getJSONObject(j);
							// 跳过没有文件名的条目
							String name = jsonObject.optString("fileName");
							if (TextUtils.isEmpty(name)) {
								continue;
							}
							String md5 = jsonObject.optString("fileMD5");
							long size = jsonObject.optLong("fileSize");
							int fileState = jsonObject.optInt("fileState", 0);
							int type = jsonObject.optInt("fileType");

							ResFile file = new ResFile();
							file.setFileName(name);
							file.setUrl(name);
							file.setMd5(md5);
							file.setSize(size);
							file.setFileType(type);
							file.setFileState(fileState);
							list.add(file);
						}
					}
					mPreviewBook.setResFileList(list);

					BookActivation bookActivation = new BookActivation();
					bookActivation.setBookGUID( mPreviewBook.getBookGuid());
					bookActivation.setActivatState( 0);
					// Like the blocking version, a successful parse records an activation with
					// state 0.
					DBActivationManager.getInstance().saveBookActivation( MainApplication.INSTANCE, bookActivation);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The callback also fires after a JSONException, with whatever mPreviewBook then
				// holds. A server error response returns earlier and reports null.
				if(previewBookInterface!=null){
					previewBookInterface.onGetResBookInfo(mPreviewBook);
				}

			}
		};

		ErrorListener previewErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A Volley error reports null to the callback and leaves mPreviewBook unchanged.
				synchronized (syncObject) {
					syncObject.notifyAll();
				}
				if(previewBookInterface!=null){
					previewBookInterface.onGetResBookInfo(null);
				}

			}
		};

		// Uses the same URL as the blocking preview method. Queuing the request is the method's
		// only synchronous work.
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_PREVIEW_BOOK_FROM_PLANAR_BARCODE+barCode, null, previewListener, previewErrorListener);

		VolleyManager.getInstance().addRequest(request);


	}

	/**
	 * 书籍下载前评估审核接口,返回ResBookInfo对象
	 * @return
	 */
	public ResBookInfo getBookDownloadBefore(String bookGuid) {
		// Blocks like the preview method, but fills mAuditBook from a response whose files sit
		// under a nested bookModel object.
		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];

		Listener<JSONObject> auditListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An error response clears mAuditBook and releases the caller. The result is then
				// null.
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						mAuditBook = null;
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}

				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					final SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
					String date = createDateFormat.format(new Date(System.currentTimeMillis()));
					mAuditBook = new ResBookInfo();
					mAuditBook.setBookGuid(JSONObjectHelper.optString(jsonObject, "bookGuid"));
					mAuditBook.setBarCode(JSONObjectHelper.optString(jsonObject, "barCode"));
					mAuditBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
					mAuditBook.setCreateTime(jsonObject.optString("createDate", date));
					mAuditBook.setBookIconUrl(JSONObjectHelper.optString(jsonObject, "bookIconUrl"));
					mAuditBook.setTotalSize(jsonObject.optLong("totalSize", 0));
					mAuditBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
					mAuditBook.setPublishID(JSONObjectHelper.optString(jsonObject, "publisher"));
					// bookReadType defaults to 0 when absent, because optInt without a fallback
					// returns 0. This response sets neither bookTagList nor bookListID.
					mAuditBook.setBookReadType(jsonObject.optInt("bookReadType"));

					String markersUrl = JSONObjectHelper.optString(jsonObject, "MarkersURL");
					if (!TextUtils.isEmpty(markersUrl)) {
						String fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf("/") + 1);
						mAuditBook.setFileUrl(fileUrl);
					}

					ArrayList<ResFile> list = new ArrayList<>();
					// Files come from bookModel.fileList. If either one is missing, the result has
					// an empty file list rather than a null one.
					JSONObject bookModels = jsonObject.optJSONObject("bookModel");
					if (bookModels != null) {
						JSONArray jsonArray = bookModels.optJSONArray("fileList");
						if(jsonArray != null && jsonArray.length() > 0) {
							for(int j = 0; j < jsonArray.length(); j++) {
								// A separate variable keeps jsonObject pointing at the top-level
								// response while the entries are read.
								JSONObject tmpObject = jsonArray.getJSONObject(j);
								// 跳过没有文件名的条目
								String name = tmpObject.optString("fileName");
								if (TextUtils.isEmpty(name)) {
									continue;
								}
								String md5 = tmpObject.optString("fileMD5");
								long size = tmpObject.optLong("fileSize");
								int fileState = tmpObject.optInt("fileState", 0);
								int type =tmpObject.optInt("fileType");

								ResFile file = new ResFile();
								file.setFileName(name);
								file.setUrl(name);
								file.setMd5(md5);
								file.setSize(size);
								file.setFileType(type);
								file.setFileState(fileState);
								list.add(file);
							}
						}
					}
					mAuditBook.setResFileList(list);

					// As in the preview methods, each successful parse stores an activation with
					// state 0 for the GUID.
					BookActivation bookActivation = new BookActivation();
					bookActivation.setBookGUID( mAuditBook.getBookGuid());
					bookActivation.setActivatState( 0);
					DBActivationManager.getInstance().saveBookActivation( MainApplication.INSTANCE, bookActivation);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Released after success or a JSONException. On a parse failure the returned value
				// is whatever mAuditBook then holds.
				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		ErrorListener auditErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					mAuditBook = null;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// The GUID goes into the path, followed by a fixed version query parameter.
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DOWNLOAD_BEFORE+bookGuid+"?version=a_2019", null, auditListener, auditErrorListener);

		VolleyManager.getInstance().addRequest(request);

		synchronized (syncObject) {
			try {
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				// When interrupted, the method returns mAuditBook as it stands without waiting for
				// the response.
				e.printStackTrace();
			}
		}

		return mAuditBook;
	}

	/**
	 * 书籍下载前评估审核接口,返回ResBookInfo对象
	 */
	public void getBookDownloadBeforeAsync(String bookGuid) {
		// Parses the same response as getBookDownloadBefore and reports through
		// previewBookInterface instead of blocking.
		final Object syncObject = new Object();


		Listener<JSONObject> auditListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An error response reports null and leaves mAuditBook unchanged.
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						syncObject.notifyAll();
					}
					if(previewBookInterface!=null){
						previewBookInterface.onGetResBookInfo(null);
					}
					return;
				}
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					final SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
					String date = createDateFormat.format(new Date(System.currentTimeMillis()));
					mAuditBook = new ResBookInfo();
					mAuditBook.setBookGuid(JSONObjectHelper.optString(jsonObject, "bookGuid"));
					mAuditBook.setBarCode(JSONObjectHelper.optString(jsonObject, "barCode"));
					mAuditBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
					mAuditBook.setCreateTime(jsonObject.optString("createDate", date));
					mAuditBook.setBookIconUrl(JSONObjectHelper.optString(jsonObject, "bookIconUrl"));
					mAuditBook.setTotalSize(jsonObject.optLong("totalSize", 0));
					mAuditBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
					mAuditBook.setPublishID(JSONObjectHelper.optString(jsonObject, "publisher"));
					// Same field mapping as the blocking audit method: no bookTagList or
					// bookListID.
					mAuditBook.setBookReadType(jsonObject.optInt("bookReadType"));

					String markersUrl = JSONObjectHelper.optString(jsonObject, "MarkersURL");
					if (!TextUtils.isEmpty(markersUrl)) {
						String fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf("/") + 1);
						mAuditBook.setFileUrl(fileUrl);
					}

					ArrayList<ResFile> list = new ArrayList<>();
					JSONObject bookModels = jsonObject.optJSONObject("bookModel");
					if (bookModels != null) {
						JSONArray jsonArray = bookModels.optJSONArray("fileList");
						if(jsonArray != null && jsonArray.length() > 0) {
							for(int j = 0; j < jsonArray.length(); j++) {
								JSONObject tmObject = jsonArray.getJSONObject(j);
								// 跳过没有文件名的条目
								String name = tmObject.optString("fileName");
								if (TextUtils.isEmpty(name)) {
									continue;
								}
								String md5 = tmObject.optString("fileMD5");
								long size = tmObject.optLong("fileSize");
								int fileState = tmObject.optInt("fileState", 0);
								int type = tmObject.optInt("fileType");

								ResFile file = new ResFile();
								file.setFileName(name);
								file.setUrl(name);
								file.setMd5(md5);
								file.setSize(size);
								file.setFileType(type);
								file.setFileState(fileState);
								list.add(file);
							}
						}
					}
					// Unlike getBookDownloadBefore, this path writes no BookActivation record.
					mAuditBook.setResFileList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Also fires after a JSONException, passing whatever mAuditBook then holds.
				if(previewBookInterface!=null){
					previewBookInterface.onGetResBookInfo(mAuditBook);
				}

			}
		};

		ErrorListener auditErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					syncObject.notifyAll();
				}
				// A Volley error reports null to the callback.
				if(previewBookInterface!=null){
					previewBookInterface.onGetResBookInfo(null);
				}

			}
		};

		// Same URL as the blocking audit method.
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DOWNLOAD_BEFORE+bookGuid+"?version=a_2019", null, auditListener, auditErrorListener);

		VolleyManager.getInstance().addRequest(request);


	}

	/**
	 * 设置异步接口返回ResBookInfo时的回调
	 */
	public void setPreviewBookInterface(PreviewBookInterface previewBookInterface){
		// Takes effect for responses delivered after this call, including those of requests
		// already queued, because the listeners read the field when they run.
		this.previewBookInterface=previewBookInterface;
	}
	/**
	 *
	 * DIY书籍下载前评估审核接口,返回ResBookInfo对象
	 * @param bookGuid
	 * @return
	 */
	public  ResBookInfo getDiyBookDownloadBefore(final String bookGuid) {
		// Blocks like the other audit method but calls the DIY verify endpoint and fills
		// mAuditDiyBook.
		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];

		Listener<JSONObject> auditDiyListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An error response clears mAuditDiyBook, so the method returns null.
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						mAuditDiyBook = null;
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					final SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
					String date = createDateFormat.format(new Date(System.currentTimeMillis()));
					mAuditDiyBook = new ResBookInfo();
					mAuditDiyBook.setBookGuid(JSONObjectHelper.optString(jsonObject, "bookGuid"));
					mAuditDiyBook.setBarCode(JSONObjectHelper.optString(jsonObject, "barCode"));
					mAuditDiyBook.setBookName(JSONObjectHelper.optString(jsonObject, "bookName"));
					mAuditDiyBook.setCreateTime(jsonObject.optString("createDate", date));
					mAuditDiyBook.setBookIconUrl(JSONObjectHelper.optString(jsonObject, "bookIconUrl"));
					mAuditDiyBook.setTotalSize(jsonObject.optLong("totalSize", 0));
					mAuditDiyBook.setBookType(JSONObjectHelper.optString(jsonObject, "bookType"));
					mAuditDiyBook.setPublishID(JSONObjectHelper.optString(jsonObject, "publisher"));
					// bookReadType is never set here, and no activation record is saved for DIY
					// books.
					String markersUrl = JSONObjectHelper.optString(jsonObject, "MarkersURL");
					if (!TextUtils.isEmpty(markersUrl)) {
						String fileUrl = markersUrl.substring(0, markersUrl.lastIndexOf("/") + 1);
						mAuditDiyBook.setFileUrl(fileUrl);
					}
					ArrayList<ResFile> list = new ArrayList<>();
					// Files are read from bookModel.fileList, as in getBookDownloadBefore.
					JSONObject bookModels = jsonObject.optJSONObject("bookModel");;
					if (bookModels != null) {
						JSONArray jsonArray = bookModels.optJSONArray("fileList");
						if(jsonArray != null && jsonArray.length() > 0) {
							for(int j = 0; j < jsonArray.length(); j++) {
								JSONObject tmObject = jsonArray.getJSONObject(j);
								// 跳过没有文件名的条目
								String name = tmObject.optString("fileName");
								if (TextUtils.isEmpty(name)) {
									continue;
								}
								String md5 = tmObject.optString("fileMD5");
								long size = tmObject.optLong("fileSize");
								int fileState = tmObject.optInt("fileState", 0);
								int type = tmObject.optInt("fileType");

								ResFile file = new ResFile();
								file.setFileName(name);
								file.setUrl(name);
								file.setMd5(md5);
								file.setSize(size);
								file.setFileType(type);
								file.setFileState(fileState);
								list.add(file);
							}
						}
					}
					mAuditDiyBook.setResFileList(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Released after success or a JSONException. On a parse failure the return value
				// is whatever the field then holds.
				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		ErrorListener auditDiyErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					mAuditDiyBook = null;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// The GUID goes into the DIY verify path with the same version parameter.
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_DIY_VERIFY+bookGuid+"?version=a_2019", null, auditDiyListener, auditDiyErrorListener);

		VolleyManager.getInstance().addRequest(request);

		synchronized (syncObject) {
			try {
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return mAuditDiyBook;
	}

	public ResFile getNewPreviewInfo(String id, String type, String openType, String updateDate) {
		// The result object is created before the request, so resourceId and updateDate come from
		// the arguments, not from the server. They survive only if no error occurs.
		mResFile = new ResFile();
		mResFile.setUpdateDate(updateDate);
		mResFile.setResourceId(id);

		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];

		Listener<JSONObject> previewInfoListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An error response replaces the prepared object with null, which drops the id and
				// update date as well.
				if (ResponseHelper.isErrorResponse(response)) {
					synchronized (syncObject) {
						mResFile = null;
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);
				try {
					JSONObject jsonObject = new JSONObject(bodyString);
					mResFile.setMd5(JSONObjectHelper.optString(jsonObject, "fileMD5"));
					mResFile.setFileName(JSONObjectHelper.optString(jsonObject, "fileName"));
					// Size, preview type and shader size are read through JsonParser rather than
					// JSONObjectHelper.
					mResFile.setSize(JsonParser.parseLong(jsonObject, "fileSize"));
					mResFile.setPreviewType(JsonParser.parseInt(jsonObject, "fileType"));
					mResFile.setSign(JSONObjectHelper.optString(jsonObject, "sign"));
					mResFile.setChannelId(JSONObjectHelper.optString(jsonObject, "channelId"));
					mResFile.setAuthorization(JSONObjectHelper.optString(jsonObject, "authorization"));
					mResFile.setSecretKey(JSONObjectHelper.optString(jsonObject, "secretKey"));
					mResFile.setThirdResourceType(JSONObjectHelper.optString(jsonObject, "thirdResourceType"));
					mResFile.setResourceNo(JSONObjectHelper.optString(jsonObject, "resourceNo"));
					mResFile.setShaderUrl(JSONObjectHelper.optString(jsonObject, "url"));
					mResFile.setShaderMd5(JSONObjectHelper.optString(jsonObject, "md5"));
					mResFile.setShaderSize(JsonParser.parseLong(jsonObject, "size"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		ErrorListener previewInfoErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					// On a Volley error the result becomes null, as on a server error response.
					mResFile = null;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};
		// The base request carries id and type. When openType is non-null, a second request that
		// adds openType replaces it. For id "42", type "1" and openType "2", the query becomes
		// "?type=1&openType=2&version=a_2019".
		MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_PREVIEW_INFO +id+"?type="+type+"&version=a_2019", null, previewInfoListener, previewInfoErrorListener);
		MxrRequest request2= request;
		if (openType != null) {
			request2 = new MxrRequest(Request.Method.GET, URLS.GET_BOOK_PREVIEW_INFO +id+"?type="+type+"&openType="+openType+ "&version=a_2019", null, previewInfoListener, previewInfoErrorListener);
		}

		// Only request2 is queued, so exactly one request is sent per call.
		VolleyManager.getInstance().addRequest(request2);

		synchronized (syncObject) {
			try {
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Null after an error response or a Volley error. After a JSONException it is the prepared
		// object with only the fields set before the failure.
		return mResFile;
	}

	public List<Book> getBookFromBarcode(final String barcode, final String deviceid, final ScanActivity activity) {
		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];
		// Resetting here means a body that fails to parse returns null, not a list left by an
		// earlier call.
		mBooks = null;

		Listener<JSONObject> barcodeListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					// On an error response the server's error code goes to the activity before the
					// waiter is released. That call runs on the listener's thread.
					activity.getCode(ResponseHelper.getResponseHeader(response).getErrCode());
					synchronized (syncObject) {
						mBooks = null;
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}
				String body = response.optString("Body");
				String bodyString = Cryption.decryption(body);

				try {
					// The body is a JSON array of books. An empty array gives an empty list, while
					// a body that fails to parse leaves mBooks null.
					JSONArray array = new JSONArray(bodyString);
					// The list is created only after the body parses as an array. Entries that are
					// not objects are skipped below, so the list can be shorter than the array.
					mBooks = new ArrayList<Book>();

					for(int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.optJSONObject(i);
						if (jsonObject != null) {
							Book book = new LoadObject();
							book.setGUID(jsonObject.optString("BookGUID"));
							book.setISBN(jsonObject.optString("BarCode"));
							// The cover path joins two strings. A missing key contributes an empty
							// string, so the result is just the other part.
							book.setCoverImagePath(jsonObject.optString("F_Book_URL")+jsonObject.optString("bookIconURL"));
							book.setBookName(jsonObject.optString("BookName"));
							book.setBookSize(jsonObject.optLong("TotalSize", 0));
							book.setPressID(jsonObject.optString("PressID", ""));
							book.setPressName(jsonObject.optString("PressName", ""));
							book.setBookType(jsonObject.optString("BookType", "0"));
							book.setCreateDate(jsonObject.optString("CreateDate", ""));
							book.setFileListURL(jsonObject.optString("bookFileList"));
							book.setSerialNum(jsonObject.optString("BookSeries", ""));
							// Without bookUnlockType, the string default "0" parses to 0.
							book.setUnlockType(Integer.parseInt(jsonObject.optString("bookUnlockType", 0 + "")));
							book.setLockedPage(jsonObject.optString("bookLockedPage", ""));
							String str = jsonObject.optString("bookPrice");
							// A price is stored only if it is present and parses as a float.
							// Otherwise the Book keeps its default price.
							if (!TextUtils.isEmpty(str)) {
								try {
									book.setBookPrice(Float.parseFloat(str));
								} catch (NumberFormatException e) {
									// ignore
								}
							}
							// A missing isLock counts as 1, so a book is marked unlocked only when
							// the server sends 0.
							if (jsonObject.optInt("isLock", 1) != 0) {
								book.setSerialLock(true);
							} else {
								book.setSerialLock(false);
							}
							mBooks.add(book);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		ErrorListener barcodeErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					mBooks = null;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// POST bodies come from the overridden getBody, which puts the barcode and device code in
		// a map and returns the bytes that encryptionBody produces.
		MxrRequest request = new MxrRequest(Request.Method.POST, URLS.GET_BOOK_FROM_BARCODE, null, barcodeListener, barcodeErrorListener) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("barCode", barcode);
				params.put("uniqueDeviceCode", deviceid);
				return encryptionBody(params);
			}
		};

		VolleyManager.getInstance().addRequest(request);

		// Waits on the lock until one of the listeners sets done. If the thread is interrupted, it
		// returns mBooks as it stands.
		synchronized (syncObject) {
			try {
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// An error response, a Volley error or a body that fails to parse returns null.
		return mBooks;
	}


	/**
	 * 按书籍GUID提交请求，返回服务器错误码，成功时为0
	 */
	public int getBookFromBarcode( final String bookGuid, final String deviceid) {
		// Uses the same endpoint as the list-returning overload, but sends a book GUID. It reports
		// only the outcome code, through the shared errorCode field.
		final Object syncObject = new Object();
		final boolean[] done = new boolean[1];

		Listener<JSONObject> bookGuidListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (ResponseHelper.isErrorResponse(response)) {
					// A server error response stores its error code. A Volley error sets
					// errorCode back to its starting value of 1.
					errorCode=ResponseHelper.getResponseHeader(response).getErrCode();
					synchronized (syncObject) {
						done[0] = true;
						syncObject.notifyAll();
					}
					return;
				}
				// Any response not marked as an error counts as success, and its body is not read.
				errorCode=0;
				synchronized (syncObject) {
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		ErrorListener bookGuidErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				synchronized (syncObject) {
					errorCode=1;
					done[0] = true;
					syncObject.notifyAll();
				}
			}
		};

		// The same POST endpoint as the barcode lookup, except that the map key is bookGuid
		// instead of barCode.
		MxrRequest request = new MxrRequest(Request.Method.POST, URLS.GET_BOOK_FROM_BARCODE, null, bookGuidListener, bookGuidErrorListener) {
			@Override
			public byte[] getBody() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("bookGuid", bookGuid);
				params.put("uniqueDeviceCode", deviceid);
				return encryptionBody(params);
			}
		};

		VolleyManager.getInstance().addRequest(request);

		synchronized (syncObject) {
			try {
				while (!done[0]) {
					syncObject.wait();
				}
			} catch (InterruptedException e) {
				// When interrupted, the method returns errorCode as it stands, which may be the
				// value from a previous call or the initial 1.
				e.printStackTrace();
			}
		}

		return errorCode;
	}


}
