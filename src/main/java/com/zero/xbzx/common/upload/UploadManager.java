/*
 * Sends files to the server's upload endpoints as multipart POSTs through an API made by
 * RetrofitHelper, so the base URL and session header apply there too. Both uploads run on the io
 * scheduler, pass the envelope through ResultUtils so a code other than success becomes a
 * ResultException, and deliver the result or the failure on the main thread. The single-file
 * upload wraps its body in ProgressRequestBody, which counts bytes as OkHttp writes them and posts
 * each fraction to the main thread before the result arrives.
 */
package com.zero.xbzx.common.upload;

import com.zero.xbzx.App;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Uploads pictures and videos to the server's file store (multipart POST) and hands back the
 * URLs the server gives them. Callbacks run on the main thread.
 */
public class UploadManager {
    /**
     * Volatile so that a thread seeing a non-null instance in the double-checked locking below
     * also sees it fully constructed.
     */
    private static volatile UploadManager instance;

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /** Uploads pictures into the default "images" folder. */
    public void upload(List<File> files, ArtsUploadCallback callback) {
        uploadFiles(files, "images", callback);
    }

    /** Uploads files into {@code folder}; the callback gets their URLs in the same order. */
    public void uploadFiles(List<File> files, String folder, ArtsUploadCallback callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : files) {
            // Every file becomes a part under the same form name "files" and carries its own file
            // name; an empty list still sends a request holding only the folder part.
            parts.add(MultipartBody.Part.createFormData("files", file.getName(),
                    RequestBody.create(mediaType(file), file)));
        }
        // The folder travels as its own text/plain part; a server code other than success reaches
        // onFailure as a ResultException and never onSuccess.
        RetrofitHelper.create(UploadApi.class)
                .uploadFiles(RequestBody.create(MediaType.parse("text/plain"), folder), parts)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> callback.onSuccess(response.getResult()), callback::onFailure);
    }

    /** Uploads one file under {@code name}, reporting progress from 0 to 1; the callback gets its URL. */
    public void uploadFile(File file, String name, VideoUploadCallback callback) {
        // The listener runs on the thread that writes the request body, so each progress value is
        // posted to the main handler before the callback sees it.
        RequestBody body = new ProgressRequestBody(RequestBody.create(mediaType(file), file),
                progress -> App.instance().mainHandler().post(() -> callback.onProgress(progress)));
        RetrofitHelper.create(UploadApi.class)
                .uploadFile(MultipartBody.Part.createFormData("file", name, body))
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> callback.onSuccess(response.getResult()), callback::onFailure);
    }

    private static MediaType mediaType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // Fallback for names the JDK's type table does not know: "clip.mp4" becomes video/mp4, and
        // any other unknown name is sent as application/octet-stream.
        if (type == null && file.getName().toLowerCase().endsWith(".mp4")) {
            type = "video/mp4";
        }
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    public interface ArtsUploadCallback {
        void onSuccess(List<String> urls);

        void onFailure(Throwable error);
    }

    public interface VideoUploadCallback {
        void onSuccess(String url);

        void onFailure(Throwable error);

        void onProgress(double progress);
    }

    /**
     * The paths have no leading slash, so they resolve under the whole base URL path, which
     * RetrofitHelper always ends with "/".
     */
    interface UploadApi {
        @Multipart
        @POST("xueba/upload/files")
        Observable<ResultResponse<List<String>>> uploadFiles(@Part("folder") RequestBody folder,
                                                             @Part List<MultipartBody.Part> files);

        @Multipart
        @POST("xueba/upload/file")
        Observable<ResultResponse<String>> uploadFile(@Part MultipartBody.Part file);
    }

    private interface ProgressListener {
        void onProgress(double progress);
    }

    /** Passes a body through and reports the share of its bytes written so far. */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once per write; when the length is unknown (-1) or zero, no progress is
            // reported at all.
            final long total = contentLength();
            // A new counting sink is made on each writeTo call, so if the body is written again
            // the count starts over from zero.
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        // Example: for a 2,000,000-byte file, once 500,000 bytes have passed
                        // through, the listener gets 0.25, and the last write gives 1.0.
                        listener.onProgress((double) written / total);
                    }
                }
            };
            // Bytes reach the counting sink in chunks as this buffer passes them on, so progress
            // moves in steps rather than byte by byte.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Without this flush the bytes still held in the buffer would not reach the request
            // sink, and progress would stop short of 1.0.
            buffered.flush();
        }
    }
}
