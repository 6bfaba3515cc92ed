/*
 * Hosts AR book reading by switching between an online camera fragment and an offline reading
 * fragment, each chosen by book type and created only once, then hidden or shown. setTabSelection
 * is the entry point: the online path first asks for the camera permission and mPermissionListener
 * builds or shows the online fragment, while the offline path shows the offline fragment and
 * commits the transaction after a short delay, possibly changing orientation first. The
 * one-argument setRequestedOrientation is a no-op, so orientation changes go through the
 * two-argument method or direct super calls. The public Msg* and WebDilaog* methods hand their
 * work to the UI thread, and onActivityResult refreshes DIY book pages, name and author after the
 * publish or cover-edit screens return.
 */
package com.syviria.oldapp.dreambook.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.EcnuBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookReadingLogUtil;
import com.syviria.dreambook.util.XMLParse;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MXRARActivity extends BaseARActivity {
    /**
     * Request codes checked in onActivityResult: UP_LOAD for publishing a book, UPDATE_BOOKCOVER
     * for changing its cover, name and author.
     */
    public static final int UP_LOAD = 100;
    public static final int UPDATE_BOOKCOVER = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Low-profile mode dims the system bars without hiding them.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(attributes);
        setContentView(R.layout.activity_ar_layout);
        init(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handed straight to init rather than stored as the activity's intent;
        // onCreate passes null instead.
        init(intent);
    }

    @Override
    public void setPageNavByMarkerIndex(int index) {
        if (mMarkers == null) {
            // Markers are loaded lazily from whatever XMLParse last parsed.
            mMarkers = XMLParse.getInstance().getMarkers();
        }
        // The index is stored before the range check, so an out-of-range value still becomes the
        // current index without navigating; with 5 markers, index 5 is kept and the method
        // returns.
        mCurrentMarkerIndex = index;
        if (mCurrentMarkerIndex >= mMarkers.size() || mCurrentMarkerIndex < 0) {
            return;
        }
        Marker marker = mMarkers.get(mCurrentMarkerIndex);
        if (marker.getPage() != null) {
            setPageNavByPageIndex(marker.getPage().getPageIndex());
        }
    }

    /**
     * 将Fragment全部隐藏
     */
    @Override
    public void hideFragments(FragmentTransaction transaction) {
        // The confirm dialog is dismissed only when an online fragment exists.
        if (mOnLineReadFragment != null) {
            if (commomSureDialog != null && commomSureDialog.isShowing()) {
                commomSureDialog.dismiss();
            }
            transaction.hide(mOnLineReadFragment);
        }
        if (mOffLineReadFragment != null) {
            transaction.hide(mOffLineReadFragment);
        }
    }

    /**
     * 显示离线阅读的Fragment
     */
    @Override
    protected void showOffLineReadFragment(FragmentTransaction transaction) {
        // Hand-draw, card and color egg books reuse the normal offline fragment; curriculum
        // schedules and unknown types create none.
        if (mOffLineReadFragment == null) {
            // 如果OffLineFragment为空，则创建一个并添加到界面上
            switch (mBookType) {
                case NORMAL_BOOK:
                    mOffLineReadFragment = new NormalBookOffLineReadFragment();
                    break;
                case ECNU_BOOK:
                    mOffLineReadFragment = new EcnuBookOffLineReadFragment();
                    break;
                case DIY_BOOK:
                    mOffLineReadFragment = new DIYBookOffLineReadFragment();
                    break;
                case HAND_DRAW_ACTIVE_BOOK:
                case HAND_DRAW_INACTIVE_BOOK:
                case CARD_DABAIKE:
                case COLOR_EGG_BOOK:
                    mOffLineReadFragment = new NormalBookOffLineReadFragment();
                    break;
                case CURRICULUM_SCHEDULE:
                    break;
                default:
                    break;
            }
            // Saves the current marker index to reading_log.json in the book folder, so index 3 is
            // written as the last read position.
            if (mIsSetCurMarkerFromUnity|| mBook.getBookReadType() == 4) {
                BookReadingLogUtil.saveReadIndex( getBookPath() + "/reading_log.json" , mCurrentMarkerIndex);
            }
            transaction.add(R.id.content, mOffLineReadFragment);
        } else {
            // 如果OffLineFragment不为空，则直接将它显示出来
            mOffLineReadFragment.setShowContent(mCurrentMarkerIndex);
            transaction.show(mOffLineReadFragment);
        }
        if (mIsUnityCall) {
            MsgWhenSwitchOnLineToOffline();
        }
	    // 停掉相机
	    if (mOnLineReadFragment != null) {
	    	mOnLineReadFragment.stopTimer();
		    if (mMultiViewCount > 0) {
			    mOnLineReadFragment.setMultiViewVisible(false);
		    }
		    stopAudio(true);
		}
    }

    /**
     * 显示在线AR的Fragment
     */
    @SuppressLint("CommitTransaction")
    @Override
    protected void showOnLineReadFragment(FragmentTransaction transaction) {
        // Created only on the first online switch; later switches just show the existing fragment
        // from the permission listener.
        if (mOnLineReadFragment == null) {
            switch (mBookType) { // 如果OnLineReadFragment为空，则创建一个并添加到界面上
                case CARD_DABAIKE:
                    mOnLineReadFragment = new Card4DRocketOnlineReadFragment();
                    break;
                case HAND_DRAW_ACTIVE_BOOK:
                case HAND_DRAW_INACTIVE_BOOK:
                    mOnLineReadFragment = new HandDrawBookOnLineReadFragment();
                    break;
                case NORMAL_BOOK:
                case ECNU_BOOK:
                    mOnLineReadFragment = new NormalBookOnLineReadFragment();
                    break;
                case COLOR_EGG_BOOK:
                    mOnLineReadFragment = new ColorEggBookOnLineReadFragment();
                    List<Book> list = new ArrayList<>();
                    List<Book> mAllColorEggs = MXRDBManager.getInstance(this).getColorEggs();
                    // Walks the color eggs from last to first, keeping only those fully downloaded
                    // (100 percent) whose config is not a custom or operable 3D model.
                    for (int i = mAllColorEggs.size() - 1; i >= 0; i--) {
                        Book book = mAllColorEggs.get(i);
                        if (100F > book.getDownloadPercent()) { // 未下载完成的、不显示
                            continue;
                        } else if(is_3d_custom_model(book)){
                            continue;
                        }
                        list.add(book);
                    }
                    // needNextShow is set only when more than one usable egg exists and the
                    // current book's type is "4"; with two eggs and type "4" it becomes true, with
                    // one egg it keeps its default.
                    boolean b = "4".equals(mBook.getBookType());
                    if (list.size() > 1 & b) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).needNextShow = true;
                    }
                    break;
                case DIY_BOOK:
                    break;
                case CURRICULUM_SCHEDULE:
                    mOnLineReadFragment = CurriculumScheduleReadFragment.newInstance(mBook.getGUID(),mMarkers.size());
                    break;
                default:
                    break;
            }
            // initOperaPopup runs only once, together with the first creation of the online
            // fragment.
            transaction.add(R.id.content, mOnLineReadFragment);
            initOperaPopup();
        }
    }

    /**
     * Parses the book's others/config.xml through the shared XMLParse instance after clearing it,
     * so afterwards that instance holds this book's markers and settings. Returns true when the
     * config has no markers, when eggActionType is DE_ACTION_CUSTOMMODEL, or when it is
     * DE_ACTION_3D_MODEL with operatingMode "1"; otherwise false.
     */
    private boolean is_3d_custom_model(Book book){
        String bookPath = ARUtil.getInstance().getBookAbsolutePath(book.getGUID());
        XMLParse.getInstance().clearAll();
        XMLParse.getInstance().parse(book.getGUID(), bookPath,
                bookPath + "/others/config.xml");
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();
        if(null==markers) return true;
        if(0 == markers.size()) return true;
        Map<String, String> customModelUnityInfo = XMLParse.getInstance().getCustomModelUnityInfo();
        String eggActionType = customModelUnityInfo.get("eggActionType");
        String operatingMode =customModelUnityInfo.get("operatingMode");
        if(eggActionType != null && eggActionType.equals("DE_ACTION_CUSTOMMODEL")){
            return true;
        }
        if(eggActionType != null && eggActionType.equals("DE_ACTION_3D_MODEL") && operatingMode != null && "1".equals(operatingMode)){
            return true;
        }
        return false;
    }



    @Override
    protected void setTabSelection() {
        resetState();
        Log.i("setTabSelection", "setTabSelection = " + mReadType);
        switch (mReadType) {
            case ONLINE:
                // Online reading needs the camera; the outcome arrives in mPermissionListener
                // under request code 1000.
                AndPermission.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .requestCode(1000)
                        .callback(mPermissionListener).send();
                break;
            default:
                // The transaction is built now but committed later from a posted task, which is
                // why commitAllowingStateLoss is used: the state may already be saved by then.
                final FragmentTransaction transaction = mFragmentManager.beginTransaction();
                hideFragments(transaction);
                setIsFromExplore(mFromIvExplore);
                boolean is_landScape = isLandscape();
                // mIsOrientation true means landscape is wanted. When the current orientation
                // differs, it is changed after 200 ms and committed in the same task; otherwise
                // only the commit runs, after 500 ms.
                if(is_landScape != mIsOrientation){
                    showOffLineReadFragment(transaction);
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsOrientation) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
                            }
                            transaction.commitAllowingStateLoss();
                        }
                    }, 200);
                } else {
                    showOffLineReadFragment(transaction);
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            transaction.commitAllowingStateLoss();
                        }
                    }, 500);
                }
                break;
        }
    }

    /**
     * Linear search that returns the first matching position, or 0 when nothing matches; with
     * markers A, B, C, "C" gives 2 and "X" gives 0. markerID must not be null, because equals is
     * called on it.
     */
    private int getIndexByMarkerID(String markerID) {
        int result = 0;
        int index = 0;
        while (index < mMarkers.size()) {
            if (markerID.equals(mMarkers.get(index).getMarkerID())) {
                result = index;
                break;
            }
            index++;
        }
        return result;
    }

    // 切换页码
    public void MsgChangePage(final String markerID) {
        // The index is updated on the UI thread, where the fragments read it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentMarkerIndex = getIndexByMarkerID(markerID);
            }
        });

    }

    // AR模块回到开始入口，读体切换离线模式
    public void MsgUnityBackStartBack() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forces offline mode and reruns the tab selection.
                mReadType = MXRConstant.READ_TYPE.OFFLINE;
                setTabSelection();
            }
        });
    }

    public void MsgDismissNavigationBar() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; super always receives the call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 发布书籍
                case UP_LOAD:
                    // Type 0 keeps the reader open and refreshes the DIY book's cover page and
                    // name; any other type closes the reader.
                    int type = data.getIntExtra("type", 0);
                    if (type == 0) {
                        // 若修改了书籍名字需要修改图书信息中的名字
                        if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage("", getDiyBookCoverPath(), true);
                            String bookName = data.getStringExtra("bookName");
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).setBookName(bookName);
                        }
                    } else {
                        finish();
                    }
                    break;
                case UPDATE_BOOKCOVER:	// 修改封面
                    // The DIY cover page is replaced only when the cover changed, but name and
                    // author are refreshed every time.
                    if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment && data != null) {
                        boolean isAlterCover = data.getBooleanExtra("isAlterCover", false);
                        if (isAlterCover) {
                        	((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage("", getDiyBookCoverPath(), true);
                        }
                        String bookName = data.getStringExtra("bookName");
                        String bookAuthor = data.getStringExtra("bookAuthor");
                        ((DIYBookOffLineReadFragment) mOffLineReadFragment).setBookName(bookName);
                        setBookName(bookName);
                        setAuthorName(bookAuthor);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhoneIdle() {
    }

    // 设置强制横屏
    public void MsgRealChangeLandScape() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Calls super directly because this class's own one-argument override does
                // nothing.
                MXRARActivity.super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

    }

    // 设置强制竖屏
    public void MsgRealChangePortrait() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                MXRARActivity.super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    // 结束前设置默认成强制竖屏
    @Override
    public void finish() {
    	// Landscape readers are put back to portrait before closing, except spine AR books.
    	if(mIsOrientation && !isSpineArBook) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    	super.finish();
    }

    // 设置屏幕方向，第二个参数未使用
    public void setRequestedOrientation(int requestedOrientation, int normalOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    // 网页弹出对话框变回强制横屏
    public void WebDilaogChangeLandScape() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                MXRARActivity.super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    // 网页弹出对话框变回强制竖屏
    public void WebDilaogChangePortrait() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                MXRARActivity.super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }
    
    /**
     * Handles the camera permission requested by setTabSelection; only request code 1000 is acted
     * on.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case 1000: {
                    final FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    hideFragments(transaction);
                    // Spine AR books keep their current orientation.
                    if (!isSpineArBook) {
                        if (mIsOrientation) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 0);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
                        }
                    }
                    // First online display: the root view is hidden and a loading dialog shown
                    // while the fragment is created and added.
                    if(mOnLineReadFragment == null) {
                        mIsUnityCall = true;
                        showLoadingDialog();
                        mRootView.setVisibility(View.INVISIBLE);
                        showOnLineReadFragment(transaction);
                    }else {
                        // An existing fragment is reset; unless isClickModel4D is true, it reloads
                        // either the book markers or, for books with a 360 scene action, the 360
                        // scene, clearing canGo360Scene.
                        mOnLineReadFragment.resetView();
                        if(!isClickModel4D()) {
                            mOnLineReadFragment.resetUnityCallSucceed();
                            showLoadingDialog();
                            if(!has360SceneAction) {
                                MsgOnLineAndLoadBookMarker();
                            } else {
                                MsgHideHeadViews();
                                MsgShow360Secne();
                                canGo360Scene = false;
                            }
                        }
                        transaction.show(mOnLineReadFragment);
                    }
                    transaction.commitAllowingStateLoss();
                    break;
                }
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case 1000: {
                    // Without any fragment to fall back on the activity closes; otherwise reading
                    // continues offline.
                    if (mOffLineReadFragment == null && mOnLineReadFragment == null) {
                        finish();
                    } else {
                        mReadType = MXRConstant.READ_TYPE.OFFLINE;
                        setTabSelection();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    // 屏蔽单参数的方向设置，方向由带两个参数的方法或父类直接设置
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    /** Puzzle books have book type "3" (hand-draw books "1"). */
    public boolean isPuzzleBook() {
        // Returns false when no book is loaded.
        return mBook != null && "3".equals(mBook.getBookType());
    }

    /**
     * The file holding the reader's own content (UGC) of a page, in the book's "custom" folder as
     * UgcManager keeps it: &lt;book&gt;/custom/&lt;markerIndex&gt;.json.
     */
    public String getJSONPath(int markerIndex) {
        // For book path P and marker index 2 this gives P/custom/2.json, using the platform's file
        // separator.
        return getBookPath() + java.io.File.separator + "custom" + java.io.File.separator + markerIndex + ".json";
    }

    /** Opens the share screen for this book (the share view's confirm button). */
    public void shareViewAppear() {
        goCustomShareSDKActivity(0, null);
    }
}
