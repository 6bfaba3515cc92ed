/*
 * Shows a full-screen dialog with a title, a looping image banner and a text line describing the
 * visible image, all taken from one TypeInfo. onCreate sets the layout and calls initView, which
 * attaches a BannerAdapter, jumps to a middle page and queues the first advance. The handler then
 * moves one page per interval, and onPageSelected updates the description for each new page. Touch
 * scrolling pauses the timer until the pager is idle again, and page positions map to list items
 * by taking them modulo the list size.
 */
package com.syviria.oldapp.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;
import com.syviria.classroom.widget.CircleIndicator;

import java.util.List;

public class BookDetailTypeIntroductionDialog extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private CircleIndicator indicator;
    private ViewPager viewPager;
    private ImageView ivCancal;
    private TextView tv_title;
    private TextView tvContent;
    /**
     * Delay in milliseconds between automatic page advances, used both when starting and when
     * resuming after a scroll.
     */
    public static final int time = 5000;
    // Advances the banner one page every few seconds
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled; removing pending copies before re-posting keeps a single
            // advance queued.
            if (msg.what == 1) {
                currentPosition++;
                viewPager.setCurrentItem(currentPosition, true);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, time);
            }
        }
    };

    private Context mContext;
    /**
     * Page index the timer advances from; onPageSelected only syncs it for positions of 600 or
     * more.
     */
    private int currentPosition;
    private TypeInfo typeInfo;

    public BookDetailTypeIntroductionDialog(Context context, TypeInfo typeInfo) {
        super(context, R.style.dialog3);
        this.mContext = context;
        this.typeInfo = typeInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_book_detail_type_introduction);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        // Color 0 is fully transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        ivCancal = findViewById(R.id.iv_close);
        tvContent = findViewById(R.id.tvContent);
        tv_title = findViewById(R.id.tv_title);
        ivCancal.setOnClickListener(this);

        // typeInfo and its list must be non-null here, since size() is called on the list
        // directly.
        tv_title.setText(typeInfo.getTitle());
        BannerAdapter bannerAdapter = new BannerAdapter(mContext, typeInfo.getList());
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Start far from the first page so the banner can be swiped both ways
        viewPager.setCurrentItem(typeInfo.getList().size() * 200);
        indicator.setViewPager(viewPager, typeInfo.getList().size());
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Drops the pending advance so the handler stops moving the pager once the dialog is
            // closed.
            handler.removeMessages(1);
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three items the start page is 600, so syncing happens at once; with one or two
        // items the start page is 200 or 400 and currentPosition keeps its earlier value.
        if (position >= 600) {
            currentPosition = position;
        }
        // With three items, page 601 gives item 1, whose description is shown.
        int newPosition = position % typeInfo.getList().size();
        tvContent.setText(typeInfo.getList().get(newPosition).getDesc());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag or settle cancels the pending advance, and reaching idle schedules the next one,
        // so the timer restarts after each manual or automatic move.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.sendEmptyMessageDelayed(1, time);
        } else {
            handler.removeMessages(1);
        }
    }

    public class BannerAdapter extends PagerAdapter {

        private List<Item> bannerList;
        private Context context;

        public BannerAdapter(Context context, List<Item> bannerList) {
            this.context = context;
            this.bannerList = bannerList;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called.
            return PagerAdapter.POSITION_NONE;
        }

        // Effectively endless so the banner loops
        @Override
        public int getCount() {
            // A null or empty list yields no pages; otherwise the count is so large that no end is
            // reached.
            return (bannerList == null || bannerList.isEmpty()) ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Inflates with no parent, then attaches the view to the container itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_view_scan, null);
            container.addView(view);

            ImageView ivIcon = view.findViewById(R.id.ivIcon);
            int newPosition = position % bannerList.size();
            // imgId is an int, so Glide loads it as a drawable resource id.
            Glide.with(ivIcon).load(bannerList.get(newPosition).getImgId()).into(ivIcon);
            return view;
        }

        public void setList(List<Item> bannerList) {
            this.bannerList = bannerList;
        }
    }

    /**
     * One banner page: the image resource and the text shown under it.
     */
    public static class Item {
        private String desc;
        private int imgId;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getImgId() {
            return imgId;
        }

        public void setImgId(int imgId) {
            this.imgId = imgId;
        }
    }

    /**
     * Input for the dialog: the title text and the ordered banner pages.
     */
    public static class TypeInfo {
        private String title;
        private List<Item> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Item> getList() {
            return list;
        }

        public void setList(List<Item> list) {
            this.list = list;
        }
    }
}
