/*
 * Runs on the IntentService worker thread. It streams the file named by the "apkUrl" extra into
 * update.apk in the app-specific external files directory, or in the cache directory when that is
 * unavailable. It then starts the package installer on that file. Any error during the download is
 * logged and ends the work without starting the installer.
 */
package net.obdatix.obdatix.ui.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obdatix.obdatix.util.BuglyFileProvider;

/**
 * Downloads the apk named by the "apkUrl" extra into the app's own storage and hands it to the
 * system installer.
 */
public class DownloadApkService extends IntentService {
    private static final String TAG = "DownloadApkService";
    /**
     * Must match the authority the file provider is declared with in the manifest, or
     * getUriForFile cannot resolve the file.
     */
    private static final String AUTHORITY = "net.obdatix.obdatix.fileProvider";

    public DownloadApkService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra("apkUrl");
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The same name is used each time, so a new download overwrites the previous one.
        File apk = new File(dir, "update.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(apk)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                // Try-with-resources closes both streams before the connection is disconnected.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "download error", e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7 a file:// uri may not leave the app; the provider hands out a content uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = BuglyFileProvider.getUriForFile(this, AUTHORITY, apk);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
