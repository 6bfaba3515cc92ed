package com.syviria.network;

/**
 * An answer whose Header carries a non-zero ErrCode; the message is the Header's ErrMsg.
 */
public class ServerException extends RuntimeException {

    private final int errorCode;

    public ServerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
