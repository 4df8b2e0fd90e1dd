/*
 * Runs AsyncTask instances on one shared, bounded thread pool instead of the platform default. The
 * pool keeps 3 core threads and grows to 5 only once its 128-slot queue is full. Extra threads
 * stop after 1 second idle, and threads are named "SynapseTask #n" with n counting from 1.
 */
package com.sybedor.synapse.kddi.android.library.http;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class SynapseTaskExecutor {
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private static final int KEEP_ALIVE = 1;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private static final int QUEUE_SIZE = 128;

    private static final BlockingQueue<Runnable> QUEUE =
            new LinkedBlockingQueue<Runnable>(QUEUE_SIZE);

    private static final ThreadFactory THREAD_FACTORY =
            new SynapseTaskThreadFactory();

    /**
     * With 5 tasks running and 128 queued, the next submission is refused by the default policy,
     * which throws RejectedExecutionException.
     */
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(
                    CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TIME_UNIT, QUEUE, THREAD_FACTORY);

    private SynapseTaskExecutor() {}

    public static <Params, Progress, Result> void execute(
            AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
        // An AsyncTask can be started only once; calling this twice with the same task throws
        // IllegalStateException.
        asyncTask.executeOnExecutor(EXECUTOR, params);
    }

    private static class SynapseTaskThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // getAndIncrement keeps thread numbers unique even when several threads are created at
            // the same time.
            return new Thread(runnable, "SynapseTask #" + count.getAndIncrement());
        }
    }
}
