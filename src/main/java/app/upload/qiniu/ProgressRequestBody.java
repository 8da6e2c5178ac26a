/*
 * Wraps an OkHttp RequestBody so that writing it reports progress. Length and media type come from
 * the wrapped body. writeTo routes the body's bytes through a forwarding sink that counts them and
 * calls the listener after each chunk.
 */
package app.upload.qiniu;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody delegate;
    private final ProgressListener listener;
    /**
     * Buffered counting sink of the latest writeTo call.
     */
    private BufferedSink sink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.delegate = requestBody;
        this.listener = progressListener;
    }

    /**
     * Bytes are counted only after super.write has passed them downstream. Example: a 1000-byte
     * body written as 600 then 400 gives (600, 1000, false) then (1000, 1000, true). If
     * contentLength returns -1 for an unknown length, total stays -1 and done is never true.
     */
    private Sink wrapSink(Sink downstream) {
        return new ForwardingSink(downstream) {
            public long written = 0;
            public long total = 0;

            @Override
            public void write(Buffer buffer, long bytes) throws IOException, IllegalStateException {
                super.write(buffer, bytes);
                if (this.total == 0) {
                    this.total = contentLength();
                }
                this.written = bytes + this.written;
                // The listener may be null; bytes are still forwarded.
                if (listener != null) {
                    listener.onProgress(this.written, this.total, this.written == this.total);
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return this.delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException, IllegalStateException {
        // Each writeTo call gets a counting sink over the sink it is given, counting from zero.
        this.sink = Okio.buffer(wrapSink(bufferedSink));
        this.delegate.writeTo(this.sink);
        // The buffer can still hold the body's tail; without the flush those bytes would be
        // neither written downstream nor counted.
        this.sink.flush();
    }
}
