package com.renvilio.srkvideostatus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/** Downloads the video as Downloadtask does, then offers the saved file to the system's share chooser. */
public class ShareDownloadtask extends Downloadtask {

    public ShareDownloadtask(Context context, String videoAddress, int size) {
        super(context, videoAddress, size);
    }

    @Override
    protected void onPostExecute(File file) {
        // The base class dismisses the dialog and shows its toast first; the chooser opens only
        // when a file was saved.
        super.onPostExecute(file);
        if (file != null) {
            // The saved file is handed on by its file: address
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent share = new Intent(Intent.ACTION_SEND);
            // The wildcard lets the chooser offer any app that takes a video.
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(Intent.createChooser(share, "Share video"));
        }
    }
}
