/*
 * Builds the error-handler stream for RxJava 1 and RxJava 2 retries, in the shape retryWhen takes.
 * Each incoming error is delayed, then zipped with an attempt counter. The counter runs from 1 to
 * MAX_RETRIES and then one extra value, MAX_RETRIES + 1. An emitted counter lets the source
 * resubscribe, while a rethrown error ends the retrying with that error.
 */
package co.mirabex.network.utils;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Retry function that resubscribes after a delay, up to a maximum number of attempts
 */

public class RetryWithDelay implements
        Func1<rx.Observable<? extends Throwable>, rx.Observable<?>>,
        Function<io.reactivex.Observable<? extends Throwable>, io.reactivex.Observable<?>> {
    private final int MAX_RETRIES;
    private final int DELAY_DURATION; // Duration of delay before new attempt in seconds
    private final int START_RETRY;

    public RetryWithDelay(final int maxRetries, final int delayDurationInSeconds) {
        this.MAX_RETRIES = maxRetries;
        this.DELAY_DURATION = delayDurationInSeconds;
        this.START_RETRY = 1;
    }

    @Override
    public rx.Observable<?> call(rx.Observable<? extends Throwable> observable) {
        // With maxRetries 3 and delay 2, errors one to three each wait 2 seconds and emit 1, 2 and
        // 3. The fourth error waits and pairs with 4, so it is rethrown.
        return observable
                .delay(DELAY_DURATION, TimeUnit.SECONDS)
                .zipWith(Observable.range(START_RETRY, MAX_RETRIES).concatWith(Observable.just(MAX_RETRIES + 1)), new Func2<Throwable, Integer, Integer>() {
                    @Override
                    public Integer call(Throwable throwable, Integer integer) {
                        // An unknown host is not retried: forcing the counter past the limit
                        // rethrows on the first such error, still after the delay.
                        if (throwable instanceof UnknownHostException) {
                            integer = MAX_RETRIES + 1;
                        }
                        if (integer > MAX_RETRIES) {
                            rethrow(throwable);
                        }
                        return integer;
                    }
                });
    }

    @Override
    public io.reactivex.Observable<?> apply(io.reactivex.Observable<? extends Throwable> observable) throws Exception {
        // Same pipeline as the RxJava 1 version, built with the RxJava 2 types.
        return observable
                .delay(DELAY_DURATION, TimeUnit.SECONDS)
                .zipWith(io.reactivex.Observable.range(START_RETRY, MAX_RETRIES).concatWith(io.reactivex.Observable.just(MAX_RETRIES + 1)), new BiFunction<Throwable, Integer, Integer>() {
                    @Override
                    public Integer apply(Throwable throwable, Integer integer) throws Exception {
                        if (throwable instanceof UnknownHostException) {
                            integer = MAX_RETRIES + 1;
                        }
                        if (integer > MAX_RETRIES) {
                            rethrow(throwable);
                        }
                        return integer;
                    }
                });
    }

    /**
     * The unchecked cast to an erased type parameter lets any Throwable, checked or not, leave the
     * zip function unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
