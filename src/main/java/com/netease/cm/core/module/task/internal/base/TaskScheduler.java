/*
 * Implemented by ThreadPoolScheduler: schedule queues a task, and remove withdraws one that has
 * not started.
 */
package com.netease.cm.core.module.task.internal.base;

interface TaskScheduler {

  void schedule(Task task);

  void remove(Task task);

}
