/*
 * Fetches bookstore data from a remote web service and turns it into model objects or local cache
 * files. Requests go out either through ARUtil.connServer4 or through this class's
 * connServerByPost. connServerByPost posts the form fields version, dataType and para, then strips
 * an XML string wrapper from the body. Each response is run through Cryption.decryption and parsed
 * as JSON. List results pass through parseBooks, which unlocks books found in the logged-in user's
 * purchase history. The shared field mHttpRequest holds the last POST: each connServerByPost call
 * aborts the request already held there, and stopHttpPost aborts it on demand.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookStoreTagStruct;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.db.JsonPurchaseMgr;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreServer {

	/** 网络连接超时时间（毫秒） */
	private static final int NETWORK_DELAY = 15000;

	/**
	 * connServerByPost builds the request address as this base plus "/" plus the method name, for
	 * example URL + "/GetBookstoreDataByTag". connServer4 receives the base and the method
	 * separately.
	 */
	private static final String URL = URLS.BASIC_URL + "/bookstore/default.asmx";
	private static final String SEARCH_URL = URLS.BASIC_URL + "/search/default.asmx";

	/**
	 * Service method names. Every call also passes the same name with "Result" appended as the
	 * result object name.
	 */
	private static final String GET_BOOK_STORE_TAG = "GetBookstoreTag";
	private static final String GET_BOOK_STORE_TAG_STRUCT = "GetBookstoreTagStructure";
	private static final String GET_BOOK_STORE_DATA_BY_TAG = "GetBookstoreDataByTag";
	private static final String GET_MORE_BOOK_STORE_DATA = "GetMoreBookstoreData";
	private static final String GET_BOOK_DATA_BY_PROPERTY = "GetBookDataByPropertyList";
	/**
	 * Sent as the third argument to GetBookstoreData: getNewBooks uses this tag and
	 * getPopularBooks uses the next one.
	 */
	private static final String LATEST_BOOK_TAG = "new";
	private static final String POPULAR_BOOK_TAG = "hot";

	private static final String GET_SEARCH_BOOKS = "SearchBook";
	
	private static final String GET_BOOK_STORE_DATA = "GetBookstoreData";
	private static final String GET_PRESS_BANNER = "GetBannerInformationByTagID";
	
	/**
	 * getBookStoreTag writes this string into the bookstoreTag cache file, but only when the
	 * server answers with a nonzero HResult and no cache file exists yet.
	 */
	private final String TEST_DATA = "McQAAAAi3fcJECwkKyvd8e/r3REiCgoTC+gSAgAcGATZ9d3By53N1CggKyPz3CvYmfXUOuHL3tb20535kYydg5kz3sbtnJKU2eXdFU1nJ0xPI3dSIrNF2YLLhNGDnJjgm931wfEdExmr3NDN3qDaGfEd88MlqKZVoq8dvAuyHcvexubDAeXd6tnr3SMeJgEYIiDd+eHL+5QgeZN4Vd0ywzDdMwAE9NuZ4Z3jkeudK9gkyd4sIp2FmYvzUiQ1WBAtmTjaPA==";
	
	/** HTTP 网络信息. */
	private HttpPost mHttpRequest = null;

	/**
	 * <pre>
	 * Stop the HttpPost while user select 'back key' to cancel loading.
	 * 在使用返回键取消加载后，停止HttpPost进行。
	 * </pre>
	 */
	public void stopHttpPost() {
		// The field stays null until the first connServerByPost call, so this is a no-op before
		// any POST has been made.
		if (mHttpRequest != null)
			mHttpRequest.abort();
	}

	// =============================== analyzing json ==================================

	/**
	 * <pre>
	 * Get the bookstore tags with the specified template id and cache them in a local file.
	 * 通过指定的template id获取书城标签，并缓存到本地文件。
	 * </pre>
	 */
	public void getBookStoreTag(String templateID,
			HttpCallbackInterface httpCallbackInterface) {
		// The callback is set to GETTING before the request starts. This method sets no later
		// state on the callback.
		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		// A null or empty template id falls back to "1".
		String tagID = (TextUtils.isEmpty(templateID)) ? "1" : templateID;

		String args = ARUtil.getInstance().getArgsValue(new String[]{tagID});

		String rslt = ARUtil.getInstance().connServer4(URL, GET_BOOK_STORE_TAG,
				args,
				GET_BOOK_STORE_TAG + "Result",
				1);

		// An empty result leaves any existing cache untouched and reports nothing to the caller.
		if (!TextUtils.isEmpty(rslt)) {

			// The decrypted text is used only to read HResult. The still-encrypted rslt is what
			// gets written to the cache.
			String decryptedRslt = Cryption.decryption(rslt);

			try {
				JSONObject jObj = new JSONObject(decryptedRslt);
				// A missing HResult reads as "1" and takes the failure branch. A value such as
				// "-1" fails isDigitsOnly, so nothing is written. An empty value passes
				// isDigitsOnly, then parseInt throws NumberFormatException, which is caught here.
				String value = jObj.optString("HResult", "1");
				if (TextUtils.isDigitsOnly(value)) {
					int hResult = Integer.parseInt(value);
					// On HResult 0 the encrypted response is written to the bookstore folder plus
					// "bookstoreTag".
					if (hResult == 0) {
						// 缓存文件保存的是加密的原始数据
						FileOperator.newFileIfNeeded(
								ARUtil.getInstance().getBookstoreFolder()
										+ "bookstoreTag", rslt);
					} else {
						// 服务端出问题，只要本地文件中不存在cache，就放入文件做cache
						if (!FileOperator.isFileExist(ARUtil.getInstance().getBookstoreFolder()
								+ "bookstoreTag")) {
							// The local file is written only when no cache exists, so an earlier
							// good cache is kept when the server reports an error.
							FileOperator
									.newFileIfNeeded(
											ARUtil.getInstance()
													.getBookstoreFolder()
													+ "bookstoreTag",
											TEST_DATA);
						}
					}
				}
			} catch (JSONException e) {
			} catch (NumberFormatException e) {
			} catch (IOException e) {
			}

		}
	}

	/**
	 * <pre>
	 * 获取book store tag 结构图。
	 * @param tagID
	 * @param httpCallbackInterface
	 * </pre>
	 */
	public BookStoreTagStruct getBookStoreTagStruct(String tagID,
			HttpCallbackInterface httpCallbackInterface) {
		// An empty tagID returns null without touching the callback state.
		BookStoreTagStruct bookStoreTagStruct = null;
		if (TextUtils.isEmpty(tagID))
			return bookStoreTagStruct;

		// Uses setTagHttpState, unlike the other requests in this class, which use setHttpState.
		httpCallbackInterface.setTagHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		String rslt = ARUtil.getInstance().connServer4(URL,
				GET_BOOK_STORE_TAG_STRUCT,
				ARUtil.getInstance().getArgsValue(new String[]{tagID}),
				GET_BOOK_STORE_TAG_STRUCT + "Result",
				1);

		if (!TextUtils.isEmpty(rslt)) {

			rslt = Cryption.decryption(rslt);

			try {
				JSONObject rootObj = new JSONObject(rslt);

				if (rootObj != null) {
					// getJSONArray throws if ResultData is missing or is not an array. That
					// exception is caught below before the struct is created, so the method
					// returns null.
					JSONArray jsonArray = rootObj
							.getJSONArray("ResultData");

					if (jsonArray != null) {
						bookStoreTagStruct = new BookStoreTagStruct();

						// There are three outcomes. The method returns null on an empty tag, an
						// empty response or an early JSON error. It returns a struct with hasData
						// false when ResultData does not hold exactly one element. It returns a
						// struct with hasData true, filled by the two ARUtil parsers, when there
						// is exactly one element. If a parser throws, the struct is still returned
						// with hasData true and partly filled.
						if (jsonArray.length() == 1) {
							JSONObject jObj = jsonArray.getJSONObject(0);

							if (jObj != null) {
								bookStoreTagStruct.setHasData(true);
								// tables parser
								ARUtil.getInstance().parseBookStoreTagStructTables(bookStoreTagStruct,
										jObj);
								// relations parser
								ARUtil.getInstance().parseBookStoreTagStructRelations(bookStoreTagStruct,
										jObj);
							}
						} else {
							bookStoreTagStruct.setHasData(false);
						}
					}
				}
			} catch (JSONException e) {
				Log.e("DreamBook",
						"getBookStoreTagStruct JSONException error.");
			}
		}
		return bookStoreTagStruct;
	}

	/**
	 * Loads the book data for a tag and writes the encrypted response to a cache file chosen by
	 * fragmentType. Nothing is returned.
	 */
	public void getBookStoreDataByTag(MXRConstant.FRAGMENT_TYPE fragmentType,
			String tagID, HttpCallbackInterface httpCallbackInterface) {
		if (TextUtils.isEmpty(tagID))
			return;

		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		// The arguments are the fixed strings "2.5.119" and "android" followed by the tag id,
		// posted through connServerByPost, so stopHttpPost can abort this request.
		String rslt = connServerByPost(URL, GET_BOOK_STORE_DATA_BY_TAG, ARUtil
				.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", tagID}),
				GET_BOOK_STORE_DATA_BY_TAG + "Result", 1);

		if (!TextUtils.isEmpty(rslt)) {

			String decryptedRslt = Cryption.decryption(rslt);

			try {
				JSONObject jObj = new JSONObject(decryptedRslt);
				String value = jObj.optString("HResult", "1");
				if (TextUtils.isDigitsOnly(value)) {
					int hResult = Integer.parseInt(value);
					if (hResult == 0) {
						String cacheFile = null;
						// Each fragment type maps to its own cache file name: RECOMMEND_BOOK to
						// "1", TEXTBOOK_4D to "2", BOOK_4D to "3" and STORE_4D to "4". Any other
						// type leaves cacheFile null, and nothing is written.
						switch (fragmentType) {
						case RECOMMEND_BOOK:
							cacheFile = ARUtil.getInstance()
									.getBookstoreFolder()
									+ "1";
							break;
						case TEXTBOOK_4D:
							cacheFile = ARUtil.getInstance()
									.getBookstoreFolder()
									+ "2";
							break;
						case BOOK_4D:
							cacheFile = ARUtil.getInstance()
									.getBookstoreFolder()
									+ "3";
							break;
						case STORE_4D:
							cacheFile = ARUtil.getInstance()
									.getBookstoreFolder()
									+ "4";
							break;

						default:
							break;
						}

						// 缓存文件保存的是加密的原始数据
						if (!TextUtils.isEmpty(cacheFile))
							FileOperator.newFileIfNeeded(cacheFile, rslt);

					}
				}
			} catch (JSONException e) {
			} catch (NumberFormatException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null without a request when groupType or tagID is empty or pageIndex is 0 or below,
	 * so pages start at 1. It throws MXRException on an empty response. A JSONException propagates
	 * when the decrypted text is not JSON or has no ResultData array.
	 */
	public List<StoreBook> getMoreBookStoreData(Context context,
			String groupType, String tagID, int pageIndex)
			throws JSONException, MXRException {
		List<StoreBook> storeBooks = null;
		if (TextUtils.isEmpty(groupType) || TextUtils.isEmpty(tagID)
				|| pageIndex <= 0)
			return storeBooks;

		String rslt = connServerByPost(
				URL,
				GET_MORE_BOOK_STORE_DATA,
				ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", groupType, tagID,
						String.valueOf(pageIndex)}),
						GET_MORE_BOOK_STORE_DATA + "Result",
				1);

		// The list is created before the empty check, but it reaches the caller only when parsing
		// succeeds.
		storeBooks = new ArrayList<StoreBook>();

		if (TextUtils.isEmpty(rslt))
			throw new MXRException("rslt is null");

		rslt = Cryption.decryption(rslt);

		JSONObject rootObj = new JSONObject(rslt);

		if (rootObj != null) {
			JSONArray jsonArray = rootObj
					.getJSONArray("ResultData");

			if (jsonArray != null)
				parseBooks(context, storeBooks, jsonArray, false);
		}

		return storeBooks;
	}

	/**
	 * A null propertyList returns null, but an empty one is sent. An empty userID becomes "0" and
	 * an empty uuid becomes "". The seven arguments go in the order shown in the request below.
	 */
	public List<StoreBook> getBookDataByProperty(Context context,
			String tagID, String propertyList, int pageIndex,
			String userID, String uuid, HttpCallbackInterface httpCallbackInterface)
			throws JSONException, MXRException {

		List<StoreBook> storeBooks = null;
		if (TextUtils.isEmpty(tagID) || propertyList == null
				|| pageIndex <= 0)
			return storeBooks;

		String strUuid = (TextUtils.isEmpty(uuid)) ? "" : uuid;
		String strUserID = (TextUtils.isEmpty(userID)) ? "0"
				: userID;

		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		String rslt = connServerByPost(
				URL,
				GET_BOOK_DATA_BY_PROPERTY,
				ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", tagID, propertyList,
						String.valueOf(pageIndex), strUserID, strUuid}),
						GET_BOOK_DATA_BY_PROPERTY + "Result",
				1);

		storeBooks = new ArrayList<StoreBook>();

		if (TextUtils.isEmpty(rslt))
			throw new MXRException("rslt is null");

		rslt = Cryption.decryption(rslt);

		JSONObject rootObj = new JSONObject(rslt);

		if (rootObj != null) {
			JSONArray jsonArray = rootObj
					.getJSONArray("ResultData");

			if (jsonArray != null) {
				parseBooks(context, storeBooks, jsonArray, false);
			}
		}

		return storeBooks;
	}

	/**
	 * Returns null for an empty tagID or an empty response. On a JSONException it returns the
	 * banners added so far. For example, if the third banner lacks bannerUrl, the first two are
	 * returned.
	 */
	public List<PressBanner> getPressBanner(Context context, String tagID) {
		
		List<PressBanner> pressBanners = null;
		if (TextUtils.isEmpty(tagID))
			return pressBanners;

		String rslt = ARUtil.getInstance().connServer4(URL, GET_PRESS_BANNER,
				ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", tagID}),
						GET_PRESS_BANNER + "Result",
				1);

		if (!TextUtils.isEmpty(rslt)) {

			pressBanners = new ArrayList<PressBanner>();
			
			try {
				rslt = Cryption.decryption(rslt);
				JSONObject jObj = new JSONObject(rslt);
				
				JSONArray jArray = jObj.getJSONArray("ResultData");
				int loginUserID = MXRDBManager.getInstance(context).getLoginUserID();
				HashMap<String, StoreBook> purchaseRecords = null;
				if (context != null && JsonPurchaseMgr.getInstance().isFileExist(context))
					purchaseRecords = JsonPurchaseMgr.getInstance().getPurchaseHistory(context, loginUserID);
				// Only the first entry of each banner's BookInfo array becomes its StoreBook. A
				// banner with an empty BookInfo is still added, with no book.
				for (int i = 0; i < jArray.length(); i++) {
					PressBanner pressBanner = new PressBanner();
					JSONObject bannerObj = jArray.getJSONObject(i);
					pressBanner.setBannerURL(bannerObj.getString("bannerUrl"));
					pressBanner.setBannerType(bannerObj.getString("bannerType"));
					pressBanner.setBannerContent(bannerObj.getString("bannerContent"));
					JSONArray bookArray = bannerObj.getJSONArray("BookInfo");
					if(bookArray.length() > 0) {
						JSONObject bookObj = bookArray.getJSONObject(0);
						StoreBook storeBook = ARUtil.getInstance().parseStoreBook(bookObj);
						if (storeBook != null) {
							if (purchaseRecords != null) {
								// Uses the same unlock rule as parseBooks: a GUID present in the
								// purchase history clears both the normal lock and the serial
								// lock.
								StoreBook tmpStoreBook = purchaseRecords.get(storeBook.getGUID());
								if (tmpStoreBook != null){
									storeBook.setIsLock(false);
									storeBook.setSerialLock(false);
								}
							}
							pressBanner.setStoreBook(storeBook);
						}
					}
					pressBanners.add(pressBanner);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}    
		}
		
		return pressBanners;
	}
	

	/**
	 * Unlike getMoreBookStoreData, pageIndex is not checked and is sent as given. getPopularBooks
	 * differs from this method only in the tag it sends.
	 */
	public List<StoreBook> getNewBooks(Context context,
			HttpCallbackInterface httpCallbackInterface, int pageIndex)
			throws JSONException, MXRException {

		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		String rslt = connServerByPost(
				URL,
				GET_BOOK_STORE_DATA,
				ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", LATEST_BOOK_TAG,
						String.valueOf(pageIndex)}),
						GET_BOOK_STORE_DATA + "Result",
				1);

		// An empty response becomes an MXRException instead of an empty list, so callers can tell
		// a failed request from a page with no books.
		if (TextUtils.isEmpty(rslt))
			throw new MXRException("json is null");

		List<StoreBook> storeBooks = new ArrayList<StoreBook>();

		rslt = Cryption.decryption(rslt);

		JSONObject rootObj = new JSONObject(rslt);

		if (rootObj != null) {
			JSONArray jsonArray = rootObj
					.getJSONArray("ResultData");

			if (jsonArray != null)
				parseBooks(context, storeBooks, jsonArray, false);
		}

		return storeBooks;
	}

	public List<StoreBook> getPopularBooks(Context context,
			HttpCallbackInterface httpCallbackInterface, int pageIndex)
			throws JSONException, MXRException {

		httpCallbackInterface.setHttpState(MXRConstant.HTTP_STATE_TYPE.GETTING);

		String rslt = connServerByPost(
				URL,
				GET_BOOK_STORE_DATA,
				ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", POPULAR_BOOK_TAG,
						String.valueOf(pageIndex)}),
						GET_BOOK_STORE_DATA + "Result",
				1);

		if (TextUtils.isEmpty(rslt))
			throw new MXRException("json is null");

		List<StoreBook> storeBooks = new ArrayList<StoreBook>();

		rslt = Cryption.decryption(rslt);

		JSONObject rootObj = new JSONObject(rslt);

		if (rootObj != null) {
			JSONArray jsonArray = rootObj
					.getJSONArray("ResultData");

			if (jsonArray != null)
				parseBooks(context, storeBooks, jsonArray, false);
		}

		return storeBooks;
	}

	/**
	 * Queries the search service instead of the bookstore service. An empty pressID is sent as
	 * "-1". bookName and uuid are passed through unchanged.
	 */
	public List<StoreBook> searchBooks(Context context, String bookName,
			String pressID, String uuid,
			int pageIndex) throws JSONException, MXRException {
		String args = (TextUtils.isEmpty(pressID)) ? ARUtil.getInstance()
				.getArgsValue(new String[]{"2.5.119", "android",
						bookName, "-1", uuid, String.valueOf(pageIndex)})
				: ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
						"android", bookName, pressID, uuid,
						String.valueOf(pageIndex)});

		String rslt = connServerByPost(SEARCH_URL, GET_SEARCH_BOOKS, args,
				GET_SEARCH_BOOKS + "Result", 1);

		if (TextUtils.isEmpty(rslt))
			throw new MXRException("json is null");

		List<StoreBook> storeBooks = new ArrayList<StoreBook>();

		rslt = Cryption.decryption(rslt);

		JSONObject rootObj = new JSONObject(rslt);

		if (rootObj != null) {
			JSONArray jsonArray = rootObj
					.getJSONArray("ResultData");

			if (jsonArray != null)
				parseBooks(context, storeBooks, jsonArray, false);
		}

		return storeBooks;
	}

	/**
	 * Looks a book up by sending its guid as the search term, with press "-1" and page "1", and
	 * keeps only the first hit. It returns null on an empty response, a JSON error or an empty
	 * ResultData. Because it goes through connServer4, stopHttpPost cannot abort it.
	 */
	public Book searchBook(String guid, String uuid) {
		Book book = null;
		String args = ARUtil.getInstance().getArgsValue(new String[]{"2.5.119",
				"android", guid, "-1", uuid, "1"});

		String rslt = ARUtil.getInstance().connServer4(SEARCH_URL,
				GET_SEARCH_BOOKS, args,
				GET_SEARCH_BOOKS + "Result",
				1);

		if (!TextUtils.isEmpty(rslt)) {
			try {
				rslt = Cryption.decryption(rslt);
				JSONObject rootObj = new JSONObject(rslt);

				if (rootObj != null) {
					JSONArray jsonArray = rootObj.getJSONArray("ResultData");

					if (jsonArray != null && jsonArray.length() > 0) {
						book = new Book();
						JSONObject object = jsonArray.getJSONObject(0);

						book.setBookName(object
								.optString("BookName"));
						book.setGUID(object
								.optString("BookGUID"));
						book.setCoverImagePath(object
								.optString("bookIconURL"));
						book.setPressID(object.optString(
								"PressID", "-1"));
						book.setPressName(object
								.optString("PressName"));
						book.setTotalSize(object
								.optLong("TotalSize"));
						book.setBookType(object.optString(
								"BookType", "0"));
						book.setCreateDate(object
								.optString("CreateDate"));
						book.setFileListURL(object
								.optString("bookFileList"));

						// "2" sets the update flag true, while "0", a missing key or "abc" set it
						// false. An empty string passes isDigitsOnly, then parseInt throws, and
						// the flag is left unset.
						String isUpdate = object.optString(
								"appIsNeedUpdate", "0");
						if (TextUtils.isDigitsOnly(isUpdate)) {
							try {
								int value = Integer.parseInt(isUpdate);
								if (value > 0)
									book.setIsNeedUpdate(true);
								else
									book.setIsNeedUpdate(false);
							} catch (NumberFormatException e) {
							}
						} else {
							book.setIsNeedUpdate(false);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return book;
	}

	/**
	 * <pre>
	 * 将服务端Books转换成StoreBook，并存放到列表中。
	 * @param context
	 * @param storeBooks
	 * @param jsonArray
	 * @param isSetNew
	 * </pre>
	 */
	private void parseBooks(Context context, List<StoreBook> storeBooks,
			JSONArray jsonArray, boolean isSetNew) {

		// The purchase history is loaded once per call and then consulted for each element. With a
		// null context or no purchase file, no book is unlocked.
		int loginUserID = MXRDBManager.getInstance(context).getLoginUserID();
		HashMap<String, StoreBook> purchaseRecords = null;
		if (context != null && JsonPurchaseMgr.getInstance().isFileExist(context))
			purchaseRecords = JsonPurchaseMgr.getInstance().getPurchaseHistory(
					context, loginUserID);

		// Each element is parsed on its own. A malformed element or a null parse result is skipped
		// without stopping the loop: from three elements with the second malformed, the list gains
		// two books.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject bookObj = jsonArray.getJSONObject(i);

				StoreBook storeBook = ARUtil.getInstance().parseStoreBook(bookObj);
				if (storeBook != null) {
					// 已购买的书籍解锁
					if (purchaseRecords != null) {
						StoreBook tmpStoreBook = purchaseRecords.get(storeBook
								.getGUID());
						if (tmpStoreBook != null){
							storeBook.setIsLock(false);
							storeBook.setSerialLock(false);
						}
					}
					storeBooks.add(storeBook);
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns the unwrapped response body. It returns null on a non-200 status and usually null on
	 * an exception.
	 */
	private String connServerByPost(String serverURL, String method,
			String args, String result_obj_name, int version) {

		String rslt = null;
		String uriAPI = serverURL + "/" + method;

		// 在使用返回键取消加载时，停止HttpPost请求
		if (mHttpRequest != null)
			mHttpRequest.abort();

		mHttpRequest = new HttpPost(uriAPI);
		// 添加请求参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server reads three form fields: version, dataType fixed to "json", and para carrying
		// the argument string from ARUtil.getArgsValue.
		params.add(new BasicNameValuePair("version", String.valueOf(version)));
		params.add(new BasicNameValuePair("dataType", "json"));
		params.add(new BasicNameValuePair("para", args));
		try {
			// 设置请求参数
			mHttpRequest
					.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			// 加入超时限制
			mHttpClient.getParams().setParameter(
					"http.connection.timeout", NETWORK_DELAY);
			mHttpClient.getParams().setParameter(
					"http.socket.timeout", NETWORK_DELAY);

			// 发送请求
			HttpResponse httpResponse = mHttpClient.execute(mHttpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获得响应信息
				rslt = EntityUtils.toString(httpResponse.getEntity());
				if (!TextUtils.isEmpty(rslt)) {
					// 去掉XML的<string>包装
					String START = "\">";
					String END = "</string>";
					if (rslt.contains(START) && rslt.contains(END)) {
						int sIndex = rslt.indexOf(START) + 2;
						int eIndex = rslt.lastIndexOf(END);
						rslt = rslt.substring(sIndex, eIndex);
					}
				}
			} else {
				// A non-200 status is only logged, and rslt stays null.
				MXRDebug.printError("Error Response: "
						+ httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Every other failure, including an aborted request, is caught here. The method then
			// returns whatever rslt held when the exception was thrown, which is usually null.
			e.printStackTrace();
		}

		return rslt;
	}
}
