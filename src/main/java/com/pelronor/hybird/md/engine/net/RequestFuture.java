/*
 * Lets a caller block on an asynchronous request. The same object serves as both success and error
 * callback, and get waits on its monitor until one of them records an outcome and calls notifyAll.
 * setRequest links the request so that cancel and isCancelled can reach it.
 */
package com.pelronor.hybird.md.engine.net;

import com.pelronor.hybird.md.engine.net.RequestError;
import com.pelronor.hybird.md.engine.net.RequestErrorCallback;
import com.pelronor.hybird.md.engine.net.RequestTask;
import com.pelronor.hybird.md.engine.net.ResponseCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements RequestErrorCallback, ResponseCallback<T>, Future<T> {
    private boolean done = false;
    private T result;
    private RequestError error;
    private RequestTask<?> request;

    public static <E> RequestFuture<E> create() {
        return new RequestFuture<E>();
    }

    private RequestFuture() {
    }

    /**
     * An error recorded earlier wins over a result. Null waits with no limit, a positive value
     * waits up to that many milliseconds, and zero or less does not wait at all.
     */
    private synchronized T waitForResult(Long timeoutMs) throws InterruptedException,
            ExecutionException, TimeoutException {
        if (this.error != null) {
            throw new ExecutionException(this.error);
        } else if (this.done) {
            return this.result;
        }

        if (timeoutMs == null) {
            this.wait(0);
        } else if (timeoutMs > 0) {
            this.wait(timeoutMs);
        }

        if (this.error != null) {
            throw new ExecutionException(this.error);
        } else if (!this.done) {
            throw new TimeoutException();
        }

        return this.result;
    }

    @Override
    public synchronized void onErrorResponse(RequestError error) {
        this.error = error;
        this.notifyAll();
    }

    public void setRequest(RequestTask<?> request) {
        this.request = request;
    }

    @Override
    public synchronized void onResponse(T response) {
        this.done = true;
        this.result = response;
        this.notifyAll();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when no request is linked or the outcome is already known, cancellation
        // included; mayInterruptIfRunning is not used.
        if (this.request == null || this.isDone()) {
            return false;
        } else {
            request.cancel();
            return true;
        }
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return waitForResult(null);
        } catch (TimeoutException e) {
            // get() cannot declare TimeoutException, so a wait that ends without an outcome
            // surfaces as an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Example: get(2, SECONDS) waits up to 2000 ms.
        return waitForResult(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    @Override
    public boolean isCancelled() {
        return this.request == null ? false : this.request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return this.done || this.error != null || isCancelled();
    }
}
