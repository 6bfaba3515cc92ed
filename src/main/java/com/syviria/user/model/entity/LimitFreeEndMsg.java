package com.syviria.user.model.entity;

/**
 * Event: the limited-free countdown reached zero.
 */
public class LimitFreeEndMsg {
}
