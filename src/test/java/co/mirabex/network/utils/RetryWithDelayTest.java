/*
 * Checks RetryWithDelay as a retryWhen handler in RxJava 1 and RxJava 2: a source failing a set
 * number of times must answer after delayed retries, must end with its own error once retries run
 * out, and must fail with IllegalArgumentException for a negative retry count.
 */
package co.mirabex.network.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryWithDelayTest {
    /**
     * JUnit 4 builds a new instance for each test, so this count and start begin anew per test
     * method.
     */
    private final AtomicInteger subscriptions = new AtomicInteger();
    private final long start = System.nanoTime();

    private Callable<String> failing(int failures) {
        return () -> {
            // For example, failing(2) throws on subscriptions 1 and 2 and answers on 3.
            if (subscriptions.incrementAndGet() <= failures) {
                throw new IOException();
            }
            return "answer";
        };
    }

    private void assertAnsweredAfterTwoDelays(String value) {
        assertEquals("answer", value);
        assertEquals(3, subscriptions.get());
        // Two retries with RetryWithDelay(3, 1) must take at least 2000000000 ns, that is two
        // seconds, since the instance was built.
        assertTrue(System.nanoTime() - start >= 2000000000L);
    }

    @Test
    public void rxJava1RetriesAfterDelay() {
        assertAnsweredAfterTwoDelays(rx.Observable.fromCallable(failing(2))
                .retryWhen(new RetryWithDelay(3, 1)).toBlocking().single());
    }

    @Test
    public void rxJava2RetriesAfterDelay() {
        assertAnsweredAfterTwoDelays(io.reactivex.Observable.fromCallable(failing(2))
                .retryWhen(new RetryWithDelay(3, 1)).blockingSingle());
    }

    @Test
    public void endsWithErrorWhenRetriesRunOutOrAreNegative() throws Exception {
        rx.Observable.fromCallable(failing(9)).retryWhen(new RetryWithDelay(1, 0)).test()
                .awaitTerminalEvent().assertError(IOException.class);
        io.reactivex.Observable.fromCallable(failing(9)).retryWhen(new RetryWithDelay(1, 0)).test()
                .await().assertError(IOException.class);
        // Each chain subscribes once and retries once before failing, all within failing(9),
        // giving 2 + 2 = 4.
        assertEquals(4, subscriptions.get());
        // Here the handler itself must end the chain with IllegalArgumentException instead of the
        // source's IOException.
        rx.Observable.fromCallable(failing(1)).retryWhen(new RetryWithDelay(-1, 0)).test()
                .assertError(IllegalArgumentException.class);
        io.reactivex.Observable.fromCallable(failing(1)).retryWhen(new RetryWithDelay(-1, 0)).test()
                .assertError(IllegalArgumentException.class);
    }
}
