package com.syviria.dreambook.model;

/**
 * 收到消息(推送、广播)的回调
 */
public interface IMessageListener {
    void onReceiveInfo();

    void onReceiveInfo(String info);

    void onReceiveMsg(String type, String title, String message);

    /** With the message's state and id; a listener that does not track messages takes the three-part form alone. */
    default void onReceiveMsg(String type, String title, String message, String state, String messageId) {
        onReceiveMsg(type, title, message);
    }
}
