/*
 * A screen naming another app's package, read from the startapp element's package attribute.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * Starts another app, or its store page.
 */
public class StartAppScreen extends Screen {

    /**
     * Empty, not null, when the attribute is absent.
     */
    private String packagename;

    public StartAppScreen(String title, String packagename) {
        super(title);
        this.packagename = packagename;
    }

    public String getPackagename() {
        return packagename;
    }
}
