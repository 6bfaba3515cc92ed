/*
 * Holds the order number string as received, or null until it is set.
 */
package com.syviria.dreambook.model;

/**
 * 充值下单的回应(接口字段名): 订单号
 */
public class OrderInfo {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
