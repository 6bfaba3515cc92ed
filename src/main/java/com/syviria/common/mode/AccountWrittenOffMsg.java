package com.syviria.common.mode;

/**
 * EventBus event posted when the account-written-off dialog closes; the main screen then signs
 * the user out.
 */
public class AccountWrittenOffMsg {
}
