/*
 * The one operation a Task2 producer needs from a queue; a false return means the task was not
 * queued.
 */
package app.icons;

public interface TaskQueue {
  /**
   * Returns false when the queue refuses the task.
   */
  boolean offer(Task2 task);
}
