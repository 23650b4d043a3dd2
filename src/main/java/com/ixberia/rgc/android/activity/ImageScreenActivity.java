/*
 * Displays images from the handed-over data. An ImageScreen supplies one URL and the navbar title;
 * any other data is taken as a list of URL strings. A background task fetches the URLs in order
 * through ExternalResources with the web service credentials. It appends one ImageView per image
 * to the images container as each arrives, so images show one by one.
 */
package com.ixberia.rgc.android.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.Collections;
import java.util.List;

/**
 * Shows an image screen's image, or each image of a handed-over list of URLs, loaded from the
 * cache or the web.
 */
public class ImageScreenActivity extends ActionScreenActivity {

    private LinearLayout images;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagescreen);
        images = (LinearLayout) findViewById(R.id.images);

        Object data = acc.getNextActivityData();
        List<String> urls;
        // Only an ImageScreen sets the title; for a URL list it stays as the layout has it.
        if (data instanceof ImageScreen) {
            ((TextView) findViewById(R.id.navbarTitle)).setText(((ImageScreen) data).getTitle());
            urls = Collections.singletonList(((ImageScreen) data).getUrl());
        } else {
            // Any other data must be a List of URL strings; the unchecked cast does not check the
            // element type.
            urls = (List<String>) data;
        }
        SystemHelper.executeAsyncTask(new LoadImagesTask(), urls.toArray(new String[urls.size()]));
    }

    /** Loads the images in their order and shows each as soon as it is there. */
    private class LoadImagesTask extends AsyncTask<String, Drawable, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            for (String url : urls) {
                Drawable drawable = ExternalResources.getInstance().drawableFromCacheOrWeb(url,
                        getApplicationContext(), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);
                // A URL that yields no drawable is skipped, so three URLs with the second failing
                // show two images.
                if (drawable != null)
                    publishProgress(drawable);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Drawable... drawables) {
            // Runs on the UI thread once per published drawable; each gets its own view, added
            // after the earlier ones.
            ImageView imageView = new ImageView(ImageScreenActivity.this);
            imageView.setAdjustViewBounds(true);
            imageView.setImageDrawable(drawables[0]);
            images.addView(imageView);
        }
    }
}
