/*
 * Base activity that subclasses extend to get download tracking, exam sharing and navigation
 * actions. onCreate registers it with MXRDownloadManager as a download listener, and onDestroy
 * unregisters it. onDownLoading turns cached byte progress into a percent that it saves through
 * MXRDBManager and passes to the overridable onDownloadProgress hook; onDownloadSuccessful calls
 * onDownloadSuccess. getBookDetails fetches and decrypts a book's details into a StoreBook and
 * posts it to mxrHandler, which builds and starts a share. downloadBookWithGUID falls back to
 * BookDetailUtils when the book is not stored locally, and that result comes back through
 * onDetailSuccess or onDetailFailed.
 */
package com.syviria.react;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.activity.ExamActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.dreambook.activity.PKSearchActivity;
import com.syviria.oldapp.dreambook.activity.QuestAnalysisActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BusLoadShelfBooks;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CoinToMxzDialog;
import com.syviria.dreambook.view.GatherGoldDialog;
import com.syviria.dreambook.view.MyDialog;
import com.syviria.react.model.PkResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseReactActivity extends AppCompatActivity implements IDownloadListener, BookDetailUtils.BookDetail {
    /**
     * Message codes shared by getBookDetails, which sends them, and mxrHandler, which picks a
     * share type from them.
     */
    private static final int GET_BOOKE = 2;
    private static final int GET_PASS = 3;
    public static final int LOGIN_CODE = 1;
    public static final int MIN_CLICK_DELAY_TIME = 1100;
    private MyDialog dialog;
    private CoinToMxzDialog mCoinToMxzDialog;
    private MXRHandler mHandler = null;
    private long lastClickTime = 0;
    /**
     * Replaced with a new UnlockBook on each call to downloadBookWithGUID or onDetailSuccess that
     * reaches the unlock step.
     */
    private UnlockBook mUnlockBook = null;
    /**
     * Created with no looper argument, so it runs on the thread that built the activity.
     * getBookDetails sends it GET_BOOKE (share with a screenshot) or GET_PASS (pass share).
     */
    private Handler mxrHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (data != null) {
                // getBookDetails always puts the StoreBook under this key, so both share branches
                // below rely on it being present.
                StoreBook storeBook = (StoreBook) data.getSerializable("mStoreBook");
                int what = message.what;
                if (what == GET_BOOKE) {
                    try {
                        // getBookDetails sends GET_BOOKE only with a non-null path.
                        String shotImgPath = data.get("shotImgPath") != null ? data.getString("shotImgPath") : null;
                        // Map the screenshot path onto external storage or the cache directory
                        String path;
                        if (shotImgPath.contains("file:///storage/sdcard0")) {
                            path = shotImgPath.replace("file:///storage/sdcard0", Environment.getExternalStorageDirectory().getPath());
                        } else {
                            path = BaseReactActivity.this.getCacheDir().getPath() + shotImgPath.substring(shotImgPath.lastIndexOf("/"), shotImgPath.length());
                        }
                        // Any failure from here on, such as a missing file or a bitmap that fails
                        // to decode, falls to the catch below, and no share is started.
                        Bitmap shotBitmap = BitmapFactory.decodeStream(new FileInputStream(path));
                        // The screenshot is combined with a 500 by 500 bitmap that generateBitmap
                        // makes from a fixed web address.
                        Bitmap combinedBitmap = MethodUtil.getInstance().combineImages(shotBitmap, MethodUtil.getInstance().generateBitmap("https://a.app.qq.com/o/simple.jsp?pkgname=com.syviria.oldapp.dreambook", 500, 500), null, BaseReactActivity.this);
                        File file = new File(MXRConstant.EXAM_WORNG_OUT);
                        // The parent directories are created first, because FileOutputStream
                        // cannot open a file in a directory that does not exist.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The book description fetched by getBookDetails is overwritten with the
                        // fixed wrong-answer share text. The share is given both the combined file
                        // and the screenshot path.
                        storeBook.setBookDesc(BaseReactActivity.this.getString(R.string.worng_share));
                        ShareUtil.getInstance().shareExam(BaseReactActivity.this, storeBook, MXRConstant.EXAM_WORNG_OUT, "", MXRConstant.SHARE_TITLE, "", path, null, "worng");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (what != GET_PASS) {
                } else {
                    storeBook.setBookDesc(BaseReactActivity.this.getString(R.string.pass_share_text_two));
                    ShareUtil.getInstance().shareExam(BaseReactActivity.this, storeBook, MXRConstant.PASS_THROUGH_OUT, "", MXRConstant.SHARE_TITLE, "", MXRConstant.PASS_THROUGH_DREAM, null, "pass");
                }
            }
        }
    };

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        // Example: 600 cached bytes of a 1000-byte book give 60.0, which is stored and passed on
        // as 0.6. A full 1000 gives 100, which is capped to 99.9, so the stored percent never
        // reaches 100 while downloading.
        if (loadInfor != null) {
            long cachedProgressData = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            // Capping the cached bytes at the book size means a zero-size book ends with 0 cached
            // bytes, so the check below skips the division.
            if (cachedProgressData > loadInfor.getBookSize()) {
                cachedProgressData = loadInfor.getBookSize();
            }
            if (cachedProgressData != 0L) {
                float percent = cachedProgressData * 100.0F / loadInfor.getBookSize();
                if (percent > 99.9F) {
                    percent = 99.9F;
                }
                MXRDBManager.getInstance(this).updateDownloadPercentForBook(loadInfor.getBookGUID(), percent);
                onDownloadProgress(percent / 100.0F);
            }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        // A null LoadInfor is ignored. Otherwise only the hook is called, and no database update
        // happens here.
        if (loadInfor == null) {
            return;
        }
        onDownloadSuccess();
    }

    @Override
    public void onUpdateQueueView() {
        // Books are visited in ascending orderIndex order, and those with load state 3 are
        // skipped. refreshBook has an empty body in this class.
        List<Book> allBooks = MXRDBManager.getInstance(this).getAllBooks("orderIndex asc");
        if (allBooks != null && allBooks.size() != 0) {
            for (int index = 0; index < allBooks.size(); index++) {
                Book book = allBooks.get(index);
                if (book.getLoadState() != 3) {
                    refreshBook(book);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        // The analytics session calls are paired: onResume reports resume and onPause reports
        // pause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onDestroy unregisters this listener by passing its toString() value.
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        // The share-image preference flag is reset to false every time the activity is destroyed.
        PreferenceKit.putBoolean(this, ".share_no_upload_img", false);
        MXRHandler handler = this.mHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on the handler, not just
            // those with a particular token.
            handler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(toString());
        super.onDestroy();
    }

    public void goToLoginPage() {
        Intent intent = new Intent(this, MobileQuickLoginActivity.class);
        intent.putExtra("type", 1);
        // onActivityResult only forwards the result to the superclass.
        startActivityForResult(intent, LOGIN_CODE);
    }

    /**
     * Marks a stored book as loaded (state 3) only when its percent is strictly above 99.9. The
     * 99.9 cap written by onDownLoading therefore does not qualify on its own. An empty guid
     * returns early, and any exception is swallowed.
     */
    public void bookWithGUID(String guid) {
        try {
            if (!StringKit.isNotEmpty(guid)) {
                return;
            }
            Book book = MXRDBManager.getInstance(this).getBook(guid);
            if (book != null && book.getDownloadPercent() > 99.9f) {
                book.setLoadState(3);
                MXRDBManager.getInstance(this).updateDownloadInfo(book);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Example: {"selectList":["a","b"]} deletes both books, then posts BusLoadShelfBooks(2). A
     * missing or empty selectList still posts a count of 0. Malformed JSON, or an exception during
     * any delete, leaves cleared false, so nothing is posted, even if some books were already
     * deleted.
     */
    public void clearLocalBooks(String json) {
        boolean cleared = false;
        int deleteBooksNum = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            ArrayList guids = new ArrayList();
            JSONArray selectList = jsonObject.optJSONArray("selectList");
            if (selectList != null && selectList.length() > 0) {
                for (int index = 0; index < selectList.length(); index++) {
                    guids.add(selectList.optString(index));
                }
            }
            // The count is taken before the loop, because it.remove() empties the list as it goes.
            int size = guids.size();
            Iterator it = guids.iterator();
            while (it.hasNext()) {
                DBBookShelfManager.getInstance().deleteBookAndData(this, (String) it.next());
                it.remove();
            }
            cleared = true;
            deleteBooksNum = size;
        } catch (Exception unused) {
        }
        if (cleared) {
            final int finalDeleteBooksNum = deleteBooksNum;
            // The bus event is posted from the UI thread, whatever thread called clearLocalBooks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OttoBus.getInstance().post(new BusLoadShelfBooks(finalDeleteBooksNum));
                }
            });
        }
    }

    /**
     * Empty hook that subclasses override. onDownLoading calls it with a fraction from 0 to 0.999.
     */
    public void onDownloadProgress(double progress) {
    }

    /**
     * Empty hook that subclasses override. onDownloadSuccessful calls it for each non-null
     * LoadInfor.
     */
    public void onDownloadSuccess() {
    }

    public void closeMissionComplete() {
        // RESULT_OK tells the activity that started this one that the mission was closed normally.
        // The other close methods finish without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    public void tryAgain() {
        finish();
    }

    public void analysisCloseBtnClicked() {
        finish();
    }

    public void goToQAExerciseViewController(int qaId) {
        // The exam screen opens only when checkNetAndLogin returns true.
        if (MethodUtil.getInstance().checkNetAndLogin(this)) {
            Intent intent = new Intent(this, ExamActivity.class);
            intent.putExtra("qaId", qaId);
            startActivity(intent);
        }
    }

    public void analysisShareBtnClicked(String first, String second, String qaId) {
        // qaId must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException to the caller.
        new StoreBook().setQaId(Integer.parseInt(qaId));
    }

    public void dismiss() {
        finish();
    }

    /**
     * Fields from the decrypted response are copied onto the caller's storeBook. Whether
     * shotImgPath is null decides which share mxrHandler performs.
     */
    private void getBookDetails(final String shotImgPath, final String bookId, final StoreBook storeBook) {
        VolleyManager.getInstance().addRequest(new MxrRequest(0, URLS.GET_BOOK_DETAIL + bookId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Error responses and an empty Body both end the request silently, with no share
                // and no message.
                if (ResponseHelper.isErrorResponse(response, BaseReactActivity.this)) {
                    return;
                }
                String body = response.optString("Body");
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                try {
                    JSONObject bookJson = new JSONObject(Cryption.decryption(body));
                    String bookGuid = JSONObjectHelper.optString(bookJson, "bookGUID");
                    storeBook.setSdkShareType(1);
                    storeBook.setCreateDate(JSONObjectHelper.optString(bookJson, "bookCreateTime"));
                    storeBook.setCoverImagePath(JSONObjectHelper.optString(bookJson, "bookCoverURL"));
                    // This line reads the cover path and create date set on the two lines above,
                    // so those setters must run first.
                    storeBook.setBookIconRealPath(MethodUtil.getInstance().encode(storeBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(storeBook.getCreateDate()));
                    storeBook.setBookDesc(JSONObjectHelper.optString(bookJson, "bookDESC"));
                    storeBook.setBookName(JSONObjectHelper.optString(bookJson, "bookName"));
                    storeBook.setGUID(bookGuid);
                    storeBook.setCourseId(bookJson.optInt("courseId"));
                    storeBook.setStars(bookJson.optInt("bookStar"));
                    Bundle bundle = new Bundle();
                    // The StoreBook travels to mxrHandler as a Serializable in the message bundle.
                    bundle.putSerializable("mStoreBook", storeBook);
                    Message message = Message.obtain();
                    // With a screenshot the wrong-answer share is used (GET_BOOKE); without one the
                    // pass share is used (GET_PASS).
                    if (shotImgPath != null) {
                        bundle.putString("shotImgPath", shotImgPath);
                        message.what = GET_BOOKE;
                        message.setData(bundle);
                        BaseReactActivity.this.mxrHandler.sendMessage(message);
                        return;
                    }
                    message.what = GET_PASS;
                    message.setData(bundle);
                    BaseReactActivity.this.mxrHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, and no share is attempted.
                MXRDebug.print("error");
            }
        }));
    }

    /**
     * Opens the PK search screen with the given name, then finishes this screen so it is not left
     * behind in the back stack.
     */
    public void pkAgain(String name) {
        Intent intent = new Intent(this, PKSearchActivity.class);
        intent.putExtra("name", name);
        startActivity(intent);
        finish();
    }

    public void pkAgain() {
    }

    public void closePKResult() {
        finish();
    }

    public void earnMXB(int mxbNum) {
        // The dialog fragment is created once, then reused on later calls.
        if (this.mCoinToMxzDialog == null) {
            this.mCoinToMxzDialog = CoinToMxzDialog.newInstance();
        }
        this.mCoinToMxzDialog.show(getSupportFragmentManager(), "coinToMxzDialog");
    }

    public void showMXBAnimation(int mxbNum) {
        try {
            // The amount is formatted into the message, and any exception from building or showing
            // the dialog is swallowed.
            new GatherGoldDialog(this, getString(R.string.get_mxb_sucess, new Object[]{Integer.valueOf(mxbNum)})).show();
        } catch (Exception unused) {
        }
    }

    /**
     * If the analysis was already bought, it opens directly. Otherwise a deduction request is sent
     * for the PK question's qaId, and the analysis opens only when the server reports success.
     */
    public void showBuyAnalysis(boolean alreadyBought, final PkResult pkResult) {
        if (alreadyBought) {
            showAnalysis(pkResult);
            return;
        }
        VolleyManager.getInstance().addRequest(new MxrRequest(1, URLS.BASIC_URL + "/qa/pk/analysis/mxb/deduct?paInfoId=" + pkResult.getPkQuestionLibModel().getQaId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The Header field holds JSON as a string, so it is parsed a second time.
                    // ErrCode 0 means the deduction succeeded; a missing ErrCode throws
                    // JSONException, and nothing is shown.
                    if (new JSONObject(response.optString("Header")).getInt("ErrCode") == 0) {
                        BaseReactActivity.this.showAnalysis(pkResult);
                    } else {
                        MaterialDialog.Builder dialogBuilder = MaterialDialogUtil.getDialogBuilder(BaseReactActivity.this);
                        // Any non-zero ErrCode shows a dialog saying the coin balance is too low.
                        // Its positive button leads to earnMXB.
                        dialogBuilder.content("您的梦想币不足，请充值");
                        dialogBuilder.negativeText("取消");
                        dialogBuilder.positiveText("确定");
                        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                materialDialog.dismiss();
                                BaseReactActivity.this.earnMXB(pkResult.getSubmitResult().getIsNeedMxbAnalysisNum());
                            }
                        });
                        dialogBuilder.build().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, and the user sees nothing.
                MXRDebug.printServerError(volleyError, URLS.AR_COURSE_FEEDBACK);
            }
        }));
    }

    protected void showAnalysis(PkResult pkResult) {
        // pkResult supplies all three extras, so it and its submit result, question model and own
        // result are read here.
        startActivity(new Intent(this, QuestAnalysisActivity.class).putExtra("passThrough", pkResult.getSubmitResult()).putExtra("examTest", pkResult.getPkQuestionLibModel()).putExtra("mineResult", pkResult.getMineResult()));
    }

    private void refreshBook(Book book) {
    }

    /**
     * Holds the activity through a SoftReference, so a pending message does not keep the activity
     * strongly reachable.
     */
    private static class MXRHandler extends Handler {
        private SoftReference<Activity> mSRActivity = null;

        public MXRHandler(Activity activity) {
            this.mSRActivity = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SoftReference<Activity> softReference = this.mSRActivity;
            if (softReference != null) {
                softReference.get();
            }
        }
    }

    /**
     * A book already in the database is unlocked and downloaded directly. An unknown guid triggers
     * a detail request with this activity as the BookDetail callback. An empty guid returns early,
     * and exceptions are swallowed.
     */
    public void downloadBookWithGUID(String guid) {
        try {
            if (!StringKit.isNotEmpty(guid)) {
                return;
            }
            Book book = MXRDBManager.getInstance(this).getBook(guid);
            if (book == null) {
                BookDetailUtils.getBookDetail(guid, this, false);
            } else {
                this.mUnlockBook = new UnlockBook(this, book);
                this.mUnlockBook.unLockAndDownload(21);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            // The fetched Book is converted to a StoreBook, then unlocked with the same code 21
            // that downloadBookWithGUID uses. A null book is ignored.
            StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            this.mUnlockBook = new UnlockBook(this, storeBook);
            this.mUnlockBook.unLockAndDownload(21);
        }
    }

    @Override
    public void onDetailFailed(VolleyError volleyError) {
        // A detail request failure shows only a short toast. No retry is made.
        Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }
}
