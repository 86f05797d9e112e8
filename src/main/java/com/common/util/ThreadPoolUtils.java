package com.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool of one of three kinds.
 */
public class ThreadPoolUtils {

    public static final int CachedThread = 0;
    public static final int FixedThread = 1;
    public static final int SingleThread = 2;

    /**
     * Shared single thread: tasks run one after another.
     */
    public static final ThreadPoolUtils sSingThreadExec = new ThreadPoolUtils(SingleThread, 1);

    private ExecutorService mExecutor;

    /**
     * @param type         CachedThread, FixedThread or SingleThread
     * @param corePoolSize thread count of a FixedThread pool
     */
    public ThreadPoolUtils(int type, int corePoolSize) {
        switch (type) {
            case CachedThread:
                mExecutor = Executors.newCachedThreadPool();
                break;
            case FixedThread:
                mExecutor = Executors.newFixedThreadPool(corePoolSize);
                break;
            case SingleThread:
            default:
                mExecutor = Executors.newSingleThreadExecutor();
                break;
        }
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
