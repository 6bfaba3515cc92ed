package com.syviria.pagination;

/**
 * Outcome callbacks of an ITask. The End callbacks run before the matching outcome callback.
 */
public interface ITaskListener {

    void onExcuteEnd();

    void onExcuteSuccess();

    void onExcuteFail();

    void onExcuteNoNetwork();

    void onExcuteResetEnd();

    void onExcuteResetSuccess();

    void onExcuteResetFail();

    void onExcuteResetNoNetwork();
}
