package com.syviria.oldapp.dreambook.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The shelf tab of MainManageActivity: pages of recently read and liked books (ShelfFragment of
 * the type in PAGE_TYPES; its loadBooks fills no other type) and the colour-egg books
 * (ShelfEggFragment). The edit button puts the shown page into edit mode, the finish button
 * ends it; while a page edits, paging is off.
 */
public class ShelfPageFragment extends Fragment implements View.OnClickListener {

    /** True while the shelf's views exist: downloads may then go through the shelf's flow. */
    public static boolean sIsCreated = false;

    /** The ShelfFragment type of each page; the colour-egg page follows them. */
    private static final int[] PAGE_TYPES = {ShelfFragment.TYPE_READED, ShelfFragment.TYPE_LIKE};

    private ViewPager mViewPager;
    private TextView mMenuButton;
    private TextView mFinishButton;
    private boolean mScrollEnable = true;
    private Fragment[] mPages;

    public static ShelfPageFragment newInstance() {
        return new ShelfPageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shelf_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.shelf_view_pager);
        // The layout is shared with the other root's shelf, whose pager would take all the height
        view.findViewById(R.id.shelf_page).setVisibility(View.GONE);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.shelf_tab_layout);
        mMenuButton = (TextView) view.findViewById(R.id.tv_shelf_edit);
        mFinishButton = (TextView) view.findViewById(R.id.tv_shelf_finish);
        mMenuButton.setOnClickListener(this);
        mFinishButton.setOnClickListener(this);
        final String[] titles = {getString(R.string.shelf_page_read), getString(R.string.shelf_page_like),
                getString(R.string.shelf_page_egg)};
        mPages = new Fragment[titles.length];
        mViewPager.setOffscreenPageLimit(titles.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position < PAGE_TYPES.length ? ShelfFragment.newInstance(PAGE_TYPES[position]) : ShelfEggFragment.newInstance();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                mPages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // While a page edits, touches on the pager are consumed here so it cannot page.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !mScrollEnable;
            }
        });
        tabLayout.setupWithViewPager(mViewPager);
        showMenu();
        sIsCreated = true;
    }

    @Override
    public void onDestroyView() {
        sIsCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_shelf_edit) {
            editCurrentPage(true);
        } else if (id == R.id.tv_shelf_finish) {
            editCurrentPage(false);
        }
    }

    private void editCurrentPage(boolean edit) {
        Fragment page = currentPage();
        if (page instanceof ShelfFragment) {
            ((ShelfFragment) page).editChange(edit);
        } else if (page instanceof ShelfEggFragment) {
            ((ShelfEggFragment) page).editChange(edit);
        }
    }

    private Fragment currentPage() {
        if (mViewPager == null || mPages == null) {
            return null;
        }
        return mPages[mViewPager.getCurrentItem()];
    }

    /** Whether the page of this shelf type is the one shown. */
    public boolean currentPageShow(int type) {
        return mViewPager != null && mViewPager.getCurrentItem() < PAGE_TYPES.length && PAGE_TYPES[mViewPager.getCurrentItem()] == type;
    }

    /** Edit mode: the finish button replaces the edit button. */
    public void showFinish() {
        if (mMenuButton == null) {
            return;
        }
        mMenuButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.VISIBLE);
    }

    /** Normal mode: the edit button is back. */
    public void showMenu() {
        if (mMenuButton == null) {
            return;
        }
        mMenuButton.setVisibility(View.VISIBLE);
        mFinishButton.setVisibility(View.GONE);
    }

    public void setViewPageScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    /** A book's update state changed: the shelf pages load their books again. */
    public void resetUpdateState(String guid) {
        if (mPages == null) {
            return;
        }
        for (Fragment page : mPages) {
            if (page instanceof ShelfFragment && page.isAdded()) {
                ((ShelfFragment) page).loadBooks();
            } else if (page instanceof ShelfEggFragment && page.isAdded()) {
                ((ShelfEggFragment) page).loadBooks();
            }
        }
    }

    /** Shows the page of this shelf type (MainManageActivity asks for TYPE_LIKE, the shelf's books). */
    public void pageTo(int type) {
        for (int page = 0; mViewPager != null && page < PAGE_TYPES.length; page++) {
            if (PAGE_TYPES[page] == type) {
                mViewPager.setCurrentItem(page);
            }
        }
    }

    /** The tab is shown again: it opens out of edit mode. */
    public void showMain() {
        Fragment page = currentPage();
        if (ShelfFragment.sIsEdit && page != null && page.isAdded()) {
            editCurrentPage(false);
        }
    }

    /** Passes a touch on the main screen to the shown page; false stops it there. */
    public boolean onTouch(MotionEvent event) {
        Fragment page = currentPage();
        if (page instanceof ShelfFragment && page.isAdded()) {
            return ((ShelfFragment) page).onTouch(event);
        } else if (page instanceof ShelfEggFragment && page.isAdded()) {
            return ((ShelfEggFragment) page).onTouch(event);
        }
        return true;
    }
}
