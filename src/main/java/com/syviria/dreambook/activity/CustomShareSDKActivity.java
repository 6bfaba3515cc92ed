/*
 * Shares one book to a single social platform chosen by the shareType extra, then closes shortly
 * after ShareSDK reports a result. onCreate reads the book details from the intent, starts the
 * share through ARUtil with this activity as the PlatformActionListener, and sends a statistics
 * event. The result callbacks record that a result arrived, show a result dialog and schedule
 * finish two seconds later. On success, a worker thread requests a share reward from the server,
 * and mHandler shows the coin dialog or a plain success tip on the main thread. onResume closes
 * the screen when the user returns from WeChat or QQ Moments without any callback.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.GatherGoldDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 自定义ShareSDK分享界面
 *
 */
public class CustomShareSDKActivity extends Activity implements View.OnClickListener, PlatformActionListener  {

    private Dialog mCurrentDialog = null;
    /**
     * True between onStop and onStart. While the screen is stopped, the callbacks drop results
     * from platforms other than WeChat, and also from Sina Weibo for everything except success.
     */
    private boolean mIsStop = false;
    private View mRootView = null;
    /**
     * 延迟finish()时间
     */
    private int DURATION_FINISH = 2000;
    /**
     * 分享图标路径
     */
    private String mIconPath = null;
    private FinalBitmap mFinalBitmap = null;
    /**
     * Set by each handled callback. onResume uses it to tell a share that reported back from a
     * user who only came back to the screen.
     */
    private boolean mIsShareSDKReturn = false;
    /**
     * Counts onResume calls. The first comes from the initial launch, so a value of 2 means the
     * user has come back from another app.
     */
    private int mResumeCalled = 0;
    /**
     * 书籍是否为从书城下载的本版
     */
    private boolean mIsOnline = false;
    private String mCreateDate = null;
    /**
     * Defaults to the string 0 and is replaced in onCreate with the logged-in user ID from the
     * database.
     */
    private String mUserId = "0";
    private String mBookType = null;
    /**
     * 1：微信 2：QQMoments 3：新浪微博 4：QQ空间 5：腾讯微博
     */
    private int mShareType = 0;
    /**分享获得竹子*/
    private static final int SHARE = 0;
    /**分享上限*/
    private static final int SHARE_LIMIT = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_share_sdk_layout);
        mUserId = String.valueOf(MXRDBManager.getInstance(this).getLoginUserID());
        mRootView = findViewById(R.id.fl_rootview);
        mRootView.setOnClickListener(this);
        // The application object is cast to MainApplication so its shared FinalBitmap can be
        // reused; getShareBitmap reads cached icons from it.
        mFinalBitmap = ((MainApplication) getApplication()).getFinalBitmap();
        Intent intent = getIntent();
        if (intent != null) {
            String guid = null;
            String bookName = null;
            String pressID = null;
            // If the extra is missing, shareType defaults to 0, which matches no case in shareSDK,
            // so nothing is shared.
            mShareType  = intent.getIntExtra("shareType", 0);
            mIconPath = intent.getStringExtra("path");
            guid = intent.getStringExtra("guid");
            bookName = intent.getStringExtra("bookName");
            mBookType = intent.getStringExtra("bookType");
            pressID = intent.getStringExtra("pressID");
            mCreateDate = intent.getStringExtra("createDate");
            mIsOnline = intent.getBooleanExtra("isOnline", false);
            shareSDK(mShareType, guid, bookName, pressID, mBookType);
        } else {
            finish();
        }
        //友盟统计
        if (mIsOnline) {
            // The statistics code is 5 for a book downloaded from the bookstore and 4 otherwise.
            // It is sent even when the intent was null and finish was called, in which case the
            // code is 4.
            ARUtil.getInstance().sendShareStatistics(this, 5);
        } else {
            ARUtil.getInstance().sendShareStatistics(this, 4);
        }
    }

    @Override
    protected void onStart() {
        mIsStop = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mIsStop = true;
        super.onStop();
        MXRDebug.print("---CUSTOM sdk onStop");
    }


    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        mResumeCalled++;
        // Example: the launch brings the count to 1 and the return from WeChat brings it to 2.
        // With shareType 1 or 2 and no callback yet, the screen finishes after the delay. Other
        // platforms rely on their callbacks instead.
        if (mResumeCalled >= 2 && (mShareType == 1 || mShareType == 2)) {
            //再次回到界面且没有收到分享回调时关闭界面
            if (!mIsShareSDKReturn) {
                MXRDebug.print("cus onResume" + mResumeCalled);
                finishActivity();
            }
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        MXRDebug.print("---CUSTOM sdk onPause");
        super.onPause();
    }

    /**
     * The condition below reduces to: not stopped, or the platform is WeChat. WeChat cancels are
     * handled even while this screen is stopped behind the WeChat app; cancels from other
     * platforms that arrive while stopped are dropped.
     */
    @Override
    public void onCancel(Platform platform, int arg1) {
        // 微信平台不判断是否处于onStop状态
        if ((!mIsStop && !Wechat.NAME.equals(platform.getName())) || Wechat.NAME.equals(platform.getName())) {
            mIsShareSDKReturn = true;
            // Posting to the root view runs the dismissal on the main thread, whatever thread
            // delivered the callback.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    dismissCurrentDialog();
                }
            });
            //指定消失时间
            finishActivity();
        }
    }

    /**
     * A success is handled when the screen is not stopped, and at any time for WeChat and Sina
     * Weibo.
     */
    @Override
    public void onComplete(Platform platform, int arg1,HashMap<String, Object> hash) {
        // 微信和新浪微博平台不判断是否处于onStop状态
        if ((!mIsStop && !Wechat.NAME.equals(platform.getName())) || Wechat.NAME.equals(platform.getName())
                || SinaWeibo.NAME.equals(platform.getName())) {
            // If a reward is still allowed, the server request runs, and only a successful reply
            // shows the coin dialog. Otherwise SHARE_LIMIT shows a plain success tip. Both the
            // SHARE_LIMIT path and a successful reward schedule finish from mHandler.
            mIsShareSDKReturn = true;
            //分享成功
            if (ARUtil.getInstance().canGetCoinByShare(this)) {
                getCoinByShare(mUserId, DBUserManager.getInstance().getDeviceId(this, mUserId));
            } else {
                //显示分享成功
                mHandler.sendEmptyMessage(SHARE_LIMIT);
            }

            //友盟统计分享
            MethodUtil.getInstance().statisticsSharedCount(this);
        }
    }

    /**
     * Uses the same rule as onCancel. The error tip is posted to the main thread, while finish is
     * scheduled directly from this callback.
     */
    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        // 微信平台不判断是否处于onStop状态
        if ((!mIsStop && !Wechat.NAME.equals(platform.getName())) || Wechat.NAME.equals(platform.getName())) {
            mIsShareSDKReturn = true;
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    //分享失败
                    showToastDialog(getString(R.string.shared_error));
                }
            });
            //指定消失时间
            finishActivity();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clearing pending SHARE and SHARE_LIMIT messages keeps a late server reply from opening a
        // dialog on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        dismissCurrentDialog();
        MXRDebug.print("---CUSTOM sdk onDestroy");
        super.onDestroy();
    }
    /**
     * ShareSDK进行分享
     * @param shareType
     * @param guid
     * @param bookName
     * @param pressID
     * @param bookType
     */
    private void shareSDK(int shareType,String guid, String bookName, String pressID, String bookType) {
        // Nothing is shared when the GUID or the book name is empty. The activity then stays open
        // until the user closes it, for example by tapping the background.
        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(bookName)) {
            switch (shareType) {
               //1：微信
              case 1:
                  // The waiting tip gets a showTime of 6000 ms for the WeChat and QQ Moments cases
                  // and 30000 ms for the other three. A callback dismisses or replaces it earlier.
                  showToastDialog(getString(R.string.share_delay_message), 6000L);
                  //统计微信分享
                  DataStatistics.getInstance(this).wxShare();
                  ARUtil.getInstance().shareWechat(this, this, guid, bookName, pressID, mBookType,
                          null, false, "");
                  break;
              //2：QQMoments
              case 2:
                  showToastDialog(getString(R.string.share_delay_message), 6000L);
                  ARUtil.getInstance().shareQMoments(this, this, guid, bookName, pressID, mBookType,
                          null, false, "");
                  break;
              // 3：分享到新浪微博
              case 3:
                  showToastDialog(getString(R.string.share_delay_message), 30000L);
                  // Only the Sina Weibo and QQ Zone cases pass mIconPath as the image; the other
                  // three pass null.
                  ARUtil.getInstance().shareSina(this, this, guid, bookName, pressID, mBookType,
                          mIconPath, false, "");
                  break;
              // 4：QQ空间
              case 4:
                  showToastDialog(getString(R.string.share_delay_message), 30000L);
                  ARUtil.getInstance().shareQZone(this, this, guid, bookName, pressID, mBookType,
                          mIconPath, false, "");
                  break;
             //5：腾讯微博
              case 5:
                  showToastDialog(getString(R.string.share_delay_message), 30000L);
                  ARUtil.getInstance().shareQWeibo(this, this, guid, bookName, pressID, mBookType,
                          null, false, "");
                  break;
             default:
                  break;
             }
        }
    }
    /**
     * 显示单个dialog，如果有Dialog显示，则先消失
     * @param message
     */
    private void showToastDialog(String message) {
        // Skipped while the activity is finishing, so no dialog opens on a closing window, and
        // skipped for empty messages. Any current dialog is dismissed first, so only one toast
        // shows at a time.
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
        }
    }
    /**
     * 显示单个dialog，如果有Dialog显示，则先消失
     * @param message
     * @param showTime
     */
    private void showToastDialog(String message, long showTime) {
        if (!isFinishing() && !TextUtils.isEmpty(message)) {
            dismissCurrentDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, message, showTime);
        }
    }
    /**
     * 延迟关闭界面
     */
    private void finishActivity() {
        //指定消失时间
        mRootView.postDelayed(new Runnable() {
            // Posted on the root view rather than on mHandler, so onDestroy's
            // removeCallbacksAndMessages does not cancel it. Several results can each queue a
            // finish, and repeated finish calls on a finishing activity have no further effect.
            @Override
            public void run() {
                finish();
            }
        }, DURATION_FINISH);
    }
    /**
     * 关闭当前dialog
     */
    private void dismissCurrentDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next show starts
        // with no stale dialog.
        mCurrentDialog = null;
    }
    /**
     * 获取图标
     * @return
     */
    public Bitmap getShareBitmap() {
        Bitmap bitmap = null;
        // Online books use an image built from the shared-picture constant. Local books look up
        // their icon in the FinalBitmap disk cache.
        if (mIsOnline) {
            bitmap = ARUtil.getInstance().createChangedImage(MXRConstant.SHARED_PICTURE);
        } else {
            if (!TextUtils.isEmpty(mIconPath) && mFinalBitmap != null) {
                // Icons under the app root are cached under the encoded path alone. Other paths
                // also append the date string from mCreateDate, so the same path with a different
                // creation date maps to a different cache key.
                if (mIconPath.contains(MXRConstant.APP_ROOT_PATH)) {
                    bitmap = mFinalBitmap.getBitmapFromDiskCache(MethodUtil.getInstance().encode(mIconPath));
                } else {
                    bitmap = mFinalBitmap.getBitmapFromDiskCache(MethodUtil.getInstance().encode(mIconPath)
                            + ARUtil.getInstance().getDateString(mCreateDate));
                }
            }
        }
        // Stays null for a local book when there is no icon path or no FinalBitmap.
        return bitmap;
    }
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Tapping anywhere on the root layout closes the screen at once, without the
                // delayed finish.
                case R.id.fl_rootview:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 分享获取竹子
     * @param userID
     * @param deviceID
     */
    private void getCoinByShare(final  String userID, final String deviceID) {
        // The reward request is a network call, so it runs on its own thread. Only status code 0
        // posts SHARE; any other code shows nothing further and schedules no finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] strings = new String[]{userID, deviceID};
                int statusCode = ConnectServerFacade.getInstance().getCoinByShare(strings);
                if (statusCode == 0) {
                   mHandler.sendEmptyMessage(SHARE);
                }
            }
        }).start();
    }
    /**
     * Created while the activity is being constructed on the main thread. Messages sent from the
     * reward thread are therefore handled on the main thread, where dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case SHARE:
                        // A reward reply that arrives after the screen has started closing shows
                        // no coin dialog.
                        if (isFinishing()) {
                            break;
                        }
                        // ARUtil supplies the coin count for this context, and it is formatted
                        // into the share_acquire_coins string.
                        GatherGoldDialog dialog = new GatherGoldDialog(CustomShareSDKActivity.this, getString(
                                R.string.share_acquire_coins,
                                ARUtil.getInstance().getCoinNumByShare(CustomShareSDKActivity.this)));
                        dialog.show();
                        finishActivity();
                        break;
                    case SHARE_LIMIT:
                        //显示分享成功
                        showToastDialog(getString(R.string.shared_success));
                        finishActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
