/*
 * Wraps an OkHttp response body so that each read from its source reports the running byte count
 * to a ProgressListener. The wrapped source is built on first use and reused, so every caller of
 * source reads through the same counter.
 */
package app.net.callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public static final String TAG = ProgressResponseBody.class.getName();
    private ResponseBody delegate;
    private ProgressListener listener;
    private boolean consumed;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.delegate = responseBody;
        this.listener = progressListener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            public long totalBytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream (-1) adds nothing and triggers no callback; isDone is passed as
                // false on every call here.
                totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                if (bytesRead != -1 && listener != null) {
                    // contentLength comes from the delegate and is -1 when the length is unknown.
                    listener.onProgress(totalBytesRead, contentLength(), false);
                }
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once: wrapping again would start a new count from zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }
}
