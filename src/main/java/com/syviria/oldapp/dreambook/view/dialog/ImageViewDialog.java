/*
 * Shows an image full screen over an AR or scanning screen. Ordinary files and downloaded URLs go
 * to a zoomable LargeImageView, while GIFs and passed-in bitmaps go to a plain ImageView. The
 * constructors fix the source (path, bitmap or URL), a reading type and whether rotation is
 * offered. initView wires the taps and calls loadImg, which picks the view; a URL is fetched on a
 * worker thread and handed to a Handler that shows it. Closing taps and the back key report a
 * reading stop by type, and closing ends in dismissDialog, which hands control back to the host
 * activity.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.ScanActivity;
import com.syviria.oldapp.dreambook.activity.SpineArActivity;
import com.syviria.oldapp.dreambook.listen.ArDialogListener;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;

public class ImageViewDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the state changeRotation switches on; it toggles between DEGREE_90 and DEGREE_0.
     */
    private enum ROTATION {DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270}

    private ImageView mImageView = null;
    private View mRootView = null;
    private String mPath = null;
    private Context mContext = null;
    private Bitmap mBitmap = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private boolean mIsNeedRotation = true;
    private String mURL = null;
    private ROTATION mRotation = ROTATION.DEGREE_90;
    private LargeImageView intensify_image;
    /**
     * Reading type set by the caller: 0 and 2 report readHotStop(0, 4), 1 reports readHotStop(1,
     * 4), and any other value reports nothing; any non-zero value also adds reading time on close.
     */
    private int type = 0;
    /**
     * Optional; told on close after the host activity has been restored.
     */
    private ArDialogListener arDialogListener;
    private RelativeLayout rl_back;

    /**
     * Only applies the given theme; no context, source or screen size is stored and the window is
     * left as is.
     */
    public ImageViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public ImageViewDialog(Context context, String path) {
        this(context, path, true);
    }

    /**
     * Uses an empty path so loadImg shows this bitmap, and closing only drops the reference rather
     * than recycling the caller's bitmap.
     */
    public ImageViewDialog(Context context, Bitmap bitmap, boolean isNeedRotation) {
        this(context, "", isNeedRotation);
        this.mBitmap = bitmap;
    }

    /**
     * With no path, bitmap or URL, loadImg has nothing to show.
     */
    public ImageViewDialog(Context context, int screenWidth, boolean isNeedRotation) {
        this(context, "", isNeedRotation);
    }

    public ImageViewDialog(Context context, String path, boolean isNeedRotation) {
        super(context, R.style.Dialog_Transparent);
        this.mContext = context;
        this.mPath = path;
        this.mIsNeedRotation = isNeedRotation;
        // The window is set up in the constructor, before onCreate, so the screen size is known as
        // soon as the dialog exists.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.mScreenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
        this.mScreenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
        setCancelable(true);// 可以用“返回键”取消
        setCanceledOnTouchOutside(false);// 点击窗口外不会取消
    }


    public ImageViewDialog(Context context, String path, int type) {
        this(context, path, true);
        this.type = type;
    }

    /**
     * URL dialogs never offer rotation; the empty path makes loadImg download from the URL.
     */
    public ImageViewDialog(Context context, String URL, int screenWidth, int screenHeight) {
        this(context, "", false);
        this.mURL = URL;
    }

    public void setArDialogListener(ArDialogListener arDialogListener) {
        this.arDialogListener = arDialogListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_show_layout);
        initView();
        // Set after initView so the first rotate tap gives a quarter turn.
        mRotation = ROTATION.DEGREE_90;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rl_back =  findViewById(R.id.rl_back);
        mImageView = (ImageView) findViewById(R.id.iv_content);
        intensify_image = (LargeImageView) findViewById(R.id.intensify_image);
        intensify_image.setEnabled(true);
        // Fixes zoom between half size and five times size, whatever the image dimensions.
        intensify_image.setCriticalScaleValueHook(new LargeImageView.CriticalScaleValueHook() {
            @Override
            public float getMaxScale(LargeImageView view, int imageWidth, int magePixels, float minScale) {
                return 5;
            }

            @Override
            public float getMinScale(LargeImageView view, int imageWidth, int magePixels, float minScale) {
                return 0.5f;
            }

        });
        // Tapping the zoomable image closes the dialog after the same reading-stop report as the
        // root and back taps.
        intensify_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    MXRDataCollect.getInstance().readHotStop(0, 4);
                } else if (type == 1) {
                    MXRDataCollect.getInstance().readHotStop(1, 4);
                } else if (type == 2) {
                    MXRDataCollect.getInstance().readHotStop(0, 4);
                }
                dismissDialog();
            }
        });
        mRootView = findViewById(R.id.ll_rootview);
        mRootView.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        View rotationView = findViewById(R.id.iv_rotation);
        if (this.mIsNeedRotation) {
            rotationView.setOnClickListener(this);
        } else {
            rotationView.setVisibility(View.GONE);
        }

        loadImg();

        // Routes every close, including the back key, through dismissDialog, whose first pass
        // dismisses and whose second pass, from here, does the closing work.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    /**
     * Built with the Looper of the thread that constructs the dialog; the download thread in
     * loadImg posts message 0 with the fetched File, and this switches to the zoomable view to
     * show it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mImageView.setVisibility(View.GONE);
                intensify_image.setVisibility(View.VISIBLE);
                intensify_image.setImage(new FileBitmapDecoderFactory((File) msg.obj));
            }
        }
    };

    private void loadImg() {
        if (!TextUtils.isEmpty(this.mPath)) { // 路径优先
            // Only a lowercase or all-capital .gif suffix takes the Glide GIF path; a mixed-case
            // suffix goes to LargeImageView.
            if (mPath.endsWith(".gif") || mPath.endsWith(".GIF")) {//gif图片
                mImageView.setVisibility(View.VISIBLE);
                intensify_image.setVisibility(View.GONE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;//只读边,不读内容
                BitmapFactory.decodeFile(mPath, options);
                int ww, wh;
                ww = options.outWidth;
                wh = options.outHeight;
                // The bounds-only decode sizes the GIF: wider than the screen shrinks it to screen
                // width, and under 50 px widens it to 50, both keeping aspect ratio with integer
                // division. Example on a 1080-wide screen: 2160 x 1000 becomes 1080 x 500, and 20
                // x 40 becomes 50 x 100.
                if (ww > mScreenWidth) {
                    ww = mScreenWidth;
                    wh = options.outHeight * mScreenWidth / options.outWidth;
                }
                if (ww < 50) {
                    ww = 50;
                    wh = options.outHeight * 50 / options.outWidth;
                }
                Glide.with(mContext)
                        .asGif().load(mPath).apply(RequestOptions.overrideOf(ww, wh))
                        .into(mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
                intensify_image.setVisibility(View.VISIBLE);
                // Other files are decoded by LargeImageView from the file, within the zoom limits
                // set in initView.
                intensify_image.setImage(new FileBitmapDecoderFactory(new File(mPath)));
            }
        } else {
            if (mBitmap != null) {
                mImageView.setVisibility(View.VISIBLE);
                intensify_image.setVisibility(View.GONE);
                mImageView.setImageBitmap(mBitmap);
            } else if (!TextUtils.isEmpty(this.mURL)) {
                // submit().get() blocks, so the download runs on its own thread and only the
                // result goes back through mHandler; a failure is printed and the dialog stays
                // empty.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = Glide.with(mContext).asFile().load(mURL).submit().get();
                            if (file != null) {
                                mHandler.sendMessage(mHandler.obtainMessage(0, file));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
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
            if (type == 0) {
                MXRDataCollect.getInstance().readHotStop(0, 4);
            } else if (type == 1) {
                MXRDataCollect.getInstance().readHotStop(1, 4);
            } else if (type == 2) {
                MXRDataCollect.getInstance().readHotStop(0, 4);
            }
            dismissDialog();
        } else if (resID == R.id.rl_back) {
            if (type == 0) {
                MXRDataCollect.getInstance().readHotStop(0, 4);
            } else if (type == 1) {
                MXRDataCollect.getInstance().readHotStop(1, 4);
            } else if (type == 2) {
                MXRDataCollect.getInstance().readHotStop(0, 4);
            }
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
                // A quarter turn lays the view out as height by width and shifts it by half the
                // size difference to recentre it. Example for a 1080 x 1920 screen: a 1920 x 1080
                // box shifted by -420 in x and +420 in y.
                mRootView.setLayoutParams(new FrameLayout.LayoutParams(this.mScreenHeight, this.mScreenWidth));
                mRootView.setTranslationX(-(this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setTranslationY((this.mScreenHeight - this.mScreenWidth) / 2);
                mRootView.setRotation(90);
                mRotation = ROTATION.DEGREE_0;
                break;
        }
        // Loads the current source again into the resized root view after each toggle.
        loadImg();
    }

    /**
     * While showing, a tap only dismisses, and the close work then runs once from the dismiss
     * listener, when isShowing is already false.
     */
    private void dismissDialog() {
        if (this.isShowing()) {
            dismiss();
            return;
        }
        // A bitmap passed to a constructor always comes with an empty path, so it is only dropped
        // here, never recycled.
        if (!TextUtils.isEmpty(this.mPath)) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } else {
            mBitmap = null;
        }
        // Gives control back to the host: saves hot point and reading progress, adds reading time
        // for non-zero types and resets state; BaseARActivity also gets resumeUnity and, when
        // reading online, word recognition turned back on.
        if (this.mContext instanceof BaseARActivity) {
            BaseARActivity arActivity = (BaseARActivity) mContext;
            arActivity.saveHotPointAndReadPercent();
            if (type != 0) {
                arActivity.addReadTime();
            }
            arActivity.resetState();
            arActivity.resumeUnity();
            if (arActivity.isOnlineRead()) {
                arActivity.MsgEnableWordRecognitionEvent();
            }
        } else if (this.mContext instanceof SpineArActivity) {
            SpineArActivity arActivity = (SpineArActivity) mContext;
            arActivity.saveHotPointAndReadPercent();
            if (type != 0) {
                arActivity.addReadTime();
            }
            arActivity.resetState();
        } else if (this.mContext instanceof ScanActivity) {
            ((ScanActivity) mContext).restartQRScan();
        }
        // Runs after the host activity has been restored.
        if (arDialogListener != null) {
            arDialogListener.onClose();
        }
        if (this.isShowing()) {
            dismiss();
        }
    }

    /**
     * super cancels the dialog, which reaches the dismiss listener and dismissDialog; the reading
     * stop is reported here because the tap handlers are bypassed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (type == 0) {
            MXRDataCollect.getInstance().readHotStop(0, 4);
        } else if (type == 1) {
            MXRDataCollect.getInstance().readHotStop(1, 4);
        } else if (type == 2) {
            MXRDataCollect.getInstance().readHotStop(0, 4);
        }
    }

}
