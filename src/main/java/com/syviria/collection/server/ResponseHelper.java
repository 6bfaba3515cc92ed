package com.syviria.collection.server;

/**
 * The app's check of the servers' answers (Header ErrCode) under the name these screens import.
 */
public class ResponseHelper extends com.syviria.oldapp.dreambook.util.server.ResponseHelper {
}
