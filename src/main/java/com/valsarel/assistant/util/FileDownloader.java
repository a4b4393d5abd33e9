/*
 * Fetches a URL asynchronously with a client from HttpClient and streams the body into
 * dir/fileName. It reports progress, the finished file or an error. OkHttp runs its callback on a
 * background thread, and every listener call is posted to a main-looper Handler, so listeners may
 * touch views. The one shared instance keeps no state for any single download, so several
 * downloads can run at once.
 */
package com.valsarel.assistant.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.api.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp into a folder. The listener's calls run on the main thread.
 */
public class FileDownloader {
    private static final FileDownloader instance = new FileDownloader();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(File file);

        void onError(Exception e);
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    public void download(String url, String dir, String fileName, DownloadListener listener) {
        Request request;
        // A malformed URL makes the builder throw. The listener still gets onError on the main
        // thread, and no request is sent.
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            main.post(() -> listener.onError(e));
            return;
        }
        new HttpClient().createClient(30000L).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path. A non-2xx status is turned
                // into an IOException so that it takes the same onError route.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File folder = new File(dir);
                    // An existing directory is used as it is. Otherwise mkdirs must succeed, or
                    // the download ends in onError.
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    File file = new File(folder, fileName);
                    // OkHttp gives -1 here when the server sends no length.
                    long total = body.contentLength();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Example: with total 200000 and done 50000, the sum is
                            // 50000*100/200000 = 25. The long multiply keeps large files from
                            // overflowing int. When the length is unknown, progress stays 0.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // A post is made only when the whole percent changes, not for every 8
                            // KB chunk, so the main thread is not flooded.
                            if (progress != shown) {
                                shown = progress;
                                main.post(() -> listener.onProgress(progress));
                            }
                        }
                    }
                    // This line is reached only after both streams have closed, so the file is
                    // fully written when onSuccess runs.
                    main.post(() -> listener.onSuccess(file));
                } catch (Exception e) {
                    main.post(() -> listener.onError(e));
                }
            }
        });
    }
}
