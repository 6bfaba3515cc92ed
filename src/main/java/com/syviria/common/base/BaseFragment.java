/*
 * Base fragment that inflates the layout id from initView using the context saved in onAttach. In
 * onViewStateRestored it creates the presenter once through obtainPresenter, registers it as a
 * lifecycle observer and then calls initData. findViewById searches the inflated root view.
 */
package com.syviria.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.common.base.delegate.IBaseFragment;
import com.syviria.common.base.delegate.IPresenter;

/**
 * 视图fragment基类
 */
public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IBaseFragment<P> {


    protected P mPresenter;
    protected final String TAG = this.getClass().getSimpleName();
    private View rootView;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied. The
        // container only receives the returned view.
        rootView = LayoutInflater.from(context).inflate(initView(), null);
        return rootView;
    }

    @Override
    public void onDestroyView() {


        super.onDestroyView();
    }

    @Override
    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onViewStateRestored runs each time the view is recreated. The presenter is built and
        // registered only the first time, but initData runs on every pass.
        if (mPresenter == null) {
            mPresenter = obtainPresenter();
            this.getLifecycle().addObserver(mPresenter);//注册到lifecycle感知
        }
        initData(savedInstanceState);
    }

    /**
     * find view 快捷方式
     */
    public <V extends View> V findViewById(int resId) {
        // rootView is null until onCreateView has run, so call this only after that. The cast to V
        // is unchecked.
        return (V) getRootView().findViewById(resId);
    }
}
