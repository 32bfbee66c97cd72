/*
 * The instance in a Task2's handler field is the one that gets that task's result.
 */
package app.icons;

/**
 * Gets each task's result from its queue; result is null when the load failed.
 */
public interface TaskCallback {
  void onTaskDone(Task2 task, Image result);
}
