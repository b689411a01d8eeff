/*
 * Process-wide executor for background work, built lazily on the first getInstance call through
 * the holder class, whose class initialization constructs it once.
 */
package valmelio.memopad.colornote.task;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

    private ExecutorService executors;

    public static ThreadPool getInstance() {
        return ThreadPoolHolder.threadPool;
    }

    private ThreadPool() {
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("note-pool-%d").build();

        // Two core threads; more, up to five, start only once the 20-slot queue is full, and idle
        // extras exit after 10 seconds. With five busy and 20 queued, the 26th task throws
        // RejectedExecutionException.
        executors = new ThreadPoolExecutor(2, 5, 10L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(20), threadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    private static class ThreadPoolHolder {
        static ThreadPool threadPool = new ThreadPool();
    }

    public void submitTask(Runnable runnable) {
        executors.submit(runnable);
    }
}
