/*
 * Shows the user's quiz medals in a three-column grid with totals and a per-star breakdown.
 * initData binds views, wires the back button and two overlay panels, creates the adapter over an
 * empty list and asks MedalPresenter to load medals. The activity implements IMedalView, so the
 * presenter can call back showLoading, dismissLoading and getMedal. getMedal swaps the adapter's
 * list and fills the counters. Tapping a grid cell copies that medal's star counts and description
 * into the shared detail panel llMedal and shows it. The info panel llMedalInfo opens from qaInfo
 * and closes from ivClose.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseActivity;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.webapi.iview.IMedalView;
import com.syviria.oldapp.dreambook.webapi.model.Medal;
import com.syviria.oldapp.dreambook.webapi.model.MedalList;
import com.syviria.oldapp.dreambook.webapi.presenter.MedalPresenter;

import java.util.ArrayList;
import java.util.List;

public class QaMedalActivity extends BaseActivity<MedalPresenter> implements IMedalView {

    RelativeLayout qaBack;
    RelativeLayout qaInfo;
    LinearLayout llMedalInfo;
    LinearLayout llMedal;
    ImageView ivClose;
    RecyclerView recyclerView;
    TextView tvMedal;
    /**
     * tvMedal and the three "2" views belong to the detail panel and are refilled on each medal
     * tap.
     */
    TextView tvOne2;
    TextView tvTwo2;
    TextView tvThree2;
    MedalAdapter adapter;
    /**
     * Summary counters, filled only by getMedal.
     */
    TextView tvHas;
    TextView tvAll;
    TextView tvOne;
    TextView tvTwo;
    TextView tvThree;
    /**
     * Only the initial empty list handed to the adapter. After setData the adapter holds the
     * presenter's list, not this one.
     */
    List<Medal> medals;
    private Toolbar mToolBar;
    /**
     * Created lazily by showLoading and reused for later calls.
     */
    LoadingDialog loading;

    @Override
    public int initView(Bundle savedInstanceState) {
        // Returns just the layout resource. All view lookups happen in initData.
        return R.layout.activity_qa_medal;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tvMedal = (TextView) findViewById(R.id.tvMedal);
        tvOne2 = (TextView) findViewById(R.id.tvOne2);
        tvTwo2 = (TextView) findViewById(R.id.tvTwo2);
        tvThree2 = (TextView) findViewById(R.id.tvThree2);
        tvHas = (TextView) findViewById(R.id.tvHas);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvOne = (TextView) findViewById(R.id.tvOne);
        tvTwo = (TextView) findViewById(R.id.tvTwo);
        tvThree = (TextView) findViewById(R.id.tvThree);
        qaBack = (RelativeLayout)findViewById(R.id.qa_back);
        qaInfo= (RelativeLayout)findViewById(R.id.qa_info);
        llMedalInfo= (LinearLayout)findViewById(R.id.ll_medal_info);
        llMedal= (LinearLayout)findViewById(R.id.ll_medal);
        ivClose= (ImageView)findViewById(R.id.iv_close);
        recyclerView= (RecyclerView)findViewById(R.id.recyclerView);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The title and navigation icon are cleared, so the toolbar shows neither; qaBack handles
        // leaving the screen.
        mToolBar.setTitle("");
        mToolBar.setNavigationIcon(null);
        qaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler returns early when MoreClickPreventUtil reports a rapid repeat tap.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                finish();
            }
        });
        qaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                llMedalInfo.setVisibility(View.VISIBLE);
            }
        });
        // Attaching a listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views beneath. Closing is left to ivClose.
        llMedalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                llMedalInfo.setVisibility(View.GONE);
            }
        });
        llMedal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // A tap anywhere on the detail panel hides it.
                llMedal.setVisibility(View.GONE);
            }
        });
        medals=new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        adapter=new MedalAdapter(context,medals);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is passed along, and results come back through getMedal.
        mPresenter.getMedal(adapter);
    }

    @Override
    public MedalPresenter obtainPresenter() {
        return new MedalPresenter(this,this);
    }

    @Override
    public void showLoading() {
        if (loading == null) {
            loading = LoadingDialog.newInstance();
        }
        // The isAdded check keeps the same dialog fragment from being shown twice, which the
        // fragment manager rejects with an exception.
        if (!loading.isAdded()) {
            loading.show(getSupportFragmentManager(), "loading");
        }
    }

    @Override
    public void dismissLoading() {
        if (loading != null && loading.isAdded()) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, where a plain dismiss would throw.
            loading.dismissAllowingStateLoss();
        }
    }

    @Override
    public void getMedal(MedalList medalList) {
        // setData only swaps the list reference, so the notify call that follows is what makes the
        // grid redraw.
        adapter.setData(medalList.getQaMedalList());
        adapter.notifyDataSetChanged();
        // The leading space and slash make the two views read as, for example, " 5" and "/20",
        // which appear side by side as " 5/20".
        tvHas.setText(" "+medalList.getActiveMedalNum());
        tvAll.setText("/"+medalList.getMedalNum());
        tvOne.setText(""+medalList.getActiveStarOneNum());
        tvTwo.setText(""+medalList.getActiveStarTwoNum());
        tvThree.setText(""+medalList.getActiveStarThreeNum());
        dismissLoading();
    }

    /**
     * View holder for one grid cell. It inflates item_medal through BaseItem and keeps the cell's
     * child views.
     */
    public class MedalItem extends BaseItem {
        ImageView ivIcon;
        ImageView ivLock;
        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        TextView textNum;
        LinearLayout llStars;

        public MedalItem(Context context, ViewGroup root) {
            super(context, root, R.layout.item_medal);
            ivIcon=(ImageView) itemView.findViewById(R.id.ivIcon);
            ivLock=(ImageView) itemView.findViewById(R.id.ivLock);
            ivStar1=(ImageView) itemView.findViewById(R.id.ivStar1);
            ivStar2=(ImageView) itemView.findViewById(R.id.ivStar2);
            ivStar3=(ImageView) itemView.findViewById(R.id.ivStar3);
            textNum=(TextView) itemView.findViewById(R.id.textNum);
            llStars=(LinearLayout) itemView.findViewById(R.id.llStars);
        }

        public void setData(final Medal medal) {
            // A star count of 0 marks a locked medal: inactive icon, lock shown, stars hidden.
            // Counts 1 to 3 light that many stars from the left, for example 2 gives light, light,
            // dark.
            if(medal.getStarNum()==0){
                LoadImageHelper.loadURLImage(ivIcon, medal.getIconInactive(), R.drawable.icon_placeholderfigure1);
                // INVISIBLE keeps the star row's space, so locked and unlocked cells keep the same
                // height.
                llStars.setVisibility(View.INVISIBLE);
                ivLock.setVisibility(View.VISIBLE);
            }else{
                llStars.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);
                LoadImageHelper.loadURLImage(ivIcon, medal.getIconActive(), R.drawable.icon_placeholderfigure1);
                // The finish count is shown with the 次 suffix, for example 4 becomes "4次".
                textNum.setText(medal.getFinishTimes()+"次");
                if(medal.getStarNum()==1){
                    ivStar1.setImageResource(R.drawable.icon_star_light);
                    ivStar2.setImageResource(R.drawable.icon_star_dark);
                    ivStar3.setImageResource(R.drawable.icon_star_dark);
                }else if(medal.getStarNum()==2){
                    ivStar1.setImageResource(R.drawable.icon_star_light);
                    ivStar2.setImageResource(R.drawable.icon_star_light);
                    ivStar3.setImageResource(R.drawable.icon_star_dark);
                }else if(medal.getStarNum()==3){
                    ivStar1.setImageResource(R.drawable.icon_star_light);
                    ivStar2.setImageResource(R.drawable.icon_star_light);
                    ivStar3.setImageResource(R.drawable.icon_star_light);
                }
            }

        }

    }

    /**
     * With the one-argument constructor the list stays null until setData is called, so setData
     * must come before the first layout pass.
     */
    public class MedalAdapter extends RecyclerView.Adapter<MedalItem> {
        Context mContext;
        List<Medal> medals;

        public MedalAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public MedalAdapter(Context mContext, List<Medal> medals) {
            this.mContext = mContext;
            this.medals = medals;
        }

        public void setData(List<Medal> data) {
            medals = data;
        }

        @Override
        public MedalItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is built with the adapter's stored context rather than the parent's.
            return new MedalItem(mContext, parent);
        }

        @Override
        public void onBindViewHolder(MedalItem item, int position) {

            // The medal is final so both listeners capture the medal for this position. Because
            // listeners are reset on every bind, a recycled holder always points at its current
            // medal.
            final Medal medal = medals.get(position);
            item.setData(medal);
            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    tvOne2.setText(medal.getStarOneCount()+"次");
                    tvTwo2.setText(medal.getStarTwoCount()+"次");
                    tvThree2.setText(medal.getStarThreeCount()+"次");
                    tvMedal.setText(medal.getMedalDesc());
                    llMedal.setVisibility(View.VISIBLE);
                }
            });
            // The icon runs the same action as the cell, so tapping the icon opens the same detail
            // panel.
            item.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    tvOne2.setText(medal.getStarOneCount()+"次");
                    tvTwo2.setText(medal.getStarTwoCount()+"次");
                    tvThree2.setText(medal.getStarThreeCount()+"次");
                    tvMedal.setText(medal.getMedalDesc());
                    llMedal.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows whichever list setData last installed.
            return medals.size();
        }
    }
}
