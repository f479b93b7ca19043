/*
 * Runs one HTTP request on a background task and reports the outcome to the builder's progress and
 * callback listeners. The get, post and request methods pick the HTTP method, build the full URL,
 * and start the task either on the parallel pool or serially. doInBackground runs the builder's
 * pre-tasks, then delegates to the synchronous comms and returns any failure as an exception
 * object instead of throwing it. onPostExecute then picks error or success by the result's type.
 * Each request is padded with a sleep up to the builder's minimum interval.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.TaskItem;
import com.netease.loginapi.http.TaskResultListener;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.AbstractAsyncTask;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NamedValue;
import com.netease.urs.android.http.utils.parameter.strategy.NullValuePolicy;

import java.util.List;

/**
 * 异步HTTP实现，包装{@link HttpComms},提供异步功能
 */
public class AsyncHttpCommsImpl extends AbstractAsyncTask<Object,Integer,Object> implements AsyncHttpComms {
    /**
     * Shared by all instances and used whenever the builder supplies no URL builder of its own.
     */
    private static URLBuilder defaultUrlBuilder = new DefaultUrlBuilder();

    private HttpComms comms;
    private URSHttp.AsyncCommsBuilder commsBuilder;
    /**
     * Set by request() before the task starts and read later by doInBackground on the worker
     * thread.
     */
    private HttpMethod method;

    public AsyncHttpCommsImpl(HttpComms comms, URSHttp.AsyncCommsBuilder commsBuilder) {
        this.comms = comms;
        this.commsBuilder = commsBuilder;
    }

    private String buildUrl(String urlPart) {
        URLBuilder pick;
        if (commsBuilder.getURLBuilder() == null) {
            pick = defaultUrlBuilder;
        } else {
            pick = commsBuilder.getURLBuilder();
        }
        // Only the exact lowercase string "http" selects the plain URL; any other value, null
        // included, gives the HTTPS URL.
        return "http".equals(commsBuilder.getHttpProtocal()) ? pick.getURL(urlPart) : pick.getHttpsURL(urlPart);
    }

    @Override
    protected Object doInBackground(Object... paras) {
        long requestStart = System.currentTimeMillis();

        try {
            Object queryParams = null;
            // paras[0] is the URL and paras[1] the optional parameter object, in the order
            // request() passes them.
            if (paras.length > 1) {
                queryParams = paras[1];
            }
            List<TaskItem> tasks = commsBuilder.getPretasks();
            for (TaskItem task : tasks) {
                Object taskResult = task.execute();
                // Each pre-task's result is handed to the parameters under the task's key only
                // when they implement TaskResultListener; otherwise the result is dropped.
                if (queryParams instanceof TaskResultListener) {
                    ((TaskResultListener) queryParams).applyTaskResult(task.getKey(), taskResult);
                }
            }
            // The failures below are returned rather than thrown so that onPostExecute, on the
            // calling side, can route them to onError.
            return comms.read(method, (String) paras[0], queryParams);
        } catch (URSException err) {
            return err;
        } catch (Exception e) {
            return URSException.from(e);
        } finally {
            // Example: with a minimum interval of 500 ms and a request taking 120 ms, the thread
            // sleeps 380 ms; an interrupt cuts the wait short and is ignored.
            long duration = System.currentTimeMillis() - requestStart;
            if (duration < commsBuilder.getMinInterval()) {
                try {
                    Thread.sleep(commsBuilder.getMinInterval() - duration);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void get(String url, NullValuePolicy param) {
        request(HttpMethod.GET, buildUrl(url),param);
    }

    @Override
    public void get(String url, List<NamedValue> param) {
        request(HttpMethod.GET, buildUrl(url), param);
    }

    @Override
    protected void onCancelled() {
        // Cancellation goes through the same error path as a failed request, with code 2015.
        onPostExecute(new URSException(URSException.RUNTIME, 2015, "The request task is cancelled"));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Success or failure is decided only by whether the result is a URSException, so a reader
        // returning such an object is also reported as an error.
        if (result instanceof URSException) {
            if (commsBuilder != null) {
                if (commsBuilder.getProgress() != null)
                    commsBuilder.getProgress().onDone(false);
                if (commsBuilder.getCallback() != null)
                    commsBuilder.getCallback().onError(((URSException) result), commsBuilder, commsBuilder.getFrom(), commsBuilder.getTag());
            }
        } else {
            if (commsBuilder != null) {
                if (commsBuilder.getProgress() != null)
                    commsBuilder.getProgress().onDone(true);
                if (commsBuilder.getCallback() != null)
                    commsBuilder.getCallback().onSuccess(result, commsBuilder, commsBuilder.getFrom(), commsBuilder.getTag());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (commsBuilder!=null && commsBuilder.getProgress()!=null) {
            commsBuilder.getProgress().onProgress();
        }
    }

    @Override
    public void post(String url, Object param) {
        request(HttpMethod.POST, buildUrl(url), param);
    }

    @Override
    public void request(HttpMethod method, String url, Object param) {
        // Checked before anything is stored or started, so a null method fails on the caller's
        // thread.
        if (method == null) {
            throw new UnsupportedOperationException("HttpMethod not declared");
        }
        this.method = method;
        if (commsBuilder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, url, param);
        } else {
            execute(url,param);
        }
    }

}
