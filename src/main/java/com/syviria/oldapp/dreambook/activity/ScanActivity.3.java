/*
 * Runs the scan screen: it switches between QR-code, book-cover and read-along-area modes, toggles
 * hand-held versus stand camera, and routes a recognized book to OpencvActivity depending on
 * whether the device is bound. onClick dispatches taps to the mode selectors, which resize the
 * scan frame, swap the tab icons and labels, and restart the scan-line animation. The device
 * binding state is read first from the "device_bind" preference; when that is absent it is fetched
 * through deviceBindPresenter, cached as a string, and then fed into the same kind of branching.
 * The fields scanType, mCodeType and showFindQR are shared between the selectors and the routing
 * methods, so each selector must run before the routing that reads them.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.network.BaseObserver;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.ScanUtil;
import com.syviria.oldapp.dreambook.view.dialog.DeviceTipDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanActivityReadModelDialog2;
import com.syviria.oldapp.dreambook.view.dialog.ScanBookCoverDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanHomeDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanNoBookDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanNoQRDialog;
import com.syviria.oldapp.dreambook.webapi.model.DeviceBindModel;
import com.syviria.oldapp.dreambook.webapi.presenter.DeviceBindPresenter;
import com.velrilor.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class ScanActivity extends BaseScanActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ChannelCallBack, ScanUtil.ActivateCallBack, BookDetailUtils.BookDetail, IDownloadListener, ScanActivityReadModelDialog2.ScanReadModelInterface {

    /**
     * Used to ask the server for the binding state when no "device_bind" preference is cached; it
     * must be non-null before isDeviceActived or intentToScanAreaDialog reach that branch, since
     * they call it without a check.
     */
    DeviceBindPresenter deviceBindPresenter;

    /**
     * Last code handed in through getCode.
     */
    private int errCode;

    /**
     * Forwarded as the "fromScanActivity" extra on every launch of OpencvActivity.
     */
    private int fromScan = 0;

    /**
     * Most recent help or home dialog; its isShowing state keeps the help button from stacking a
     * second dialog over a visible one.
     */
    private Dialog scanDialog;

    /**
     * Created lazily on the first support-mode tap and then reused, so the same fragment instance
     * carries the callback.
     */
    private ScanActivityReadModelDialog2 scanReadModelDialog;

    /**
     * Book id passed to BookDetailActivity when the read-mode button is tapped.
     */
    private String mBookGUID;

    /**
     * Cleared whenever book-cover mode is selected.
     */
    private String previousBookGuid;

    /**
     * When null or empty, the buy button does nothing.
     */
    private String mBookUrl;

    /**
     * TYPE_PREVIEW_TEST and TYPE_AUDIT make QR results skip the book-cover tip and add a codeType
     * extra to the OpencvActivity intent.
     */
    private QrcodeType mCodeType;

    /**
     * Reloaded from the preference of the same name on each support-mode tap, so it mirrors the
     * stored flag rather than this session alone.
     */
    private boolean havePlayScanReadVideo = false;

    // 1 表示扫码时显示查找二维码的提示，0 则显示普通扫描说明
    private int showFindQR;

    /**
     * Kept so that routing can check isShowing and not open the cover tip twice.
     */
    private ScanBookCoverDialog scanBookCoverDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.as_click_read_mode) {
            Intent intent = new Intent(ScanActivity.this, BookDetailActivity.class);
            intent.putExtra("bookGUID", mBookGUID);
            intent.putExtra("download_source_type", 0);
            startActivity(intent);
        } else if (id == R.id.as_hand_mode) {
            // The switch happens only when the mode changes: cameraType 1 hides topView, darkens
            // the toolbar and swaps the mode icons before changeCamera reopens the camera.
            if (cameraType != 1) {
                topView.setVisibility(View.GONE);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.black_trans));
                handModePic.setBackgroundResource(R.drawable.readscan_hand_pre);
                supportModePic.setBackgroundResource(R.drawable.select_btn_support_bg);
                cameraType = 1;
                changeCamera();
            }
        } else if (id == R.id.as_local_picture_mode) {
            MobclickAgent.onEvent(this, "x_arsys_xc");
            DataStatistics.getInstance(this).pressScanGallery();
            getPhotoFromGallery();
        } else if (id == R.id.as_support_mode) {
            // The preference is set to true before the dialog shows, so the read-mode dialog
            // appears on the first support-mode tap only, even if the user closes it at once.
            havePlayScanReadVideo = PreferenceKit.getBoolean(ScanActivity.this, "havePlayScanReadVideo");
            if (!havePlayScanReadVideo) {
                PreferenceKit.putBoolean(ScanActivity.this, "havePlayScanReadVideo", true);
                if (scanReadModelDialog == null) {
                    scanReadModelDialog = ScanActivityReadModelDialog2.newInstance();
                    scanReadModelDialog.setScanReadModelInterface(this);
                }
                // isAdded stops a second show of a fragment that is already attached.
                if (!scanReadModelDialog.isAdded()) {
                    scanReadModelDialog.showDialog(getSupportFragmentManager());
                }
            }
            // cameraType 2 is stand mode; topView becomes visible and the toolbar transparent.
            if (cameraType != 2) {
                topView.setVisibility(View.VISIBLE);
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
                supportModePic.setBackgroundResource(R.drawable.readscan_support_pre);
                handModePic.setBackgroundResource(R.drawable.select_btn_hand_bg);
                cameraType = 2;
                changeCamera();
            }
        } else if (id == R.id.as_buy_mode) {
            if (TextUtils.isEmpty(mBookUrl)) {
                return;
            }
            showWebsiteViewPhysicalBookDialog(mBookUrl);
        } else if (id == R.id.as_back) {
            MobclickAgent.onEvent(this, "x_arsys_fh");
            // Backing out reports RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.qr_code_scan) {                 //选择扫描二维码
            selectScanQr();
        } else if (id == R.id.book_cover_scan) {
            DataStatistics.getInstance(this).scanBkCoverScan();
            selectScanBookCover();
        } else if (id == R.id.scan_read_area) {
            DataStatistics.getInstance(this).scanReadAlongArea();
            // Read-along needs a logged-in user; otherwise the login screen opens and the tab
            // highlight stays as it was.
            if(!MethodUtil.getInstance().isUserLogin(this)){
                MethodUtil.getInstance().goLogin(this);
                return;
            }
            // The third tab is highlighted at scale 1.1 and blue text, while the other two return
            // to white at scale 1.0, the same pattern the other selectors use.
            scanTitle.setText(getResources().getString(R.string.qrsacn_title));
            qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1);
            qrCodeScanTxt.setTextColor(getResources().getColor(R.color.white_100));
            scaleView(qrCodeScanTxt, 1.0f);
            bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2);
            bookCoverScanTxt.setTextColor(getResources().getColor(R.color.white_100));
            scaleView(bookCoverScanTxt, 1.0f);
            scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3hover);
            scanReadAreaTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
            scaleView(scanReadAreaTxt, 1.1f);
            showScanHomeDialog();
        } else if (id == R.id.photo_txt) {
            MobclickAgent.onEvent(this, "x_arsys_xc");
            DataStatistics.getInstance(this).pressScanGallery();
            getPhotoFromGallery();
        } else if (id == R.id.as_introduction) {
            DataStatistics.getInstance(this).scanHelp();
            // Parsing is paused and the bottom bar slid away while the help dialog is open; the
            // dialog's button restarts the scan, resets the prompt text and brings the bar back.
            pauseScan();  //停止解析
            hideBottom();
            // The help content follows the active mode: scanType 0 shows the QR help, any other
            // value shows the book-cover help.
            if (scanType == 0) {  //二维码扫描
                if (scanDialog == null || !scanDialog.isShowing()) {
                    scanDialog = new ScanNoQRDialog(this, new ScanNoQRDialog.OnScanClickListener() {

                        @Override
                        public void onClick(Dialog dialog) {
                            restartQRScan();
                            reStartQrMsg();
                            dialog.dismiss();
                            showBottom();
                        }
                    });
                    scanDialog.show();
                }
            } else { //书封扫描
                if (scanDialog == null || !scanDialog.isShowing()) {
                    scanDialog = new ScanNoBookDialog(this, new ScanNoBookDialog.OnScanClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            restartQRScan();
                            reStartScanMsg();
                            dialog.dismiss();
                            showBottom();
                        }
                    });
                    scanDialog.show();
                }
            }
        }
    }

    /**
     * The bar is set GONE only in onAnimationEnd, so the slide-out animation stays visible;
     * setting it GONE at once would cut the animation off.
     */
    public void hideBottom() {
        //动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.action_dialog_out2);
        llBottom.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirror of hideBottom: the bar is made VISIBLE once the slide-in animation ends.
     */
    public void showBottom() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.action_dialog_in2);
        llBottom.startAnimation(operatingAnim);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before the int
     * cast, which rounds positive values to the nearest pixel; for example, 148 dp at density 1.33
     * gives 196.84 + 0.5 = 197.34, which becomes 197.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //选择二维码扫描
    public void selectScanQr() {
        mIvScan.clearAnimation();
        scanType = 0;
        reStartQrMsg();
        RelativeLayout.LayoutParams qrLayoutParam = (RelativeLayout.LayoutParams) (qrScanArea.getLayoutParams());
        qrLayoutParam.width = dip2px(this, 260);
        qrLayoutParam.height = dip2px(this, 260);
        qrLayoutParam.topMargin = dip2px(this, 148);
        qrScanArea.setLayoutParams(qrLayoutParam);

        RelativeLayout.LayoutParams scanLayoutParam = (RelativeLayout.LayoutParams) (mIvScan.getLayoutParams());
        scanLayoutParam.width = dip2px(this, 260);
        scanLayoutParam.height = dip2px(this, 260);
        mIvScan.setLayoutParams(scanLayoutParam);
        startAnimationOne();
        scanTitle.setText(getResources().getString(R.string.qrcode_title));
        mTvScanContent.setText(getResources().getString(R.string.qrcode_content));
        qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1hover);
        qrCodeScanTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
        scaleView(qrCodeScanTxt, 1.1f);
        bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2);
        bookCoverScanTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(bookCoverScanTxt, 1.0f);
        scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3);
        scanReadAreaTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(scanReadAreaTxt, 1.0f);
        photoTxt.setVisibility(View.VISIBLE);
        // showFindQR is set to 1 by isDeviceActived for unbound devices, which replaces the normal
        // instructions with the find-QR tip.
        if (showFindQR == 1){
            mTvScanContent.setVisibility(View.GONE);
            findQrTip.setVisibility(View.VISIBLE);
        }else {
            mTvScanContent.setVisibility(View.VISIBLE);
            findQrTip.setVisibility(View.GONE);
        }
    }

    //选择书封扫描
    public void selectScanBookCover() {
        mIvScan.clearAnimation();
        scanType = 1;   //  书封
        reStartScanMsg();
        showFindQR = 0;
        RelativeLayout.LayoutParams qrLayoutParam = (RelativeLayout.LayoutParams) (qrScanArea.getLayoutParams());
        qrLayoutParam.width = dip2px(this, 280);
        qrLayoutParam.height = dip2px(this, 350);
        qrLayoutParam.topMargin = dip2px(this, 82);
        qrScanArea.setLayoutParams(qrLayoutParam);
        RelativeLayout.LayoutParams scanLayoutParam = (RelativeLayout.LayoutParams) (mIvScan.getLayoutParams());
        scanLayoutParam.width = dip2px(this, 280);
        scanLayoutParam.height = dip2px(this, 350);
        mIvScan.setLayoutParams(scanLayoutParam);
        startAnimationOne();
        scanTitle.setText(getResources().getString(R.string.qrsearch_title));
        mTvScanContent.setText(getResources().getString(R.string.qrsearch_content));
        qrCodeScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_1);
        qrCodeScanTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(qrCodeScanTxt, 1.0f);
        bookCoverScanImg.setBackgroundResource(R.drawable.icon_scanpage_navi_2hover);
        bookCoverScanTxt.setTextColor(getResources().getColor(R.color.ScanActivity_bottom_text_blue));
        scaleView(bookCoverScanTxt, 1.1f);
        scanReadAreaImg.setBackgroundResource(R.drawable.icon_scanpage_navi_3);
        scanReadAreaTxt.setTextColor(getResources().getColor(R.color.white_100));
        scaleView(scanReadAreaTxt, 1.0f);
        photoTxt.setVisibility(View.GONE);
        mTvScanContent.setVisibility(View.VISIBLE);
        findQrTip.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(previousBookGuid)) {
            previousBookGuid = null;
        }
    }

    /**
     * The first branch runs only while the "scan_home_tip" preference is false, and that
     * preference is not written here. Its three buttons check the binding, switch to QR mode and
     * open the purchase page, or resume scanning. Scanning is paused as soon as the dialog is
     * shown.
     */
    public void showScanHomeDialog() {
        if (!PreferenceKit.getBoolean(this, "scan_home_tip", false)) {
            scanDialog = new ScanHomeDialog(this, new ScanHomeDialog.OnScanClickListener() {

                @Override
                public void onClick(Dialog dialog) {
                    isDeviceActived();
                    dialog.dismiss();
                }
            }, new ScanHomeDialog.OnScanClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    selectScanQr();
                    mTvScanContent.setVisibility(View.VISIBLE);
                    findQrTip.setVisibility(View.GONE);
                    ARouter.getInstance().build("/bookCity/DeviceAndBookBuyActivity").navigation();
                    dialog.dismiss();
                }
            }, new ScanHomeDialog.OnScanClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    restartQRScan();
                    dialog.dismiss();
                }
            });
            scanDialog.show();
            pauseScan();
        } else {
            isDeviceActived();
        }
    }

    //判断设备是否绑定且激活了
    public void isDeviceActived() {
        String deviceBind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
        if (deviceBind != null){
            if (deviceBind.equals("1")) {
                Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                intent.putExtra("fromScanActivity", fromScan);
                startActivity(intent);
                finish();
            } else {
                showFindQR = 1;
                selectScanQr();
                restartQRScan();
            }
        }else {
            // The value from getUniqueID serves as the device identifier for the status query.
            String devMac = new AppUtils(ScanActivity.this).getUniqueID();
            deviceBindPresenter.getDeviceStatus(devMac, new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    if (deviceBindModel != null) {
                        // The result is cached as getIsBind() concatenated with "", so 1 becomes
                        // "1" and 0 becomes "0"; a null model is not cached, so the next call
                        // queries the server again.
                        PreferenceKit.putString(ScanActivity.this, "device_bind", deviceBindModel.getIsBind() + "");
                    }
                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        Intent intent = new Intent(ScanActivity.this, OpencvActivity.class);
                        intent.putExtra("fromScanActivity", fromScan);
                        startActivity(intent);
                        finish();
                    } else {
                        showFindQR = 1;
                        selectScanQr();
                        restartQRScan();
                    }
                }
            });
        }
    }

    /**
     * This screen is finished before OpencvActivity starts with the book id. A codeType extra is
     * added only in QR mode: 1 for a preview-test code and 2 for an audit code, and it is left out
     * otherwise.
     */
    private void startScan(String book){
        finish();
        Intent intent = new Intent(this, OpencvActivity.class);
        intent.putExtra("fromScanActivity", fromScan);
        intent.putExtra("book", book);
        if (scanType == 0){
            if (mCodeType == QrcodeType.TYPE_PREVIEW_TEST){
                intent.putExtra("codeType", 1);
            }else if (mCodeType == QrcodeType.TYPE_AUDIT){
                intent.putExtra("codeType", 2);
            }
        }
        startActivity(intent);
    }

    //根据设备绑定状态决定是否打开扫描页
    public void intentToScanAreaDialog(final String bookGuid) {
        String deviceBind = PreferenceKit.getString(ScanActivity.this, "device_bind", null);
        if (deviceBind != null){
            if (deviceBind.equals("1")) {
                // scanType is checked together with mCodeType, so a stale code type left over from
                // an earlier QR scan has no effect in cover mode.
                if (scanType == 0 && (mCodeType == QrcodeType.TYPE_AUDIT || mCodeType == QrcodeType.TYPE_PREVIEW_TEST)){
                    startScan(bookGuid);
                }else {
                    if (PreferenceKit.getBoolean(ScanActivity.this, "scan_book_cover_tip", false)) {
                        startScan(bookGuid);
                    }else {
                        if (scanBookCoverDialog == null || !scanBookCoverDialog.isShowing()) {
                            startScan(bookGuid);
                        }
                    }
                }
            } else {
                if (scanType == 0){
                    selectScanQr();
                    showLoadingView(false);
                    new DeviceTipDialog(ScanActivity.this, R.style.dialog, new DeviceTipDialog.OnCloseListener() {

                        @Override
                        public void onClick(Dialog dialog, int layoutId) {
                            restartQRScan();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }else {
            // On the server path, the cover-tip case opens ScanBookCoverDialog and starts the scan
            // only from its button. An unbound result in QR mode shows the find-QR tip in place of
            // the DeviceTipDialog used on the cached path.
            String devMac = new AppUtils(ScanActivity.this).getUniqueID();
            deviceBindPresenter.getDeviceStatus(devMac, new BaseObserver<DeviceBindModel>(ScanActivity.this) {
                @Override
                public void onNext(DeviceBindModel deviceBindModel) {
                    if (deviceBindModel != null) {
                        PreferenceKit.putString(ScanActivity.this, "device_bind", deviceBindModel.getIsBind() + "");
                    }
                    if (deviceBindModel != null && deviceBindModel.getIsBind() == 1) {
                        if (scanType == 0 && (mCodeType == QrcodeType.TYPE_AUDIT || mCodeType == QrcodeType.TYPE_PREVIEW_TEST)){
                            startScan(bookGuid);
                        }else {
                            if (PreferenceKit.getBoolean(ScanActivity.this, "scan_book_cover_tip", false)) {
                                startScan(bookGuid);
                            }else {
                                if (scanBookCoverDialog == null || !scanBookCoverDialog.isShowing()) {
                                    scanBookCoverDialog = new ScanBookCoverDialog(ScanActivity.this, bookGuid, new ScanBookCoverDialog.OnScanClickListener() {

                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            startScan(bookGuid);
                                        }
                                    });
                                    scanBookCoverDialog.show();
                                }
                            }
                        }
                    } else {
                        if (scanType == 0){
                            selectScanQr();
                            mTvScanContent.setVisibility(View.GONE);
                            findQrTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Scales the view over 10 ms, effectively at once; tabs use 1.1 when selected and 1.0
     * otherwise.
     */
    public void scaleView(View view, float n) {
        ViewCompat.animate(view).setDuration(10).scaleX(n)
                .scaleY(n)
                .start();
    }

    /**
     * Stores the code for later reads of errCode.
     */
    public void getCode(int code) {
        errCode = code;
    }
}
