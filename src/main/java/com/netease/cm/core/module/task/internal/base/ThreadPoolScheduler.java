/*
 * Runs tasks on one static thread pool whose queue hands out the highest priority first. schedule
 * records the task by id in the tasks map and submits it. Worker threads record it again if it is
 * absent, run it and then drop it from the map; remove drops it from the map and from the pool
 * queue. The executor, queue, map and comparator are all static, so the getInstance singleton is
 * only a front for shared state.
 */
package com.netease.cm.core.module.task.internal.base;

import com.netease.cm.core.log.LogUtil;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class ThreadPoolScheduler implements TaskScheduler {

  private static final String TAG = "d";

  private static ThreadPoolScheduler instance;

  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

  /**
   * With 4 CPUs, max(2, min(3, 4)) = 3 core threads; with 1 CPU, min(0, 4) = 0, which is raised to
   * 2. From 5 CPUs up it stays at 4.
   */
  private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
  /**
   * With 4 CPUs, 4 * 2 + 1 = 9.
   */
  private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
  /**
   * Initial capacity only, since PriorityBlockingQueue is unbounded. E.g. 4 CPUs gives 256. The
   * array is allocated at once, so the shift stops at 16 (65536 slots from 8 CPUs up).
   */
  private static final int QUEUE_CAPACITY = 1 << Math.min(CPU_COUNT * 2, 16);

  private static final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();

  /**
   * Must stay above queue, and queue above executor: static fields initialize in textual order, so
   * moving them would give the queue a null comparator or the executor a null queue.
   */
  private static PriorityComparator comparator = new PriorityComparator();

  private static final BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(QUEUE_CAPACITY, comparator);

  /**
   * Idle threads, core ones included, end after 100 seconds without work, because the static block
   * allows core threads to time out.
   */
  private static volatile ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 100L,
      TimeUnit.SECONDS, queue, new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override public Thread newThread(Runnable r) {
          String name = "Acme Thread #" + threadNumber.getAndIncrement();
          log(name);
          return new Thread(r, name);
        }
      } , new RejectedExecutionHandler() {

        // Logs instead of throwing, so the caller of schedule gets no exception for a rejected
        // task.
        @Override public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
          logException(new TaskException("PoolWorkQueue is Full : Rejected Execution Handler"));
        }
      }) {

        @Override protected void beforeExecute(Thread t, Runnable runnable) {
          super.beforeExecute(t, runnable);
          if (runnable instanceof Task) {
            Task task = (Task) runnable;
            if (!tasks.containsKey(task.getId())) {
              tasks.put(task.getId(), task);
            }
            log("beforeExecute " + t.getName() + " @" + task.getId() + " *" + task.getPriority());
          } else {
            log("beforeExecute " + t.getName());
          }

        }

        @Override protected void afterExecute(Runnable runnable, Throwable t) {
          super.afterExecute(runnable, t);
          if (runnable instanceof Task) {
            Task task = (Task) runnable;
            if (tasks.containsKey(task.getId())) {
              tasks.remove(task.getId());
            }
            log("afterExecute Acme Thread @" + task.getId() + " *" + task.getPriority());
          } else {
            log("afterExecute Acme Thread");
          }

        }
      };

  static {
    executor.allowCoreThreadTimeOut(true);
  }

  private ThreadPoolScheduler() {}

  public static synchronized ThreadPoolScheduler getInstance() {
    if (instance == null) instance = new ThreadPoolScheduler();
    return instance;
  }

  @Override public void schedule(Task task) {
    if (task == null) return;
    tasks.put(task.getId(), task);
    // For an ExecutableTask, the object passed here is its TaskWorker.
    executor.execute(task);
  }

  @Override public void remove(Task task) {
    if (task == null) return;
    tasks.remove(task.getId());
    // ThreadPoolExecutor.remove only takes a task that is still in the queue; a task that is
    // already running keeps running.
    executor.remove(task);
  }

  private static void log(String msg) {
    LogUtil.info(TAG, msg);
  }

  private static void logException(TaskException e) {
    LogUtil.error(TAG, e);
  }

  static class PriorityComparator<T extends Task> implements Comparator<T> {

    /**
     * Orders higher priorities first; equal priorities by ascending id.
     */
    @Override public int compare(T task1, T task2) {
      // With task1 at priority 2 and task2 at priority 4, the result is 2, so task1 sorts after
      // task2.
      int priorityGap = task2.getPriority() - task1.getPriority();
      if (priorityGap == 0) {
        // ascending id, i.e. creation order.
        return task2.getId() > task1.getId() ? -1 : 1;
      }
      return priorityGap;
    }
  }
}
