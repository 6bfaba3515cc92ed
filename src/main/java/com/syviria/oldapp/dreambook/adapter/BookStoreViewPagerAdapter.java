/*
 * Builds one page per StoreBook for a ViewPager. instantiateItem inflates the page, fills in the
 * cover (through LoadImageHelper), the name and the description, adds the page to the container
 * and returns the view itself as the page key. That is why isViewFromObject compares by identity
 * and destroyItem removes that same view. Pages are not reused; each instantiation inflates a new
 * view.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;

import java.util.List;

/**
 * One page per book of a store module: cover, name, description and a read button. A tap on the
 * page or on the button is handed on with the page, the tapped view, the book's index and the
 * module's position.
 */
public class BookStoreViewPagerAdapter extends PagerAdapter {

    public interface ViewPagerItemClickListener {
        void onViewPagerItemClick(View item, View view, int pos, int postion);
    }

    private final List<StoreBook> mBooks;
    private final Context mContext;
    private final int mPosition;
    private ViewPagerItemClickListener mListener;

    public BookStoreViewPagerAdapter(List<StoreBook> books, Context context, int position) {
        mBooks = books;
        mContext = context;
        mPosition = position;
    }

    public void setOnViewPagerItemClickListener(ViewPagerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBooks == null ? 0 : mBooks.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the page view returned by instantiateItem, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pos) {
        StoreBook book = mBooks.get(pos);
        final View page = LayoutInflater.from(mContext).inflate(R.layout.book_store_first_type_item, container, false);
        LoadImageHelper.loadURLImage((RoundedImageView) page.findViewById(R.id.iv_first_type_pic), book.getBookIconRealPath(), R.drawable.shape_bg);
        ((TextView) page.findViewById(R.id.tv_first_type_name)).setText(book.getBookName());
        ((TextView) page.findViewById(R.id.tv_first_type_desc)).setText(book.getBookDesc());
        // The page and its read button share this listener and report the same page and index;
        // only the second argument, the tapped view, tells them apart.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onViewPagerItemClick(page, v, pos, mPosition);
                }
            }
        };
        page.setOnClickListener(click);
        ((Button) page.findViewById(R.id.btn_first_type_read)).setOnClickListener(click);
        // The pager does not add pages itself; without addView the returned page would never be
        // shown.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Called for pages the pager drops. object is the view that instantiateItem returned, so
        // the cast holds.
        container.removeView((View) object);
    }
}
