// Small replacement for afinal's http.AjaxCallBack: the callbacks of FinalHttp, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    /** {@code count} is the whole length in bytes (-1 when the server gives none), {@code current} what is done. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** {@code errorNo} is the HTTP status when the server answered one, else 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
