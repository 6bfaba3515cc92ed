/*
 * Deprecated screen showing the answer-challenge ranking. onCreate finds the views and sets up a
 * toolbar sized to fit under the status bar, then asks RankManager for the ranking, which arrives
 * later in onRank. onRank fills in the top user from the first entry, the current user's own rank
 * summary, and a list adapter over all the entries.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.QaRankAdapter;
import com.syviria.oldapp.dreambook.manager.RankManager;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;

import java.util.List;

/**
 *
 * @deprecated 段位排名
 */
@Deprecated
public class RankPassActivity extends AppCompatActivity implements RankManager.IRank {

    private Toolbar toolbar;
    private CircleImageView civTopUserImg;
    private TextView tvTopUserName;
    private TextView tvAnswerCount;
    private TextView arWeeklyRank;
    private RecyclerView rvRank;

    private TextView tvMyRankContent;
    private TextView tvMyRank;
    private TextView tvMyAnswerCount;
    private CircleImageView civUserImg;
    /**
     * Read once in initToolbar and used by setToolbarLocation to size the toolbar.
     */
    private int mStatusBarHeight;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();
        initData();
    }

    private void initData() {
        RankManager.getRank(this);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        civTopUserImg = (CircleImageView) findViewById(R.id.civTopUserImg);
        tvTopUserName = (TextView) findViewById(R.id.tvTopUserName);
        tvAnswerCount = (TextView) findViewById(R.id.tvAnswerCount);
        arWeeklyRank = (TextView) findViewById(R.id.ar_weekly_rank);

        rvRank = (RecyclerView) findViewById(R.id.rvRank);
        civUserImg = (CircleImageView) findViewById(R.id.civUserImg);
        tvMyRank = (TextView) findViewById(R.id.tvMyRank);
        tvMyRankContent = (TextView) findViewById(R.id.tvMyRankContent);
        tvMyAnswerCount = (TextView) findViewById(R.id.tvMyAnswerCount);
        initToolbar();
    }

    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (MoreClickPreventUtil.isDoubleClick())
                    return;

                RankPassActivity.this.onBackPressed();
            }
        });

        mStatusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        setToolbarLocation();
    }

    private void setToolbarLocation() {
        LinearLayout.LayoutParams toolBarLayout = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // During onCreate the toolbar has not been laid out yet, so its height is usually 0 and
        // the dimension resource is used instead.
        int currToolbarHeight = toolbar.getHeight() == 0 ? (int) getResources().getDimension(R.dimen.login_register_56) : toolbar.getHeight();
        // On Lollipop and later the toolbar grows by the status bar height and is padded down by
        // the same amount. For example, 24 and 56 give a toolbar 80 tall with 24 of top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolBarLayout.height = mStatusBarHeight + currToolbarHeight;
            toolbar.setPadding(0, mStatusBarHeight, 0, 0);
        } else {
            toolBarLayout.height = currToolbarHeight;
        }
    }

    @Override public void onRank(GsRank gsRank) {

        if (gsRank == null) {
            return;
        }
        // The list is used without a null check, so the response must include it, even if it is
        // empty.
        List<GsRank.Rank> rankList = gsRank.getQaChallengeRankingInfoList();
        // The first entry is shown as the top user, when the list holds at least one entry.
        if (!rankList.isEmpty()) {
            GsRank.Rank toppestRank = rankList.get(0);
            LoadImageHelper.loadURLImage(civTopUserImg, toppestRank.getUserLogo(), 0);
            tvTopUserName.setText(toppestRank.getUserName());
            tvAnswerCount.setText(getString(R.string.answer_qa_count, toppestRank.getContinuousCorrectNum()));
        }

        LoadImageHelper.loadURLImage(civUserImg, gsRank.getUserLogo(), 0);
        civUserImg.setVip(DBUserManager.getInstance().getVipFlag(this));
        int correctNum = gsRank.getContinuousCorrectNum();
        int rankNum = gsRank.getUserRanking();
        // The correct count is checked first, so a user with zero correct answers is shown as
        // unranked whatever the rank number is. A rank of 1000 or more is shown as outside the top
        // 1000. A rank of 999 or less is shown as the number, highlighted in the sentence.
        if (correctNum == 0) {//没有排行
            tvMyRank.setText("未上榜");
            tvMyRankContent.setText("赶紧去答题吧～");
        } else if (999 < rankNum) {
            //不在前1000
            tvMyRank.setText("未上榜");
            tvMyRankContent.setText("我排在1000名之外");
        } else {
            tvMyRank.setText(rankNum + "");
            Spanned rankDesc = Html.fromHtml("我排在第<font color='#29aafe'>" + rankNum + "</font>位");
            tvMyRankContent.setText(rankDesc);
        }

        tvMyAnswerCount.setText(correctNum + "题");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvRank.setLayoutManager(layoutManager);
        // The adapter gets the whole list, including the first entry that is already shown as the
        // top user.
        QaRankAdapter adapter = new QaRankAdapter(gsRank.getQaChallengeRankingInfoList(), this);
        rvRank.setAdapter(adapter);
    }
}
