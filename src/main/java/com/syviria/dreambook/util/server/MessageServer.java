/*
 * Fetches a user's messages from the message service through ARUtil.connServer4, decrypts the
 * answer and turns each ResultData entry into a Message.
 */
package com.syviria.dreambook.util.server;

import com.syviria.dreambook.constant.URLS;

import android.text.TextUtils;

import com.syviria.dreambook.model.Message;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageServer {

    // 消息未读
    private static final int HAS_NOT_READ = 0;
    // 获取消息
    private static final String GET_MESSAGES = "GetUserMessage";

    // 消息接口
    private static final String URL = URLS.BASIC_URL + "/message/";
    
    /**
     * 获取个人消息
     *
     * @param userID
     * @param type
     * @param phoneID
     * @param userType
     * @return
     */
    public List<Message> getMessages(int userID, String type, String phoneID, int userType) {
        // Stays null when the server answer is empty, so callers can tell "no answer" apart from
        // an empty list.
        List<Message> messageList = null;
        // Arguments are sent in the order userID, type, phoneID, userType, and the answer is read
        // from the GetUserMessageResult element.
        String resultMessages = ARUtil.getInstance().connServer4(URL, GET_MESSAGES, ARUtil.getInstance().getArgsValue(new String[]{
                String.valueOf(userID), type, phoneID, String.valueOf(userType)
        }), GET_MESSAGES + "Result", 2);
        if (!TextUtils.isEmpty(resultMessages)) {
            messageList = new ArrayList<Message>();
            try {
                resultMessages = Cryption.decryption(resultMessages);
                JSONObject jsonObject = new JSONObject(resultMessages);
                JSONArray jsonArray = jsonObject.getJSONArray("ResultData");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Message message = new Message();
                    JSONObject json = jsonArray.getJSONObject(i);
                    message.setMessageID(json.getString("messageID"));
                    message.setMessageTitle(json.getString("messageTitle"));
                    message.setMessageUrl(json.getString("messageUrl"));
                    // The server's userIcon and userName fields fill the thumbnail and the creator
                    // name.
                    message.setMessageThumbImg(json.getString("userIcon"));
                    message.setCreateDate(json.getString("createDate"));
                    message.setCreaterName(json.getString("userName"));
                    // Every fetched message is marked unread here, whatever the server sent.
                    message.setHasread(HAS_NOT_READ);
                    messageList.add(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messageList;
    }
}
