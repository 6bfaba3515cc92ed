/*
 * A static facade over the native marker routines in OpencvUtils and the CameraService. Scanning
 * loads a trained ORB file and then starts CameraService 500 ms later; closeScan stops that
 * service. The other methods load marker or cover data, train a marker file, and read a device id.
 * The scan callback is held in a static field that any caller can replace.
 */
package com.velrilor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.velrilor.listener.MxrScanCallback;
import com.velrilor.plug.OpencvUtils;
import com.velrilor.service.CameraService;
import com.velrilor.utils.AppUtils;
import com.velrilor.utils.FileUtils;

import java.util.List;

public class MxrPlugin {

    public static MxrScanCallback mxrScanCallback;

    static OpencvUtils opencvUtils = new OpencvUtils();


    public static void setMxrScanCallback(MxrScanCallback mxrCallback) {
        mxrScanCallback = mxrCallback;
    }


    /**
     * 启动服务
     *
     * @param context
     */
    public static void startService(Context context) {
        Intent startServiceCamera = new Intent(context, CameraService.class);
        context.startService(startServiceCamera);
    }

    /**
     * 启动扫描
     *
     * @param context
     * @param loadMarkerPath
     */
    public static void startScan(final Context context, final String loadMarkerPath) {
        // If the marker file is missing, nothing happens: nothing is loaded, no service is started
        // and no error is reported.
        if (FileUtils.isExist(loadMarkerPath)) {
            OpencvUtils.loadORB(loadMarkerPath);
            Log.i("jni: ", "loadORB成功----" + loadMarkerPath);
            // The Handler binds to the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread. The delay starts the camera only after
            // the ORB data has been loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //启动CameraService服务
                    Intent startServiceCamera = new Intent(context, CameraService.class);
                    context.startService(startServiceCamera);
                }
            }, 500);

        }

    }

    /**
     * 训练图片
     *
     * @param mxrMarker
     * @param saveMarkerPath
     */
    public static boolean trainMarker(String mxrMarker, String saveMarkerPath) {
        boolean flag = false;
        // Returns whatever the native training call reports; false when it fails.
        flag = OpencvUtils.trainMarker(mxrMarker, saveMarkerPath);
        return flag;
    }


    /**
     * 关闭扫描
     *
     * @param context
     */
    public static void closeScan(Context context) {
        Intent startServiceCamera = new Intent(context, CameraService.class);
        context.stopService(startServiceCamera);

    }

    public static void loadORB(Context context, String filePath) {
        // A missing file is ignored silently. An existing but empty file is logged as a load
        // failure and is not passed to native code.
        if (FileUtils.isExist(filePath)) {
            if (FileUtils.getFileSize(filePath) > 0) {
                OpencvUtils.loadORB(filePath);
                Log.i("jni: ", "loadORB成功----" + filePath);
            } else {
                Log.i("jni: ", "训练文件加载失败----" + filePath);
            }
        }
    }

    public static void loadCoverORB(Context context, List<String> covers) {
        if (covers != null) {
            // The native call takes a String array, so the list is copied in order. A null list
            // skips loading, while an empty list passes an empty array.
            String[] obj = new String[covers.size()];
            for (int i = 0; i < covers.size(); i++) {
                obj[i] = covers.get(i);
            }
            OpencvUtils.loadCoverORB(obj);
            Log.i("jni", "loadCoverORB成功----------------------------");

        }
    }

    public static String getDeviceId(Context context) {
        AppUtils appUtils = new AppUtils(context);
        return appUtils.getUniqueID();
    }


}
