/*
 * Matches the logged-in user with an opponent and moves through three screens: searching, failed,
 * and success. onCreate finds the views and wires the refresh button, then calls initToolbar.
 * initToolbar sizes the toolbar, loads the current user and calls showSearching. showSearching
 * starts a spinner and sends a GET request; its response leads either to showFailed or to
 * showMatchResult. showMatchResult fills both avatars and starts the slide-in and scale
 * animations. When the scale animation ends, PKExamActivity opens with the parsed PKExamTest and
 * this screen closes. The refresh button starts the whole search again through showSearching.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.PKExamTest;
import com.syviria.dreambook.model.RandomOpponent;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PKSearchActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout searchingLayout;//匹配中布局
    private ImageView searchingIcon;//匹配中图标
    private CircleImageView myAvatarSearching;//匹配时我的头像
    private TextView searchingName;//匹配中布局自己的名字
    private LinearLayout successLayout;//匹配成功后的布局
    private RelativeLayout myAvatarLayout;//匹配成功后自己头像动画布局
    private RelativeLayout competitorAvatarLayout;//匹配成功后对手头像动画布局
    private ImageView successIcon;//匹配成功图标
    private ImageView vsIcon;//匹配成功后VS图标
    private LinearLayout failedLayout;//匹配失败时的布局
    private ImageView refreshButton;//匹配失败时刷新按钮
    private CircleImageView myAvatar;//头像
    private CircleImageView competitorAvatar;//对手头像
    private TextView myName;
    private TextView competitorName;
    /**
     * Time in ms of the last click that onClick accepted; later clicks within 800 ms of it are
     * ignored.
     */
    private long lastClickTime;
    private Toolbar toolbar;
    /**
     * Set in initToolbar just before the first showSearching; both showSearching and
     * showMatchResult read its image path and name.
     */
    private User currentUser;

    /**
     * Must run after setContentView, since it looks up the views of activity_pk_search_layout.
     */
    private void initViews() {
        searchingLayout = (LinearLayout) findViewById(R.id.ll_searching);
        searchingIcon = (ImageView) findViewById(R.id.iv_searching);
        myAvatarSearching = (CircleImageView) findViewById(R.id.civ_searching_me);
        searchingName = (TextView) findViewById(R.id.tv_searching_me);
        failedLayout = (LinearLayout) findViewById(R.id.ll_search_failed);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        successLayout = (LinearLayout) findViewById(R.id.ll_search_success);
        competitorAvatarLayout = (RelativeLayout) findViewById(R.id.rl_success_avatar_competitor);
        competitorAvatar = (CircleImageView) findViewById(R.id.civ_success_competitor);
        competitorName = (TextView) findViewById(R.id.tv_success_competitor);
        myAvatarLayout = (RelativeLayout) findViewById(R.id.rl_success_avatar_me);
        myAvatar = (CircleImageView) findViewById(R.id.civ_success_me);
        myName = (TextView) findViewById(R.id.tv_success_me);
        successIcon = (ImageView) findViewById(R.id.iv_success);
        vsIcon = (ImageView) findViewById(R.id.iv_vs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void bindListeners() {
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_search_layout);
        // initViews and bindListeners must come before initToolbar, because initToolbar ends by
        // calling showSearching, which uses these views.
        initViews();
        bindListeners();
        initToolbar();
    }

    /**
     * Besides the toolbar, this loads the current user and starts the first search, so it depends
     * on initViews having run.
     */
    private void initToolbar() {

        int height = 0;
        int statusHeight = ARUtil.getInstance().getStatusBarHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // During onCreate the toolbar has not been laid out, so getHeight is usually 0 and the
        // dimension resource gives the height instead.
        if (toolbar.getHeight() != 0) {

            height = toolbar.getHeight();
        }
        else {

            height = (int) getResources().getDimension(R.dimen.login_register_56);
        }
        // From API 21 the toolbar grows by the status bar height and is padded down by the same
        // amount, so its content starts below the status bar. For example, a 168 px toolbar and a
        // 72 px status bar give a 240 px height with 72 px top padding.
        if (Build.VERSION.SDK_INT >= 21) {

            layoutParams.height = height + statusHeight;
            toolbar.setPadding(0, statusHeight, 0, 0);
        }
        else {

            layoutParams.height = height;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be assigned before showSearching, which reads the avatar path and name from it.
        currentUser= MXRDBManager.getInstance(this).getUserIfExist();
        showSearching();
    }

    /**
     * Switches to the success layout. The opponent views are filled only when both the parsed test
     * and its opponent are non-null, but the animations and the hand-off to PKExamActivity run in
     * every case.
     */
    private void showMatchResult(final PKExamTest pkExamTest) {
        searchingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);

        //载入我的头像
        String imgUrl = currentUser.getImagePath();
        // An empty or null path uses the default drawable directly instead of handing it to
        // Picasso.
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).placeholder(R.drawable.unknown_white).error(R.drawable.unknown_white).into(myAvatar);
        }
        else {
            myAvatar.setImageResource(R.drawable.unknown_white);
        }
        myName.setText(currentUser.getName());
        if (null!=pkExamTest&&null!=pkExamTest.getRandomOpponentResult()){
            RandomOpponent randomOpponentResult = pkExamTest.getRandomOpponentResult();
            //载入对手头像
            if (!TextUtils.isEmpty(randomOpponentResult.getUserIcon())) {
                Picasso.with(this).load(randomOpponentResult.getUserIcon()).placeholder(R.drawable.unknown_white).error(R.drawable.unknown_white).into(competitorAvatar);
            }
            else {

                competitorAvatar.setImageResource(R.drawable.unknown_white);
            }
            competitorName.setText(randomOpponentResult.getUserName());
        }
        playAvatarAnimations(pkExamTest);
    }

    /**
     * Both avatar slide-ins and the VS sequence all start together; nothing here waits for the
     * slide-ins to finish.
     */
    private void playAvatarAnimations(PKExamTest pkExamTest) {
        Animation avatarAnimation = AnimationUtils.loadAnimation(this, R.anim.push_red_avatar_in);
        myAvatarLayout.startAnimation(avatarAnimation);
        Animation competitorAvatarAnimation = AnimationUtils.loadAnimation(this, R.anim.push_blue_avatar_in);
        competitorAvatarLayout.startAnimation(competitorAvatarAnimation);
        playVsAnimation(pkExamTest);
    }

    /**
     * The success icon shrinks to its centre over 200 ms after an 800 ms delay, so the hand-off to
     * the exam screen comes about one second after the result is shown.
     */
    private void playVsAnimation(final PKExamTest pkExamTest) {
        successIcon.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setStartOffset(800);
        // Keeps the icon at zero size after the animation until onAnimationEnd hides it.
        scaleAnimation.setFillAfter(true);

        successIcon.startAnimation(scaleAnimation);

        // The listener is attached after startAnimation but still gets the end callback, because
        // the animation only begins running on the view's next draw.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                successIcon.setVisibility(View.GONE);
                vsIcon.setVisibility(View.VISIBLE);
                Intent intent = new Intent(PKSearchActivity.this, PKExamActivity.class);
                // The test object travels to PKExamActivity as an extra under the key PKExamTest.
                intent.putExtra("PKExamTest", pkExamTest);
                startActivity(intent);
                // Closing this screen means leaving the exam does not return to the match screen.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Used both for the first search and for refresh. Each call resets the layouts, restarts the
     * spinner and sends a new request.
     */
    private void showSearching() {
        searchingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        //载入我的头像
        String imgUrl = currentUser.getImagePath();
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).placeholder(R.drawable.unknown_white).error(R.drawable.unknown_white).into(myAvatarSearching);
        }
        else {
            myAvatarSearching.setImageResource(R.drawable.unknown_white);
        }
        searchingName.setText(currentUser.getName());
        startRotateAnimation();
        requestOpponent();
    }

    private void showFailed() {
        searchingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    /**
     * One full turn every 2000 ms about the icon's centre, repeating without end. The linear
     * interpolator keeps the speed even across turns.
     */
    private void startRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        searchingIcon.startAnimation(rotateAnimation);
    }

    private void requestOpponent() {
        // Without a network connection the failed layout shows at once and no request is queued.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, URLS.BRAIN_SEARCH_RESULT, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // ResponseChecker decides whether the server reported an error; in that case
                    // the failed layout is shown.
                    if (ResponseChecker.hasError(response, PKSearchActivity.this)) {
                        showFailed();
                    }
                    else {
                        // The payload is in the Body field and goes through ResponseDecoder before
                        // it is parsed as JSON.
                        String body = ResponseDecoder.decode(response.optString("Body"));
                        try {
                            PKExamTest pkExamTest = PKExamTest.parseItem(new JSONObject(body));
                            showMatchResult(pkExamTest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors also end in the failed layout, from which the refresh button
                    // starts a new search.
                    showFailed();
                }
            });
            RequestQueueManager.getInstance().add(jsonRequest);
        }
        else {
            showFailed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 800 ms of the last accepted one are dropped, so a double tap on refresh
        // cannot start two searches.
        if (System.currentTimeMillis() - lastClickTime >= 800) {

            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_refresh:
                    showSearching();
                    break;
            }
        }
    }
}
