/*
 * compute produces the result on a pool thread; deliver receives it afterwards on the main looper.
 */
package com.netease.cm.core.module.task.internal;

public interface Work<Result> {

  Result compute();

  void deliver(Result result);
}
