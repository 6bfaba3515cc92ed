package com.syviria.oldapp.dreambook.listen;

/**
 * 登录状态回调
 */
public interface LoginCallBack {
    
    /**
     * 成功回调
     */
    void loginSuccess();
}
