/*
 * A title-only screen that ContentParser builds from a qr element.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * A QR code screen.
 */
public class QRScreen extends Screen {

    public QRScreen(String title) {
        super(title);
    }
}
