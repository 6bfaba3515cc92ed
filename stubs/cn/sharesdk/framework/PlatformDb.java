// Stand-in for ShareSDK's PlatformDb: the signed-in user a platform keeps. No sign-in completes in this stand-in, so it only ever holds what was stored and removeAccount clears.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserGender() {
        return values.get("gender");
    }

    boolean hasToken() {
        String token = values.get("token");
        return token != null && token.length() > 0;
    }

    void clear() {
        values.clear();
    }
}
