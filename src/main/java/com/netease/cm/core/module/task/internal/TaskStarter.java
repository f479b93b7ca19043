/*
 * Adapts a Work into a one-off ExecutableTask: compute runs in doInBackground on a pool thread,
 * and deliver runs in onPostExecute on the main looper. Priorities outside 1 to 5 are refused
 * before any task is created, and the priority is set before execute so the queue orders the task
 * by it.
 */
package com.netease.cm.core.module.task.internal;

import com.netease.cm.core.module.task.internal.base.ExecutableTask;
import com.netease.cm.core.module.task.internal.base.Task;
import com.netease.cm.core.module.task.internal.base.TaskException;

public class TaskStarter {

  public static Task start(final Work work, int priority) throws TaskException {
    if (priority < Task.PriorityLevel.SHORT || priority > Task.PriorityLevel.VENTI) {
      throw new TaskException("Runnable Priority Value from SHORT to VENTI");
    }
    return new ExecutableTask<Object, Long, Object>() {
      @Override protected Object doInBackground(Object... params) {
        return work.compute();
      }

      @Override protected void onPostExecute(Object result) {
        work.deliver(result);
      }
    }.setPriority(priority).execute();
  }
}
