package com.syviria.user.model.entity;

/**
 * Event: the VIP centre is being left, so limited-free items stop their countdowns.
 */
public class LimitFreeBackMsg {
}
