/*
 * Wraps an OkHttp response body so that every read through its source reports a running byte total
 * to a listener. The wrapped body still supplies the content type, the length and the close.
 * source() builds one buffered forwarding source lazily and returns that same instance on every
 * later call, so the running total covers the whole body. Reports come on whatever thread reads
 * the body.
 */
package com.yx.basic.model.http.engine.https;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports how much of it has been read.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /**
         * contentLength is -1 when the server did not say; done is true once the body is read.
         */
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public synchronized BufferedSource source() {
        // The synchronized lazy creation means two callers never get different sources with
        // separate totals.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // End of stream returns -1, which would shrink the total, so it counts as 0.
                    // That last call reports done=true with the total unchanged: for a 100-byte
                    // body read as 64, then 36, then -1, the reports are 64, 100, and 100 with
                    // done.
                    total += read == -1 ? 0 : read;
                    listener.onProgress(total, contentLength(), read == -1);
                    return read;
                }
            });
        }
        return source;
    }

    @Override
    public void close() {
        body.close();
    }
}
