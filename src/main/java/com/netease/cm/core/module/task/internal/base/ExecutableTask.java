/*
 * Runs one background job on the shared ThreadPoolScheduler and delivers its result on the main
 * looper. executeOnPool moves status from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread and schedules the inner TaskWorker, not this object. The worker marks the task started,
 * calls doInBackground and posts the result through MainHandler. There finish calls onPostExecute,
 * or onCancelledResult if the task was cancelled, and sets FINISHED.
 */
package com.netease.cm.core.module.task.internal.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ExecutableTask<Params, Progress, Result> extends AbstractAsyncTask<Params, Progress, Result> {

  private static final String TAG = "b";

  /**
   * Starts at 1 and is shared by every instance, so each task gets a distinct id; the pool uses it
   * as a map key and to break ties between equal priorities.
   */
  private static final AtomicLong idGenerator = new AtomicLong(1);

  private final long id;

  private static MainHandler mainHandler;

  private static volatile TaskScheduler scheduler;

  private volatile Status status = Status.PENDING;

  private final AtomicBoolean cancelled = new AtomicBoolean();
  private final AtomicBoolean started = new AtomicBoolean();

  private int priority = PriorityLevel.LEVEL_THREE;

  public ExecutableTask() {
    id = idGenerator.getAndIncrement();
  }

  private static class ResultMessage<Data> {

    final ExecutableTask owner;
    final Data[] data;

    /**
     * postResult passes a single Result, so data is a one-element array even when that result is
     * null.
     */
    ResultMessage(ExecutableTask owner, Data... data) {
      this.owner = owner;
      this.data = data;
    }
  }

  private static class MainHandler extends Handler {

    public MainHandler() {
      super(Looper.getMainLooper());
    }

    @Override public void handleMessage(Message msg) {
      ResultMessage message = (ResultMessage) msg.obj;
      switch (msg.what) {
        case 1:
          // There is only one result
          if (message.data == null || message.data.length == 0) {
            message.owner.finish(null);
          } else {
            message.owner.finish(message.data[0]);
          }
          break;
        case 2:
          message.owner.onProgressUpdate(message.data);
          break;
      }
    }
  }

  @Override protected void onCancelledResult(Result result) {
    onCancelled();
  }

  private abstract static class CallableWork<Params, Result> implements Callable<Result> {

    Params[] params;
  }

  /**
   * Setting started before doInBackground stops publishIfNotCancelled from posting a second result
   * for the same run.
   */
  private final CallableWork<Params, Result> callable =
      new CallableWork<Params, Result>() {
        public Result call() throws Exception {
          started.set(true);
          Result actual = doInBackground(params);
          return postResult(actual);
        }
      };

  /**
   * onResult runs after a normal run and also from cancel(); after a normal run started is already
   * set, so nothing more is posted.
   */
  private final TaskWorker<Result> taskWorker = new TaskWorker<Result>(callable) {

    @Override protected void onResult(Result result) {
      try {
        publishIfNotCancelled(result);
      } catch (Exception e) {
        Log.e(TAG, e.getLocalizedMessage(), e);
      }
    }
  };

  // Posts a result only for a task whose work never started, e.g. one cancelled while queued.
  private void publishIfNotCancelled(Result result) {
    if (!isStarted()) {
      postResult(result);
    }
  }

  /**
   * Executes the task on a thread pool.
   *
   * @param params The parameters of the task.
   *
   * @return this task.
   *
   * @throws IllegalStateException If the task is already running or has already been executed.
   */
  public AbstractAsyncTask<Params, Progress, Result> executeOnPool(Params... params) {
    if (status != Status.PENDING) {
      switch (status) {
        case RUNNING:
          throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
        case FINISHED:
          throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
              + "(a task can be executed only once)");
        default:
          break;
      }
    }

    status = Status.RUNNING;

    onPreExecute();

    if (callable != null) {
      callable.params = params;
    }

    // Unsynchronized lazy check; callers that race here still get the single instance from the
    // synchronized getInstance.
    if (scheduler == null) {
      scheduler = ThreadPoolScheduler.getInstance();
    }
    if (taskWorker != null) {
      scheduler.schedule(taskWorker);
    }
    return this;
  }

  @Override public Task execute(Object[] params) {
    return executeOnPool((Params[]) params);
  }

  /**
   * Call this before execute: the priority queue places a task when it is inserted and does not
   * re-sort later changes.
   */
  public Task setPriority(int value) {
    priority = value;
    return this;
  }

  @Override public int getPriority() {
    return priority;
  }

  @Override public long getId() {
    return id;
  }

  /**
   * A worker that is still queued posts null, so finish sees the flag and calls onCancelledResult;
   * a result posted by a running worker is handled the same way. remove then takes the worker out
   * of the queue if no thread has taken it yet.
   */
  @Override public final void cancel() {
    cancelled.set(true);
    if (taskWorker != null) {
      taskWorker.cancel();
    }
    if (scheduler != null) {
      scheduler.remove(taskWorker);
    }
  }

  @Override protected void onPreExecute() {
  }

  @Override protected abstract Result doInBackground(Params... params);

  @Override protected void onProgressUpdate(Progress... values) {
  }

  @Override protected void onPostExecute(Result result) {
  }

  @Override protected void onCancelled() {
  }

  /**
   * Created lazily and shared by all tasks; it is bound to the main looper, so finish and its
   * callbacks run on the main thread whichever thread posts.
   */
  private static Handler getHandler() {
    synchronized (AsyncTask.class) {
      if (mainHandler == null) {
        mainHandler = new MainHandler();
      }
      return mainHandler;
    }
  }

  public final boolean isCancelled() {
    return cancelled.get();
  }

  public final boolean isStarted() {
    return started.get();
  }

  /**
   * Sends code 1, which MainHandler routes to finish, and returns the result unchanged so that
   * call() can return it.
   */
  private Result postResult(Result result) {
    @SuppressWarnings("unchecked")
    Message message = getHandler().obtainMessage(1, new ResultMessage<Result>(this, result));
    message.sendToTarget();
    return result;
  }

  /**
   * Runs on the main thread; status becomes FINISHED only after the callback, so until then
   * executeOnPool still sees RUNNING.
   */
  private void finish(Result result) {
    if (isCancelled()) {
      onCancelledResult(result);
    } else {
      onPostExecute(result);
    }
    status = Status.FINISHED;
  }

  /**
   * The object the pool queues and runs; getId and getPriority read the outer task's fields, so
   * the comparator orders it as its ExecutableTask.
   */
  private class TaskWorker<Result> implements Task<Params> {

    private final CallableWork<Params, Result> callable;
    private Result result;

    public TaskWorker(CallableWork<Params, Result> callable) {
      this.callable = callable;
    }

    @Override public Task<Params> execute(Params... params) {
      return null;
    }

    /**
     * If the callable throws, onResult is not reached; as in AsyncTask, the task then counts as
     * cancelled and its null result goes to onCancelledResult.
     */
    @Override public void run() {
      try {
        if (callable != null) {
          result = callable.call();
        }
        onResult(result);
      } catch (Exception e) {
        e.printStackTrace();
        cancelled.set(true);
        postResult(null);
      }
    }

    @Override public long getId() {
      return id;
    }

    @Override public int getPriority() {
      return priority;
    }

    @Override public void cancel() {
      onResult(null);
    }

    protected void onResult(Result result) {
    }
  }


}
