/*
 * Runs one source that fails until every third call through RetryWithDelay, first under RxJava 1
 * and then under RxJava 2, printing each attempt and both answers.
 */
import co.mirabex.network.utils.RetryWithDelay;

import java.io.IOException;

public class Example {
    private static int attempts;

    private static String source() throws IOException {
        System.out.println("attempt " + ++attempts);
        // Attempts is shared by both runs, so calls 1 and 2 fail and 3 answers for RxJava 1, then
        // calls 4 and 5 fail and 6 answers for RxJava 2.
        if (attempts % 3 > 0) {
            throw new IOException();
        }
        return "answer";
    }

    public static void main(String[] args) {
        System.out.println("RxJava 1: " + rx.Observable.fromCallable(Example::source)
                .retryWhen(new RetryWithDelay(3, 1)).toBlocking().single());
        System.out.println("RxJava 2: " + io.reactivex.Observable.fromCallable(Example::source)
                .retryWhen(new RetryWithDelay(3, 1)).blockingSingle());
    }
}
