package com.ixberia.rgc.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.helpers.HttpHelper;

import java.io.IOException;
import java.net.URL;

/**
 * Posts a form to the web service: the extras param_names and param_values are parallel arrays
 * of the fields, upload_url is where they go. The credentials come from the default
 * java.net.Authenticator. The user is told the outcome with a toast.
 */
public class UploadService extends IntentService {

    /**
     * Set by the caller just before it starts a comment's upload; that upload reads it and resets
     * it, so a later upload is not taken for a comment.
     */
    private static boolean comment = false;

    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public UploadService() {
        super("UploadService");
    }

    public static void isComment(boolean comment) {
        UploadService.comment = comment;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is copied and cleared before the upload, so a flag set meanwhile for the next
        // upload survives.
        boolean isComment = comment;
        comment = false;

        String[] names = intent.getStringArrayExtra("param_names");
        String[] values = intent.getStringArrayExtra("param_values");
        String url = intent.getStringExtra("upload_url");
        boolean sent = false;
        try {
            // HttpHelper takes the fields as alternating names and values.
            String[] fields = new String[names.length * 2];
            // values needs at least as many entries as names; any extra values are ignored.
            for (int i = 0; i < names.length; i++) {
                fields[2 * i] = names[i];
                fields[2 * i + 1] = values[i];
            }
            // The answer is only closed; an HTTP error status throws and counts as a failure.
            HttpHelper.post(new URL(url), fields).close();
            // A malformed upload_url is also an IOException, so it too gives the failure toast.
            sent = true;
            Log.i("RGC UPLOAD", "Sent to " + url);
        } catch (IOException e) {
            Log.e("RGC UPLOAD", "Upload to " + url + " failed", e);
        }

        // Final, because the runnable on the main thread reads it.
        final int text;
        if (isComment)
            text = sent ? R.string.commentSent : R.string.commentFailed;
        else
            text = sent ? R.string.uploadSent : R.string.uploadFailed;
        // This runs on the service's worker thread; a toast needs the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
