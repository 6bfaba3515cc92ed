package com.syviria.pagination;

/**
 * A paged loading task: excute loads the next page, excuteReset reloads from the first page.
 */
public interface ITask {

    void excute();

    void excuteReset();
}
