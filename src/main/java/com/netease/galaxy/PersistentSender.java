/*
 * Sends the high-priority event store to the server in batches. The singleton supplies its
 * preference key, file names and send delay to LocalDataStore, and scheduleSend hands off to
 * SendTask on a single background thread. Each SendTask reads up to five stored lines and posts
 * them as one JSON array. On success it drops those lines from the store and starts the next batch
 * at once; on failure it retries. The static sending flag, always changed under the SendTask class
 * lock, keeps at most one task queued or running.
 */
package com.netease.galaxy;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cm.core.utils.NetworkUtils;
import com.netease.galaxy.request.StringRequester;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PersistentSender extends LocalDataStore {
	protected static volatile PersistentSender instance;

	/**
	 * Double-checked locking on the volatile field creates the instance at most once across
	 * threads.
	 */
	public static PersistentSender getInstance() {
		if (instance == null) {
			synchronized (PersistentSender.class) {
				if (instance == null) {

					instance = new PersistentSender();
				}
			}
		}
		return instance;
	}

	@Override
	long getSendDelay() {
		return Tracker.getHighPriorityTimeout();

	}

	@Override
	protected String getPrefKey() {
		return Constants.HIGH_PRIORITY_PREF_KEY;
	}

	@Override
	protected void scheduleSend(Context context, long delayTime) {
		// Every scheduled send starts with retry count 0.
		SendTask.scheduleSend(context, 0, delayTime);
	}

	@Override
	protected String getBodyFileName() {
		return "galaxy_galaxy_ps_body_high_priority";
	}

	@Override
	protected String getTmpFileName() {
		return "galaxy_galaxy_ps_tmp_body_high_priority";
	}

	/**
	 * 发送缓存数据
	 */
	static class SendTask implements Runnable {
		private Context context;
		private int retryCount;
		/**
		 * True from scheduling until the task finishes; calls to scheduleSend while it is true are
		 * dropped, not queued.
		 */
		private static Boolean sending = new Boolean(false);
		private final static ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "SendData #" + counter.getAndIncrement());
			}
		};
		private static final ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1, threadFactory);

		SendTask(Context context, int retryCount) {
			this.context = context;
			this.retryCount = retryCount;
		}

		public void run() {
			// Without a network the task ends with no retry, leaving the stored lines for a later
			// send.
			if (!NetworkUtils.isNetworkConnected()) {
				synchronized (SendTask.class) {
					sending = false;
					return;
				}
			}
			List<String> lines = getInstance().readLines(context, 5);
			int readCount = lines == null ? 0 : lines.size();// 读取结果
			Logger.info("Send data line count: " + readCount);
			if (readCount == 0) {
				synchronized (SendTask.class) {
					sending = false;
				}

				Logger.info("Send data content is null, stop.");
				return;
			}
			// Lines a and b become the body [a,b], so each stored line must already be one JSON
			// value.
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < readCount; i++) {
				if (i == 0) {
					builder.append("[");
				} else {
					builder.append(",");
				}
				builder.append(lines.get(i));
			}
			builder.append("]");
			Logger.info("Send data content: " + builder.toString());
			String ret = new StringRequester(builder.toString()).execute();// 发送结果
			Logger.info("Send data result: " + ret);
			if (!TextUtils.isEmpty(ret)) {// 发送成功
				Logger.info("Send data success, retryCount: " + retryCount);
				getInstance().saveTimestamp(context);
				// Only the lines that were sent are trimmed, after the timestamp is saved; the
				// flag is cleared and the next batch scheduled inside one lock, so no other caller
				// can start a task in between.
				getInstance().trimLines(context, readCount);
				synchronized (SendTask.class) {
					sending = false;
					sendNow(context);
				}
			} else {
				Logger.info("Send data failed, retryCount: " + retryCount);
				synchronized (SendTask.class) {
					sending = false;
					// Retry counts 0, 1 and 2 give at most three attempts per batch, each retried
					// at once with no delay.
					if (retryCount < 2) {
						sendWithRetry(context, retryCount + 1);
					}
				}
			}
		}

		static void scheduleSend(Context context, int retryCount, long delay) {
			synchronized (SendTask.class) {
				if (!sending) {
					sending = true;
					try {
						SendTask task = new SendTask(context, retryCount);
						if (delay > 0) {
							Logger.info("Start send data with session delayTime: " + delay);
							executor.schedule(task, delay, TimeUnit.MILLISECONDS);
						} else {
							Logger.info("Start send data.");
							executor.execute(task);
						}
					} catch (Exception e) {
						sending = false;
						e.printStackTrace();
					}
				}
			}
		}

		static void sendWithRetry(Context context, int retryCount) {
			scheduleSend(context, retryCount, 0);
		}

		static void sendNow(Context context) {
			sendWithRetry(context, 0);
		}

	}

}
