/*
 * Shows the result screen after a quiz round: the score and its message, a recommended book, a
 * ranking list, the user's own rank and a paid answer-analysis option. onCreate reads the round
 * data from the launching Intent, fills every section through showResult, and registers the screen
 * as a download listener until onDestroy. Download callbacks and the share lookup do not touch
 * views directly; they post messages to mxrHandler, which updates the progress views or starts
 * sharing. The download button first checks the local book database, and fetches book details from
 * the server only if the book is not stored there. Buying the analysis sends a server request, and
 * a failed purchase offers a dialog for getting more coins.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.MissionRankAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ExamRecommend;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CoinToMxzDialog;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.syviria.react.model.PkResult;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务完成
 */
@Deprecated
public class MissionCompleteActivity extends AppCompatActivity implements View.OnClickListener, IDownloadListener, BookDetailUtils.BookDetail {

    /**
     * Minimum gap in milliseconds between two accepted download clicks; downloadBookWithGUID
     * compares it with the time of the last accepted click.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1100;
    private Toolbar mToolbar;
    private ImageView mImgResult;
    private TextView mTvResult;
    private TextView mBtnAnswerAnalysis;
    private TextView mBtnExamAgain;
    private TextView mBtnInvite;
    private ImageView mImgRecommend;
    private TextView mTvRecommendBookName;
    private TextView mTvRecommendBookDesc;
    private TextProgressBar mBtnDownload;
    private TextView mTvProgress;
    private RecyclerView mRvRankList;
    private CircleImageView mImgMy;
    private TextView mTvMyRank;
    private ExamTest examTest;
    private Book currentBook;
    private PassThrough passThrough;
    private int mUserID;
    private String headPath;
    private String userName;
    private CoinToMxzDialog mCoinToMxzDialog;
    private String bookGuid;
    private ImageView mImgClose;

    /**
     * new Handler() binds to the Looper of the thread that builds the activity, so download and
     * network callbacks can post here and the view updates run on that thread. GET_PASS expects a
     * Bundle holding a StoreBook under "mStoreBook", as built in getBookDetails.
     */
    private Handler mxrHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // The percent is sent as a Float and truncated here, so 57.8 appears as 57%.
                    int progress = ((Float) msg.obj).intValue();
                    mBtnDownload.setProgress(progress);
                    mTvProgress.setText(progress + "%");
                    break;
                case MSG_DOWNLOADED:
                    mBtnDownload.setProgress(100);
                    mTvProgress.setText(getString(R.string.read));
                    break;
                case GET_PASS:
                    Bundle dataBundle = msg.getData();
                    StoreBook mStoreBook = (StoreBook) dataBundle.getSerializable("mStoreBook");
                    // The share text replaces the description that getBookDetails copied from the
                    // server.
                    mStoreBook.setBookDesc(getString(R.string.pass_share_text_two));
                    ShareUtil.getInstance().shareExam(MissionCompleteActivity.this, mStoreBook, MXRConstant.PASS_THROUGH_OUT, "", MXRConstant.SHARE_TITLE, "", MXRConstant.PASS_THROUGH_DREAM, null, "pass");
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for mxrHandler: download progress, download finished, and book details ready
     * for sharing.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOADED = 2;
    private static final int GET_PASS = 3;
    /**
     * Parsed from the ".react_param" JSON extra; it supplies the quiz id for the purchase request,
     * the user's own result for the analysis screen, and the coin amount shown when coins run out.
     */
    PkResult pkResult;
    private String result;
    /**
     * True when the analysis can be opened without paying. It starts from passThrough and is set
     * true once a purchase is confirmed.
     */
    private boolean isBuyAnswer;
    private UnlockBook mUnlockBook;
    protected RelativeLayout llPayMxb;
    protected TextView tvPayMxb;

    private static final String TAG = "MissionCompleteActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before anything reads the Intent, because every deal* method in
        // showResult writes into the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_complete);
        initView();
        Intent mIntent = getIntent();
        if (mIntent == null) {
            return;
        }
        result = mIntent.getStringExtra(".react_param");
        pkResult = new Gson().fromJson(result, PkResult.class);
        passThrough = (PassThrough) mIntent.getSerializableExtra("passThrough");
        examTest = (ExamTest) mIntent.getSerializableExtra("examTest");
        headPath = mIntent.getStringExtra("headPath");
        mUserID = mIntent.getIntExtra("mUserID", 0);
        userName = mIntent.getStringExtra("userName");
        // The recommended book's GUID drives the download button and filters the download
        // callbacks, so examTest and its recommended book must be present.
        bookGuid = examTest.getRecommendBook().getBookGuid();
        showResult();
        // Registered only after the views are filled, so progress callbacks always find
        // initialised widgets.
        MXRDownloadManager.getInstance(this).registerDownloadListener(this);
    }

    /**
     * Fills the sections in order, then checks the local database for the recommended book so an
     * already downloaded copy shows the read label at once.
     */
    private void showResult() {
        dealResult();
        dealRecommend();
        dealRank();
        dealMyRank();
        currentBook = MXRDBManager.getInstance(this).getBook(bookGuid);
        if (currentBook == null) {
            return;
        }
        // 3: downloaded
        if (3 == currentBook.getLoadState()) {
            mTvProgress.setText(getString(R.string.read));
        }
    }

    private void dealMyRank() {
        mImgMy.setVip(DBUserManager.getInstance().getVipFlag(this));
        if(!TextUtils.isEmpty(headPath))
            Picasso.with(this).load(headPath).error(R.drawable.res_image_public_logo_default).into(mImgMy);
        else
            mImgMy.setImageResource(R.drawable.res_image_public_logo_default);
        // Only the part of the rank text from index 4 up to, but not including, the last character
        // is coloured. For a 10-character string that is characters 4 to 8, so the fixed prefix
        // must keep that length.
        String content = getString(R.string.myRank, passThrough.getCurrentRankingSort());
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_light)), 4
                , content.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMyRank.setText(builder);
        // A value of 1 means no payment is needed, so the coin-price row is hidden; any other
        // value shows the price from getIsNeedMxbAnalysisNum.
        this.isBuyAnswer = passThrough.getIsNeedMxbAnalysis() == 1;
        if (isBuyAnswer) {
            llPayMxb.setVisibility(View.GONE);
        } else {
            llPayMxb.setVisibility(View.VISIBLE);
        }
        tvPayMxb.setText(passThrough.getIsNeedMxbAnalysisNum() + "梦想币");
    }

    private void dealRank() {
        mRvRankList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off so the list scrolls together with the enclosing layout
        // rather than on its own.
        mRvRankList.setNestedScrollingEnabled(false);
        mRvRankList.setAdapter(new MissionRankAdapter(passThrough.getQaRankings(), this));
        mRvRankList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Returns without touching the views when there is no recommendation, leaving the layout
     * defaults in place.
     */
    private void dealRecommend() {
        ExamRecommend recommendBook = examTest.getRecommendBook();
        if (recommendBook == null) {
            return;
        }
        Picasso.with(this).load(recommendBook.getBookIconUrl()).into(mImgRecommend);
        mTvRecommendBookName.setText(recommendBook.getBookName());
        mTvRecommendBookDesc.setText(recommendBook.getBookDesc());
    }

    private void dealResult() {
        int accuracy = examTest.getAccuracy();
        // 60 is the pass mark: 60 gets the success image and a message with the number of
        // challengers passed, while 59 gets the other image and an invitation to try again.
        int res = accuracy >= 60 ? R.drawable.mission_complete_result : R.drawable.mission_complete_result_under60;
        mImgResult.setImageResource(res);
        Spanned spanned = accuracy >= 60 ? Html.fromHtml("真棒，答案正确率<font color='#0000ff'>" + examTest.getAccuracy() + "%</font> \n 超越了<font color='#ff0000'>" + passThrough.getSurpassPersons() + "</font>名挑战者") :
                Html.fromHtml("啊哦，答案正确率只有<font color='#ff0000'>" + examTest.getAccuracy() + "%</font>，再挑战一次吧");
        mTvResult.setText(spanned);
    }


    private void initView() {
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mImgClose.setOnClickListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mImgResult = (ImageView) findViewById(R.id.imgResult);
        mTvResult = (TextView) findViewById(R.id.tvResult);
        mBtnAnswerAnalysis = (TextView) findViewById(R.id.btnAnswerAnalysis);
        mBtnAnswerAnalysis.setOnClickListener(this);
        mBtnExamAgain = (TextView) findViewById(R.id.btnExamAgain);
        mBtnExamAgain.setOnClickListener(this);
        mBtnInvite = (TextView) findViewById(R.id.btnInvite);
        mBtnInvite.setOnClickListener(this);
        mImgRecommend = (ImageView) findViewById(R.id.imgRecommend);
        mTvRecommendBookName = (TextView) findViewById(R.id.tvRecommendBookName);
        mTvRecommendBookDesc = (TextView) findViewById(R.id.tvRecommendBookDesc);
        mBtnDownload = (TextProgressBar) findViewById(R.id.btnDownload);
        mBtnDownload.setOnClickListener(this);
        mTvProgress = (TextView) findViewById(R.id.tvProgress);
        mRvRankList = (RecyclerView) findViewById(R.id.rvRankList);
        mImgMy = (CircleImageView) findViewById(R.id.imgMy);
        mTvMyRank = (TextView) findViewById(R.id.tvMyRank);
        tvPayMxb = (TextView) findViewById(R.id.tv_pay_mxb);
        llPayMxb = (RelativeLayout) findViewById(R.id.ll_pay_mxb);
    }

    @Override
    public void onClick(View v) {
        // Returns early when MoreClickPreventUtil.isDoubleClick() reports true, so none of the
        // actions below run.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btnAnswerAnalysis) {
            showWrongAnalysis();
        } else if (viewId == R.id.btnExamAgain) {
            // Closes without calling setResult, so the caller gets the default RESULT_CANCELED.
            // The close icon goes through onBackPressed and reports RESULT_OK instead.
            finish();
        } else if (viewId == R.id.btnInvite) {
            missionCompleteInviteFriends();
        } else if (viewId == R.id.btnDownload) {
            downloadBookWithGUID(bookGuid);
        } else if ((R.id.imgClose) == viewId) {
            onBackPressed();
        }
    }

    /**
     * 邀请好友
     */
    public void missionCompleteInviteFriends() {
        // Only the quiz id is set here; getBookDetails fills in the book fields before the share
        // starts.
        final StoreBook mStoreBook = new StoreBook();
        mStoreBook.setQaId(examTest.getQaId());
        getBookDetails(null, examTest.getRecommendBook().getBookGuid(), mStoreBook);
    }

    /**
     * 获取图书详情信息（分享）
     *
     * @param guid
     */
    private void getBookDetails(String md5Value, String guid, final StoreBook mStoreBook) {
        //获取书籍信息
        MxrRequest mRequest = new MxrRequest(Request.Method.GET,
                URLS.GET_BOOK_DETAIL + guid, null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // Stops quietly when ResponseHelper flags an error, or when the body is
                        // empty, so no share starts in those cases.
                        if (ResponseHelper.isErrorResponse(response, MissionCompleteActivity.this)) return;
                        String body = response.optString("Body");
                        if (TextUtils.isEmpty(body)) return;
                        // The Body field is encrypted, and its decrypted text is parsed as the
                        // book-detail JSON object.
                        String decrypt = Cryption.decryption(body);
                        try {
                            JSONObject bookDetail = new JSONObject(decrypt);
                            String bookGUID = JSONObjectHelper.optString(bookDetail, "bookGUID");
                            mStoreBook.setSdkShareType(1);
                            mStoreBook.setCreateDate(JSONObjectHelper.optString(bookDetail, "bookCreateTime"));
                            mStoreBook.setCoverImagePath(JSONObjectHelper.optString(bookDetail, "bookCoverURL"));
                            // The icon path joins the encoded cover URL with a date string built
                            // from the creation time, so setCreateDate and setCoverImagePath must
                            // run first.
                            mStoreBook.setBookIconRealPath(MethodUtil.getInstance().encode(mStoreBook.getCoverImagePath()) + ARUtil.getInstance().getDateString(mStoreBook.getCreateDate()));
                            mStoreBook.setBookDesc(JSONObjectHelper.optString(bookDetail, "bookDESC"));
                            mStoreBook.setBookName(JSONObjectHelper.optString(bookDetail, "bookName"));
                            mStoreBook.setGUID(bookGUID);
                            mStoreBook.setCourseId(bookDetail.optInt("courseId"));
                            mStoreBook.setStars(bookDetail.optInt("bookStar"));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mStoreBook", mStoreBook);
                            Message message = Message.obtain();
                            message.what = GET_PASS;
                            message.setData(bundle);
                            // Sharing happens in mxrHandler, on the handler's thread, not inside
                            // this response callback.
                            mxrHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
            }
        });
        VolleyManager.getInstance().addRequest(mRequest);
    }

    /**
     * 查看答案解析
     */
    public void showWrongAnalysis() {
        // If the analysis is already paid for or free, it opens directly and no confirmation
        // dialog is shown.
        if(isBuyAnswer) {
            skipToAnalysis();
            return;
        }
        MaterialDialog.Builder builder = MaterialDialogUtil.getDialogBuilder(this);
        builder.content("确定购买答案解析吗？");
        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // At this point isBuyAnswer is still false, so the purchase request is sent. The
                // flag and the hidden price row change at once, before the server answers, so a
                // later tap opens the analysis directly.
                showBuyAnalysis(isBuyAnswer);
                dialog.dismiss();
                isBuyAnswer = true;
                llPayMxb.setVisibility(View.GONE);
            }
        });
        builder.build().show();
    }

    private void skipToAnalysis() {
        // Reuses the Intent that launched this screen, so all its original extras go to
        // QuestAnalysisActivity along with passThrough, examTest and the user's own result.
        Intent mIntent = getIntent();
        mIntent.putExtra("passThrough", passThrough);
        mIntent.putExtra("examTest", examTest);
        mIntent.putExtra("mineResult", pkResult.getMineResult());
        mIntent.setClass(this, QuestAnalysisActivity.class);
        startActivity(mIntent);
    }

    /**
     * 购买解析
     *
     * @param mIsBuyAnalysis
     */
    public void showBuyAnalysis(final boolean mIsBuyAnalysis) {
        if (mIsBuyAnalysis) {
            skipToAnalysis();
            return;
        }
        // The quiz id from pkResult is sent as a query parameter to the server endpoint that
        // deducts coins for the analysis.
        MxrRequest mRequest = new MxrRequest(Request.Method.POST, URLS.BASIC_URL + "/qa/pk/analysis/mxb/deduct?qaInfoId=" + pkResult.getPkQuestionLibModel().getQaId(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String head = "";
                        // Success is read from the Header JSON. ErrCode 0 opens the analysis; any
                        // other code is treated as not enough coins and shows the top-up dialog.
                        head = response.optString("Header");
                        try {
                            JSONObject headObj = new JSONObject(head);
                            int ErrCode = headObj.getInt("ErrCode");
                            if (ErrCode == 0) {
                                skipToAnalysis();
                            } else {
                                MaterialDialog.Builder builder = MaterialDialogUtil.getDialogBuilder(MissionCompleteActivity.this);
                                builder.content("您的梦想币不足，请充值");
                                builder.negativeText("取消");
                                builder.positiveText("确定");
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        earnMXB(pkResult.getSubmitResult().getIsNeedMxbAnalysisNum());
                                    }
                                });
                                builder.build().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the user sees no message when the purchase request
                // fails.
                MXRDebug.printServerError(error, URLS.AR_COURSE_FEEDBACK);

            }
        });
        VolleyManager.getInstance().addRequest(mRequest);
    }

    /**
     * 余额不足时赚取梦想币
     */
    public void earnMXB(int mxbNum) {
        // The dialog is created on first use and then reused, so repeated shortfalls show the same
        // instance.
        if (mCoinToMxzDialog == null) {
            mCoinToMxzDialog = CoinToMxzDialog.newInstance();
        }
        mCoinToMxzDialog.show(getSupportFragmentManager(), "coinToMxzDialog");
    }

    private long lastClickTime = 0;
    public void downloadBookWithGUID(String guid) {
        Log.d(TAG, "downloadBookWithGUID: "+guid);
        // A click counts only if more than 1100 ms have passed since the last accepted click.
        // lastClickTime starts at 0, so the first click always passes; after an accepted click at
        // t=0, a click at 800 is ignored and one at 1200 is accepted.
        long now = Calendar.getInstance().getTimeInMillis();
        if ((now - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            try {
                if (StringKit.isNotEmpty(guid)) {
                    // The lookup uses the bookGuid field rather than the guid argument; the only
                    // caller passes that same field.
                    currentBook = MXRDBManager.getInstance(this).getBook(bookGuid);
                    if (currentBook == null) {
                        // When the book is not stored locally, details are fetched and
                        // onDetailSuccess continues with the same unlock-and-download step.
                        BookDetailUtils.getBookDetail(guid, this, false);
                    } else {
                        mUnlockBook = new UnlockBook(this, currentBook);
                        mUnlockBook.unLockAndDownload(21);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onUpdateQueueView() {
        Log.d(TAG, "onUpdateQueueView: ");
        // Reads every stored book in orderIndex order and reads each load state, but changes
        // nothing on this screen.
        List<Book> allBooks = MXRDBManager.getInstance(this).getAllBooks("orderIndex asc");
        if(allBooks==null || allBooks.size() == 0)
            return;
        for (int i = 0; i < allBooks.size(); i++) {
            allBooks.get(i).getLoadState();
        }
    }

    @Override
    public void onDownLoading(LoadInfor infor) {
        // Callbacks for any book other than the recommended one are ignored.
        if(!examTest.getRecommendBook().getBookGuid().equals(infor.getBookGUID())) {
            Log.d(TAG, "onDownLoading: 不是当前图书进度 不予处理");
            return;
        }
        if (infor != null) {

            // The cached byte count is capped at the book size before scaling. For example, 512 of
            // 1024 bytes gives 50.0, and values above 99.9 are rounded up to 100.
            long downloadingPercent = DownloadHelper.getInstance().getCachedProgressData(infor.getBookGUID());
            if (downloadingPercent > infor.getBookSize()) {
                downloadingPercent = infor.getBookSize();
            }
            if (downloadingPercent != 0) {
                float downloadPercent = downloadingPercent * 100.0f / infor.getBookSize();
                if (downloadPercent > 99.9f) {
                    downloadPercent = 100;
                }
                // The percentage is saved to the database before the UI message is posted, so the
                // stored value and the display match.
                MXRDBManager.getInstance(this).updateDownloadPercentForBook(infor.getBookGUID(), downloadPercent);
                Log.d(TAG, "onDownLoading: downloadingPercent:" + infor.getBookSize() + "   " + downloadPercent);
                mxrHandler.obtainMessage(MSG_PROGRESS, downloadPercent).sendToTarget();
            }
        }
    }

    @Override
    public void onDownloadSuccessful(LoadInfor infor) {
        if(!examTest.getRecommendBook().getBookGuid().equals(infor.getBookGUID())) {
            Log.d(TAG, "onDownloadSuccessful: 不是当前图书进度 不予处理");
            return;
        }
        Log.d(TAG, "onDownloadSuccessful: ");
        if(infor == null)
            return;
        // The read label is shown even if currentBook is null; only the stored load state depends
        // on it.
        mxrHandler.sendEmptyMessage(MSG_DOWNLOADED);
        if (currentBook == null) {
            Log.d(TAG, "onDownloadSuccessful: 下载完成后 书丢了");
            return;
        }
        // Sets state 3 both on the in-memory book and in the database, so showResult finds the
        // book as downloaded next time.
        currentBook.setLoadState(3);
        MXRDBManager.getInstance(this).updateDownloadStateForBook(infor.getBookGUID(), 3);
        Log.d(TAG, "onDownloadSuccessful: 更改book loadstate"+currentBook.getGUID()+" "+currentBook.getLoadState());
    }

    @Override
    public void onDetailSuccess(Book book) {
        // Callback from BookDetailUtils.getBookDetail when the book was not stored locally.
        Log.d(TAG, "onDetailSuccess: "+book);
        currentBook = book;
        if (currentBook != null) {
            // The server book is converted to a StoreBook before unlocking, whereas the local path
            // passes the Book itself to UnlockBook.
            final StoreBook storeBook = ConversionUtils.bookToStoreBook(currentBook);
            mUnlockBook = new UnlockBook(this, storeBook);
            mUnlockBook.unLockAndDownload(21);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        Log.d(TAG, "onDetailFailed: ");
        Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the launching screen whenever the user leaves through back or the
        // close icon.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the registration made in onCreate, which stops download callbacks from reaching the
        // destroyed screen's views.
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(this.toString());
        super.onDestroy();
    }

}
