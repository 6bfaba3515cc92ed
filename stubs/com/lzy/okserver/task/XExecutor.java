// Small replacement for OkServer's XExecutor: the download thread pool (higher priority first) that tells its listeners on the main thread when the last task has ended.
package com.lzy.okserver.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class XExecutor extends ThreadPoolExecutor {

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }

    /** A queued job: higher priority runs first, then the one queued earlier. */
    public abstract static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private static final AtomicLong SEQ = new AtomicLong();
        private final long seq = SEQ.getAndIncrement();

        protected abstract int priority();

        @Override
        public int compareTo(PriorityRunnable other) {
            int byPriority = Integer.compare(other.priority(), priority());
            return byPriority != 0 ? byPriority : Long.compare(seq, other.seq);
        }
    }

    private final List<OnAllTaskEndListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public XExecutor(int poolSize) {
        super(poolSize, poolSize, 1, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    public synchronized void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (getActiveCount() <= 1 && getQueue().isEmpty()) {
            final List<OnAllTaskEndListener> now;
            synchronized (this) {
                now = new ArrayList<>(listeners);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnAllTaskEndListener l : now) l.onAllTaskEnd();
                }
            });
        }
    }
}
