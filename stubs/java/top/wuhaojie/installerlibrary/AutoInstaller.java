/*
 * Stand-in for top.wuhaojie.installerlibrary.AutoInstaller (wuhaojie's InstallerLibrary): not
 * served by any registry here, and the app's listener has seven callbacks. It downloads the APK on
 * a background thread and hands it to the system's package installer; the listener hears about it
 * on the main thread.
 */
package top.wuhaojie.installerlibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AutoInstaller {

    public interface OnStateChangedListener {
        void onStart();

        void onComplete();

        /** Asked by the library's accessibility-service mode, which this stand-in has not. */
        void onNeed2OpenService();

        /** The file can't be stored. */
        void needPermission();

        void fileDownloadError();

        /** The downloaded file is no APK. */
        void fileError();

        /** No package installer took the file. */
        void installError();
    }

    private static final String MIME_APK = "application/vnd.android.package-archive";
    private static AutoInstaller sDefault;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnStateChangedListener mListener;

    private AutoInstaller(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AutoInstaller getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new AutoInstaller(context);
        }
        return sDefault;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public void installFromUrl(final String httpUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(State.START);
                File dir = mContext.getExternalCacheDir();
                if (dir == null) {
                    post(State.NEED_PERMISSION);
                    return;
                }
                final File apk = new File(dir, "update.apk");
                State failure = download(httpUrl, apk);
                if (failure == null && !isApk(apk)) {
                    failure = State.FILE_ERROR;
                }
                if (failure != null) {
                    apk.delete();
                    post(failure);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(install(apk) ? State.COMPLETE : State.INSTALL_ERROR);
                    }
                });
            }
        }, "AutoInstaller").start();
    }

    /** Null when the file is stored whole, else the state to report. */
    private static State download(String httpUrl, File apk) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(httpUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return State.FILE_DOWNLOAD_ERROR;
            }
            in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(apk);
            } catch (IOException e) {
                return State.NEED_PERMISSION;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return State.FILE_DOWNLOAD_ERROR;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** An APK is a ZIP archive: it starts with "PK\3\4". */
    private static boolean isApk(File file) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private boolean install(File apk) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(apk), MIME_APK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file: URI may not leave the app while its StrictMode policy forbids it
        // (the default from target 24); the installer reads the file from the app's external cache.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    private enum State {START, COMPLETE, NEED_PERMISSION, FILE_DOWNLOAD_ERROR, FILE_ERROR, INSTALL_ERROR}

    private void post(final State state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(state);
            }
        });
    }

    private void deliver(State state) {
        OnStateChangedListener listener = mListener;
        if (listener == null) {
            return;
        }
        switch (state) {
            case START:
                listener.onStart();
                break;
            case COMPLETE:
                listener.onComplete();
                break;
            case NEED_PERMISSION:
                listener.needPermission();
                break;
            case FILE_DOWNLOAD_ERROR:
                listener.fileDownloadError();
                break;
            case FILE_ERROR:
                listener.fileError();
                break;
            default:
                listener.installError();
                break;
        }
    }
}
