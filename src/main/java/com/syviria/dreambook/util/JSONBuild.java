/*
 * Reads and rewrites JSON files on device storage: book marker configs (3D buttons, DIY pages,
 * custom markers, DIY book info), a usage log in dataCollection.json, a per-book record of cleared
 * page marks, and decrypted bookstore listings turned into model objects. Each edit of an existing
 * file follows one cycle: getMarkerJSON parses the whole file into a JSONObject, the method
 * changes it in memory, and saveJSONFile writes the whole text back. Bookstore reads go through
 * getDecryptionJSON instead, which decrypts the file text before parsing. The class keeps no
 * per-instance data, so the only state shared between calls is the files themselves, reached
 * through the instance from getInstance. Most writers need their file to exist already;
 * createJSONFile, createCustomMarkerJSONFile, addDIYMarkers and saveMarkClickState create one when
 * it is absent.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.BookStoreTag;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.StoreBookGroup;
import com.syviria.dreambook.model.Vector3D;
import com.syviria.dreambook.util.db.JsonPurchaseMgr;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description 读取json文件
 */
public class JSONBuild
{
    /**
     * The single shared instance, made on the first getInstance call; every caller works on the
     * same files through it.
     */
    private static JSONBuild mInstance = null;

    /**
     * Synchronized so that two threads calling at the same moment during first use cannot each
     * construct an instance; later calls just return the stored one.
     */
    public synchronized static JSONBuild getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new JSONBuild();
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private JSONBuild()
    {

    }

    /**
     * Creates the marker config at filePath holding only {"markId": markId as text} when the file
     * doesn't exist. An existing file is left untouched and still yields true. False for an empty
     * path, or when creation or the first write throws. Example: markId 12 writes {"markId":"12"},
     * a string, not a number.
     */
    public boolean createJSONFile(String filePath, int markId)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file != null && !file.exists())
            {
                try
                {
                    // The file is made empty first; saveJSONFile then writes the text into it.
                    FileOperator.newFile(filePath);
                    JSONObject jsonObject = new JSONObject();
                    if (jsonObject != null)
                    {
                        jsonObject.put("markId", String.valueOf(markId));
                    }
                    saveJSONFile(filePath, jsonObject.toString());
                } catch (JSONException e)
                {
                    Log.e("DreamBook", "JSONBuild createJSONFile JSONException error.");
                    return result;
                } catch (Exception e)
                {
                    Log.e("DreamBook", "JSONBuild createJSONFile Exception error.");
                    return result;
                }
            }

            // Reached both after a successful creation and when the file already existed.
            result = true;
        }

        return result;
    }

    /**
     * Appends one button entry to the "btns" array of the existing marker config and rewrites the
     * file. False when the path is empty, button3D is null, or the config can't be read or parsed.
     * Nothing checks actionId here, so repeated calls with the same button add duplicate entries.
     */
    public boolean addButton3D(String filePath, String marker, Button3D button3D)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(filePath) && button3D != null)
        {
            JSONObject jsonObject = getMarkerJSON(filePath);
            if (jsonObject != null)
            {
                // A config with no buttons yet gets a fresh array, which the put below attaches
                // under "btns".
                JSONArray jsonArray = jsonObject.optJSONArray("btns");
                if (jsonArray == null)
                {
                    jsonArray = new JSONArray();
                }

                JSONObject jObject = new JSONObject();
                try
                {
                    if (jObject != null)
                    {
                        Vector3D pos = button3D.getPosition();
                        // The marker text is cut out of the URL, so the stored URL is what lies
                        // outside the marker path. Example: URL "/sd/books/b1/img.png" with marker
                        // "/sd/books/b1/" stores "img.png". Every occurrence is removed, not only
                        // a leading one.
                        jObject.put("url",
                                button3D.getUrl().replace(marker, ""));
                        jObject.put("type", button3D.getType());
                        jObject.put("btn_y", pos.getY());
                        jObject.put("source", button3D.getSource());
                        jObject.put("actionId", button3D.getID());
                        jObject.put("btn_x", pos.getX());

                        jsonArray.put(jObject);
                        jsonObject.put("btns", jsonArray);
                    }

                    // The whole config, including the new entry, replaces the file contents.
                    saveJSONFile(filePath, jsonObject.toString());

                    result = true;
                } catch (JSONException e)
                {
                    Log.e("DreamBook", "JSONBuild addButton3D JSONException error.");
                }
            }

        }

        return result;
    }

    /**
     * 保存到指定路径JSON文件
     * 
     * @param filePath
     * @param jsonContent
     */
    private void saveJSONFile(String filePath, String jsonContent)
    {
        // Writes the whole text in one go. FileWriter opened without append replaces any earlier
        // content. An empty path or empty content writes nothing. An IOException is only logged
        // and is not passed back to the caller.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(jsonContent))
        {
            try
            {
                @SuppressWarnings("resource")
                FileWriter writer = new FileWriter(filePath);

                writer.write(jsonContent);
                writer.flush();
                writer.close();
            } catch (IOException e)
            {
                Log.e("DreamBook", "JSONBuild saveJSONFile IOException error.");
            }
        }
    }

    /**
     * Looks for the "btns" entry whose actionId equals button3D.getID() and overwrites its btn_x
     * and btn_y with the button's current position. It then rewrites the whole file and returns at
     * the first match. The other stored fields (url, type, source) stay as they were when the
     * button was added.
     */
    public boolean editButton3D(String filePath, Button3D button3D)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(filePath) && button3D != null)
        {
            JSONObject jsonObject = getMarkerJSON(filePath);
            if (jsonObject != null)
            {
                JSONArray jsonArray = jsonObject.optJSONArray("btns");
                if (jsonArray != null)
                {
                    JSONObject jObject;// 用来保存json文件里面的buttons3d对象
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            jObject = (JSONObject) jsonArray.get(i);
                            if (jObject != null)
                            {
                                // equals compares the stored value object with the id object as
                                // returned by getID, so both must be of the same Java type to
                                // count as a match.
                                if (jObject.opt("actionId").equals(
                                        button3D.getID()))
                                {
                                    Vector3D pos = button3D.getPosition();
                                    jObject.put("btn_x", pos.getX());
                                    jObject.put("btn_y", pos.getY());

                                    // Saved inside the loop because the method returns straight
                                    // after the first match; later entries with the same actionId
                                    // are not changed.
                                    saveJSONFile(filePath, jsonObject.toString());
                                    return true;
                                }
                            }
                        } catch (JSONException e)
                        {
                            Log.e("DreamBook", "JSONBuild editButton3D JSONException error.");
                        }
                    }

                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Finds the first "btns" entry whose actionId matches button3D.getID(), replaces the array
     * with a copy that lacks that entry, and rewrites the file. Matching follows the same equals
     * rule as in editButton3D.
     */
    public boolean removeButton3D(String filePath, Button3D button3D)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(filePath) && button3D != null)
        {
            JSONObject jsonObject = getMarkerJSON(filePath);
            if (jsonObject != null)
            {
                JSONArray jsonArray = jsonObject.optJSONArray("btns");
                if (jsonArray != null)
                {
                    JSONObject jObject;// 用来保存json文件里面的buttons3d对象
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            jObject = (JSONObject) jsonArray.get(i);
                            if (jObject != null)
                            {
                                if (jObject.opt("actionId").equals(
                                        button3D.getID()))
                                {
                                    // removeJSONArray builds a new array rather than editing in
                                    // place, and jsonObject.put swaps it in under the same key.
                                    // Returning right after this means the loop never reads the
                                    // replaced array again.
                                    jsonObject.put("btns",
                                            removeJSONArray(jsonArray, i));
                                    saveJSONFile(filePath, jsonObject.toString());
                                    return true;
                                }
                            }
                        } catch (JSONException e)
                        {
                            Log.e("DreamBook", "JSONBuild removeButton3D JSONException error.");
                        }
                    }
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Reads and parses the whole file at filePath into a JSONObject; this is the read step for all
     * marker, data-collection and mark-click methods. Null when the path is empty, the file is
     * missing or empty, the text is not valid JSON, or the top-level value is not an object. In
     * that last case the cast throws and the general catch logs it.
     */
    private JSONObject getMarkerJSON(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return null;
        }

        File file = new File(filePath);
        if (file == null || !file.exists())
        {
            return null;
        }

        JSONObject jsonObject = null;
        try
        {
            // Plain-text read through JSONParse; unlike getDecryptionJSON, no decryption is
            // applied here.
            String strResult = JSONParse.getInstance().getStringFromFilePath(filePath);
            if (TextUtils.isEmpty(strResult))
            {
                return null;
            }

            JSONTokener jsonParser = new JSONTokener(strResult);
            if (jsonParser != null)
            {
                jsonObject = (JSONObject) jsonParser.nextValue();
            }
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild getMarkerJSON JSONException error.");
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild getMarkerJSON Exception error.");
        }

        return jsonObject;
    }

    /**
     * Appends one click record with book, page and button type to the "Para3" array of
     * dataCollection.json. Book, page, user and device must be non-empty; buttonType is not
     * checked. The file must already exist; otherwise getMarkerJSON yields null, nothing is
     * recorded and the result is false.
     */
    public boolean addHotPointClick(String bookGuid, String pageNum, String buttonType,
            boolean isOnline, String userId, String deviceId)
    {
        boolean result = false;

        if (TextUtils.isEmpty(bookGuid) || TextUtils.isEmpty(pageNum) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(deviceId))
        {
            return result;
        }

        // The path is fixed under the app root. All four collectors and parseDataStatistics share
        // this one file, so each append rewrites the records of all four arrays.
        String filePath = MXRConstant.APP_ROOT_PATH + "dataCollection.json";
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject != null)
        {
            JSONArray jsonArray = jsonObject.optJSONArray("Para3");
            if (jsonArray == null)
            {
                jsonArray = new JSONArray();
            }

            JSONObject jObject = new JSONObject();
            try
            {
                if (jObject != null)
                {
                    jObject.put("BOOKGUID", bookGuid);
                    jObject.put("USEID", userId);
                    jObject.put("DEVICE", deviceId);
                    jObject.put("PAGE", pageNum);
                    jObject.put("BUTTONTYPE", buttonType);
                    // The online state is stored as the text "1" or "0", not as a JSON boolean.
                    if (isOnline)
                    {
                        jObject.put("ISONLINE", "1");
                    }
                    else
                    {
                        jObject.put("ISONLINE", "0");
                    }
                    // TIME is local wall-clock text in the form yyyy-MM-dd HH:mm:ss from
                    // getTimeFromMillis; no time zone is stored with it.
                    jObject.put("TIME",
                            getTimeFromMillis(System.currentTimeMillis()));

                    jsonArray.put(jObject);
                    jsonObject.put("Para3", jsonArray);
                }

                saveJSONFile(filePath, jsonObject.toString());
                result = true;
            } catch (JSONException e)
            {
                Log.e("DreamBook", "JSONBuild addHotPointClick JSONException error.");
            }
        }

        return result;
    }

    /**
     * Same append cycle as addHotPointClick, but into "Para2" with UGCTYPE in place of BUTTONTYPE
     * and ISONLINE. ugcType is not checked for emptiness.
     */
    public boolean addUGCClick(String bookGuid, String pageNum, String ugcType, String userId,
            String deviceId)
    {
        boolean result = false;

        if (TextUtils.isEmpty(bookGuid) || TextUtils.isEmpty(pageNum) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(deviceId))
        {
            return result;
        }

        String filePath = MXRConstant.APP_ROOT_PATH + "dataCollection.json";
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject != null)
        {
            JSONArray jsonArray = jsonObject.optJSONArray("Para2");
            if (jsonArray == null)
            {
                jsonArray = new JSONArray();
            }

            JSONObject jObject = new JSONObject();
            try
            {
                if (jObject != null)
                {
                    jObject.put("BOOKGUID", bookGuid);
                    jObject.put("USEID", userId);
                    jObject.put("DEVICE", deviceId);
                    jObject.put("PAGE", pageNum);
                    jObject.put("UGCTYPE", ugcType);
                    jObject.put("TIME",
                            getTimeFromMillis(System.currentTimeMillis()));

                    jsonArray.put(jObject);
                    jsonObject.put("Para2", jsonArray);
                }

                saveJSONFile(filePath, jsonObject.toString());
                result = true;
            } catch (JSONException e)
            {
                Log.e("DreamBook", "JSONBuild addUGCClick JSONException error.");
            }
        }

        return result;
    }

    /**
     * Same cycle into "Para1", with only book, user, device and time; no page field is stored.
     */
    public boolean addDownloadClick(String bookGuid, String userId, String deviceId)
    {
        boolean result = false;

        if (TextUtils.isEmpty(bookGuid) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId))
        {
            return result;
        }

        String filePath = MXRConstant.APP_ROOT_PATH + "dataCollection.json";
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject != null)
        {
            JSONArray jsonArray = jsonObject.optJSONArray("Para1");
            if (jsonArray == null)
            {
                jsonArray = new JSONArray();
            }

            JSONObject jObject = new JSONObject();
            try
            {
                if (jObject != null)
                {
                    jObject.put("BOOKGUID", bookGuid);
                    jObject.put("USEID", userId);
                    jObject.put("DEVICE", deviceId);
                    jObject.put("TIME",
                            getTimeFromMillis(System.currentTimeMillis()));

                    jsonArray.put(jObject);
                    jsonObject.put("Para1", jsonArray);
                }

                saveJSONFile(filePath, jsonObject.toString());
                result = true;
            } catch (JSONException e)
            {
                Log.e("DreamBook", "JSONBuild addDownloadClick JSONException error.");
            }
        }

        return result;
    }

    /**
     * Adds {"BOOKGUID": bookGuid} to "Para4". Unlike the other three collectors, it stores no
     * user, device or time.
     */
    public boolean addOpenBook(String bookGuid)
    {
        boolean result = false;

        if (TextUtils.isEmpty(bookGuid))
        {
            return false;
        }

        String filePath = MXRConstant.APP_ROOT_PATH + "dataCollection.json";
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject != null)
        {
            JSONArray jsonArray = jsonObject.optJSONArray("Para4");
            if (jsonArray == null)
            {
                jsonArray = new JSONArray();
            }

            JSONObject jObject = new JSONObject();
            try
            {
                if (jObject != null)
                {
                    jObject.put("BOOKGUID", bookGuid);

                    jsonArray.put(jObject);
                    jsonObject.put("Para4", jsonArray);
                }

                saveJSONFile(filePath, jsonObject.toString());

                result = true;
            } catch (JSONException e)
            {
                Log.e("DreamBook", "JSONBuild addOpenBook JSONException error.");
            }
        }

        return result;
    }

    /**
     * Returns each of the arrays Para1 to Para4 of dataCollection.json as its JSON text, keyed by
     * the array name. Null only when the file can't be read or parsed; otherwise the map always
     * holds exactly those four keys.
     */
    public Map<String, String> parseDataStatistics()
    {
        String filePath = MXRConstant.APP_ROOT_PATH + "dataCollection.json";
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject != null)
        {
            Map<String, String> dataMap = new HashMap<String, String>();
            JSONArray jsonArray = jsonObject.optJSONArray("Para1");
            if (jsonArray != null)
            {
                dataMap.put("Para1", jsonArray.toString());
            }
            else
            {
                // A missing array is stored as a quoted empty string (two double-quote characters)
                // instead of array text. The same holds for the three keys below.
                dataMap.put("Para1", "\"\"");
            }

            jsonArray = jsonObject.optJSONArray("Para2");
            if (jsonArray != null)
            {
                dataMap.put("Para2", jsonArray.toString());
            }
            else
            {
                dataMap.put("Para2", "\"\"");
            }

            jsonArray = jsonObject.optJSONArray("Para3");
            if (jsonArray != null)
            {
                dataMap.put("Para3", jsonArray.toString());
            }
            else
            {
                dataMap.put("Para3", "\"\"");
            }

            jsonArray = jsonObject.optJSONArray("Para4");
            if (jsonArray != null)
            {
                dataMap.put("Para4", jsonArray.toString());
            }
            else
            {
                dataMap.put("Para4", "\"\"");
            }

            return dataMap;
        }

        return null;
    }

    /**
     * Builds the bookstore list for one fragment type. It picks that type's decrypted listing
     * file, turns each category in "ResultData" into rows of up to three books, and unlocks books
     * found in the logged-in user's purchase history. Null for a null or unmapped type; otherwise
     * a list, which is empty when the file is missing or unreadable.
     */
    public List<StoreBookGroup> getStoreBookGroups(Context context,
            MXRConstant.FRAGMENT_TYPE storeBookFragmentType)
    {
        if (storeBookFragmentType == null)
        {
            return null;
        }

        String filePath = null;
        // Each handled type maps to its own file name under the bookstore folder. Any other type
        // leaves filePath null, which ends in null below.
        switch (storeBookFragmentType)
        {
            case RECOMMEND_BOOK:
            {
                filePath = ARUtil.getInstance().getBookstoreFolder() + "1";
                break;
            }
            case BOOK_4D:
            {
                filePath = ARUtil.getInstance().getBookstoreFolder() + "3";
                break;
            }
            case TEXTBOOK_4D:
            {
                filePath = ARUtil.getInstance().getBookstoreFolder() + "2";
                break;
            }
            case STORE_4D:
            {
                filePath = ARUtil.getInstance().getBookstoreFolder() + "4";
                break;
            }
            default:
                break;
        }

        if (TextUtils.isEmpty(filePath))
        {
            return null;
        }

        List<StoreBookGroup> storeBookGroups = new ArrayList<StoreBookGroup>();
        JSONObject jObject = getDecryptionJSON(filePath);
        if (jObject != null)
        {
            // Categories are the elements of "ResultData"; a file without that array yields an
            // empty list.
            JSONArray resultData = jObject.optJSONArray("ResultData");
            if (resultData != null)
            {
                // The user id is fetched even when no purchase file exists; it is used only for
                // the history lookup.
                int userId = MXRDBManager.getInstance(context).getLoginUserID();
                HashMap<String, StoreBook> purchaseHisBooks = null;

                // Without a context or a purchase file, the history stays null and every book
                // keeps its lock flags as parsed.
                if (context != null && JsonPurchaseMgr.getInstance().isFileExist(context))
                {
                    purchaseHisBooks = JsonPurchaseMgr.getInstance().getPurchaseHistory(context, userId);
                }

                for (int i = 0; i < resultData.length(); i++)
                {
                    try
                    {
                        // A bad category (no "data" array, or a non-object element) throws here.
                        // The catch logs it and moves on to the next category, keeping any rows
                        // already added for this one.
                        JSONObject dataObject = resultData.getJSONObject(i);
                        StoreBookGroup storeBookGroup = null;
                        JSONArray jsonArrayData = dataObject.getJSONArray("data");
                        if (jsonArrayData != null)
                        {
                            for (int j = 0; j < jsonArrayData.length(); j++)
                            {
                                // every group holds at most three books; only the first carries the name and type
                                if (0 == j % 3)
                                {
                                    storeBookGroup = new StoreBookGroup();

                                    // Worked example: a category with 7 books creates rows at j =
                                    // 0, 3 and 6, holding 3, 3 and 1 books. Only the row made at j
                                    // = 0 gets dataName and dataType, defaulting to "分类" and
                                    // "hot".
                                    if (0 == j)
                                    {
                                        storeBookGroup.setGroupName(dataObject.optString(
                                                "dataName", "分类"));
                                        storeBookGroup.setGroupType(dataObject.optString(
                                                "dataType", "hot"));
                                    }
                                    // The row joins the list as soon as it is created, so books
                                    // added to it afterwards appear there without being added
                                    // again.
                                    storeBookGroups.add(storeBookGroup);
                                }

                                // This reuses the root variable jObject. resultData was already
                                // taken from the root, so nothing reads the root after this point.
                                jObject = jsonArrayData.getJSONObject(j);
                                StoreBook storeBook = ARUtil.getInstance().parseStoreBook(jObject);
                                if (storeBook != null)
                                {
                                    if (purchaseHisBooks != null)
                                    {
                                        // The purchase history is keyed by GUID. A hit clears both
                                        // lock flags, whatever the listing said.
                                        StoreBook purchaseHisBook = purchaseHisBooks.get(storeBook
                                                .getGUID());
                                        if (purchaseHisBook != null)
                                        {
                                            storeBook.setSerialLock(false);
                                            storeBook.setIsLock(false);
                                        }
                                    }

                                    // A book that parseStoreBook rejects (null) is skipped but
                                    // still takes its slot in the j % 3 count, so a row may end up
                                    // with fewer than three books.
                                    storeBookGroup.addStoreBook(storeBook);
                                }
                            }
                        }
                    } catch (JSONException e)
                    {
                        Log.e("DreamBook", "JSONBuild getStoreBookGroups Exception error");
                    }
                }
            }
        }

        return storeBookGroups;
    }

    /**
     * Reads the decrypted "bookstoreTag" file into tag objects, one per "ResultData" element.
     * Always returns a list, which is empty when the file is missing, unreadable or has no
     * ResultData.
     */
    public List<BookStoreTag> getBookStoreTag()
    {
        List<BookStoreTag> tags = new ArrayList<BookStoreTag>();
        String filePath = ARUtil.getInstance().getBookstoreFolder() + "bookstoreTag";

        JSONObject jObject = getDecryptionJSON(filePath);
        if (jObject != null)
        {
            JSONArray resultData = jObject.optJSONArray("ResultData");
            if (resultData != null)
            {
                for (int i = 0; i < resultData.length(); i++)
                {
                    try
                    {
                        // getJSONObject throws for a non-object element; that element is logged
                        // and skipped, and the loop goes on.
                        JSONObject dataObject = resultData.getJSONObject(i);
                        if (dataObject != null)
                        {
                            BookStoreTag tag = new BookStoreTag();
                            tag.setTagID(dataObject.optString("tagId", "1"));
                            tag.setTagName(dataObject.optString("tagName", "Book"));
                            tags.add(tag);
                        }

                    } catch (JSONException e)
                    {
                        Log.e("DreamBook", "JSONBuild getBookStoreTag Exception error");
                    }
                }
            }
        }

        return tags;
    }

    /********************************************************************************************************/
    /* 解密函数部分 */
    /********************************************************************************************************/
    private JSONObject getDecryptionJSON(String filePath)
    {
        // Same read steps as getMarkerJSON, except that the raw text comes from FileOperator and
        // passes through Cryption.decryption before parsing. Any failure gives null, including an
        // exception from decryption or a top-level value that is not an object.
        if (TextUtils.isEmpty(filePath))
        {
            return null;
        }

        File file = new File(filePath);
        if (file == null || !file.exists())
        {
            return null;
        }

        JSONObject jsonObject = null;
        String strResult = "";
        try
        {
            strResult = FileOperator.getStringFromFilePath(filePath);
            if (TextUtils.isEmpty(strResult))
            {
                return null;
            }

            // The text is decrypted first and only the result is tokenized; an exception thrown by
            // decryption lands in the general catch.
            strResult = Cryption.decryption(strResult);
            JSONTokener jsonParser = new JSONTokener(strResult);
            if (jsonParser != null)
            {
                jsonObject = (JSONObject) jsonParser.nextValue();
            }
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild getMarkerJSON JSONException error.");
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild getMarkerJSON Exception error.");
        }

        return jsonObject;
    }

    /********************************************************************************************************/
    /* build 及 remove 函数部分 */
    /********************************************************************************************************/

    /**
     * The pages of a DIY book from its marker config ({"markers":[{"url":..., "num":...}]}), in
     * page order; empty when the file is missing or unreadable.
     */
    public List<com.syviria.oldapp.dreambook.model.PageMarker> getDIYMarkers(String filePath)
    {
        List<com.syviria.oldapp.dreambook.model.PageMarker> markers = new ArrayList<com.syviria.oldapp.dreambook.model.PageMarker>();
        JSONObject jsonObject = getMarkerJSON(filePath);
        // A missing file, or a config without "markers", leaves the list empty rather than null,
        // so callers can loop over it directly.
        JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("markers");
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // optJSONObject skips non-object elements. A missing url reads as "" and a missing
                // num as 0.
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null)
                {
                    com.syviria.oldapp.dreambook.model.PageMarker marker = new com.syviria.oldapp.dreambook.model.PageMarker();
                    marker.setURL(item.optString("url"));
                    marker.setNum(item.optInt("num"));
                    markers.add(marker);
                }
            }
        }
        return markers;
    }

    /** The highest "num" of the DIY book's markers; 0 when it has none. */
    public int getDIYBookMaxIndex(String filePath)
    {
        // Starting at 0 means an empty or missing config gives 0, so the first page added by
        // addDIYMarkers gets num 1. Example: nums 1, 2 and 5 give 5.
        int max = 0;
        for (com.syviria.oldapp.dreambook.model.PageMarker marker : getDIYMarkers(filePath))
        {
            max = Math.max(max, marker.getNum());
        }
        return max;
    }

    /**
     * Inserts a page with the image at position index of the DIY book's markers (the end when
     * index is past it), numbered one above the highest number so far; the config file is created
     * when absent.
     */
    public boolean addDIYMarkers(String filePath, String imagePath, int index)
    {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(imagePath))
        {
            return false;
        }
        try
        {
            // When the config can't be read, an empty file is made and the markers start from an
            // empty array.
            JSONObject jsonObject = getMarkerJSON(filePath);
            if (jsonObject == null)
            {
                FileOperator.newFile(filePath);
                jsonObject = new JSONObject();
            }
            JSONArray old = jsonObject.optJSONArray("markers");
            if (old == null)
            {
                old = new JSONArray();
            }
            JSONObject marker = new JSONObject();
            marker.put("url", imagePath);
            // getDIYBookMaxIndex reads the file again before this method writes it, so the number
            // reflects the markers already stored. On a just-created empty file it reads 0 and the
            // new page gets num 1. The num does not depend on position: inserting at index 0 into
            // nums 1, 2, 3 stores num 4 at the front.
            marker.put("num", getDIYBookMaxIndex(filePath) + 1);
            // Clamped into 0..length. With 3 markers, index 5 gives 3 (append) and index -2 gives
            // 0 (front).
            int position = Math.max(0, Math.min(index, old.length()));
            JSONArray markers = new JSONArray();
            // Copies into a new array, placing the new marker just before the element currently at
            // position. Example: [a, b, c] with position 1 gives [a, new, b, c].
            for (int i = 0; i < old.length(); i++)
            {
                if (i == position)
                {
                    markers.put(marker);
                }
                markers.put(old.get(i));
            }
            // The loop never reaches i == length, so the append case is handled here; either way
            // exactly one copy of the marker is added.
            if (position == old.length())
            {
                markers.put(marker);
            }
            jsonObject.put("markers", markers);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild addDIYMarkers Exception error.");
            return false;
        }
    }

    /**
     * Points the DIY book's marker at position index (0 is the cover) at another image; false
     * when the config or the position is missing.
     */
    public boolean replaceMarkerUrl(String filePath, String imagePath, int index)
    {
        // Each lookup falls through to null when the config, the array or the element is missing.
        // optJSONObject also gives null for an index outside the array, negative ones included.
        JSONObject jsonObject = getMarkerJSON(filePath);
        JSONArray markers = jsonObject == null ? null : jsonObject.optJSONArray("markers");
        JSONObject marker = markers == null ? null : markers.optJSONObject(index);
        if (marker == null || TextUtils.isEmpty(imagePath))
        {
            return false;
        }
        try
        {
            // marker is the object held inside jsonObject's array, so changing it changes the tree
            // that is saved next.
            marker.put("url", imagePath);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild replaceMarkerUrl JSONException error.");
            return false;
        }
    }

    /**
     * What the DIY book keeps about the page numbered pageNum, at position index of its marker
     * config: the page's picture (when it lies in the book's folder) and the pages the user added
     * after it (the book's custom-marker config). The marker entry itself stays (removeDIYPageByIndex).
     */
    public boolean removeDIYInfoByIndex(Context context, String filePath, int pageNum, int index)
    {
        // The book folder is taken as two levels above the config file: /a/book/m/file gives
        // /a/book. A path with fewer levels gives null, and the method returns false.
        File markersDir = TextUtils.isEmpty(filePath) ? null : new File(filePath).getParentFile();
        File bookDir = markersDir == null ? null : markersDir.getParentFile();
        if (bookDir == null)
        {
            return false;
        }
        JSONObject jsonObject = getMarkerJSON(filePath);
        JSONArray markers = jsonObject == null ? null : jsonObject.optJSONArray("markers");
        JSONObject marker = markers == null ? null : markers.optJSONObject(index);
        String url = marker == null ? null : marker.optString("url", null);
        // Only pictures inside the book folder are deleted. With book folder /a/book,
        // "/a/book/img/3.png" is removed and "/a/other/3.png" is kept. The trailing separator
        // keeps "/a/book2/..." from matching.
        if (!TextUtils.isEmpty(url) && url.startsWith(bookDir.getAbsolutePath() + File.separator))
        {
            FileOperator.delFile(url);
        }
        // The custom-marker cleanup runs whether or not a marker or picture was found; pageNum is
        // passed as the custom marker's pageIndex.
        String customConfig = ARUtil.getInstance().getCustomMarkerConfigPath(bookDir.getAbsolutePath());
        if (new File(customConfig).exists())
        {
            removeCustomMarker(customConfig, pageNum);
        }
        // True only when the marker entry at index existed, even if no picture was deleted.
        return marker != null;
    }

    /** File of the pages whose mark has been cleared, per book: {"&lt;guid&gt;": ["&lt;pageIndex&gt;", ...]}. */
    private static final String MARK_CLICK_FILE = MXRConstant.APP_ROOT_PATH + "markClick.json";

    /** Whether the page's mark of the book has been cleared (saveMarkClickState). */
    public boolean getMarkClickState(String bookGuid, String pageIndex)
    {
        // Reads the whole mark file on every call. A missing file, a null guid or an absent array
        // all mean not cleared. The comparison is by text, so a page stored as the number 3
        // matches pageIndex "3" through optString.
        JSONObject jsonObject = getMarkerJSON(MARK_CLICK_FILE);
        JSONArray pages = (jsonObject == null || bookGuid == null) ? null : jsonObject.optJSONArray(bookGuid);
        if (pages != null && pageIndex != null)
        {
            for (int i = 0; i < pages.length(); i++)
            {
                if (pageIndex.equals(pages.optString(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** Records that the page's mark of the book is cleared. */
    public boolean saveMarkClickState(String bookGuid, String pageIndex)
    {
        if (TextUtils.isEmpty(bookGuid) || TextUtils.isEmpty(pageIndex))
        {
            return false;
        }
        // Checking membership first keeps each page at most once in its book's array, so repeated
        // saves don't grow the file.
        if (getMarkClickState(bookGuid, pageIndex))
        {
            return true;
        }
        try
        {
            // This is a second read of the same file after getMarkClickState. A missing file is
            // created empty, and the data starts as a new object.
            JSONObject jsonObject = getMarkerJSON(MARK_CLICK_FILE);
            if (jsonObject == null)
            {
                FileOperator.newFile(MARK_CLICK_FILE);
                jsonObject = new JSONObject();
            }
            JSONArray pages = jsonObject.optJSONArray(bookGuid);
            if (pages == null)
            {
                pages = new JSONArray();
            }
            pages.put(pageIndex);
            jsonObject.put(bookGuid, pages);
            saveJSONFile(MARK_CLICK_FILE, jsonObject.toString());
            return true;
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild saveMarkClickState Exception error.");
            return false;
        }
    }

    /** Takes the page at position index out of the DIY book's markers; false when it has none there. */
    public boolean removeDIYPageByIndex(String filePath, int index)
    {
        // Bounds are checked up front, so a negative or too-large index leaves the file untouched
        // and returns false.
        JSONObject jsonObject = getMarkerJSON(filePath);
        JSONArray old = jsonObject == null ? null : jsonObject.optJSONArray("markers");
        if (old == null || index < 0 || index >= old.length())
        {
            return false;
        }
        try
        {
            // The array is rebuilt without the element. The remaining markers keep their order and
            // their num values, which are not renumbered. Example: nums 1, 2, 3 with index 1
            // removed leave 1, 3.
            JSONArray markers = new JSONArray();
            for (int i = 0; i < old.length(); i++)
            {
                if (i != index)
                {
                    markers.put(old.get(i));
                }
            }
            jsonObject.put("markers", markers);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild removeDIYPageByIndex JSONException error.");
            return false;
        }
    }

    /**
     * Stores the DIY book's guid and info (name, cover, creator) in its marker config as
     * "bookGuid" and "diyInfo": {"bookName", "bookCover", "bookCreatorName"}.
     */
    public boolean addLocalDIYBookInfo(String filePath, String bookGuid,
            com.syviria.oldapp.dreambook.model.DIYBookInfo info)
    {
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject == null || info == null)
        {
            return false;
        }
        try
        {
            // The whole "diyInfo" object is replaced, dropping any other keys it held. bookGuid
            // goes at the top level beside "markers". The config must already exist.
            JSONObject diyInfo = new JSONObject();
            diyInfo.put("bookName", info.getBookName());
            diyInfo.put("bookCover", info.getBookCover());
            diyInfo.put("bookCreatorName", info.getBookCreatorName());
            jsonObject.put("bookGuid", bookGuid);
            jsonObject.put("diyInfo", diyInfo);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild addLocalDIYBookInfo JSONException error.");
            return false;
        }
    }

    /** Changes the name and creator in the DIY book's stored info (see addLocalDIYBookInfo). */
    public boolean alterDIYInfo(String filePath, String bookName, String creatorName)
    {
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject == null)
        {
            return false;
        }
        try
        {
            // Unlike addLocalDIYBookInfo, this keeps the existing object, so "bookCover" and any
            // other keys survive. A config without diyInfo gets a new object holding just the two
            // fields.
            JSONObject diyInfo = jsonObject.optJSONObject("diyInfo");
            if (diyInfo == null)
            {
                diyInfo = new JSONObject();
            }
            diyInfo.put("bookName", bookName);
            diyInfo.put("bookCreatorName", creatorName);
            jsonObject.put("diyInfo", diyInfo);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild alterDIYInfo JSONException error.");
            return false;
        }
    }

    /**
     * Creates the custom-marker config ({"customMarkers":[]}) when it does not exist yet; an
     * existing file is kept. False only for an empty path or when it can't be created.
     */
    public boolean createCustomMarkerJSONFile(String filePath)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }
        if (new File(filePath).exists())
        {
            return true;
        }
        try
        {
            // Same create-then-write order as createJSONFile: an empty file first, then the
            // initial object.
            FileOperator.newFile(filePath);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customMarkers", new JSONArray());
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild createCustomMarkerJSONFile Exception error.");
            return false;
        }
    }

    /**
     * Stores the custom marker (the pages the user added after one book page) in the config,
     * replacing the entry of the same page index: {"pageIndex", "totalAddedNum", "pageMarkers":
     * [{"url", "num"}]}.
     */
    public boolean addPageMarker(String filePath, com.syviria.dreambook.model.CustomMarker customMarker)
    {
        if (customMarker == null)
        {
            return false;
        }
        // The config must already exist (see createCustomMarkerJSONFile); otherwise the result is
        // false and nothing is stored.
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject == null)
        {
            return false;
        }
        try
        {
            JSONObject entry = new JSONObject();
            entry.put("pageIndex", customMarker.getPageIndex());
            entry.put("totalAddedNum", customMarker.getTotalAddedNum());
            JSONArray pages = new JSONArray();
            // Null page markers are skipped, so "pageMarkers" can be shorter than
            // getPageMarkersSize(), while totalAddedNum is stored as given.
            for (int i = 0; i < customMarker.getPageMarkersSize(); i++)
            {
                com.syviria.oldapp.dreambook.model.PageMarker pageMarker = customMarker.getPageMarkerByIndex(i);
                if (pageMarker != null)
                {
                    JSONObject page = new JSONObject();
                    page.put("url", pageMarker.getURL());
                    page.put("num", pageMarker.getNum());
                    pages.put(page);
                }
            }
            entry.put("pageMarkers", pages);
            // The old entry for this page index is dropped and the new one appended, so a replaced
            // entry moves to the end. Example: entries 2, 5, 7 with 5 added end as 2, 7, 5.
            JSONArray markers = withoutCustomMarker(jsonObject, customMarker.getPageIndex());
            markers.put(entry);
            jsonObject.put("customMarkers", markers);
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild addPageMarker JSONException error.");
            return false;
        }
    }

    /** Removes the custom marker of the page index from the config. */
    public boolean removeCustomMarker(String filePath, int pageIndex)
    {
        // A missing config gives false. When no entry has the page index, the file is rewritten
        // unchanged and the result is still true.
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject == null)
        {
            return false;
        }
        try
        {
            jsonObject.put("customMarkers", withoutCustomMarker(jsonObject, pageIndex));
            saveJSONFile(filePath, jsonObject.toString());
            return true;
        } catch (JSONException e)
        {
            Log.e("DreamBook", "JSONBuild removeCustomMarker JSONException error.");
            return false;
        }
    }

    /**
     * Returns a new array of the config's custom-marker entries minus those whose pageIndex equals
     * the given one; all matching entries go, not just the first. Non-object elements are dropped.
     * An entry without pageIndex reads as -1, so it is kept unless -1 is asked for. Both
     * addPageMarker and removeCustomMarker build on this.
     */
    private JSONArray withoutCustomMarker(JSONObject jsonObject, int pageIndex)
    {
        JSONArray markers = new JSONArray();
        JSONArray old = jsonObject.optJSONArray("customMarkers");
        if (old != null)
        {
            for (int i = 0; i < old.length(); i++)
            {
                JSONObject item = old.optJSONObject(i);
                if (item != null && item.optInt("pageIndex", -1) != pageIndex)
                {
                    markers.put(item);
                }
            }
        }
        return markers;
    }

    /** The custom markers stored in the config, by page index; null when there is no config. */
    public com.syviria.dreambook.model.CustomMarkers getCustomMarkers(String filePath)
    {
        // Null only when the config can't be read. A config with no "customMarkers", or an empty
        // one, gives an empty container.
        JSONObject jsonObject = getMarkerJSON(filePath);
        if (jsonObject == null)
        {
            return null;
        }
        com.syviria.dreambook.model.CustomMarkers customMarkers = new com.syviria.dreambook.model.CustomMarkers();
        JSONArray markers = jsonObject.optJSONArray("customMarkers");
        if (markers != null)
        {
            for (int i = 0; i < markers.length(); i++)
            {
                // Non-object entries are skipped. A missing pageIndex, num or totalAddedNum reads
                // as 0, and a missing url as "".
                JSONObject item = markers.optJSONObject(i);
                if (item == null)
                {
                    continue;
                }
                com.syviria.dreambook.model.CustomMarker customMarker = new com.syviria.dreambook.model.CustomMarker();
                customMarker.setPageIndex(item.optInt("pageIndex"));
                JSONArray pages = item.optJSONArray("pageMarkers");
                if (pages != null)
                {
                    for (int j = 0; j < pages.length(); j++)
                    {
                        JSONObject page = pages.optJSONObject(j);
                        if (page != null)
                        {
                            com.syviria.oldapp.dreambook.model.PageMarker pageMarker = new com.syviria.oldapp.dreambook.model.PageMarker();
                            pageMarker.setURL(page.optString("url"));
                            pageMarker.setNum(page.optInt("num"));
                            customMarker.addPageMarker(pageMarker, false);
                        }
                    }
                }
                // Set after the pages are added, so the final value is the stored count whatever
                // addPageMarker does to the object along the way.
                customMarker.setTotalAddedNum(item.optInt("totalAddedNum"));
                customMarkers.addCustomMarkerByOrder(customMarker);
            }
        }
        return customMarkers;
    }

    /**
     * @Title: removeJSONArray
     * @Description: remove a specified json array element
     * @param jsonArray
     * @param index
     * @return a new array without the element at index; the elements copied so far if an exception occurs
     */
    public JSONArray removeJSONArray(JSONArray jsonArray, int index)
    {
        // Example: [a, b, c] with index 1 gives [a, c]; an index outside 0..length-1 gives a full
        // copy. The input array is not changed.
        JSONArray jSONArray = new JSONArray();

        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                if (i != index)
                {
                    jSONArray.put(jsonArray.get(i));
                }
            }
        } catch (Exception e)
        {
            Log.e("DreamBook", "JSONBuild removeJSONArray Exception error.");
        }

        return jSONArray;
    }

    private String getTimeFromMillis(long millis)
    {
        // SimpleDateFormat keeps mutable state, so a fresh one per call means no formatter is
        // shared between threads. HH gives 24-hour time, and the device's default time zone
        // applies.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String tmpTime = formatter.format(new Date(millis));

        return tmpTime;
    }

}
