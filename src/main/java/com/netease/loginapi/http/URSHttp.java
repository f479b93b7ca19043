/*
 * Builds one request's settings fluently and turns them into comms. async gives an
 * AsyncCommsBuilder bound to a callback, and want or wantString fixes the result type and builds.
 * build hands the builder itself to both the sync and the async comms, so they work from its
 * settings, and DefaultResponseReader reads the result type from it when the reply arrives.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.http.impl.AsyncHttpCommsImpl;
import com.netease.loginapi.http.impl.DefaultHttpComms;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.StreamCompressor;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the SDK's HTTP layer: a builder holds how one request is sent and read, and its want
 * methods give the comms that send it.
 */
public class URSHttp {

    public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    /**
     * @param <B> the builder itself, returned by the setters
     * @param <C> the comms the want methods give
     */
    public abstract static class HttpCommsBuilder<B extends HttpCommsBuilder<B, C>, C> {
        private ResponseReader reader;
        /**
         * getHeaders returns this list itself, so a caller adding to it changes the builder's
         * headers.
         */
        private final List<NameValuePair> headers = new ArrayList<NameValuePair>();
        private StreamCompressor compress;
        private int from;
        /**
         * Defaults to String, so comms built without want(type) read the reply as text.
         */
        private Class<?> resultType = String.class;
        /**
         * Kept in the order added; clearConditions empties it.
         */
        private final List<TaskItem> pretasks = new ArrayList<TaskItem>();

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public ResponseReader getReader() {
            return reader;
        }

        public B setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return self();
        }

        public List<NameValuePair> getHeaders() {
            return headers;
        }

        public B addHeader(String name, String value) {
            headers.add(new BasicHttpHeader(name, value));
            return self();
        }

        public StreamCompressor getCompress() {
            return compress;
        }

        /**
         * The URSAPI code of the call that sends the request.
         */
        public int getFrom() {
            return from;
        }

        public B setFrom(int from) {
            this.from = from;
            return self();
        }

        public List<TaskItem> getPretasks() {
            return pretasks;
        }

        public B addPretask(TaskItem task) {
            pretasks.add(task);
            return self();
        }

        /**
         * Drops the pretasks, for a request that needs no prepared SDK.
         */
        public B clearConditions() {
            pretasks.clear();
            return self();
        }

        /**
         * The type the default reader parses the reply into; String keeps it as text.
         */
        public Class<?> getResultType() {
            return resultType;
        }

        /**
         * Each call builds new comms over the same builder. Calling want twice gives two comms
         * sharing one resultType, and the second type wins for both, because the reader asks the
         * builder at read time.
         */
        public C want(Class<?> type) {
            this.resultType = type;
            return build();
        }

        public C wantString() {
            return want(String.class);
        }

        protected abstract C build();
    }

    public static class AsyncCommsBuilder extends HttpCommsBuilder<AsyncCommsBuilder, AsyncHttpComms> {
        /**
         * Final, so one builder reports to one callback.
         */
        private final AsyncHttpComms.AsyncCommsCallback callback;
        private URLBuilder urlBuilder;
        private String httpProtocal;
        private long minInterval;
        private Progress progress;
        private Object tag;
        private boolean parallel;

        AsyncCommsBuilder(AsyncHttpComms.AsyncCommsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected AsyncHttpComms build() {
            // The sync comms and the async wrapper both get this builder, so they share its
            // headers, reader, pretasks and tag.
            return new AsyncHttpCommsImpl(new DefaultHttpComms(this), this);
        }

        public AsyncHttpComms.AsyncCommsCallback getCallback() {
            return callback;
        }

        /**
         * Null means the account server's.
         */
        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        /**
         * "http" for plain URLs; anything else gives https.
         */
        public String getHttpProtocal() {
            return httpProtocal;
        }

        /**
         * The least time in milliseconds a request takes, so that a quick answer does not flash.
         */
        public long getMinInterval() {
            return minInterval;
        }

        public Progress getProgress() {
            return progress;
        }

        /**
         * Handed back with the outcome.
         */
        public Object getTag() {
            return tag;
        }

        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public boolean isParallel() {
            return parallel;
        }
    }

    /**
     * Told when a request starts and ends.
     */
    public interface Progress {

        void onProgress();

        void onDone(boolean success);
    }
}
