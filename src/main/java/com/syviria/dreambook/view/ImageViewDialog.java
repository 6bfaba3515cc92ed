/*
 * Shows one image in a full-screen dialog that the back key and outside taps cannot close. The
 * image comes from a file path (decoded, then turned upright), from a supplied bitmap or resource,
 * or from a URL through FinalBitmap. initView checks these sources in that order and uses the
 * first one present, and onStart runs it again if a path-based bitmap has been released. A tap on
 * the root view dismisses the dialog through dismissDialog, which frees the bitmap and calls back
 * into the host activity. The rotation button turns the root view a quarter at a time, and
 * mRotation holds the current step.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.BookDetailActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.util.ARUtil;

import net.tsz.afinal.FinalBitmap;

public class ImageViewDialog extends Dialog implements View.OnClickListener {

    private ImageView mImageView = null;
    private View mRootView = null;

    private String mPath = null;
    private Context mContext = null;
    private Bitmap mBitmap = null;

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private boolean mIsNeedRotation = true; //默认可以旋屏

    private FinalBitmap mFinalBitmap = null;
    private String mURL = null;
    private enum ROTATION {
        DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270,
    }
    /**
     * Names the step that the next tap applies, not the angle currently shown; onCreate starts it
     * at DEGREE_0, so the first tap lays the view out unrotated and later taps add 90 degrees
     * each.
     */
    private ROTATION mRotation = ROTATION.DEGREE_0;

    public ImageViewDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every other content constructor delegates here, so all of them share the window setup, the
     * fixed screen size used by changeRotation and the non-cancelable behaviour.
     */
    public ImageViewDialog(Context context, String path, boolean isNeedRotation) {
        super(context, R.style.Dialog_Transparent);
        mContext = context;
        mPath = path;
        mIsNeedRotation = isNeedRotation;
        Window window = getWindow();
        // The size is read once here and is not re-read later, so changeRotation keeps using these
        // values even if the display changes.
        mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth(); //得到屏幕的宽、高
        mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        window.setWindowAnimations(R.style.Dialog_Transparent);
        // Window features must be requested before setContentView, which runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps are both ignored, so a tap handled in onClick is the only
        // way the user can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public ImageViewDialog(Context context, String path) {
        this(context, path, true);
    }

    public ImageViewDialog(Context context, Bitmap bitmap, boolean isNeedRotation) {
        // An empty path sends initView past the file branch to the bitmap branch, and it makes
        // dismissDialog drop the reference without recycling a bitmap the caller supplied.
        this(context, "", isNeedRotation);
        mBitmap = bitmap;
    }

    public ImageViewDialog(Context context, int resID, boolean isNeedRotation) {
        this(context, "", isNeedRotation);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), resID);
    }

    public ImageViewDialog(Context context, String url, int loadingResID, int failureResID) {
        this(context, "", false);
        mURL = url;
        // mContext was already set by the delegated constructor, which is why it can be used here;
        // in this mode the rotation button is hidden and the image comes from the URL branch.
        mFinalBitmap = ((MainApplication) mContext.getApplicationContext()).getFinalBitmap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_show_layout);
        initView();
        mRotation = ROTATION.DEGREE_0;
    }

    /**
     * Wires the clicks and then fills the image; a non-empty path wins over a bitmap, and a bitmap
     * wins over a URL.
     */
    private void initView() {
        mImageView = (ImageView) findViewById(R.id.iv_content);

        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        View rotationView = findViewById(R.id.iv_rotation);
        if (mIsNeedRotation) {
            rotationView.setOnClickListener(this);
        } else {
            rotationView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mPath)) {
            // The bitmap is decoded from the file and then rotated by the angle ARUtil reports;
            // only 90, 180 and 270 change it, and any other value leaves it as decoded.
            mBitmap = ARUtil.getInstance().createChangedImage(mPath);
            if (mBitmap != null) {
                int degree = ARUtil.getInstance().getImageOrientation(mPath);
                switch (degree) {
                    case 90:
                        mBitmap = ARUtil.getInstance().rotate(mBitmap, 90);
                        break;
                    case 180:
                        mBitmap = ARUtil.getInstance().rotate(mBitmap, 180);
                        break;
                    case 270:
                        mBitmap = ARUtil.getInstance().rotate(mBitmap, 270);
                        break;
                    default:
                        break;
                }
                mImageView.setImageBitmap(mBitmap);
            }
        } else if (mBitmap != null) {
            if (mContext instanceof MainManageActivity) { //在资源管理界面显示
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                // The density is cut down to an int, so 1.5 becomes 1 and gives a 300px square,
                // while 3.0 gives 900px; the cast requires the image's parent in the layout to be
                // a RelativeLayout.
                int densityDpi = (int) mContext.getResources().getDisplayMetrics().density;
                layoutParam.width = 300 * densityDpi;
                layoutParam.height = 300 * densityDpi;
                mImageView.setLayoutParams(layoutParam);
            }

            mImageView.setImageBitmap(mBitmap);
        } else if (!TextUtils.isEmpty(mURL)) {
            mFinalBitmap.display(mImageView, mURL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mImageView is non-null only after onCreate, so this rebuild affects only a path dialog
        // that is shown again after dismissDialog recycled its bitmap.
        if (mImageView != null && mBitmap == null && !TextUtils.isEmpty(mPath)) {
            initView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_rootview: { //点击屏幕,对话框消失
                ImageViewDialog.this.dismissDialog();
                break;
            }
            case R.id.iv_rotation: { //旋转显示
                changeRotation();

                break;
            }
            default:
                break;
        }
    }

    /**
     * For the 90 and 270 steps, width and height are swapped and the view is shifted so it rotates
     * about its centre and stays centred; on a 1080x1920 screen the params become 1920x1080 with
     * translationX -420 and translationY 420.
     */
    private void changeRotation () {
        switch (mRotation) {
        case DEGREE_0:
            mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth,mScreenHeight));
            mRootView.setTranslationX(0);
            mRootView.setTranslationY(0);
            mRootView.setRotation(0);
            mRotation = ROTATION.DEGREE_90;
            break;
        case DEGREE_90:
            mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight,mScreenWidth));
            mRootView.setTranslationX(-(mScreenHeight - mScreenWidth)/2);
            mRootView.setTranslationY((mScreenHeight - mScreenWidth)/2);
            mRootView.setRotation(90);
            mRotation = ROTATION.DEGREE_180;
            break;
        case DEGREE_180:
            mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth,mScreenHeight));
            mRootView.setTranslationX(0);
            mRootView.setTranslationY(0);
            mRootView.setRotation(180);
            mRotation = ROTATION.DEGREE_270;
            break;
        case DEGREE_270:
            mRootView.setLayoutParams(new FrameLayout.LayoutParams(mScreenHeight,mScreenWidth));
            mRootView.setTranslationX(-(mScreenHeight - mScreenWidth)/2);
            mRootView.setTranslationY((mScreenHeight - mScreenWidth)/2);
            mRootView.setRotation(270);
            mRotation = ROTATION.DEGREE_0;
            break;

        default:
            break;
        }
    }
    /**
     * Only a bitmap decoded from the path is recycled here, because this dialog created it; a
     * supplied bitmap is only dropped, so its owner can keep using it.
     */
    private void dismissDialog() {
        if(!TextUtils.isEmpty(mPath)) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mImageView.setImageBitmap(null);
                mBitmap.recycle();
                mBitmap = null;
            }
        } else {
            mBitmap = null;
        }

        // The host activity is told before the dialog closes, so it can restore its own state.
        if (mContext instanceof MXRARActivity) {
            ((MXRARActivity) mContext).saveHotPointAndReadPercent();
            ((MXRARActivity) mContext).resetState();
            ((MXRARActivity) mContext).resumeUnity();
        } else if (mContext instanceof BookDetailActivity) {
            ((BookDetailActivity) mContext).resetState();
        }

        // The isShowing check makes a second call harmless.
        if (ImageViewDialog.this.isShowing()) {
            ImageViewDialog.this.dismiss();
        }
    }
}
