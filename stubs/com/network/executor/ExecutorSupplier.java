// Stand-in for the networking library's executors (Fast Android Networking replacement).
package com.network.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorSupplier {

    private final ExecutorService networkExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "networking");
            thread.setDaemon(true);
            return thread;
        }
    });

    // Callbacks run on the main thread, since the callers touch views.
    private final Executor callbackExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    };

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }
}
