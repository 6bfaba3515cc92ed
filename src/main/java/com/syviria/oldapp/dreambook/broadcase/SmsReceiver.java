/*
 * Joins the text parts of an incoming SMS and hands the first standalone 4 to 6 digit number to
 * the listener set through setOnReceivedMessageListener. When no listener is set, or no such
 * number is found, the broadcast is ignored.
 */
package com.syviria.oldapp.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的验证码(4 到 6 位数字)交给监听者, 用来自动填验证码
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * The lookarounds reject digits that sit inside a longer number: in "code 482913, call
     * 12345678901" the 11-digit run yields nothing, so 482913 is returned.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private MessageListener mMessageListener;

    public interface MessageListener {
        void onReceived(String message);
    }

    public void setOnReceivedMessageListener(MessageListener listener) {
        mMessageListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mMessageListener == null) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // Parts of a multi-part message are appended in order, so a code split across two parts is
        // still found.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String code = findCode(body.toString());
        if (code != null) {
            mMessageListener.onReceived(code);
        }
    }

    /**
     * 短信里的第一个 4 到 6 位数字, 没有时为 null
     */
    public static String findCode(String text) {
        Matcher matcher = CODE.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
