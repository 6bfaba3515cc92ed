/*
 * Copies the path list from the arguments into mImages once, in onCreate. The pager adapter reads
 * the same list for its page count and for each page, loading each file with Glide into a new
 * ImageView. Delete removes the current index from mImages, deletes that file and calls
 * notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, the pager then
 * rebuilds every page from the shortened list. mImages is the state that onClick and the adapter
 * share.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The book's album: the screenshots named by the argument "image_url", one page each. "Delete"
 * removes the picture shown from the album (and the phone) and tells the NotifyBtnListener, so the
 * host can refresh its album thumbnail. The album closes when it is empty or with the close icon.
 */
public class ImageShowDialog extends DialogFragment implements View.OnClickListener {

    public interface NotifyBtnListener {
        void notifyBtn();
    }

    private NotifyBtnListener mListener;
    /**
     * This is a list of its own; removals here leave the arguments bundle as it was.
     */
    private final ArrayList<String> mImages = new ArrayList<>();
    private ViewPager mPager;

    public void registerListener(NotifyBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Model_Dialog_Transparent);
        // With no arguments or no "image_url" key the album stays empty and the pager has zero
        // pages.
        ArrayList<String> images = getArguments() == null ? null : getArguments().getStringArrayList("image_url");
        if (images != null) {
            mImages.addAll(images);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_show, container, false);
        mPager = (ViewPager) view.findViewById(R.id.vp_images);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                Glide.with(container.getContext()).load(new File(mImages.get(position))).into(image);
                // The page has to be added to the container here, and the view itself is returned;
                // isViewFromObject compares against that same object.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged throw away and rebuild every page, so
                // after a removal the pages follow the current list and not the deleted file.
                return POSITION_NONE;
            }
        });
        view.findViewById(R.id.iv_delete).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismissAllowingStateLoss();
            return;
        }
        // Guards against an index past the end, which covers an empty album where getCurrentItem
        // reports 0.
        int current = mPager.getCurrentItem();
        if (current >= mImages.size()) {
            return;
        }
        // The path is taken out of the list and the same path is then deleted from storage.
        new File(mImages.remove(current)).delete();
        mPager.getAdapter().notifyDataSetChanged();
        if (mListener != null) {
            mListener.notifyBtn();
        }
        // The listener has already been told of the deletion when the last picture's removal
        // closes the album.
        if (mImages.isEmpty()) {
            dismissAllowingStateLoss();
        }
    }
}
