package com.netease.cm.core.module.task.internal.base;

/**
 * A prioritized task that can be executed once and cancelled.
 */
public interface Task<Params> extends Runnable {

  enum Status {
    /**
     * Indicates that the task has not been executed yet.
     */
    PENDING,
    /**
     * Indicates that the task is running.
     */
    RUNNING,
    /**
     * Indicates that the task has delivered its result.
     */
    FINISHED,
  }

  /**
   * SHORT=1 up to VENTI=5, each one above the previous. ThreadPoolScheduler takes higher values
   * from its queue first.
   */
  public static class PriorityLevel {

    public static int SHORT = 1;
    public static int LEVEL_TWO = PriorityLevel.SHORT + 1;
    public static int LEVEL_THREE = PriorityLevel.LEVEL_TWO + 1;
    public static int LEVEL_FOUR = PriorityLevel.LEVEL_THREE + 1;
    public static int VENTI = PriorityLevel.LEVEL_FOUR + 1;
  }

  int getPriority();

  /**
   * ThreadPoolScheduler keys its task map by this id and uses it to order tasks of equal priority.
   */
  long getId();

  Task<Params> execute(Params... params);

  void cancel();
}
