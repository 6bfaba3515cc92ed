// Stand-in for the app's backend servers: the .asmx calls of messages (GetUserMessage) and of the old statistics (DataCollection).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Answered through SoapApi, the result {"HResult","ResultMessage","ResultData"} like the other .asmx
 * calls: the message service (MessageServer's URL, a SOAP service at the root of its path) and
 * service.asmx's DataCollection (NewBookServer.sendDataCollection).
 */
class OutsideSoapApi {

    private final Store store;

    OutsideSoapApi(Store store) {
        this.store = store;
    }

    /** The result of a method, or null when it is none of this service's. */
    JSONObject call(String method, JSONObject params) {
        if ("GetUserMessage".equals(method)) {
            // userID, type ("new": only what this device has not received yet), phoneID, userType
            int userId = toInt(params.getString("Para1"));
            boolean onlyNew = "new".equals(params.getString("Para2"));
            JSONArray data = new JSONArray();
            for (Store.Message message : store.messagesFor(userId, String.valueOf(params.getString("Para3")), onlyNew)) {
                JSONObject item = new JSONObject(true);
                item.put("messageID", String.valueOf(message.id));
                item.put("messageTitle", message.title);
                item.put("messageUrl", message.url);
                item.put("userIcon", message.icon);
                item.put("createDate", message.createDate);
                item.put("userName", message.sender);
                data.add(item);
            }
            return result(0, "", data);
        }
        if ("DataCollection".equals(method)) {
            // Para1..4: the downloads, UGC clicks, hot-point clicks and book openings collected, JSON arrays or ""
            store.collect("DataCollection " + params.toJSONString());
            return result(0, "", new JSONArray());
        }
        return null;
    }

    private static JSONObject result(int hResult, String message, JSONArray data) {
        JSONObject result = new JSONObject(true);
        result.put("HResult", hResult);
        result.put("ResultMessage", message);
        result.put("ResultData", data);
        return result;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
