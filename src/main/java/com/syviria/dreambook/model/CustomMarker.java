package com.syviria.dreambook.model;

import com.syviria.oldapp.dreambook.model.PageMarker;

import android.text.TextUtils;

import com.syviria.dreambook.util.FileOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps page markers sorted by getNum ascending, with a 1-based cursor mCurrentAddPageIndex, where
 * 0 means before the first one. mCurTotalNum counts every add; mTotalAddedNum counts only adds
 * with isAddFlag set.
 */
public class CustomMarker {
    private int mPageIndex = 0;
    private int mCurTotalNum = 0;
    // 真正添加进来的图片/音频/视频数目
    private int mTotalAddedNum = 0;
    private int mCurrentAddPageIndex = 0;
    private List<PageMarker> mPageMarkers = null;
    private String mUGCJsonFolder = null;

    public CustomMarker() {
        mPageMarkers = new ArrayList<PageMarker>();
    }

    public void addPageMarker(PageMarker pm, boolean isAddFlag) {
        if (pm == null) {
            return;
        }

        if (mPageMarkers == null) {
            mPageMarkers = new ArrayList<PageMarker>();
        }

        if (mPageMarkers.size() == 0) {
            if (pm != null) {
                mPageMarkers.add(pm);
            }
        } else {
            // pm goes before the first marker with a larger num, so equal nums stay in the order
            // they were added. Null entries are passed over. Example: nums 1,3,5 plus a new 3
            // gives 1,3,3,5.
            PageMarker markerTmp = null;
            int index = 0;
            for (index = 0; index < mPageMarkers.size(); index++) {
                markerTmp = mPageMarkers.get(index);
                if (markerTmp != null) {
                    if (markerTmp.getNum() > pm.getNum())
                        break;
                }
            }

            if (index == mPageMarkers.size()) {
                mPageMarkers.add(pm);
            } else {
                if (index < mPageMarkers.size()) {
                    mPageMarkers.add(index, pm);
                }
            }
        }

        // Counted on every non-null add, whatever the flag.
        mCurTotalNum++;

        if (isAddFlag) {
            mTotalAddedNum++;
        }
    }

    /**
     * 返回当前marker的Json数据存储文件
     * */
    private String getAddedPageJsonPath(PageMarker pageMarker) {
        if (pageMarker == null) {
            return null;
        } else {
            if (TextUtils.isEmpty(mUGCJsonFolder)) {
                return null;
            } else {
                // The folder is joined with no separator, so it must end with one. Example: folder
                // "/ugc/", page 2, num 5 gives "/ugc/2-5.json". Returns null when the marker or
                // folder is null or empty.
                StringBuffer tempJsonBuffer = new StringBuffer();
                tempJsonBuffer.append(mUGCJsonFolder)
                        .append(mPageIndex).append("-").append(pageMarker.getNum()).append(".json");
                return tempJsonBuffer.toString();
            }
        }
    }

    public void decCurrentAddPageIndex() {
        // Stops at 0, the left edge.
        if (mCurrentAddPageIndex > 0) {
            mCurrentAddPageIndex--;
        }
    }

    public int getCurrentAddPageIndex() {
        return mCurrentAddPageIndex;
    }

    public int getCurTotalNum() {
        return mCurTotalNum;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public PageMarker getPageMarkerByIndex() {
        // The cursor is 1-based: position n reads list index n-1. Position 0, or one past the
        // size, gives null.
        if ((mPageMarkers == null) || (mCurrentAddPageIndex > mPageMarkers.size())
                || (mCurrentAddPageIndex < 1)) {
            return null;
        }

        return mPageMarkers.get(mCurrentAddPageIndex - 1);
    }

    public PageMarker getPageMarkerByIndex(int index) {
        // Zero-based, unlike the no-argument overload.
        if ((mPageMarkers == null) || (index >= mPageMarkers.size()) || (index < 0)) {
            return null;
        }

        return mPageMarkers.get(index);
    }

    public int getPageMarkersSize() {
        if (mPageMarkers != null) {
            return mPageMarkers.size();
        } else {
            return 0;
        }
    }

    /**
     * 查找特定的num对应的添加图片在id对应的老图片的位置
     * */
    public int getRealTotalAddedNum(int iNum) {
        // Returns the 1-based position of the first marker whose num equals iNum, or 0 when none
        // matches or the list is empty.
        if ((mPageMarkers == null) || (mPageMarkers.size() <= 0)) {
            return 0;
        }
        int index = 0;
        while (true) {
            if ((index + 1) > mPageMarkers.size())
                break;
            PageMarker markerTmp = mPageMarkers.get(index);
            if (markerTmp != null) {
                if (markerTmp.getNum() == iNum)
                    return index + 1;
            }
            index++;
        }

        return 0;
    }

    public int getTotalAddedNum() {
        return mTotalAddedNum;
    }

    public void incCurrentAddPageIndex() {
        // No upper bound here; isScrollRightMargin compares the cursor against mCurTotalNum.
        mCurrentAddPageIndex++;
    }

    public boolean isEmpty() {
        return ((mPageMarkers == null) || (mPageMarkers.size() <= 0));
    }

    /**
     * 是否左侧缩略图滚动到边界
     * */
    public boolean isScrollLeftMargin() {
        return (mCurrentAddPageIndex == 0);
    }

    /**
     * 是否右侧缩略图滚动到边界
     * */
    public boolean isScrollRightMargin() {
        // True once the cursor reaches or passes the running total of adds.
        return (mCurrentAddPageIndex >= mCurTotalNum);
    }

    /**
     * 删除当前缩略图
     * */
    public void removePageMarkerByIndex() {
        // Uses the 1-based cursor. The photo file and JSON file are deleted before the marker
        // leaves the list. The cursor and total still drop when the slot holds null.
        if ((mPageMarkers == null) || (mCurrentAddPageIndex > mPageMarkers.size())
                || (mCurrentAddPageIndex < 1)) {
            return;
        }

        PageMarker markerTmp = null;
        markerTmp = getPageMarkerByIndex(mCurrentAddPageIndex - 1);

        if (markerTmp != null) {

            // delete the photo file
            FileOperator.delFile(markerTmp.getURL(""));

            // delete the json file
            String addedPageJsonPath = getAddedPageJsonPath(markerTmp);
            if (!TextUtils.isEmpty(addedPageJsonPath)) {
                FileOperator.delFile(addedPageJsonPath);
            }
            // remove(Object) drops the first element equal to markerTmp.
            mPageMarkers.remove(markerTmp);
        }
        
        // From position 1 the cursor becomes 0, the left edge.
        mCurrentAddPageIndex--;
        mCurTotalNum--;
    }

    /**
     * 删除特定图片的缩略图
     * */
    public void removePageMarkerByIndex(int index) {
        // index is 1-based, like the cursor. The cursor is decremented only when the removed
        // position is at or before it.
        if ((mPageMarkers == null) || (index > mPageMarkers.size()) || (index < 1)) {
            return;
        }

        PageMarker markerTmp = null;
        markerTmp = getPageMarkerByIndex(index - 1);

        if (markerTmp != null) {
            // delete the photo file
            FileOperator.delFile(markerTmp.getURL(""));

            // delete the json file
            String addedPageJsonPath = getAddedPageJsonPath(markerTmp);
            if (!TextUtils.isEmpty(addedPageJsonPath)) {
                FileOperator.delFile(addedPageJsonPath);
            }

            mPageMarkers.remove(markerTmp);
        }

        if (index <= mCurrentAddPageIndex) {
            mCurrentAddPageIndex--;
        }
        mCurTotalNum--;
    }

    public void setCurrentAddPageIndex(int mCurrentAddPageIndex) {
        this.mCurrentAddPageIndex = mCurrentAddPageIndex;
    }

    /**
     * Sets the total directly, with no link to the list size.
     */
    public void setCurTotalNum(int total) {
        mCurTotalNum = total;
    }

    public void setPageIndex(int index) {
        mPageIndex = index;
    }

    public void setTotalAddedNum(int mTotalAddedNum) {
        this.mTotalAddedNum = mTotalAddedNum;
    }

    public void setUGCJsonFolder(String UGCJsonFolder) {
        mUGCJsonFolder = UGCJsonFolder;
    }

}
