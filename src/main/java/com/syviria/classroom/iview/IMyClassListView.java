package com.syviria.classroom.iview;

/**
 * A screen of the user's courses; the presenter fills the list the screen handed it.
 */
public interface IMyClassListView {
    /**
     * The list holds the courses loaded so far.
     */
    void onGetListSuccess();

    /**
     * The courses could not be had.
     */
    void onGetListFail();
}
