// Stand-in for the networking library's executor holder (Fast Android Networking replacement).
package com.network.executor;

public class TaskExecutors {

    private static TaskExecutors instance;

    private final ExecutorSupplier executors = new ExecutorSupplier();

    public static synchronized TaskExecutors getInstance() {
        if (instance == null) {
            instance = new TaskExecutors();
        }
        return instance;
    }

    public ExecutorSupplier getExecutors() {
        return executors;
    }
}
