/*
 * Downloads a URL into a named file in a given directory and reports progress, success or failure
 * to a listener. A single lazily built OkHttp client is shared by all downloads; it runs the
 * cookie-adding interceptor and ReceivedCookiesInterceptor on each request. download enqueues the
 * call and returns at once, so every listener callback runs later on an OkHttp worker thread, not
 * the caller's. Two static helpers test whether a path exists and delete one regular file.
 */
package com.fendazo.boardroom.utils.network;

import android.util.Log;

import com.fendazo.boardroom.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description:文件下载类
 */

public class DownloadUtil {

    /**
     * Created on the first get() call and reused by every later call.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
       
        // Each of connect, read and write may take up to 120 seconds; a timeout ends the call with
        // an IOException that reaches onDownloadFailed.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor())
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
    }


    /**
     * @param url 下载连接
     * @param saveDir 储存下载文件的目录
     * @param fileName 下载文件的文件名
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir,final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // Listeners that touch the UI must switch threads themselves, since these callbacks do not
        // run on the thread that called download.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = saveDir;
                // Parent directories are created as needed; if creation fails, the
                // FileOutputStream constructor below throws and the error goes to
                // onDownloadFailed.
                File file = new File(savePath);
                if (!file.exists()){
                    file.mkdirs();
                }
                File desFile = new File(savePath,fileName);
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception, so an error body is never
                    // written to the file and the listener gets onDownloadFailed instead.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected HTTP status " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, so such downloads
                    // report no progress, only success or failure.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(desFile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far. For example, 1024 of 4096 gives 0.25 ×
                        // 100 = 25. When the length is known, it is reported once per read of up
                        // to 2048 bytes.
                        if (total > 0) {
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中(进度)
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(desFile);
                } catch (Exception e) {
                    // Any exception from the status check, the file open, a read or a write ends
                    // here; a partly written file is left on disk.
                    listener.onDownloadFailed(e);
                } finally {
                    // Each stream is closed in its own try, so a failure closing one does not skip
                    // the other; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**判断文件是否存在*/
    public static boolean fileIsExists(String strFile) {
        // Returns true only when the path exists; a null path makes the File constructor throw,
        // which is caught and gives false.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        // Missing paths and directories both return false, because only regular files are deleted.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("TAG","删除单个文件成功");
                return true;
            } else {
                LogUtil.e("TAG","删除单个文件失败");
                return false;
            }
        } else {
            LogUtil.e("TAG","删除单个文件失败，不存在");
            return false;
        }
    }


    /**
     * onDownloading receives an int percent and is called only when the response length is known;
     * onDownloadSuccess receives the file that was written.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);
        void onDownloading(int progress);
        void onDownloadFailed(Exception e);
    }
}
