/*
 * Queues results from any thread onto a Handler and fans them out as Bundles to registered
 * ResultListener objects. onReceiver creates the handler lazily on its first call, bound to the
 * caller's Looper or else the main Looper, and posts the message. handleMessage builds a Bundle
 * with "__function_code__" set to the result type plus what, arg1, arg2 and ext, and passes it to
 * every listener in registration order.
 */
package net.qualeren.sdk.shareplus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.qualeren.sdk.listener.ResultListener;

public class ResultReceiver {

  private int mResultType = 0;

  private EventHandler2 mEventHandler;
  private List<ResultListener> mListeners = new ArrayList<ResultListener>();

  private class EventHandler2 extends Handler {
    public EventHandler2(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // obj must be a String or null, or the cast below throws ClassCastException on the handler
      // thread; the same Bundle instance goes to every listener.
      Bundle b = new Bundle();
      b.putInt("__function_code__", mResultType);
      b.putInt("what", msg.what);
      b.putInt("arg1", msg.arg1);
      b.putInt("arg2", msg.arg2);
      b.putString("ext", (String) msg.obj);

      for (ResultListener listener : mListeners) {
    	  listener.onResult(b);
      }
    }
  }

  public ResultReceiver(int resultType) {
	  mResultType = resultType;
  }

  public void registerResultListener(ResultListener listener) {
    // Duplicates are allowed, so a listener added twice gets each result twice, and remove drops
    // only one occurrence.
    mListeners.add(listener);
  }

  public void unregisterResultListener(ResultListener listener) {
    mListeners.remove(listener);
  }

  public void onReceiver(int what, int arg1, int arg2, Object obj) {
    // The handler is fixed at the first call, so later calls from other threads still deliver on
    // the first caller's looper.
    if (mEventHandler == null) {
      Looper looper = Looper.myLooper();
      if (looper != null) {
        mEventHandler = new EventHandler2(looper);
      } else {
        looper = Looper.getMainLooper();
        if (looper != null) {
          mEventHandler = new EventHandler2(looper);
        } else {
          mEventHandler = null;
        }
      }
    }

    if (mEventHandler != null) {
      Message m = mEventHandler.obtainMessage(what, arg1, arg2, obj);
      mEventHandler.sendMessage(m);
    }
  }
}
