// Stand-in for Fast Android Networking's ANRequest and its builders (a working replacement on OkHttp 3.12).
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.core.Core;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.ProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.androidnetworking.utils.ImageUtils;
import com.androidnetworking.utils.ResponseCloser;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

public class ANRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final List<ANRequest> running = new ArrayList<>();

    private Object tag;
    private ResponseType responseType;
    private volatile boolean cancelled;
    private Call call;
    private final String method;
    private final String url;
    private Priority priority = Priority.MEDIUM;
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<>();
    private final Map<String, File> multipartFiles = new LinkedHashMap<>();
    private JSONObject jsonBody;
    private boolean multipart;
    private String dirPath;
    private String fileName;
    private StringRequestListener stringRequestListener;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;
    private DownloadListener downloadListener;

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long progress, long total, long speed, boolean done) {
            if (isCancelled()) {
                return;
            }
            if (uploadProgressListener != null) {
                uploadProgressListener.onProgress(progress, total);
            }
            if (downloadProgressListener != null) {
                downloadProgressListener.onProgress(progress, total);
            }
        }
    };

    private ANRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public Object getTag() {
        return tag;
    }

    public ResponseType getResponseAs() {
        return responseType;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void register(Call call) {
        synchronized (running) {
            this.call = call;
            running.add(this);
        }
    }

    private void finish() {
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
        for (ANRequest request : snapshot()) {
            if (tag != null && tag.equals(request.tag)) {
                request.cancel();
            }
        }
    }

    public static void cancelAllRequests() {
        for (ANRequest request : snapshot()) {
            request.cancel();
        }
    }

    private static List<ANRequest> snapshot() {
        synchronized (running) {
            return new ArrayList<>(running);
        }
    }

    /**
     * Reads the body of an error response into the error.
     */
    public ANError processError(ANError error) {
        try {
            if (error.getResponse() != null && error.getResponse().body() != null) {
                error.setErrorBody(error.getResponse().body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return error;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    /**
     * Only string and download responses exist in this stub; the library also offers other
     * response forms such as getAsJSONObject and getAsObject.
     */
    public void getAsString(StringRequestListener listener) {
        stringRequestListener = listener;
        responseType = ResponseType.STRING;
        submit();
    }

    public void startDownload(DownloadListener listener) {
        downloadListener = listener;
        responseType = ResponseType.FILE;
        submit();
    }

    private void submit() {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            register(null);
            deliver(ANResponse.<String>failed(ImageUtils.withConnectionError(
                    new ANError(new IOException("unexpected url: " + url)))));
            return;
        }
        final Call call = AndroidNetworking.getClient().newCall(buildRequest(httpUrl));
        register(call);
        Core.getInstance().getExecutorSupplier().forNetworkTasks().execute(new Runnable() {
            @Override
            public void run() {
                execute(call);
            }
        });
    }

    private Request buildRequest(HttpUrl httpUrl) {
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        RequestBody body = null;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : multipartFiles.entrySet()) {
                File file = entry.getValue();
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(ImageUtils.getMimeType(file.getName())), file));
            }
            body = builder.build();
        } else if (jsonBody != null) {
            body = RequestBody.create(JSON_MEDIA_TYPE, jsonBody.toString());
        } else if (!"GET".equals(method)) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            body = builder.build();
        }
        if (body != null && uploadProgressListener != null) {
            body = new ProgressRequestBody(body, progressListener);
        }
        return new Request.Builder().url(urlBuilder.build()).method(method, body).build();
    }

    private void execute(Call call) {
        Response response = null;
        try {
            response = call.execute();
            if (response.code() >= 400) {
                deliver(ANResponse.<String>failed(ImageUtils.withResponseError(new ANError(response), this, response.code())));
            } else if (responseType == ResponseType.FILE) {
                Response saved = response;
                if (downloadProgressListener != null) {
                    saved = response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
                }
                ImageUtils.saveToFile(saved, dirPath, fileName);
                deliver(ANResponse.<String>success(null));
            } else {
                deliver(ANResponse.success(response.body().string()));
            }
        } catch (IOException e) {
            deliver(ANResponse.<String>failed(ImageUtils.withConnectionError(new ANError(e))));
        } finally {
            ResponseCloser.closeBody(response, this);
        }
    }

    private void deliver(final ANResponse<String> result) {
        Core.getInstance().getExecutorSupplier().forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                finish();
                if (isCancelled()) {
                    return;
                }
                if (result.isSuccess()) {
                    if (stringRequestListener != null) {
                        stringRequestListener.onResponse(result.getResult());
                    } else if (downloadListener != null) {
                        downloadListener.onDownloadComplete();
                    }
                } else {
                    ANError error = result.getError();
                    if (stringRequestListener != null) {
                        stringRequestListener.onError(error);
                    } else if (downloadListener != null) {
                        downloadListener.onError(error);
                    }
                }
            }
        });
    }

    private static long speed(long bytes, long startMillis) {
        return bytes * 1000 / Math.max(1, System.currentTimeMillis() - startMillis);
    }

    private static final class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    ImageUtils.notifyProgress(listener, written, total, speed(written, start), written == total);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    private static final class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final BufferedSource source;

        ProgressResponseBody(final ResponseBody body, final ProgressListener listener) {
            this.body = body;
            final long start = System.currentTimeMillis();
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    read += count != -1 ? count : 0;
                    ImageUtils.notifyProgress(listener, read, body.contentLength(), speed(read, start), count == -1);
                    return count;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }

    abstract static class Builder<B extends Builder<B>> {

        final ANRequest request;

        Builder(String url, String method) {
            request = new ANRequest(url, method);
        }

        @SuppressWarnings("unchecked")
        public B setTag(Object tag) {
            request.tag = tag;
            return (B) this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class GetRequestBuilder extends Builder<GetRequestBuilder> {

        public GetRequestBuilder(String url) {
            super(url, "GET");
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            request.queryParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder addQueryParameter(Map<String, String> queryParameterMap) {
            if (queryParameterMap != null) {
                request.queryParameters.putAll(queryParameterMap);
            }
            return this;
        }
    }

    public static class PostRequestBuilder extends Builder<PostRequestBuilder> {

        public PostRequestBuilder(String url, String method) {
            super(url, method);
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> bodyParameterMap) {
            if (bodyParameterMap != null) {
                request.bodyParameters.putAll(bodyParameterMap);
            }
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            request.jsonBody = jsonObject;
            return this;
        }
    }

    public static class PutRequestBuilder extends PostRequestBuilder {

        public PutRequestBuilder(String url) {
            super(url, "PUT");
        }
    }

    public static class MultiPartBuilder extends Builder<MultiPartBuilder> {

        public MultiPartBuilder(String url) {
            super(url, "POST");
            request.multipart = true;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            request.multipartFiles.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(Map<String, String> multiPartParameterMap) {
            if (multiPartParameterMap != null) {
                request.bodyParameters.putAll(multiPartParameterMap);
            }
            return this;
        }
    }

    public static class DownloadBuilder extends Builder<DownloadBuilder> {

        public DownloadBuilder(String url, String dirPath, String fileName) {
            super(url, "GET");
            request.dirPath = dirPath;
            request.fileName = fileName;
        }

        /**
         * The priority is stored but never read in this stub; the library uses it to order its
         * queued requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            request.priority = priority;
            return this;
        }
    }
}
