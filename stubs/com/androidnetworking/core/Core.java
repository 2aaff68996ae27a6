// Stand-in for Fast Android Networking's Core, the executor holder (a working replacement on OkHttp).
package com.androidnetworking.core;

public class Core {

    private static Core instance;

    private final ExecutorSupplier executorSupplier = new ExecutorSupplier();

    public static synchronized Core getInstance() {
        if (instance == null) {
            instance = new Core();
        }
        return instance;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }
}
