/*
 * Wraps calls to a remote web service for user accounts, app updates, feedback, book lookup and
 * statistics. Nearly every public method picks a service method name, builds the argument string
 * with ARUtil, sends it through ARUtil's connServer3 or connServer4 or through the local POST
 * helper, and passes the reply to Cryption.decryption. Most methods then parse the decrypted JSON,
 * whose HResult, ResultMessage and ResultData fields they read, into User, ResBookInfo, LoadObject
 * or PromptBox objects; the rest hand back the decrypted text unparsed. Most failures come back as
 * null, false or 1 rather than as exceptions. The only instance state is mHttpRequest, which lets
 * connServerByPost abort the request it still holds before it sends a new one.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.LoadObject;
import com.syviria.dreambook.model.PromptBox;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBookServer {

    /**
     * Hot search words: GET BASIC_URL/search/hot/words; the answer's Body decrypted, or the
     * answer as it came when it is not JSON.
     */
    public String requestServerForHotSearchWords(String apiName, String[] parmsAndValues) {
        // The last argument to connServerGet is 1, and the result key is the caller's apiName plus
        // "Result", not the path.
        String result = ARUtil.getInstance().connServerGet(URLS.BASIC_URL, "search/hot/words",
                ARUtil.getInstance().getArgsValue(parmsAndValues), apiName + "Result", 1);
        // Only the Body field is decrypted here, unlike the other methods, which decrypt the whole
        // reply; when the reply is not JSON, the JSONException skips the assignment and the raw
        // reply is returned.
        try {
            if (!TextUtils.isEmpty(result)) {
                result = Cryption.decryption(new JSONObject(result).optString("Body"));
            }
        } catch (JSONException e) {
        }
        return result;
    }


	/**
	 * Milliseconds, so 15 seconds, used in connServerByPost for both the connection timeout and
	 * the socket read timeout.
	 */
	private static final int NETWORK_DELAY = 15000;

	/**
	 * Endpoint for every call except the hot-words request; connServerByPost appends "/" and the
	 * method name to it.
	 */
	private static final String URL = URLS.BASIC_URL + "/service.asmx";

	/**
	 * Service method names; each call also uses its name plus "Result" as the result key, so
	 * "UserLogin" reads "UserLoginResult".
	 */
	private static final String USER_LOGIN = "UserLogin";
	private static final String USER_REGISTER = "RegisteredUser";
	private static final String USER_LOGIN_BY_TPOS = "UserLoginByTpos";
	private static final String FORGOT_PASSWORD = "ForgotPassword";
	private static final String CHECK_NEW_VERSION = "CheckAppVersion";
	private static final String FEEDBACK = "FeedBack";

	private static final String BOOK_SCANNING = "BookScanning";
	private static final String HANDLE_USER_INFO = "HandleUserInfo";
	private static final String SELECT_USER_INFO = "SelectUserInfo";

	private static final String DOWNLOAD_BOOKBEFORE = "DownLoadBookBefore";

	private static final String GET_SHARE_CONTENT = "GetShareContent";

	private static final String GET_PROMPT_BOX_PIC = "GetPromptBoxPic";

	private static final String RANKING = "GetVolumeRanking";

	private static final String GET_BOOK_FROM_SCAN_PREVIEW = "GetBookPreview";

	private static final String DATA_COLLECTION = "DataCollection";

	/**
	 * Sent as the third argument of the CheckAppVersion call.
	 */
	private static final String APPNAME = "dreammultimediabook";
	/**
	 * Held so that the next connServerByPost call on this instance can abort it before it replaces
	 * it with a new request.
	 */
	private HttpPost mHttpRequest = null;

	/**
	 * Sends the login data and returns the user info from the server.
	 */
	public User uploadUserLoginInfo(String[] argValues) {
		String result = ARUtil.getInstance().connServer3(URL, USER_LOGIN,
				ARUtil.getInstance().getArgsValue(argValues),
				USER_LOGIN + "Result");

		User user = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				// The whole reply is decrypted first; the expected JSON holds HResult,
				// ResultMessage and a ResultData array.
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				// The User is created before parsing, so a missing field or an empty ResultData
				// stops parsing in the catch and returns a partly filled User; null comes back
				// only when the reply is empty.
				user = new User();
				user.setUserBackCode(jo.getInt("HResult"));
                user.setErrorMsg(jo.getString("ResultMessage"));
				// Every profile field comes from the first element of ResultData; any later
				// elements are ignored.
				JSONArray jsonArray = jo.getJSONArray("ResultData");
				user.setUserID(jsonArray.getJSONObject(0).getInt("userID"));
				user.setAccountType(jsonArray.getJSONObject(0).getInt("userType"));
				user.setName(jsonArray.getJSONObject(0).getString("userNickName"));
				user.setImagePath(jsonArray.getJSONObject(0).getString("userIcon"));
				// userSex arrives as text; convertToInt turns anything that is not a plain digit
				// string into 0.
				user.setGender(convertToInt(jsonArray.getJSONObject(0).getString("userSex")));
				user.setProvinceID(jsonArray.getJSONObject(0).getString("userProvince"));
				user.setCityID(jsonArray.getJSONObject(0).getString("userCity"));
				user.setAreaID(jsonArray.getJSONObject(0).getString("userArea"));
				user.setSchoolID(jsonArray.getJSONObject(0).getString("userSchool"));
				user.setClassID(jsonArray.getJSONObject(0).getString("userClass"));
				user.setFullName(jsonArray.getJSONObject(0).getString("userFullName"));
				user.setAge(jsonArray.getJSONObject(0).getString("userAgeRange"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

    /**
     * Registers a user through connServer4 with a last argument of 2; the returned User carries
     * only the HResult code, the message and the new userID, or is null when the reply is empty.
     */
    public User uploadUserRegisterInfo(String[] argValues) {
        String result = ARUtil.getInstance().connServer4(URL, USER_REGISTER,
                ARUtil.getInstance().getArgsValue(argValues),
                USER_REGISTER + "Result", 2);

        User user = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                result = Cryption.decryption(result);
                JSONObject jo = new JSONObject(result);
                user = new User();
                user.setUserBackCode(jo.getInt("HResult"));
                user.setErrorMsg(jo.getString("ResultMessage"));
                user.setUserID(jo.getJSONArray("ResultData")
                        .getJSONObject(0).getInt("userID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

	/**
	 * Third-party login; the decrypted JSON text is returned unparsed, and an empty reply is
	 * returned as it came.
	 */
	public String uploadUserLoginOther(String[] argValues) {
		String result = ARUtil.getInstance().connServer3(URL,
				USER_LOGIN_BY_TPOS,
				ARUtil.getInstance().getArgsValue(argValues),
				USER_LOGIN_BY_TPOS + "Result");
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}
	
	/**
	 * Only the HResult code and ResultMessage are read; JSON errors are swallowed, which leaves
	 * the User with whatever fields were set before the error.
	 */
	public User findPassword(String[] argValues) {
		String resultKey = FORGOT_PASSWORD;
		String result = ARUtil.getInstance().connServer3(URL,
				FORGOT_PASSWORD,
				ARUtil.getInstance().getArgsValue(argValues),
				resultKey + "Result");
		User user = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				user = new User();
				user.setUserBackCode(jo.getInt("HResult"));
				user.setErrorMsg(jo.getString("ResultMessage"));
			} catch (JSONException e) {
			}
		}
		return user;
	}

	/**
	 * Gives 0 when no int can be read: "" passes isDigitsOnly but makes parseInt throw, and an
	 * overlong number such as "99999999999" overflows int and throws too; both are caught and
	 * leave 0.
	 */
	private int convertToInt(String str) {
		int i = 0;
		if (TextUtils.isDigitsOnly(str)) {
			try {
				i = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}

		return i;
	}

	/**
	 * Sends the platform, a fixed version string and APPNAME, and returns {download path,
	 * description} only when the first ResultData entry has isNeedUpdate above 0; a missing flag
	 * defaults to 0, so it gives null, as do an empty reply and bad JSON.
	 */
	public String[] getNewVersion() {
		String result = ARUtil.getInstance().connServer3(URL,
				CHECK_NEW_VERSION,
				ARUtil.getInstance().getArgsValue(new String[]{"android", "2.5.119", APPNAME}),
				CHECK_NEW_VERSION + "Result");
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray jsonArray = jo.getJSONArray("ResultData");
				JSONObject dataInfo = jsonArray.getJSONObject(0);
				int count = dataInfo.optInt("isNeedUpdate", 0);
				if (count <= 0) {
					return null;
				}
				// Index 0 may be "" when appDownloadPath is absent, and index 1 may be null, since
				// getString maps "" and "null" to null.
				String[] infos = { "", "" };
				infos[0] = dataInfo.optString("appDownloadPath", "");
				infos[1] = getString(dataInfo.optString("newVersionDesc", ""));
				return infos;
			} catch (JSONException e) {
				return null;
			}

		}
		return null;
	}
	
	/**
	 * Treats the literal text "null" like an empty value; otherwise each "#r#n" marker becomes a
	 * newline, so "Fixes#r#nSpeed" reads as two lines.
	 */
	private String getString(String str) {
		if (str.equals("null") || TextUtils.isEmpty(str)) {
			return null;
		} else {
			return str.replaceAll("#r#n", "\n");
		}
	}
	
	public boolean feedBack(String content, String contactWay, String userID, String deviceID) {
		// Device model followed by OS release in parentheses: model "M1" with release "10" gives
		// "M1(10)".
		String systemVersion = Build.MODEL
				+ "(" + Build.VERSION.RELEASE + ")";
		String result = ARUtil.getInstance().connServer4(URL, FEEDBACK,
				ARUtil.getInstance().getArgsValue(new String[]{"android", "2.5.119", systemVersion, content, contactWay, userID, deviceID}),
				FEEDBACK + "Result", 2);
		boolean isPass = false;
		try {
			if (!TextUtils.isEmpty(result)) {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				// A missing HResult defaults to "1" and counts as failure; "0" gives true, while
				// "-1" fails isDigitsOnly and leaves false, as does an empty reply.
				String Hresult = jo.optString("HResult", "1");
				if (TextUtils.isDigitsOnly(Hresult)) {
					int value = Integer.parseInt(Hresult);
					isPass = value > 0 ? false : true;
				}
			}
		} catch (JSONException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}

		return isPass;
	}

	/**
	 * Asks DownLoadBookBefore about one book by GUID and barcode and builds a ResBookInfo with its
	 * resource file names; it returns null for an empty or unparsable reply, an empty ResultData,
	 * or anything other than exactly one entry.
	 */
	public ResBookInfo getBookDownloadBefore(String bookGUID, String BarCode) {

		ResBookInfo resBookInfo = null;
		String result = ARUtil.getInstance().connServer3(URL,
				DOWNLOAD_BOOKBEFORE,
				ARUtil.getInstance().getArgsValue(new String[]{bookGUID, BarCode}),
				DOWNLOAD_BOOKBEFORE + "Result");
		try {
			if (!TextUtils.isEmpty(result)) {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				if (jo == null) {
					return null;
				}
				// ResultData is read as text and parsed again, which accepts the array both as a
				// JSON array and as a string holding one.
				String realResult = jo.getString("ResultData");
				if (TextUtils.isEmpty(realResult)) {
					return null;
				}
				JSONArray jsonArray = new JSONArray(realResult);

				if (jsonArray == null || jsonArray.length() != 1) {
					return null;
				}
				JSONObject jsobject = jsonArray.getJSONObject(0);
				if (jsobject == null) {
					return null;
				}

				// The fallback for CreateDate is the current local time in this pattern, with no
				// zero padding on the time, so 9:05:03 is written as 9:5:3.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
				String curtime = format.format(new Date(System.currentTimeMillis()));
				resBookInfo = new ResBookInfo();
				resBookInfo.setBookGuid(jsobject.getString("BookGUID"));
				resBookInfo.setBarCode(jsobject.getString("BarCode"));
				resBookInfo.setBookName(jsobject.getString("BookName"));
				resBookInfo.setCreateTime(jsobject.optString("CreateDate", curtime));
				resBookInfo.setBookIconUrl(jsobject.getString("bookIconURL"));
				resBookInfo.setTotalSize(jsobject.optLong("TotalSize", 0));
				resBookInfo.setBookType(jsobject.optString("BookType", "0"));
				resBookInfo.setPublishID(jsobject.optString("Publisher", ""));
				resBookInfo.setBookSeries(jsobject.optString("BookSeries", ""));

				// A MarkersURL such as "res/a/m.dat" is split at its last "/": "res/a/" becomes
				// the file URL and "m.dat" the first file name; with no "/", lastIndexOf gives -1,
				// so the prefix is "" and the whole value is the name.
				String fileStr = jsobject.optString("MarkersURL");
				String URLPath = "";
				if (!TextUtils.isEmpty(fileStr)) {
					URLPath = fileStr.substring(0, fileStr.lastIndexOf("/") + 1);
					resBookInfo.setFileUrl(URLPath);
				}

				// The list keeps this order: the markers file, then OthersURL, ReadThrough and
				// each model, every entry reduced to the part after its last "/".
				ArrayList<ResFile> resFileList = new ArrayList<ResFile>();
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile = new ResFile();
					resFile.setFileName(fileStr);
					resFileList.add(resFile);
				}

				fileStr = jsobject.optString("OthersURL");
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile2 = new ResFile();
					resFile2.setFileName(fileStr);
					resFileList.add(resFile2);
				}
				
				fileStr = jsobject.optString("ReadThrough");
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile2 = new ResFile();
					resFile2.setFileName(fileStr);
					resFileList.add(resFile2);
				}

				// getJSONArray throws when BookModels is absent, and the catch below then makes
				// the whole method return null; models with an empty ModelURL are just skipped.
				JSONArray jsArr = jsobject.getJSONArray("BookModels");

				if (jsArr != null && jsArr.length() > 0) {
					for (int i = 0; i < jsArr.length(); i++) {
						ResFile resFile3 = new ResFile();
						JSONObject js = jsArr.getJSONObject(i);
						fileStr = js.optString("ModelURL");
						if (!TextUtils.isEmpty(fileStr)) {
							fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
							resFile3.setFileName(fileStr);
							resFileList.add(resFile3);
						}
					}

				}
				resBookInfo.setResFileList(resFileList);

			}
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return resBookInfo;

	}
	
	/**
	 * Builds a ResBookInfo in the same way as getBookDownloadBefore, with the same rules and
	 * fallbacks, but calls GetBookPreview with the GUID and an empty barcode.
	 */
	public ResBookInfo getPreviewBookFromPlanarBarcode(String bookGUID) {
		ResBookInfo resBookInfo = null;
		String result = ARUtil.getInstance().connServer3(URL,
				GET_BOOK_FROM_SCAN_PREVIEW,
				ARUtil.getInstance().getArgsValue(new String[]{bookGUID, ""}),
				GET_BOOK_FROM_SCAN_PREVIEW + "Result");
		try {
			if (!TextUtils.isEmpty(result)) {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				if (jo == null) {
					return null;
				}
				String realResult = jo.getString("ResultData");
				if (TextUtils.isEmpty(realResult)) {
					return null;
				}
				JSONArray jsonArray = new JSONArray(realResult);

				if (jsonArray == null || jsonArray.length() != 1) {
					return null;
				}
				JSONObject jsobject = jsonArray.getJSONObject(0);
				if (jsobject == null) {
					return null;
				}

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.CHINA);
				String curtime = format.format(new Date(System.currentTimeMillis()));
				resBookInfo = new ResBookInfo();
				resBookInfo.setBookGuid(jsobject.getString("BookGUID"));
				resBookInfo.setBarCode(jsobject.getString("BarCode"));
				resBookInfo.setBookName(jsobject.getString("BookName"));
				resBookInfo.setCreateTime(jsobject.optString("CreateDate", curtime));
				resBookInfo.setBookIconUrl(jsobject.getString("bookIconURL"));
				resBookInfo.setTotalSize(jsobject.optLong("TotalSize", 0));
				resBookInfo.setBookType(jsobject.optString("BookType", "0"));
				resBookInfo.setPublishID(jsobject.optString("Publisher", ""));
				resBookInfo.setBookSeries(jsobject.optString("BookSeries", ""));

				String fileStr = jsobject.optString("MarkersURL");
				String URLPath = "";
				if (!TextUtils.isEmpty(fileStr)) {
					URLPath = fileStr.substring(0, fileStr.lastIndexOf("/") + 1);
					resBookInfo.setFileUrl(URLPath);
				}

				ArrayList<ResFile> resFileList = new ArrayList<ResFile>();
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile = new ResFile();
					resFile.setFileName(fileStr);
					resFileList.add(resFile);
				}

				fileStr = jsobject.optString("OthersURL");
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile2 = new ResFile();
					resFile2.setFileName(fileStr);
					resFileList.add(resFile2);
				}
				
				fileStr = jsobject.optString("ReadThrough");
				if (!TextUtils.isEmpty(fileStr)) {
					fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
					ResFile resFile2 = new ResFile();
					resFile2.setFileName(fileStr);
					resFileList.add(resFile2);
				}

				JSONArray jsArr = jsobject.getJSONArray("BookModels");

				if (jsArr != null && jsArr.length() > 0) {
					for (int i = 0; i < jsArr.length(); i++) {
						ResFile resFile3 = new ResFile();
						JSONObject js = jsArr.getJSONObject(i);
						fileStr = js.optString("ModelURL");
						if (!TextUtils.isEmpty(fileStr)) {
							fileStr = fileStr.substring(fileStr.lastIndexOf("/") + 1);
							resFile3.setFileName(fileStr);
							resFileList.add(resFile3);
						}
					}

				}
				resBookInfo.setResFileList(resFileList);
			}
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			return null;
		}

		return resBookInfo;
	}

	/**
	 * Looks a book up by GUID alone (the barcode argument is empty) through BookScanning and
	 * returns it as a LoadObject, or null on an empty reply, an empty ResultData, a count other
	 * than one, or any exception.
	 */
	public Book getBookFromPlanarBarcode(String bookGUID) {
		LoadObject loadObject = null;
		String result = ARUtil.getInstance().connServer3(URL,
				BOOK_SCANNING,
				ARUtil.getInstance().getArgsValue(new String[]{bookGUID, ""}),
				BOOK_SCANNING + "Result");
		try {
		if (!TextUtils.isEmpty(result)) {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				if (jo == null) {
					return null;
				}
				String realResult = jo.getString("ResultData");
				if (TextUtils.isEmpty(realResult)) {
					return null;
				}
				JSONArray jsonArray = new JSONArray(realResult);

				if (jsonArray == null || jsonArray.length() != 1) {
					return null;
				}
				JSONObject jsobject = jsonArray.getJSONObject(0);
				if (jsobject == null) {
					return null;
				}

				loadObject = new LoadObject();
				loadObject.setGUID(jsobject.getString("BookGUID"));
				loadObject.setISBN(jsobject.getString("BarCode"));
				loadObject.setCoverImagePath(jsobject.getString("bookIconURL"));
				loadObject.setBookName(jsobject.getString("BookName"));
				loadObject.setTotalSize(jsobject.optLong("TotalSize", 0));
				loadObject.setPressID(jsobject.optString("PressID", ""));
				loadObject.setPressName(jsobject.optString("PressName", ""));
				loadObject.setBookType(jsobject.optString("BookType", "0"));
				loadObject.setCreateDate(jsobject.optString("CreateDate", ""));
				// optString without a fallback gives "" when bookFileList is absent.
				loadObject.setFileListURL(jsobject.optString("bookFileList"));
				String bookSeries = jsobject.optString("BookSeries", "");
				loadObject.setSerialNum(bookSeries);
				// A missing isLock defaults to 1, so the series counts as locked unless the server
				// sends 0.
				int bookSeriesLock = jsobject.optInt("isLock", 1);
				if (bookSeriesLock != 0) {
					loadObject.setSerialLock(true);
				} else {
					loadObject.setSerialLock(false);
				}

			}
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			return null;
		}

		return loadObject;
	}

    /**
     * Same BookScanning call, but with an empty GUID and the barcode; null means no reply, an
     * empty ResultData or a parse error, while an empty list means the server matched no entry or
     * more than one.
     */
    public List<Book> getBookFromBarcode(String barcode) {
        List<Book> books = null;
        String result = ARUtil.getInstance().connServer3(URL,
                BOOK_SCANNING,
                ARUtil.getInstance().getArgsValue(new String[]{"", barcode}),
                BOOK_SCANNING + "Result");
        try {
            if (!TextUtils.isEmpty(result)) {
                result = Cryption.decryption(result);
                JSONObject jo = new JSONObject(result);
                if (jo == null) {
                    return null;
                }
                String realResult = jo.getString("ResultData");
                if (TextUtils.isEmpty(realResult)) {
                    return null;
                }
                books = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(realResult);

                // anything but exactly one entry yields an empty list
                if (jsonArray == null || jsonArray.length() != 1) {
                    return books;
                }
                JSONObject jsobject = jsonArray.getJSONObject(0);
                if (jsobject == null) {
                    return books;
                }

                LoadObject loadObject = new LoadObject();
                loadObject.setGUID(jsobject.getString("BookGUID"));
                loadObject.setISBN(jsobject.getString("BarCode"));
                loadObject.setCoverImagePath(jsobject.getString("bookIconURL"));
                loadObject.setBookName(jsobject.getString("BookName"));
                loadObject.setTotalSize(jsobject.optLong("TotalSize", 0));
                loadObject.setPressID(jsobject.optString("PressID", ""));
                loadObject.setPressName(jsobject.optString("PressName", ""));
                loadObject.setBookType(jsobject.optString("BookType", "0"));
                loadObject.setCreateDate(jsobject.optString("CreateDate", ""));
                loadObject.setFileListURL(jsobject.optString("bookFileList"));
                String bookSeries = jsobject.optString("BookSeries", "");
                loadObject.setSerialNum(bookSeries);
                int bookSeriesLock = jsobject.optInt("isLock", 1);
                if (bookSeriesLock != 0) {
                    loadObject.setSerialLock(true);
                } else {
                    loadObject.setSerialLock(false);
                }
                books.add(loadObject);

            }
        } catch (JSONException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return books;
    }

	/**
	 * getArgsValue2 merges the plain arguments with the JSON object into one argument string; the
	 * decrypted reply is returned unparsed.
	 */
	public String uploadMyPreference(String[] argValues, JSONObject jsonObject) {
		String result = ARUtil.getInstance().connServer4(URL,
				HANDLE_USER_INFO,
                ARUtil.getInstance().getArgsValue2(argValues, jsonObject),
				HANDLE_USER_INFO + "Result", 1);
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}

	/**
	 * Calls SelectUserInfo and returns its decrypted JSON text without parsing.
	 */
	public String getThirdImgPath(String[] argValues) {
		String result = ARUtil.getInstance().connServer3(URL,
				SELECT_USER_INFO,
				ARUtil.getInstance().getArgsValue(argValues),
				SELECT_USER_INFO + "Result");

		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}

	/**
	 * Returns contentText from the first ResultData entry only when HResult is 0; any other code,
	 * an empty reply or bad JSON gives null.
	 */
	public String getShareContent(String[] keyValues) {
		
		String result = ARUtil.getInstance().connServer4(URL,
				GET_SHARE_CONTENT,
				ARUtil.getInstance().getArgsValue(keyValues),
				GET_SHARE_CONTENT + "Result", 1);
		
		String bookText = null;
		
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
			
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("HResult") == 0) {
					JSONArray resultdata = jo.getJSONArray("ResultData");
					bookText = resultdata.getJSONObject(0).optString("contentText");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		return bookText;
		
	}

	public PromptBox getPromptBox(Context context, String[] keyValues) {
		// The cached text is taken as it was stored, still encrypted, so it goes through the same
		// decryption as a fresh reply.
		String result = ARUtil.getInstance().getPromptBoxData(context);

		// fetch from the server only when nothing is cached
		if (TextUtils.isEmpty(result)) {
			result = ARUtil.getInstance().connServer4(URL,
					GET_PROMPT_BOX_PIC,
					ARUtil.getInstance().getArgsValue(keyValues),
					GET_PROMPT_BOX_PIC + "Result", 1);
			// The raw, undecrypted reply is what gets cached, even when it is empty.
			ARUtil.getInstance().savePromptBoxData(context, result);
		}

		PromptBox promptBox = null;

		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);

			try {
				// Created before parsing, so a non-zero HResult or a JSON error returns an empty
				// PromptBox; null comes back only when neither the cache nor the server gave data.
				promptBox = new PromptBox();
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("HResult") == 0) {
					JSONArray resultdata = jo.getJSONArray("ResultData");
					promptBox.setPicLinkContent(resultdata.getJSONObject(0).optString("promptBoxPicLinkContent"));
					promptBox.setPicLinkType(resultdata.getJSONObject(0).optString("promptBoxPicLinkType"));
					promptBox.setPicUrl(resultdata.getJSONObject(0).optString("promptBoxPicUrl"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return promptBox;

	}

	/**
	 * Returns the user's userRanking value from the first ResultData entry; an empty reply or any
	 * JSON error gives 1, and volumeAll is sent as its decimal text.
	 */
	public double ranking(String uuid, String userID, int volumeAll) {

		String result = ARUtil.getInstance().connServer3(URL, RANKING,
				ARUtil.getInstance().getArgsValue(new String[]{uuid, userID,
						String.valueOf(volumeAll)}), RANKING + "Result");
		if (!TextUtils.isEmpty(result)) {
			try {
				result = Cryption.decryption(result);
				JSONObject jo = new JSONObject(result);
				JSONArray jsonArray = jo.getJSONArray("ResultData");

				JSONObject dataInfo = jsonArray.getJSONObject(0);
				if (dataInfo != null) {
					return dataInfo.getDouble("userRanking");

				}

			} catch (JSONException e) {
				return 1;
			}

		}
		return 1;
	}

    public boolean sendDataCollection(String downloadBook, String addUGC, String clickCount, String openBook) {

        boolean isPass = false;
        // nothing to send when every collection is an empty JSON string
        if ("\"\"".equals(downloadBook) && "\"\"".equals(addUGC) && "\"\"".equals(clickCount) && "\"\"".equals(openBook)) {
            return false;
        }
        // getArgsValue1 builds the argument string for the four collections, which the check above
        // treats as JSON text.
        String result = ARUtil.getInstance().connServer3(URL,
                DATA_COLLECTION,
                ARUtil.getInstance().getArgsValue1(new String[]{downloadBook, addUGC, clickCount, openBook}),
                DATA_COLLECTION + "Result");
        try {
            if (!TextUtils.isEmpty(result)) {

                result = Cryption.decryption(result);
                JSONObject jo = new JSONObject(result);
                // Read as in feedBack: missing or positive HResult means failure, 0 means success,
                // and a negative code leaves false because the minus sign fails isDigitsOnly.
                String Hresult = jo.optString("HResult", "1");
                if (TextUtils.isDigitsOnly(Hresult)) {
                    int value = Integer.parseInt(Hresult);
                    isPass = value > 0 ? false : true;
                }
            }
        } catch (JSONException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }

        return isPass;
    }


	/**
	 * Generic call for a caller-named service method through connServer4 with a last argument of
	 * 1; returns the decrypted text unparsed.
	 */
	public String requestServerForInformationByPageUrl(String methodName, String[] argValues) {
		String result = ARUtil.getInstance().connServer4(URL,
				methodName,
				ARUtil.getInstance().getArgsValue(argValues),
				methodName + "Result", 1);

		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}

    /**
     * Same path as requestServerForInformationByPageUrl: caller-named method, last argument 1,
     * decrypted text returned.
     */
    public String requestServerForColorEgg(String methodName, String[] argValues) {
        String result = ARUtil.getInstance().connServer4(URL,
                methodName,
                ARUtil.getInstance().getArgsValue(argValues),
                methodName + "Result", 1);

        if (!TextUtils.isEmpty(result)) {
            result = Cryption.decryption(result);
        }
        return result;
    }

	/**
	 * Differs from the generic calls only in passing 2 as connServer4's last argument.
	 */
	public String requestServerForActivation(String methodName, String[] argValues) {
		String result = ARUtil.getInstance().connServer4(URL,
				methodName,
				ARUtil.getInstance().getArgsValue(argValues),
				methodName + "Result", 2);

		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}
	
	/**
	 * Goes through this class's own POST helper instead of ARUtil, with the caller's version sent
	 * as a form field; a null result from the helper is returned as it is.
	 */
	public String requestServerByPost(String methodName, String[] argValues, int version) {
		String result = connServerByPost(URL,
				methodName,
				ARUtil.getInstance().getArgsValue(argValues),
				methodName + "Result", version);
		
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}
	
	/**
	 * Same as the page-URL call: connServer4 with a last argument of 1, decrypted text returned
	 * unparsed.
	 */
	public String requestServer(String methodName, String[] argValues) {
		String result = ARUtil.getInstance().connServer4(URL,
				methodName,
				ARUtil.getInstance().getArgsValue(argValues),
				methodName + "Result", 1);
		
		if (!TextUtils.isEmpty(result)) {
			result = Cryption.decryption(result);
		}
		return result;
	}
	
	/**
	 * Posts the form fields version, dataType=json and para to URL/methodName and returns the
	 * unwrapped response body, or null on a non-200 status or any exception.
	 */
	private String connServerByPost(String strUrl, String methodName, String param, String resultKey, int version) {
		String rslt = null;
		String uriAPI = strUrl + "/" + methodName;
		
		// mHttpRequest is shared by every call on this instance, so the request still held from
		// the previous call is aborted before the field is replaced.
		if (mHttpRequest != null) {
			mHttpRequest.abort();
		}

		mHttpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", String.valueOf(version)));
		params.add(new BasicNameValuePair("dataType", "json"));
		params.add(new BasicNameValuePair("para", param));
		
		try {
			// The form is encoded as UTF-8; a fresh client is built for each call with
			// NETWORK_DELAY for both timeouts.
			mHttpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, NETWORK_DELAY);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NETWORK_DELAY);
			HttpResponse httpResponse = client.execute(mHttpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				rslt = EntityUtils.toString(httpResponse.getEntity());
				// strip the surrounding <string ...>...</string> XML wrapper
				if (!TextUtils.isEmpty(rslt)) {
					String startMark = "\">";
					String endMark = "</string>";
					if (rslt.contains(startMark) && rslt.contains(endMark)) {
						// For a body like <string xmlns="x">ABC</string>, the text starts two
						// characters past the first quote-and-bracket and ends at the last closing
						// tag, leaving "ABC"; a body lacking either mark is returned whole.
						int start = rslt.indexOf(startMark) + 2;
						int end = rslt.lastIndexOf(endMark);
						rslt = rslt.substring(start, end);
					}
				}
			} else {
				// The status line is logged and rslt stays null, which the caller treats as an
				// empty reply.
				MXRDebug.printError("Error Response: " + httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rslt;
	}
}
