/*
 * Two callbacks that each receive an HTTP_STATE_TYPE value: one for the general request state and
 * one for the tag request state.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.constant.MXRConstant;

/**
 * 书城数据请求状态的回调
 */
public interface HttpCallbackInterface {
    void setHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType);

    void setTagHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType);
}
