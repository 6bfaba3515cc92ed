/*
 * Asks the server for a guest user id for this device. The stored device id is looked up first,
 * then TemporaryIdApi is called on an io thread and the result is handled on the main thread. The
 * response is decrypted with Cryption and read as JSON for "userId". A positive id goes to
 * onDetailSuccess. A zero, negative or unreadable id, or a network error, goes to onDetailFailed.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.dreambook.util.Cryption;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.webapi.TemporaryIdApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Asks the server for a temporary (guest) user id for this device; the listener hears it on the
 * main thread. Storing it as the login user is left to the caller.
 */
public class GetTemporaryId {

    public interface TemporaryListener {
        void onDetailSuccess(int userId);

        void onDetailFailed();
    }

    public static void getUserID(Context context, final TemporaryListener listener) {
        String deviceId = DBUserManager.getInstance().getDeviceId(context, "0");
        RetrofitClient.get().create(TemporaryIdApi.class).getTemporaryId(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onNext(String response) {
                        // Stays 0 when decryption or parsing throws, or the body is empty, so all
                        // of those cases end in onDetailFailed.
                        int userId = 0;
                        try {
                            String body = Cryption.decryption(response);
                            // optInt yields 0 when "userId" is missing or not a number.
                            userId = TextUtils.isEmpty(body) ? 0 : new JSONObject(body).optInt("userId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener == null) {
                            return;
                        }
                        // For example, {"userId":0} or {"userId":-1} counts as a failure.
                        if (userId > 0) {
                            listener.onDetailSuccess(userId);
                        } else {
                            listener.onDetailFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onDetailFailed();
                        }
                    }
                });
    }
}
