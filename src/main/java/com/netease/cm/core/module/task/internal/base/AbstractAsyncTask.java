/*
 * Declares the AsyncTask-style hooks that ExecutableTask fills in; run() is empty because
 * ExecutableTask schedules a separate worker, not itself.
 */
package com.netease.cm.core.module.task.internal.base;

public abstract class AbstractAsyncTask<Params, Progress, Result> implements Task<Params> {

  protected abstract Result doInBackground(Params... params);

  protected abstract void onPreExecute();

  protected abstract void onPostExecute(Result result);

  protected abstract void onCancelled();

  protected abstract void onCancelledResult(Result result);

  protected abstract void onProgressUpdate(Progress... values);

  @Override public void run() {
  }



}
