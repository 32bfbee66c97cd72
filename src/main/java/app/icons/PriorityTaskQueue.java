/*
 * Runs image loads one after another on a single daemon worker thread. offer wraps each Task2 in a
 * Runnable that calls the task's loader with its key and size. The image, or null on failure, goes
 * to the task's handler on that worker thread.
 */
package app.icons;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An unbounded FIFO queue served by one worker thread of the given thread priority (1 to 10).
 */
public class PriorityTaskQueue implements TaskQueue {
  private ExecutorService executor;

  public PriorityTaskQueue(final int priority) {
    executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setPriority(priority);
        // A daemon thread does not keep the JVM alive.
        t.setDaemon(true);
        return t;
      }
    });
  }

  @Override
  public boolean offer(final Task2 task) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        Image img = null;
        try {
          img = task.loader.load(task.key, task.width, task.height);
        } catch (Exception ex) {
          // a failed load is handed on as null
        }
        task.handler.onTaskDone(task, img);
      }
    });
    // The executor's queue has no bound, so every offer is accepted.
    return true;
  }
}
