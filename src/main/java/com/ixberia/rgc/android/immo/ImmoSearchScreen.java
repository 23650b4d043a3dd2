/*
 * A title-only screen that ContentParser builds from an immo element.
 */
package com.ixberia.rgc.android.immo;

import com.ixberia.rgc.android.model.Screen;

/**
 * A real-estate search.
 */
public class ImmoSearchScreen extends Screen {

    public ImmoSearchScreen(String title) {
        super(title);
    }
}
