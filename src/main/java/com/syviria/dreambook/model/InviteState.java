/*
 * Two possible outcomes of an invite: success, or anything else.
 */
package com.syviria.dreambook.model;

/**
 * 邀请(好友邀请送书)的结果
 */
public enum InviteState {
    SUCCESS, NOT_SUCCESS
}
