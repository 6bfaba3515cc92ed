/*
 * Drives paged loading into a shared list and RecyclerView adapter, with tasks chained through
 * nextTask so a later source takes over once this one has no more pages. excute requests the next
 * page through the subclass's post(observer, page); excuteReset requests page 1 and clears the
 * list and the chain only when that result arrives. Results reach the subclass through
 * onGetResult, onSuccess chooses between finishing and handing over to nextTask, and the onExcute
 * methods relay outcomes to the ITaskListener, always calling its End callback before the specific
 * one. After onDestory, reset and the observer callbacks would throw on the null list.
 */
package com.syviria.pagination;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.syviria.network.BaseObserver;

import java.util.List;

/**
 * Paged loading task: when this task has no more pages, its next task takes over.
 *
 * @param <T> the callback object on success.
 */
public abstract class Task_Base<T> implements ITask {

    /**
     * Default for countPerPage; this class only stores the value, so subclasses decide whether to
     * send it.
     */
    private final int CustomCountPerPage = 20;

    protected Context context;
    protected Task_Base nextTask;

    protected int pageNumber = 0;
    protected int countPerPage = CustomCountPerPage;
    /**
     * -1 means the page count is unknown, which hasMore treats as more to load. This class itself
     * only ever sets it back to -1, in reset.
     */
    protected int totalPage = -1;

    protected List list;
    protected RecyclerView.Adapter adapter;
    protected ITaskListener listener;

    protected boolean isExcuting = false;
    protected boolean needReset = false;

    public Task_Base(Context context, List list, RecyclerView.Adapter adapter, ITaskListener listener) {
        this.context = context;
        this.list = list;
        this.adapter = adapter;
        this.listener = listener;
    }

    public int getPageNumber() {
         return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public void excute() {
        // Without a network nothing is posted and pageNumber is unchanged. Once this task has no
        // more pages, the call goes straight to nextTask, so in a chain A then B, every excute
        // after A's last page loads B's pages.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (hasMore()) {
                isExcuting = true;
                pageNumber = pageNumber + 1;
                needReset = false;
                post(pageNumber);
            } else {
                if (nextTask != null) {
                    nextTask.excute();
                } else {
                    onExcuteSuccess();
                }
            }
        } else {
            onExcuteNoNetwork();
        }
    }

    @Override
    public void excuteReset() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // pageNumber is bumped so that the decrement in onError leaves it unchanged; on
            // success onNext overwrites it with 1.
            isExcuting = true;
            pageNumber = pageNumber + 1;
            needReset = true;
            post(1);
        } else {
            if(nextTask != null){
                nextTask.excuteReset();
            }
            // With no network the chained task is still asked to reset, and the listener's reset
            // callbacks fire for this task too.
            onExcuteResetNoNetwork();
        }
    }

    private void post(int pageNum) {
        BaseObserver<T> observer = new BaseObserver<T>(context) {
            @Override
            public void onNext(T result) {
                // Old data is cleared only after the new first page arrives, so a failed refresh
                // keeps the existing list on screen.
                if (needReset) {
                    pageNumber = 1;
                    list.clear();
                    removeAllDataFromDatabase();
                    if (nextTask != null) {
                        nextTask.reset();
                    }
                }
                onGetResult(result);
                isExcuting = false;
            }

            @Override
            public void onError(Throwable e) {
                if (needReset) {
                    onExcuteResetFail(e.getMessage());
                } else {
                    onExcuteFail(e.getMessage());
                }
                isExcuting = false;
                // Failure rolls back the increment, so the next excute asks for the same page
                // again; if page 3 fails, pageNumber returns to 2 and the retry posts 3.
                pageNumber--;
            }
        };
        post(observer, pageNum);
    }

    public abstract void onGetResult(T result);

    public abstract void post(BaseObserver<T> observer, int pageNum);

    /**
     * Resets the whole chain from this task down, so the next excute starts at page 1 with an
     * unknown total.
     */
    public void reset() {
        pageNumber = 0;
        totalPage = -1;
        list.clear();
        if (nextTask != null) {
            nextTask.reset();
        }
    }

    public void removeAllDataFromDatabase() {

    }

    public Task_Base getNextTask() {
        return nextTask;
    }

    public void setNextTask(Task_Base nextTask) {
        this.nextTask = nextTask;
    }

    /**
     * Takes the items of the page just loaded. An empty page with no next task ends the load; with
     * a next task it hands over through nextTask.excuteReset, so the follow-on source starts from
     * its own page 1. A non-empty page reports success before the adapter is refreshed.
     */
    public void onSuccess(List list) {
        if (list == null || list.size() == 0) {
            if (nextTask == null) {
                if (needReset) {
                    notifyDataSetChanged();
                    onExcuteResetSuccess();
                } else {
                    onExcuteSuccess();
                }
            } else {
                nextTask.excuteReset();
            }
        } else {
            if (needReset) {
                onExcuteResetSuccess();
            } else {
                onExcuteSuccess();
            }
            notifyDataSetChanged();
        }
    }

    public void onExcuteNoNetwork() {
        if (listener != null) {
            listener.onExcuteEnd();
            listener.onExcuteNoNetwork();
        }
    }

    public void onExcuteResetNoNetwork() {
        if (listener != null) {
            listener.onExcuteResetEnd();
            listener.onExcuteResetNoNetwork();
        }
    }

    public void onExcuteFail(String message) {
        if (listener != null) {
            listener.onExcuteEnd();
            listener.onExcuteFail();
        }
    }

    public void onExcuteSuccess() {
        if (listener != null) {
            listener.onExcuteEnd();
            listener.onExcuteSuccess();
        }
    }

    public void onExcuteResetFail(String message) {
        if (listener != null) {
            listener.onExcuteResetEnd();
            listener.onExcuteResetFail();
        }
    }

    public void onExcuteResetSuccess() {
        if (listener != null) {
            listener.onExcuteResetEnd();
            listener.onExcuteResetSuccess();
        }
    }

    public boolean hasMore() {
        // Example: with totalPage 3, pageNumber 2 gives true and pageNumber 3 gives false;
        // totalPage 0 gives false whatever the page.
        if (totalPage == -1 || (totalPage != 0 && pageNumber < totalPage)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean allHaveMore() {
        if (nextTask == null) {
            return hasMore();
        } else {
            return hasMore() || nextTask.hasMore();
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isExcuting() {
        if (nextTask == null) {
            return isExcuting;
        } else {
            return isExcuting || nextTask.isExcuting();
        }
    }

    /**
     * True only when no task in the chain is loading, this task or its direct next task still has
     * pages, and the network is up.
     */
    public boolean needFresh() {
        if (isExcuting() || !allHaveMore() || !NetworkUtil.isNetworkAvailable(context)) {
            return false;
        } else {
            return true;
        }
    }

    public void onDestory() {
        context = null;
        adapter = null;
        listener = null;
        nextTask = null;
        list = null;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }
}
