/*
 * AsyncTask that downloads one file. onPreExecute shows a progress dialog from 0 to 100.
 * doInBackground streams the URL into saveFilePath/saveFileName and publishes percentages.
 * onPostExecute closes the dialog, starts the installer for an .apk, then calls the callback.
 * release cancels the task, and a cancelled AsyncTask does not run onPostExecute, so neither the
 * installer nor the callback follows.
 */
package com.norvevex.haloha.assist.down;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.velrinix.engine.application.manager.ConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (the new APK) while a progress dialog shows the percentage. When the file is
 * complete the callback is told, and an APK is handed to the package installer.
 */
public class DownlaodTask extends AsyncTask<RequestFileInfo, Integer, File> {

    /**
     * Held until release clears it; used to build the dialog and start the installer.
     */
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private DownloadCallback mDownloadCallback;

    public DownlaodTask(Activity activity) {
        mActivity = activity;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        mDownloadCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // The back key cannot close the dialog, so only dismissDialog removes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.download"));
        mProgressDialog.show();
    }

    /**
     * Returns the saved file, or null when the download failed or was cancelled; a partial file
     * is deleted.
     */
    @Override
    protected File doInBackground(RequestFileInfo... infos) {
        // Only the first info is used; extra arguments are ignored.
        RequestFileInfo info = infos[0];
        File dir = new File(info.saveFilePath);
        // The mkdirs result is ignored; if the directory cannot be made, FileOutputStream throws
        // and the catch returns null.
        dir.mkdirs();
        File file = new File(dir, info.saveFileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.fileUrl).openConnection();
            // Is -1 when the server sends no length, in which case no progress is published and
            // the bar stays at 0.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per buffer, so a cancel stops the copy at the next read.
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        // done is a long so that done * 100 cannot overflow: a 30 MB file gives
                        // about 3,000,000,000, beyond the int range.
                        publishProgress((int) (done * 100 / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes whatever part of the file was written before the failure.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A cancel leaves the loop without an exception, so the partial file is deleted here
        // instead.
        if (isCancelled()) {
            file.delete();
            return null;
        }
        return file;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        dismissDialog();
        // mActivity is null after release, which stops both the installer and the callback.
        if (file == null || mActivity == null) {
            return;
        }
        // Only an .apk name starts the installer; the callback runs for any completed file.
        if (file.getName().endsWith(".apk")) {
            install(file);
        }
        if (mDownloadCallback != null) {
            mDownloadCallback.onCompleted();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed in case the activity is not a normal activity task context; it starts the
        // installer in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that a second call, from release or onPostExecute, does nothing.
            mProgressDialog = null;
        }
    }

    /**
     * Stops the download and lets go of the activity and the callback.
     */
    public void release() {
        // true also interrupts the worker thread, which can end a blocked read with an IOException
        // handled in doInBackground.
        cancel(true);
        dismissDialog();
        mDownloadCallback = null;
        mActivity = null;
    }

    public interface DownloadCallback {

        void onCompleted();
    }
}
