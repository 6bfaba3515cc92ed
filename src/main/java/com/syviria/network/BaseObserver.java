/*
 * Base RxJava observer whose onError sorts failures: a ServerException is routed by its error code
 * to the application's account dialog, to nothing, or to onException, while any other throwable
 * goes to onSocketTimeOutError. onComplete is then called in every case, so subclasses that
 * override it run it after errors too. The default handlers show a long Toast only when they are
 * called on the main looper.
 */
package com.syviria.network;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syviria.common.base.BaseApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    private Context context;
    private Object flag;

    public BaseObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        // Any throwable that is not a ServerException takes the else branch, not only timeouts.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (serverException.getErrorCode() == 100051) {
                BaseApplication.showAccountWrittenOffDialog(context);
            }else if (serverException.getErrorCode() == 100033) {
              // this error code is not shown to the user
            }else {
                onException(serverException);
            }
        } else {
            onSocketTimeOutError();
        }
        onComplete();
    }

    @Override
    public void onComplete() {

    }

    public void onException(ServerException exception) {
        if (context instanceof Activity && Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onSocketTimeOutError() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
        }
    }

}
