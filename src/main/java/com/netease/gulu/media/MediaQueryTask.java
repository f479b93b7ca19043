/*
 * Runs MediaHelper.queryVideos on an AsyncTask background thread, then hands the list to an
 * optional ResultCallback on the main thread. doInBackground and onPostExecute only call the
 * protected queryInBackground and deliverResult, which a subclass can override. Items already
 * stream through the sink during the query, whether or not a callback is set.
 */
package com.netease.gulu.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * 媒体资源加载任主任务
 */
public class MediaQueryTask extends AsyncTask<Void, Void, List<MediaItem>> {
  private ContentResolver resolver;
  private long lastId;
  private Context context;
  private Activity activity;
  private ResultCallback callback;
  private BufferedEventSink sink;

  public MediaQueryTask(Context context, Activity activity, long id, ResultCallback callback,BufferedEventSink sink) {
    this.activity = activity;
    this.context = context;
    // The resolver is taken from context here, on the calling thread, before the task starts.
    this.resolver = context.getContentResolver();
    this.lastId = id;
    this.callback = callback;
    this.sink=sink;
  }


  @Override
  protected List<MediaItem> doInBackground(Void... params) {
    return queryInBackground(params);
  }

  @Override
  protected void onPostExecute(List<MediaItem> result) {
    deliverResult(result);
  }

  protected List<MediaItem> queryInBackground(Void... params) {
    return MediaHelper.queryVideos(context,activity, resolver, lastId,sink);
  }


  protected void deliverResult(List<MediaItem> result) {
    super.onPostExecute(result);
    // The callback may be null, as MediaPlugin passes it; the list is then simply dropped.
    if (result != null&&callback!=null) {
      callback.onMediaLoaded(result);
    }
  }

  public interface ResultCallback {
    void onMediaLoaded(List<MediaItem> result);
  }
}
