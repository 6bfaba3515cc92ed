/*
 * Abstract base activity for reading AR picture books. setBookType maps the book's type code,
 * press ID and cached read mode onto mBookType, mReadType and an offline page cap. loadPhotos uses
 * those values when it turns the image files in the book's markers folder into a sorted, possibly
 * truncated mPhotos list; it ends by computing the locked page and sending message 1, or sends
 * message 2 when no images load. Other members react to audio completion, picked gallery images,
 * tracking changes and colour-egg broadcasts, and a background task keeps calling the camera's
 * auto-focus while reading is not offline.
 */
package com.syviria.dreambook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.f;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.fragment.DIYBookOffLineReadFragment;
import com.syviria.dreambook.fragment.NormalBookOffLineReadFragment;
import com.syviria.dreambook.fragment.OffLineReadFragment;
import com.syviria.dreambook.fragment.OnLineReadFragment;
import com.syviria.dreambook.listener.IAudioListener;
import com.syviria.dreambook.model.ARInterface;
import com.syviria.dreambook.model.Audio;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookActivation;
import com.syviria.dreambook.model.Button3D;
import com.syviria.dreambook.model.CustomBitmap;
import com.syviria.dreambook.model.Marker;
import com.syviria.dreambook.model.MemoryNotEnoughCallback;
import com.syviria.dreambook.util.AppSettings;
import com.syviria.dreambook.util.DiskSpaceUtil;
import com.syviria.dreambook.util.CollectionParamsHelper;
import com.syviria.dreambook.util.BookFileCache;
import com.syviria.dreambook.util.DialogUtil;
import com.syviria.dreambook.util.AccountManager;
import com.syviria.dreambook.util.data.UnlockedBookManager;
import com.syviria.dreambook.util.data.UserManager;
import com.syviria.dreambook.util.Analytics;
import com.syviria.dreambook.view.dialog.OperaPopup;
import com.syviria.mcl.mclCamera;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseARActivity extends AppCompatActivity implements View.OnClickListener, ARInterface,
        OperaPopup.OperaPopupListener {

    /**
     * Broadcast handler for colour-egg events. The get-egg flag is checked first, so an intent
     * carrying both flags never reaches the opened branch.
     */
    public class ReceiveColorEggListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            // Both extras default to false, so an intent without them does nothing.
            boolean getEgg = arg1.getBooleanExtra("onGetColorEgg", false);
            boolean opened = arg1.getBooleanExtra("onOpenColorEgg", false);

            if (getEgg) {
                int eggType = arg1.getIntExtra("color_egg_get_type", -1);
                // A get-egg intent without a type extra reads as -1 and is ignored.
                if (eggType != -1) {
                    AccountManager.getInstance().handleColorEgg(BaseARActivity.this, true);
                }
            } else if (opened) {
                // Any open dialog is closed first so the toast dialog is not stacked on top of it.
                dismissCurrentDialog();
                showToastDialog(getString(R.string.getted_egg_later), 5000);
            }
        }
    }

    /**
     * Created and registered by registerColorEggListener; each call replaces the reference with a
     * new receiver.
     */
    private ReceiveColorEggListener mReceiveColorEggListener;

    //默认离线阅读
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;
    //将原始读法给出
    public MXRConstant.READ_TYPE mOriginalReadType = MXRConstant.READ_TYPE.OFFLINE;

    /**
     * Which of the two fragments is acted on depends on mReadType; most callers null-check the one
     * they use.
     */
    protected OnLineReadFragment mOnLineReadFragment = null;
    protected OffLineReadFragment mOffLineReadFragment = null;
    /**
     * Read by noResponseEvents, which walks the list from its last entry to its first.
     */
    private ArrayList<String> mCurrentEventIDs = null;

    //painting
    protected List<CustomBitmap> mPhotos = null;
    /**
     * Searched by setLockPageIndex for the lock marker ID and copied into mCardMarkers for flash
     * cards.
     */
    protected ArrayList<Marker> mMarkers = null;
    protected String mBookPath = null;
    protected Book mBook = null;

    /**
     * Page cap applied at the end of loadPhotos, where -1 turns it off; setBookType sets it only
     * for unrecognised type codes, and for press ID "1" replaces -1 with 4.
     */
    private int mCurrentMaxOfflineLength;
    protected MXRConstant.BOOK_TYPE mBookType;
    /**
     * An activation state of 0 makes setBookType choose the active hand-draw type and makes
     * setLockPageIndex skip page locking.
     */
    private BookActivation mBookActivation;
    /**
     * Destination folder for pictures picked while mImageAnimType is ADD_IMAGE.
     */
    private String mResourceParentPath;

    /**
     * Created in setBookType, which is where the offline length and cached read mode are read from
     * it.
     */
    private BookFileCache mMxrFileListManager;

    /**
     * Hidden and remembered by playFaceRecordVideo while its video plays.
     */
    private View mCurrentFaceRecordView;
    /**
     * Flash-card copy of mPhotos, taken after sorting but before the offline cap truncates
     * mPhotos.
     */
    protected List<CustomBitmap> mCardPhotos;
    protected ArrayList<Marker> mCardMarkers;
    /**
     * Page index of the marker that setLockPageIndex finds; -1 means no page is locked.
     */
    protected int mLockedPageIndex;
    /**
     * Chooses where a picked picture is copied and what responseFromLocalPicture does with the
     * copy afterwards.
     */
    private MXRConstant.IMAGE_ANIM_TYPE mImageAnimType;

    /**
     * Background loop: waits 3000 ms, focuses, waits 5000 ms and repeats, so the first focus comes
     * about 3 s after start and later ones about every 8 s. Interrupts are logged and the loop
     * carries on.
     */
    private class AutoFocusTask extends AsyncTask<Void, Void, Void> {

        private boolean running = true;

        @Override
        protected Void doInBackground(Void... params) {
            while (running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the first sleep so that a stop during that sleep skips the
                // focus call.
                if (running) {
                    triggerAutoFocus();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Does not interrupt the thread, so the loop ends only at its next check of the flag, up
         * to about 8 s later.
         */
        public void stop() {
            running = false;
        }

        public void triggerAutoFocus() {
            // No focus in offline mode. The camera call is posted to the UI thread because this
            // method runs on the background thread.
            if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mclCamera.getInstance(BaseARActivity.this).autoFocus();
                    }
                });
            }
        }

        public boolean isRunning() {
            return running;
        }

    }

    private IAudioListener audioListener;
    /**
     * Set up by initOperaPopup in operaPopupViewAnim before it is shown.
     */
    private OperaPopup mOperaPopup;

    /**
     * Accepts a file when the text after its last dot passes isPicSupport. For example, "p.01.png"
     * splits into p, 01, png and "png" is checked; a name with no dot is checked whole.
     */
    private class PicFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            String[] sp = filename.split("\\.");
            if (sp != null && sp.length > 0) {
                String suffix = sp[sp.length - 1];
                return isPicSupport(suffix);
            }
            return false;
        }
    }

    /**
     * Fills mPhotos from the markers folder. Hand-draw books load only the filtered colour images,
     * falling back to every picture file when none are found; other books load every picture file.
     * Each exit with no images sends message 2 and returns before setLockPageIndex runs.
     */
    @SuppressLint("UseValueOf")
    private void loadPhotos() {
        final String markers_path = mBookPath + MXRConstant.MARKERS_NAME;
        // Flash-card activities copy every marker first; addAll appends to any list already there.
        if (this instanceof FlashCardsActivity) {
            if (mCardMarkers == null) {
                mCardMarkers = new ArrayList<Marker>();
            }
            mCardMarkers.addAll(mMarkers);
        }
        // load markers from internal disk
        if (!TextUtils.isEmpty(markers_path)) {
            final File file = new File(markers_path);
            if (file != null) {
                // listFiles gives null when the path is not a readable folder, and that case is
                // handled like an empty folder.
                File[] files = file.listFiles(new PicFileFilter());
                if (files != null && files.length > 0) {
                    if (isHandDrawBook()) {
                        // 手绘书过滤，只显示彩色图部分
                        File[] colorfiles = filterFile(files);
                        if (colorfiles != null && colorfiles.length > 0) {
                            for (File f : colorfiles) {
                                if (f != null) {
                                    Bitmap bm = AppSettings.getInstance().loadBitmap(f.getAbsolutePath());
                                    if (bm != null) {
                                        String fileName = f.getName();
                                        String[] fileNames = fileName.split("\\.");
                                        if (fileNames != null && fileNames.length > 0) {
                                            // The marker is looked up by the path with "color_"
                                            // removed, e.g. /b/markers/color_P03.png becomes
                                            // /b/markers/P03.png, with the real path passed as
                                            // well. replace strips every occurrence in the whole
                                            // path, folders included.
                                            int markerIndex = getMarkerIndexByName(f.getAbsolutePath().replace("color_", ""),
                                                    f.getAbsolutePath());
                                            int pageIndex = getMarkerPageIndexByMarkerIndex(markerIndex);
                                            // A marker without a page falls back to page 1.
                                            if (pageIndex == -1) {
                                                pageIndex = 1;
                                            }

                                            mPhotos.add(new CustomBitmap(markerIndex, new Integer(pageIndex).toString(), bm));
                                        }
                                    }
                                }
                            }
                        } else {
                            addPhotos(files);
                        }
                    } else {
                        addPhotos(files);
                    }
                } else {
                    sendMessage(2);
                    return;
                }

                // Files may be listed and still yield no bitmap, e.g. when every load returns
                // null; that also counts as no images.
                if (mPhotos == null || mPhotos.size() == 0) {
                    sendMessage(2);
                    return;
                }

                try {
                    // Sorts ascending by marker index. Null or non-CustomBitmap entries compare as
                    // equal, and any exception from sorting is swallowed so loading continues.
                    Collections.sort(mPhotos, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            if (lhs != null && rhs != null && lhs instanceof CustomBitmap) {
                                int lid = ((CustomBitmap) lhs).getMarkerIndex();
                                int rid = ((CustomBitmap) rhs).getMarkerIndex();
                                Integer laid = new Integer(lid);
                                Integer raid = new Integer(rid);
                                return laid.compareTo(raid);
                            }

                            return 0;
                        }
                    });
                } catch (Exception e) {
                    //ignore it
                }
                // Taken before the cap below, so flash cards keep every photo.
                if (this instanceof FlashCardsActivity) {
                    if (mCardPhotos == null) {
                        mCardPhotos = new ArrayList<CustomBitmap>();
                    }
                    mCardPhotos.addAll(mPhotos);
                }

                // Example: a cap of 4 with 10 photos keeps the four lowest marker indexes. subList
                // returns a view backed by the full list.
                if (mCurrentMaxOfflineLength != -1 && mPhotos.size() > mCurrentMaxOfflineLength) {
                    mPhotos = mPhotos.subList(0, mCurrentMaxOfflineLength);
                }
            }
        }
        // Runs only after images were loaded, and before message 1 is sent.
        setLockPageIndex();
        sendMessage(1);
    }

    private void mediaComplement(Audio audio) {
        if (!TextUtils.isEmpty(audio.getID())) {

        }

        // When a track event takes over playback, none of the completion steps below run.
        if (!playTrackEventAudio(audio)) {
            // Read time is counted only for normal books outside continuous reading and outside
            // flash cards; online reading also turns word recognition back on.
            if (!isContinueReading() && isNormalBook() && !isFlashCard()) {
                addReadTime();
                if (isOnlineRead()) {
                    MsgEnableWordRecognitionEvent();
                }
            }
            if (isCardBaiKe()) {
                MsgResetBaikeIndex();
            }
            if (!audio.isCustom()) {
                if (isNormalBook()) {
                    if (!isContinueReading() && !audio.isFromTrackEvent()) {
                        // Progress moves only for non-custom audio of normal books that did not
                        // come from a track event; the flag tells whether reading is offline.
                        changeReadPercent(audio.getID(), mReadType == MXRConstant.READ_TYPE.OFFLINE);
                    }
                }
            }
            // Audio is stopped before the next continuous-reading clip is started.
            stopAudio(true);
            playContinueReadAudioIfNeeded();
        }
    }

    private void noResponseEvents() {
        // A null or empty list gives size 0 and the loop is skipped; empty IDs are skipped inside
        // the loop.
        int size = mCurrentEventIDs != null && mCurrentEventIDs.size() > 0 ? mCurrentEventIDs.size() : 0;
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                String id = mCurrentEventIDs.get(i);
                if (!TextUtils.isEmpty(id)) {
                    noResponseEvent(id);
                }
            }
        }
    }

    /**
     * Returns true after skipping to the next clip when the path is empty or unavailable on disk;
     * false tells the caller to play this path itself.
     */
    private boolean playNextContinueReadAudio(String path) {
        if (TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && !DiskSpaceUtil.isAvailable(path))) {
            playNextContinueReadAudioIfNeeded();
            return true;
        }
        return false;
    }

    private void operaPopupViewAnim(View v) {
        // Called first so the popup exists, then given the current orientation before each
        // showing.
        initOperaPopup();
        mOperaPopup.setLandscape(isLandscape());
        mOperaPopup.showAt(v);
    }

    private void pauseIAudio() {
        // Does nothing when no audio listener is set.
        if (audioListener != null) {
            audioListener.pauseAudio();
            Log.d("BaseARActivity", "pauseIAudio: ");
        }
    }

    /**
     * The audio case sets the image source while the other cases set the background. Unknown and
     * 3D actions share the plain default audio drawable, and an action not listed leaves the view
     * unchanged.
     */
    private void setDIYDefaultImage(MXRConstant.ACTION_TYPE action, ImageView iv) {
        switch (action) {
            case DE_ACTION_AUDIO:
                iv.setImageResource(R.drawable.select_btn_default_audio);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_default_link);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_default_image);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_default_video);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_default_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                break;
            case UN_KNOW:
            case DE_ACTION_3D_BUTTON:
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.btn_default_audio);
                break;
        }
    }

    /**
     * Every case sets the background. Unknown and 3D actions reuse the custom audio drawable.
     */
    private void setCustomImage(MXRConstant.ACTION_TYPE action, ImageView iv) {
        switch (action) {
            case DE_ACTION_AUDIO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
            case DE_ACTION_WEBSITE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_link);
                break;
            case DE_ACTION_2D_IMAGE:
                iv.setBackgroundResource(R.drawable.select_btn_custom_image);
                break;
            case DE_ACTION_2D_VIDEO:
                iv.setBackgroundResource(R.drawable.select_btn_custom_video);
                break;
            case DE_ACTION_FACE_RECORD:
                iv.setBackgroundResource(R.drawable.select_btn_custom_face_record);
                break;
            case DE_ACTION_COMMENT:
                iv.setBackgroundResource(R.drawable.select_btn_custom_comment);
                break;
            case UN_KNOW:
            case DE_ACTION_3D_BUTTON:
            case DE_ACTION_3D_MODEL:
                iv.setBackgroundResource(R.drawable.select_btn_custom_audio);
                break;
        }
    }

    /**
     * An empty path is ignored. Otherwise analytics are flushed and state and dialogs cleared.
     * Only in offline mode with an offline fragment is the button hidden and the video placed at
     * its parent's position; the parent must be a ViewGroup for the casts to work.
     */
    private void playFaceRecordVideo(View view, String tmp) {
        if (!TextUtils.isEmpty(tmp)) {
            Analytics.getInstance(this).flush();
            resetState();//将之前的音效state置空
            dismissCurrentDialog();

            if (mOffLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.OFFLINE) {
                mCurrentFaceRecordView = view;
                mCurrentFaceRecordView.setVisibility(View.INVISIBLE);

                mOffLineReadFragment.setAudioState(((ViewGroup) view.getParent()).getX(),
                        ((ViewGroup) view.getParent()).getY(), tmp);
            }
        }
    }

    private void responseFromLocalPicture(Uri uri) {
        if (uri != null) {
            AppSettings.getInstance();
            String filePath = AppSettings.getPathFromUri(this, uri);
            if (TextUtils.isEmpty(filePath)) {
                showToastDialog(getString(R.string.resource_path_not_found));
            } else if (filePath.endsWith("jpg") || filePath.endsWith("png") || filePath.endsWith("jpeg")) {
                // The copy is named by the current time in milliseconds, e.g. 12345.jpg; every
                // source not ending in jpg, jpeg included, gets a .png name.
                String name = System.currentTimeMillis() + (filePath.endsWith("jpg") ? ".jpg" : ".png");
                String cache_path;
                // ADD_DIY copies into the book's markers folder, ADD_IMAGE into
                // mResourceParentPath, and every other type into the book's cache folder.
                if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_DIY) {
                    cache_path = getBookPath() + MXRConstant.MARKERS_NAME + File.separator
                            + name;
                } else if (mImageAnimType == MXRConstant.IMAGE_ANIM_TYPE.ADD_IMAGE) {
                    cache_path = mResourceParentPath + name;
                } else {
                    cache_path = AppSettings.getInstance().getBookCachePath(mBookPath) + name;
                }
                // The copy happens before any handling; an exception from the copy or from the
                // steps after it is only logged.
                try {
                    DiskSpaceUtil.copyFile(filePath, cache_path);
                    switch (mImageAnimType) {
                        case ADD_DIY:
                            String positionIdentifyDir = getBookPath() + MXRConstant.MARKER_CONFIG_PATH;
                            if (mOffLineReadFragment instanceof DIYBookOffLineReadFragment) {
                                // Without a marker config the clipped image is applied straight to
                                // the marker. With one, a config entry is added for page current
                                // index + 1, and a photo with that marker index and the new config
                                // count is added to mPhotos and the fragment. Example: current
                                // index 2 with 3 configs after adding gives marker 3 and page "3".
                                if (!((DIYBookOffLineReadFragment) mOffLineReadFragment).hasMarkerConfig()) {
                                    clipImageBySize(cache_path);
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).applyImageToMarker(positionIdentifyDir, cache_path, false);
                                } else {
                                    CollectionParamsHelper.getInstance().addMarkerConfig(positionIdentifyDir, cache_path,
                                            mOffLineReadFragment.getCurrentIndex() + 1);
                                    int macerConfigNum = CollectionParamsHelper.getInstance().getMarkerConfigCount(positionIdentifyDir);
                                    clipImageBySize(cache_path);
                                    CustomBitmap photo = new CustomBitmap(mOffLineReadFragment.getCurrentIndex() + 1,
                                            String.valueOf(macerConfigNum),
                                            AppSettings.getInstance().loadBitmap(cache_path));
                                    mPhotos.add(photo);
                                    setPageMarkers();
                                    ((DIYBookOffLineReadFragment) mOffLineReadFragment).addPhotoView(photo);
                                }
                            }
                            break;
                        case CHANGE_MARKER:
                            if (mOffLineReadFragment != null) {
                                // The fragment gets the new path before cropping. clipImage runs
                                // only when tryCropImage returns false.
                                mOffLineReadFragment.setAudioPath(cache_path);
                            }
                            if (!AppSettings.getInstance().tryCropImage(this, Uri.fromFile(new File(cache_path)))) {
                                clipImage(cache_path);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e("DreamBook", "onActivityResult Exception3 error.");
                }
            } else {
                showToastDialog(getResources().getString(R.string.choose_picture));
            }
        }
    }

    /**
     * Maps type codes: "1" hand-draw (online), "4" colour egg (online), "5" normal (offline),
     * "103" card (online), "106" schedule (online), "200" DIY (offline). Any other code becomes a
     * normal book whose mode comes from the cache.
     */
    private void setBookType() {
        mMxrFileListManager = new BookFileCache();

        if ("1".equals(mBook.getBookType())) {
            // Activation state 0 selects the active hand-draw type. With no activation record the
            // book starts inactive and a state check is started.
            if (mBookActivation != null) {
                if (mBookActivation.getActivatState() == 0) {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK;
                } else {
                    mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
                }
            } else {
                mBookType = MXRConstant.BOOK_TYPE.HAND_DRAW_INACTIVE_BOOK;
                checkBookActivatedState();
            }
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("4".equals(mBook.getBookType())) {//彩蛋绘本
            mBookType = MXRConstant.BOOK_TYPE.COLOR_EGG_BOOK;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("5".equals(mBook.getBookType())) {//标准绘本
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;
        } else if ("103".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.CARD_DABAIKE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("106".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.CURRICULUM_SCHEDULE;
            mReadType = MXRConstant.READ_TYPE.ONLINE;
        } else if ("200".equals(mBook.getBookType())) {
            mBookType = MXRConstant.BOOK_TYPE.DIY_BOOK;
            mReadType = MXRConstant.READ_TYPE.OFFLINE;
        } else {
            mBookType = MXRConstant.BOOK_TYPE.NORMAL_BOOK;
            // The offline length is read only on this path; the other branches leave the field as
            // it was.
            mCurrentMaxOfflineLength = mMxrFileListManager.getOfflineLength(this, getGUID());
            switch (mMxrFileListManager.getReadMode(mBook)) {
                case ONLINE:
                    mReadType = MXRConstant.READ_TYPE.ONLINE;
                    break;
                case OFFLINE:
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    break;
                case UN_KOWN:
                    // An unknown cached mode falls back to online for press ID "1" and offline for
                    // every other press.
                    if ("1".equals(mBook.getPressID())) {//出版社ID为1的绘本默认为在线绘本
                        mReadType = MXRConstant.READ_TYPE.ONLINE;
                    } else {
                        mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    }
                    break;
            }

            // Press ID "1" overrides whatever mode was chosen above, always forcing online.
            if ("1".equals(mBook.getPressID())) {//出版社ID为1的绘本默认为在线绘本
                mBookType = MXRConstant.BOOK_TYPE.ECNU_BOOK;
                mReadType = MXRConstant.READ_TYPE.ONLINE;
                if (mCurrentMaxOfflineLength == -1) {
                    mCurrentMaxOfflineLength = 4;
                }
            }
        }

        // Snapshot of the mode chosen here; later changes to mReadType leave it unchanged.
        mOriginalReadType = mReadType;
    }

    /**
     * Null arguments are ignored. The comment case sets the background while the rest set the
     * image, and actions not listed leave the view unchanged.
     */
    private void setUnknowImage(ImageView iv, Button3D btn3D) {
        if (btn3D != null && iv != null) {
            switch (btn3D.getActionType()) {
                case DE_ACTION_AUDIO:
                    iv.setImageResource(R.drawable.select_btn_default_audio);
                    break;
                case DE_ACTION_2D_IMAGE:
                    iv.setImageResource(R.drawable.select_btn_default_image);
                    break;
                case DE_ACTION_COMMENT:
                    iv.setBackgroundResource(R.drawable.select_btn_default_comment);
                    break;
                case DE_ACTION_2D_VIDEO:
                    iv.setImageResource(R.drawable.select_btn_default_video);
                    break;
                case DE_ACTION_3D_MODEL:
                    iv.setImageResource(R.drawable.select_btn_default_model);
                    break;
                case DE_ACTION_WEBSITE:
                    iv.setImageResource(R.drawable.select_btn_default_link);
                    break;
            }
        }
    }

    private void saveSharedPreferences() {
        // commit writes synchronously and blocks until the value is stored.
        SharedPreferences preferences = getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("notTip", false);
            editor.commit();
        }
    }

    private void setIsContinueReading(boolean isContinueReading) {
        // Applies only to an offline normal-book fragment; the instanceof test also rules out
        // null.
        if (mReadType == MXRConstant.READ_TYPE.OFFLINE && mOffLineReadFragment != null && mOffLineReadFragment instanceof NormalBookOffLineReadFragment) {
            ((NormalBookOffLineReadFragment) mOffLineReadFragment).setContinueReading(isContinueReading);
        }
    }

    // 查找被锁定的页：DIY书和已激活的手绘书不锁页
    private void setLockPageIndex() {
        // Locking applies only to non-DIY books that are not activated hand-draw books. Every
        // other book gets -1.
        if (mBookType != MXRConstant.BOOK_TYPE.DIY_BOOK
                && (mBookActivation == null || mBookActivation.getActivatState() != 0)
                && mBookType != MXRConstant.BOOK_TYPE.HAND_DRAW_ACTIVE_BOOK) {
            String lockMarkerId = UserManager.getInstance(this).getLockMarkerId(getGUID());
            // No search happens when the ID is empty, when a flash-card activity has lock ID
            // "P01", when the book is unlocked, or when there are no markers. In those cases and
            // when no marker matches, the previous value is kept.
            if (!TextUtils.isEmpty(lockMarkerId) && (!(this instanceof FlashCardsActivity) || !"P01".equals(lockMarkerId))
                    && !UnlockedBookManager.getInstance().isUnlocked(this, getGUID())
                    && mMarkers != null && mMarkers.size() > 0) {
                for (int i = 0; i < mMarkers.size(); i++) {
                    Marker marker = mMarkers.get(i);
                    if (marker != null && lockMarkerId.equals(marker.getMarkerID())) {
                        // The first marker whose ID matches sets the page, e.g. a lock ID found on
                        // page 5 gives 5.
                        mLockedPageIndex = marker.getPageIndex();
                        return;
                    }
                }
                return;
            }
        } else {
            mLockedPageIndex = -1;
        }
    }

    private void showBookNotEnoughMemDialog() {
        dismissCurrentDialog();

        // The same flag object goes to the dialog and to the callback, so both work on one shared
        // value.
        AtomicBoolean ablock = new AtomicBoolean();
        f dialog = DialogUtil.createMemoryDialog(this, ablock);

        dialog.b().a(new MemoryNotEnoughCallback.SubMemoryNotEnoughCallback(this, ablock) {
            @Override
            public void onClick(f dialog, com.afollestad.materialdialogs.b_2 which) {
                // The base click handling runs before switching to the online fragment.
                super.onClick(dialog, which);
                goOnlineFragment();
            }
        });

        dialog.show();
    }

    private void registerColorEggListener() {
        mReceiveColorEggListener = new ReceiveColorEggListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("arprocess.coloregg.listener");
        // From API 33 the not-exported flag is passed, so only broadcasts from this app reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiveColorEggListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiveColorEggListener, filter);
        }
    }

    private void setView4TrackedRelation(boolean isTracked) {

        // Only the online modes forward tracking changes to the online fragment; offline mode
        // ignores them.
        switch (mReadType) {
            case ONLINE:
            case ONLINE_PAINT:
                if (mOnLineReadFragment != null) {
                    mOnLineReadFragment.setTrackState(isTracked);
                }
                break;
            case OFFLINE:
                break;
        }
    }
}
