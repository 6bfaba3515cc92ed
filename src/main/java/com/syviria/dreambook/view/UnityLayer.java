/*
 * Extends the Unity player so that a screenshot can be taken from the next rendered frame.
 * setTakeScreenshot or startCapture store the target path and share type and raise a flag.
 * onDrawFrame, after Unity draws, clears the flag and reads the frame's pixels. A worker thread
 * then converts the pixels to a bitmap, stamps a watermark and writes the image files. Depending
 * on the share type, it then opens the photo screen, uploads the frame for sharing, or shows a
 * toast through the hosting activity.
 */
package com.syviria.dreambook.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.syviria.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.dreambook.constant.MXRConstant.UNITY_SHARE_TYPE;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.unity3d.player.UnityPlayer;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 截图图层   
 */
public class UnityLayer extends UnityPlayer {

	// 截图标识
	private boolean mTakeScreenshot = false;
	// 获取屏幕的宽和高
	private Display mDisplay = null;
	// 保存图片地址
	private String mImagePath = null;
	// 上下文对象
	private Context mContext = null;
	// 分享类型枚举（拍照提示，截图分享，跳转展示图片界面）
	private UNITY_SHARE_TYPE mUnityShareType = UNITY_SHARE_TYPE.TAKE_PHOTO;
	/** 分享类型 */
	private int mShareType = 0;

	/**
	 * The wrapper must be an Activity, because its default display gives the capture size.
	 */
	public UnityLayer(ContextWrapper contextwrapper) {
		super(contextwrapper);
		mContext = contextwrapper;
		mDisplay = ((Activity) contextwrapper).getWindowManager().getDefaultDisplay();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);

		// Checked after super draws, so the read pixels hold this frame; clearing the flag first
		// makes one request yield one capture.
		if (mTakeScreenshot) {
			mTakeScreenshot = false;
			saveImage(0, 0, mDisplay.getWidth(), mDisplay.getHeight(), gl);
		}
	}

	public void setTakeScreenshot(String path, int shareType, UNITY_SHARE_TYPE type) {
		mTakeScreenshot = true;
		mShareType = shareType;
		mImagePath = path;
		mUnityShareType = type;
	}

	private void saveImage(int x, int y, int w, int h, GL10 gl) {
		// Two buffers of w*h ints are used, one filled by GL and one receiving the converted rows;
		// e.g. 1080x1920 gives 2,073,600 ints each.
		int bitmapBuffer[] = new int[w * h];
		final int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		// The read happens here in the draw callback, where the frame is current; the conversion
		// and file work run on a new thread.
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 交换R、B通道并上下翻转
				int u = 0;
				// GL rows start at the bottom, so source row i (offset u = i*w) is written to row
				// v = h-1-i; with h = 3, row 0 lands in row 2.
				int v = h - 1;
				int color = 0;
				for (int i = 0; i < h; i++) {

					for (int j = 0; j < w; j++) {
						color = bitmapBuffer[u + j];
						// Exchanges the lowest and third bytes and keeps alpha and green:
						// 0x80112233 gives R = 0x11, B = 0x330000, A = 0x80002200, so color =
						// 0x80332211.
						int R = (color) >> 16 & 0xff;
						int B = (color << 16) & 0xff0000;
						int A = color & 0xff00ff00;
						color = A | B | R;
						bitmapSource[v * w + j] = color;
					}
					u += w;
					v--;
				}
				Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
				// RGB_565 drops the alpha byte.
				Bitmap bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.RGB_565);
				Bitmap waterMarkBitmap = getBitmapWithWatermark(bitmap, watermarkBitmap);
				// If either bitmap is missing, the plain frame is used, so a missing watermark
				// does not stop the save.
				if (waterMarkBitmap == null) {
					waterMarkBitmap = bitmap;
				}
				// With an empty path, nothing is saved and no follow-up runs.
				if (waterMarkBitmap != null && !TextUtils.isEmpty(mImagePath)) {
					ARUtil.getInstance().savePicture(mImagePath, waterMarkBitmap);
					String imgPath = ARUtil.getInstance().getImagePathName();
					// A second copy at quality 80 goes to ARUtil's image path, and only that copy
					// is passed to the media scanner.
					ARUtil.getInstance().savePicture(imgPath, waterMarkBitmap, 80);
					MediaScannerConnection.scanFile(mContext, new String[] { imgPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri arg1) {
						}
					});
					// The activity callbacks below run on this worker thread and only when the
					// context is MXRARActivity; any type other than SHOW_PHOTO and
					// TAKE_PHOTO_SHARE falls to the toast.
					if (mUnityShareType == UNITY_SHARE_TYPE.SHOW_PHOTO) {
						if (mContext instanceof MXRARActivity) {
							MXRARActivity activity = (MXRARActivity) mContext;
							activity.goShowPhotoActivity();
						}
					} else if (mUnityShareType == UNITY_SHARE_TYPE.TAKE_PHOTO_SHARE) {
						// The upload sends the frame without the watermark; the returned URL is
						// stored only when non-empty, and the share step runs either way.
						String screenShotsUrl = ConnectServerFacade.getInstance().uploadAppScreenShots(MethodUtil.getInstance().BitmapToString(bitmap));
						if (!TextUtils.isEmpty(screenShotsUrl)) {
							// 保存分享图片地址
							Log.i("URL", screenShotsUrl);
							ARUtil.getInstance().saveScreenShotsUrl(mContext, screenShotsUrl);
						}
						if (mContext instanceof MXRARActivity) {
							MXRARActivity activity = (MXRARActivity) mContext;
							activity.responseShareSDK(mShareType);
						}
					} else {
						// 显示提示Toast
						if (mContext instanceof MXRARActivity) {
							MXRARActivity activity = (MXRARActivity) mContext;
							activity.showCustomToast();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 在原帧图片右下角合成水印图片
	 */
	private Bitmap getBitmapWithWatermark(Bitmap src, Bitmap mark) {
		if (src == null || mark == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = mark.getWidth();
		int wh = mark.getHeight();
		// The frame is drawn at the origin, then the mark with its right edge 20 px and its bottom
		// 10 px inside the frame; for 1080x1920 and a 200x80 mark, it lands at (860, 1830).
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		// draw src into
		cv.drawBitmap(src, 0, 0, null);
		// draw mark into
		cv.drawBitmap(mark, w - ww - 20, h - wh - 10, null);
		// save all clip
		cv.save(Canvas.ALL_SAVE_FLAG);
		// store
		cv.restore();
		return newb;
	}

	/**
	 * Unity asked for a picture of the scene: the next frame is saved, to the given path, or
	 * under the screenshot folder when only a name (e.g. the current time) is given.
	 */
	public void startCapture(String name) {
		// An absolute name is used as given; otherwise it becomes SCREEN_SHOT_PATH + name +
		// ".jpg".
		String path = new java.io.File(name).isAbsolute() ? name
				: com.syviria.dreambook.constant.MXRConstant.SCREEN_SHOT_PATH + name + ".jpg";
		// The last share type is kept and the type is always TAKE_PHOTO, so this capture ends with
		// the toast.
		setTakeScreenshot(path, mShareType, UNITY_SHARE_TYPE.TAKE_PHOTO);
	}

	/**
	 * Unity finished its capture: a frame capture still pending is dropped.
	 */
	public void finishCapture() {
		// If the next frame has already run, the capture is already on its worker thread and is
		// not stopped.
		mTakeScreenshot = false;
	}
}
