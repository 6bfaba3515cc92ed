package com.syviria.dreambook.model;

/**
 * 事件: 登录失败
 */
public class BusLoginFail {
}
