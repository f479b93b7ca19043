/*
 * Turns a Callable into a Call, which the caller then enqueues or cancels.
 */
package com.netease.cm.core.module.task;

import com.netease.cm.core.call.Call;

import java.util.concurrent.Callable;

public interface TaskExecutor {

  <T> Call<T> submit(Callable<T> callable);
}
