package com.syviria.dreambook.model;

import java.util.ArrayList;

/**
 * 事件: 离线回复上传成功, 带本地 id 和服务器 id 的对应
 */
public class BusUserCommentBind {
    private ArrayList<UserCommentBind> mUserCommentBindList;

    public BusUserCommentBind(ArrayList<UserCommentBind> userCommentBindList) {
        mUserCommentBindList = userCommentBindList;
    }
}
