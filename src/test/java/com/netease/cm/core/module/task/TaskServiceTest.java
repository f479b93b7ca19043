/*
 * Tests the task module's Call contract. Work given to submit runs on a pool thread, and its value
 * or exception reaches exactly one Callback method on the main thread. cancel keeps queued work
 * from running. Recorder captures each outcome with its thread, and the wait helpers sleep and
 * idle the main looper so posted results get delivered.
 */
package com.netease.cm.core.module.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cm.core.CoreManager;
import com.netease.cm.core.call.Call;
import com.netease.cm.core.call.Callback;
import com.netease.cm.core.failure.Failure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {

    /** Records each outcome and the thread it came on. */
    static class Recorder<T> implements Callback<T> {
        /**
         * Successes and failures share one list, so the count shows whether more than one outcome
         * arrived.
         */
        final List<Object> outcomes = new ArrayList<>();
        Thread thread;

        @Override public synchronized void onSuccess(T result) {
            outcomes.add(result);
            thread = Thread.currentThread();
        }

        @Override public synchronized void onFailure(Failure failure) {
            outcomes.add(failure);
            thread = Thread.currentThread();
        }

        synchronized int count() {
            return outcomes.size();
        }
    }

    /** Lets the pool threads run and the main looper deliver what they post. */
    static void waitFor(Recorder<?> recorder, int outcomes) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds; a timeout just returns and leaves
        // the count assertions to fail.
        for (int i = 0; i < 500 && recorder.count() < outcomes; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for one outcome, then long enough to see a second one that should not come. */
    static void waitForOne(Recorder<?> recorder) throws InterruptedException {
        waitFor(recorder, 1);
        // A stray second outcome must show up within these 200 ms to be seen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        CoreManager.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void submittedWorkRunsOffMainAndItsValueReachesOnSuccessOnMain() throws Exception {
        // An array cell lets the anonymous Callable record its thread, because captured locals
        // must be effectively final.
        final Thread[] ranOn = new Thread[1];
        Recorder<String> recorder = new Recorder<>();
        CoreManager.getTaskModule().submit(new Callable<String>() {
            @Override public String call() {
                ranOn[0] = Thread.currentThread();
                return "done";
            }
        }).enqueue(recorder);
        waitFor(recorder, 1);

        assertEquals(1, recorder.count());
        assertEquals("done", recorder.outcomes.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    @Test
    public void throwingWorkReachesOnFailureOnly() throws Exception {
        final IllegalStateException boom = new IllegalStateException("boom");
        Recorder<String> recorder = new Recorder<>();
        CoreManager.getTaskModule().submit(new Callable<String>() {
            @Override public String call() {
                throw boom;
            }
        }).enqueue(recorder);
        // waitForOne is used so that a success reported after the failure would raise the count to
        // two.
        waitForOne(recorder);

        assertEquals(1, recorder.count());
        Failure failure = (Failure) recorder.outcomes.get(0);
        // The Failure wraps the very exception that was thrown, and a thrown error is not reported
        // as a cancel.
        assertSame(boom, failure.getCause());
        assertFalse(failure.isCancelled());
    }

    @Test
    public void cancelBeforeItRunsStopsTheWork() throws Exception {
        // Fill the pool (at most 4 core threads) so the next call waits in the queue.
        final CountDownLatch release = new CountDownLatch(1);
        List<Recorder<Boolean>> blockers = new ArrayList<>();
        // Four blockers each hold a pool thread on the latch for at most five seconds, so the call
        // submitted next has to wait.
        for (int i = 0; i < 4; i++) {
            Recorder<Boolean> blocker = new Recorder<>();
            blockers.add(blocker);
            CoreManager.getTaskModule().submit(new Callable<Boolean>() {
                @Override public Boolean call() throws Exception {
                    return release.await(5, TimeUnit.SECONDS);
                }
            }).enqueue(blocker);
        }
        final AtomicBoolean ran = new AtomicBoolean();
        Recorder<String> recorder = new Recorder<>();
        Call<String> call = CoreManager.getTaskModule().submit(new Callable<String>() {
            @Override public String call() {
                ran.set(true);
                return "ran";
            }
        });
        call.enqueue(recorder);
        // Cancelled while still queued behind the blockers; the latch opens only afterwards.
        call.cancel();
        release.countDown();
        // Each blocker's await returns true once the latch opens, and waiting for all four frees
        // the pool before the cancelled call is checked.
        for (Recorder<Boolean> blocker : blockers) {
            waitFor(blocker, 1);
        }
        waitForOne(recorder);

        // ran stays false only if the cancel reached the call before a freed pool thread took it.
        assertFalse(ran.get());
        assertEquals(1, recorder.count());
        assertTrue(((Failure) recorder.outcomes.get(0)).isCancelled());

        // A call cancelled before enqueue never schedules its work either.
        Recorder<String> late = new Recorder<>();
        call.enqueue(late);
        // The outcome is read with no waiting, so the cancelled failure is delivered inside
        // enqueue itself.
        assertTrue(((Failure) late.outcomes.get(0)).isCancelled());
    }
}
