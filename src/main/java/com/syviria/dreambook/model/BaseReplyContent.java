/*
 * Base for one piece of private-message content, holding only its message type; subclasses add the
 * payload.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 私信中的一段内容; 类型为 text、image、book、singleMedia 等
 */
public class BaseReplyContent implements Serializable {
    /**
     * Fixed serial version, so serialized messages stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    protected String mMessageType;

    public BaseReplyContent(String messageType) {
        mMessageType = messageType;
    }

    public String getmMessageType() {
        return mMessageType;
    }
}
