/*
 * Runs a timed quiz duel in which the user answers questions page by page while an opponent's
 * right or wrong result for each question is shown at a random second of the same countdown. The
 * opponent's results, the opponent's profile and the question list all come from the PKExamTest
 * passed in the intent. A chain of animations drives the start: the two player panels slide in,
 * then the countdown drops in, then a handler message calls startExam, which loads the questions
 * into the pager. After each question both answer flags, or the timer running out, move to the
 * next page. After the last page the user's accuracy is scored and posted with the opponent's
 * data, and a completion screen is opened.
 */
package com.syviria.dreambook.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.fragment.PKExamFragment;
import com.syviria.dreambook.model.Answer;
import com.syviria.dreambook.model.ExamReactData;
import com.syviria.dreambook.model.PKExamTest;
import com.syviria.dreambook.model.PassThrough;
import com.syviria.dreambook.model.Question;
import com.syviria.dreambook.model.RandomOpponent;
import com.syviria.dreambook.model.RandomQuestionMode;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.IPUtil;
import com.syviria.oldapp.dreambook.util.MxrSafeHandler;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.PreferenceUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.ServiceController;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.ApiRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.dreambook.view.widget.CountDownView;
import com.syviria.react.NewMissionCompleteActivity;
import com.syviria.react.ReactParamBuilder;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PKExamActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PKExamFragment.OnItemSelectedListener, MxrSafeHandler.HandlerUser, CountDownView.CountDownListener {

    /**
     * Stays null until startExam's animation ends, so the pager shows zero pages and
     * onItemSelected ignores taps before then.
     */
    private List<Question> questions = null;

    private ExamPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    //标题
    private TextView titleText;
    public PKExamTest pkExamTest;
    private MxrSafeHandler handler;
    private long startTime;
    private String userName;
    private int userId;
    private TextView opponentNameView;
    private TextView userNameView, loadFailedText;
    private CircleImageView userHeadView, opponentHeadView;
    private ImageView resultIconOpponent, resultIconMyself;
    private ProgressBar progressOpponent, progressMyself;
    private CountDownView countDownView;
    /**
     * Live pager fragments keyed by page position, filled in instantiateItem and emptied in
     * destroyItem.
     */
    private SparseArray<PKExamFragment> fragments = null;
    int initialPage = 1;
    /**
     * Seconds left on the countdown at which the opponent's answer is revealed;
     * randomizeTriggerSecond sets it again for each question.
     */
    private int triggerSecond = 3;
    /**
     * Percentage points added to a progress bar for each right answer, set by computeProgressStep
     * once the question count is known.
     */
    private int progressStep = 0;
    /**
     * Written by the background thread started in loadIp and read when the result body is built;
     * it is still null if that lookup has not returned by then.
     */
    private String ip;
    private Toolbar toolbar;
    private int statusBarHeight, toolbarHeight;
    /**
     * Server reply parsed in submitResult and handed to the completion screen when message 7 is
     * handled.
     */
    private PassThrough passThrough;
    private RandomOpponent opponent;
    /**
     * Opponent results indexed like the pager pages; onTick reads the entry at the current page,
     * so it must be at least as long as the question list.
     */
    private List<RandomQuestionMode> opponentQuestions;
    private RelativeLayout myselfLayout, opponentLayout;
    /**
     * Bar values captured just before a right-answer animation starts, so the animated step is
     * added on top of the earlier total rather than replacing it.
     */
    private int progressBeforeMyself = 0;
    private int progressBeforeOpponent = 0;
    /**
     * Per-question flags; checkBothAnswered moves on only when both are true, and showCountDown
     * clears them for each new question.
     */
    private boolean myAnswerDone = false;
    private boolean opponentAnswerDone = false;
    private String userIcon;
    private MaterialProgressBar examProgressBar;

    /**
     * Builds an animator that runs from 0 to progressStep over the given milliseconds, speeding up
     * as it goes; callers add the animated value to a saved base progress.
     */
    private ValueAnimator createProgressAnimator(long i) {
        ValueAnimator animator = ValueAnimator.ofInt(0, progressStep);
        animator.setDuration(i);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * Fades the view in while stretching it horizontally from half width; it is used to bring the
     * pager back after each question's countdown appears.
     */
    private void popIn(final View v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objscaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
        ObjectAnimator Alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, .5f, 1f);
        animSet.setDuration(1000);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objscaleX).with(Alpha);
        v.setVisibility(View.VISIBLE);
        animSet.start();
    }

    /**
     * Drops the countdown in from above for each question after the first, resetting it to 20
     * seconds.
     */
    private void showCountDown(final CountDownView v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objscaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
        ObjectAnimator objTranslationY = ObjectAnimator.ofFloat(v, "translationY", -1000f, 0f);
        ObjectAnimator ovj2 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objscaleX).with(objTranslationY).with(ovj2);
        v.setCountdownTime(20);
        v.setVisibility(View.VISIBLE);
        animSet.start();
        // The listener is added after start(), which still works because onAnimationEnd fires only
        // after the 500 ms run completes.
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the countdown has landed, the timer starts, the new question page appears,
                // and both answer flags and the opponent's reveal second are reset for this
                // question.
                v.start();
                popIn(viewPager);
                myAnswerDone = false;
                opponentAnswerDone = false;
                randomizeTriggerSecond();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Slides the user's panel in from the left while it fades in and widens; it has no end
     * listener, so the right-hand slide drives the next step.
     */
    private void slideInFromLeft(View v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objscaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
        ObjectAnimator objTranslationX = ObjectAnimator.ofFloat(v, "translationX", -1000f, 0f);
        ObjectAnimator ovj2 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        animSet.setDuration(1000);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objscaleX).with(objTranslationX).with(ovj2);
        animSet.start();
    }

    /**
     * Pops a result icon in, scaling from 0.5 up to 2x and back to 1 while fading in.
     */
    private void bounceIn(View v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objScaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f, 2f, 1f);
        ObjectAnimator objscaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 1f, 2f, 1f);
        ObjectAnimator ovj2 = ObjectAnimator.ofFloat(v, "alpha", 0f, .5f, 1f);
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objScaleX).with(objscaleY).with(ovj2);
        v.setVisibility(View.VISIBLE);
        animSet.start();
    }

    /**
     * Slides the opponent's panel in from the right; 500 ms after it ends, the countdown drops in
     * from the top, which in turn starts the exam.
     */
    private void slideInFromRight(View v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objscaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
        ObjectAnimator objTranslationX = ObjectAnimator.ofFloat(v, "translationX", 1000f, 0f);
        ObjectAnimator ovj2 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        animSet.setDuration(800);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objscaleX).with(objTranslationX).with(ovj2);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null handler means release already ran, so the next step of the start sequence
                // is skipped.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slideInFromTop(countDownView);
                        }
                    }, 500);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Looks up the device IP off the main thread; the value is only needed later, in the submitted
     * result.
     */
    private void loadIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ip = IPUtil.getInstance().getIP();
            }
        }).start();
    }

    /**
     * Drops the view in from above; on end, message 1 reaches handleMessage, which calls
     * startExam.
     */
    private void slideInFromTop(View v) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator objscaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1f);
        ObjectAnimator objTranslationY = ObjectAnimator.ofFloat(v, "translationY", -1000f, 0f);
        ObjectAnimator ovj2 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(objscaleX).with(objTranslationY).with(ovj2);
        v.setVisibility(View.VISIBLE);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Spinner shown while the result is being submitted.
        examProgressBar = (MaterialProgressBar) this.findViewById(R.id.exam_progressBar);
        //人物图 有关布局
        myselfLayout = (RelativeLayout) this.findViewById(R.id.user_relative_myself);
        opponentLayout = (RelativeLayout) this.findViewById(R.id.user_relative_opponent);
        //人名
        opponentNameView = (TextView) this.findViewById(R.id.user_name_other);
        userNameView = (TextView) this.findViewById(R.id.user_name);
        //标题栏
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        //答案加载失败 错误提示
        loadFailedText = (TextView) findViewById(R.id.tv_load_failed);
        //倒计时
        countDownView = (CountDownView) findViewById(R.id.countDownView);
        //结果图标
        resultIconOpponent = (ImageView) this.findViewById(R.id.result_iamge2);
        resultIconMyself = (ImageView) this.findViewById(R.id.result_iamge1);
        //进度条
        progressOpponent = (ProgressBar) this.findViewById(R.id.vertical_progress2);
        progressMyself = (ProgressBar) this.findViewById(R.id.vertical_progress1);
        //人物头像
        userHeadView = (CircleImageView) this.findViewById(R.id.iv_userhead);
        opponentHeadView = (CircleImageView) this.findViewById(R.id.iv_userhead_other);
        //题目 答案
        viewPager = (ViewPager) this.findViewById(R.id.vp_practice);
        titleText = (TextView) this.findViewById(R.id.exam_title_text);
        // Placeholder title until the first page is selected, when onPageSelected shows the
        // question number.
        titleText.setText(getString(R.string.first_text));
        pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The activity itself listens for page changes, to update the title.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0, false);
        countDownView.setAddCountDownListener(this);
        loadFailedText.setOnClickListener(this);
    }

    //读取意图
    private void readExamFromIntent() {
        // Every later step reads pkExamTest, so this must run before initUserInfo and startExam.
        pkExamTest = (PKExamTest) getIntent().getSerializableExtra("PKExamTest");
    }

    //初始化用户信息
    private void initUserInfo() {
        //读取ID
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        //初始化SparseArray
        fragments = new SparseArray<PKExamFragment>();
        //初始化handler
        handler = new MxrSafeHandler(this);
        //初始化开始时间
        startTime = System.currentTimeMillis();
        // Paired with stopRestReminder in release, which runs on back or toolbar navigation.
        ServiceController.startRestReminder(this);
        //初始化用户名
        userName = MXRDBManager.getInstance(this).getLoginUserName();
        if (StringKit.isNotEmpty(userName)) {
            userNameView.setText(userName);
        }

        // Reads the opponent from the intent's test data, so readExamFromIntent must have run
        // first.
        opponentNameView.setText(pkExamTest.getRandomOpponentResult().getUserName());

        userIcon = MXRDBManager.getInstance(this).getLoginUserImgPath();
        if (StringKit.isNotEmpty(userIcon)) {
            // A missing or failing image leaves the default avatar; an empty path skips loading
            // altogether.
            Picasso.with(this)
                    .load(userIcon)
                    .error(R.drawable.message_dreamer_default)
                    .into(userHeadView);
        }

        if (StringKit.isNotEmpty(pkExamTest.getRandomOpponentResult().getUserIcon())) {
            Picasso.with(this)
                    .load(pkExamTest.getRandomOpponentResult().getUserIcon())
                    .error(R.drawable.message_dreamer_default)
                    .into(opponentHeadView);
        }

        // These two slides start the chain of animations that ends in startExam.
        slideInFromLeft(myselfLayout);
        slideInFromRight(opponentLayout);
    }

    //初始化标题栏
    private void initToolbar() {
        // The toolbar height is 0 before layout, so the dimension resource is used as a fallback
        // value.
        statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        if (toolbar.getHeight() != 0) {
            toolbarHeight = toolbar.getHeight();
        } else {
            toolbarHeight = (int) getResources().getDimension(R.dimen.login_register_56);
        }

        // From API 21 the toolbar is made taller by the status bar height and padded at the top,
        // so its content sits below the status bar area.
        if (Build.VERSION.SDK_INT >= 21) {
            params.height = statusBarHeight + toolbarHeight;
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        } else {
            params.height = toolbarHeight;
        }


        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Navigation up releases the timer and handler before finishing, the same as
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                finish();
            }
        });
    }

    //销毁实例
    private void release() {
        // Stops the countdown before clearing the handler, so its callbacks do not call
        // nextQuestion on a closing screen.
        ServiceController.stopRestReminder(this);
        countDownView.stop();
        countDownView.cancel();
        // Every post in this class checks handler for null, so from here on no new delayed step is
        // scheduled.
        handler = null;
    }

    //为机器人随机设置一个作答的时机
    private void randomizeTriggerSecond() {
        Random rand = new Random();
        // nextInt(18) % 6 gives 0 to 5, so the opponent's answer appears with 13 to 18 seconds
        // left; on a 20 second timer that is 2 to 7 seconds in, for example nextInt 16 → 16 % 6 =
        // 4 → 17.
        triggerSecond = 13 + (rand.nextInt(18) % 6);
    }

    //开始考试 （播放进度条动画）
    private void startExam() {
        // Pops the user's progress bar in over 500 ms; the opponent's bar takes 1000 ms and its
        // end starts the quiz.
        AnimatorSet animSetMyself = new AnimatorSet();
        ObjectAnimator objscaleXMyspelf = ObjectAnimator.ofFloat(progressMyself, "scaleX", 0.5f, 1f);
        ObjectAnimator AlphaMyspelf = ObjectAnimator.ofFloat(progressMyself, "alpha", 0f, .5f, 1f);
        animSetMyself.setDuration(500);
        animSetMyself.setInterpolator(new DecelerateInterpolator());
        animSetMyself.play(objscaleXMyspelf).with(AlphaMyspelf);
        progressMyself.setVisibility(View.VISIBLE);
        animSetMyself.start();

        AnimatorSet animSetOppenent = new AnimatorSet();
        ObjectAnimator objscaleXOppenent = ObjectAnimator.ofFloat(progressOpponent, "scaleX", 0.5f, 1f);
        ObjectAnimator AlphaOppenent = ObjectAnimator.ofFloat(progressOpponent, "alpha", 0f, .5f, 1f);
        animSetOppenent.setDuration(1000);
        animSetOppenent.setInterpolator(new DecelerateInterpolator());
        animSetOppenent.play(objscaleXOppenent).with(AlphaOppenent);
        progressOpponent.setVisibility(View.VISIBLE);
        animSetOppenent.start();
        animSetOppenent.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The questions are loaded only here, after the intro animations, so the pager has
                // no pages until then.
                opponent = pkExamTest.getRandomOpponentResult();
                opponentQuestions = opponent.getQuestionModelList();
                questions = pkExamTest.getQuestionList();
                // The adapter returns POSITION_NONE, so this notify rebuilds the pages from the
                // new list.
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, false);
                // The first question's timer starts here; later questions start theirs in
                // showCountDown.
                countDownView.start();
                // Must run after questions is set, because it divides by the question count.
                computeProgressStep();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    //计算进度条每次的步进
    private void computeProgressStep() {
        // Requires a non-empty list: with zero questions, percent would be infinite and the
        // BigDecimal constructor would throw.
        double percent = 100 / (double) questions.size();
        BigDecimal result = new BigDecimal(percent);
        // Rounds up, so the bars can still reach 100 when 100 does not divide evenly; 3 questions
        // give 33.33 → 34, and 8 give 12.5 → 13.
        progressStep = result.setScale(0, BigDecimal.ROUND_UP).intValue();
    }

    //检测是否答题完毕
    private void checkBothAnswered() {
        // Called after either side answers; the second of the two calls advances the quiz.
        if (myAnswerDone && opponentAnswerDone) {
            nextQuestion();
        }
    }

    //跳转到下一题 或提交结果（如果已经是最后一题）
    private void nextQuestion() {
        // Stops the timer at once so onFinish cannot fire during the one-second pause that
        // follows.
        if (handler != null) {
            countDownView.stop();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int currentIndex = viewPager.getCurrentItem();
                    // On the last page the result is submitted instead of moving on; for 5
                    // questions that happens at index 4.
                    if ((currentIndex + 1) == questions.size()) {
                        //提交结果
                        submitResult();
                    } else {
                        // Hides the pager, timer and both result icons so the next question enters
                        // fresh through showCountDown and popIn.
                        countDownView.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        resultIconOpponent.setVisibility(View.GONE);
                        resultIconMyself.setVisibility(View.GONE);
                        showCountDown(countDownView);
                        viewPager.setCurrentItem(currentIndex + 1, false);
                    }

                }
            }, 1000);
        }
    }

    //提交考试结果
    private void submitResult() {
        // Shown until the server replies or the request fails.
        examProgressBar.setVisibility(View.VISIBLE);
        //题目集合
        List<Question> questionList = questions;
        //正确的题目数量
        int count = 0;
        // Scores from each answer's isChoose flag, so this relies on the fragments having marked
        // the chosen answers on these Question objects.
        for (int i = 0; i < questionList.size(); i++) {
            Question question = questionList.get(i);
            // For a multi-answer question, only chosen answers that are marked correct are
            // counted; the question scores when that count equals getMultiCount.
            if (question.getMultiCount() > 1) {//多选
                //一道题选对的答案数量
                int determineCount = 0;
                List<Answer> answers = question.getAnswer();
                for (int j = 0; j < answers.size(); j++) {
                    Answer answer = answers.get(j);
                    if (answer.getCorrect() == 1) {
                        //用户点击选中
                        if (answer.isChoose()) {
                            determineCount += 1;
                        }
                    }
                }
                // With getMultiCount of 2, both correct answers must be chosen to score; choosing
                // one of them gives a count of 1 and no point.
                if (determineCount == question.getMultiCount()) {//如果该题的正确数量等于答案数量则正确
                    count += 1;
                }
            } else {//单选
                // For a single-answer question, each chosen answer that is marked correct adds one
                // to the score.
                List<Answer> answers = question.getAnswer();
                for (int j = 0; j < answers.size(); j++) {
                    Answer answer = answers.get(j);
                    if (answer.getCorrect() == 1) {
                        //用户点击选中
                        if (answer.isChoose()) {
                            count += 1;
                        }
                    }
                }
            }
        }

        //计算出正确率
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        // The US locale keeps a dot as the decimal separator, so the check below finds it and
        // parseInt can read what is left.
        numberFormat.setMaximumFractionDigits(2);
        // For example, 2 right out of 3 gives 66.666… → "66.67"; 1 out of 4 gives "25".
        String result = numberFormat.format((float) count / (float) questions.size() * 100);
        // Cuts off the fraction, so "66.67" becomes "66"; whole numbers such as "0" or "100" have
        // no dot and stay as they are.
        if (result.contains(".")) {
            if (!result.equals("0") && !result.equals("100")) {
                result = result.substring(0, result.indexOf("."));
            }
        }
        // Stored on the test object so getBody and the completion screen read the same value.
        pkExamTest.setAccuracy(Integer.parseInt(result));
        //考试结果
        String url = URLS.COMMITE_ANSWER;

        // The body comes from the overridden getBody below, not from the null JSON argument.
        ApiRequest commitPKRequest = new ApiRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The reply's Body string is decoded before being parsed as JSON; on an error
                // reply the spinner is hidden and the user stays on this screen.
                if (!ResponseChecker.isError(response, PKExamActivity.this)) {
                    String body = ResponseDecoder.decode(response.optString("Body"));
                    try {
                        JSONObject jo = new JSONObject(body);
                        passThrough = PassThrough.parseItem(jo);
                        // Only a parsed reply moves on to the completion screen, through message
                        // 7; a JSONException only prints its stack trace and leaves the spinner
                        // showing.
                        if (passThrough != null) {
                            if (handler != null) {
                                handler.sendEmptyMessage(7);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    examProgressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print("error");
                examProgressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() {

                // getBody runs when the request is sent, so endTime is the time of sending.
                Map<String, Object> params = new HashMap<>();
                params.put("accuracy", pkExamTest.getAccuracy());
                params.put("endTime", System.currentTimeMillis());
                params.put("ip", ip);
                params.put("isPk", 0);
                params.put("matchAccuracy", pkExamTest.getRandomOpponentResult().getAccuracy());
                params.put("matchUserId", pkExamTest.getRandomOpponentResult().getUserId());
                params.put("matchUserLogo", pkExamTest.getRandomOpponentResult().getUserIcon());
                params.put("matchUserName", pkExamTest.getRandomOpponentResult().getUserName());
                params.put("qaInfoId", pkExamTest.getQaId());
                params.put("startTime", startTime);

                // The result is -1 when the user's accuracy is below the opponent's, 0 when they
                // are equal, and 1 when it is above; for example, 66 against 80 gives -1.
                if (pkExamTest.getAccuracy() < pkExamTest.getRandomOpponentResult().getAccuracy()) {
                    params.put("result", -1);
                } else {
                    if (pkExamTest.getAccuracy() == pkExamTest.getRandomOpponentResult().getAccuracy()) {
                        params.put("result", 0);
                    } else {
                        params.put("result", 1);
                    }
                }


                // Each entry lists the chosen answer IDs, the right flag set in onItemSelected,
                // and the question ID.
                List<Object> qustionDetailList = new ArrayList<Object>();
                List<Question> list = pkExamTest.getQuestionList();

                for (int questionIndex = 0; questionIndex < list.size(); questionIndex++) {
                    Question theQustion = list.get(questionIndex);
                    Map<String, Object> qustionDetailMap = new HashMap<String, Object>();

                    List<Object> answerIdsList = new ArrayList<Object>();

                    List<Answer> answers = theQustion.getAnswer();
                    for (int answerIndex = 0; answerIndex < answers.size(); answerIndex++) {
                        Answer answer = answers.get(answerIndex);
                        // Only chosen answers are sent; an unanswered question sends an empty
                        // list.
                        if (answer.isChoose()) {
                            answerIdsList.add(answer.getAnswerId());
                        }
                    }

                    qustionDetailMap.put("answerIds", answerIdsList);

                    // The flag is set only in onItemSelected, so a question the user never
                    // answered keeps whatever value the model started with.
                    if (theQustion.isRighr()) {
                        qustionDetailMap.put("isRight", 1);
                    } else {
                        qustionDetailMap.put("isRight", 0);
                    }
                    qustionDetailMap.put("questionId", theQustion.getQuestionId());

                    qustionDetailList.add(qustionDetailMap);
                }
                params.put("questionDetail", qustionDetailList);

                return toBody(params);
            }

        };

        // Sent through the shared queue, so the reply arrives later on a callback.
        RequestQueueManager.getInstance().addRequest(commitPKRequest);
    }

    /**
     * 获取题目 所有题目
     *
     * @return List<Question>
     */
    public List<Question> getQuestions() {
        // Null until startExam loads the list.
        return questions;
    }

    //倒计时回调
    @Override
    public void onTick(int surplusSecond) {
        // Runs once per question: the flag stops a repeat if the same second is ticked again.
        if ((surplusSecond == triggerSecond) && (!opponentAnswerDone)) {
            opponentAnswerDone = true;
            // Saves the bar's current value so the animation adds one step on top of it.
            progressBeforeOpponent = progressOpponent.getProgress();
            // The opponent's result for the question on the current page; a right answer shows the
            // right icon and grows the opponent's bar.
            if (opponentQuestions.get(viewPager.getCurrentItem()).getIsRight() == 1) {
                resultIconOpponent.setImageResource(R.drawable.result_right);
                bounceIn(resultIconOpponent);
                this.startMyProgressAnimation();
            } else {
                resultIconOpponent.setImageResource(R.drawable.result_worng);
                bounceIn(resultIconOpponent);
            }
            // If the user has already answered, this moves on to the next question.
            checkBothAnswered();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Message 1 comes from the end of slideInFromTop, and message 7 from a parsed submit
        // reply.
        switch (message.what) {
            case 1:
                startExam();
                break;
            case 7:
                ExamReactData data = new ExamReactData();
                // Sets a preference flag for other screens to read, before the completion screen
                // opens.
                PreferenceUtil.putBoolean(this, ".brain_refresh", true);

                // Builds the completion screen's argument from the test, the server reply and the
                // user's profile.
                String reactParam = ReactParamBuilder.build(pkExamTest, passThrough, userIcon, userId, userName);
                Intent intent = new Intent(PKExamActivity.this, NewMissionCompleteActivity.class);
                intent.putExtra(".react_param", reactParam);
                startActivity(intent);
                if (handler != null) {
                    // The spinner stays up and this screen stays open for 3.6 s after the
                    // completion screen starts, and then it finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            examProgressBar.setVisibility(View.GONE);
                            finish();
                        }
                    }, 3600);
                }

                break;
            default:
                break;
        }
    }

    /** Seconds left on the current question's countdown. */
    public int getSurplusTime() {
        // Read by onItemSelected, which ignores answers once this reaches 0.
        return countDownView.getSurplusTime();
    }

    @Override
    public void onItemSelected(boolean isRight) {
        // Ignores taps before the questions are loaded.
        if (questions == null || questions.size() == 0) {
            return;
        }
        // Ignores taps after time is up, since onFinish has already marked the question wrong and
        // moved on.
        if (countDownView.getSurplusTime() == 0) {
            return;
        }
        // No check of myAnswerDone is made here, so a second call for the same question sets the
        // flags and icon again.
        myAnswerDone = true;
        // Base value for the user's bar, added to the animated step.
        progressBeforeMyself = progressMyself.getProgress();
        int currentIndex = viewPager.getCurrentItem();
        if (isRight) {
            // Records the outcome on the question, where getBody reads it for the questionDetail
            // entry.
            pkExamTest.getQuestionList().get(currentIndex).setRighr(true);
            resultIconMyself.setImageResource(R.drawable.result_right);
            bounceIn(resultIconMyself);
            // Despite its name, startOpponentProgressAnimation grows progressMyself.
            this.startOpponentProgressAnimation();
        } else {
            pkExamTest.getQuestionList().get(currentIndex).setRighr(false);
            resultIconMyself.setImageResource(R.drawable.result_worng);
            bounceIn(resultIconMyself);
        }
        checkBothAnswered();
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so a click on the load-failed text does nothing.
        switch (view.getId()) {

        }
    }

    //给我的进度设置初始值 （动画） 结束监听
    public void startOpponentProgressAnimation() {
        // Adds one step to the user's bar over 500 ms, starting from progressBeforeMyself.
        ValueAnimator animator = this.createProgressAnimator(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value is an Integer from ofInt; it is read here through its string
                // form.
                int value = Integer.parseInt(String.valueOf(valueAnimator.getAnimatedValue()));
                progressMyself.setProgress(value + progressBeforeMyself);
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
    }

    //给另一个用户的进度设置初始值 （动画）监听
    public void startMyProgressAnimation() {
        // Despite its name, startMyProgressAnimation grows progressOpponent, starting from
        // progressBeforeOpponent.
        ValueAnimator animator = this.createProgressAnimator(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = Integer.parseInt(String.valueOf(valueAnimator.getAnimatedValue()));
                progressOpponent.setProgress(value + progressBeforeOpponent);
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
    }

    @Override
    public void onFinish() {
        // When time runs out before the user answers, the question counts as wrong and the quiz
        // moves on without waiting for the opponent flag.
        if (!myAnswerDone) {
            resultIconMyself.setImageResource(R.drawable.result_worng);
            bounceIn(resultIconMyself);
            // Moves on even when the opponent flag is still false.
            nextQuestion();
        }
    }

    //PKExamFragment承载用
    private class ExamPagerAdapter extends FragmentPagerAdapter {
        /**
         * Gives one PKExamFragment per question; the page count follows the questions field.
         */
        public ExamPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Keeps the SparseArray in step with the fragments that are alive.
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }


        @Override
        public int getCount() {
            // Zero pages while questions is null.
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            // Only the position is passed; the fragment does not receive the question here.
            return PKExamFragment.newInstance(arg0);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and rebuild every page, which is needed when
            // questions changes from null to the loaded list.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The call may return a fragment that already exists, so the listener is set again
            // each time.
            PKExamFragment fmt = (PKExamFragment) super.instantiateItem(container, position);
            fmt.setOnItemSelectedListener(PKExamActivity.this);
            // append assumes positions increase; SparseArray still handles keys that arrive out of
            // order.
            fragments.append(position, fmt);
            return fmt;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen when a started activity returns RESULT_OK.
        if (resultCode == RESULT_OK) {
            this.finish();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Shows the question number counting from 1, so page 0 is shown as question 1.
        this.titleText.setText(this.getString(R.string.first_text_two, arg0 + 1));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.pk_exam_layout);
        // The steps after this depend on one another in order: the intent data, then the views,
        // then the toolbar, then the user info, which creates the handler and starts the intro
        // animations that use it.
        readExamFromIntent();
        initViews();
        initToolbar();
        initUserInfo();
        // Started early so the IP is ready by the time the result is submitted.
        loadIp();
        // Sets the first question's reveal second; showCountDown sets it again for each later
        // question.
        randomizeTriggerSecond();
    }

    @Override
    public void onBackPressed() {
        // Stops the timer and clears the handler before leaving, so pending steps of the chain
        // skip their next post.
        release();
        super.onBackPressed();
    }


}
