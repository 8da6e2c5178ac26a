/*
 * Makes HTTP GET requests through one shared OkHttp client. It either saves a response body to a
 * file, with progress and cancel support, or reads a whole body as UTF-8 text. Each public method
 * first moves its work onto TaskExecutor and then enqueues the call, so callbacks arrive on
 * OkHttp's callback threads and never on the caller's thread. In both methods, an unsuccessful or
 * throwing response falls through to onFailure(null, null), so network errors and bad responses
 * end in the same callback.
 */
package app.download;

import android.text.TextUtils;

import app.dialog2.TaskExecutor;
import app.net.callback.ProgressListener;
import app.net.callback.ProgressResponseBody;
import app.net.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    private static final String tag = "a";

    /**
     * Single client for the process. newBuilder below derives per-call clients that, in OkHttp,
     * share its connection pool and dispatcher.
     */
    private final static OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Writes the body at url into file. An empty url calls onFail without any request. Success
     * ends in onProgress(written, written, true); cancellation, a null or non-2xx response or any exception
     * ends in onFail.
     */
    public static void downloadFile(final String url, final File file, final ProgressListener listener) {
        // Setup runs on TaskExecutor, so this method returns at once.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    listener.onFail();
                    return;
                }
                Request request = new Request.Builder()
                        .addHeader("content-type", "UTF-8")
                        .url(url)
                        .build();
                // A separate client copy is built for each download, so the progress interceptor
                // applies only to this request and the shared client is not changed.
                getClient()
                        .newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Response originalResponse = chain.proceed(chain.request());
                                // Replaces the response body with a ProgressResponseBody built on
                                // the same listener, so the stream read in onResponse goes through
                                // that wrapper.
                                return originalResponse.newBuilder()
                                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                                        .build();
                            }
                        })
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                    // Called directly on network errors, and with null arguments
                                    // from onResponse for every other failure.
                                    listener.onFail();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response != null && response.isSuccessful()) {
                                    try {
                                        InputStream is = response.body().byteStream();
                                        FileOutputStream fos = new FileOutputStream(file);
                                        // written counts bytes actually written. It is reported as both
                                        // current and total at the end, so a 20000-byte body gives
                                        // onProgress(20000, 20000, true).
                                        long written = 0;
                                        // Reads in 8 KB chunks. The cancel flag is checked after
                                        // each read and before the write, so once cancelled, the
                                        // chunk just read is dropped and nothing more is written.
                                        byte[] buff = new byte[1024 * 8];
                                        while (true) {
                                            int read = is.read(buff);
                                            if (-1 == read) break;
                                            if (listener.isCancelled()) {
                                                break;
                                            }
                                            fos.write(buff, 0, read);
                                            written += read;
                                        }

                                        // Cancellation reports onFail and skips the final progress
                                        // call; bytes already written stay in the file.
                                        if (listener.isCancelled()) {
                                            listener.onFail();
                                        } else {
                                            fos.flush();
                                            fos.close();
                                            is.close();
                                            listener.onProgress(written, written, true);
                                        }
                                        // Returning here skips the failure call below. Only a null or
                                        // non-2xx response or a caught exception reaches it.
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each failing response reaches listener.onFail through the same
                                // callback as a network error.
                                onFailure(null, null);
                            }
                        });
            }
        });
    }

    /**
     * Reads the whole body at url and delivers it as one string. On success onResult receives it
     * and onFinished is not called. An empty url, a network error, a non-2xx response or a read
     * failure calls only onFinished, so onFinished alone means no text arrived.
     */
    public static void fetchText(final String url, final StringCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    callback.onFinished();
                    return;
                }
                Request request = new Request.Builder()
                        .addHeader("content-type", "UTF-8")
                        .url(url)
                        .build();
                // No interceptor here; the built client has the same settings as the shared one.
                getClient().newBuilder()
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                callback.onFinished();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response != null && response.isSuccessful()) {
                                    // If reading or onResult throws, the exception is printed and
                                    // onFinished follows.
                                    try {
                                        InputStream is = response.body().byteStream();
                                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                                        // The body is collected as raw bytes and decoded once at
                                        // the end, so a multi-byte UTF-8 character split across
                                        // two 2048-byte reads still decodes correctly.
                                        byte[] buff = new byte[2048];
                                        while (true) {
                                            int read = is.read(buff);
                                            if (-1 == read) break;
                                            os.write(buff, 0, read);
                                        }
                                        os.flush();
                                        byte[] data = os.toByteArray();
                                        os.close();
                                        is.close();
                                        callback.onResult(new String(data, 0, data.length, Charset.forName("UTF-8")));
                                        return;
                                    } catch (Exception e) {
                                    e.printStackTrace();
                                    }
                                }
                                // Every failed case ends here and reaches onFinished through
                                // onFailure.
                                onFailure(null, null);
                            }
                        });
            }
        });
    }
}
