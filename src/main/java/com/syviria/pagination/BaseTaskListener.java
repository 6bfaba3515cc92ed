package com.syviria.pagination;

/**
 * ITaskListener whose callbacks do nothing, so a caller overrides only the outcomes it handles.
 */
public class BaseTaskListener implements ITaskListener {

    @Override
    public void onExcuteEnd() {
    }

    @Override
    public void onExcuteSuccess() {
    }

    @Override
    public void onExcuteFail() {
    }

    @Override
    public void onExcuteNoNetwork() {
    }

    @Override
    public void onExcuteResetEnd() {
    }

    @Override
    public void onExcuteResetSuccess() {
    }

    @Override
    public void onExcuteResetFail() {
    }

    @Override
    public void onExcuteResetNoNetwork() {
    }
}
