// Stand-in for ExoPlayer 2 (r2.5): local files, assets and content URIs, else the given (HTTP) factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The listener is ignored in this stub; ExoPlayer's factory hands it to each DefaultDataSource
     * it creates so that transfers are reported.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource base = baseDataSourceFactory.createDataSource();
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if (scheme == null || "file".equals(scheme)) {
                    if (uri.getPath() != null && uri.getPath().startsWith("/android_asset/")) {
                        return context.getAssets().open(uri.getPath().substring("/android_asset/".length()));
                    }
                    return new FileInputStream(uri.getPath());
                } else if ("asset".equals(scheme)) {
                    return context.getAssets().open(uri.getPath().substring(1));
                } else if ("content".equals(scheme)) {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    return in;
                }
                return base.open(uri);
            }
        };
    }
}
