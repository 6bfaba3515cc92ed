/*
 * Bridges an AR scene run by Unity and the Android reading UI. Most public Msg methods either
 * forward a command to a named Unity object ("Game", "NewCourseWareBook" or "Main Camera") through
 * UnityPlayer.UnitySendMessage, or post a view change to the current OnLineReadFragment on the UI
 * thread. Nearly every Unity send is skipped while mOnLineReadFragment is null, and some also
 * depend on mReadType being online. Shared fields hold the state these calls build up over time:
 * the locked page, the multi-view counter, the reset mode, the camera side and the open dialog.
 * Unlocking runs from MsgNeedUnLockBook to showUnlockDialog to the unlock callbacks, which clear
 * the lock and restart scanning.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.mcl.Log;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.broadcase.SystemListenerV2Receiver;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.Card4DRocketOnlineReadFragment;
import com.syviria.oldapp.dreambook.fragment.ColorEggBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.CurriculumScheduleReadFragment;
import com.syviria.oldapp.dreambook.fragment.NormalBookOnLineReadFragment;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.ARInterface;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.Marker;
import com.syviria.oldapp.dreambook.model.ResBookInfo;
import com.syviria.oldapp.dreambook.util.CurriculumUtil;
import com.syviria.oldapp.dreambook.util.MXRFileListManager;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.XMLParse;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;
import com.syviria.oldapp.dreambook.view.dialog.OperaPopupWindow;
import com.syviria.oldapp.dreambook.view.widget.UnityLayer;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;

/**
 * Abstract activity that also listens for popup item clicks, view clicks and system broadcast
 * events.
 */
public abstract class BaseARActivity extends AppCompatActivity implements
        OperaPopupWindow.OnItemOnClickListener, View.OnClickListener, ARInterface,
        SystemListenerV2Receiver.SystemListenerV2ReceiverInterface {
    /**
     * A value of -1 means no page is locked; MsgNeedUnLockBook compares it with the scan index,
     * and a successful unlock sets it back to -1.
     */
    protected int mLockedPageIndex;//被锁定的页码
    public ArrayList<Marker> mMarkers;
    /**
     * Set by MsgWordRecognitionToOffline just before setTabSelection runs.
     */
    public int mCurrentMarkerIndex;
    public boolean isSpineArBook;
    public Book mBook;
    /**
     * Acts as the gate for most Msg methods, which do nothing while it is null.
     */
    public OnLineReadFragment mOnLineReadFragment;
    private String modelType;

    /**
     * Holds count + 1 from MsgShowMultiViewButton; MsgMultiViewSwitchEvent does nothing while it
     * is zero or below.
     */
    protected int mMultiViewCount;//多视点信息
    /**
     * Starts at 1 when the multi-view button is shown and goes up by one after each switch is
     * sent.
     */
    private int mCurrentViewIndex;//多视点信息
    /**
     * Holds the single dialog this class shows; showBaikeBackCtrlViewDialog dismisses the old one
     * before replacing it.
     */
    private Dialog mCurrentDialog;
    public BookUnlockDialog mUnlockBookDialog;

    private String mCaption;
    private String mCommonModelPath;
    private boolean isCommonModelType;
    /**
     * Vertical acceleration value that MsgGetUserAcceleration turns into a multiple of gravity.
     */
    private double mZvertical;
    private String mCustomModelType;
    private boolean mIsCustomModelReset;
    private boolean mHasMarkerWithLogo;
    /**
     * Flipped on each MsgSwitchCamera call that reaches Unity.
     */
    private boolean mIsBackCamera;
    boolean isNewReset;

    /**
     * Starts as OFFLINE; several sends to Unity run only when it is ONLINE or not OFFLINE, and
     * MsgWordRecognitionToOffline switches it back to OFFLINE.
     */
    protected MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

    /**
     * 隐藏头部视图
     */
    public void MsgHideHeadViews() {
        if (mOnLineReadFragment != null) {
            // The change is posted to the UI thread, where views must be changed;
            // Activity.runOnUiThread runs it at once if the caller is already on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only these two fragment types have head views to hide; any other fragment
                    // type is left unchanged.
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsGone();
                    }
                }
            });
        }

    }


    /**
     * 显示头部视图
     */
    public void MsgShowHeadViews() {
        if (mOnLineReadFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                        ((NormalBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    } else if (mOnLineReadFragment instanceof ColorEggBookOnLineReadFragment) {
                        ((ColorEggBookOnLineReadFragment) mOnLineReadFragment).setHeadViewsShow();
                    }
                }
            });

        }
    }

    public String MsgGetCommonPath() {
        // Example: with a common model type and a path of "a", the result is COMMON_PATH + "a"; a
        // non-common type or an empty path gives "".
        if (isCommonModelType && !TextUtils.isEmpty(mCommonModelPath)) {
            return MXRConstant.COMMON_PATH + mCommonModelPath;
        }

        return "";
    }

    /**
     * 前置摄像头切换
     */
    public void MsgSwitchCamera() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgFrontCameraSwitch", "");
            // The flag is toggled only when the message is actually sent, so it follows the state
            // Unity was told about.
            mIsBackCamera = !mIsBackCamera;
        }

    }

    public void MsgSwitchCamera1() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "MsgWake_Book", "");
        }

    }

    /**
     * 修改阅读百分比
     */
    public void MsgChangeReadPercent(String percent) {
        // A null or empty percent is ignored; otherwise the value is passed on with false as the
        // second argument.
        if (!TextUtils.isEmpty(percent))
            changeReadPercent(percent, false);
    }

    /**
     * 销毁四维
     */
    public void MsgDestroy4DModel() {
        if (mOnLineReadFragment != null) {
            // Any exception from the Unity call is logged with its message and not rethrown, so
            // the caller goes on.
            try {
                UnityPlayer.UnitySendMessage("Game", "DestroyFourDModel", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 请求全景模式
     */
    public void MsgShow360Secne() {
        try {
            // The camera is moved to landscape first, then the panorama is shown with the path
            // from getPanoramaPath.
            UnityPlayer.UnitySendMessage("Main Camera", "changeToLandscape", "");
            UnityPlayer.UnitySendMessage("Game", "ShowPanoramaEvent", getPanoramaPath());
        } catch (Exception e) {
            Log.i("BaseARActivity", e.getMessage());
        }
    }

    //百科书
    public void MsgBaiKeBookModelMarkerChanged(int index) {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookModelMarkerChanged", String.valueOf(index));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    public void MsgBaiKeBookOtherMarkerChanged(int index) {

        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookOtherMarkerChanged", String.valueOf(index));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 通知unity设置被锁定的页码
     */
    public void MsgActiveStartPage() {
        if (mOnLineReadFragment != null) {
            try {
                // Sends the locked page as a decimal string; MsgActiveSucceed sends -1 through the
                // same message.
                UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(mLockedPageIndex));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 解锁成功
     */
    public void MsgActiveSucceed() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "SetBookLockIndex", String.valueOf(-1));
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 恢复模型比例
     */

    public void MsgResetModelPosAndScale() {
        if (mOnLineReadFragment != null) {
            try {
                // Model type "2", a custom reset mode or the new-reset flag sends the
                // knowledge-point reset to NewCourseWareBook, as a common model type does; every
                // other case resets position and scale through UnityLayer instead.
                if (("2".equals(modelType) || mIsCustomModelReset || isNewReset)) {
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                } else if (isCommonModelType) {
                    UnityPlayer.UnitySendMessage("NewCourseWareBook", "KnowledgePointReset", "");
                } else
                    UnityLayer.UnitySendMessage("Game", "ResetModelPosAndScale", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    public void MsgIsNewResetModel(boolean isNewReset) {
        // Read by MsgResetModelPosAndScale to pick which reset message is sent.
        this.isNewReset = isNewReset;
    }

    public void MsgSetResetType(int resetType) {
        // Any nonzero type, not just 1, turns on the custom reset.
        if (resetType == 0)
            mIsCustomModelReset = false;
        else
            mIsCustomModelReset = true;
    }

    public void MsgShowGuideUITip() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "ShowGuideUITip", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 重力加速度感应
     */

    public double MsgGetUserAcceleration() {
        // Divides by -9.80665, standard gravity in m/s², so an mZvertical of -9.80665 returns 1.0
        // and 0 returns 0.
        return mZvertical / -9.80665;
    }

    /**
     * 是否激活
     */

    public int MsgIfActiveThisBook() {
        // A book with exactly one marker always counts as active; a null list falls through to
        // isBookInactive.
        if (mMarkers != null && mMarkers.size() == 1)
            return 1;//单封面
        return isBookInactive() ? 0 : 1;
    }

    /**
     * 未激活
     */
    public void MsgGoToActiveView() {
        // Outside ONLINE mode the request is ignored and no dialog is shown.
        if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBookActivationDialog(getString(R.string.need_activate_message));
                }
            });
        }
    }

    /**
     * 恢复识别
     */
    public void MsgEnableTrackWhenGame() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            try {
                UnityPlayer.UnitySendMessage("Game", "EnableTrackWhenGame", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 百科书识别
     */
    public void MsgBaiKeBookEnableTrack() {
        if (mOnLineReadFragment != null && mReadType == MXRConstant.READ_TYPE.ONLINE) {
            try {
                UnityPlayer.UnitySendMessage("Game", "BaiKeBookEnableTrack", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 点击Back键
     */
    public void MsgClickBackBtnWhenCustomBooksMode() {
        if (mOnLineReadFragment != null) {
            if (mOnLineReadFragment instanceof NormalBookOnLineReadFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A spine AR book finishes the activity and then ends this app process.
                        if (isSpineArBook) {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else if (!(isXinJiaocai() & mBook.getBookReadType() == 2) && !(isXinJiaocai() & mBook.getBookReadType() == 4)) {
                            ((NormalBookOnLineReadFragment) mOnLineReadFragment).pressBackBtn();
                        } else {
                            // Reached only when isXinJiaocai() is true and the read type is 2 or
                            // 4. Example: true and type 2 makes the first negated term false, so
                            // this branch runs; type 3 would call pressBackBtn instead.
                            responseBackClick();
                        }
                    }
                });

            } else {
                // A fragment of any other type finishes the activity right away, with no back
                // handling.
                finish();
            }
        }
    }

    /**
     * 清屏
     */
    public void MsgResetDrawBookWhenClickButton() {
        if (mOnLineReadFragment != null) {
            try {
                UnityPlayer.UnitySendMessage("Game", "ResetDrawBookWhenClickButton", "");
            } catch (Exception e) {
                Log.i("BaseARActivity", e.getMessage());
            }
        }
    }

    /**
     * 显示多视点按钮
     *
     * @param count
     */
    public void MsgShowMultiViewButton(final int count) {
        // A count of zero or less is ignored; for example, count 2 stores 3 in mMultiViewCount.
        if (count > 0 && this.mOnLineReadFragment != null) {
            mMultiViewCount = count + 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnLineReadFragment.setMultiViewVisible(true);
                    // The index restarts at 1 each time the button is shown, and that value is
                    // displayed.
                    mCurrentViewIndex = 1;
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });


        }

    }

    /**
     * 多视点切换
     */
    public void MsgMultiViewSwitchEvent() {
        if (this.mOnLineReadFragment != null && this.mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            if (mMultiViewCount <= 0) {
                return;
            }
            // addMultiViewIndex runs before the send; the index sent is the one from before the
            // increment below, and the incremented value is what gets displayed.
            addMultiViewIndex();
            UnityPlayer.UnitySendMessage("Game", "MultiViewSwitchEvent", String.valueOf(mCurrentViewIndex));
            mCurrentViewIndex++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnLineReadFragment.setMultiViewText(mCurrentViewIndex);
                }
            });

        }
    }

    /**
     * 确定当前是否有识别图
     *
     * @param tag 0-无识别图；其他-有识别图
     */
    public void MsgTellDrawBooksModeMarker(int tag) {
        // Only hand-drawn books record the flag: tag 0 means no marker, and any other value means
        // there is one.
        if (isHandDrawBook()) {
            if (tag == 0) {
                mHasMarkerWithLogo = false;
            } else {
                mHasMarkerWithLogo = true;
            }
        }

    }

    /**
     * 显示加载动画
     */
    public void MsgShowWordRecognitionTip() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showModelLoadingDialog();
            }
        });
    }


    /**
     * 取消加载动画
     */

    public void MsgRemoveWordRecognitionTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissCurrentDialog();
            }
        });
    }


    /**
     * 提供随机数
     */

    public int MsgGetRandomModelPathIndex() {
        // The Environment is read from the XMLParse singleton; getModelSwitching must not be null,
        // because equals is called on it.
        com.syviria.oldapp.dreambook.model.Environment environment = XMLParse.getInstance().getEnvironment();
        ArrayList<Marker> markers = XMLParse.getInstance().getMarkers();
        int result;
        // "1" picks a time-based random index over the marker count, "2" uses the saved scan
        // index, and any other value uses the random path index minus one.
        if (environment.getModelSwitching().equals("1"))
            result = MethodUtil.getInstance().getRandomModelByTime(mBook.getGUID(), markers.size());
        else if (environment.getModelSwitching().equals("2"))// 通过识别图进行的切换
            result = CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        else
            result = MethodUtil.getInstance().getRandomModelPathIndex(mBook.getGUID()) - 1;
        return result;
    }

    public boolean MsgNeedUnLockBook() {
        // Example: with page 5 locked, a scan index of 4 meets 4 >= 5 - 1, so the unlock dialog is
        // shown and true is returned; with 3, false is returned. A value of -1 skips the check.
        int scanIndex = CurriculumUtil.getInstance().getScanIndex(this, getGUID());
        if (mLockedPageIndex != -1) {
            if (scanIndex >= mLockedPageIndex - 1) {//被锁定后，禁止切换
                showUnlockDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * 显示解锁页面
     */
    public void showUnlockDialog() {
        // Skipped while an unlock dialog is already visible, so a second one is not opened on top.
        if (mUnlockBookDialog == null || (mUnlockBookDialog != null && !mUnlockBookDialog.isVisible())) {
            MXRDBManager mxrdbManager = MXRDBManager.getInstance(this);
            // Price and unlock type come from the database first, then from the book's file list
            // info, and default to 0 if neither has them.
            Book bookPriceAndUnlockType = mxrdbManager.getUnlockTypeAndPrice(mBook.getGUID());
            double bookPrice;
            int unlockType;
            if (bookPriceAndUnlockType != null) {
                bookPrice = bookPriceAndUnlockType.getBookPrice();
                unlockType = bookPriceAndUnlockType.getUnlockType();
            } else {
                MXRFileListManager mxrFileListManager = new MXRFileListManager();
                ResBookInfo bookInfo = mxrFileListManager.getBookInfo(this, mBook.getGUID(), false);
                if (bookInfo != null) {
                    bookPrice = bookInfo.getBookPrice();
                    unlockType = bookInfo.getUnlockType();
                } else {
                    bookPrice = 0;
                    unlockType = 0;
                }
            }
            // A price of zero means there is nothing to unlock, so no dialog is shown.
            if (bookPrice == 0) {
                return;
            }
            // The price and unlock type are written onto the Book from getBook() before it is
            // handed to UnlockBook.
            Book bookInfo = getBook();
            bookInfo.setUnlockType(unlockType);
            bookInfo.setBookPrice(bookPrice);
            UnlockBook mUnlockBook = new UnlockBook(this, bookInfo);

            mUnlockBook.setExternalUnlock(false);
            mUnlockBook.unlockBook(0);

            mUnlockBook.setIUnlocked(new BookUnlockManager.IUnlocked() {
                @Override
                public boolean unlockSuccess(BookInfo bookInfo) {
                    // A null book or one with this book's GUID counts as success: scanning
                    // restarts, the lock is cleared and, for a curriculum fragment, the marker
                    // backgrounds are hidden. The method returns true in both branches.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        //解锁成功
                        MsgRestartScan();//开启扫描
                        mLockedPageIndex = -1;
                        if (mOnLineReadFragment != null) {
                            if (mOnLineReadFragment instanceof CurriculumScheduleReadFragment) {
                                ((CurriculumScheduleReadFragment) mOnLineReadFragment).setMarkBackgroundGone(mMarkers.size());
                            }
                        }
                        return true;
                    }
                    return true;
                }

                @Override
                public void unlockFail(BookInfo bookInfo) {
                    // On failure scanning restarts for this book, but mLockedPageIndex keeps its
                    // value.
                    if (bookInfo == null || TextUtils.equals(bookInfo.getGUID(), getBookGuid())) {
                        MsgRestartScan();
                    }
                }

                @Override
                public void unlockCancel(BookInfo bookInfo) {

                }
            });
        }
    }

    /**
     * 解锁成功，开启扫描识别
     */
    public void MsgRestartScan() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "unlockCollBack", "");
        }
    }

    /**
     * 离线文字识别
     */
    public void MsgWordRecognitionToOffline(final int markerIndex) {
        // A negative index is ignored; the marker index and the offline mode are both set before
        // setTabSelection runs.
        if (markerIndex >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentMarkerIndex = markerIndex;
                    mReadType = MXRConstant.READ_TYPE.OFFLINE;
                    setTabSelection();
                }
            });
        }
    }

    /**
     * 隐藏离线按钮
     */
    public void MsgHideToOffLineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnLineReadFragment.onHideOfflineBtn(false);
            }
        });
    }

    /**
     * 显示离线按钮
     */
    public void MsgShowToOffLineView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Books with read type 4 keep the offline button hidden.
                if (mBook.getBookReadType() != 4) {
                    mOnLineReadFragment.onHideOfflineBtn(true);
                }
            }
        });
    }

    /**
     * 恢复识别
     */
    public void MsgEnableWordRecognitionEvent() {
        if (this.mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "EnableWordRecognitionEvent", "");
        }
    }

    public void ShowJSXFModelForClick(String x) {
        UnityPlayer.UnitySendMessage("Game", "ShowJSXFModelForClick", x);
    }

    /**
     * 恢复视频识别
     */
    public void Msg4DVideoResumeEvent() {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "ReEnableRecognitionTrackedForVideo", "");
        }
    }

    /**
     * 显示4d课件模板
     */
    public void MsgShow4DCourseWareTemplates(String cardList) {
        if (mOnLineReadFragment != null) {
            // The caption is sent before the card list and goes out as "" when it is null.
            UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game", "Show4DCourseWareTemplates", cardList);
        }
    }

    /**
     * 显示新彩蛋模板
     */
    public void MsgShowNewEggsTemplates(String cardList) {
        if (mOnLineReadFragment != null) {
            UnityPlayer.UnitySendMessage("Game", "GetCWTitleName", mCaption == null ? "" : mCaption);
            UnityPlayer.UnitySendMessage("Game", "ShowNewEggsTemplates", cardList);
        }
    }

    /**
     * 显示自定义模型模板
     */
    public void MsgShowCustomModelTemplates(String modelPath, String resFolder) {
        if (mOnLineReadFragment != null) {
            // Sends the type, model path and resource path in that order, and then the
            // getCustomModel message.
            UnityPlayer.UnitySendMessage("Game", "getCustomModelType", mCustomModelType);
            UnityPlayer.UnitySendMessage("Game", "getNewCourseWareModelPath", modelPath);
            UnityPlayer.UnitySendMessage("Game", "getNewCourseWareResPath", resFolder);
            UnityPlayer.UnitySendMessage("Game", "getCustomModel", "");
        }
    }

    public void MsgPlayBaiKeAudio(final int status) {
        // Any status of zero or more plays the audio with false, and the status value is otherwise
        // unused; the current fragment must be a Card4DRocketOnlineReadFragment for the cast to
        // work.
        if (status >= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Card4DRocketOnlineReadFragment) BaseARActivity.this.mOnLineReadFragment).playCard4DRocketAudio(false);
                }
            });
        }

    }

    public void MsgResetBaikeIndex() {
        UnityPlayer.UnitySendMessage("Game", "ResetBaikeIndex", "");
    }

    /**
     * 关闭相机
     */
    public void MsgOnFinishCapture() {
        // Only in non-offline modes, and only when the fragment has a Unity player.
        if (mReadType != MXRConstant.READ_TYPE.OFFLINE) {
            if (mOnLineReadFragment != null && mOnLineReadFragment.getUnityPlayer() != null) {
                mOnLineReadFragment.getUnityPlayer().onFinishCapture();
            }
        }
    }

    public void showBaikeBackCtrlViewDialog() {
        int title = R.string.not_finished;
        int cancleTootal = R.string.cancel_message;
        // Any earlier dialog is dismissed first, so mCurrentDialog holds only the one being built
        // here.
        dismissCurrentDialog();
        mCurrentDialog = (Dialog) MaterialDialogUtil.getDialogCtrlView(BaseARActivity.this);
        ((MaterialDialog) mCurrentDialog).setContent(title);
        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.POSITIVE, getResources().getString(R.string.confirm_message));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm finishes the activity and then dismisses the dialog; cancel below only
                // dismisses it.
                BaseARActivity.this.finish();
                mCurrentDialog.dismiss();
            }
        });

        ((MaterialDialog) mCurrentDialog).setActionButton(DialogAction.NEGATIVE, getResources().getString(cancleTootal));
        ((MaterialDialog) mCurrentDialog).getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentDialog.dismiss();
            }
        });

        mCurrentDialog.show();
    }
}
