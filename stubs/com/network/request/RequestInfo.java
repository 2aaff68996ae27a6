// Stand-in for the networking library's request base (Fast Android Networking replacement): tag, cancel, errors.
package com.network.request;

import com.network.error.ErrorInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class RequestInfo {

    private static final List<RequestInfo> running = new ArrayList<>();

    protected Object tag;
    protected ResponseSource responseSource;
    private volatile boolean cancelled;
    private Call call;

    public Object getTag() {
        return tag;
    }

    public ResponseSource getResponseSource() {
        return responseSource;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void register(Call call) {
        synchronized (running) {
            this.call = call;
            running.add(this);
        }
    }

    protected void finish() {
        synchronized (running) {
            running.remove(this);
        }
    }

    /**
     * A cancelled request delivers nothing more to its listeners.
     */
    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    public static void cancelByTag(Object tag) {
        for (RequestInfo request : snapshot()) {
            if (tag != null && tag.equals(request.tag)) {
                request.cancel();
            }
        }
    }

    public static void cancelAllRequests() {
        for (RequestInfo request : snapshot()) {
            request.cancel();
        }
    }

    private static List<RequestInfo> snapshot() {
        synchronized (running) {
            return new ArrayList<>(running);
        }
    }

    /**
     * Reads the body of an error response into the error.
     */
    public ErrorInfo processError(ErrorInfo error) {
        try {
            if (error.getResponse() != null && error.getResponse().body() != null) {
                error.setErrorBody(error.getResponse().body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }
}
