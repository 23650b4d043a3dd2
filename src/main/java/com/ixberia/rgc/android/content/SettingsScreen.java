/*
 * A title-only screen that ContentParser builds from a settings element.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * Opens the settings.
 */
public class SettingsScreen extends Screen {

    public SettingsScreen(String title) {
        super(title);
    }
}
