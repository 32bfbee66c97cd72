package app.icons;

import java.util.LinkedList;

/**
 * A TaskQueue implementation that manages a bounded FIFO queue.
 * It checks for duplicates entries on task submission.
 * Worker thread is reused until it idles for some specified time.
 */
public class BoundedTaskQueue implements TaskQueue
{
    private static final String TAG = "BoundedTaskQueue";

    static String getTag() {
        return(TAG);
    }

    private Object lock = new Object();
    private LinkedList<Task2> queue;
    private boolean running = false;
    private int idleTimeoutSec;
    private int capacity;

    public BoundedTaskQueue(int idleTimeoutSec, int capacity) {
        this.idleTimeoutSec = idleTimeoutSec;
        this.capacity = capacity;
        queue = new LinkedList<Task2>();
    }

    /**
     * Returns true whenever there is room, even when an equal task is already queued and nothing
     * is added. Returns false only when the queue already holds capacity tasks, so a capacity of
     * zero or less rejects every task.
     */
    @Override
    public boolean offer(Task2 task) {
        synchronized(lock) {
            boolean retVal = false;
            if(queue.size() < capacity) {
                retVal = true;
                if(!queue.contains(task)) {
                    queue.add(task);
                    // A new worker is started only while none runs, and it counts as running from
                    // here on; otherwise the waiting worker is woken to take the task.
                    if(!running) {
                        running = true;
                        startThread(new Worker());
                    }
                    else {
                        lock.notifyAll();
                    }
                }
            }
            return(retVal);
        }
    }

    private void startThread(Runnable target) {
        new Thread(target).start();
    }

    class Worker implements Runnable {
        private boolean done = false;

        private Worker() {}

        @Override
        public void run() {
            synchronized(lock) {
                running = true;
            }
            do {
                Task2 task = null;
                synchronized(lock) {
                    if(queue.size() == 0) {
                        try {
                            // Waits at most idleTimeoutSec seconds, e.g. 30 gives 30000 ms. Zero
                            // waits until notified.
                            lock.wait(idleTimeoutSec * 1000);
                        }
                        catch(Exception ex) {}
                    }
                    // Checked again after waking because the wait can end by timeout with nothing
                    // added. An empty queue ends the worker and clears running under the same lock
                    // offer uses.
                    if(queue.size() == 0) {
                        done = true;
                        running = false;
                    }
                    else {
                        task = queue.removeFirst();
                    }
                }
                if(task != null) {
                    Image img = null;
                    try {
                        // A failing load is swallowed and the callback still runs with a null
                        // image.
                        img = task.loader.load(task.key, task.width, task.height);
                    }
                    catch(Exception ex) {}
                    // Called outside the lock, so a callback can offer new tasks without blocking
                    // the queue.
                    task.handler.onTaskDone(task, img);
                }
            } while(!done);
            TraceLog.debug(getTag(), "exit");
        }
    }
}
