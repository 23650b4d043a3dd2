package com.ixberia.rgc.android.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Posts a form to the web service.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    public static void isComment(boolean comment) {
        throw new UnsupportedOperationException("see issue: Actions, sharing, comments, PDFs and the profile screen");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("see issue: Actions, sharing, comments, PDFs and the profile screen");
    }
}
