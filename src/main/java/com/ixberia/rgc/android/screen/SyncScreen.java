package com.ixberia.rgc.android.screen;

import com.ixberia.rgc.android.model.Screen;

/**
 * Asks for a new sync of the contents.
 */
public class SyncScreen extends Screen {

    /**
     * Built from a sync element; it carries only its title.
     */
    public SyncScreen(String title) {
        super(title);
    }
}
