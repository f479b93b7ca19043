/*
 * Wraps a Callable as a Call that runs only once enqueued. enqueue either reports cancellation at
 * once or hands TaskStarter a Work: compute runs the callable on a pool thread, and deliver passes
 * the result to onSuccess on the main looper. If the callable throws, onFailure is called from the
 * pool thread and failed keeps deliver quiet. cancel marks the call cancelled, cancels the started
 * task, reports a cancelled failure and drops the callable and callback.
 */
package com.netease.cm.core.module.task;

import com.netease.cm.core.call.Call;
import com.netease.cm.core.call.Callback;
import com.netease.cm.core.call.Priority;
import com.netease.cm.core.failure.FailureFactory;
import com.netease.cm.core.module.task.internal.TaskStarter;
import com.netease.cm.core.module.task.internal.Work;
import com.netease.cm.core.module.task.internal.base.Task;
import com.netease.cm.core.module.task.internal.base.TaskException;

import java.util.concurrent.Callable;

public class CancellableCall<T> implements Call<T> {

  /**
   * volatile so that a cancel on one thread is seen by enqueue on another.
   */
  private volatile boolean cancelled;
  private Callable<T> callable;
  private Callback<T> callback;
  private Task task;
  private Priority priority;

  public CancellableCall(Callable<T> callable, Priority priority) {
    this.callable = callable;
    this.priority = priority;
  }

  @Override public void enqueue(final Callback<T> callback) {
    try {
      if (cancelled) {
        callback.onFailure(FailureFactory.createCancelled());
        return;
      }
      this.callback = callback;

      // Inside the Work, callback is the enqueue parameter, not the field, so cancel() setting the
      // field to null does not affect these calls.
      task = TaskStarter.start(new Work<T>() {

        boolean failed;

        @Override public T compute() {
          try {
            return callable.call();
          } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
              callback.onFailure(FailureFactory.createFromThrowable(e));
            }
            failed = true;
          }
          return null;
        }

        // Not reached if the task is cancelled before its result arrives on the main thread,
        // because finish then calls onCancelledResult instead of onPostExecute.
        @Override public void deliver(T result) {
          if (!failed && callback != null) {
            callback.onSuccess(result);
          }
        }
      } , toPriorityValue(priority));
    } catch (TaskException e) {
      e.printStackTrace();
      callback.onFailure(FailureFactory.createFromThrowable(e));
    }
  }

  @Override public void cancel() {
    cancelled = true;
    Task task;
    synchronized (this) {
      task = this.task;
    }
    if (task != null) {
      task.cancel();
    }
    if (callback != null) {
      callback.onFailure(FailureFactory.createCancelled());
    }
    callable = null;
    callback = null;
  }


  @Override public boolean isExecuted() {
    return cancelled;
  }

  /**
   * Maps LOW to 1, NORMAL to 2, HIGH to 3 and IMMEDIATE to 4; null or any other value falls back
   * to 2.
   */
  private int toPriorityValue(Priority level) {
    if (level == Priority.LOW) {
      return Task.PriorityLevel.SHORT;
    } else if (level == Priority.NORMAL) {
      return Task.PriorityLevel.LEVEL_TWO;
    } else if (level == Priority.HIGH) {
      return Task.PriorityLevel.LEVEL_THREE;
    } else if (level == Priority.IMMEDIATE) {
      return Task.PriorityLevel.LEVEL_FOUR;
    } else {
      return Task.PriorityLevel.LEVEL_TWO;
    }
  }

}
