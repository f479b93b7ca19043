package com.netease.loginapi.util;

import android.os.AsyncTask;

/**
 * Base of the SDK's background tasks.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
