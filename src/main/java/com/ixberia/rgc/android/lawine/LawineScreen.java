/*
 * A title-only screen that ContentParser builds from a lawine element.
 */
package com.ixberia.rgc.android.lawine;

import com.ixberia.rgc.android.model.Screen;

/**
 * An avalanche report.
 */
public class LawineScreen extends Screen {

    public LawineScreen(String title) {
        super(title);
    }
}
