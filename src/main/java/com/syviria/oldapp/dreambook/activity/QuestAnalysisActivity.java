/*
 * Shows a player the exam questions they got wrong, one at a time, with the answer options, the
 * analysis text and an optional recommended book that can be downloaded. initData reads the exam
 * and the player's results from the launching intent, filters the wrong questions into
 * errorQuestions and renders the first one through bindErrorAnalysis. The previous and next
 * buttons move currentErrorIndex within the list's bounds and render again. For a recommended book
 * found in the local database, a download listener registered under this activity's toString() key
 * forwards progress to mxrHandler, which updates the download button, and onDestroy unregisters
 * that listener. Download requests go through UnlockBook, and when the book is not in the database
 * its details are fetched first through BookDetailUtils, which answers in onDetailSuccess or
 * onDetailFailed.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.StringUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.AnswerAdapter;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.ExamRecommend;
import com.syviria.dreambook.model.ExamTest;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.Question;
import com.syviria.dreambook.model.RandomOpponent;
import com.syviria.dreambook.model.RandomQuestionMode;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.widget.AutoHeightRecyclerView;
import com.syviria.oldapp.dreambook.view.widget.TextProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuestAnalysisActivity extends ToolbarActivity implements View.OnClickListener, BookDetailUtils.BookDetail {
    private ImageView mImgClose;
    private Toolbar mToolbar;
    private TextView mTvQuestionNum;
    private TextView mTvQuestionContent;
    private AutoHeightRecyclerView mRvSelect;
    private TextView mTvAnalysis;
    private ImageView mImgRecommend;
    private TextView mTvRecommendBookName;
    private TextView mTvRecommendBookDesc;
    private TextProgressBar mBtnDownload;
    private Button mBtnPrevious;
    private Button mBtnNext;

    private final static int MSG_PROGRESS = 1;
    private final static int MSG_DOWNLOADED = 2;
    private final static int KEY_NEXT =1 ;
    private final static int KEY_PREVIOUS = 2;
    private static final String TAG = "QuestAnalysisActivity";

    private PassThrough passThrough;
    private ExamTest examTest;
    private ExamRecommend currentRecommendBook;
    private Book currentBook;
    private UnlockBook mUnlockBook;
    private List<Question> errorQuestions;

    /**
     * Static, so every instance of this screen shares it; initData resets it to 0 on each
     * creation.
     */
    private static int currentErrorIndex;
    public static final int MIN_CLICK_DELAY_TIME = 1100;
    /**
     * Time of the last accepted download request, in milliseconds. downloadBookWithGUID compares
     * against it to drop requests that come within MIN_CLICK_DELAY_TIME of each other.
     */
    private long lastClickTime = 0;

    /**
     * Handler built with the no-argument constructor, so it handles messages on the thread that
     * creates the activity. MSG_PROGRESS carries the percent and puts the button in state 2.
     * MSG_DOWNLOADED fills the button and sets state 3, the same value used for a finished
     * download.
     */
    private Handler mxrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // msg.obj is the boxed float sent by onDownLoading, so the int cast truncates:
                    // 42.7 becomes 42.
                    int downLoadingpercent = (int) (float) msg.obj;
                    mBtnDownload.setProgress(downLoadingpercent);
                    mBtnDownload.setStateType(2);
                    break;
                case MSG_DOWNLOADED:
                    mBtnDownload.setProgress(100);
                    mBtnDownload.setStateType(3);
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_analysis);
        initView();
        initData();
    }

    private void initData() {
        Intent mIntent = getIntent();
        passThrough = (PassThrough) mIntent.getSerializableExtra("passThrough");
        examTest = (ExamTest) mIntent.getSerializableExtra("examTest");
        RandomOpponent mineResult = (RandomOpponent) mIntent.getSerializableExtra("mineResult");
        // The intent must carry both examTest and mineResult, because both are dereferenced here
        // without a null check.
        errorQuestions =  errorQuestions(examTest.getQuestionList(),mineResult.getQuestionModelList());
        currentErrorIndex = 0;
        bindErrorAnalysis(0);
    }

    /**
     * For each answer the player got wrong (isRight equals 0), scans the exam's question list for
     * questions with the same id and keeps those whose isRighr() is false. The result follows the
     * order of the player's answers. Two wrong entries for one id, or one id appearing twice in
     * the exam, add the question more than once.
     */
    private List<Question> errorQuestions(List<Question> questionList,List<RandomQuestionMode> mineAnswer) {
        List<Question> list = new ArrayList<>();
        for (int i = 0 ; i < mineAnswer.size(); i++){
            if (mineAnswer.get(i).getIsRight() == 0){//做错了
              for (int j =0 ; j < questionList.size();j ++){
                  if (questionList.get(j).getQuestionId() == mineAnswer.get(i).getQuestionId()){
                      Question question = questionList.get(j);
                      if (!question.isRighr()){
                          // Stamps the question with its 1-based position in the exam: a match at
                          // position 2 is shown as question 3. This changes the Question object
                          // held in examTest's list.
                          question.setIndex(j+1);
                          list.add(question);
                      }
                  }
              }
            }
        }
        return list;
    }

    private void initView() {
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mImgClose.setOnClickListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar gets no navigation icon, so the screen is closed through imgClose.
        mToolbar.setNavigationIcon(null);
        mTvQuestionNum = (TextView) findViewById(R.id.tvQuestionNum);
        mTvQuestionContent = (TextView) findViewById(R.id.tvQuestionContent);
        mRvSelect = (AutoHeightRecyclerView) findViewById(R.id.rvSelect);
        mTvAnalysis = (TextView) findViewById(R.id.tvAnalysis);
        mImgRecommend = (ImageView) findViewById(R.id.imgRecommend);
        mTvRecommendBookName = (TextView) findViewById(R.id.tvRecommendBookName);
        mTvRecommendBookDesc = (TextView) findViewById(R.id.tvRecommendBookDesc);
        mBtnDownload = (TextProgressBar) findViewById(R.id.btnDownload);
        mBtnDownload.setOnClickListener(this);
        mBtnPrevious = (Button) findViewById(R.id.btnPrevious);
        mBtnPrevious.setOnClickListener(this);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick())
            return;
        int id = v.getId();
        if (id == R.id.btnPrevious) {
            previousError();
        } else if (id == R.id.btnNext) {
            nextError();
        } else if (id == R.id.imgClose) {
            finish();
        } else if (id == R.id.btnDownload) {
            // currentRecommendBook is set by bindErrorAnalysis. The button sits in the
            // recommendation section, which is only visible when that book has a non-empty GUID.
            downloadBookWithGUID(currentRecommendBook.getBookGuid());
        }
    }

    /**
     * Moves the index by one step and clamps it at both ends. With 3 errors at index 2, NEXT stays
     * at 2, and at index 0, PREVIOUS stays at 0. It writes currentErrorIndex itself and returns
     * it, so the assignment in the callers stores the same value again.
     */
    private int getErrorIndex(int key){
        int index = currentErrorIndex;
        if (KEY_NEXT == key){
            index ++ ;
            currentErrorIndex = index >= errorQuestions.size() ? currentErrorIndex : index ;
        }else if(KEY_PREVIOUS == key ){
            index -- ;
            currentErrorIndex =  index >= 0 ? index : currentErrorIndex ;
        }
        return currentErrorIndex;
    }

    private void nextError() {
        int index = getErrorIndex(KEY_NEXT);
        currentErrorIndex = index;
        bindErrorAnalysis(index);
    }

    private void previousError() {
        int index = getErrorIndex(KEY_PREVIOUS);
        currentErrorIndex = index;
        bindErrorAnalysis(index);
    }

    /**
     * An index outside the list does nothing and leaves the views as they are. This includes any
     * index when no question was answered wrong.
     */
    private void bindErrorAnalysis(int index) {
        if(index >= 0 && index < errorQuestions.size() ){
            Question question = errorQuestions.get(index);
            currentRecommendBook = question.getQuestionBook();
            if (question == null)
                return;
            // The heading shows the question's exam position from errorQuestions, converted by
            // StringUtil.
            mTvQuestionNum.setText("第" + StringUtil.convert(question.getIndex()) + "题");
            // Any failure while reading the content is only printed, and the previous content text
            // stays on screen.
            try {
                mTvQuestionContent.setText(question.getQuestionContent().getWord());
            }catch (Exception e){
                e.printStackTrace();
            }
            String questionIconUrl = null;
            // The first answer's picture decides the layout. With no picture the options appear as
            // a vertical list with adapter view type 2. With a picture they appear in a two-column
            // grid with view type 1.
            if (question.getAnswer().size() > 0 ){
                questionIconUrl = question.getAnswer().get(0).getAnswerContent().getPic();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            mRvSelect.setLayoutManager(TextUtils.isEmpty(questionIconUrl) ?  layoutManager : gridLayoutManager);
            AnswerAdapter answerAdapter = new AnswerAdapter(this, question.getAnswer());
            answerAdapter.setViewType( TextUtils.isEmpty(questionIconUrl) ? 2 : 1);
            mRvSelect.setAdapter(answerAdapter);
            mTvAnalysis.setText(question.getAnalysis() + "");

            // The recommendation section is shown only for a non-null recommendation with a
            // non-empty GUID, and only then is the book bound.
            if (null != currentRecommendBook && !TextUtils.isEmpty(currentRecommendBook.getBookGuid())) {
                findViewById(R.id.recommendLayout).setVisibility(View.VISIBLE);
                bindRecommendBook(currentRecommendBook);
            } else {
                findViewById(R.id.recommendLayout).setVisibility(View.GONE);
            }

        }
    }

    /**
     * The download button starts each bind as not downloaded, and is driven only for books already
     * in the local database; for others no listener is registered here. Load state 3 marks a
     * finished download. Each bind replaces the screen's listener, which onDestroy unregisters.
     */
    private void bindRecommendBook(ExamRecommend examRecommend) {
        if(examRecommend == null)
            return;
        Picasso.with(this).load(examRecommend.getBookIconUrl()).into(mImgRecommend);
        mTvRecommendBookName.setText(examRecommend.getBookName());
        mTvRecommendBookDesc.setText(examRecommend.getBookDesc());
        // The book is looked up in the local database by GUID. A null result means the book is not
        // stored, and the method returns before any listener is registered.
        currentBook = MXRDBManager.getInstance(this).getBook(examRecommend.getBookGuid());
        mBtnDownload.setProgress(0);
        mBtnDownload.setStateType(-1);
        if (currentBook == null)
            return;
        if (3 == currentBook.getLoadState()) {
            mBtnDownload.setStateType(3);
        }

        MXRDownloadManager.getInstance(this).registerDownloadListener(toString(), new IDownloadListener() {
            @Override public void onUpdateQueueView() {
                Log.d(TAG, "onUpdateQueueView: ");
                List<Book> queueBooks = MXRDBManager.getInstance(QuestAnalysisActivity.this).getAllBooks();
                if (queueBooks == null ||queueBooks.size() == 0)
                    return;
                for (int i = 0 ;i < queueBooks.size(); i ++){
                    Book book = queueBooks.get(i);
                    int loadState = book.getLoadState();
                }
            }

            @Override public void onDownLoading(LoadInfor infor) {
                if (infor == null || currentRecommendBook == null)
                    return;
                // Progress for any other book is ignored. Because currentRecommendBook changes
                // when the user moves between questions, progress for a book bound earlier stops
                // updating the button.
                if (!currentRecommendBook.getBookGuid().equals(infor.getBookGUID())){
                    Log.d(TAG, "onDownLoading: 不是当前图书进度 不予处理" + currentRecommendBook.getBookGuid() + "   " + infor.getBookGUID());
                    return;
                }
                if (infor != null) {
                    // The cached byte count is clamped to the book size, and a count of 0 returns
                    // without an update. For a positive count and a book size of 0, the clamp
                    // yields 0 and returns before the division.
                    long cacheProgress = DownloadHelper.getInstance().getCachedProgressData(infor.getBookGUID());
                    if (cacheProgress > infor.getBookSize()) {
                        cacheProgress = infor.getBookSize();
                    }

                    if (cacheProgress == 0) {
                        return;
                    }

                    // Percent of bytes received: 30,000 of 120,000 gives 25.0. Anything above 99.9
                    // is shown as 100.
                    float downloadingPercent = cacheProgress * 100f / infor.getBookSize();
                    if (downloadingPercent > 99.9f) {
                        downloadingPercent = 100f;
                    }
                    // The percent is stored in the database before the handler message updates the
                    // button.
                    MXRDBManager.getInstance(QuestAnalysisActivity.this).updateDownloadPercentForBook(infor.getBookGUID(), downloadingPercent);
                    Log.d(TAG, "onDownLoading: downloadingPercent:" + infor.getBookSize() + "   " + downloadingPercent);
                    Message msg = mxrHandler.obtainMessage(MSG_PROGRESS, downloadingPercent);
                    msg.sendToTarget();
                }
            }

            @Override public void onDownloadSuccessful(LoadInfor infor) {
                if (infor == null || currentRecommendBook == null)
                    return;
                if (!currentRecommendBook.getBookGuid().equals(infor.getBookGUID())){
                    Log.d(TAG, "onDownloadSuccessful: 不是当前图书进度 不予处理" + currentRecommendBook.getBookGuid() + "   " + infor.getBookGUID());
                    return;
                }
                Log.d(TAG, "onDownloadSuccessful: ");
                if (infor == null)
                    return;
                // The button is filled through the handler. Load state 3 is also written to
                // currentBook and to the database, so a later bind of this book shows it as
                // downloaded.
                mxrHandler.sendEmptyMessage(MSG_DOWNLOADED);
                if(currentBook == null){
                    Log.d(TAG, "onDownloadSuccessful: 下载完成后 书丢了");
                }else {
                    currentBook.setLoadState(3);
                    MXRDBManager.getInstance(QuestAnalysisActivity.this).updateDownloadStateForBook(infor.getBookGUID(), 3);
                    Log.d(TAG, "onDownloadSuccessful: 更改book loadstate" + currentBook.getGUID() + " " + currentBook.getLoadState());
                }
            }
        });
    }

    @Override protected void onDestroy() {
        // Removes the listener that bindRecommendBook registered under this key before the
        // activity is torn down.
        MXRDownloadManager.getInstance(this).unregisterDownloadListener(toString());
        super.onDestroy();
    }

    /**
     * Has its own time gate on top of onClick's double-click check; the first call always passes
     * because lastClickTime starts at 0. A book found in the database is unlocked and downloaded
     * directly. Otherwise its details are requested and the download continues in onDetailSuccess.
     * Any exception is caught and dropped without a message.
     */
    public void downloadBookWithGUID(String bookGUID) {
        Log.d(TAG, "downloadBookWithGUID: " +bookGUID);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
        } else {
            return;
        }

        try {
            if (StringKit.isNotEmpty(bookGUID)) {
                // 判断该书是否存在
                currentBook = MXRDBManager.getInstance(this).getBook(bookGUID);

                if (currentBook == null) {
                    BookDetailUtils.getBookDetail(bookGUID, this, false);
                } else {
                    mUnlockBook = new UnlockBook(this, currentBook);
                    mUnlockBook.unLockAndDownload(21);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override public void onDetailSuccess(Book book) {
        Log.d(TAG, "onDetailSuccess: " + book);
        currentBook = book;
        if (currentBook == null) {
            return;
        }

        // The fetched book is converted to a StoreBook before unlocking, whereas the database path
        // passes the Book itself.
        StoreBook storebook = ConversionUtils.bookToStoreBook(currentBook);

        mUnlockBook = new UnlockBook(this, storebook);
        mUnlockBook.unLockAndDownload(21);
    }

    @Override public void onDetailFailed(VolleyError error) {
        Log.d(TAG, "onDetailFailed: ");
        // Tells the user the book details could not be loaded; nothing is downloaded.
        Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

}
