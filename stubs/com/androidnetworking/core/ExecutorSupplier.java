// Stand-in for Fast Android Networking's ExecutorSupplier (a working replacement on OkHttp).
package com.androidnetworking.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorSupplier {

    /**
     * Unbounded and ignores priority, unlike the library's bounded priority pool.
     */
    private final ExecutorService networkExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "networking");
            thread.setDaemon(true);
            return thread;
        }
    });

    // Callbacks run on the main thread, since the callers touch views.
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    };

    public Executor forNetworkTasks() {
        return networkExecutor;
    }

    public Executor forMainThreadTasks() {
        return mainThreadExecutor;
    }
}
