import co.mirabex.network.utils.RetryWithDelay;

import java.io.IOException;
import java.util.concurrent.Callable;

public class Example {
    private static int attempts;

    private static Callable<String> source() {
        attempts = 0;
        return () -> {
            System.out.println("attempt " + ++attempts);
            if (attempts <= 2) {
                throw new IOException("failed");
            }
            return "answer";
        };
    }

    public static void main(String[] args) {
        System.out.println("RxJava 1: " + rx.Observable.fromCallable(source())
                .retryWhen(new RetryWithDelay(3, 1)).toBlocking().single());
        System.out.println("RxJava 2: " + io.reactivex.Observable.fromCallable(source())
                .retryWhen(new RetryWithDelay(3, 1)).blockingSingle());
    }
}
