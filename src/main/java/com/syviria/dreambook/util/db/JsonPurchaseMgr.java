/*
 * Keeps purchase history in the app-private file purchase.json, shaped as
 * {"users":[{"userId":n,"books":[...]}]}. savePurchaseHistory turns a list of StoreBooks into that
 * shape and writes it with saveFile, which replaces the whole file. So after a save, the file
 * holds only the one user that was passed in. getPurchaseHistory reads the text with getJson,
 * parses it, and builds a GUID-to-StoreBook map for the requested user. JSON errors are printed
 * and never thrown to the caller.
 */
package com.syviria.dreambook.util.db;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.dreambook.model.StoreBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPurchaseMgr {
	private static JsonPurchaseMgr sMgr = null; 
	
	private JsonPurchaseMgr()
	{
	}
	
	public static JsonPurchaseMgr getInstance()
	{
		if(sMgr==null)
			sMgr = new JsonPurchaseMgr();
		
		return sMgr;
	}
	
	// 存储购买历史记录
		public void savePurchaseHistory(Context context, String userId,
				List<StoreBook> storeBooks) {
			JSONObject jsonObj = new JSONObject();
			JSONArray userArray = new JSONArray();
			JSONObject userObj;
			try {
				userObj = new JSONObject();
				JSONArray bookArray = new JSONArray();
				JSONObject bookObj;
				for (StoreBook book : storeBooks) {
					bookObj = new JSONObject();
					bookObj.put(UserProperty.BOOK_GUID, book.getGUID());
					bookObj.put(UserProperty.BOOK_NAME, book.getBookName());
					bookObj.put(UserProperty.BOOK_ICON_URL, book.getBookIconPath());
					bookObj.put(UserProperty.BOOK_DESC, book.getBookDesc());
					bookObj.put(UserProperty.BOOK_PRICE, book.getBookPrice());
					bookObj.put(UserProperty.PUBLISHER_NAME, book.getPublisher());
					bookObj.put(UserProperty.TOTAL_SIZE, book.getBookSize());
					bookObj.put(UserProperty.FILELIST_PATH, book.getFileListURL());
					bookArray.put(bookObj);
				}
				// A non-numeric userId throws NumberFormatException, which the JSONException catch
				// does not handle, so no file is written.
				userObj.put(UserProperty.USER_ID, Integer.parseInt(userId));
				userObj.put(UserProperty.BOOKS, bookArray);
				userArray.put(userObj);
				jsonObj.put(UserProperty.USERS, userArray);

				// Replaces the whole file, so histories of users not in this call are lost.
				saveFile(context, jsonObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// 返回某一用户的购买历史
		public HashMap<String, StoreBook> getPurchaseHistory(Context context, int userId) {
			// Stays null when the file is missing or empty, no entry has this user id, or the user
			// has no books.
			HashMap<String, StoreBook> bookMap = null;
			String json = getJson(context);
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					JSONArray userArray = obj.optJSONArray(UserProperty.USERS);
					if (userArray != null) {
						for (int i = 0; i < userArray.length(); i++) {
							JSONObject userObj = userArray.optJSONObject(i);
							if (userObj != null) {
								// optInt gives 0 for a missing id, so an entry without userId
								// matches a request for user 0.
								int id = userObj.optInt(UserProperty.USER_ID);
								if (id == userId) {
									JSONArray bookArray = userObj
											.optJSONArray(UserProperty.BOOKS);
									if (bookArray != null) {
										JSONObject bookObject;
										StoreBook storeBook;
										for (int index = 0; index < bookArray.length(); index++) {
											// A book entry that is not an object throws; the catch
											// below then returns the books already mapped.
											bookObject = bookArray.getJSONObject(index);
											storeBook = new StoreBook();
											
											storeBook.setBookName(bookObject
													.optString(UserProperty.BOOK_NAME));
											storeBook.setGUID(bookObject
													.optString(UserProperty.BOOK_GUID));
											storeBook.setBookIconPath(bookObject
													.optString(UserProperty.BOOK_ICON_URL));
											storeBook.setBookDesc(bookObject
													.optString(UserProperty.BOOK_DESC));
											storeBook.setBookPrice(bookObject
													.optDouble(UserProperty.BOOK_PRICE));
											storeBook.setPublisher(bookObject
													.optString(UserProperty.PUBLISHER_NAME));
											// A missing or non-numeric size becomes 0.
											storeBook.setBookSize(bookObject.optLong(UserProperty.TOTAL_SIZE, 0));
											storeBook.setFileListURL(bookObject
													.optString(UserProperty.FILELIST_PATH));
											if (bookMap == null)
												bookMap = new HashMap<String, StoreBook>();
											// Books with the same GUID overwrite each other, so
											// the last one read is kept.
											bookMap.put(storeBook.getGUID(), storeBook);
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return bookMap;
		}

		// 判断购买历史文件是否存在
		public boolean isFileExist(Context context) {
			boolean isExist = true;
			File file = context.getFileStreamPath("purchase.json");
			if (file == null || !file.exists())
				isExist = false;

			return isExist;
		}

	private class UserProperty {
		public static final String USERS = "users";
		public static final String USER_ID = "userId";
		public static final String BOOKS = "books";
		public static final String BOOK_GUID = "bookGuid";
		public static final String BOOK_NAME = "bookName";
		public static final String BOOK_ICON_URL = "bookIconUrl";
		public static final String BOOK_PRICE = "bookPrice";
		public static final String BOOK_DESC = "bookDesc";
		public static final String PUBLISHER_NAME = "publisherName";
		public static final String TOTAL_SIZE = "totalSize";
		public static final String FILELIST_PATH = "filelistPath";
	}
	
	/**
	 * Returns "" when the file cannot be opened or read; otherwise each line is joined with a
	 * trailing newline, so "a" and "b" give "a\nb\n".
	 */
	private String getJson(Context context) {
		String content = "";
		FileInputStream fis;
			try {
				fis = context.openFileInput("purchase.json");
				InputStreamReader inputreader = new InputStreamReader(fis);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				while ((line = buffreader.readLine()) != null) {
					content += line + "\n";
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return content;
	}
	
	private boolean saveFile(Context context, String json) {
		boolean isSuc = false;
		FileOutputStream fos;
		try {
			// Empty text is not written and the method reports false.
			if (!TextUtils.isEmpty(json)) {
				// MODE_PRIVATE replaces any earlier content of the file instead of adding to it.
				fos = context.openFileOutput("purchase.json", Context.MODE_PRIVATE);
				fos.write(json.getBytes("utf-8"));
				fos.flush();
				fos.close();
				isSuc = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuc;
	}
	
}
