package com.ixberia.rgc.android.model;

/**
 * Opens a URL in whichever app handles it.
 */
public class WebAction extends Action {

    private String url;

    public WebAction(String title, String url) {
        super(title);
        // Absolute after parsing; its target is not listed for caching.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
