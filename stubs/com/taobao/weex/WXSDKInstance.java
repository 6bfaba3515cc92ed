// Stand-in for Weex's WXSDKInstance (JS page renderer): there is no JS engine here, so a page is not rendered; renderByUrl reports onException to the render listener and global events are logged.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    public static final String ERR_NO_ENGINE = "WX_ERR_NO_JS_ENGINE";
    private static final String TAG = "WXSDKInstance";
    private final Context context;
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        Log.i(TAG, "render " + pageName + " " + url + " in " + context + ": no JS engine");
        final IWXRenderListener listener = renderListener;
        if (listener == null) return;
        // Unlike Weex, which loads and runs the page's JS and then reports onViewCreated and
        // onRenderSuccess, every render here ends in onException, posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onException(WXSDKInstance.this, ERR_NO_ENGINE, "no Weex JS engine to render " + url);
            }
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i(TAG, "global event " + eventName + " " + params + ": no page to receive it");
    }

    public void onActivityResume() {
        Log.d(TAG, "resume");
    }

    public void onActivityPause() {
        Log.d(TAG, "pause");
    }

    public void onActivityStop() {
        Log.d(TAG, "stop");
    }

    public void onActivityDestroy() {
        renderListener = null;
    }
}
