package com.kwai.network.core;

/**
 * One step of an ad process chain; it completes or fails the callback. Java, so that Kotlin steps
 * may take the step result as R or R?.
 */
public interface AdProcessor<T, R> {
    void process(AdContext<T> context, ResultCallback<T, ProcessResult<R>> callback);

    /**
     * By default each step logs under its own class's simple name.
     */
    default String getTag() {
        return getClass().getSimpleName();
    }
}
