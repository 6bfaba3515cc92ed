/*
 * Shows one image full screen in a transparent dialog and lets the user turn the whole content
 * view in quarter-turn steps. The image comes from a local file path, decoded and made upright by
 * ARUtil, or else from a URL loaded by Glide. onCreate sizes the window, stores the screen size
 * and calls initView, which picks the source and wires the taps. changeRotation reads the stored
 * size to swap width and height for the sideways turns. Closing ends in dismissDialog, which frees
 * a bitmap it decoded itself and restarts QR scanning when the owning context is a ScanActivity.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.dreambook.util.ARUtil;

public class ImageView2Dialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Holds the turn the rotate button applies next, not the angle shown now; the cycle goes 90,
     * 180, 270, 0 and back to 90.
     */
    private enum ROTATION {DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270}

    private ImageView mImageView = null;
    private View mRootView = null;
    private String mPath = null;
    private String mURL = null;
    private Context mContext = null;
    private Bitmap mBitmap = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private boolean mIsNeedRotation = true;
    private ROTATION mRotation = ROTATION.DEGREE_90;

    public ImageView2Dialog(Context context, String path, boolean isNeedRotation) {
        super(context, R.style.Dialog_Transparent2);
        this.mContext = context;
        this.mPath = path;
        this.mIsNeedRotation = isNeedRotation;
        setCancelable(true);// 可以用“返回键”取消
        setCanceledOnTouchOutside(false);// 点击窗口外不会取消
    }

    public ImageView2Dialog(Context context, String URL, int screenWidth, int screenHeight) {
        // An empty path makes initView take the URL branch; rotation is always offered for URL
        // dialogs here.
        this(context, "", true);
        this.mURL = URL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_view2_layout);
        Window window = getWindow();
        if (window != null) {
            //手動設置全屏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Stored for changeRotation, which swaps the two values for the sideways turns; if the
            // window is null, both stay 0.
            this.mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
            this.mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        }

        initView();
        // Set after initView so a fresh content view begins the rotation cycle with a quarter
        // turn.
        mRotation = ROTATION.DEGREE_90;
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.iv_content);
        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        View rotationView = findViewById(R.id.iv_rotation);
        if (this.mIsNeedRotation) {
            rotationView.setOnClickListener(this);
        } else {
            rotationView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.mPath)) { // 路径优先
            mBitmap = ARUtil.getInstance().createChangedImage(this.mPath);
            if (mBitmap != null) {
                // Applies the orientation read from the file so the bitmap shows upright; any
                // other value, including 0, leaves the bitmap as decoded.
                switch (ARUtil.getInstance().getImageOrientation(this.mPath)) {
                    case 90:
                        this.mBitmap = ARUtil.getInstance().rotate(mBitmap, 90);
                        break;
                    case 180:
                        this.mBitmap = ARUtil.getInstance().rotate(mBitmap, 180);
                        break;
                    case 270:
                        this.mBitmap = ARUtil.getInstance().rotate(mBitmap, 270);
                        break;
                }
                mImageView.setImageBitmap(this.mBitmap);
            }
        } else {
            if (this.mBitmap != null) {
                mImageView.setImageBitmap(mBitmap);
            } else if (!TextUtils.isEmpty(this.mURL)) {
                // Both Glide caches are skipped, so every opening fetches the image again.
                RequestOptions options = new RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this.mContext)
                        .load(this.mURL)
                        .apply(options)
                        .into(mImageView);
            }
        }

        // Sends every close, including the back key, through dismissDialog so the bitmap is
        // released and scanning resumes.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Returns early when isDoubleClick reports true, so quick repeat taps do nothing.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (view == null) return;
        int resID = view.getId();
        if (resID == R.id.ll_rootview) {
            dismissDialog();
        } else if (resID == R.id.iv_rotation) {
            changeRotation();
        }
    }

    private void changeRotation() {
        switch (mRotation) {
            case DEGREE_0:
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(this.mScreenWidth, this.mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(0);
                mRotation = ROTATION.DEGREE_90;
                break;
            case DEGREE_90:
                // The view is laid out as height by width, then turned about its centre; shifting
                // it by half the size difference puts that centre back on the screen centre.
                // Example for a 1080 x 1920 screen: the box is 1920 x 1080, the difference is 840,
                // so x shifts by -420 and y by +420.
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(this.mScreenHeight, this.mScreenWidth));
                mRootView.setTranslationX(-(this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setTranslationY((this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setRotation(90);
                mRotation = ROTATION.DEGREE_180;
                break;
            case DEGREE_180:
                // Same upright box as DEGREE_0 with the shifts cleared, only turned upside down.
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(this.mScreenWidth, this.mScreenHeight));
                mRootView.setTranslationX(0);
                mRootView.setTranslationY(0);
                mRootView.setRotation(180);
                mRotation = ROTATION.DEGREE_270;
                break;
            case DEGREE_270:
                // Same swapped box and centring shift as DEGREE_90, turned the other way.
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(this.mScreenHeight, this.mScreenWidth));
                mRootView.setTranslationX(-(this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setTranslationY((this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setRotation(270);
                mRotation = ROTATION.DEGREE_0;
                break;
        }
    }

    private void dismissDialog() {
        // Only a bitmap decoded from a path is recycled, since this dialog created it; otherwise
        // the reference is just dropped.
        if (!TextUtils.isEmpty(this.mPath)) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } else {
            mBitmap = null;
        }
        if (this.mContext instanceof ScanActivity) {
            ((ScanActivity) mContext).restartQRScan();
        }

        // Guards the second pass from the dismiss listener, when the dialog is no longer showing,
        // so dismiss is not called again.
        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {

    }

}
