/*
 * Downloads a video as an AsyncTask that its own constructor shows a dialog for and starts, so
 * callers only create it. doInBackground streams the response into a file named after the
 * address's last path segment and publishes the running byte count. onProgressUpdate feeds that
 * count to the dialog, whose maximum is the size given to the constructor. onPostExecute closes
 * the dialog and reports a null result as a failure and any file as saved.
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts on creation: fetches the video at videoAddress on a background thread, shows the progress
 * against its size in bytes, saves it in the app's movies folder and tells by a toast how it went.
 */
public class Downloadtask extends AsyncTask<String, Integer, File> {
    final Context context;
    private final ProgressDialog progressDialog;

    public Downloadtask(Context context, String videoAddress, int size) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The size is taken in bytes, matching the running totals that doInBackground publishes
        // against this maximum.
        progressDialog.setMax(size);
        progressDialog.setCancelable(false);
        progressDialog.show();
        execute(videoAddress);
    }

    @Override
    protected File doInBackground(String... videoAddress) {
        // For an address ending in 8.mp4 the file is 8.mp4 in the app's external movies folder;
        // FileOutputStream below overwrites any earlier file of that name.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                Uri.parse(videoAddress[0]).getLastPathSegment());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(videoAddress[0]).openConnection();
            // Any status but 200 returns null before a file is opened, and onPostExecute reports
            // that as a failed download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int total = 0, count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    // The total is cumulative, so each update moves the bar to the bytes received
                    // so far rather than by the size of one chunk.
                    publishProgress(total);
                }
            }
            return file;
        } catch (IOException e) {
            Log.e("Download failed", e.toString());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Video saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
        }
    }
}
