package kd.taxc.tctsa.common.threadpools;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The shared pool of background tasks. It has one worker, so tasks writing the same data run one after another.
 */
public class ThreadPoolsService {
    private static final ThreadPoolsService INSTANCE = new ThreadPoolsService();

    private final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tctsa-pool");
        t.setDaemon(true);
        return t;
    });
    private final Queue<Future<?>> submitted = new ConcurrentLinkedQueue<>();

    private ThreadPoolsService() {
    }

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        submitted.removeIf(Future::isDone);
        Future<?> future = pool.submit(task);
        submitted.add(future);
        return future;
    }

    /** Waits until every task submitted so far has finished; a task's own failure is left to the task. */
    public void awaitIdle() {
        Future<?> future;
        while ((future = submitted.poll()) != null) {
            try {
                future.get();
            } catch (ExecutionException e) {
                // finished with a failure
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
