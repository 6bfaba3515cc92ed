package com.syviria.dreambook.model;

/**
 * 收到消息(推送、广播)的回调
 */
public interface IMessageListener {
    void onReceiveInfo();

    void onReceiveInfo(String info);
}
