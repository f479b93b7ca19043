/*
 * Each submit returns a new CancellableCall at NORMAL priority; nothing runs until the caller
 * enqueues it.
 */
package com.netease.cm.core.module.task;

import com.netease.cm.core.call.Call;
import com.netease.cm.core.call.Priority;

import java.util.concurrent.Callable;

public class DefaultTaskExecutor implements TaskExecutor {

  @Override public <T> Call<T> submit(Callable<T> callable) {
    return submitWithPriority(callable, Priority.NORMAL);
  }

  private <T> Call<T> submitWithPriority(Callable<T> callable, Priority priority) {
    return new CancellableCall<T>(callable, priority);
  }
}
