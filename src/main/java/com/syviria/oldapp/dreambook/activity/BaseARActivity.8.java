/*
 * Runs the shared side of an AR book reader: it ties the online or offline reading fragment to the
 * share and operation popups, to the add-video and add-image panels, and to results from pickers,
 * the camera and activation scans. It holds the state these parts share, such as the book, its
 * folder, its markers, the current hot-zone action ID and the image mode. A picture flows like
 * this: showAddImageAnim records the mode, the picker result reaches onActivityResult, and that
 * method resolves the target folder. It then passes the result to responseFromLocalPicture, which
 * copies the file, then clips it and updates the DIY page or the marker. The popup menu is built
 * lazily, and whether it has a direction-switch entry depends on mHasModel, the read type and the
 * online fragment's type.
 */
package com.syviria.oldapp.dreambook.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.HandDrawBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OffLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.BaseAction;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.Button3D;
import com.syviria.oldapp.dreambook.model.Button3DZone;
import com.syviria.oldapp.dreambook.model.CustomBitmap;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.OperaItem;
import com.syviria.oldapp.dreambook.model.PageMarker;
import com.syviria.oldapp.dreambook.model.Size;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.FileOperator;
import com.syviria.oldapp.dreambook.util.JSONBuild;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.dialog.OperaTextPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseARActivity extends AppCompatActivity implements OperaPopupWindow.OnItemOnClickListener,
        View.OnClickListener, ARInterface, SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * The UGC button view whose tags addReadTime reads: the default tag holds its BaseAction and
     * tag_readtime holds the TextView that shows the read count.
     */
    private View mCurrentUgcView;

    /**
     * 阅读类型
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

    /**
     * Book Path
     */
    protected String mBookPath;
    /**
     * Book
     */
    public Book mBook;

    /**
     * Marker array
     */
    public ArrayList<Marker> mMarkers;

    /**
     * Either fragment may be null, and most methods here check before use; the no-argument
     * getMarkerPathByIndex is the exception and needs the offline fragment.
     */
    public OnLineReadFragment mOnLineReadFragment;
    public OffLineReadFragment mOffLineReadFragment;
    private View mScreenBlack;// 屏幕黑色背景
    private View mParentVideoView; // 视频操作view
    private View mParentImageView;// 图片操作view
    private Button mImageLocalView;// 选择本地文件
    private Button mImageActualView; // 拍照
    /**
     * Created on the first initOperaPopup call and reused afterwards.
     */
    private OperaPopupWindow mOperaPopup; // 操作菜单
    private OperaTextPopupWindow mSharePopup;  //分享弹出菜单
    /**
     * Set by showAddImageAnim; it decides where responseFromLocalPicture copies a picked picture
     * and what processing follows the copy.
     */
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType; // 图片动画类型
    protected MXRConstant.BOOK_TYPE mBookType;

    /**
     * Cleared by saveHotPointAndReadPercent once the percent is saved; getCurrentModelID reports
     * it as "" while null.
     */
    private String mActionID; //当前热区Action ID

    public int mIsComment;
    public int mUserStarNum;

    /**
     * Folder for images added to a page. In ADD_IMAGE mode it is recomputed from the offline
     * fragment's current page on each result. It ends with a separator because
     * getMarkerPathByIndex builds it that way, so a file name can be appended directly.
     */
    private String mResourceParentPath;

    /**
     * Decides whether initOperaPopup keeps or removes the direction-switch entry.
     */
    private boolean mHasModel;

    /**
     * Page bitmaps of a DIY book; a picture added in add-page mode is appended here.
     */
    protected List<CustomBitmap> mPhotos;

    private boolean mIsDiyBook; // 是否是自制书

    /**
     * Formatted into the custom share text only when that popup is first built, so later changes
     * don't reach an existing popup.
     */
    public int mCustomBookScanList;

    private List<PageMarker> mPageMarkers; // 自制书Markers标记
    /**
     * Target width and height for clipImageBySize; for DIY books it is refreshed from the first
     * page marker, and while it is null no clipping happens.
     */
    private Size mMarkerSize; // Marker宽高对象

    /**
     * Becomes true once operaCustomShareAnim has shown the share popup.
     */
    public boolean hasShowShareText;

    /**
     * Set true when removeActionCloseGround drops the close-ground entry.
     */
    private boolean mClickedOperaItem;

    /**
     * Only ever set to true, by isSpecialBook.
     */
    private boolean isSpcBook;

    /**
     * Animates only when the panel is not already visible, so repeated calls don't restart the
     * slide-in; the black backdrop is shown with it.
     */
    public void showAddVideoAnim() {
        if (mParentVideoView.getVisibility() != View.VISIBLE) {
            mParentVideoView.setVisibility(View.VISIBLE);
            mScreenBlack.setVisibility(View.VISIBLE);
            Animation alpha = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            mParentVideoView.startAnimation(alpha);
        }
    }

    /**
     * Clears any running slide-in before hiding, and hides the backdrop too.
     */
    private void hideAddVideoAnim() {
        if (mParentVideoView.getVisibility() != View.GONE) {
            mParentVideoView.clearAnimation();
            mParentVideoView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /**
     * The mode is stored before the visibility check, so a call made while the panel is already
     * open still changes how the next picker result is handled.
     */
    public void showAddImageAnim(MXRConstant.IMAGE_ANIM_TYPE type) {
        mImageAnimType = type;

        if (mParentImageView.getVisibility() != View.VISIBLE) {
            mParentImageView.setVisibility(View.VISIBLE);
            mScreenBlack.setVisibility(View.VISIBLE);
            Animation alpha = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            mParentImageView.startAnimation(alpha);
        }

        // Only the DIY mode relabels the two buttons; the other modes keep whatever labels the
        // buttons already have.
        if (type == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
            mImageLocalView.setText(getResources().getString(R.string.add_picture));
            mImageActualView.setText(getResources().getString(R.string.take_a_new_picture));
        }
    }

    /**
     * mScreenBlack is shared by both panels, so hiding either panel also hides the backdrop.
     */
    private void hideAddImageAnim() {
        if (mParentImageView.getVisibility() != View.GONE) {
            mParentImageView.clearAnimation();
            mParentImageView.setVisibility(View.GONE);
            mScreenBlack.setVisibility(View.GONE);
        }
    }

    /**
     * Operate Popup Window Show Anim
     *
     * @param anchor
     */
    private void operaPopupViewAnim(View anchor) {
        initOperaPopup();
        // When the menu holds a single action, which can only be the share entry, the menu is
        // skipped and sharing starts directly with index 0 and no data.
        if (mOperaPopup.getActionSize() == 1) {
            goCustomShareSDKActivity(0, null);
        } else {
            // The background is chosen by the current orientation before the popup is anchored.
            mOperaPopup.switchBackground(isLandscape());
            mOperaPopup.show(anchor);
        }
    }

    /**
     * The first call builds the menu with the share entry and maybe the switch entry, and
     * registers this activity as the click listener. Later calls only bring the switch entry in
     * line with mHasModel: without a model it is removed and the header goes back to the plain
     * share icon; with a model it is added again.
     */
    protected void initOperaPopup() {
        if (mOperaPopup == null) {
            mOperaPopup = new OperaPopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.share_picture),
                    R.drawable.icon_model_share));
            addSwitchAction();
            mOperaPopup.setItemOnClickListener(this);
        } else {
            if (!mHasModel) {
                mOperaPopup.removeAction(R.drawable.icon_direction_switch);
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setShareIcon(R.drawable.share_model);
                }
            } else {
                addSwitchAction();
            }
        }
    }

    /**
     * Sets isSpcBook when the activity's current book GUID equals one of the four fixed GUIDs; any
     * other GUID leaves the flag unchanged.
     */
    public void isSpecialBook(Book mBook) {
        if ("EC58AA3A1ABB412DA05A80519EC092C6".equals(this.mBook.getGUID())
                || "FA25155654FA4EEA9C10659270D20E1F".equals(this.mBook.getGUID())
                || "D2E85DE63FBD48239A099E9FBEBDCACE".equals(this.mBook.getGUID())
                || "0B4273A263984ED8B3728DF9093E6D13".equals(this.mBook.getGUID())) {
            isSpcBook = true;
        }
    }

    /**
     * Builds the text popup if needed, shows it at the anchor and records that the share text was
     * shown.
     */
    public void operaCustomShareAnim(View anchor) {
        initCustomSharePopup();
        mSharePopup.show(anchor);
        hasShowShareText = true;
    }

    /**
     * The text is set only on creation.
     */
    public void initCustomSharePopup() {
        if (mSharePopup == null) {
            mSharePopup = new OperaTextPopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mSharePopup.setText(getResources().getString(R.string.custom_book_share_text, mCustomBookScanList));
        }
    }

    private void addSwitchAction() {
        // The switch entry needs an online read, an online fragment and a loaded model. The
        // fragment must also be a rocket-card or hand-draw reader, or the book's press ID must be
        // "1". mBook must be non-null when these earlier checks pass.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE && mOnLineReadFragment != null && mHasModel) {
            if (mOnLineReadFragment instanceof Card4DRocketOnlineReadFragment || mOnLineReadFragment instanceof HandDrawBookOnLineReadFragment
                    || "1".equals(mBook.getPressID())) {
                // The existence check stops duplicates, since initOperaPopup can call this on
                // every refresh.
                if (mOperaPopup != null && !mOperaPopup.isActionExist(R.drawable.icon_direction_switch)) {
                    mOperaPopup.addAction(new OperaItem(getResources().getString(R.string.direction_switch),
                            R.drawable.icon_direction_switch));
                    mOperaPopup.notifyData();

                    // With more than one entry the header icon becomes the "more" icon instead of
                    // the share icon.
                    mOnLineReadFragment.setShareIcon(R.drawable.icon_online_header_more);
                }
            }
        }
    }

    /**
     * Does nothing unless the close-ground entry is present; after removing it, the menu is
     * refreshed, the click is recorded and the header returns to the share icon.
     */
    public void removeActionCloseGround() {
        if (mOperaPopup != null && mOperaPopup.isActionExist(R.drawable.icon_close_ground)) {
            mOperaPopup.removeAction(R.drawable.icon_close_ground);
            mOperaPopup.notifyData();
            mClickedOperaItem = true;
            if (mOnLineReadFragment != null) {
                mOnLineReadFragment.setShareIcon(R.drawable.share_model);
            }
        }
    }

    /**
     * 根据index获取离线markerpath
     */
    public String getMarkerPathByIndex(int index) {
        // Returns null when the index has no marker; otherwise it builds book folder, marker ID
        // and a trailing separator, for example "/b" and "m1" give "/b/m1/".
        Marker marker = getMarkerByIndex(index);
        if (marker != null) {
            return mBookPath + File.separator + marker.getMarkerID() + File.separator;
        }
        return null;
    }

    /**
     * 根据mOffLineReadFragment的index获取离线markerpath
     */
    public String getMarkerPathByIndex() {
        // Requires mOffLineReadFragment to be non-null; onActivityResult checks this before
        // calling.
        return getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
    }

    /**
     * Same marker lookup as getMarkerPathByIndex, returning only the ID, or null when there is no
     * marker.
     */
    public String getMarkerIDByIndex(int index) {
        Marker marker = getMarkerByIndex(index);
        if (marker != null) {
            return marker.getMarkerID();
        }
        return null;

    }

    /**
     * 保存阅读百分比
     */
    public void saveHotPointAndReadPercent() {
        // Only runs when a hot-zone action was recorded. The percent is saved only for normal
        // books outside continue-reading, but the ID is cleared in every case, so the same zone is
        // not counted twice.
        if (!TextUtils.isEmpty(mActionID)) {
            if (isNormalBook() && !isContinueReading()) {
                changeReadPercent(mActionID, true);
            }
            mActionID = null;
        }
    }

    /**
     * Counts only Button3D actions and excludes the Button3DZone subtype. The offline fragment
     * returns the new count for the action's ID, and the label is revealed on the first increment
     * and then shows that number.
     */
    public void addReadTime() {
        if (mCurrentUgcView != null) {
            TextView mTvReadTime = (TextView) mCurrentUgcView.getTag(R.id.tag_readtime);
            BaseAction action = (BaseAction) mCurrentUgcView.getTag();
            if (action != null && action instanceof Button3D && !(action instanceof Button3DZone)) {
                if (mOffLineReadFragment != null) {
                    int time = mOffLineReadFragment.addReadTime(action.getID());
                    if (mTvReadTime.getVisibility() == View.GONE) {
                        mTvReadTime.setVisibility(View.VISIBLE);
                    }
                    mTvReadTime.setText(String.valueOf(time));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // In ADD_IMAGE mode the target folder follows the current offline page; other modes
            // keep the value from before.
            if (mOffLineReadFragment != null && mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                mResourceParentPath = getMarkerPathByIndex(mOffLineReadFragment.getCurrentImageIndex());
            }
            // The folder is created first so the copies below have somewhere to land.
            if (!TextUtils.isEmpty(mResourceParentPath)) {
                File file = new File(mResourceParentPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // Request 0 is a video picked from the device, 1 is a pick from the local album, 2 is an
            // activation scan, and 3 is a camera shot returned as a "data" bitmap.
            switch (requestCode) {
                case 0:
                    // The video is copied into the current page's folder and added there as a video button.
                    String videoPath = ARUtil.getInstance().getRealPathFromURI(this, data.getData());
                    String markerPath = mOffLineReadFragment == null ? null : getMarkerPathByIndex();
                    if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(markerPath)) {
                        try {
                            // The copy is named by the current time in milliseconds, for example
                            // folder "/b/m1/" gives "/b/m1/<millis>.mp4".
                            String copyPath = markerPath + System.currentTimeMillis() + ".mp4";
                            FileOperator.copyFile(videoPath, copyPath);
                            addCustomButton(copyPath, 1);
                        } catch (Exception e) {
                            // A failed copy is only logged; no button is added.
                            android.util.Log.e("DreamBook", "onActivityResult local video copy error.");
                        }
                    }
                    break;
                case 1:
                    responseFromLocalPicture(data.getData());
                    break;
                case 2:
                    // The scan result is rechecked against the activation database rather than
                    // taken from the returned data.
                    if (DBActivationManager.getInstance().isBookActivated(this, mBook.getGUID())) {
                        // 如果是手绘书
                        if (isHandDrawBook()) {
                            mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                        } else {
                            // Books other than hand-draw books get the coin reward: a success
                            // dialog, a gold dialog, a credit to the user and an activation
                            // message.
                            int num = MethodUtil.getInstance().getRewardCoinNum(this);
                            showActivationSucceedDialog(MethodUtil.getInstance().getUnlockName(this), num);
                            new GatherGoldDialog(this, getString(R.string.acquire_coins, num)).show();
                            ARUtil.getInstance().addCoinToUser(this, num);
                            MsgActiveSucceed();
                        }

                        // Each fragment that exists is told the book is active so it can move to
                        // the unlocked page index.
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Active();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Active();
                        }
                    } else {
                        if (mOffLineReadFragment != null) {
                            mOffLineReadFragment.setImageIndex4Inactive();
                        }
                        if (mOnLineReadFragment != null) {
                            mOnLineReadFragment.setImageIndex4Inactive();
                        }
                    }

                    // Tracking is re-enabled after the scan whether or not activation succeeded.
                    MsgEnableTrackWhenGame();
                    break;
                case 3:
                    if (data != null) {
                        Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                        // The camera bitmap is applied only when this activity is a
                        // FlashCardsActivity; other subclasses ignore it.
                        if (photo != null && this instanceof FlashCardsActivity) {
                            ((FlashCardsActivity) this).changeContentView(photo);
                        }
                    }
                    break;
            }
        } else {
            // camera to scan failed, set auto scan true
            if (requestCode == 2) {
                // A cancelled or failed scan takes the same inactive path as an unactivated book,
                // and the encyclopedia card book also gets its own tracking restarted.
                if (mOffLineReadFragment != null) {
                    mOffLineReadFragment.setImageIndex4Inactive();
                }
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setImageIndex4Inactive();
                }
                MsgEnableTrackWhenGame();
                if (mBookType == MXRConstant.BOOK_TYPE.CARD_DABAIKE) {
                    MsgBaiKeBookEnableTrack();
                }
            }
        }
        // super runs last for every request code, so fragments started for a result still receive
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 响应选取本地相册的选图结果
     *
     * @param srcUri
     */
    private void responseFromLocalPicture(Uri srcUri) {
        // A null URI is ignored without any message; an unresolved path or a non-picture file
        // shows a toast instead.
        if (srcUri == null) {
            return;
        }
        String filePath = ARUtil.getInstance().getRealPathFromURI(this, srcUri);
        if (TextUtils.isEmpty(filePath)) {
            showToastDialog(getString(R.string.resource_path_not_found));
            return;
        }
        // The check is a case-sensitive suffix match, so "a.JPG" is rejected while "a.jpg",
        // "a.png" and "a.jpeg" pass.
        if (!filePath.endsWith("jpg") && !filePath.endsWith("png") && !filePath.endsWith("jpeg")) {
            showToastDialog(getResources().getString(R.string.choose_picture));
            return;
        }
        String copyPath;
        String fileName = System.currentTimeMillis() + (filePath.endsWith("jpg") ? ".jpg" : ".png");
        // The destination depends on the mode: the book's markers folder for DIY, the page folder
        // for ADD_IMAGE, and the custom marker JSON folder for any other mode.
        if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
            copyPath = getBookPath() + MXRConstant.MARKERS_NAME + File.separator + fileName;
        } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) { // 加入图片页
            copyPath = mResourceParentPath + fileName;
        } else {
            copyPath = ARUtil.getInstance().getCustomMarkerJsonPath(mBookPath) + fileName;
        }
        try {
            FileOperator.copyFile(filePath, copyPath);
            switch (mImageAnimType) {
                case ADD_DIY: {
                    String config_path = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                    if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                        // Outside add-page mode the picture replaces the current page after
                        // clipping to the page ratio.
                        if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).isAddPage()) {// 还不是添加Mark
                            clipImageBySize(copyPath);
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).replacePage(config_path, copyPath, false);
                        } else {
                            // In add-page mode the picture is registered in the config one slot
                            // after the current page, and the config's largest index then becomes
                            // the new page's ID. It is clipped before createMarkerImage so the
                            // bitmap reflects the clipped file, and the page markers are refreshed
                            // before the fragment receives the page.
                            JSONBuild.getInstance().addDIYMarkers(config_path, copyPath, mOffLineReadFragment.getCurrentImageIndex() + 1);
                            int in = JSONBuild.getInstance().getDIYBookMaxIndex(config_path);
                            clipImageBySize(copyPath);
                            CustomBitmap jpgbitmap = new CustomBitmap(mOffLineReadFragment.getCurrentImageIndex() + 1, String.valueOf(in),
                                    ARUtil.getInstance().createMarkerImage(copyPath));
                            mPhotos.add(jpgbitmap);

                            setPageMarkers();
                            ((DIYBookOffLineReadFragment) mOffLineReadFragment).addMarker(jpgbitmap);
                        }
                    }
                    break;
                }
                case CHANGE_MARKER: { // markers
                    if (mOffLineReadFragment != null) {
                        // The fragment records the new marker URL first. If the crop screen cannot
                        // be started, the file is cropped in place to 256 by 256 instead.
                        mOffLineReadFragment.setChangeMarkerURL(copyPath);
                    }
                    // 先选取原始图片，在进行剪切
                    Uri uri = Uri.fromFile(new File(copyPath));
                    if (!ARUtil.getInstance().startPhotoZoom(this, uri)) {
                        clipImage(copyPath);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure during the copy or the processing is only logged, so the user sees no
            // error.
            android.util.Log.e("DreamBook", "onActivityResult Exception3 error.");
        }
    }

    /**
     * Reloads the file, crops it to 256 by 256 using its stored orientation and overwrites it at
     * quality 100 before recycling the crop. changeContentView runs whenever the file exists, even
     * if decoding returned null.
     */
    public void clipImage(String copyPath) {
        if (!TextUtils.isEmpty(copyPath)) {
            if (FileOperator.isFileExist(copyPath)) {
                Bitmap bitmap = ARUtil.getInstance().createChangedImage(copyPath);
                if(bitmap != null){
                    int orientation = ARUtil.getInstance().getImageOrientation(copyPath);
                    Bitmap newBitmap = ARUtil.getInstance().clipImage(256, 256, bitmap, orientation);
                    ARUtil.getInstance().savePicture(copyPath, newBitmap, 100);
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                }
                changeContentView(copyPath);
            }
        }
    }

    /**
     * 按照页面宽高比裁剪Mark图片
     */
    public void clipImageBySize(String copyPath) {
        if (!TextUtils.isEmpty(copyPath)) {
            if (FileOperator.isFileExist(copyPath)) {
                Bitmap bitmap = ARUtil.getInstance().createChangedImage(copyPath);
                // 按照页面宽高比裁剪Mark图片
                if (mBookType == MXRConstant.BOOK_TYPE.DIY_BOOK) {
                    if (mPageMarkers != null && mPageMarkers.size() > 0) {
                        String url = mPageMarkers.get(0).getURL(getGUID());
                        if (!TextUtils.isEmpty(url)) {
                            mMarkerSize = ARUtil.getInstance().getMarkerSizeByPath(url);
                        }
                    }
                }
                if(bitmap != null && mMarkerSize != null){
                    int orientation = ARUtil.getInstance().getImageOrientation(copyPath);
                    Bitmap newBitmap = ARUtil.getInstance().clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(), bitmap, orientation);
                    ARUtil.getInstance().savePicture(copyPath, newBitmap, 100);
                    if (newBitmap != null) {
                        newBitmap.recycle();
                    }
                }
            }
        }
    }

    public MXRConstant.BOOK_TYPE getBookType() {
        return mBookType;
    }

    /**
     * Forwards to the offline fragment and does nothing without one.
     */
    public void addCustomButton(String name, int index) {
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.addCustomButton(name, index);
        }
    }

    public void setStarState() {
        // The star count is read every time and pushed only to the offline fragment.
        int starNum = ARUtil.getInstance().getHotPoint(this);
        if (mOffLineReadFragment != null) {
            mOffLineReadFragment.setStarState(starNum);
        }
    }

    public boolean isDiyBook() {
        return mIsDiyBook;
    }

    public String getGUID() {
        // This and the other book getters return null, or 0 for getQaId, when no book is loaded.
        return mBook == null ? null : mBook.getGUID();
    }

    public int getQaId() {
        return mBook == null ? 0 : mBook.getQaId();
    }

    public String getBookPath() {
        return mBookPath;
    }

    public ArrayList<Marker> getMarkers() {
        return mMarkers;
    }

    public String getBookName() {
        return mBook == null ? null : mBook.getBookName();
    }

    public String getBookGuid() {
        return mBook == null ? null : mBook.getGUID();
    }

    public void setBookComment(int comment) {
        mIsComment = comment;
    }

    public int getBookComment() {
        return mIsComment;
    }

    public void setUserStarNum(int userStarNum) {
        mUserStarNum = userStarNum;
    }

    public int getUserStarNum() {
        return mUserStarNum;
    }

    public Book getBook() {
        return mBook;
    }

    public String getCurrentModelID() {
        return mActionID == null ? "" : mActionID;
    }

    public void setBookName(String name) {
        // Empty or null names are ignored; a non-empty name needs mBook to be set.
        if (!TextUtils.isEmpty(name)) {
            mBook.setBookName(name);
        }
    }

    public void setAuthorName(String author) {
        // Same rule as setBookName: an empty author is ignored and mBook must be set.
        if (!TextUtils.isEmpty(author)) {
            mBook.setBookAuthor(author);
        }
    }
}
