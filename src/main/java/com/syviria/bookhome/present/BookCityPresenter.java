/*
 * Wraps the lucky-bag requests for the book city screen. Each method builds an IBookCity call
 * through RetrofitClient, runs it on the io scheduler and delivers the result on the Android main
 * thread to an IViewBookCity. checkShaking decides whether the shaking entry is shown. getLuckyBag
 * fetches the entry content and hides the second entry on one server error code. clickLuckyBag
 * only reports a click and logs the reply. The view may be null when the one-argument constructor
 * is used, and every view call checks for that.
 */
package com.syviria.bookhome.present;

import android.content.Context;
import android.util.Log;

import com.syviria.bookhome.networkinterface.IBookCity;
import com.syviria.bookhome.networkinterface.LuckyBagModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;
import com.syviria.bookhome.view.IViewBookCity;
import com.syviria.common.base.BasePresenter;
import com.syviria.network.BaseObserver;
import com.syviria.network.RetrofitClient;
import com.syviria.network.ServerException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 *
 * 内容摘要:  封装所有书城的网络请求
 */

public class BookCityPresenter extends BasePresenter {
    private IViewBookCity view;
    /**
     * Compared against getIsShow(); only a value equal to 1 counts as open and shows the entry.
     */
    private int ACTIVITY_ELUCKY_BAG_ING = 1;//幸运福袋通道已经开通
    private int ACTIVITY_EGG_ING = 0;//已经关闭

    /**
     * Leaves view null, so responses are received but nothing is shown.
     */
    public BookCityPresenter(Context context) {
        this(context, null);
    }

    public BookCityPresenter(Context context, IViewBookCity view) {
        super(context);
        this.view = view;
    }

    public void checkShaking() {
        RetrofitClient.get().create(IBookCity.class).luckyBagCheck().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LuckyBagModel>(context) {
                    @Override
                    public void onNext(LuckyBagModel luckyBagModel) {
                        // Any isShow value other than 1 hides the entry; for example, 0 and 2 both
                        // lead to swingLuckyBagDismiss.
                        if (ACTIVITY_ELUCKY_BAG_ING == luckyBagModel.getIsShow()) {
                            if (view == null) return;
                            view.swingLuckyBagShow(luckyBagModel);
                        } else {
                            //先隐藏彩蛋
                            if (view == null) return;
                            view.swingLuckyBagDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs the base observer's error handling first, then hides the entry so a
                        // failed check never leaves it showing.
                        super.onError(e);
                        if (view == null) return;
                        view.swingLuckyBagDismiss();//隐藏抖动入口
                    }

                });
    }

    public void getLuckyBag() {
        RetrofitClient.get().create(IBookCity.class).getLuckyBag().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LuckyBagEntryModel>(context) {

                    @Override
                    public void onNext(LuckyBagEntryModel luckyBagEntryModel) {
                        if (view != null)
                            view.swingLuckyBagShow2(luckyBagEntryModel);
                    }

                    // Replaces the base error handling with just a stack trace, and the view is
                    // left as it was.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onException(ServerException e) {
                        super.onException(e);
                        // Only error code 202037 hides the second entry; other codes get just the
                        // base handling from super.
                        if (e.getErrorCode() == 202037) {
                            if (view == null) return;
                            view.swingLuckyBagDismiss2();//隐藏抖加入口
                        }
                    }

                });
    }

    public void clickLuckyBag() {
        RetrofitClient.get().create(IBookCity.class).clickLuckyBag().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(context) {

                    @Override
                    public void onNext(String s) {
                        Log.i("clickLuckyBag", "result = " + s);
                    }

                    // Empty override: a failed click report has no visible effect and also skips
                    // the base error handling.
                    @Override
                    public void onError(Throwable e) {
                    }

                });
    }
}
