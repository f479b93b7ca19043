/*
 * Module that starts from a default TaskConfig and gets a DefaultTaskExecutor from createWorker;
 * submit forwards to getWorker(), both inherited from ConfiguredModule.
 */
package com.netease.cm.core.module.task;

import com.netease.cm.core.call.Call;
import com.netease.cm.core.module.ConfiguredModule;

import java.util.concurrent.Callable;

public class TaskService extends ConfiguredModule<TaskExecutor, TaskConfig> implements TaskExecutor {

  public TaskService(String owner) {
    super(owner, new TaskConfig.Builder().build());
  }

  @Override protected TaskExecutor createWorker(TaskConfig config) {
    return new DefaultTaskExecutor();
  }

  @Override public <T> Call<T> submit(Callable<T> callable) {
    return getWorker().submit(callable);
  }
}
